import javax.microedition.lcdui.Graphics;

/**
 * Base of the game sprites. Positions are the fixed-point top-left corner in pixels and
 * velocities are fixed-point pixels per second (see FixedMath). Each sprite belongs to one
 * EntityList, which links the active ones together.
 */
public abstract class Sprite2
{
	public int posX;
	public int posY;
	public int velocityX;
	public int velocityY;
	public int width;
	public int height;
	public int hitOffsetX;
	public int hitOffsetY;
	public int hitWidth;
	public int hitHeight;
	// Hitbox in screen pixels, refreshed by updateBounds()
	public int boundX;
	public int boundY;
	public int boundWidth;
	public int boundHeight;
	public byte type;
	// Set by initSprite(); null until then
	public ImageStrip renderer;
	/**
	 * Read once, when the sprite is built.
	 */
	public GameScreen stage = GameScreen.getInstance();
	// True while the sprite is in use in its list
	public boolean active;

	// Next active sprite in the list; kept by EntityList
	Sprite2 nextActive;

	public final void setX(int px)
	{
		// Whole pixels only: setX(50) gives posX 50000 and drops any fraction.
		posX = FixedMath.toFixed(px);
	}

	public final void setY(int px)
	{
		posY = FixedMath.toFixed(px);
	}

	public final int getX()
	{
		// Truncates toward zero. Example: posX -500 reads as 0, not -1.
		return FixedMath.toInt(posX);
	}

	public final int getY()
	{
		return FixedMath.toInt(posY);
	}

	/**
	 * @param pxPerSec	the speed in whole pixels per second
	 */
	public final void setVelocityX(int pxPerSec)
	{
		velocityX = FixedMath.toFixed(pxPerSec);
	}

	public final void setVelocityY(int pxPerSec)
	{
		velocityY = FixedMath.toFixed(pxPerSec);
	}

	public final int getVelocityX()
	{
		return FixedMath.toInt(velocityX);
	}

	public final int getVelocityY()
	{
		return FixedMath.toInt(velocityY);
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final byte getType()
	{
		return type;
	}

	/**
	 * Returns the next active sprite of the same list, or null at the end. A sprite just put
	 * back still returns the successor it had.
	 */
	public final Sprite2 next()
	{
		return nextActive;
	}

	/**
	 * Moves the sprite on by dt ms. Returns false when the sprite should be removed.
	 */
	public abstract boolean update(int dt);

	/**
	 * Draws the current frame at the sprite's position.
	 */
	public void paint(Graphics g)
	{
		// initSprite() must have run, since renderer is null before it.
		renderer.paint(g, getX(), getY());
	}

	/**
	 * Builds the sprite's renderer from the shared animation.
	 */
	public abstract void initSprite(Animation a);

	/**
	 * Restores the defaults of a reused sprite. Does nothing here.
	 */
	public void reset()
	{
	}

	/**
	 * Refreshes the screen hitbox from the position and the hitbox offset and size.
	 */
	public final void updateBounds()
	{
		// Uses whole-pixel positions, so the hitbox moves in whole-pixel steps.
		boundX = getX() + hitOffsetX;
		boundY = getY() + hitOffsetY;
		boundWidth = hitWidth;
		boundHeight = hitHeight;
	}
}
