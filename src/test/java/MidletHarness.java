import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in this JVM under MicroEmulator's headless mode (no window, no display needed)
 * and drives it with key events.
 *
 * Headless mode keeps record stores in memory, so every start() begins with empty "Settings",
 * "Stats" and "SaveGame" stores and nothing is written to ~/.microemulator. A second start() in
 * the same JVM destroys the running MIDlet first and starts a new one with new, empty stores.
 *
 * Key events go through MicroEmulator's event queue, like a real key press, so they arrive
 * asynchronously: follow them with waitFor(...).
 */
public final class MidletHarness
{
	/**
	 * A start includes the splash and loading screens, which take longer than one menu step.
	 */
	public static final int START_TIMEOUT_MS = 10000;
	/** How long a wait lasts where the test names no other time. */
	public static final int WAIT_MS = 5000;
	/** How long a menu key may take on the music prompt and the main menu (it takes 20 to 250 ms). */
	private static final int MENU_KEY_TIMEOUT_MS = 2000;

	// GameScreen's state field: the menus and play
	public static final int STATE_MENU = 2;
	public static final int STATE_PLAY = 3;

	// screens of the menu state (its currentScreen field)
	public static final int MAIN_MENU = 0;
	public static final int MUSIC_PROMPT = 9;

	// main menu entries (their action ids)
	public static final int NEW_GAME = 0;
	public static final int CONTINUE = 1;
	public static final int HIGH_SCORE = 2;
	public static final int OPTIONS = 3;
	public static final int HELP = 4;
	public static final int ABOUT = 5;
	public static final int BUY = 6;
	public static final int EXIT = 7;

	/** Colour of the placeholder font.png. */
	public static final int FONT = 0xC0C0C0;

	private MidletHarness()
	{
	}

	/** Starts the MIDlet with no application properties (no Score-URL). */
	public static GameScreen start()
	{
		return start(null);
	}

