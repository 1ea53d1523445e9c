/**
 * A menu: a list of text entries (Sprite) in index order with one selected entry. The menus
 * themselves form a list that GameScreen keeps.
 */
public final class MenuItem
{
	public byte id;

	// Position and width of the entries as FixedMath fractions of the screen size.
	public int relX;
	public int relY;
	public int relWidth;

	// 1 = left aligned, 2 = right aligned, anything else = centred.
	public byte alignment;

	// Pixels from one visible entry to the next.
	public byte lineSpacing;

	private MenuItem next;
	private Sprite entries;
	private Sprite selected;

	/**
	 * owner is not used.
	 */
	public MenuItem(GameScreen owner, byte id)
	{
		this.id = id;
		// BitmapFont's line height 10 plus its line gap 2.
		lineSpacing = 12;
	}

	public final void setNext(MenuItem item)
	{
		next = item;
	}

	public final MenuItem getNext()
	{
		return next;
	}

	public final Sprite firstEntry()
	{
		return entries;
	}

	/**
	 * Returns the selected entry, or null when nothing is selected.
	 */
	public final Sprite selectedEntry()
	{
		return selected;
	}

	/**
	 * Sets the text of entry index, creating the entry (action id index) if it does not exist.
	 */
	public final void setText(byte index, String s)
	{
		Sprite prev = null;
		Sprite entry = entries;

		// Entries stay sorted by index, which is also the drawing order.
		while (entry != null && entry.actionId < index)
		{
			prev = entry;
			entry = entry.nextEntry;
		}

		// Reached when the list ended or passed index, so the new entry goes in before entry to
		// keep the index order.
		if (entry == null || entry.actionId != index)
		{
			Sprite created = new Sprite(index);
			created.nextEntry = entry;
			if (prev == null)
				entries = created;
			else
				prev.nextEntry = created;
			entry = created;
		}

		// An existing entry keeps its visibility; only its text changes.
		entry.text = s;
		// 0 makes the menu painter measure the new text.
		entry.textWidth = 0;
	}

	/**
	 * Returns entry index, or null when it does not exist.
	 */
	public final Sprite getSprite(byte index)
	{
		Sprite entry;
		for (entry = entries; entry != null; entry = entry.nextEntry)
			if (entry.actionId == index)
				return entry;
		return null;
	}

	/**
	 * Selects the first visible entry; nothing is selected when no entry is visible.
	 */
	public final void selectFirst()
	{
		Sprite entry = entries;
		while (entry != null && !entry.visible)
			entry = entry.nextEntry;
		selected = entry;
	}

	/**
	 * Selects the next visible entry, wrapping to the first one past the end.
	 */
	public final void selectNext()
	{
		// With nothing selected, the walk starts empty and falls through to selectFirst().
		Sprite entry = null;
		if (selected != null)
			entry = selected.nextEntry;
		while (entry != null && !entry.visible)
			entry = entry.nextEntry;

		// With no visible entry at all the selection becomes null.
		if (entry == null)
			selectFirst();
		else
			selected = entry;
	}

	/**
	 * Selects the previous visible entry, wrapping to the last one before the start.
	 */
	public final void selectPrevious()
	{
		Sprite entry;
		Sprite found = null;

		// found is the last visible entry seen; with none before the selection the walk goes on to
		// the end and ends on the last visible entry.
		for (entry = entries; entry != null; entry = entry.nextEntry)
		{
			// Stops on the selection only once a visible entry was seen before it. If the
			// selection is the first visible entry, or is null, the walk goes on to the end and
			// picks the last visible one.
			if (entry == selected && found != null)
				break;
			if (entry.visible)
				found = entry;
		}

		// null when no entry is visible.
		selected = found;
	}
}
