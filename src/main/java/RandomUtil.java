import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Random numbers, rectangle overlap and the star-field background.
 */
public final class RandomUtil
{
	private static final Random random = new Random();

	// The star field is a grid of 32-pixel cells with one star in each. The pattern repeats every
	// 512 pixels (16 cell rows) vertically.
	private static final int CELL = 32;
	private static final int PERIOD = 512;

	/**
	 * Returns a uniform random value in min..max, both ends included.
	 */
	public static final int randomRange(int min, int max)
	{
		// >>> 1 clears the sign bit so the remainder is never negative. Example: -1..1 gives a
		// remainder of 0..2, so -1..1.
		return min + (random.nextInt() >>> 1) % (max - min + 1);
	}

	/**
	 * Returns true when the two rectangles overlap. Rectangles that only touch at an edge do not.
	 */
	public static final boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
	{
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}

	/**
	 * Draws the star field over x..x+w, 0..h. Each star is one frame of the strip, placed by a
	 * fixed pseudo-random pattern that repeats every 512 pixels vertically. y is the vertical
	 * phase: screen row r shows row (r + y) mod 512 of the pattern, so the stars move down as y
	 * falls. The strip's frame is restored afterwards.
	 */
	public static final void drawTiled(Graphics g, ImageStrip strip, int x, int y, int w, int h)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int savedFrame = strip.getFrame();

		// clipRect() cuts the current clip down, so the caller's clip is saved above and restored
		// at the end.
		g.clipRect(x, 0, w, h);

		// Pattern row of the top of the screen, in 0..511
		int phase = y % PERIOD;

		// Java's % keeps the sign of y. Example: y = -40 gives -40, which becomes 472.
		if (phase < 0)
		{
			phase += PERIOD;
		}

		// The first cell row starts at or above the top of the screen.
		int row = phase / CELL;
		// Example: phase 40 gives row 1 and top -8, so the first cell row starts 8 px above the
		// screen.
		int top = row * CELL - phase;

		for (; top < h; top += CELL, row++)
		{
			for (int col = 0; col * CELL < w; col++)
			{
				// The row wraps at 16 so the pattern repeats every 512 px. Bits 0 to 2 of the hash
				// pick one of 8 frames, and a frame past the end is drawn as the last. Bits 3 to
				// 10 give the x offset and bits 11 to 18 the y offset.
				int hash = hash(col, row % (PERIOD / CELL));

				// Offsets 0..28 keep the 3 by 3 star inside its cell.
				strip.setFrame(hash & 7);
				strip.paint(g, x + col * CELL + ((hash >>> 3) & 0xFF) % (CELL - 3),
				        top + ((hash >>> 11) & 0xFF) % (CELL - 3));
			}
		}

		strip.setFrame(savedFrame);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	// Mixes a cell position into 32 well-spread bits.
	private static int hash(int col, int row)
	{
		// int overflow wraps in Java, and the mixing depends on it.
		int v = col * 73856093 ^ row * 19349663;

		v ^= v >>> 13;
		v *= 0x5bd1e995;
		v ^= v >>> 15;

		return v;
	}
}
