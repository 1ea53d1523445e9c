/**
 * Moving sprite whose size, health and movement depend on its type.
 */
public final class Enemy extends Sprite2
{
	public long lastHitTime;
	public boolean fromBurst;
	private boolean paused;
	private byte shotDamage = 1;
	public int health = 1;
	public short scoreValue;
	private int verticalSpeed;
	private int moveSpeed;
	private int reloadTime;

	public boolean aggressive;

	// Sprite followed by the seeking types
	public Sprite2 target;

	public Enemy(byte t) // Constructor
	{
		super();

		type = t;

		// reset() must run first: it sets the width and height that the hitbox copies for every
		// type but 1.
		reset();

		// Type 1 keeps a fixed 6 by 8 hitbox, inset 2 and 3 pixels inside its 12 by 12 frame.
		if (type == 1)
		{
			// Smaller hitbox for type 1
			hitOffsetX = 2;
			hitOffsetY = 3;
			hitWidth = 6;
			hitHeight = 8;
		}
		else
		{
			hitWidth = width;
			hitHeight = height;
		}
	}

	/**
	 * Restores the per-type defaults. Negative vertical speeds move up the stage and positive ones
	 * move down. moveSpeed and reloadTime are set only by the types that use them, so other types
	 * keep their earlier values.
	 */
	public final void reset()
	{
		setVelocityX(0);

		lastHitTime = -9999;

		fromBurst = false;
		aggressive = false;
		paused = false;

		shotDamage = 1;
		// Health is fixed point, and takeDamage converts damage the same way.
		health = FixedMath.toFixed(1);
		scoreValue = 10;

		switch (type)
		{
			case 0:
				height = 6;
				width = 6;
				verticalSpeed = -200;
				break;
			case 1:
				shotDamage = 10;
				health = FixedMath.toFixed(20);
				width = 12;
				height = 12;
				reloadTime = 30;
				moveSpeed = 150;
				verticalSpeed = -200;
				break;
			case 2:
				shotDamage = 10;
				health = FixedMath.toFixed(2);
				width = 6;
				height = 12;
				moveSpeed = 175;
				verticalSpeed = -175;
				break;
			case 3:
				shotDamage = 15;
				health = FixedMath.toFixed(10000);
				width = 114;
				height = 19;
				verticalSpeed = -120;
				break;
			case 4:
			case 5:
			case 7:
				height = 6;
				width = 6;
				verticalSpeed = 90;
				break;
			case 6:
				height = 6;
				width = 6;
				health = FixedMath.toFixed(2);
				scoreValue = 20;
				verticalSpeed = 90;
				break;
			case 8:
				height = 6;
				width = 6;
				health = FixedMath.toFixed(2);
				scoreValue = 30;
				verticalSpeed = 90;
				break;
			case 9:
				shotDamage = 1;
				health = FixedMath.toFixed(1000);
				scoreValue = 100;
				width = 6;
				height = 9;
				verticalSpeed = 70;
				break;
			case 10:
				shotDamage = 1;
				health = FixedMath.toFixed(1000);
				scoreValue = 100;
				width = 6;
				height = 9;
				verticalSpeed = 75;
				break;
			case 11:
				shotDamage = 2;
				health = FixedMath.toFixed(3);
				scoreValue = 30;
				width = 6;
				height = 12;
				moveSpeed = 30;
				verticalSpeed = 60;
				break;
			case 12:
				height = 8;
				width = 8;
				health = FixedMath.toFixed(3);
				scoreValue = 40;
				verticalSpeed = 110;
				break;
			case 13:
				width = 8;
				height = 12;
				health = FixedMath.toFixed(5);
				scoreValue = 100;
				verticalSpeed = 75;
				break;
			default:
				break;
		}

		// Applied last so the speed chosen above takes effect. Types without a case keep the
		// previous verticalSpeed.
		setVelocityY(verticalSpeed);
	}

	public final void initSprite(Animation animation)
	{
		renderer = new ImageStrip(animation, 0, 0);
	}

	/**
	 * Returns false once health reaches zero or below. Health is not clamped, so it can go
	 * negative.
	 */
	public final boolean takeDamage(int amount)
	{
		health -= FixedMath.toFixed(amount);

		if (health <= 0)
		{

			return false;
		}

		return true;
	}

