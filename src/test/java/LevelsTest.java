import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Level ends and game ends: the grade of a cleared level, the replay after an insufficient grade,
 * the end of the demo after level 6 and the game over when the lives run out.
 *
 * Each test plays a real game. Reflection only sets up what would take minutes of play (the level
 * number in currentLevel, a level whose enemies have all been sent, the kill counters, the lives) and
 * the real level script, advanceLevel and finishGame then do the rest.
 */
public class LevelsTest
{
	private static final int GAME_OVER_TIMEOUT_MS = 30000;

	@Test
	public void clearedLevelIsGradedAndNextLevelStarts()
	{
		// Each test starts its own game.
		MidletHarness.startNewGame();
		// all 25 enemies of level 3 shot down without losing a life: perfect, and as the first of a
		// streak it grades COMMANDER'S ACHIEVEMENT, +5000
		levelThreeAllSent(25, 25);
		waitForLevelEnd(1);
		// 6 is the COMMANDER'S ACHIEVEMENT grade.
		assertEquals(6, MidletHarness.num("achievementType"));
		assertEquals(5000, MidletHarness.num("score"));
		assertEquals("perfects", 1, MidletHarness.num("perfects"));
		assertEquals(4, MidletHarness.num("currentLevel"));
		// The saved game already points at the next level.
		assertEquals(4, midlet().saveCurrentLevel);
		// its banner is drawn a quarter down the screen
		waitForText("achievement banner", (int) MidletHarness.num("height") / 4 + 3);
		// after its intro, level 4 sends its own enemies
		MidletHarness.waitFor("level 4 sending enemies", 10000, () -> !MidletHarness.flag("introActive") && MidletHarness.num("levelEnemiesSpawned") > 0);
		assertEquals(3, MidletHarness.num("state"));
		assertEquals(4, MidletHarness.num("currentLevel"));
	}

	@Test
	public void gradeDecidesBetweenNextLevelAndReplay()
	{
		MidletHarness.startNewGame();
		// 80 % shot down: GOOD ACHIEVEMENT, +1000, next level
		levelThreeAllSent(20, 16);
		waitForLevelEnd(1);
		// GOOD ACHIEVEMENT, level 4, score 1000, 3 lives.
		assertLevelEnd(2, 4, 1000, 3);
		// 10 % is not below the threshold of 10 at difficulty 0: no bonus, but the next level
		levelThreeAllSent(20, 2);
		waitForLevelEnd(2);
		// No bonus: the score stays at 1000.
		assertLevelEnd(0, 4, 1000, 3);
		// 5 % is: INSUFFICIENT ACHIEVEMENT, level 3 again, no life lost at difficulty 0
		levelThreeAllSent(20, 1);
		waitForLevelEnd(3);
		// Level 3 again with all 3 lives.
		assertLevelEnd(1, 3, 1000, 3);
		// from difficulty 1 the threshold is 15, so 10 % is insufficient, and the replay costs a life
		MidletHarness.set("difficulty", Integer.valueOf(1));
		levelThreeAllSent(20, 2);
		waitForLevelEnd(4);
		// The replay costs a life: 3 becomes 2.
		assertLevelEnd(1, 3, 1000, 2);
	}

	@Test
	public void demoEndsAfterLevelSixWithDemoScreenThenBuyScreen()
	{
		MidletHarness.startNewGame();
		levelSixAllSent();
		waitForGameOver();
		// level 6 always grades perfect (+5000 as COMMANDER'S); the tally adds 1 perfect and 1
		// special achievement
		assertEquals(6, MidletHarness.num("achievementType"));
		// -999 means no level: the demo has ended.
		assertEquals(-999, MidletHarness.num("currentLevel"));
		// Level grade 5000, plus 1 perfect x 1000, plus 1 special x 10000, makes 16000.
		assertEquals(5000 + 1000 + 10000, MidletHarness.num("score"));
		assertEquals(16000, midlet().highScore);
		MidletHarness.waitFor("demo screen", 5000, () -> MidletHarness.num("state") == 6);
		long shown = System.currentTimeMillis();
		// its text ("The full game contains" on this row) is drawn
		waitForText("demo screen text", (int) MidletHarness.num("height") / 4 + 33);
		MidletHarness.waitFor("bonus screen", 20000, () -> MidletHarness.num("state") == 5);
		// 14 s rather than 15, to leave room for timer granularity.
		assertTrue("demo screen shown for 15 s", System.currentTimeMillis() - shown > 14000);
		// even with a new high score the demo goes on to the Buy screen, not to the name prompt
		MidletHarness.waitForScreen(10, 10000);
	}

	@Test
	public void demoCannotGoOnToLevelSeven()
	{
		MidletHarness.startNewGame();
		levelSixAllSent();
		waitForGameOver();
		assertEquals(-999, MidletHarness.num("currentLevel"));
		// the player skips the demo screen with 0, then leaves the name prompt with 0
		MidletHarness.waitFor("demo screen", 5000, () -> MidletHarness.num("state") == 6);
		// Digit 0 skips the demo screen here and leaves the name prompt below.
		MidletHarness.tap(MidletHarness.digit(0), 50);
		MidletHarness.waitForScreen(7);
		MidletHarness.tap(MidletHarness.digit(0), 50);
		MidletHarness.waitForScreen(0);
		// nothing to continue: the menu hides Continue and its first choice starts level 1 again
		assertFalse(GameScreen.getInstance().isGameInProgress());
		assertFalse(midlet().saveGameValid);
		assertFalse(MidletHarness.mainMenu().getSprite((byte) 1).visible);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitFor("new game at level 1", 5000, () -> MidletHarness.num("state") == 3 && MidletHarness.num("currentLevel") == 1);
		assertEquals(1, MidletHarness.num("levelsPlayed"));
		assertEquals(0, MidletHarness.num("score"));
	}

