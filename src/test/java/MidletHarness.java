import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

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
	public static final int START_TIMEOUT_MS = 10000;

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
		final GameScreen old = GameScreen.getInstance();
		if (jadFile == null)
			Headless.main(new String[] { "--usesystemclassloader", "SpaceFalconCommanderDemo" });
		else
			Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jadFile, "SpaceFalconCommanderDemo" });
		waitFor("GameScreen on display", START_TIMEOUT_MS, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				GameScreen gs = GameScreen.getInstance();
				return gs != null && gs != old && display().getCurrent() == gs;
			}
		});
		return GameScreen.getInstance();
	}

	/** The display of the running MIDlet, as MicroEmulator's own UI drives it. */
	public static DisplayAccess display()
	{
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
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what);
			sleep(20);
		}
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** Reads a field of the running GameScreen, private ones included. */
	public static Object get(String field)
	{
		try
		{
			java.lang.reflect.Field f = GameScreen.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(GameScreen.getInstance());
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Number value of a GameScreen field (byte, short, int or long). */
	public static long num(String field)
	{
		return ((Number) get(field)).longValue();
	}

	/** Sets a field of the running GameScreen, private ones included; value has the field's type. */
	public static void set(String field, Object value)
	{
		try
		{
			java.lang.reflect.Field f = GameScreen.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(GameScreen.getInstance(), value);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

}