	// AI and basic movement instructions
	public final boolean update(int dt)
	{
		// Move actor
		if (velocityX != 0)
		{
			posX += FixedMath.multiply(velocityX, dt);
		}

		if (velocityY != 0)
		{
			posY += FixedMath.multiply(velocityY, dt);
		}

		// Remove once the enemy moves outside the bounds of the playable area
		int bx = stage.getWidth();
		int by = stage.getHeight();

		// Type 13 bursts into four type 12 sprites when it reaches the bottom
		if (type == 13)
		{
			// Checked before the bounds test, which would only drop the sprite once it is fully
			// below the stage. The burst happens as soon as the bottom edge touches.
			if (FixedMath.toInt(posY) + height >= by)
			{
				// Put the object at the very bottom of the screen
				setY(by - height);

				Enemy e;

				// The four sprites start level with this one's bottom edge: one goes left, one
				// right, and two rise diagonally. If the spawned sprite holds type 12's reset
				// speed of 110, the diagonals move 72 sideways ((110 / 3) << 1 = 36 * 2) and 110
				// upward.
				e = stage.acquireShot(12);

				e.setX(getX());
				e.setY(getY() + height - e.getHeight());
				e.setVelocityX(-e.verticalSpeed);
				e.setVelocityY(0);

				e.renderer.setFrame(3);
				e.health = FixedMath.toFixed(4);

				e = stage.acquireShot(12);

				e.setX(getX());
				e.setY(getY() + height - e.getHeight());
				e.setVelocityX(e.verticalSpeed);
				e.setVelocityY(0);

				e.renderer.setFrame(3);
				e.health = FixedMath.toFixed(4);

				e = stage.acquireShot(12);

				e.setX(getX());
				e.setY(getY() + height - e.getHeight());
				e.setVelocityX((-e.verticalSpeed / 3) << 1);
				e.setVelocityY(-e.verticalSpeed);

				e.renderer.setFrame(3);
				e.health = FixedMath.toFixed(4);

				e = stage.acquireShot(12);

				e.setX(getX());
				e.setY(getY() + height - e.getHeight());
				e.setVelocityX((e.verticalSpeed / 3) << 1);
				e.setVelocityY(-e.verticalSpeed);

				e.renderer.setFrame(3);
				e.health = FixedMath.toFixed(4);

				return false;
			}
		}

		// If outside the bounds of the game screen, then remove actor
		if (FixedMath.toInt(posX) > bx || FixedMath.toInt(posX) < -width || FixedMath.toInt(posY) > by || FixedMath.toInt(posY) < -height)
		{
			// Positions down to -width and -height still count as on stage, so a sprite partly
			// past the left or top edge stays.
			return false;
		}

		if (type == 1 && aggressive)
		{
			// An aggressive type 1 detonates at its centre once its top rises above the upper
			// third of the stage.
			if (getY() < stage.getHeight() / 3)
			{
				stage.spawnBurst(getX() + (getWidth() / 2), getY() + (getHeight() / 2), true);

				return false;
			}
		}

		if (type == 3 || type == 9 || type == 10)
		{
			renderer.advance();
		}
		// Get seeker direction
		else if (type == 2 || type == 11)
		{
			Cursor player;
			int d;

			renderer.advance();

			if (target != null && target.active)
			{
				// Type 11 drops its target once it has passed it
				if (type == 11)
				{
					if (velocityY > 0)
					{
						if (getY() > target.getY() + target.getHeight())
						{
							target = null;
						}
					}
					else
					{
						if (getY() + getHeight() < target.getY())
						{
							target = null;
						}
					}
				}
			}
			else
			{
				// A lost or inactive target is cleared before a new search.
				target = null;

				// Type 2 seeks the nearest sprite on the stage
				if (type == 2)
				{
					// Nearest seekee determined:
					// 1. The entity must lie ahead of us in the direction of our vertical motion
					// 2. Its horizontal distance must be less than its vertical distance
					// 3. Of those, the entity with the least vertical distance wins

					int distX;
					int distY;
					int leastDist = 9999;

					EntityList l;
					Sprite2 s;

					// Lists 1 to 15 are scanned; list 0 is never considered.
					for (byte lc = 1; lc < 16; lc++)
					{
						l = stage.getPool(lc);

						for (s = l.first(); s != null; s = s.next())
						{

							if (velocityY > 0)
							{
								if (!(getY() < s.getY() + s.getHeight()))
								{
									continue;
								}
							}
							else if (velocityY < 0)
							{
								if (!(getY() + getHeight() > s.getY()))
								{
									continue;
								}
							}
							else
							{
								// With no vertical motion no sprite counts as ahead, so nothing is
								// chosen.
								continue;
							}

							distX = Math.abs(s.getX() - getX());
							distY = Math.abs(s.getY() - getY());

							if (distX < distY)
							{
								// The strict comparison keeps the first sprite found when vertical
								// distances tie.
								if (leastDist > distY)
								{

									leastDist = distY;

									target = s;
								}
							}
						}
					}
				}
				else // Type 11 seeks the player's cursor
				{
					player = stage.getPlayer();

					// Is the player still ahead of us?
					if (velocityY > 0)
					{
						if (getY() < player.getY() + player.getHeight())
						{
							target = player;
						}
					}
					else if (velocityY < 0)
					{
						if (getY() + getHeight() > player.getY())
						{
							target = player;
						}
					}
				}
			}

			if (target != null)
			{
				// Move horizontally toward the selected seekee
				d = target.getX() + (target.getWidth() / 2);

				// The 2-pixel margin around the target's centre stops sideways jitter once the
				// sprite overlaps it.
				if (getX() > d + 2)
				{
					setVelocityX(-moveSpeed);
				}
				else if (getX() + getWidth() < d - 2)
				{
					setVelocityX(moveSpeed);
				}
				else
				{
					setVelocityX(0);
				}

				// Optional vertical following
				if (type == 2)
				{
					d = target.getY() + (target.getHeight() / 2);

					if (getY() > d + 2)
					{
						// abs ties the direction to the target's side rather than to the type's
						// default direction.
						setVelocityY(-Math.abs(verticalSpeed));
					}
					else if (getY() + getHeight() < d - 2)
					{
						setVelocityY(Math.abs(verticalSpeed));
					}
					else
					{
						setVelocityY(0);
					}
				}

			}
			else
			{
				// No appropriate seekee was found. Stop moving sideways and continue at half vertical speed
				setVelocityX(0);
				// Integer division truncates toward zero, so type 2 goes from -175 to -87.
				setVelocityY(verticalSpeed / 2);
			}
		}

		return true;
	}

	public final byte getShotDamage()
	{
		return shotDamage;
	}
}
