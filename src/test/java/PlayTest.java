import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job "New Game": the ship moves and fires, picks up power-ups, uses its alternate and special
 * weapons, destroys the enemies of the level script for points and loses its shield or a life
 * when hit; the HUD shows score and weapon ammo.
 */
public class PlayTest
{
	/** The whole job: start, New Game, steer with 4/6/2, auto-fire shoots down an enemy of level 1. */
	@Test
	public void newGameShipMovesShootsAndScores()
	{
		GameScreen gs = MidletHarness.startNewGame();
		// Steering starts only after level 1's intro is over.
		MidletHarness.waitFor("level 1 under way", 5000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return !MidletHarness.flag("introActive");
			}
		});
		assertEquals(0, MidletHarness.num("score"));
		assertEquals(3, MidletHarness.num("livesRemaining"));
		final Cursor ship = gs.getPlayer();
		final int x0 = ship.getX();
		final int y0 = ship.getY();
		// 4 is left and 2 is up; each must move the ship more than 10 px.
		MidletHarness.tap(MidletHarness.digit(4), 300);
		MidletHarness.tap(MidletHarness.digit(2), 300);
		MidletHarness.waitFor("ship moved left and up", 2000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return ship.getX() < x0 - 10 && ship.getY() < y0 - 10;
			}
		});
		// Auto-fire is on here, so bullets appear without the fire key.
		MidletHarness.waitFor("bullets in flight", 2000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return MidletHarness.pool("basicBullets").first() != null;
			}
		});
		assertHudShowsScore();

		// steer under the lowest enemy the level sends until one is shot down
		long end = System.currentTimeMillis() + 20000;
		// The loop ends at the first kill or after 20 s.
		while (MidletHarness.num("enemiesKilled") == 0 && System.currentTimeMillis() < end)
		{
			Sprite2 target = null;
			// Picks the enemy with the largest y, the lowest on screen.
			for (Sprite2 e = MidletHarness.pool("enemySprites4").first(); e != null; e = e.next())
				if (target == null || e.getY() > target.getY())
					target = e;
			// The ship is 24 px wide, so ship.getX() + 12 is its centre. An enemy at x 100 of
			// width 16 gives centre 108; with the ship at 90, dx = 108 - 102 = 6, inside the ±6
			// dead zone, so the ship stays.
			int dx = target == null ? 0 : target.getX() + target.getWidth() / 2 - (ship.getX() + 12);
			if (dx < -6)
				MidletHarness.tap(MidletHarness.digit(4), 60);
			else if (dx > 6)
				MidletHarness.tap(MidletHarness.digit(6), 60);
			else
				MidletHarness.sleep(60);
		}
		assertTrue("an enemy destroyed", MidletHarness.num("enemiesKilled") > 0);
		// One kill is worth at least 20 points.
		assertTrue("score grew", MidletHarness.num("score") >= 20);
		assertHudShowsScore();
	}

	/**
	 * The ship stops at the screen sides and bottom and 15 px below the top; without auto-fire only
	 * the fire key shoots.
	 */
	@Test
	public void shipStaysOnScreenAndFiresByKeyOrByItself()
	{
		final GameScreen gs = MidletHarness.startNewGame();
		holdLevelScript();
		// With auto-fire off, any bullet below can only come from the 5 key.
		SpaceFalconCommanderDemo.getMIDlet().optionAutoFire = false;
		final Cursor ship = gs.getPlayer();
		MidletHarness.press(MidletHarness.digit(4));
		MidletHarness.press(MidletHarness.digit(2));
		// The top limit is y = 15, not 0.
		MidletHarness.waitFor("ship at the left side, 15 px below the top", 4000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return ship.getX() == 0 && ship.getY() == 15;
			}
		});
		// Checked again after a pause while the keys are still held: the ship stays at the limit.
		MidletHarness.sleep(100);
		assertEquals(0, ship.getX());
		assertEquals(15, ship.getY());
		MidletHarness.release(MidletHarness.digit(4));
		MidletHarness.release(MidletHarness.digit(2));
		MidletHarness.press(MidletHarness.digit(6));
		MidletHarness.press(MidletHarness.digit(8));
		MidletHarness.waitFor("ship in the bottom right corner", 4000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				// The ship is 24 × 18 px, so its limits are width - 24 and height - 18.
				return ship.getX() == gs.getWidth() - 24 && ship.getY() == gs.getHeight() - 18;
			}
		});
		MidletHarness.sleep(100);
		assertEquals(gs.getWidth() - 24, ship.getX());
		assertEquals(gs.getHeight() - 18, ship.getY());
		MidletHarness.release(MidletHarness.digit(6));
		MidletHarness.release(MidletHarness.digit(8));

		assertNull("no shot without the fire key", MidletHarness.pool("basicBullets").first());
		MidletHarness.press(MidletHarness.digit(5));
		MidletHarness.waitFor("bullets after the fire key", 1000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return MidletHarness.pool("basicBullets").first() != null;
			}
		});
		MidletHarness.release(MidletHarness.digit(5));
	}

	/** Each pickup the ship touches has its effect; one already held pays points instead. */
	@Test
	public void pickupsGiveLivesShieldSpeedFirePowerAndWeapons()
	{
		GameScreen gs = MidletHarness.startNewGame();
		holdLevelScript();
		collect(3);
		assertEquals("BONUS LIFE", 4, MidletHarness.num("livesRemaining"));
		// At five lives a bonus life pays points instead.
		setBetweenFrames(new String[] { "livesRemaining" }, new Object[] { Integer.valueOf(5) });
		collect(3);
		assertEquals("five lives at most", 5, MidletHarness.num("livesRemaining"));
		assertEquals(25000, MidletHarness.num("score"));
		collect(2);
		assertTrue("SHIELD", ((Boolean) MidletHarness.get("shieldActive")).booleanValue());
		collect(9);
		assertEquals("BONUS SPEED", 115, gs.getPlayer().getVelocityX());
		collect(4);
		assertEquals("DOUBLE FIRE", 2, MidletHarness.num("fireLevel"));
		collect(4);
		// A second double fire is already held and pays 500: 25000 to 25500.
		assertEquals(25500, MidletHarness.num("score"));
		collect(5);
		assertEquals("TRIPLE FIRE", 3, MidletHarness.num("fireLevel"));
		collect(6);
		assertEquals("QUAD FIRE", 4, MidletHarness.num("fireLevel"));
		collect(8);
		// Bonus points add 2500: 25500 to 28000.
		assertEquals("BONUS POINTS", 28000, MidletHarness.num("score"));
		collect(7);
		long alt = MidletHarness.num("altWeapon");
		assertTrue("an alternate weapon", alt >= 1 && alt <= 3);
		assertEquals(5, MidletHarness.num("altWeaponAmmo"));
		collect(11);
		// The first bonus weapon sets side guns to 0; the second pays 10000, 28000 to 38000.
		assertEquals("BONUS WEAPON", 0, MidletHarness.num("bonusWeapon"));
		collect(11);
		assertEquals(38000, MidletHarness.num("score"));
	}

	/**
	 * The alternate weapon fires while it has ammo and warns without one; the special missile comes
	 * after ten kills and warns before.
	 */
	@Test
	public void alternateAndSpecialWeaponsFireOnlyWhenAvailable()
	{
		final GameScreen gs = MidletHarness.startNewGame();
		holdLevelScript();
		final Cursor ship = gs.getPlayer();
		// Without an alternate weapon, key 1 shows message 13 and fires nothing.
		MidletHarness.tap(MidletHarness.digit(1), 100);
		waitForMessage(13);
		assertNull(MidletHarness.pool("homingMissiles").first());
		assertFalse("no ammo on the HUD", hudHasTextAt(95));

		// messageType is reset so a later message 13 is a new one; weapon 1 with one round of
		// ammo.
		setBetweenFrames(new String[] { "altWeapon", "altWeaponAmmo", "messageType" },
				new Object[] { Byte.valueOf((byte) 1), Byte.valueOf((byte) 1), Byte.valueOf((byte) 0) });
		MidletHarness.tap(MidletHarness.digit(1), 100);
		MidletHarness.waitFor("homing missile", 1000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return MidletHarness.pool("homingMissiles").first() != null;
			}
		});
		assertEquals(0, MidletHarness.num("altWeaponAmmo"));
		assertTrue("ammo on the HUD", hudHasTextAt(95));
		// With no ammo left, key 3 brings message 13 again and no second missile.
		MidletHarness.sleep(600);
		MidletHarness.tap(MidletHarness.digit(3), 100);
		waitForMessage(13);
		assertEquals("one missile only", 1, count("homingMissiles"));

		// Weapon 2 is the laser, which stays on until its one round of ammo is used up.
		setBetweenFrames(new String[] { "altWeapon", "altWeaponAmmo" },
				new Object[] { Byte.valueOf((byte) 2), Byte.valueOf((byte) 1) });
		MidletHarness.tap(MidletHarness.digit(1), 100);
		MidletHarness.waitFor("laser on", 1000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return ship.laserActive;
			}
		});
		MidletHarness.waitFor("laser used up its ammo", 3000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return !ship.laserActive;
			}
		});
		assertEquals(0, MidletHarness.num("altWeaponAmmo"));
		// only a press of the alternate fire key switches the laser, not another key while it is held
		setBetweenFrames(new String[] { "altWeapon", "altWeaponAmmo" },
				new Object[] { Byte.valueOf((byte) 2), Byte.valueOf((byte) 5) });
		MidletHarness.press(MidletHarness.digit(1));
		MidletHarness.waitFor("laser on", 1000, () -> ship.laserActive);
		MidletHarness.tap(MidletHarness.digit(6), 100);
		MidletHarness.release(MidletHarness.digit(1));
		MidletHarness.sleep(100);
		assertTrue("laser still on", ship.laserActive);
		MidletHarness.tap(MidletHarness.digit(1), 100);
		MidletHarness.waitFor("laser off", 1000, () -> !ship.laserActive);

		// Before ten kills, key 7 shows message 14.
		MidletHarness.tap(MidletHarness.digit(7), 100);
		waitForMessage(14);
		// One more kill reaches 10, which arms a special missile of type 1 to 3.
		setBetweenFrames(new String[] { "adrenalineScore" }, new Object[] { Integer.valueOf(9) });
		MidletHarness.sleep(100);
		assertEquals(0, MidletHarness.num("specMissileType"));
		// The enemy stands 60 px above the ship and 4 px right, in the line of the ship's fire.
		final EnemySprite enemy = spawnEnemy(ship.getX() + 4, ship.getY() - 60);
		MidletHarness.waitFor("enemy shot down", 3000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return !enemy.active;
			}
		});
		assertEquals(10, MidletHarness.num("adrenalineScore"));
		long special = MidletHarness.num("specMissileType");
		assertTrue("special missile ready", special >= 1 && special <= 3);
		MidletHarness.tap(MidletHarness.digit(7), 100);
		MidletHarness.waitFor("special missile fired", 2000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return MidletHarness.num("specMissileType") == 0 && MidletHarness.pool("specialShots").first() != null;
			}
		});
		// Firing the special missile resets the kill count to 0.
		assertEquals(0, MidletHarness.num("adrenalineScore"));
	}

	/** A hit first wears down the side guns, then costs a life; the shield after a respawn takes hits. */
	@Test
	public void hitCostsShieldThenLife()
	{
		final GameScreen gs = MidletHarness.startNewGame();
		holdLevelScript();
		final Cursor ship = gs.getPlayer();
		collect(11);
		collect(4);
		hit();
		long guns = MidletHarness.num("bonusWeapon");
		assertTrue("one side gun left", guns == 1 || guns == 2);
		final EnemySprite enemy = spawnEnemy(ship.getX(), ship.getY());
		MidletHarness.waitFor("enemy rammed", 1000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return !enemy.active;
			}
		});
		assertEquals("no side guns left", -1, MidletHarness.num("bonusWeapon"));
		assertEquals(3, MidletHarness.num("livesRemaining"));
		MidletHarness.tap(MidletHarness.digit(4), 200);
		// Without side guns a hit costs a life and one fire level (2 to 1), and the ship respawns
		// at the bottom centre.
		hit();
		assertEquals(2, MidletHarness.num("livesRemaining"));
		assertEquals("one fire level lost", 1, MidletHarness.num("fireLevel"));
		assertEquals("back at the bottom centre", (gs.getWidth() - 24) / 2, ship.getX());
		MidletHarness.waitFor("ship back in play", 3000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return !MidletHarness.flag("respawning");
			}
		});
		long score = MidletHarness.num("score");
		// The respawn shield takes this hit, which pays 50 points instead of costing a life.
		hit();
		assertEquals("the shield took the hit", 2, MidletHarness.num("livesRemaining"));
		assertEquals(score + 50, MidletHarness.num("score"));
	}

	// ---------------------------------------------------------------- helpers

	/** Keeps level 1 in its intro, so the level script sends nothing while a rule is checked. */
	private static void holdLevelScript()
	{
		// With MAX_VALUE the intro never ends while the test runs.
		setBetweenFrames(new String[] { "introDuration" }, new Object[] { Integer.valueOf(Integer.MAX_VALUE) });
	}

	/**
	 * fields[i] is set to values[i]; both arrays must have the same length.
	 */
	private static void setBetweenFrames(final String[] fields, final Object[] values)
	{
		betweenFrames(new Runnable() {
			public void run()
			{
				for (int i = 0; i < fields.length; i++)
					MidletHarness.set(fields[i], values[i]);
			}
		});
	}

	/** Drops a pickup of the given type onto the ship and waits until it is collected. */
	private static void collect(int type)
	{
		final Actor[] item = new Actor[1];
		betweenFrames(new Runnable() {
			public void run()
			{
				Cursor ship = GameScreen.getInstance().getPlayer();
				// Placed 4 px right of the ship at its height, so it overlaps the ship on the next
				// frame.
				item[0] = GameScreen.getInstance().acquirePickup(type);
				item[0].setX(ship.getX() + 4);
				item[0].setY(ship.getY());
			}
		});
		MidletHarness.waitFor("pickup " + type + " collected", 1000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return !item[0].active;
			}
		});
	}

	/** Puts a standing enemy bullet on the ship and waits until it has hit. */
	private static void hit()
	{
		final Enemy[] shot = new Enemy[1];
		betweenFrames(new Runnable() {
			public void run()
			{
				Cursor ship = GameScreen.getInstance().getPlayer();
				shot[0] = GameScreen.getInstance().acquireShot(4);
				// With velocity 0 the bullet stays inside the ship's 24 × 18 box until the
				// collision check removes it.
				shot[0].setVelocityY(0);
				shot[0].setX(ship.getX() + 9);
				shot[0].setY(ship.getY() + 4);
			}
		});
		MidletHarness.waitFor("enemy bullet hit", 1000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return !shot[0].active;
			}
		});
	}

	/** Puts a standing, never firing enemy of the first level's kind at x, y. */
	private static EnemySprite spawnEnemy(final int x, final int y)
	{
		final EnemySprite[] enemy = new EnemySprite[1];
		betweenFrames(new Runnable() {
			public void run()
			{
				enemy[0] = GameScreen.getInstance().acquireEnemy(4);
				enemy[0].setVelocity(0, 0);
				enemy[0].resetCooldown(0);
				enemy[0].setX(x);
				enemy[0].setY(y);
			}
		});
		return enemy[0];
	}

	private static void waitForMessage(final int id)
	{
		MidletHarness.waitFor("message " + id, 1000, new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return MidletHarness.num("messageType") == id;
			}
		});
	}

	/** True when HUD text (font pixels) is drawn in the top bar at x..x+8 in the last frame. */
	private static boolean hudHasTextAt(final int x)
	{
		// Nine pixels, x to x + 8, of row y = 7.
		final int[] row = new int[9];
		betweenFrames(new Runnable() {
			public void run()
			{
				MidletHarness.offscreenBuffer().getRGB(row, 0, row.length, x, 7, row.length, 1);
			}
		});
		// The alpha byte is masked off before comparing with the font colour.
		for (int i = 0; i < row.length; i++)
			if ((row[i] & 0xFFFFFF) == MidletHarness.FONT)
				return true;
		return false;
	}

	private static int count(String field)
	{
		int n = 0;
		for (Sprite2 s = MidletHarness.pool(field).first(); s != null; s = s.next())
			n++;
		return n;
	}

	/**
	 * Runs the action while the game loop waits between two frames (holding the screen's monitor
	 * keeps it there), so no list or field is changed under the game thread.
	 */
	private static void betweenFrames(Runnable action)
	{
		final GameScreen gs = GameScreen.getInstance();
		final Thread loop = (Thread) MidletHarness.get("gameThread");
		// Holding gs keeps the loop from leaving a wait on it until the action has run.
		synchronized (gs)
		{
			MidletHarness.waitFor("game loop between frames", 3000, new BooleanSupplier() {
				public boolean getAsBoolean()
				{
					// A RUNNABLE loop may be in the middle of a frame.
					if (loop.getState() == Thread.State.RUNNABLE)
						return false;
					// Only a loop blocked in java.lang.Object frames called straight from
					// GameScreen.run counts; any other frame fails the check.
					StackTraceElement[] stack = loop.getStackTrace();
					for (int i = 0; i < stack.length; i++)
					{
						if (stack[i].getClassName().equals("GameScreen"))
							return stack[i].getMethodName().equals("run");
						if (!stack[i].getClassName().equals("java.lang.Object"))
							return false;
					}
					return false;
				}
			});
			action.run();
		}
	}

	/** The score at the top right of the last frame has as many digits as the score. */
	private static void assertHudShowsScore()
	{
		final int[] digits = new int[2];
		betweenFrames(new Runnable() {
			public void run()
			{
				// Both values are read in the same pause, so the last frame was drawn with this
				// score.
				digits[0] = Integer.toString((int) MidletHarness.num("score")).length();
				digits[1] = hudScoreDigits();
			}
		});
		assertEquals("score digits on the HUD", digits[0], digits[1]);
	}

	/** Number of digits the HUD shows at the top right, read from the off-screen buffer. */
	private static int hudScoreDigits()
	{
		int[] row = new int[60];
		Image buffer = MidletHarness.offscreenBuffer();
		int w = buffer.getWidth();
		// the score is drawn right-aligned at x = w - 2 and each digit advances 7 px, so n digits
		// start at w - 2 - 7 * n
		buffer.getRGB(row, 0, row.length, w - row.length, 7, row.length, 1);
		int left = w;
		for (int i = 0; i < row.length; i++)
			if ((row[i] & 0xFFFFFF) == MidletHarness.FONT)
			{
				left = w - row.length + i;
				break;
			}
		// With w = 240 and three digits, they start at 240 - 2 - 21 = 217, and (238 - 217) / 7 =
		// 3. With no font pixel, left = w and (-2) / 7 gives 0. Sixty pixels cover up to eight
		// digits.
		return (w - 2 - left) / 7;
	}
}