	/**
	 * Starts the MIDlet and waits until its GameScreen exists and is the current screen.
	 *
	 * @param jadFile	a JAD file whose properties the MIDlet reads with getAppProperty, or null
	 */
	public static GameScreen start(String jadFile)
	{
		// Taken before Headless.main, so a GameScreen left from an earlier start is not taken as
		// the new one.
		final GameScreen old = GameScreen.getInstance();
		// With the system class loader the MIDlet's classes are the ones the test casts to and
		// reads fields of.
		if (jadFile == null)
			Headless.main(new String[] { "--usesystemclassloader", "SpaceFalconCommanderDemo" });
		else
			Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jadFile, "SpaceFalconCommanderDemo" });
		waitFor("GameScreen on display", START_TIMEOUT_MS, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				GameScreen gs = GameScreen.getInstance();
				// Null until the MIDlet has built its GameScreen.
				return gs != null && gs != old && display().getCurrent() == gs;
			}
		});
		return GameScreen.getInstance();
	}

	/** Starts the MIDlet and waits through the splash and loading screens for "Enable music?". */
	public static GameScreen startToMusicPrompt(String jadFile)
	{
		GameScreen gs = start(jadFile);
		waitForScreen(MUSIC_PROMPT, START_TIMEOUT_MS);
		return gs;
	}

	/** Answers "Enable music?" with Yes (music) or No and waits for the main menu. */
	public static SpaceFalconCommanderDemo answerMusicPrompt(boolean music)
	{
		// Yes is row 0; DOWN moves to No.
		if (!music)
		{
			act(Canvas.DOWN);
			waitFor("No", MENU_KEY_TIMEOUT_MS, () -> num("cursorField") == 1);
		}
		act(Canvas.FIRE);
		waitForScreen(MAIN_MENU, MENU_KEY_TIMEOUT_MS);
		return SpaceFalconCommanderDemo.getMIDlet();
	}

	/** Starts the MIDlet, answers "Enable music?" and waits for the main menu. */
	public static SpaceFalconCommanderDemo startToMainMenu(String jadFile, boolean music)
	{
		startToMusicPrompt(jadFile);
		return answerMusicPrompt(music);
	}

	/** Starts the MIDlet, answers No at "Enable music?" and picks New Game. Returns during the level 1 intro. */
	public static GameScreen startNewGame()
	{
		startToMainMenu(null, false);
		choose(NEW_GAME);
		waitFor("level 1 intro", MENU_KEY_TIMEOUT_MS, () -> num("state") == STATE_PLAY && num("currentLevel") == 1 && flag("introActive"));
		return GameScreen.getInstance();
	}

	/** The main menu, while it is shown. */
	public static MenuItem mainMenu()
	{
		return (MenuItem) get("currentItem");
	}

	/** Main menu: moves down to the entry with this action id and selects it. */
	public static void choose(int actionId)
	{
		waitForScreen(MAIN_MENU);
		// Eight entries, action ids 0 to 7: after eight moves the entry is not in the menu, as
		// Continue is with no game.
		for (int i = 0; mainMenu().selectedEntry().actionId != actionId; i++)
		{
			assertTrue("menu entry " + actionId + " not reachable", i < 8);
			final Sprite before = mainMenu().selectedEntry();
			act(Canvas.DOWN);
			waitFor("menu selection moves", () -> mainMenu().selectedEntry() != before);
		}
		if (actionId == EXIT)
			press(keyCode(Canvas.FIRE)); // no release: the MIDlet and its display may be gone by then
		else
			act(Canvas.FIRE);
	}

	/** The display of the running MIDlet, as MicroEmulator's own UI drives it. */
	public static DisplayAccess display()
	{
		// After an exit this is the launcher's display.
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	/** MIDP key code for a game action such as Canvas.UP or Canvas.FIRE. */
	public static int keyCode(int gameAction)
	{
		return GameScreen.getInstance().getKeyCode(gameAction);
	}

	/** MIDP key code of a digit key: '0'..'9' are 48..57 (Canvas.KEY_NUM0..KEY_NUM9). */
	public static int digit(int n)
	{
		// For example, digit(5) is 48 + 5 = 53.
		return Canvas.KEY_NUM0 + n;
	}

	public static void press(int keyCode)
	{
		display().keyPressed(keyCode);
	}

	public static void release(int keyCode)
	{
		display().keyReleased(keyCode);
	}

	/** Presses and releases at once. */
	public static void hit(int keyCode)
	{
		// Nothing between the two events; where the game must see a key held, use tap or press,
		// wait, release.
		press(keyCode);
		release(keyCode);
	}

	/** Presses and releases the key of a game action (Canvas.UP, ...). */
	public static void act(int gameAction)
	{
		hit(keyCode(gameAction));
	}

	/** Presses, holds for holdMs, releases. */
	public static void tap(int keyCode, long holdMs)
	{
		press(keyCode);
		sleep(holdMs);
		release(keyCode);
	}

	/** Waits until the condition holds; fails with the description after timeoutMs. */
	public static void waitFor(String what, long timeoutMs, BooleanSupplier condition)
	{
		// Polls every 20 ms on the test thread, reading fields the game thread writes.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what);
			sleep(20);
		}
	}

	/** Waits WAIT_MS until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition)
	{
		waitFor(what, WAIT_MS, condition);
	}

	/** Waits WAIT_MS until the menu state shows the screen. */
	public static void waitForScreen(int screen)
	{
		waitForScreen(screen, WAIT_MS);
	}

	/** Waits until the menu state shows the screen (currentScreen). */
	public static void waitForScreen(final int screen, long timeoutMs)
	{
		waitFor("screen " + screen, timeoutMs, () -> num("state") == STATE_MENU && num("currentScreen") == screen);
	}

	/** Waits WAIT_MS until GameScreen is in the state. */
	public static void waitForState(final int state)
	{
		waitFor("state " + state, () -> num("state") == state);
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// Keeps the interrupt flag; the sleep ends early and waiting goes on.
			Thread.currentThread().interrupt();
		}
	}

	/** Reads a field of the running GameScreen, private ones included. */
	public static Object get(String field)
	{
		// getDeclaredField finds no inherited field: fields of GameCanvas need read with
		// GameCanvas.class, as offscreenBuffer does.
		return read(GameScreen.getInstance(), GameScreen.class, field);
	}

	/** Reads a field of the object's own class, private ones included. */
	public static Object read(Object target, String field)
	{
		return read(target, target.getClass(), field);
	}

	/** Reads a field that the class declaring declares, private ones included. */
	public static Object read(Object target, Class<?> declaring, String field)
	{
		try
		{
			java.lang.reflect.Field f = declaring.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(target);
		}
		catch (Exception e)
		{
			// A missing field or wrong target fails the test instead of throwing a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/** Sets a field of the object's own class, private ones included; value has the field's type. */
	public static void write(Object target, String field, Object value)
	{
		try
		{
			java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
			f.setAccessible(true);
			// The value is unboxed into the field: an int field takes an Integer, and an Integer
			// into a long field throws.
			f.set(target, value);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Number value of a GameScreen field (byte, short, int or long). */
	public static long num(String field)
	{
		// A boolean field fails here with ClassCastException; use flag for those.
		return ((Number) get(field)).longValue();
	}

	/** Value of a boolean GameScreen field. */
	public static boolean flag(String field)
	{
		return ((Boolean) get(field)).booleanValue();
	}

	/** A sprite pool of the running GameScreen. */
	public static EntityList pool(String field)
	{
		return (EntityList) get(field);
	}

	/** The game's off-screen buffer, which the game loop draws into and flushes. */
	public static Image offscreenBuffer()
	{
		return (Image) read(GameScreen.getInstance(), GameCanvas.class, "offscreenBuffer");
	}

	/** Sets a field of the running GameScreen, private ones included; value has the field's type. */
	public static void set(String field, Object value)
	{
		write(GameScreen.getInstance(), field, value);
	}

}
