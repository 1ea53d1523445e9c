import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// Per-frame drawing of the game layers, the HUD, the bonus and demo screens,
// and the routine that sets the on-screen message.
public final class GameScreen extends GameCanvas implements Runnable {
	private static GameScreen instance;
	private Graphics graphics;
	private int screenWidth;
	private int height;
	private long frameStartTime = 0L;
	private long timestamp = 0L;
	public byte state = 0;
	private int elapsedTime2;
	private int counter;
	private int levelIndex;
	private int coins;
	private int ammo;
	public int difficulty;
	private byte messageType;
	private String errorMessage;
	private byte messageFrames;
	private long messageStart;
	private int sceneWidth = 300;
	private long featureStart;
	private long levelStart;
	private byte achievementType;
	private long achievementStart;
	private byte bonusPhase;
	private byte bonusCounter;
	private long bonusStartTime;
	private int maxEnemies = 300;
	private FrameImage infoBarFrame;
	private FrameImage infoBarCap;
	private FrameImage cloudLayer;
	private FrameImage bombIcons;
	private FrameImage background;
	private BitmapFont bitmapFont;
	private EntityList basicBullets;
	private EntityList enemies;
	private EntityList enemyPool;
	private EntityList bombs;
	private EntityList lightEnemies;
	private EntityList debrisPool;
	private EntityList bombSprites;
	private EntityList logoSprite;
	private EntityList alienSprites;
	private EntityList arrowSprite;
	private EntityList ghostEnemies;
	private EntityList debrisSprites;
	private EntityList bossBulletsA;
	private EntityList backButtonSprite;
	private EntityList arrowTowers;
	private EntityList cannonTowers;
	private EntityList enemyGroupA;
	private EntityList enemyGroupB;
	private EntityList ammoSprite;
	private EntityList asteroidSprite;
	private EntityList accountPanel;
	private EntityList enemyGroupF;
	private EntityList alienSprite;
	private EntityList debrisSprite;
	private EntityList boltTowers;
	private EntityList coinSprite;
	private EntityList catapultTowers;
	private EntityList ballistaTowers;
	private EntityList earthTowers;
	private EntityList bossPool;
	private EntityList clouds;
	private EntityList frameSprite;
	private EntityList barracks;
	private EntityList effectPoolThree;
	private EntityList effectPoolFour;
	private EntityList effectPoolFive;
	private EntityList crateSprite;
	private EntityList blasts;
	private EntityList effectPoolSeven;
	private EntityList droneSprite;
	private EntityList beamSprite;
	private EntityList bonusWeaponPool;
	private PlayerSprite cursor;
	private FrameImage overlayIcon;
	private int livesRemaining;
	private int score;
	private int bulletCount;
	private int actionTimer;
	private boolean bonusActive;
	private boolean hideHud;
	public boolean leftPressed;
	public boolean rightPressed;
	public byte altWeapon = 0;
	public byte altWeaponAmmo = 5;
	public byte difficulty2 = 0;
	private int frameCount2;
	private int frameDelay;
	private int chainCount;

	private void paintBonusScreen() {
		// clear display
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, height);
		
		// get time elapsed
		int elapsedTicks = (int) (System.currentTimeMillis() - frameStartTime);   
		frameStartTime = System.currentTimeMillis();
		elapsedTime2 += elapsedTicks;
			
		// adjust frame/pixel offset from time elapsed
		frameCount2 += FixedMath.multiply(frameDelay, elapsedTicks);
		// Keeps the scroll offset from growing without bound by stepping back one 512-pixel period
		// once its integer part passes 512 + height. For example, with height 320, an offset of
		// 833 becomes 321, so the tiled background continues from the same point.
		if (FixedMath.toInt(frameCount2) > 512 + height)
		 frameCount2 = FixedMath.toFixed(FixedMath.toInt(frameCount2) - 512);
		
		// paint background	  
		RandomUtil.drawTiled(graphics, background, 0, 512 - FixedMath.toInt(frameCount2), screenWidth, height);
	
		// HUD
		int pos = 0;
		// The bar is tiled in 15-pixel steps. As a do-while it draws at least one tile, even on a
		// zero-width screen.
		do {
			infoBarFrame.draw(this.graphics, pos, 0);
			pos += 15;
		} while (pos < screenWidth);

		int titleWidth = (screenWidth - bitmapFont.getStringWidth("GAME BONUSES")) / 2;
		bitmapFont.drawString(this.graphics, "GAME BONUSES", titleWidth, 3);

