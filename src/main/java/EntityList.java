/**
 * A fixed pool of sprites made up front. Each sprite is either free or active; the active ones
 * are linked in the order they were taken and walked with first() and next(). Free sprites wait
 * in a first-in, first-out queue of their own, so taking and putting back never allocates and
 * never changes a next() link seen by a walk.
 */
public final class EntityList
{
	private Sprite2 head;
	private Sprite2 tail;

	// Circular queue of the free sprites
	private Sprite2[] free;
	private int freeStart;
	private int freeCount;

	/**
	 * All sprites start free, in array order.
	 */
	public EntityList(Sprite2[] items)
	{
		free = new Sprite2[items.length];
		System.arraycopy(items, 0, free, 0, items.length);
		freeCount = items.length;
	}

	/**
	 * Returns the first active sprite, or null when none is active.
	 */
	public final Sprite2 first()
	{
		return head;
	}

	/**
	 * Makes the longest-free sprite active, adds it at the end of the active list and returns it.
	 * Returns null when every sprite is active.
	 */
	public final Sprite2 take()
	{
		if (freeCount == 0)
		{
			return null;
		}

		Sprite2 s = free[freeStart];

		free[freeStart] = null;
		// put() only queues sprites it found active, so freeCount never exceeds free.length and
		// the tail slot of the queue is always empty.
		freeStart = (freeStart + 1) % free.length;
		freeCount--;

		// Clears the link left over from the sprite's last time active, which put() keeps on
		// purpose.
		s.nextActive = null;

		if (tail == null)
		{
			head = s;
		}
		else
		{
			tail.nextActive = s;
		}

		tail = s;
		s.active = true;

		return s;
	}

	/**
	 * Takes s out of the active list and queues it as free. s keeps its own next() link, so a
	 * walk that has just put s back can still go on from it. A sprite that is not active in this
	 * list is ignored.
	 */
	public final void put(Sprite2 s)
	{
		Sprite2 prev = null;
		Sprite2 cur = head;

		while (cur != null && cur != s)
		{
			prev = cur;
			cur = cur.nextActive;
		}

		if (cur == null)
		{
			return;
		}

		if (prev == null)
		{
			head = s.nextActive;
		}
		else
		{
			prev.nextActive = s.nextActive;
		}

		if (tail == s)
		{
			// prev is null when s was the only active sprite, so head and tail both end up null.
			tail = prev;
		}

		free[(freeStart + freeCount) % free.length] = s;
		freeCount++;
		s.active = false;
	}
}
