/**
 * Sprite that moves with its velocity and is removed once it leaves the stage.
 */
public final class Actor extends Sprite2
{

	public Actor(byte t)
	{
		super();

		type = t;
		height = 16;
		width = 16;

		setVelocityY(40);
		// The hitbox is taken before type 11 grows to 23 by 23, so type 11 keeps a 16 by 16
		// hitbox.
		hitWidth = width;
		hitHeight = height;

		if (type == 11)
		{
			height = 23;
			width = 23;
		}
	}

	public final void initSprite(Animation animation)
	{
		renderer = new ImageStrip(animation, 0, 0);
	}

	public final boolean update(int dt)
	{
		// Move before checking the bounds
		if (velocityX != 0)
		{
			posX += FixedMath.multiply(velocityX, dt);
		}

		if (velocityY != 0)
		{
			posY += FixedMath.multiply(velocityY, dt);
		}

		int bx = stage.getWidth();
		int by = stage.getHeight();

		// The actor is removed only once it is fully past an edge.
		if (FixedMath.toInt(posX) > bx
		        || FixedMath.toInt(posX) < -width
		        || FixedMath.toInt(posY) > by
		        || FixedMath.toInt(posY) < -height)
		{
			return false;
		}

		renderer.advance();

		return true;
	}
}
