import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This font string tool uses a bitmap font.
 * It handles font text rendering, inc. justification and wrapped text.
 */
public final class BitmapFont
{
	private ImageStrip glyphSprites;

	//Pixel spacing between the characters
	private int kerning = 0;

	private boolean shadowed = false;

	private int lineHeight = 10;
	//Pixel spacing between the lines. Line spacing is lineHeight + lineGap
	private int lineGap = 2;

	public int charWidth = 9;

	/**
	 * Advance widths are indexed directly by character code, so a character beyond the end of the
	 * table throws.
	 */
	private int[] charWidths =
	{
	        9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
	        5, 5, 6, 9, 9, 8, 9, 5, 6, 6, 7, 8, 5, 7, 5, 10, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 5, 5, 7, 6, 7, 7, 10, 7, 7,
	        7, 7, 7, 7, 7, 7, 5, 7, 7, 7, 10, 7, 7, 7, 7, 7, 7, 8, 7, 7, 10, 7, 7, 7, 6, 10, 6, 5, 6, 5, 7, 7, 7, 7, 7,
	        7, 7, 7, 5, 5, 7, 5, 10, 7, 7, 7, 7, 7, 7, 7, 7, 7, 10, 7, 7, 7, 6, 5, 6, 5, 10
	};

	/**
	 * Class constructor.
	 * 
	 * @param fontImagePath	path to the font image
	 * @param charWidth	unused
	 * @param lineheight	unused
	 */
	public BitmapFont(String fontImagePath, int charWidth, int lineheight)
	{
		Animation bitmapAnim;
		Image img;

		try
		{
			//Load font sheet and cut it into glyph frames
			bitmapAnim = new Animation(1);
			img = Image.createImage(fontImagePath);

			bitmapAnim.addSequence(Animation.sliceFrames(img, 0, 0, 16, 6, 9, 10), 0);
			
			glyphSprites = new ImageStrip(bitmapAnim, 0, 0);
		}
		catch (IOException e)
		{
			// On failure only a message is printed, and glyphSprites stays unset.
			System.out.println("unable to load image");
		}
	}

	/**
	 * This is the base utilty function of the font class. It takes the specified ASCII character
	 * and blits the corresponding font pixmap to the output buffer.
	 * @param c		the specified ASCII character
	 * @param x		the specified X coordinate
	 * @param y		the specified Y coordinate
	 */
	private void drawGlyph(Graphics g, int c, int x, int y)
	{
		// Only printable characters have glyphs
		if (c < 33)
		{
			return;
		}
		else if (c > 126)
		{
			return;
		}
		// Frames start at '!' (33), so the frame index is c - 33.
		glyphSprites.setFrame(c - 33);
		glyphSprites.paint(g,x,y);
	}

	/**
	 * Draws the caret glyph at the specified position
	 */
	public final void drawCaret(Graphics g, int c, int x, int y)
	{
		// Frame 94 lies just after the last printable glyph, '~' (126 - 33 = 93). c is not used.
		glyphSprites.setFrame(94);
		glyphSprites.paint(g,x,y);
	}

	/**
	 * This function writes the specified number on the screen using this font
	 * @param i		the specified number
	 * @param x		the specified X coordinate
	 * @param y		the specified Y coordinate
	 */
	public final void drawNumber(Graphics g, int i, int x, int y)
	{
		drawStringRight(g, Integer.toString(i), x, y);
	}

	/**
	 * This function prints the specified string on the screen positioning the
	 * left of that string where specified.
	 * @param s			the specified text string
	 * @param x			the specified X coordinate
	 * @param y			the specified Y coordinate
	 */
	public final void drawString(Graphics g, String s, int x, int y)
	{
		int len = s.length();
		int ch;
		int penX = x;
		int spacing;

		if (len == 0)
		{
			return;
		}

		for (int i = 0; i < len; i++)
		{
			ch = s.charAt(i);

			// Spaces and other undrawn characters still advance by their table width.
			spacing = charWidths[ch] + kerning;

			drawGlyph(g, ch, penX, y);

			penX += spacing;
		}
	}

	/**
	 * This function prints the specified string on the screen positioning the
	 * right of that string where specified.
	 * @param s			the specified text string
	 * @param x			the specified X coordinate
	 * @param y			the specified Y coordinate
	 */
	public final void drawStringRight(Graphics g, String s, int x, int y)
	{
		int len = s.length();
		int ch;
		int spacing;
		int penX = x;

		if (len == 0)
		{
			return;
		}

		// x is the right edge. Each width is subtracted before its glyph is drawn, so the last
		// character ends at x.
		for (int i = len - 1; i >= 0; i--)
		{
			ch = s.charAt(i);

			spacing = charWidths[ch] + kerning;
			penX -= spacing;

			drawGlyph(g, ch, penX, y);
		}
	}

	/**
	 * This function prints the specified string on the screen using a wordwrap logic.
	 * Lines start 5 pixels from the left edge; the parameter y specifies the top of the text.
	 * @param s			the specified text string
	 * @param x			the specified X coordinate (unused)
	 * @param y			the specified Y coordinate
	 * @param dx		the specified width of the bounding rectangle
	 */
	public final void drawWrappedString(Graphics g, String s, int x, int y, int dx)
	{
		char ch;
		int len = s.length();
		int spacing;
		int i = 0;
		String word = "";
		int wordWidth = 0;
		// Lines start at 5 whatever x is. A word still wider than dx on a fresh line is drawn
		// anyway.
		int horizontalOffsetInParagraph = 5;

		for (i = 0; i < len; i++)
		{
			ch = s.charAt(i);

			spacing = charWidths[ch] + kerning;

			if (ch > 32 && ch < 127)
			{
				word = word + String.valueOf(ch);
				wordWidth += spacing;
			}
			else
			{
				// Consecutive separators each still move the offset by their own width.
				if (wordWidth > 0)
				{
					if (horizontalOffsetInParagraph + wordWidth > dx)
					{
						horizontalOffsetInParagraph = 5;
						// The line step is 12 = 10 + 2.
						y += lineHeight + lineGap;
					}

					drawString(g, word, horizontalOffsetInParagraph, y);
				}

				horizontalOffsetInParagraph += wordWidth + spacing;
				word = "";
				wordWidth = 0;
			}
		}

		// The last word has no trailing separator, so it is drawn here.
		if (wordWidth > 0)
		{
			if (horizontalOffsetInParagraph + wordWidth > dx)
			{
				horizontalOffsetInParagraph = 5;
				y += lineHeight + lineGap;
			}

			drawString(g, word, horizontalOffsetInParagraph, y);
		}
	}

	/**
	 * This function returns the width in pixels of the specified string
	 * using the current font
	 * @param s			the specified text string
	 */
	public final int measureString(String s)
	{
		int len = s.length();
		int width = 0;
		int spacing;
		int ch;

		// Sums the same advances as drawString, kerning included.
		for (int i = len - 1; i >= 0; i--)
		{
			ch = s.charAt(i);
			spacing = charWidths[ch] + kerning;

			width += spacing;
		}

		return width;
	}
}
