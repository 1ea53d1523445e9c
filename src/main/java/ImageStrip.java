import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one Animation for one sprite: it holds the current sequence and frame, the time of the
 * last frame change and the number of completed passes. Many strips can share one Animation.
 */
public final class ImageStrip
{
	private Animation animation;
	private int sequence;
	private int frame;
	private long lastChange;
	private int loops;

	/**
	 * The frame is only stored here. A frame past the end of the sequence is shown as the last
	 * frame.
	 */
	public ImageStrip(Animation a, int sequence, int frame)
	{
		animation = a;
		this.sequence = sequence;
		this.frame = frame;
		// Timing starts at construction, not at the first advance().
		lastChange = System.currentTimeMillis();
	}

	/**
	 * Moves on by as many frames as the sequence's ms per frame fit into the time since the last
	 * change. Each wrap from the last frame back to the first counts one completed pass. A
	 * sequence with 0 ms per frame stays still.
	 */
	public final void advance()
	{
		int ms = animation.duration(sequence);

		// A negative duration is treated as a still image too.
		if (ms <= 0)
		{
			return;
		}

		long steps = (System.currentTimeMillis() - lastChange) / ms;

		if (steps <= 0)
		{
			return;
		}

		// Moves by whole frame periods only, so the leftover carries on. Example: 300 ms per frame
		// and 700 ms passed give 2 steps, and 100 ms carries into the next call.
		lastChange += steps * ms;

		int n = animation.frames(sequence).length;

		// A frame past the end counts as the last, matching paint().
		if (frame >= n)
		{
			frame = n - 1;
		}

		long f = frame + steps;

		// Example: 9 frames, frame 8, 3 steps: f = 11, loops goes up by 1 and the frame becomes 2.
		loops += (int) (f / n);
		frame = (int) (f % n);
	}

	public final int getFrame()
	{
		return frame;
	}

	/**
	 * Returns the number of completed passes through the sequence: 0 while the first pass runs,
	 * more than 0 once the sequence has played to its end.
	 */
	public final int getLoops()
	{
		return loops;
	}

	/**
	 * Goes back to the first frame with no completed passes, timed from now.
	 */
	public final void restart()
	{
		frame = 0;
		loops = 0;
		lastChange = System.currentTimeMillis();
	}

	/**
	 * Selects a frame of the current sequence.
	 */
	public final void setFrame(int frame)
	{
		this.frame = frame;
	}

	/**
	 * Selects a sequence. With restart it plays from the first frame as restart() does; without
	 * it the frame index, timer and pass count are kept.
	 */
	public final void setSequence(int seq, boolean restart)
	{
		sequence = seq;

		if (restart)
		{
			restart();
		}
	}

	/**
	 * Draws the current frame with its top-left corner at (x, y).
	 */
	public final void paint(Graphics g, int x, int y)
	{
		Image[] frames = animation.frames(sequence);
		int f = frame;

		if (f >= frames.length)
		{
			f = frames.length - 1;
		}

		g.drawImage(frames[f], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