	@Test
	public void lastLifeLostEndsGameWithTallyAndHighScorePrompt()
	{
		MidletHarness.startNewGame();
		// one life left, two perfects and one special achievement from earlier levels
		MidletHarness.set("perfects", Integer.valueOf(2));
		MidletHarness.set("specAchievements", Integer.valueOf(1));
		loseLastLife();
		assertEquals("GAME OVER", MidletHarness.get("messageText"));
		assertEquals(1, MidletHarness.num("messageType"));
		assertEquals(0, MidletHarness.num("livesRemaining"));
		assertFalse(GameScreen.getInstance().isGameInProgress());
		// bonus tally: kill percentage x 100, perfects x 1000, special achievements x 10000
		long sent = MidletHarness.num("enemiesTotal");
		// With no enemies sent the percentage is taken as 0, not divided by zero.
		long killPercent = sent == 0 ? 0 : MidletHarness.num("enemiesKilled") * 100 / sent;
		assertEquals(killPercent, MidletHarness.num("killPercentage"));
		long score = MidletHarness.num("score");
		// 2 perfects give 2000 and 1 special gives 10000.
		assertEquals(MidletHarness.num("scoreBeforeBonus") + killPercent * 100 + 2 * 1000 + 10000, score);
		// the new high score is kept with the number of levels played, 1
		assertEquals(score, midlet().highScore);
		assertEquals(1, midlet().highScoreLevel);
		MidletHarness.waitFor("bonus screen", 5000, () -> MidletHarness.num("state") == 5);
		MidletHarness.waitForScreen(7, 10000);
	}

	@Test
	public void unbeatenHighScoreIsKeptAndMainMenuFollows()
	{
		MidletHarness.startNewGame();
		// a high score from an earlier game
		midlet().highScore = 1000000;
		midlet().highScoreLevel = 9;
		loseLastLife();
		assertEquals(1000000, midlet().highScore);
		assertEquals(9, midlet().highScoreLevel);
		MidletHarness.waitFor("bonus screen", 5000, () -> MidletHarness.num("state") == 5);
		MidletHarness.waitForScreen(0, 10000);
	}

	private static SpaceFalconCommanderDemo midlet()
	{
		return SpaceFalconCommanderDemo.getMIDlet();
	}

	/** Waits until a frame has text (font pixels) on row y; a frame read while being drawn is read again. */
	private static void waitForText(String what, final int y)
	{
		MidletHarness.waitFor(what, 2500, () -> {
			Image buffer = MidletHarness.offscreenBuffer();
			int[] row = new int[buffer.getWidth()];
			buffer.getRGB(row, 0, row.length, 0, y, row.length, 1);
			int n = 0;
			for (int i = 0; i < row.length; i++)
				if ((row[i] & 0xFFFFFF) == MidletHarness.FONT)
					n++;
			// More than 20 font-coloured pixels on the row count as text.
			return n > 20;
		});
	}

	/**
	 * During a level intro, makes the level level 3 with all five kamikaze volleys sent and killed of
	 * the sent enemies shot down. The level script ends it on its first tick after the intro.
	 */
	private static void levelThreeAllSent(int sent, int killed)
	{
		assertTrue("level intro running", MidletHarness.flag("introActive"));
		MidletHarness.set("currentLevel", Integer.valueOf(3));
		// Step 6 comes after the five volleys, so the script ends the level.
		MidletHarness.set("scriptStep", Byte.valueOf((byte) 6));
		MidletHarness.set("levelEnemiesSpawned", Short.valueOf((short) sent));
		MidletHarness.set("levelEnemiesKilled", Short.valueOf((short) killed));
	}

	/** During a level intro, makes the level level 6 with its twelve meteor storm steps done. */
	private static void levelSixAllSent()
	{
		assertTrue("level intro running", MidletHarness.flag("introActive"));
		MidletHarness.set("currentLevel", Integer.valueOf(6));
		// Step 13 follows the twelfth storm step.
		MidletHarness.set("scriptStep", Byte.valueOf((byte) 13));
	}

	/** Waits until advanceLevel has ended the played-th level played and the next intro runs. */
	private static void waitForLevelEnd(final int played)
	{
		MidletHarness.waitFor("end of level " + played, 10000, () -> MidletHarness.num("levelsPlayed") == played + 1 && MidletHarness.flag("introActive"));
	}

	private static void assertLevelEnd(int grade, int level, int score, int lives)
	{
		assertEquals("grade", grade, MidletHarness.num("achievementType"));
		assertEquals("level", level, MidletHarness.num("currentLevel"));
		assertEquals("score", score, MidletHarness.num("score"));
		assertEquals("lives", lives, MidletHarness.num("livesRemaining"));
	}

	/** Waits until finishGame has run to its end (its last write clears the saved game). */
	private static void waitForGameOver()
	{
		MidletHarness.waitFor("game over", GAME_OVER_TIMEOUT_MS, () -> MidletHarness.num("state") == 4 && midlet().statsTotalGamesPlayed == 1 && !midlet().saveGameValid);
	}

	/** With one life left, flies up into the kamikaze volleys of level 3 until the ship is hit. */
	private static void loseLastLife()
	{
		MidletHarness.set("livesRemaining", Integer.valueOf(1));
		MidletHarness.set("currentLevel", Integer.valueOf(3));
		// Holding UP flies the ship into the volleys; the key is released once the game is over.
		MidletHarness.press(MidletHarness.keyCode(Canvas.UP));
		waitForGameOver();
		MidletHarness.release(MidletHarness.keyCode(Canvas.UP));
	}
}
