/*
 * Moves a player-controlled sprite using the stage's pressed-key flags and spawns its shots
 * through stage.acquireShot, picking the pattern from the stage's altWeapon, specMissileType,
 * fireLevel and bonusWeapon fields. initSprite must run before update or paint, because both use
 * renderer, and the laser strip is built there. Each update runs doMovement first, and the tilt
 * frame it sets (0 left, 1 neutral, 2 right) then picks the side-gun offsets in both update and
 * paint. paint switches the renderer to sequence 1 to draw the side guns, so doMovement switches
 * back to sequence 0 on the next update. Shot timing is kept in lastShotTime and lastSpecialTime,
 * measured against the stage's game time.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player-controlled cursor sprite.
 */
public final class Cursor extends Sprite2
{
	public boolean paused = false;
	/**
	 * Minimum gap between normal shots, and also between specials. It is tested with a strict
	 * greater-than.
	 */
	private int fireInterval = 250;
	/**
	 * Cooldown for non-laser alt-weapon shots. Alt shots and specials both read and write
	 * lastSpecialTime, so each holds the other back.
	 */
	private int altWeaponInterval = 500;
	private long lastShotTime;
	private long lastSpecialTime;
	private ImageStrip laserSprite;
	public boolean laserActive;
	/**
	 * Milliseconds gathered toward the next ammo unit while laserActive is set. The remainder
	 * carries over after each unit.
	 */
	public int laserDrainTimer;

	public Cursor()
	{
		// Constructor
		width = 24;
		height = 18;
		setVelocityX(95);
		setVelocityY(95);

		// Hit box settings
		hitOffsetX = 1;
		hitOffsetY = 1;
		// The hitbox is inset one pixel on every side, so the 24x18 sprite gets a 22x16 box at
		// offset 1,1.
		hitWidth = width - 2;
		hitHeight = height - 2;
	}

	public final void initSprite(Animation animation)
	{
		renderer = new ImageStrip(animation, 0, 1);

		try
		{
			Image laserImage = Image.createImage("/laser.png");
			Animation laserAnimation = new Animation(1);

			laserAnimation.addSequence(Animation.sliceFrames(laserImage, 0, 0, 2, 1, 2, 100), 150);

			laserSprite = new ImageStrip(laserAnimation, 0, 0);
		}
		catch (IOException e)
		{
			System.out.println("unable to load image");
		}
	}

	public final void reset()
	{
		// A time far in the past lets the first shot fire at once. At game time 0, 0 - (-9999) is
		// well above both intervals.
		lastShotTime = -9999;
		lastSpecialTime = -9999;
		paused = false;
	}

	/**
	 * Switches back to sequence 0, because paint leaves the renderer on sequence 1. Then it sets
	 * the tilt frame and moves the sprite by velocity times dt in fixed point. It always returns
	 * true.
	 */
	private boolean doMovement(int dt)
	{
		// Process movement
		renderer.setSequence(0,false);
		// Left and right together cancel: no movement, and the neutral frame 1 is shown.
		if (stage.leftPressed && stage.rightPressed)
		{
			renderer.setFrame(1);
		}
		else
		{
			if (stage.leftPressed)
			{
				posX -= FixedMath.multiply(velocityX, dt);

				// The left edge clamps to 0 and the right edge to the stage width minus width, so
				// all 24 pixels stay on screen.
				if (FixedMath.toInt(posX) < 0)
				{
					posX = 0;
				}

				renderer.setFrame(0);
				
			}
			else if (stage.rightPressed)
			{
				posX += FixedMath.multiply(velocityX, dt);

				if (FixedMath.toInt(posX) > stage.getWidth() - width)
				{
					posX = FixedMath.toFixed(stage.getWidth() - width);
				}
				renderer.setFrame(2);
			}
			else
			{
				renderer.setFrame(1);
			}
		}

		if (stage.upPressed && !stage.downPressed)
		{
			posY -= FixedMath.multiply(velocityY, dt);

			// The top limit is y 15, not 0. Pressing up and down together cancels, the same as
			// left and right.
			if (FixedMath.toInt(posY) < 15)
			{
				posY = FixedMath.toFixed(15);
			}
		}
		else if (stage.downPressed && !stage.upPressed)
		{
			posY += FixedMath.multiply(velocityY, dt);

			if (FixedMath.toInt(posY) > stage.getHeight() - height)
			{
				posY = FixedMath.toFixed(stage.getHeight() - height);
			}
		}

		return true;
	}

