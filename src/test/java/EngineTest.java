import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine rules the game rests on (issue "engine classes"): fixed-point motion, the sprite
 * pools, animation timing and the random and overlap helpers, through the sprites and pools the
 * game itself builds while it loads.
 *
 * The MIDlet is started once and left on the music prompt, where the game loop only draws the
 * menu and touches no pool. Each test gives back every sprite it takes.
 */
public class EngineTest
{
	private static GameScreen gs;

	@BeforeClass
	public static void startGame()
	{
		// Started once for all tests, so the pools are shared and each test must leave them as it
		// found them.
		gs = MidletHarness.startToMusicPrompt(null);
	}

	/**
	 * A player shot (type 0, 200 px/s up) moves by v * dt / 1000 in fixed point, so the fractions
	 * of a pixel add up over frames, and it is dropped only once it is fully past an edge.
	 */
	@Test
	public void shotMovesInFixedPointAndIsDroppedOnlyPastTheEdge()
	{
		Enemy shot = gs.acquireShot(0);

		try
		{
			shot.setX(50);
			shot.setY(100);

			// 200 px/s for 33 ms is 6.6 px: 93.4, then 86.8 (not 94 and 88 as whole pixels would give)
			assertTrue(shot.update(33));
			assertEquals(93400, shot.posY);
			assertTrue(shot.update(33));
			assertEquals(86800, shot.posY);
			assertEquals(86, shot.getY());
			assertEquals(50, shot.getX());

			// Still on the stage while any part of its 6 pixels shows at the top ...
			shot.setY(-5);
			// -5 px plus -1 px (200 px/s for 5 ms) is -6. The 6-pixel shot then covers rows -6 to
			// -1 and is still kept.
			assertTrue(shot.update(5));
			assertEquals(-6, shot.getY());
			// ... and gone once it is fully above
			assertFalse(shot.update(5));

			// The same at the right edge for a shot moving sideways
			shot.setVelocityY(0);
			shot.setVelocityX(200);
			shot.setY(100);
			shot.setX(gs.getWidth() - 1);
			assertTrue(shot.update(5));
			// Kept at exactly the width; the next step to width + 1 drops it.
			assertEquals(gs.getWidth(), shot.getX());
			assertFalse(shot.update(5));
		}
		finally
		{
			// In finally, so a failed assertion does not leave the pool short for later tests.
			MidletHarness.pool("basicBullets").put(shot);
		}
	}

	/**
	 * A pool hands out each of its sprites once, then null; a sprite put back is handed out
	 * again and joins the end of the active list.
	 */
	@Test
	public void poolHandsOutUntilEmptyAndTakesSpritesBack()
	{
		EntityList list = MidletHarness.pool("bossBombs");
		Enemy a = gs.acquireShot(13);
		Enemy b = gs.acquireShot(13);

		try
		{
			assertNotSame(a, b);
			assertTrue(a.active && b.active);
			assertNull("the pool of two is empty", gs.acquireShot(13));
			assertSame(a, list.first());
			assertSame(b, a.next());
			assertNull(b.next());

			// After this a is the only free sprite, so the next take must hand out a.
			list.put(a);
			assertFalse(a.active);
			assertSame(b, list.first());
			assertNull(b.next());

			// a was added at the end of the active list, after b.
			assertSame(a, gs.acquireShot(13));
			assertSame(b, list.first());
			assertSame(a, b.next());
		}
		finally
		{
			list.put(a);
			list.put(b);
		}
		// Both put back in finally: the active list is empty again.
		assertNull(list.first());
	}

	/**
	 * A walk over the active sprites goes on from a sprite that was put back during the walk, as
	 * the collision pass does when a piercing shot destroys a target and moves on to the next.
	 */
	@Test
	public void walkGoesOnAfterAPutDuringTheWalk()
	{
		EntityList list = MidletHarness.pool("enemyBullets4");
		Enemy a = gs.acquireShot(4);
		Enemy b = gs.acquireShot(4);
		Enemy c = gs.acquireShot(4);

		// Put back every sprite as the walk reaches it: head, middle and tail
		Sprite2[] seen = new Sprite2[3];
		int n = 0;
		for (Sprite2 s = list.first(); s != null; s = s.next())
		{
			seen[n++] = s;
			// put() keeps s's own link, so s.next() still gives the sprite after it.
			list.put(s);
		}

		assertEquals(3, n);
		assertSame(a, seen[0]);
		assertSame(b, seen[1]);
		assertSame(c, seen[2]);
		assertNull(list.first());
		assertFalse(a.active || b.active || c.active);
	}

