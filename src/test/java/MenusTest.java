import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The menu screens through the MIDlet: Options (2), Help (3), About (4), High Score (1), Continue,
 * Exit and Buy (10, 11).
 *
 * Record stores: headless MicroEmulator puts "--rms memory" before the caller's arguments; a later
 * "--rms file" would win, but its files go to user.home/.microemulator/suite-null, a path fixed once
 * per JVM. So restart() starts the MIDlet again in the same emulator instead, which keeps its
 * in-memory stores across an Exit, as a phone keeps them between two starts of the game.
 *
 * Headless MicroEmulator answers platformRequest only with an info message (on a thread of its
 * own), caught here by a MessageListener; after notifyDestroyed its launcher is the current MIDlet.
 */
public class MenusTest
{
	/**
	 * The Buy screens hand this URL to platformRequest; storeRequested matches it as the end of
	 * the emulator's info message text.
	 */
	private static final String STORE_URL = "http://store.example/store.php?game=sfc";

	// texts of MicroEmulator's info messages, platformRequest's among them
	private static final Vector<String> messages = new Vector<String>();

	/**
	 * Registered once, when the class loads, so the listener and its list outlive every test; a
	 * test that counts messages clears the list first.
	 */
	static
	{
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable)
			{
				// The emulator calls this on a thread of its own, which is why messages is a
				// Vector.
				messages.add(text);
			}
		});
	}

	@Test
	public void optionsToggleAutoFireAndSoundAndRebindKeysThatWorkInPlay()
	{
		// Music is answered Yes so the player is running before sound is toggled off and on.
		final SpaceFalconCommanderDemo midlet = MidletHarness.startToMainMenu(null, true);
		Player music = (Player) MidletHarness.read(midlet, "musicPlayer");
		assertEquals(Player.STARTED, music.getState());

		MidletHarness.choose(MidletHarness.OPTIONS);
		MidletHarness.waitForScreen(2);
		// The cursor starts on row 0, so this FIRE toggles auto-fire, which was on.
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitFor("auto-fire off", () -> !midlet.optionAutoFire);

		optionsRow(1);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitFor("sound off", () -> !midlet.soundsOn && !musicPlaying(midlet));
		assertEquals(Player.CLOSED, music.getState());
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitFor("sound on", () -> midlet.soundsOn && musicPlaying(midlet));
		assertEquals(Player.STARTED, ((Player) MidletHarness.read(midlet, "musicPlayer")).getState());

		// MOVE LEFT takes '1' from the alternate fire, which then shows "???"
		rebind(2, Canvas.KEY_NUM1);
		// Rebinding a key another action held leaves that action UNASSIGNED_KEYCODE.
		assertEquals(Canvas.KEY_NUM1, midlet.leftKeyCode);
		assertEquals(SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE, midlet.altfireKeyCode);
		assertShows("??? or 3", GameScreen.getInstance().getWidth() / 2 + 10 + 9, 94);
		rebind(6, Canvas.KEY_POUND);
		assertEquals(Canvas.KEY_POUND, midlet.fireKeyCode);

		// 0 leaves Options for the main menu, where choose waits.
		MidletHarness.hit(Canvas.KEY_NUM0);
		MidletHarness.choose(MidletHarness.NEW_GAME);
		MidletHarness.waitForState(MidletHarness.STATE_PLAY);
		final Cursor ship = (Cursor) MidletHarness.get("cursor");
		// 700 ms gives auto-fire time to shoot if it were still on; -9999 means no shot since the
		// level began.
		MidletHarness.sleep(700);
		assertEquals("no shot without auto-fire or the fire key", -9999L, ((Long) MidletHarness.read(ship, "lastShotTime")).longValue());
		MidletHarness.press(Canvas.KEY_POUND);
		MidletHarness.waitFor("the new fire key fires", () -> ((Long) MidletHarness.read(ship, "lastShotTime")).longValue() != -9999L);
		MidletHarness.release(Canvas.KEY_POUND);
		// Read after the fire key is released, so the move is measured from where the ship stands.
		final int x = ship.getX();
		MidletHarness.press(Canvas.KEY_NUM1);
		MidletHarness.waitFor("the new left key moves the ship left", () -> ship.getX() < x);
		MidletHarness.release(Canvas.KEY_NUM1);

		// auto-fire on again: the ship fires with no key held
		MidletHarness.hit(Canvas.KEY_NUM0);
		MidletHarness.choose(MidletHarness.OPTIONS);
		MidletHarness.waitForScreen(2);
		// Options opens on row 0 again, so this FIRE toggles auto-fire back on.
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitFor("auto-fire on", () -> midlet.optionAutoFire);
		MidletHarness.hit(Canvas.KEY_NUM0);
		MidletHarness.choose(MidletHarness.CONTINUE);
		MidletHarness.waitForState(MidletHarness.STATE_PLAY);
		// Taken after Continue; any later value is a shot fired with no key held.
		final long shot = ((Long) MidletHarness.read(ship, "lastShotTime")).longValue();
		MidletHarness.waitFor("auto-fire fires", () -> ((Long) MidletHarness.read(ship, "lastShotTime")).longValue() != shot);
	}

	@Test
	public void optionsRowsSevenAndEightTakeTwoKeysAndZeroTakesNone()
	{
		SpaceFalconCommanderDemo midlet = MidletHarness.startToMainMenu(null, false);
		MidletHarness.choose(MidletHarness.OPTIONS);
		MidletHarness.waitForScreen(2);

		rebind(7, Canvas.KEY_NUM9);
		assertEquals(Canvas.KEY_NUM9, midlet.altfireKeyCode);
		// 9 is special fire's second key by default, so binding it to alternate fire clears it
		// there.
		assertEquals(SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE, midlet.specfireKeyCodeSec);
		rebind(7, Canvas.KEY_STAR);
		assertEquals(Canvas.KEY_STAR, midlet.altfireKeyCodeSec);
		// On rows 7 and 8 the first key sets the primary, the second the secondary, and the
		// primary stays.
		assertEquals(Canvas.KEY_NUM9, midlet.altfireKeyCode);

		rebind(8, Canvas.KEY_POUND);
		rebind(8, Canvas.KEY_NUM1);
		assertEquals(Canvas.KEY_POUND, midlet.specfireKeyCode);
		assertEquals(Canvas.KEY_NUM1, midlet.specfireKeyCodeSec);

		// 0 ends the capture without binding it, and stays on the options screen
		rebind(2, Canvas.KEY_NUM0);
		// Still left's default, 4.
		assertEquals(Canvas.KEY_NUM4, midlet.leftKeyCode);
		assertEquals(2, MidletHarness.num("currentScreen"));
	}

	@Test
	public void helpShowsTheCurrentKeysAndAboutAndAnyKeyReturnToTheMenu()
	{
		MidletHarness.startToMainMenu(null, false);
		MidletHarness.choose(MidletHarness.HELP);
		MidletHarness.waitForScreen(3);
		// The pixels with the default bindings, to compare after left is rebound.
		int[] defaultKeys = steadyScreen();
		MidletHarness.hit(Canvas.KEY_NUM7);
		MidletHarness.waitForScreen(0);

		MidletHarness.choose(MidletHarness.OPTIONS);
		MidletHarness.waitForScreen(2);
		rebind(2, Canvas.KEY_POUND);
		MidletHarness.hit(Canvas.KEY_NUM0);
		MidletHarness.choose(MidletHarness.HELP);
		MidletHarness.waitForScreen(3);
		assertFalse("help text follows the key bindings", Arrays.equals(defaultKeys, steadyScreen()));
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(0);

		MidletHarness.choose(MidletHarness.ABOUT);
		MidletHarness.waitForScreen(4);
		MidletHarness.hit(Canvas.KEY_NUM9);
		MidletHarness.waitForScreen(0);
	}

	@Test
	public void highScoreScreenShowsTheLocalHighScore()
	{
		SpaceFalconCommanderDemo midlet = MidletHarness.startToMainMenu(null, false);
		// as a finished game leaves them
		midlet.highScore = 98765;
		midlet.highScoreLevel = 4;

		MidletHarness.choose(MidletHarness.HIGH_SCORE);
		MidletHarness.waitForScreen(1);
		GameScreen gs = GameScreen.getInstance();
		String line = "High Score 98765";
		// Centred at y 25: a 240-pixel screen and a 96-pixel line give x = (240 - 96) / 2 = 72.
		assertShows(line, (gs.getWidth() - midlet.getDefaultBitmapFont().measureString(line)) / 2, 25);
		assertEquals("You need an online account to submit the high scores", MidletHarness.get("statusMessage"));
		MidletHarness.hit(Canvas.KEY_NUM0);
		MidletHarness.waitForScreen(0);
	}

	@Test
	public void continueResumesTheLeftGameAndAfterExitLoadsTheSavedOne()
	{
		SpaceFalconCommanderDemo midlet = MidletHarness.startToMainMenu(null, false);
		MidletHarness.choose(MidletHarness.NEW_GAME);
		MidletHarness.waitForState(MidletHarness.STATE_PLAY);
		final Cursor ship = (Cursor) MidletHarness.get("cursor");
		final int x = ship.getX();
		MidletHarness.press(Canvas.KEY_NUM4);
		MidletHarness.waitFor("ship moves left", () -> ship.getX() < x);
		MidletHarness.release(Canvas.KEY_NUM4);
		// Set so that the score read in the menu is a known, non-zero value.
		MidletHarness.set("score", Integer.valueOf(4321));

		MidletHarness.hit(Canvas.KEY_NUM0);
		MidletHarness.waitForScreen(0);
		// Read in the menu, where play is stopped; Continue must give back this x exactly.
		int left = ship.getX();
		long score = MidletHarness.num("score");
		assertEquals("Continue is offered first", MidletHarness.CONTINUE, MidletHarness.mainMenu().selectedEntry().actionId);
		MidletHarness.choose(MidletHarness.CONTINUE);
		MidletHarness.waitForState(MidletHarness.STATE_PLAY);
		assertEquals(left, ship.getX());
		// At least, not equal: play goes on once Continue resumes it.
		assertTrue(MidletHarness.num("score") >= score);

		// the snapshot a finished level 3 leaves for the saved game
		midlet.saveNumLives = 2;
		midlet.saveScore = 12345;
		midlet.saveCurrentLevel = 4;
		midlet.savePlayerFireLevel = 3;
		midlet.savePlayerAltWeapon = 1;
		midlet.savePlayerAltWeaponAmmo = 20;
		midlet.savePlayerHasBonusWeapon = 0;
		MidletHarness.hit(Canvas.KEY_NUM0);
		MidletHarness.choose(MidletHarness.EXIT);
		waitExited(midlet);

		restart();
		MidletHarness.answerMusicPrompt(false);
		assertEquals("Continue is offered first", MidletHarness.CONTINUE, MidletHarness.mainMenu().selectedEntry().actionId);
		MidletHarness.choose(MidletHarness.CONTINUE);
		MidletHarness.waitForState(MidletHarness.STATE_PLAY);
		assertEquals(2, MidletHarness.num("livesRemaining"));
		assertEquals(12345, MidletHarness.num("score"));
		assertEquals(4, MidletHarness.num("currentLevel"));
		assertEquals(3, MidletHarness.num("fireLevel"));
		assertEquals(1, MidletHarness.num("altWeapon"));
		assertEquals(20, MidletHarness.num("altWeaponAmmo"));
		assertEquals(0, MidletHarness.num("bonusWeapon"));
	}

	@Test
	public void exitWritesTheStoresAndTheNextStartReadsThemBack() throws Exception
	{
		SpaceFalconCommanderDemo midlet = MidletHarness.startToMainMenu(null, false);
		MidletHarness.choose(MidletHarness.OPTIONS);
		MidletHarness.waitForScreen(2);
		// Row 0: auto-fire off, as read back below.
		MidletHarness.act(Canvas.FIRE);
		rebind(4, Canvas.KEY_STAR);
		MidletHarness.hit(Canvas.KEY_NUM0);
		// as a registration and three finished games leave them
		midlet.userName = "PILOT";
		midlet.userPassword = "SECRET";
		midlet.highScore = 55555;
		midlet.highScoreLevel = 5;
		midlet.statsTotalGamesPlayed = 3;
		midlet.statsTotalTimePlayed = 654321L;
		MidletHarness.choose(MidletHarness.EXIT);
		waitExited(midlet);
		String[] stores = { "Settings", "Stats", "SaveGame" };
		for (int i = 0; i < stores.length; i++)
		{
			// false: a store that Exit never created throws here instead of being made empty.
			RecordStore store = RecordStore.openRecordStore(stores[i], false);
			assertEquals(stores[i] + " records", 1, store.getNumRecords());
			store.closeRecordStore();
		}

		restart();
		SpaceFalconCommanderDemo next = SpaceFalconCommanderDemo.getMIDlet();
		assertNotSame(midlet, next);
		// Off because this start answered No to music.
		assertFalse(next.soundsOn);
		assertFalse(next.optionAutoFire);
		assertEquals(Canvas.KEY_STAR, next.upKeyCode);
		assertEquals(Canvas.KEY_NUM4, next.leftKeyCode);
		assertEquals(Canvas.KEY_NUM9, next.specfireKeyCodeSec);
		assertEquals("PILOT", next.userName);
		assertEquals("SECRET", next.userPassword);
		assertEquals(55555, next.highScore);
		assertEquals(5, next.highScoreLevel);
		assertEquals(3, next.statsTotalGamesPlayed);
		assertEquals(654321L, next.statsTotalTimePlayed);
		assertFalse(next.saveGameValid);
	}

	@Test
	public void buyFromTheMenuAsksTwiceThenOpensTheStoreAndExits()
	{
		// Earlier tests may have left a platformRequest message in the JVM-wide list.
		messages.clear();
		SpaceFalconCommanderDemo midlet = MidletHarness.startToMainMenu(null, false);
		MidletHarness.choose(MidletHarness.BUY);
		MidletHarness.waitForScreen(10);
		MidletHarness.act(Canvas.DOWN);
		// Row 1 is No; FIRE on it returns to the main menu.
		MidletHarness.waitFor("No", () -> MidletHarness.num("cursorField") == 1);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(0);

		MidletHarness.choose(MidletHarness.BUY);
		MidletHarness.waitForScreen(10);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(11);
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.waitFor("Cancel", () -> MidletHarness.num("cursorField") == 1);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(0);
		assertFalse(storeRequested());

		MidletHarness.choose(MidletHarness.BUY);
		MidletHarness.waitForScreen(10);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(11);
		// The MIDlet exits after opening the store, so a release could find no display.
		MidletHarness.press(MidletHarness.keyCode(Canvas.FIRE)); // OK; no release, as for Exit
		waitStoreOpened(midlet);
	}

	// --- driving the MIDlet

	/** Starts the MIDlet again in the same emulator, which keeps its record stores; waits for "Enable music?". */
	private static void restart()
	{
		// Taken before initMIDlet, so the wait can tell the new GameScreen from the one left
		// behind.
		final GameScreen old = GameScreen.getInstance();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		MidletHarness.waitFor("new GameScreen on display", MidletHarness.START_TIMEOUT_MS,
			() -> GameScreen.getInstance() != old && MidletHarness.display().getCurrent() == GameScreen.getInstance());
		// the prompt comes after loading, which also reads the record stores
		MidletHarness.waitForScreen(MidletHarness.MUSIC_PROMPT, MidletHarness.START_TIMEOUT_MS);
	}

	/** Options: moves the cursor down to the row. */
	private static void optionsRow(int row)
	{
		// Only moves down; a row above the cursor is reached past the last row, as rebind(2) after
		// row 8 does.
		while (MidletHarness.num("cursorField") != row)
		{
			// One step at a time: each DOWN is awaited, since key events arrive asynchronously.
			final long before = MidletHarness.num("cursorField");
			MidletHarness.act(Canvas.DOWN);
			MidletHarness.waitFor("options cursor moves", () -> MidletHarness.num("cursorField") != before);
		}
	}

	/** Options: selects the row and, at "PRESS A KEY", presses the key. */
	private static void rebind(int row, int keyCode)
	{
		optionsRow(row);
		MidletHarness.act(Canvas.FIRE);
		// A key sent before the capture is up would be taken as a menu key.
		MidletHarness.waitFor("PRESS A KEY", () -> MidletHarness.flag("awaitingKey"));
		MidletHarness.hit(keyCode);
		// Waiting until the key is consumed lets the next step see the new binding.
		MidletHarness.waitFor("key taken", () -> !MidletHarness.flag("awaitingKey"));
	}

	/** The MIDlet has called notifyDestroyed: the emulator's launcher took over, the game loop ended. */
	private static void waitExited(final SpaceFalconCommanderDemo midlet)
	{
		// After notifyDestroyed the current MIDlet is the emulator's launcher, so any other MIDlet
		// means exited.
		MidletHarness.waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNull("game loop stopped", MidletHarness.get("gameThread"));
	}

	private static void waitStoreOpened(SpaceFalconCommanderDemo midlet)
	{
		MidletHarness.waitFor("platformRequest " + STORE_URL, () -> storeRequested());
		waitExited(midlet);
	}

	private static boolean storeRequested()
	{
		// By index, not with an iterator: the listener may add on its own thread while this reads.
		for (int i = 0; i < messages.size(); i++)
			if (messages.get(i).endsWith("URL: " + STORE_URL))
				return true;
		return false;
	}

	// --- reading state

	private static boolean musicPlaying(SpaceFalconCommanderDemo midlet)
	{
		return ((Boolean) MidletHarness.read(midlet, "musicPlaying")).booleanValue();
	}

	/** The pixels of the game's off-screen buffer, which the game loop draws into and flushes. */
	private static int[] screen()
	{
		Image buffer = MidletHarness.offscreenBuffer();
		// getRGB with scan length equal to the width puts pixel (x, y) at y * width + x.
		int[] rgb = new int[buffer.getWidth() * buffer.getHeight()];
		buffer.getRGB(rgb, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
		return rgb;
	}

	/** A frame that two looks 40 ms apart agree on, so not one caught half drawn. */
	private static int[] steadyScreen()
	{
		// A one-element array, because the lambda may only capture final locals but must hand the
		// frame out.
		final int[][] frame = new int[1][];
		MidletHarness.waitFor("a steady frame", () -> {
			frame[0] = screen();
			MidletHarness.sleep(40);
			return Arrays.equals(frame[0], screen());
		});
		return frame[0];
	}

	/**
	 * Waits until the screen shows text in the game's font at x, y: the glyph row from x to the
	 * right edge must equal the text drawn alone on black.
	 */
	private static void assertShows(String text, final int x, final int y)
	{
		// The buffer is indexed with the screen's width, so this expects both to be the same size.
		final int width = GameScreen.getInstance().getWidth();
		final int height = GameScreen.getInstance().getHeight();
		// Ten rows from y, each from x to the right edge: whatever lies right of the text must be
		// black on screen too.
		final int rows = 10;
		Image expected = Image.createImage(width, height);
		Graphics g = expected.getGraphics();
		// Black, as the screen is expected to be around the text.
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		SpaceFalconCommanderDemo.getMIDlet().getDefaultBitmapFont().drawString(g, text, x, y);
		final int[] want = new int[width * height];
		expected.getRGB(want, 0, width, 0, 0, width, height);
		MidletHarness.waitFor("screen shows \"" + text + "\"", () -> {
			int[] got = screen();
			for (int row = y; row < y + rows; row++)
				for (int col = x; col < width; col++)
					if (got[row * width + col] != want[row * width + col])
						return false;
			return true;
		});
	}
}
