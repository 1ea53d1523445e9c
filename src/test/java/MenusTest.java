import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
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
	// main menu entries (their action ids)
	private static final int NEW_GAME = 0;
	private static final int CONTINUE = 1;
	private static final int HIGH_SCORE = 2;
	private static final int OPTIONS = 3;
	private static final int HELP = 4;
	private static final int ABOUT = 5;
	private static final int BUY = 6;
	private static final int EXIT = 7;

	private static final long WAIT_MS = 5000;

	private static final String STORE_URL = "http://store.example/store.php?game=sfc";

	// texts of MicroEmulator's info messages, platformRequest's among them
	private static final Vector<String> messages = new Vector<String>();

	static
	{
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable)
			{
				messages.add(text);
			}
		});
	}

	@Test
	public void optionsToggleAutoFireAndSoundAndRebindKeysThatWorkInPlay()
	{
		final SpaceFalconCommanderDemo midlet = startToMenu(true);
		Player music = (Player) read(midlet, "musicPlayer");
		assertEquals(Player.STARTED, music.getState());

		choose(OPTIONS);
		waitScreen(2);
		hit(fire());
		until("auto-fire off", () -> !midlet.optionAutoFire);

		optionsRow(1);
		hit(fire());
		until("sound off", () -> !midlet.soundsOn && !musicPlaying(midlet));
		assertEquals(Player.CLOSED, music.getState());
		hit(fire());
		until("sound on", () -> midlet.soundsOn && musicPlaying(midlet));
		assertEquals(Player.STARTED, ((Player) read(midlet, "musicPlayer")).getState());

		// MOVE LEFT takes '1' from the alternate fire, which then shows "???"
		rebind(2, Canvas.KEY_NUM1);
		assertEquals(Canvas.KEY_NUM1, midlet.leftKeyCode);
		assertEquals(SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE, midlet.altfireKeyCode);
		assertShows("??? or 3", GameScreen.getInstance().getWidth() / 2 + 10 + 9, 94);
		rebind(6, Canvas.KEY_POUND);
		assertEquals(Canvas.KEY_POUND, midlet.fireKeyCode);

		hit(Canvas.KEY_NUM0);
		choose(NEW_GAME);
		waitPlay();
		final Cursor ship = (Cursor) MidletHarness.get("cursor");
		MidletHarness.sleep(700);
		assertEquals("no shot without auto-fire or the fire key", -9999L, ((Long) read(ship, "lastShotTime")).longValue());
		MidletHarness.press(Canvas.KEY_POUND);
		until("the new fire key fires", () -> ((Long) read(ship, "lastShotTime")).longValue() != -9999L);
		MidletHarness.release(Canvas.KEY_POUND);
		final int x = ship.getX();
		MidletHarness.press(Canvas.KEY_NUM1);
		until("the new left key moves the ship left", () -> ship.getX() < x);
		MidletHarness.release(Canvas.KEY_NUM1);

		// auto-fire on again: the ship fires with no key held
		hit(Canvas.KEY_NUM0);
		choose(OPTIONS);
		waitScreen(2);
		hit(fire());
		until("auto-fire on", () -> midlet.optionAutoFire);
		hit(Canvas.KEY_NUM0);
		choose(CONTINUE);
		waitPlay();
		final long shot = ((Long) read(ship, "lastShotTime")).longValue();
		until("auto-fire fires", () -> ((Long) read(ship, "lastShotTime")).longValue() != shot);
	}

	@Test
	public void optionsRowsSevenAndEightTakeTwoKeysAndZeroTakesNone()
	{
		SpaceFalconCommanderDemo midlet = startToMenu(false);
		choose(OPTIONS);
		waitScreen(2);

		rebind(7, Canvas.KEY_NUM9);
		assertEquals(Canvas.KEY_NUM9, midlet.altfireKeyCode);
		assertEquals(SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE, midlet.specfireKeyCodeSec);
		rebind(7, Canvas.KEY_STAR);
		assertEquals(Canvas.KEY_STAR, midlet.altfireKeyCodeSec);
		assertEquals(Canvas.KEY_NUM9, midlet.altfireKeyCode);

		rebind(8, Canvas.KEY_POUND);
		rebind(8, Canvas.KEY_NUM1);
		assertEquals(Canvas.KEY_POUND, midlet.specfireKeyCode);
		assertEquals(Canvas.KEY_NUM1, midlet.specfireKeyCodeSec);

		// 0 ends the capture without binding it, and stays on the options screen
		rebind(2, Canvas.KEY_NUM0);
		assertEquals(Canvas.KEY_NUM4, midlet.leftKeyCode);
		assertEquals(2, MidletHarness.num("fontIndex"));
	}

	@Test
	public void helpShowsTheCurrentKeysAndAboutAndAnyKeyReturnToTheMenu()
	{
		startToMenu(false);
		choose(HELP);
		waitScreen(3);
		int[] defaultKeys = steadyScreen();
		hit(Canvas.KEY_NUM7);
		waitScreen(0);

		choose(OPTIONS);
		waitScreen(2);
		rebind(2, Canvas.KEY_POUND);
		hit(Canvas.KEY_NUM0);
		choose(HELP);
		waitScreen(3);
		assertFalse("help text follows the key bindings", Arrays.equals(defaultKeys, steadyScreen()));
		hit(fire());
		waitScreen(0);

		choose(ABOUT);
		waitScreen(4);
		hit(Canvas.KEY_NUM9);
		waitScreen(0);
	}

	@Test
	public void highScoreScreenShowsTheLocalHighScore()
	{
		SpaceFalconCommanderDemo midlet = startToMenu(false);
		// as a finished game leaves them
		midlet.highScore = 98765;
		midlet.highScoreLevel = 4;

		choose(HIGH_SCORE);
		waitScreen(1);
		GameScreen gs = GameScreen.getInstance();
		String line = "High Score 98765";
		assertShows(line, (gs.getWidth() - midlet.getDefaultBitmapFont().measureString(line)) / 2, 25);
		assertEquals("You need an online account to submit the high scores", MidletHarness.get("statusMessage"));
		hit(Canvas.KEY_NUM0);
		waitScreen(0);
	}

	@Test
	public void continueResumesTheLeftGameAndAfterExitLoadsTheSavedOne()
	{
		SpaceFalconCommanderDemo midlet = startToMenu(false);
		choose(NEW_GAME);
		waitPlay();
		final Cursor ship = (Cursor) MidletHarness.get("cursor");
		final int x = ship.getX();
		MidletHarness.press(Canvas.KEY_NUM4);
		until("ship moves left", () -> ship.getX() < x);
		MidletHarness.release(Canvas.KEY_NUM4);
		MidletHarness.set("score", Integer.valueOf(4321));

		hit(Canvas.KEY_NUM0);
		waitScreen(0);
		int left = ship.getX();
		long score = MidletHarness.num("score");
		assertEquals("Continue is offered first", CONTINUE, selectedEntry().actionId);
		choose(CONTINUE);
		waitPlay();
		assertEquals(left, ship.getX());
		assertTrue(MidletHarness.num("score") >= score);

		// the snapshot a finished level 3 leaves for the saved game
		midlet.saveNumLives = 2;
		midlet.saveScore = 12345;
		midlet.saveCurrentLevel = 4;
		midlet.savePlayerFireLevel = 3;
		midlet.savePlayerAltWeapon = 1;
		midlet.savePlayerAltWeaponAmmo = 20;
		midlet.savePlayerHasBonusWeapon = 0;
		hit(Canvas.KEY_NUM0);
		choose(EXIT);
		waitExited(midlet);

		restart();
		answerMusicPrompt(false);
		assertEquals("Continue is offered first", CONTINUE, selectedEntry().actionId);
		choose(CONTINUE);
		waitPlay();
		assertEquals(2, MidletHarness.num("livesRemaining"));
		assertEquals(12345, MidletHarness.num("score"));
		assertEquals(4, MidletHarness.num("chainCount"));
		assertEquals(3, MidletHarness.num("fireLevel"));
		assertEquals(1, MidletHarness.num("altWeapon"));
		assertEquals(20, MidletHarness.num("altWeaponAmmo"));
		assertEquals(0, MidletHarness.num("bonusWeapon"));
	}

	@Test
	public void exitWritesTheStoresAndTheNextStartReadsThemBack() throws Exception
	{
		SpaceFalconCommanderDemo midlet = startToMenu(false);
		choose(OPTIONS);
		waitScreen(2);
		hit(fire());
		rebind(4, Canvas.KEY_STAR);
		hit(Canvas.KEY_NUM0);
		// as a registration and three finished games leave them
		midlet.userName = "PILOT";
		midlet.userPassword = "SECRET";
		midlet.highScore = 55555;
		midlet.highScoreLevel = 5;
		midlet.statsTotalGamesPlayed = 3;
		midlet.statsTotalTimePlayed = 654321L;
		choose(EXIT);
		waitExited(midlet);
		String[] stores = { "Settings", "Stats", "SaveGame" };
		for (int i = 0; i < stores.length; i++)
		{
			RecordStore store = RecordStore.openRecordStore(stores[i], false);
			assertEquals(stores[i] + " records", 1, store.getNumRecords());
			store.closeRecordStore();
		}

		restart();
		SpaceFalconCommanderDemo next = SpaceFalconCommanderDemo.getMIDlet();
		assertNotSame(midlet, next);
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
		messages.clear();
		SpaceFalconCommanderDemo midlet = startToMenu(false);
		choose(BUY);
		waitScreen(10);
		hit(down());
		until("No", () -> MidletHarness.num("cursorField") == 1);
		hit(fire());
		waitScreen(0);

		choose(BUY);
		waitScreen(10);
		hit(fire());
		waitScreen(11);
		hit(down());
		until("Cancel", () -> MidletHarness.num("cursorField") == 1);
		hit(fire());
		waitScreen(0);
		assertFalse(storeRequested());

		choose(BUY);
		waitScreen(10);
		hit(fire());
		waitScreen(11);
		MidletHarness.press(fire()); // OK; no release, as for Exit
		waitStoreOpened(midlet);
	}

	// --- driving the MIDlet

	private static SpaceFalconCommanderDemo startToMenu(boolean music)
	{
		MidletHarness.start();
		waitMusicPrompt();
		return answerMusicPrompt(music);
	}

	/** Starts the MIDlet again in the same emulator, which keeps its record stores; waits for "Enable music?". */
	private static void restart()
	{
		final GameScreen old = GameScreen.getInstance();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		MidletHarness.waitFor("new GameScreen on display", MidletHarness.START_TIMEOUT_MS,
			() -> GameScreen.getInstance() != old && MidletHarness.display().getCurrent() == GameScreen.getInstance());
		waitMusicPrompt();
	}

	/** The prompt comes after loading, which also reads the record stores. */
	private static void waitMusicPrompt()
	{
		MidletHarness.waitFor("Enable music?", MidletHarness.START_TIMEOUT_MS,
			() -> MidletHarness.num("state") == 2 && MidletHarness.num("fontIndex") == 9);
	}

	private static SpaceFalconCommanderDemo answerMusicPrompt(boolean music)
	{
		if (!music)
		{
			hit(down());
			until("No", () -> MidletHarness.num("cursorField") == 1);
		}
		hit(fire());
		waitScreen(0);
		return SpaceFalconCommanderDemo.getMIDlet();
	}

	/** Main menu: moves down to the entry with this action id and selects it. */
	private static void choose(int actionId)
	{
		waitScreen(0);
		for (int i = 0; selectedEntry().actionId != actionId; i++)
		{
			assertTrue("menu entry " + actionId + " not reachable", i < 8);
			final Sprite before = selectedEntry();
			hit(down());
			until("menu selection moves", () -> selectedEntry() != before);
		}
		if (actionId == EXIT)
			MidletHarness.press(fire()); // no release: the MIDlet and its display may be gone by then
		else
			hit(fire());
	}

	private static Sprite selectedEntry()
	{
		return ((MenuItem) MidletHarness.get("currentItem")).selectedEntry();
	}

	/** Options: moves the cursor down to the row. */
	private static void optionsRow(int row)
	{
		while (MidletHarness.num("cursorField") != row)
		{
			final long before = MidletHarness.num("cursorField");
			hit(down());
			until("options cursor moves", () -> MidletHarness.num("cursorField") != before);
		}
	}

	/** Options: selects the row and, at "PRESS A KEY", presses the key. */
	private static void rebind(int row, int keyCode)
	{
		optionsRow(row);
		hit(fire());
		until("PRESS A KEY", () -> ((Boolean) MidletHarness.get("dirty")).booleanValue());
		hit(keyCode);
		until("key taken", () -> !((Boolean) MidletHarness.get("dirty")).booleanValue());
	}

	private static void waitScreen(final int screen)
	{
		until("menu screen " + screen, () -> MidletHarness.num("state") == 2 && MidletHarness.num("fontIndex") == screen);
	}

	private static void waitPlay()
	{
		until("play", () -> MidletHarness.num("state") == 3);
	}

	/** The MIDlet has called notifyDestroyed: the emulator's launcher took over, the game loop ended. */
	private static void waitExited(final SpaceFalconCommanderDemo midlet)
	{
		until("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNull("game loop stopped", MidletHarness.get("gameThread"));
	}

	private static void waitStoreOpened(SpaceFalconCommanderDemo midlet)
	{
		until("platformRequest " + STORE_URL, () -> storeRequested());
		waitExited(midlet);
	}

	private static boolean storeRequested()
	{
		for (int i = 0; i < messages.size(); i++)
			if (messages.get(i).endsWith("URL: " + STORE_URL))
				return true;
		return false;
	}

	private static int fire()
	{
		return MidletHarness.keyCode(Canvas.FIRE);
	}

	private static int down()
	{
		return MidletHarness.keyCode(Canvas.DOWN);
	}

	private static void hit(int keyCode)
	{
		MidletHarness.press(keyCode);
		MidletHarness.release(keyCode);
	}

	private static void until(String what, BooleanSupplier condition)
	{
		MidletHarness.waitFor(what, WAIT_MS, condition);
	}

	// --- reading state

	private static boolean musicPlaying(SpaceFalconCommanderDemo midlet)
	{
		return ((Boolean) read(midlet, "musicPlaying")).booleanValue();
	}

	/** A field of the object's own class, private ones included. */
	private static Object read(Object target, String field)
	{
		return read(target, target.getClass(), field);
	}

	private static Object read(Object target, Class<?> declaring, String field)
	{
		try
		{
			java.lang.reflect.Field f = declaring.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(target);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The pixels of the game's off-screen buffer, which the game loop draws into and flushes. */
	private static int[] screen()
	{
		Image buffer = (Image) read(GameScreen.getInstance(), GameCanvas.class, "offscreenBuffer");
		int[] rgb = new int[buffer.getWidth() * buffer.getHeight()];
		buffer.getRGB(rgb, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
		return rgb;
	}

	/** A frame that two looks 40 ms apart agree on, so not one caught half drawn. */
	private static int[] steadyScreen()
	{
		final int[][] frame = new int[1][];
		until("a steady frame", () -> {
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
		final int width = GameScreen.getInstance().getWidth();
		final int height = GameScreen.getInstance().getHeight();
		final int rows = 10;
		Image expected = Image.createImage(width, height);
		Graphics g = expected.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		SpaceFalconCommanderDemo.getMIDlet().getDefaultBitmapFont().drawString(g, text, x, y);
		final int[] want = new int[width * height];
		expected.getRGB(want, 0, width, 0, 0, width, height);
		until("screen shows \"" + text + "\"", () -> {
			int[] got = screen();
			for (int row = y; row < y + rows; row++)
				for (int col = x; col < width; col++)
					if (got[row * width + col] != want[row * width + col])
						return false;
			return true;
		});
	}
}
