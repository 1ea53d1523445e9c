import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

	private static GameScreen instance; //singleton instance

	private SpaceFalconCommanderDemo midlet;

	private Thread gameThread;
	private int screenWidth;
	private int height; // canvas dimensions 

	private long frameStartTime = 0L;
	private int frameCount = 0;
	private long elapsedTime = 0L;

	private boolean running = false; // game running state

	public byte state = 0; // current game state
	private long stateStartTime;
	private int elapsedTime2;
	private int killCount;
	private int cursorX;
	private int cursorY;
	private int enemiesKilled;
	private int levelIndex;
	private int coins; // special achievements

	private int ammo;
	private int comboCount;
	// difficulty level
	public int difficulty;

	private byte messageType;

	private long levelStart;

	private byte achievementType;
	private long achievementStart;

	private ImageStrip infoBarFrame;

	private EntityList basicBullets; // object lists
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
	private Cursor cursor;
	private int livesRemaining;

	private boolean hasNewHighscore;

	private int score;
	private int bulletCount;
	private int actionTimer; // adrenaline score/timer

	private long bonusStartTick; // player shield info
	private long bonusDuration;
	private boolean bonusActive;
	private byte inputDirection; // player speed info
	public byte fireLevel;

	public byte bonusWeapon; // player main weapon info
	private long fireTimer;

	public byte altWeapon = 0; // player alternative weapon info
	public byte altWeaponAmmo = 5;

	public byte difficulty2 = 0; // player special missile
	// info

	private int frameCount2;
	private int spawnInterval = 1000;
	private long lastEventTime;
	private int bonus1Timer;
	private int bonus2Timer;
	private int bonusInterval = 10000;
	private int hitCount;
	private byte pendingKind;
	private int burstTimer;
	private long lastBurst;
	private int bombCount;
	private long bombTimer;
	private int shieldLevel;
	private long lastShotTime;
	private int shotCount;
	private byte levelAchievementCount;

	private int chainCount; // current level
	private long chainTimer;

	private byte comboState;
	private short combo;
	private short comboB;
	private short comboC;
	private short comboD;
	private short comboE;
	private short comboF;

	private byte animFrame2;
	private boolean exploding;
	private int bossHealth = 2000;
	private long bossTimer;
	private boolean bossActive;

	// changes game attributes such as balance/ escalation depending on levels
	// completed

	private void advanceState(boolean retry) {
		if (!retry) {
			comboCount++;
			achievementType = 0;

			// Grading applies only to positive levels and to the even negative values -2, -4, -6
			// and -8; other negative values and 0 leave achievementType at 0.
			if (chainCount > 0 || chainCount == -2
					|| chainCount == -4
					|| chainCount == -6
					|| chainCount == -8) {
				// Levels 6, 16, 26 and 36 always grade as 5, whatever the combo counters hold.
				if (chainCount == 6 || chainCount == 16
						|| chainCount == 26 || chainCount == 36) {
					achievementType = 5;
				} else {
					if (combo > 0) {
						if (combo == comboB) {
							achievementType = 5;
						} else {
							// Percentage of comboB over combo in fixed point, e.g. comboB 18 and
							// combo 20 give 90, which grades as 3.
							int ratio = FixedMath.toInt(FixedMath.multiply((long)
									FixedMath.divide(FixedMath.toFixed(comboB), FixedMath.toFixed(combo)),
									(long) FixedMath.toFixed(100)));
							int threshold;
							// The low-ratio cut-off rises by 5 per difficulty step, capped at 50;
							// difficulty 0 gives 10 and difficulty 8 or more gives 50.
							if ((threshold = 10 + 5 * difficulty) > 50) {
								threshold = 50;
							}
							if (ratio > 95) {
								achievementType = 4;
							} else if (ratio > 85) {
								achievementType = 3;
							} else if (ratio > 75) {
								achievementType = 2;
							} else if (ratio < threshold && chainCount > 0) {
								achievementType = 1;
							}
						}
					}
				}
			}

			if (achievementType == 5) {
				levelIndex++;
			}

			// Consecutive grade-5 levels with comboState 0 climb grades 6 to 10; the fifth in a
			// row wraps the counter to 0, and any other result breaks the streak.
			if (achievementType == 5 && comboState == 0) {
				coins++;
				levelAchievementCount++;
				if (levelAchievementCount == 1) {
					achievementType = 6;
				} else if (levelAchievementCount == 2) {
					achievementType = 7;
				} else if (levelAchievementCount == 3) {
					achievementType = 8;
				} else if (levelAchievementCount == 4) {
					achievementType = 9;
				} else if (levelAchievementCount == 5) {
					achievementType = 10;
					levelAchievementCount = 0;
				}
			} else {
				levelAchievementCount = 0;
			}

			switch (achievementType) {
			case 2:
				score += 1000;
				break;
			case 3:
				score += 2000;
				break;
			case 4:
				score += 3000;
				break;
			case 5:
				score += 4000;
				break;
			case 6:
				score += 5000;
				break;
			case 7:
				score += 10000;
				break;
			case 8:
				score += 25000;
				break;
			case 9:
				score += 50000;
				break;
			case 10:
				score += 100000;
				break;
			}

			// Grade 1 takes a life only when difficulty is above 0, and the level is then replayed
			// because chainCount is left unchanged.
			if (achievementType == 1) {
				if (difficulty > 0) {
					livesRemaining--;
				}
			} else {
				// Level sequence: 1..10 leads to -1, which counts down to -2 and then jumps to 11;
				// 20 leads via -3 to -4 and 21, 30 via -5 to -6 and 31, 40 via -7 to -8, and -8
				// goes to -99 with difficulty raised by one. -99 goes back to 1.
				if (chainCount == -99) {
					chainCount = 1;
				} else if (chainCount == -2) {
					chainCount = 11;
				} else if (chainCount == -4) {
					chainCount = 21;
				} else if (chainCount == -6) {
					chainCount = 31;
				} else if (chainCount == -8) {
					chainCount = -99;
					difficulty++;
				} else if (chainCount < 0) {
					chainCount--;
				} else if (chainCount == 10) {
					chainCount = -1;
				} else if (chainCount == 20) {
					chainCount = -3;
				} else if (chainCount == 30) {
					chainCount = -5;
				} else if (chainCount == 40) {
					chainCount = -7;
				} else {
					chainCount++;
				}

				// -999 marks the end of the game
				if (chainCount == 7) {
					chainCount = -999;
				}

				// Entering any negative level clears actionTimer.
				if (chainCount < 0) {
					actionTimer = 0;
				}
			}

			// chainCount 0 marks the game as not resumable. The saved values come after the level
			// change, so a resume starts at the next level.
			if (chainCount != 0) {
				midlet.saveGameValid = true;
				midlet.saveGameTotalTime = elapsedTime2;
				midlet.saveInvasionsDestroyed = difficulty;
				midlet.saveNumLives = livesRemaining;
				midlet.saveScore = score;
				midlet.saveAdrenalineScore = actionTimer;
				midlet.savePlayerHasShield = bonusActive;
				midlet.savePlayerShieldStartTime = bonusStartTick;
				midlet.savePlayerShieldDuration = bonusDuration;
				midlet.savePlayerSpeedLevel = inputDirection;
				midlet.savePlayerFireLevel = fireLevel;
				midlet.savePlayerHasBonusWeapon = bonusWeapon;
				midlet.savePlayerAltWeapon = altWeapon;
				midlet.savePlayerAltWeaponAmmo = altWeaponAmmo;
				midlet.savePlayerSpecMissileType = difficulty2;
				midlet.saveCurrentLevel = chainCount;
				midlet.saveStatsLivesCollected = killCount;
				midlet.saveStatsLivesLost = cursorX;
				midlet.saveStatsEnemiesTotal = cursorY;
				midlet.saveStatsEnemiesKilled = enemiesKilled;
				midlet.saveStatsPerfects = levelIndex;
				midlet.saveStatsSpecAchievements = coins;
				midlet.saveLevelsFullAchievementCount = levelAchievementCount;
				midlet.saveStatsTotalLevelsPlayed = comboCount;
			} else {
				midlet.saveGameValid = false;
			}
		}

		// Everything from here runs for both new levels and retries, resetting all per-level
		// timers to the current game time.
		achievementStart = elapsedTime2;
		chainTimer = elapsedTime2;
		comboState = 0;
		combo = 0;
		comboB = 0;
		comboC = 0;
		comboD = 0;
		comboE = 0;
		comboF = 0;

		animFrame2 = 1;
		exploding = true;

		bossTimer = elapsedTime2;
		bossActive = false;
		bonus1Timer = 0;
		bonus2Timer = 0;
		// The level proper begins one second after the transition.
		levelStart = chainTimer + 1000;

		bossHealth = 2000;
		lastEventTime = -9999L;
		spawnInterval = 1000;
		bonusInterval = 12000;
		hitCount = 0;
		pendingKind = 0;
		burstTimer = 25000;
		lastBurst = 0;
		bombCount = 0;
		bombTimer = 0;
		shieldLevel = 0;
		lastShotTime = 0;
		shotCount = 0;

		// -99 starts a fresh run with a reset player
		if (chainCount == -99) {
			actionTimer = 0;
			bonusActive = false;
			bonusWeapon = -1;
			difficulty2 = 0;
			altWeapon = 0;
			inputDirection = 0;
			fireLevel = 1;
			cursor.visible = false;
			cursor.mode = 0;
			// Cursor bounds grow 20 per speed step; after the reset speed is 0, giving 95.
			cursor.setMaxX(95 + 20 * inputDirection);
			cursor.setMaxY(95 + 20 * inputDirection);
		} else if (chainCount == -999) {
			finishGame();
		}

		// Cases not listed keep the defaults set above: spawnInterval 1000 and bonusInterval
		// 12000.
		switch (chainCount) {
		case -8:
		case -6:
		case -4:
		case -2:
			spawnInterval = 2500;
			bonusInterval = 15000;
			break;
		case 1:
			spawnInterval = 1400;
			break;
		case 2:
		case 5:
			spawnInterval = 500;
			break;
		case 6:
		case 16:
			spawnInterval = 900;
			bonusInterval = 3000;
			break;
		case 8:
		case 11:
		case 12:
			spawnInterval = 700;
			break;
		case 9:
			spawnInterval = 900;
			break;
		case 14:
		case 15:
			spawnInterval = 600;
			break;
		case 18:
			spawnInterval = 1300;
			bonusInterval = 10000;
			break;
		case 19:
			spawnInterval = 3500;
			bonusInterval = 10000;
			break;
		case 21:
		case 27:
		case 28:
		case 29:
		case 32:
		case 39:
			spawnInterval = 2000;
			break;
		case 22:
		case 24:
		case 25:
		case 34:
			spawnInterval = 1700;
			break;
		case 37:
		case 38:
			spawnInterval = 1500;
			bonusInterval = 10000;
			break;
		}

		// Sets a random delay before a pending spawn of the given kind; on level 7 kind 5 replaces
		// kind 4 only when the 1..100 draw is 90 or more.
		switch (chainCount) {
		case 2:
			hitCount = RandomUtil.nextInt(2000, 4000);
			pendingKind = 4;
			break;
		case 7:
			hitCount = RandomUtil.nextInt(3000, 5000);
			pendingKind = (byte) (RandomUtil.nextInt(1, 100) < 90 ? 4 : 5);
			break;
		case 16:
			hitCount = RandomUtil.nextInt(5000, 9000);
			pendingKind = 11;
			break;
		case 21:
		case 27:
		case 31:
			hitCount = RandomUtil.nextInt(15000, 20000);
			pendingKind = 11;
			break;
		case 37:
			hitCount = RandomUtil.nextInt(5000, 10000);
			pendingKind = 11;
			break;
		case 40:
			hitCount = RandomUtil.nextInt(1000, 3000);
			pendingKind = 5;
			break;
		}

		switch (chainCount) {
		case -8:
		case -6:
		case -4:
		case -2:
		case 1:
		case 6:
		case 16:
		case 26:
		case 36:
			burstTimer = 0;
			break;
		case 10:
		case 20:
			burstTimer = 20000;
			break;
		case 37:
		case 38:
		case 39:
			burstTimer = 15000;
			break;
		}

		switch (chainCount) {
		case 22:
			bombCount = 5000;
			break;
		case 25:
			bombCount = 4000;
			break;
		}

		// Separate caps on difficulty: 3 for shield timing and 10 for shot count, so shieldLevel
		// never drops below 2500 here.
		int shieldDifficulty;
		if ((shieldDifficulty = difficulty) > 3) {
			shieldDifficulty = 3;
		}
		int shotDifficulty;
		if ((shotDifficulty = difficulty) > 10) {
			shotDifficulty = 10;
		}

		// Below level 6 the shot count set here only stands for negative levels, because the chain
		// below overwrites it for 0..5.
		if (chainCount < 6) {
			if (difficulty > 0) {
				if (chainCount < 0) {
					shieldLevel = 20000 - shieldDifficulty * 2500;
				} else {
					shieldLevel = 10000 - shieldDifficulty * 2500;
				}
				shotCount = shotDifficulty * 5;
			} else {
				if (chainCount < 0) {
					shieldLevel = 20000;
				} else {
					shieldLevel = 10000;
				}
				shotCount = 2;
			}
		} else {
			// For level 6 and above, e.g. difficulty 2 gives 15000 - 6000 = 9000.
			shieldLevel = 15000 - shieldDifficulty * 3000;
		}

		// Levels 41 and above keep the value chosen above.
		if (chainCount > 5 && chainCount < 11) {
			shotCount = 2 + shotDifficulty * 5;
		} else if (chainCount < 16) {
			shotCount = 4 + shotDifficulty * 5;
		} else if (chainCount < 21) {
			shotCount = 6 + shotDifficulty * 5;
		} else if (chainCount < 26) {
			shotCount = 8 + shotDifficulty * 5;
		} else if (chainCount < 31) {
			shotCount = 10 + shotDifficulty * 5;
		} else if (chainCount < 36) {
			shotCount = 12 + shotDifficulty * 5;
		} else if (chainCount < 41) {
			shotCount = 14 + shotDifficulty * 5;
		}

		// Difficulty scales bonus delays up and bomb counts down, with the effect capped at 5
		// steps. Integer division comes first, e.g. 12000 at difficulty 2 gives 12000 + 1500*2 =
		// 15000, and bombCount 5000 at difficulty 2 gives 5000 - 500*2 = 4000. Levels 6, 16, 26
		// and 36 keep their bonus interval.
		if (difficulty >= 5) {
			if (chainCount != 6 && chainCount != 16 && chainCount != 26
					&& chainCount != 36) {
				bonusInterval += bonusInterval / 8 * 5;
			}

			bombCount -= bombCount / 10 * 5;
		} else {
			if (chainCount != 6 && chainCount != 16 && chainCount != 26
					&& chainCount != 36) {
				bonusInterval += bonusInterval / 8 * difficulty;
			}

			bombCount -= bombCount / 10 * difficulty;
		}
	}

	/** stops the game thread */
	public final synchronized void stopThread() {
		gameThread = null;
	}

	// starts a brand new game

	public final void resetGame() {
		frameStartTime = 0L;
		frameCount2 = 0;
		running = true;
		state = 3;
		stateStartTime = 0L;
		elapsedTime2 = 0;
		messageType = 0;
		comboCount = 0;
		levelAchievementCount = 0;
		comboState = 0;
		combo = 0;
		comboB = 0;
		fireTimer = -9999L;
		bonusStartTick = -9999L;
		killCount = 3;
		cursorX = 0;
		cursorY = 0;
		enemiesKilled = 0;
		levelIndex = 0;
		coins = 0;
		difficulty = 0;
		// This must run before advanceState, which reads the cursor and timers this sets up.
		resetLevel(true);
		livesRemaining = 3;
		score = 0;
		altWeapon = 0;
		altWeaponAmmo = 0;
		hasNewHighscore = false;
		chainCount = 0;
		advanceState(false);
		int startX = (screenWidth - cursor.getWidth()) / 2;
		int startY = height - cursor.getHeight();
		cursor.setX(startX);
		cursor.setY(startY);

		// Each list is polled until empty, and every polled entity goes back through release.
		Sprite2 entity;

		while ((entity = basicBullets.poll()) != null) {
			basicBullets.release(entity);
		}

		while ((entity = enemies.poll()) != null) {
			enemies.release(entity);
		}

		while ((entity = enemyPool.poll()) != null) {
			enemyPool.release(entity);
		}

		while ((entity = bombs.poll()) != null) {
			bombs.release(entity);
		}

		while ((entity = lightEnemies.poll()) != null) {
			lightEnemies.release(entity);
		}

		while ((entity = debrisPool.poll()) != null) {
			debrisPool.release(entity);
		}

		while ((entity = bombSprites.poll()) != null) {
			bombSprites.release(entity);
		}

		while ((entity = logoSprite.poll()) != null) {
			logoSprite.release(entity);
		}

		while ((entity = alienSprites.poll()) != null) {
			alienSprites.release(entity);
		}

		while ((entity = arrowSprite.poll()) != null) {
			arrowSprite.release(entity);
		}

		while ((entity = ghostEnemies.poll()) != null) {
			ghostEnemies.release(entity);
		}

		while ((entity = debrisSprites.poll()) != null) {
			debrisSprites.release(entity);
		}

		while ((entity = bossBulletsA.poll()) != null) {
			bossBulletsA.release(entity);
		}

		while ((entity = bossBulletsA.poll()) != null) {
			bossBulletsA.release(entity);
		}

		while ((entity = arrowTowers.poll()) != null) {
			arrowTowers.release(entity);
		}

		while ((entity = cannonTowers.poll()) != null) {
			cannonTowers.release(entity);
		}

		while ((entity = enemyGroupA.poll()) != null) {
			enemyGroupA.release(entity);
		}

		while ((entity = enemyGroupB.poll()) != null) {
			enemyGroupB.release(entity);
		}

		while ((entity = ammoSprite.poll()) != null) {
			ammoSprite.release(entity);
		}

		while ((entity = asteroidSprite.poll()) != null) {
			asteroidSprite.release(entity);
		}

		while ((entity = accountPanel.poll()) != null) {
			accountPanel.release(entity);
		}

		while ((entity = enemyGroupF.poll()) != null) {
			enemyGroupF.release(entity);
		}

		while ((entity = alienSprite.poll()) != null) {
			alienSprite.release(entity);
		}

		while ((entity = debrisSprite.poll()) != null) {
			debrisSprite.release(entity);
		}

		while ((entity = boltTowers.poll()) != null) {
			boltTowers.release(entity);
		}

		while ((entity = coinSprite.poll()) != null) {
			coinSprite.release(entity);
		}

		while ((entity = catapultTowers.poll()) != null) {
			catapultTowers.release(entity);
		}

		while ((entity = ballistaTowers.poll()) != null) {
			ballistaTowers.release(entity);
		}

		while ((entity = earthTowers.poll()) != null) {
			earthTowers.release(entity);
		}

		while ((entity = bossPool.poll()) != null) {
			bossPool.release(entity);
		}

		while ((entity = clouds.poll()) != null) {
			clouds.release(entity);
		}

		while ((entity = frameSprite.poll()) != null) {
			frameSprite.release(entity);
		}

		while ((entity = barracks.poll()) != null) {
			barracks.release(entity);
		}

		while ((entity = effectPoolThree.poll()) != null) {
			effectPoolThree.release(entity);
		}

		while ((entity = effectPoolFour.poll()) != null) {
			effectPoolFour.release(entity);
		}

		while ((entity = effectPoolFive.poll()) != null) {
			effectPoolFive.release(entity);
		}

		while ((entity = crateSprite.poll()) != null) {
			crateSprite.release(entity);
		}

		while ((entity = blasts.poll()) != null) {
			blasts.release(entity);
		}

		while ((entity = effectPoolSeven.poll()) != null) {
			effectPoolSeven.release(entity);
		}

		while ((entity = droneSprite.poll()) != null) {
			droneSprite.release(entity);
		}

		while ((entity = beamSprite.poll()) != null) {
			beamSprite.release(entity);
		}

		while ((entity = bonusWeaponPool.poll()) != null) {
			bonusWeaponPool.release(entity);
		}

	}

	// Manages end of game events

	private void finishGame() {
		running = false;
		state = 4;
		stateStartTime = elapsedTime2;
		setMessage((byte) 1, "", "");

		// Kill percentage; it is skipped when either count is 0, so dividing by zero can't happen.
		if (enemiesKilled > 0 && cursorY > 0) {
			ammo = FixedMath.toInt(FixedMath.divide((enemiesKilled * 100), cursorY));
		}

		// The score before bonuses is kept apart from the final total.
		bulletCount = score;

		score += ammo * 100;

		score += levelIndex * 1000;

		score += coins * 10000;

		// Each difficulty step is worth 100000, e.g. 2 steps, 3 perfects and 1 special give 200000
		// + 3000 + 10000 on top of the score.
		score += difficulty * 100000;

		if (score > midlet.highScore) {
			midlet.highScore = score;
			midlet.highScoreLevel = comboCount;
			hasNewHighscore = true;
		}

		midlet.statsTotalGamesPlayed++;
		midlet.statsTotalTimePlayed += elapsedTime2;
		midlet.saveGameValid = false;
	}

	/**
	 * Loads a saved game.
	 */
	public final void loadSavedGame() {
		frameStartTime = 0L;
		frameCount2 = 0;
		running = true;
		state = 3;
		stateStartTime = 0L;
		elapsedTime2 = 0;
		messageType = 0;
		comboState = 0;
		combo = 0;
		comboB = 0;
		fireTimer = -9999L;
		hasNewHighscore = false;
		resetLevel(true);
		int startX = (screenWidth - cursor.getWidth()) / 2;
		int startY = height - cursor.getHeight();
		cursor.setX(startX);
		cursor.setY(startY);

		// Now set from saved game
		elapsedTime2 = midlet.saveGameTotalTime;
		difficulty = midlet.saveInvasionsDestroyed;
		livesRemaining = midlet.saveNumLives;
		score = midlet.saveScore;
		actionTimer = midlet.saveAdrenalineScore;
		bonusActive = midlet.savePlayerHasShield;
		bonusStartTick = midlet.savePlayerShieldStartTime;
		bonusDuration = midlet.savePlayerShieldDuration;
		inputDirection = midlet.savePlayerSpeedLevel;
		fireLevel = midlet.savePlayerFireLevel;
		bonusWeapon = midlet.savePlayerHasBonusWeapon;
		altWeapon = midlet.savePlayerAltWeapon;
		altWeaponAmmo = midlet.savePlayerAltWeaponAmmo;
		difficulty2 = midlet.savePlayerSpecMissileType;
		chainCount = midlet.saveCurrentLevel;
		killCount = midlet.saveStatsLivesCollected;
		cursorX = midlet.saveStatsLivesLost;
		cursorY = midlet.saveStatsEnemiesTotal;
		enemiesKilled = midlet.saveStatsEnemiesKilled;
		levelIndex = midlet.saveStatsPerfects;
		coins = midlet.saveStatsSpecAchievements;
		levelAchievementCount = midlet.saveLevelsFullAchievementCount;
		comboCount = midlet.saveStatsTotalLevelsPlayed;
		cursor.setMaxX(95 + 20 * inputDirection);
		cursor.setMaxY(95 + 20 * inputDirection);

		advanceState(true);
	}

}