		int lineHeight = 10; 
		pos = (int)(height / 4);
		bitmapFont.drawString(graphics, "------ BONUS POINTS -----", 5, pos);
		pos += lineHeight;

		bitmapFont.drawString(graphics, "KILL PERCENTAGE", 5, pos);
		bitmapFont.drawRightAligned(this.graphics, 
				new StringBuffer().append(Integer.toString(ammo)).append(" x 100").toString(), 
				screenWidth - 5, pos += lineHeight);

		bitmapFont.drawString(this.graphics, "PERFECTS", 5, pos += lineHeight);
			bitmapFont.drawRightAligned(this.graphics, 
					new StringBuffer().append(Integer.toString(levelIndex)).append(" x 1000").toString(), 
					screenWidth - 5, pos += lineHeight);
		
		bitmapFont.drawString(this.graphics, "SPECIAL ACHIEVEMENTS", 5, pos += lineHeight);
		bitmapFont.drawRightAligned(this.graphics, 
				new StringBuffer().append(Integer.toString(coins)).append(" x 10000").toString(), 
					screenWidth - 5, pos += lineHeight);
		
		bitmapFont.drawString(this.graphics, "INVASIONS DESTROYED", 5, pos += lineHeight);
		bitmapFont.drawRightAligned(this.graphics, 
						new StringBuffer().append(Integer.toString(difficulty)).append(" x 100000").toString(), 
						screenWidth - 5, pos += lineHeight);

		bitmapFont.drawString(this.graphics, "-----------------------", 5, pos += lineHeight);
		
		bitmapFont.drawString(this.graphics, "SUM BONUS POINTS", 5, pos += lineHeight);
		// Sum of the four rows above. For example, 50 kills, 2 perfects, 1 achievement and 0
		// invasions give 5000 + 2000 + 10000 = 17000.
		bitmapFont.drawRightAligned(this.graphics,
		      ammo * 100 + levelIndex * 1000 + coins * 10000 + difficulty * 100000, 
				screenWidth - 5, pos);
		
		bitmapFont.drawString(this.graphics, "TOTAL SCORE", 5, pos += lineHeight);
		bitmapFont.drawRightAligned(this.graphics, score, screenWidth - 5, pos);

