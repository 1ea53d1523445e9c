/**
 * One text entry (row) of a MenuItem. This is not the MIDP game Sprite.
 */
public final class Sprite
{
	public String text;
	// Width of text in pixels; 0 until the menu painter measures it.
	public int textWidth;
	// Hidden entries are neither drawn nor selected.
	public boolean visible = true;
	// Handed to OnMenuItemAction when the entry is chosen; it is the entry's index.
	public byte actionId;

	// Next entry of the same MenuItem, kept by MenuItem.
	Sprite nextEntry;

	public Sprite(byte actionId)
	{
		this.actionId = actionId;
	}

	/**
	 * Walks the entries of one MenuItem in index order; null after the last.
	 */
	public final Sprite next()
	{
		return nextEntry;
	}
}