	// Moves the cursor and fires its weapons
	public final boolean update(int dt)
	{
		Enemy bullet;
		long timeSinceLastBullet;
		int dist;

		// Movement runs even while paused, and it runs before firing so the side-gun offsets use
		// this update's tilt frame.
		doMovement(dt);

		if (!paused)
		{
			// The laser uses up one unit of ammo every 1500 ms
			if (laserActive)
			{
				laserDrainTimer += dt;

				// At most one unit is drained per update, and the remainder is kept. For example,
				// 1480 + 40 gives 1520, which drains one unit and leaves 20.
				if (laserDrainTimer >= 1500)
				{
					stage.altWeaponAmmo--;
					laserDrainTimer -= 1500;
				}

				if (stage.altWeaponAmmo <= 0)
				{
					laserActive = false;
				}
			}
			// Fire pressed without a usable weapon
			if (stage.altFirePressed && (stage.altWeapon == 0 || stage.altWeaponAmmo <= 0))
			{
				stage.setMessage((byte) 13,"","");
			}

			// Special pressed without a special mode
			if (stage.specialPressed && stage.specMissileType == 0)
			{
				stage.setMessage((byte) 14,"","");
			}

			// Only one kind of weapon acts per update. Alt fire or an active laser goes first,
			// then special, then normal fire.
			if ((stage.altFirePressed && stage.altWeaponAmmo > 0 && stage.altWeapon != 0) || laserActive)
			{
				if (stage.altWeapon == 2)
				{
					// Laser
					laserSprite.advance();
				}
				else
				{
					// Clearing the flag here uses up the press even when the cooldown below blocks
					// the shot.
					stage.altFirePressed = false;
					// Non-Laser Weapon

					timeSinceLastBullet = stage.getGameTime() - lastSpecialTime;

					if (timeSinceLastBullet > altWeaponInterval)
					{
						// Projectile type depends on the weapon mode
						if (stage.altWeapon == 3)
						{
							bullet = stage.acquireShot(3);
						}
						else
						{
							bullet = stage.acquireShot(2);
						}

						// 12 is half of the 24-pixel width, so the shot is centred. A 6-wide shot
						// starts at x + 9, just above the top edge.
						bullet.setX(FixedMath.toInt(posX) + (12 - bullet.width / 2 ));
						bullet.setY((FixedMath.toInt(posY) - bullet.height));

						//Decrease ammo
						stage.altWeaponAmmo--;

						// Save current
						lastSpecialTime = stage.getGameTime();
					}
				}
			}
			else if ((stage.specialPressed && stage.specMissileType != 0))
			{
				timeSinceLastBullet = stage.getGameTime() - lastSpecialTime;

				if (timeSinceLastBullet > fireInterval)
				{
					// The press is used up only after the cooldown has passed.
					stage.specialPressed = false;

					if (stage.specMissileType == 1)
					{
						bullet = stage.acquireShot(1);
						bullet.aggressive = true;

						bullet.renderer.setSequence(0,true);

						bullet.setX(FixedMath.toInt(posX) + (12 - bullet.width / 2 ));
						bullet.setY((FixedMath.toInt(posY) - bullet.height));
					}
					// Row of shots along the bottom edge, spreading out from the centre of the screen
					else if (stage.specMissileType == 3)
					{
						// The x of the stage's centre, where the row starts.
						int centerX;

						// With a 240-wide stage, centerX is 120. dist runs from 15 to 105 and
						// stops when 120 exceeds 110, giving one centre shot plus 7 pairs, 15
						// shots in all. Left shots subtract their width so each pair mirrors about
						// the centre.
						centerX = stage.getWidth() / 2;
						dist = 0;

						bullet = stage.acquireShot(1);


						bullet.renderer.setSequence(0,true);
						bullet.setX(centerX - bullet.width / 2);
						bullet.setY(stage.getHeight());

						while(true)
						{
							dist += 15;

							if (dist > centerX - 10)
							{
								break;
							}

							bullet = stage.acquireShot(1);

							bullet.renderer.setSequence(0,true);
							bullet.setX(centerX + dist);
							bullet.setY(stage.getHeight());

							bullet = stage.acquireShot(1);

							bullet.renderer.setSequence(0,true);
							bullet.setX(centerX - (dist + bullet.width));
							bullet.setY(stage.getHeight());
						}
					}
					// Shoots across screen from the left edge
					else if (stage.specMissileType == 2)
					{
						int rowY;

						// The left row starts at y 25, 55, 85 and 115 and moves right at 200. The
						// right row starts at y 40, 70, 100 and 130 and moves left, 15 pixels
						// lower than each left shot.
						rowY = 25;
						for(byte row  = 0;row  < 4; row ++)
						{
							bullet = stage.acquireShot(1);
							bullet.renderer.setSequence(2,true);
							bullet.setX(-bullet.width);
							bullet.setY(rowY);
							bullet.setVelocityX(200);
							bullet.setVelocityY(0);
							rowY += 30;
						}

						// Shoots across screen from the right edge
						rowY = 40;
						for(byte row  = 0;row  < 4; row ++)
						{
							bullet = stage.acquireShot(1);
							bullet.renderer.setSequence(6,true);
							bullet.setX(stage.getWidth());
							bullet.setY(rowY);
							bullet.setVelocityX(-200);
							bullet.setVelocityY(0);
							rowY += 30;
						}
					}

					// endSpecial runs for any nonzero specMissileType once the cooldown has
					// passed, even for values with no pattern here.
					stage.endSpecial();

					// Save current
					lastSpecialTime = stage.getGameTime();
				}
			}
			else if (stage.firePressed || SpaceFalconCommanderDemo.getMIDlet().optionAutoFire) // Uses normal bullets only
			{
				timeSinceLastBullet = stage.getGameTime() - lastShotTime;

				if (timeSinceLastBullet > fireInterval)
				{
					// Level 1 fires one centred shot. Level 2 fires a parallel pair 3 pixels in
					// from each edge. Level 3 fires the centre shot plus that pair spreading at
					// ±30. Level 4 fires the level-2 pair plus a second pair at the sprite's top,
					// moving at ±50, for four shots.
					if (stage.fireLevel == 1 || stage.fireLevel == 3)
					{
						bullet = stage.acquireShot(0);

						bullet.setX( FixedMath.toInt(posX) + (12 - bullet.width / 2 ));
						bullet.setY( FixedMath.toInt(posY) - bullet.height );
					}

					if (stage.fireLevel > 1)
					{
						// Shoot two bullets at once

						bullet = stage.acquireShot(0);
						Enemy bullet2 = stage.acquireShot(0);

						bullet.setX( FixedMath.toInt(posX) + 3 );
						bullet.setY( FixedMath.toInt(posY) - bullet.height );

						bullet2.setX(FixedMath.toInt(posX) + 24 - (3 + bullet2.width));
						bullet2.setY( FixedMath.toInt(posY) - bullet2.height );

						// Wave shot
						if (stage.fireLevel == 3)
						{
							// Opposite x-speeds make the two bullets spread apart
							bullet.setVelocityX(-30); //Bullet 1
							bullet2.setVelocityX(30); //Bullet 2
						}
					}

					if (stage.fireLevel == 4)
					{
						bullet = stage.acquireShot(0);
						Enemy bullet2 = stage.acquireShot(0);

						bullet.setX( FixedMath.toInt( posX ) + 3 );
						bullet.setY((FixedMath.toInt(posY)));

						bullet2.setX(FixedMath.toInt(posX) + 24 - (3 + bullet2.width));
						bullet2.setY( FixedMath.toInt(posY));

						bullet.setVelocityX(-50); // Bullet 1
						bullet2.setVelocityX(50); // Bullet 2
					}

					// Shoot bullets from the side guns
					if (stage.bonusWeapon != -1)
					{
						// bonusWeapon -1 fires no side guns, 0 fires both, 1 the left only and 2 the
						// right only. Each offset follows the current tilt frame.
						if (stage.bonusWeapon == 0 || stage.bonusWeapon == 1)
						{
							bullet = stage.acquireShot(0);

							// The left offsets (-6, -7, -3) are the same ones paint uses for the
							// left gun image in each tilt frame.
							switch (renderer.getFrame())
							{
							case 0:
								bullet.setX( FixedMath.toInt(posX) - 6 ); // Left side gun
								break;
							case 1:
								bullet.setX( FixedMath.toInt(posX) - 7 ); // Left side gun
								break;
							case 2:
								bullet.setX( FixedMath.toInt(posX) - 3 ); // Left side gun
								break;
							}

							bullet.setY(FixedMath.toInt(posY));
						}

						if (stage.bonusWeapon == 0 || stage.bonusWeapon == 2)
						{
							bullet = stage.acquireShot(0); // Right side gun
							switch (renderer.getFrame())
							{
							case 0:
								bullet.setX( FixedMath.toInt(posX) + 24 - 3 ); // Right side gun
								break;
							case 1:
								bullet.setX( FixedMath.toInt(posX) + 24 + 1); // Right side gun
								break;
							case 2:
								bullet.setX( FixedMath.toInt(posX) + 24); // Right side gun
								break;
							}

							bullet.setY(FixedMath.toInt(posY));
						}
					}

					// Save current
					lastShotTime = stage.getGameTime();
				}
			}
		}
		else
		{
			// Pausing also switches the laser off.
			laserActive = false;
		}

		// Refresh the hitbox

		updateBounds();
		return true;
	}