	/**
	 * An explosion (9 frames at 300 ms) moves on by as many frames as have fully passed since
	 * the last change, and reports its end once the last frame has had its time: update()
	 * returns false and getLoops() becomes more than 0.
	 */
	@Test
	public void explosionAdvancesByItsMsPerFrameAndReportsItsEnd()
	{
		EntityList list = MidletHarness.pool("explosions");
		// Needs one free explosion; take() would give null otherwise.
		final Cursor2 boom = (Cursor2) list.take();

		try
		{
			// before and after bracket the clock read in reset(), so the frame bounds below hold
			// whenever reset() read it.
			long before = System.currentTimeMillis();
			// as the game's spawnMarker does with a reused sprite
			boom.reset();
			long after = System.currentTimeMillis();

			assertTrue(boom.update(33));
			assertEquals(0, boom.renderer.getLoops());

			// One update after 700 ms or more skips the frames in between
			MidletHarness.sleep(700);
			long t0 = System.currentTimeMillis();
			assertTrue(boom.update(700));
			long t1 = System.currentTimeMillis();
			int frame = boom.renderer.getFrame();
			assertTrue("frame " + frame, frame >= 2);
			// Example: 700 ms passed at 300 ms per frame gives at least frame 2.
			assertTrue("frame " + frame, frame >= (t0 - after) / 300 && frame <= (t1 - before) / 300);
			assertEquals(0, boom.renderer.getLoops());

			// It ends only after all 9 frames have had their 300 ms
			MidletHarness.waitFor("the explosion to end", 5000, new BooleanSupplier() {
				public boolean getAsBoolean()
				{
					return !boom.update(33);
				}
			});
			// 9 frames at 300 ms each is 2700 ms.
			assertTrue(System.currentTimeMillis() - before >= 2700);
			assertTrue(boom.renderer.getLoops() > 0);
		}
		finally
		{
			list.put(boom);
		}
	}

	/**
	 * The four bosses (types 15 to 18) share one pool; acquireEnemy searches it by putting back
	 * the ones that do not match, which works because a sprite put back is taken again last
	 * (first in, first out). Every other boss stays free, and a search for a boss that is already
	 * active ends with none.
	 */
	@Test(timeout = 10000)
	public void bossSearchFindsEachTypeInTheSharedPool()
	{
		EntityList list = gs.getPool((byte) 15);

		// Each miss is put back at the end of the free queue, so the search rotates through the
		// pool without finding the same boss twice.
		for (int type = 18; type >= 15; type--)
		{
			EnemySprite boss = gs.acquireEnemy(type);

			assertEquals(type, boss.getType());
			assertSame(boss, list.first());
			assertNull("only the boss asked for is active", boss.next());
			// Put back before the next type, so only one boss is ever active.
			list.put(boss);
		}
		assertNull(list.first());

		EnemySprite boss = gs.acquireEnemy(16);
		// The only type-16 boss is already active; the timeout stops the test if the search never
		// ends.
		assertNull(gs.acquireEnemy(16));
		assertSame(boss, list.first());
		assertNull(boss.next());
		list.put(boss);
	}

	/** A burst takes eight type-1 shots; with fewer free it fires those there are. */
	@Test
	public void burstWithFewerThanEightFreeShotsFiresThoseThereAre()
	{
		EntityList list = MidletHarness.pool("specialShots");

		try
		{
			// 10 of the 15 shots are taken, leaving 5 for the burst.
			for (int i = 0; i < 10; i++)
				gs.acquireShot(1);
			gs.spawnBurst(88, 100, false);
			assertNull("all 15 shots are out", gs.acquireShot(1));
		}
		finally
		{
			// Puts back every shot the burst and the loop took.
			for (Sprite2 s; (s = list.first()) != null;)
				list.put(s);
		}
	}