		flushGraphics();
	}

	private void paintDemoScreen() {
		// The first call only records the start time and draws nothing. Later frames then measure
		// their delta from a real frame time rather than from zero.
		if (frameStartTime == 0) {
			frameStartTime = System.currentTimeMillis();
			
			return;
		}
		
		// clear display
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, height);
		
		// get time elapsed
		int elapsedTicks = (int) (System.currentTimeMillis() - frameStartTime);   
		frameStartTime = System.currentTimeMillis();
		elapsedTime2 += elapsedTicks;
			
		// adjust frame/pixel offset from time elapsed
		frameCount2 += FixedMath.multiply(frameDelay, elapsedTicks);
		if (FixedMath.toInt(frameCount2) > 512 + height)
		 frameCount2 = FixedMath.toFixed(FixedMath.toInt(frameCount2) - 512);
		
		// paint background	  
		RandomUtil.drawTiled(graphics, background, 0, 512 - FixedMath.toInt(frameCount2), screenWidth, height);
	
		// HUD
		int pos = 0;
		do {
			infoBarFrame.draw(this.graphics, pos, 0);
			pos += 15;
		} while (pos < screenWidth);

		int titleWidth = (screenWidth - bitmapFont.getStringWidth("DEMO")) / 2;
		bitmapFont.drawString(this.graphics, "DEMO", titleWidth, 3);

		// The demo text starts 10 pixels above the quarter-height line. Most lines follow 10
		// pixels apart, and the section breaks add 20.
		pos = height / 4 - 10;
		bitmapFont.drawString(graphics, "-----------------------", 5, pos);
		
		titleWidth = (screenWidth - bitmapFont.getStringWidth("THANK YOU FOR")) / 2;
		bitmapFont.drawString(this.graphics, "THANK YOU FOR", titleWidth,  pos += 10);
		titleWidth = (screenWidth - bitmapFont.getStringWidth("PLAYING THE DEMO!")) / 2;
		bitmapFont.drawString(this.graphics, "PLAYING THE DEMO!", titleWidth,  pos += 10);

		titleWidth = (screenWidth - bitmapFont.getStringWidth("The full game contains")) / 2;
		bitmapFont.drawString(this.graphics, "The full game contains", titleWidth,  pos += 20);

		titleWidth = (screenWidth - bitmapFont.getStringWidth("48 levels")) / 2;
		bitmapFont.drawString(this.graphics, "48 levels", titleWidth,  pos += 10);

		titleWidth = (screenWidth - bitmapFont.getStringWidth("4 bosses")) / 2;
		bitmapFont.drawString(this.graphics, "4 bosses", titleWidth,  pos += 10);
		
		titleWidth = (screenWidth - bitmapFont.getStringWidth("and unlimited invasions!")) / 2;
		bitmapFont.drawString(this.graphics, "and unlimited invasions!", titleWidth,  pos += 10);

		bitmapFont.drawString(graphics, "-----------------------", 5, pos += 10);
		
		titleWidth = (screenWidth - bitmapFont.getStringWidth("GET THE FULL GAME FROM")) / 2;
		bitmapFont.drawString(this.graphics, "GET THE FULL GAME FROM", titleWidth,  pos += 20);	
		titleWidth = (this.getWidth() - bitmapFont.getStringWidth("www.studio.example")) / 2;
		bitmapFont.drawString(this.graphics, "www.studio.example", titleWidth,  pos += 10);

		titleWidth = (this.getWidth() - bitmapFont.getStringWidth("or")) / 2;
		bitmapFont.drawString(this.graphics, "or", titleWidth,  pos += 10);
		titleWidth = (this.getWidth() - bitmapFont.getStringWidth("wap.studio.example")) / 2;
      bitmapFont.drawString(this.graphics, "wap.studio.example", titleWidth,  pos += 10);

      flushGraphics();
	}

	private void render() {
      int pos;
		int level;
		Sprite2 element;
		EnemySprite cannon;

		// clear drawing area
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, height);

		// draw background
		RandomUtil.drawTiled(graphics, background, 0, 512 - FixedMath.toInt(frameCount2), screenWidth, height);

		// draw entity lists
		for (level = 0; level < 10; level++) {
			element = null;
			switch(level) {
			case 0:
				element = blasts.getFirst();
				break;	
			case 1:
				element = barracks.getFirst();
				break;	
			case 2:
				element = effectPoolThree.getFirst();
				break;	
			case 3:
				element = effectPoolFour.getFirst();
				break;	
			case 4:
				element = effectPoolFive.getFirst();
				break;	
			case 5:
				element = crateSprite.getFirst();
				break;
			case 6:
				element = effectPoolSeven.getFirst();
				break;
			case 7:
				element = droneSprite.getFirst();
				break;
			case 8:
				element = beamSprite.getFirst();
				break;
			case 9:
				element = bonusWeaponPool.getFirst();
				break;
			}
			for (; null != element; element = element.getNext()) 
				element.paint(this.graphics);		
		}
		
		// draw entity lists
		for (level = 0; level < 16; level++) {
			element = null;
			switch(level) {
			case 0:
				element = arrowTowers.getFirst();
				break;
			case 1:
				element = cannonTowers.getFirst();
				break;
			case 2:
				element = enemyGroupA.getFirst();
				break;
			case 3:
				element = enemyGroupB.getFirst();
				break;
			case 4:
				element = ammoSprite.getFirst();
				break;
			case 5:
				element = asteroidSprite.getFirst();
				break;
			case 6:
				element = accountPanel.getFirst();
				break;
			case 7:
				element = enemyGroupF.getFirst();
				break;
			case 8:
				element = alienSprite.getFirst();
				break;
			case 9:
				element = debrisSprite.getFirst();
				break;
			case 10:
				element = boltTowers.getFirst();
				break;	
			case 11:
				element = coinSprite.getFirst();
				break;
			case 12:
				element = catapultTowers.getFirst();
				break;	
			case 13:
				element = ballistaTowers.getFirst();
				break;	
			case 14:
				element = earthTowers.getFirst();
				break;
			case 15:
				element = bossPool.getFirst();
				break;
			}
			for (; null != element; element = element.getNext()) 
				element.paint(this.graphics);		
		}
		
		/* Draw Cursor */

		if (!hideHud) {
			if (bonusActive) {
				// center the 36 pixel overlay on the cursor
				int overlayOffX = cursor.getX() - (36 - cursor.getWidth()) / 2;
				int overlayOffY = cursor.getY() - (36 - cursor.getHeight()) / 2;
				
				// The overlay leans 3 pixels toward the pressed direction; it stays centred when
				// both directions or neither are pressed.
				if (rightPressed && !leftPressed)
					overlayOffX += 3;
				else
				  if (leftPressed && !rightPressed) 
					  overlayOffX -= 3;
				
				overlayIcon.draw(this.graphics, overlayOffX, overlayOffY);
			}

			cursor.paint(this.graphics);
		}
		
		/* Draw Clouds and Frame */
		
		for (level = 0; level < 2; level++) {
			element = null;
			switch(level) {
			case 0:
				element = clouds.getFirst();
				break;
			case 1:
				element = frameSprite.getFirst();
				break;
			}
			for (; null != element; element = element.getNext()) 
				element.paint(this.graphics);		
		}

		// draw entity lists
		for (level = 0; level < 10; level++) {
			element = null;
			switch(level) {
			case 0:
				element = lightEnemies.getFirst();
				break;
			case 1:
				element = debrisPool.getFirst();
				break;
			case 2:
				element = bombSprites.getFirst();
				break;
			case 3:
				element = logoSprite.getFirst();
				break;
			case 4:
				element = alienSprites.getFirst();
				break;
			case 5:
				element = arrowSprite.getFirst();
				break;
			case 6:
				element = ghostEnemies.getFirst();
				break;
			case 7:
				element = debrisSprites.getFirst();
				break;
			case 8:
				element = bossBulletsA.getFirst();
				break;
			case 9:
				element = backButtonSprite.getFirst();
				break;
			}
			for (; null != element; element = element.getNext()) 
				element.paint(this.graphics);		
		}
		
		// draw entity lists
		for (level = 0; level < 4; level++) {
			element = null;
			switch(level) {
			case 0:
				element = basicBullets.getFirst();
				break;
			case 1:
				element = enemies.getFirst();
				break;
			case 2:
				element = enemyPool.getFirst();
				break;
			case 3:
				element = bombs.getFirst();
				break;
			}
			for (; null != element; element = element.getNext()) 
				element.paint(this.graphics);		
		}

		// HUD
		pos = 0;
		do {
			infoBarFrame.draw(this.graphics, pos, 0);
			pos += 15;
		} while (pos < screenWidth);

		pos = 1;
		// infoBarCap is shared with the alternate-weapon icon below, so frame 0 must be selected
		// again before the lives are drawn.
		infoBarCap.setFrame(0);
		
		// One icon per remaining life, placed 13 pixels apart starting at x = 1.
		for (int i = 0; i < livesRemaining; i++) {
			infoBarCap.draw(this.graphics, pos, 0);
			pos += 13;
		}

		pos = screenWidth - 2;
		// In state 4 the counter slot shows bulletCount instead of the score.
		if (this.state == 4) {
			bitmapFont.drawRightAligned(this.graphics, bulletCount, pos, 3);
		}
		else
			bitmapFont.drawRightAligned(this.graphics, score, pos, 3);
		
		
		if (altWeapon != 0) {  
			switch (altWeapon) {
			case 1:
				infoBarCap.setFrame(1);
				break;
			case 2:	
				infoBarCap.setFrame(2);
				break;
			case 3:	
				infoBarCap.setFrame(3);
				break;	
			}

			infoBarCap.draw(this.graphics, 79, 0);
			bitmapFont.drawString(this.graphics, Integer.toString((int)altWeaponAmmo), 95, 3);
		}
		
		// The odd negative chain values are the boss levels, as the level banner below names them;
		// only then is the bar taken from the first entry of bossPool.
		if (chainCount == -1 || chainCount == -3 || chainCount == -5 || chainCount == -7) {
			if ((cannon = (EnemySprite)bossPool.getFirst()) != null) {
				cloudLayer.draw(this.graphics, 0, 15);
				bombIcons.setFrame(1);
				// Boss health scaled to 0..10 in fixed point and then rounded up by one, so a
				// living boss always shows at least one icon. For example, 45 of 100 hit points
				// gives 4.5, whose integer part is 4, so 5 icons are drawn. Full health gives 11,
				// which is capped at 10.
				int diff = FixedMath.divide(FixedMath.multiply((long) cannon.hitPoints, (long) FixedMath.toFixed(10)), cannon.maxHitPoints);
				diff = FixedMath.toInt(diff) + 1;
				
				if (diff > 10)
					diff = 10;
				
				for (int i = 0; i < diff; i++)
					bombIcons.draw(this.graphics, 2 + i * 5, 16);
			}
		}
		else if (difficulty2 == 0) {
			cloudLayer.draw(this.graphics, 0, 15);
			bombIcons.setFrame(0);
			
			for (int i = 0; i < actionTimer; i++)
				bombIcons.draw(this.graphics, 2 + i * 5, 16);
		}
		
		// draw messages
		if (this.messageType != 0)
			if (this.messageType != 1)	{
				// Blink timing: every sceneWidth ms (300) the frame counter advances. The text
				// shows on even counts 0, 2, 4 and 6, and the message clears after count 6, so it
				// lasts about 2.1 seconds.
				if (sceneWidth < this.elapsedTime2 - this.messageStart) {
					this.messageFrames++;
					this.messageStart = this.elapsedTime2;
				}
				
				if (this.messageFrames > 6)
					this.messageType = 0;
				else {
					if (this.messageFrames % 2 == 0) {
						pos = (this.screenWidth - this.bitmapFont.getStringWidth(this.errorMessage)) / 2;
						level = this.height / 2;
						this.bitmapFont.drawString(this.graphics, this.errorMessage, pos, level);
					}
				}	
			}
			else {
				pos = (this.screenWidth - this.bitmapFont.getStringWidth(this.errorMessage)) / 2;
				level = this.height / 2;
				this.bitmapFont.drawString(this.graphics, this.errorMessage, pos, level);
			}	

		if (this.difficulty2 != 0) {
			// The weapon name repeats on a 2 * sceneWidth cycle and is visible only in the first
			// sceneWidth ms, so with 300 it shows for 300 ms of every 600.
			if (sceneWidth << 1 < this.elapsedTime2 - this.featureStart)
				this.featureStart = this.elapsedTime2;
			else if (sceneWidth >= this.elapsedTime2 - this.featureStart) {
				String weaponName = null;
				switch(difficulty2) {
				case 1:
					weaponName = "RADIAL BLAST";
					break;
				case 2:
					weaponName = "HORIZONTAL BLAST";
					break;
				case 3:
					weaponName = "VERTICAL BLAST";
					break;
				}

				this.bitmapFont.drawString(this.graphics, weaponName, 2, 17);
			}
		}

		// The shield warning blinks like the messages but uses maxEnemies as its period. It is
		// hidden while GAME OVER is showing.
		if (this.bonusPhase != 0 && this.messageType != 1)	{
			if (maxEnemies < this.elapsedTime2 - this.bonusStartTime) {
				this.bonusCounter++;
				this.bonusStartTime = this.elapsedTime2;
			}
			
			if (this.bonusCounter > 6)
				this.bonusPhase = 0;
			else {
				if (this.bonusCounter % 2 == 0) {
					pos = (this.screenWidth - this.bitmapFont.getStringWidth("SHIELD LEVEL LOW!")) / 2;
					level = (this.height / 2) + 30;
					this.bitmapFont.drawString(this.graphics, "SHIELD LEVEL LOW!", pos, level);
				}
			}			
		}

		// The level banner is shown for 3000 ms after levelStart, and a chain value of -999
		// suppresses it entirely.
		if (this.elapsedTime2 - levelStart < 3000) {
			String levelInfoString = null;
			
			if (chainCount == -2)
				levelInfoString = "BONUS LEVEL 1";
			else if (chainCount == -4)
				levelInfoString = "BONUS LEVEL 2";
			else if (chainCount == -6)
				levelInfoString = "BONUS LEVEL 3";
			else if (chainCount == -8)
				levelInfoString = "BONUS LEVEL 4";
			else if (chainCount == -1)
				levelInfoString = "BOSS LEVEL 1";
			else if (chainCount == -3)
				levelInfoString = "BOSS LEVEL 2";
			else if (chainCount == -5)
				levelInfoString = "BOSS LEVEL 3";
			else if (chainCount == -7)
				levelInfoString = "BOSS LEVEL 4";
			else if (chainCount == -99)
				levelInfoString = "WELL DONE COMMANDER!";
			else
				levelInfoString = new StringBuffer().append("LEVEL ").append(chainCount).toString();
			
			if (chainCount != -999) {
				pos = (this.screenWidth - this.bitmapFont.getStringWidth(levelInfoString)) / 2;
				level = (this.height / 2) + 10;
				this.bitmapFont.drawString(this.graphics, levelInfoString, pos, level);
			}
		}

		if (achievementType != 0) {
			if (this.elapsedTime2 - achievementStart < 3000) {
				String string1 = "";
				String string2 = "";
				
				switch (achievementType) {
				case 1:
					string1 = "INSUFFICIENT ACHIEVEMENT";
					// The wording depends on whether any lives remain.
					if (livesRemaining > 0)
						string2 = "TRY AGAIN";
					else
						string2 = "SORRY";
					break;
				case 2:
					string1 = "GOOD ACHIEVEMENT";
					string2 = "+1000 POINTS";
					break;
				case 3:
					string1 = "RESPECTABLE ACHIEVEMENT";
					string2 = "+2000 POINTS";
					break;
				case 4:
					string1 = "EXCELLENT ACHIEVEMENT";
					string2 = "+3000 POINTS";
					break;
				case 5:
					string1 = "PERFECT ACHIEVEMENT";
					string2 = "+4000 POINTS";
					break;
				case 6:
					string1 = "COMMANDER'S ACHIEVEMENT";
					string2 = "+5000 POINTS";
					break;
				case 7:
					string1 = "SPACEKNIGHT'S ACHIEVEMENT";
					string2 = "+10000 POINTS";
					break;
				case 8:
					string1 = "SPACELORD'S ACHIEVEMENT";
					string2 = "+25000 POINTS";
					break;
				case 9:
					string1 = "SPACEMASTER'S ACHIEVEMENT";
					string2 = "+50000 POINTS";
					break;
				case 10:
					string1 = "GRANDMASTER'S ACHIEVEMENT";
					string2 = "+100000 POINTS";
					break;
				}
				
				pos = (screenWidth - this.bitmapFont.getStringWidth(string1)) / 2;
				level = height / 4;
				this.bitmapFont.drawString(this.graphics, string1, pos, level);
				pos = (screenWidth - this.bitmapFont.getStringWidth(string2)) / 2;
				level = (height / 4) + 10;
				this.bitmapFont.drawString(this.graphics, string2, pos, level);
			}
		}
		
		// Flush graphics
		flushGraphics();
	}

	public final void setMessage(byte messageID, String addBefore, String addAfter) {
		if (this.messageType == messageID && messageID == 13 && messageID == 14)
			return;

		// Every call restarts the blink counter and clock, so setting the same message again shows
		// it for the full time.
		messageType = messageID;
		
		messageFrames = 0;
		messageStart = elapsedTime2;

		String message = null;
		StringBuffer textBuffer = new StringBuffer();

		switch (messageType) {
		case 1:
			message = "GAME OVER";
			break;
		case 2:
			message = "SHIELD";
			break;
		case 3:
			message = "BONUS LIFE";
			break;
		case 4:
			message = "DOUBLE FIRE";
			break;
		case 5:
			message = "TRIPLE FIRE";
			break;
		case 6:
			message = "QUAD FIRE";
			break;
		case 7:
			message = "BONUS POINTS";
			break;
		case 8:
			message = "BONUS SPEED";
			break;
		case 9:
			message = "BONUS WEAPON";
			break;
		case 10:
			message = "HOMING MISSILE";
			break;
		case 11:
			message = "LASER GUN";
			break;
		case 12:
			message = "ELECTRO LINE";
			break;
		case 13:
			message = "NO ALTERNATE WEAPON";
			break;
		case 14:
			message = "NO SPECIAL WEAPON";
			break;
		case 15:
			message = "INCOMING ALIEN SHIPS!";		
			break;
		case 16:
			message = "WARNING! METEORSTORM!";
			break;
		case 17:
			message = "JUST WARMING UP";
			break;
		case 18:
			message = "ARE YOU READY?";
			break;
		case 19:
			message = "GETTING A BIT WARMER";
			break;
		case 20:
			message = "KAMIKAZE";
			break;
		case 21:
			message = "SPACE INVADERS ARE BACK!";
			break;
		case 22:
			message = "DEJA VU...";
			break;
		case 24:
			message = "PREPARE FOR NEXT INVASION";
			break;
		}

		// addBefore and addAfter must not be null. An empty string adds neither the text nor its
		// separating space.
		if (addBefore.length() != 0) {
			textBuffer.append(addBefore);
			textBuffer.append(" ");
		}
		
		textBuffer.append(message);
		
		if (addAfter.length() != 0) {
			textBuffer.append(" ");
			textBuffer.append(addAfter);
		}
		
		errorMessage = textBuffer.toString();
	}
}
