/**
 * Animated sprite of fixed size that only plays its animation.
 */
public final class Cursor2 extends Sprite2
{

	public Cursor2(byte t)
	{
		type = t;

		// Only types 0 and 1 set a size, 40 or 12 square. Any other type keeps the inherited width
		// and height.
		switch (type)
		{
		case 0:
			height = 40;
			width = 40;
			break;
		case 1:
			height = 12;
			width = 12;
			break;
		}
	}

	public final void initSprite(Animation animation)
	{
		renderer = new ImageStrip(animation, 0, 0);
	}

	public final boolean update(int dt)
	{
		renderer.advance();

		// Returns false once the renderer reports a finished loop, so the animation plays once.
		// reset restarts it.
		if (renderer.getLoops() > 0)
		{
			return false;
		}

		return true;
	}

	public final void reset()
	{
		renderer.restart();
	}
}