	/**
	 * The bosses of modes 25 to 28 dive only once their random wait (500 to 2500 ms of game time)
	 * has passed after their last bounce.
	 */
	@Test
	public void bossesDiveOnlyAfterTheirWait()
	{
		// mode, step that waits, bounces it needs
		int[][] cases = { { 25, 2, 4 }, { 26, 2, 4 }, { 27, 3, 4 }, { 27, 5, 2 }, { 28, 2, 2 } };
		EntityList list = gs.getPool((byte) 15);
		Object time = MidletHarness.get("gameTime");
		EnemySprite boss = gs.acquireEnemy(15);

		try
		{
			boss.resetCooldown(0);
			for (int[] c : cases)
			{
				String name = "mode " + c[0] + " step " + c[1];
				boss.setMode((byte) c[0]);
				boss.step = (byte) c[1];
				boss.setX(60);
				boss.setY(60);
				MidletHarness.write(boss, "bounceCount", Short.valueOf((short) c[2]));
				MidletHarness.write(boss, "lastTurnTime", Long.valueOf(0));
				MidletHarness.write(boss, "targetX", Integer.valueOf(0));
				MidletHarness.write(boss, "rangeY", Integer.valueOf(0));
				MidletHarness.set("gameTime", Integer.valueOf(10000));
				boss.update(0);
				boss.update(0);
				assertEquals(name + " waits", c[1], boss.step);
				// 2600 ms after 10000 is past the longest wait of 2500 ms, so the dive does not
				// depend on the random draw.
				MidletHarness.set("gameTime", Integer.valueOf(12600));
				boss.update(0);
				assertEquals(name + " dives", c[1] + 1, boss.step);
			}
		}
		finally
		{
			list.put(boss);
			// Restores the game clock for the tests that follow.
			MidletHarness.set("gameTime", time);
		}
	}

	/** Enemies of types 10 and 12 aim a shot at the ship also when level with it. */
	@Test
	public void aimedShotLevelWithTheShipIsFired()
	{
		String[] bulletPools = { "enemyBullets10", "enemyBullets6" };
		int[] types = { 10, 12 };
		Object time = MidletHarness.get("gameTime");
		Cursor ship = gs.getPlayer();

		try
		{
			for (int i = 0; i < types.length; i++)
			{
				EnemySprite enemy = gs.acquireEnemy(types[i]);
				EntityList bullets = MidletHarness.pool(bulletPools[i]);

				MidletHarness.set("gameTime", Integer.valueOf(10000));
				enemy.resetCooldown(1);
				enemy.setX(ship.getX() + 40);
				// Centres the enemy vertically on the ship, which makes it level with the ship.
				enemy.setY(ship.getY() + ship.getHeight() / 2 - enemy.getHeight() / 2);
				// it aims one shot in four (type 10) or two (type 12), so 40 shots take that path
				for (int n = 1; n <= 40; n++)
				{
					MidletHarness.set("gameTime", Integer.valueOf(10000 + 10 * n));
					enemy.update(0);
					assertTrue("type " + types[i] + " fired", bullets.first() != null);
					// Empties the pool's active list, so first() on the next pass shows only a new
					// shot.
					for (Sprite2 s; (s = bullets.first()) != null;)
						bullets.put(s);
				}
				gs.getPool((byte) types[i]).put(enemy);
			}
		}
		finally
		{
			MidletHarness.set("gameTime", time);
		}
	}

	/**
	 * randomRange includes both ends and nothing outside them; rectangles collide only when they
	 * share a pixel, not when they just touch.
	 */
	@Test
	public void randomRangeIncludesBothEndsAndTouchingRectanglesDoNotCollide()
	{
		boolean sawMin = false;
		boolean sawMax = false;

		for (int i = 0; i < 1000; i++)
		{
			// With 3 values and 1000 draws, missing an end is very unlikely.
			int r = RandomUtil.randomRange(-1, 1);

			assertTrue("value " + r, r >= -1 && r <= 1);
			sawMin |= r == -1;
			sawMax |= r == 1;
		}
		assertTrue(sawMin && sawMax);

		// a 10x10 box at (10,10) against 6x6 boxes left, right, above and below it
		assertFalse(RandomUtil.intersects(10, 10, 10, 10, 4, 12, 6, 6));
		// The box at x 4 ends at column 9, one short of 10; at x 5 it reaches column 10 and
		// overlaps.
		assertTrue(RandomUtil.intersects(10, 10, 10, 10, 5, 12, 6, 6));
		assertFalse(RandomUtil.intersects(10, 10, 10, 10, 20, 12, 6, 6));
		assertTrue(RandomUtil.intersects(10, 10, 10, 10, 19, 12, 6, 6));
		assertFalse(RandomUtil.intersects(10, 10, 10, 10, 12, 4, 6, 6));
		assertTrue(RandomUtil.intersects(10, 10, 10, 10, 12, 5, 6, 6));
		assertFalse(RandomUtil.intersects(10, 10, 10, 10, 12, 20, 6, 6));
		assertTrue(RandomUtil.intersects(10, 10, 10, 10, 12, 19, 6, 6));
	}
}
