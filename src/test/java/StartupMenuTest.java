import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Start-up, the main menu and leaving and resuming play (issue "merge", jobs 1, 2 and 6),
 * driven with keys as a player would. Each test starts the MIDlet once.
 */
public class StartupMenuTest
{
	/**
	 * The same screen number OnlineTest waits for after OnShowNewHighscore.
	 */
	private static final int NEW_HIGHSCORE = 7;

	/** Taps a key and waits until the main menu's selection is the entry with actionId. */
	private static void tapToSelect(int keyCode, final int actionId)
	{
		// The selection changes on the game thread, so the key is followed by a poll.
		MidletHarness.tap(keyCode, 30);
		MidletHarness.waitFor("menu entry " + actionId, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				// Action ids: 0 New Game, 1 Continue, 2 High Score, 3 Options, 7 Exit.
				return MidletHarness.mainMenu().selectedEntry().actionId == actionId;
			}
		});
	}

	/** Waits until the game clock has moved past the given time, i.e. the game loop plays. */
	private static void waitForPlayPast(final long time)
	{
		MidletHarness.waitFor("game time past " + time, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return MidletHarness.num("gameTime") > time;
			}
		});
	}

	/**
	 * Job 1: the splash screen, then the loading screen, then the music prompt; No turns the
	 * sound off and Yes on, and either shows the main menu.
	 */
	@Test
	public void startUpShowsSplashLoadingAndMusicPromptWhoseAnswerSetsTheSound()
	{
		MidletHarness.start();
		SpaceFalconCommanderDemo midlet = SpaceFalconCommanderDemo.getMIDlet();

		// The splash image (1.5 s), then the loading screen
		MidletHarness.waitFor("splash", new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return MidletHarness.num("loadingStage") == 1;
			}
		});
		MidletHarness.waitFor("loading screen", new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return MidletHarness.num("loadingStage") == 2;
			}
		});
		assertEquals(1, MidletHarness.num("state"));

		MidletHarness.waitForScreen(MidletHarness.MUSIC_PROMPT);
		// cursorField 0 is Yes and 1 is No.
		assertEquals("Yes is offered first", 0, MidletHarness.num("cursorField"));

		// No
		MidletHarness.tap(MidletHarness.keyCode(Canvas.DOWN), 30);
		MidletHarness.waitFor("No", new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return MidletHarness.num("cursorField") == 1;
			}
		});
		MidletHarness.tap(MidletHarness.digit(5), 30);
		MidletHarness.waitForScreen(MidletHarness.MAIN_MENU);
		assertFalse(midlet.soundsOn);

		// Yes, on the prompt shown again (the game asks only once per start)
		midlet.OnShowEnableSoundScreen();
		// The test calls the prompt again, since start-up asks only once.
		MidletHarness.waitForScreen(MidletHarness.MUSIC_PROMPT);
		MidletHarness.tap(MidletHarness.keyCode(Canvas.FIRE), 30);
		MidletHarness.waitForScreen(MidletHarness.MAIN_MENU);
		assertTrue(midlet.soundsOn);
	}

	/**
	 * Job 2: 2 and 8 and the joystick move through the main menu and wrap around at both ends,
	 * 5 and fire open the selected entry and 0 comes back. With no game to resume "Continue"
	 * is hidden and never selected.
	 */
	@Test
	public void mainMenuMovesWithWrapAroundSkipsHiddenContinueAndSelects()
	{
		MidletHarness.startToMainMenu(null, true);

		// Sprite 1 is Continue, which stays hidden while there is no game to resume.
		assertFalse(MidletHarness.mainMenu().getSprite((byte) 1).visible);
		assertEquals("New Game", MidletHarness.mainMenu().selectedEntry().text);

		tapToSelect(MidletHarness.digit(8), 2);		// High Score, past Continue
		tapToSelect(MidletHarness.digit(2), 0);		// New Game, past Continue
		tapToSelect(MidletHarness.digit(2), 7);		// Exit: wrapped to the end
		tapToSelect(MidletHarness.digit(8), 0);		// New Game: wrapped to the start
		tapToSelect(MidletHarness.keyCode(Canvas.DOWN), 2);
		tapToSelect(MidletHarness.keyCode(Canvas.UP), 0);
		tapToSelect(MidletHarness.keyCode(Canvas.UP), 7);

		// 5 opens High Score, 0 goes back to the menu, which starts again at New Game
		tapToSelect(MidletHarness.digit(8), 0);
		// Exit wraps to New Game, then down past the hidden Continue to High Score.
		tapToSelect(MidletHarness.digit(8), 2);
		MidletHarness.tap(MidletHarness.digit(5), 30);
		MidletHarness.waitForScreen(1);
		MidletHarness.tap(MidletHarness.digit(0), 30);
		MidletHarness.waitForScreen(MidletHarness.MAIN_MENU);
		// Coming back with 0 resets the selection to New Game.
		assertEquals(0, MidletHarness.mainMenu().selectedEntry().actionId);

		// Fire opens Options
		tapToSelect(MidletHarness.keyCode(Canvas.DOWN), 2);
		tapToSelect(MidletHarness.keyCode(Canvas.DOWN), 3);
		MidletHarness.tap(MidletHarness.keyCode(Canvas.FIRE), 30);
		MidletHarness.waitForScreen(2);
		assertEquals(MidletHarness.STATE_MENU, MidletHarness.num("state"));
	}

	/**
	 * Job 6: in play the loop stops while another screen takes the display and the game goes on
	 * when it is shown again; releasing 0 goes to the main menu, where "Continue" now shows and
	 * resumes the game, also after MicroEmulator has paused and resumed the MIDlet (window
	 * minimised and restored); with a new high score 0 goes to the new-highscore prompt.
	 */
	@Test
	public void inPlayHidingStopsTheLoopAndZeroLeavesForTheMenuOrTheHighscorePrompt()
	{
		MidletHarness.startToMainMenu(null, true);
		GameScreen gs = GameScreen.getInstance();
		MidletHarness.tap(MidletHarness.digit(5), 30);	// New Game
		MidletHarness.waitForState(MidletHarness.STATE_PLAY);
		// Past 0 shows that the game clock has started.
		waitForPlayPast(0);

		// Hidden: the loop thread ends and the game clock stands still
		final Thread loop = (Thread) MidletHarness.get("gameThread");
		// A Form taking the display hides the canvas; the loop thread ends and gameThread is
		// cleared.
		MidletHarness.display().setCurrent(new Form("Incoming call"));
		MidletHarness.waitFor("the loop to stop", new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return !loop.isAlive();
			}
		});
		assertNull(MidletHarness.get("gameThread"));
		long hiddenAt = MidletHarness.num("gameTime");

		// Shown again: the same game goes on
		MidletHarness.display().setCurrent(gs);
		// The same instance is shown again, and the clock goes on from where it stood instead of
		// starting over.
		waitForPlayPast(hiddenAt);
		assertEquals(MidletHarness.STATE_PLAY, MidletHarness.num("state"));

		// Releasing 0 leaves for the main menu, where Continue is now shown and selected
		MidletHarness.tap(MidletHarness.digit(0), 30);
		MidletHarness.waitForScreen(MidletHarness.MAIN_MENU);
		assertTrue(MidletHarness.mainMenu().getSprite((byte) 1).visible);
		assertEquals(1, MidletHarness.mainMenu().selectedEntry().actionId);
		long leftAt = MidletHarness.num("gameTime");
		MidletHarness.tap(MidletHarness.digit(5), 30);
		MidletHarness.waitForState(MidletHarness.STATE_PLAY);
		waitForPlayPast(leftAt);

		// MicroEmulator pauses and resumes the MIDlet: back on the main menu, Continue goes on
		MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		// Pause and resume as the emulator does when the window is minimised and restored.
		access.pauseApp();
		try
		{
			// startApp may throw a checked exception, which is turned into a test failure.
			access.startApp();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		MidletHarness.waitForScreen(MidletHarness.MAIN_MENU);
		assertEquals(1, MidletHarness.mainMenu().selectedEntry().actionId);
		long pausedAt = MidletHarness.num("gameTime");
		MidletHarness.tap(MidletHarness.digit(5), 30);
		MidletHarness.waitForState(MidletHarness.STATE_PLAY);
		waitForPlayPast(pausedAt);

		// With a new high score (set here; reaching one takes minutes) 0 asks for the name
		MidletHarness.set("hasNewHighscore", Boolean.TRUE);
		MidletHarness.tap(MidletHarness.digit(0), 30);
		MidletHarness.waitForScreen(NEW_HIGHSCORE);
	}
}
