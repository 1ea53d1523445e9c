import javax.microedition.lcdui.Image;

/**
 * A list of frame sequences, shared by every sprite that shows it and left unchanged once
 * loaded. Each sequence is an array of frames with the time in ms that each frame is shown; 0
 * means a still image. Sequences are numbered in the order they are added.
 */
public final class Animation
{
	private Image[][] sequences;
	private int[] durations;
	private int count;

	/**
	 * @param initialCapacity	the number of sequences room is made for at first; more can be
	 * 							added
	 */
	public Animation(int initialCapacity)
	{
		sequences = new Image[initialCapacity][];
		durations = new int[initialCapacity];
	}

	/**
	 * Cuts cols by rows frames of frameW by frameH from img, starting at (x, y). The frames are
	 * returned row by row, left to right.
	 */
	public static final Image[] sliceFrames(Image img, int x, int y, int cols, int rows, int frameW, int frameH)
	{
		// With 0 cols or 0 rows the result is an empty array, which paint() cannot draw from.
		Image[] frames = new Image[cols * rows];

		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < cols; c++)
			{
				// 0 is TRANS_NONE of the MIDP game Sprite: the frame is copied as it is.
				frames[r * cols + c] = Image.createImage(img, x + c * frameW, y + r * frameH, frameW, frameH, 0);
			}
		}

		return frames;
	}

	/**
	 * Adds a whole sequence. Each frame is shown for msPerFrame ms; 0 makes it a still image.
	 */
	public final void addSequence(Image[] frames, int msPerFrame)
	{
		if (count == sequences.length)
		{
			// Grows to count * 2 + 1 so that an initial capacity of 0 still grows: 0 gives room
			// for 1, then 3, then 7.
			Image[][] moreSequences = new Image[count * 2 + 1][];
			int[] moreDurations = new int[count * 2 + 1];

			System.arraycopy(sequences, 0, moreSequences, 0, count);
			System.arraycopy(durations, 0, moreDurations, 0, count);
			sequences = moreSequences;
			durations = moreDurations;
		}

		sequences[count] = frames;
		durations[count] = msPerFrame;
		count++;
	}

	// The frames of sequence seq, for ImageStrip.
	final Image[] frames(int seq)
	{
		// A seq not yet added gives null while it is below the capacity, and
		// ArrayIndexOutOfBoundsException past it.
		return sequences[seq];
	}

	// The ms per frame of sequence seq, for ImageStrip.
	final int duration(int seq)
	{
		return durations[seq];
	}
}