	public final void paint(Graphics g)
	{
		// Draw the current frame

		this.renderer.paint(g, getX(), getY());

		// The laser strip is drawn 100 pixels above the sprite's top, at x + 11, and shifted 2
		// pixels toward the tilt.
		if (laserActive)
		{
			switch (renderer.getFrame())
			{
			case 0:
				laserSprite.paint(g, getX() + 11 - 2, getY() - 100);
				break;
			case 1:
				laserSprite.paint(g, getX() + 11, getY() - 100);
				break;
			case 2:
				laserSprite.paint(g, getX() + 11  + 2, getY() - 100);
				break;
			}
		}

		// Draw left side gun
		int frame = renderer.getFrame();

		// The tilt frame is saved in frame before setSequence and setFrame change the renderer to
		// draw the gun images.
		if (stage.bonusWeapon == 0 || stage.bonusWeapon == 1)
		{
			switch (frame)
			{
			case 0:
				renderer.setSequence(1,false);
				renderer.setFrame(0);
				renderer.paint(g, getX() - 6, getY()+1);
				break;
			case 1:
				renderer.setSequence(1,false);
				renderer.setFrame(0);
				renderer.paint(g, getX() - 7, getY()+1);
				break;
			case 2:
				renderer.setSequence(1,false);
				renderer.setFrame(0);
				renderer.paint(g, getX() - 3, getY()+1);
				break;
			}
		}

		// Draw right side gun
		if (stage.bonusWeapon == 0 || stage.bonusWeapon == 2)
		{
			switch (frame)
			{
			case 0:
				renderer.setSequence(1,false);
				renderer.setFrame(1);
				renderer.paint(g, getX() + 20, getY()+1);
				return;
			case 1:
				renderer.setSequence(1,false);
				renderer.setFrame(1);
				renderer.paint(g, getX() + 24, getY()+1);
				break;
			case 2:
				renderer.setSequence(1,false);
				renderer.setFrame(1);
				renderer.paint(g, getX() + 23, getY()+1);
				return;
			}
		}
	}
}
