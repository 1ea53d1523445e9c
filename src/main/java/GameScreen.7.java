import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private static GameScreen instance;
    private SpaceFalconCommanderDemo midlet;
    private Graphics graphics;

    // --- Threading ---
    private Thread gameThread;

    // --- Display dims ---
    private int screenWidth;
    private int height;

    // --- Timing ---
    private long frameStartTime = 0L;
    private long elapsedTime = 0L;
    private boolean stopRequested;
    private boolean finished = false;
    public byte gameState = 0;
    private long levelStartTime;
    private int gameTime;

    // --- Statistics ---
    private int extraLivesCollected;
    private int totalDeaths;
    private int totalEnemiesSpawned;
    private int totalEnemiesKilled;
    private int itemsCollected;
    private int shotsFired;
    private int shotsHit;
    public int difficulty;
    private String statusText;
    private int maxEnemies = 300;
    private Background background;
    private Hud hud;

    // --- Bullet pools, indexed by type 0..13 ---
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

    // --- Item pools, indexed by type 0..14; types 15..18 share one pool ---
    private EntityList arrowTowers;
    private EntityList cannonTowers;
    private EntityList itemPoolTwo;
    private EntityList itemPoolThree;
    private EntityList itemPoolFour;
    private EntityList itemPoolFive;
    private EntityList itemPoolSix;
    private EntityList itemPoolSeven;
    private EntityList itemPoolEight;
    private EntityList itemPoolNine;
    private EntityList itemPoolTen;
    private EntityList itemPoolEleven;
    private EntityList itemPoolTwelve;
    private EntityList itemPoolThirteen;
    private EntityList itemPoolFourteen;
    private EntityList sharedItemPool;

    // --- Marker pools ---
    private EntityList clouds;
    private EntityList frameSprite;

    // --- Effect pools ---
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

    // --- Player state ---
    private int lives;
    private int score;
    private int actionTimer;
    private long shieldStartTime;
    private long shieldDuration;
    private boolean shieldActive;
    private byte speedLevel;
    public byte fireLevel;
    public byte bonusItemState;
    private boolean respawning;
    private long respawnStartTime;
    private boolean autoAim;

    // --- Key/state flags ---
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean firePressed;
    public boolean altFirePressed;
    public boolean specialPressed;

    public byte altWeaponType = 0;
    public byte altWeaponAmmo = 5;
    public byte selectionState = 0;
    private int bonus1Timer;
    private int bonus2Timer;
    private int screenMode;
    private byte levelDeaths;
    private short enemiesSpawned;
    private short enemiesKilled;
    private short specialEnemiesSpawned;
    private short specialEnemiesKilled;
    private byte formationIndex;
    private short bonusLevel;
    private byte formationKills;
    public boolean extraComboBonus;

    /**
     * Applies the effect of a picked-up item. Event codes 2..9 and 11 are handled; any other code
     * does nothing.
     */
    private void handleScoreEvent(int event) {
        switch (event) {
            case 2: // Timed shield
                shieldActive = true;
                // The shield lasts 15 s, measured in the same units as gameTime, starting from the
                // current game time.
                shieldDuration = 15000L;
                shieldStartTime = gameTime;
                setMessage((byte) 2, "", "");
                break;
            case 3: // 1-Up (score bonus at max lives)
                extraLivesCollected++;
                // Five lives is the cap. A 1-Up collected at the cap converts to 25000 points, but
                // it still counts in extraLivesCollected.
                if (lives == 5) {
                    score += 25000;
                    setMessage((byte) 7, "+25000", "");
                } else {
                    lives++;
                    setMessage((byte) 3, "", "");
                }
                break;
            case 4: // Fire power level 2
                // Collecting the fire level already held gives points instead. Collecting a lower
                // level than the one held sets fireLevel down to it.
                if (fireLevel == 2) {
                    score += 500;
                    setMessage((byte) 7, "+500", "");
                } else {
                    fireLevel = 2;
                    setMessage((byte) 4, "", "");
                }
                break;
            case 5: // Fire power level 3
                if (fireLevel == 3) {
                    score += 750;
                    setMessage((byte) 7, "+750", "");
                } else {
                    fireLevel = 3;
                    setMessage((byte) 5, "", "");
                }
                break;
            case 6: // Fire power level 4
                if (fireLevel == 4) {
                    score += 1000;
                    setMessage((byte) 7, "+1000", "");
                } else {
                    fireLevel = 4;
                    setMessage((byte) 6, "", "");
                }
                break;
            case 7: // Random alt weapon
                {
                    // Picks alt weapon type 1, 2 or 3. The pick replaces the current weapon and
                    // resets ammo to 5, even when the same type is rolled.
                    int altType = RandomUtil.randomInt(1, 3);
                    // The cursor is deactivated only when leaving weapon type 2. Rolling type 2
                    // again keeps it as it is.
                    if (altWeaponType == 2 && altType != 2) {
                        cursor.active = false;
                    }
                    altWeaponType = (byte) altType;
                    altWeaponAmmo = 5;
                    if (altWeaponType == 1) {
                        setMessage((byte) 10, "", "");
                    } else if (altWeaponType == 2) {
                        setMessage((byte) 11, "", "");
                    } else if (altWeaponType == 3) {
                        setMessage((byte) 12, "", "");
                    }
                }
                break;
            case 8: // Score Orb
                score += 2500;
                setMessage((byte) 7, "+2500", "");
                break;
            case 9: // Speed increase
                // speedLevel goes from 0 to 2, so velocity steps 95, 115, 135. At level 2 a
                // further pickup does nothing and shows no message.
                if (speedLevel < 2) { // Max 2 levels
                    speedLevel++;
                    cursor.setVelocityX(95 + 20 * speedLevel);
                    cursor.setVelocityY(95 + 20 * speedLevel);
                    setMessage((byte) 8, "", "");
                }
                break;
            case 11: // Bonus item; already held gives score instead
                // bonusItemState -1 means no bonus item is held. Any other value means one is
                // held, and the pickup pays 10000 at state 0, otherwise 2500. In both branches the
                // state ends at 0.
                if (bonusItemState != -1) {
                    if (bonusItemState == 0) {
                        score += 10000;
                        setMessage((byte) 7, "+10000", "");
                    } else {
                        score += 2500;
                        setMessage((byte) 7, "+2500", "");
                    }
                    bonusItemState = 0;
                } else {
                    bonusItemState = 0;
                    setMessage((byte) 9, "", "");
                }
                break;
        }
    }

    /**
     * Updates kill statistics for a destroyed enemy and pays the formation bonus.
     */
    public final void onTargetDestroyed(EnemySprite enemy) {
        enemiesKilled++;
        totalEnemiesKilled++;
        int enemyType = enemy.getType();
        // Types 4..11 are the special enemies. This is the same range acquireItem counts in
        // specialEnemiesSpawned.
        if (enemyType >= 4 && enemyType <= 11) {
            specialEnemiesKilled++;
        }
        // Destroying five enemies of the current formation earns a growing bonus
        if (enemy.mode == 7) {
            // Only kills from the current formation count, matched by facing equal to
            // formationIndex - 1.
            if (enemy.facing == formationIndex - 1) {
                formationKills++;
                // The bonus fires only on exactly the fifth kill; later kills from the same
                // formation pay nothing more. Each bonus raises bonusLevel, so the third bonus
                // pays 3000, or 4000 with extraComboBonus.
                if (formationKills == 5) {
                    bonusLevel++;
                    score += bonusLevel * 1000;
                    if (extraComboBonus) {
                        score += 1000;
                        setMessage((byte) 7, "+" + Integer.toString((bonusLevel * 1000) + 1000), "");
                    } else {
                        setMessage((byte) 7, "+" + Integer.toString((bonusLevel * 1000)), "");
                    }
                }
            }
        }
    }

    /**
     * Clears held input and cursor state so nothing carries over into the restart. When
     * reset_powerup is true, power-ups drop to base. When it is false, fire and speed each drop by
     * one level, with floors of 1 and 0.
     */
    private void resetLevel(boolean reset_powerup) {
        downPressed = upPressed = leftPressed = rightPressed = firePressed = altFirePressed = specialPressed = false;
        actionTimer = 0;
        bonusItemState = -1;
        selectionState = 0;
        cursor.active = false;
        cursor.mode = 0;
        cursor.reset();
        if (reset_powerup) {
            // Reset everything
            speedLevel = 0;
            fireLevel = 1;
        } else {

            // Lose one fire power level
            if (fireLevel > 1) {
                fireLevel--;
            }

            // Lose one speed level
            if (speedLevel > 0) {
                speedLevel--;
            }
        }

        // Apply speed
        cursor.setVelocityX(95 + 20 * speedLevel);
        cursor.setVelocityY(95 + 20 * speedLevel);
    }


    /**
     * resetLevel(false) runs before the lives check, so the player loses one fire and one speed
     * level on every death, the last one included.
     */
    private void loseLife() {
        lives--;
        respawning = true;
        respawnStartTime = gameTime;
        levelDeaths++;
        totalDeaths++;
        resetLevel(false);

        if (lives > 0) {
            respawning = true;
            respawnStartTime = gameTime;
            // Short shield after respawn
            shieldActive = true;
            shieldDuration = 3000L;
            // Position at bottom center
            int respawnX = (screenWidth - cursor.getWidth()) / 2;
            int spawnY = height - cursor.getHeight();
            cursor.setX(respawnX);
            cursor.setY(spawnY);
            return;
        }
        finishGame();
    }

    /**
     * selectionState 1 turns auto-aim on. Any other non-zero state turns it off, and 0 leaves it
     * unchanged.
     */
    public final void finishSelection() {
        if (selectionState == 0) { // Nothing selected
            return;
        }

        if (selectionState == 1) {
            autoAim = true;
        } else {
            autoAim = false;
        }

        selectionState = 0;
        actionTimer = 0;
    }

    /**
     * Fires eight bullets from pool 1, one per compass direction, clockwise from north.
     */
    public final void spawnBurst(int originX, int originY, boolean spawnMarkerEffect) {
        // Create 8 directional bullets
        for (int i = 0; i < 8; i++) {
            Enemy gun = acquireSprite(1);
            gun.active = true;
            // Flag i matches the direction index of the switch below.
            gun.renderer.setFlag(i, true);

            switch (i) {
                case 0: // North
                    gun.setVelocityX(0);
                    gun.setVelocityY(-200);
                    // The offsets place each bullet 16 px out on its side of the origin. The -4
                    // centres it on the other axis.
                    gun.setX(originX - 4);
                    gun.setY(originY - 16);
                    break;
                case 1: // Northeast
                    // Diagonals use 150 on each axis. That gives a speed of about 212, close to
                    // the 200 of the straight shots.
                    gun.setVelocityX(150);
                    gun.setVelocityY(-150);
                    gun.setX(originX + 16);
                    gun.setY(originY - 16);
                    break;
                case 2: // East
                    gun.setVelocityX(200);
                    gun.setVelocityY(0);
                    gun.setX(originX + 16);
                    gun.setY(originY - 4);
                    break;
                case 3: // Southeast
                    gun.setVelocityX(150);
                    gun.setVelocityY(150);
                    gun.setX(originX + 16);
                    gun.setY(originY + 16);
                    break;
                case 4: // South
                    gun.setVelocityX(0);
                    gun.setVelocityY(200);
                    gun.setX(originX - 4);
                    gun.setY(originY + 16);
                    break;
                case 5: // Southwest
                    gun.setVelocityX(-150);
                    gun.setVelocityY(150);
                    gun.setX(originX - 16);
                    gun.setY(originY + 16);
                    break;
                case 6: // West
                    gun.setVelocityX(-200);
                    gun.setVelocityY(0);
                    gun.setX(originX - 16);
                    gun.setY(originY - 4);
                    break;
                case 7: // Northwest
                    gun.setVelocityX(-150);
                    gun.setVelocityY(-150);
                    gun.setX(originX - 16);
                    gun.setY(originY - 16);
                    break;
            }
        }

        if (spawnMarkerEffect) {
            spawnMarker((byte) 1, originX, originY);
        }
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Takes a sprite from the pool for poolType 0..13. It returns null for any other type, or when
     * take() yields nothing. A returned sprite is reset and marked in use.
     */
    public final Enemy acquireSprite(int poolType) {
        Enemy enemy = null;

        switch (poolType) {
            case 0:
                enemy = (Enemy) basicBullets.take();
                break;
            case 1:
                enemy = (Enemy) enemies.take();
                break;
            case 2:
                enemy = (Enemy) enemyPool.take();
                break;
            case 3:
                enemy = (Enemy) bombs.take();
                break;
            case 4:
                enemy = (Enemy) lightEnemies.take();
                break;
            case 5:
                enemy = (Enemy) debrisPool.take();
                break;
            case 6:
                enemy = (Enemy) bombSprites.take();
                break;
            case 7:
                enemy = (Enemy) logoSprite.take();
                break;
            case 8:
                enemy = (Enemy) alienSprites.take();
                break;
            case 9:
                enemy = (Enemy) arrowSprite.take();
                break;
            case 10:
                enemy = (Enemy) ghostEnemies.take();
                break;
            case 11:
                enemy = (Enemy) debrisSprites.take();
                break;
            case 12:
                enemy = (Enemy) bossBulletsA.take();
                break;
            case 13:
                enemy = (Enemy) backButtonSprite.take();
                break;
        }

        if (enemy != null) {
            enemy.reset();
            enemy.inUse = true;
        }

        return enemy;
    }

    /**
     * Returns a sprite to the pool chosen by its own getType(), so the type must not change while
     * it is in use. A type outside 0..13 goes to no pool but is still marked not in use.
     */
    private void releaseSprite(Enemy sprite) {

        switch (sprite.getType()) {
            case 0:
                basicBullets.put(sprite);
                break;
            case 1:
                enemies.put(sprite);
                break;
            case 2:
                enemyPool.put(sprite);
                break;
            case 3:
                bombs.put(sprite);
                break;
            case 4:
                lightEnemies.put(sprite);
                break;
            case 5:
                debrisPool.put(sprite);
                break;
            case 6:
                bombSprites.put(sprite);
                break;
            case 7:
                logoSprite.put(sprite);
                break;
            case 8:
                alienSprites.put(sprite);
                break;
            case 9:
                arrowSprite.put(sprite);
                break;
            case 10:
                ghostEnemies.put(sprite);
                break;
            case 11:
                debrisSprites.put(sprite);
                break;
            case 12:
                bossBulletsA.put(sprite);
                break;
            case 13:
                backButtonSprite.put(sprite);
                break;
        }
        sprite.target = null; // Drop the target reference on release
        sprite.inUse = false;
    }

    /**
     * Item types 0..18. Types 0 and 1 are not counted as spawned enemies, and types 4..11 are also
     * counted as special. Counting happens only when an item is actually obtained.
     */
    public final EnemySprite acquireItem(int itemType) {
        EnemySprite item = null;

        switch (itemType) {
            case 0:
                item = (EnemySprite) arrowTowers.take();
                break;
            case 1:
                item = (EnemySprite) cannonTowers.take();
                break;
            case 2:
                item = (EnemySprite) itemPoolTwo.take();
                break;
            case 3:
                item = (EnemySprite) itemPoolThree.take();
                break;
            case 4:
                item = (EnemySprite) itemPoolFour.take();
                break;
            case 5:
                item = (EnemySprite) itemPoolFive.take();
                break;
            case 6:
                item = (EnemySprite) itemPoolSix.take();
                break;
            case 7:
                item = (EnemySprite) itemPoolSeven.take();
                break;
            case 8:
                item = (EnemySprite) itemPoolEight.take();
                break;
            case 9:
                item = (EnemySprite) itemPoolNine.take();
                break;
            case 10:
                item = (EnemySprite) itemPoolTen.take();
                break;
            case 11:
                item = (EnemySprite) itemPoolEleven.take();
                break;
            case 12:
                item = (EnemySprite) itemPoolTwelve.take();
                break;
            case 13:
                item = (EnemySprite) itemPoolThirteen.take();
                break;
            case 14:
                item = (EnemySprite) itemPoolFourteen.take();
                break;
        }

        // Types 15..18 share one pool: search it for the requested type,
        // putting back the ones that don't match
        if (itemType >= 15 && itemType <= 18) {
            // The shared pool holds several types. Non-matching sprites are put back, and the loop
            // ends on a match or when take() returns null.
            Sprite2 s2 = sharedItemPool.take();
            while (s2 != null) {
                if (s2.getType() == itemType) {
                    item = (EnemySprite) s2;
                    break;
                } else {
                    sharedItemPool.put(s2);
                }
                s2 = sharedItemPool.take();
            }
        }


        if (item != null) {
            item.reset();
            item.inUse = true;

            if (itemType != 0 && itemType != 1) {
                enemiesSpawned++;
                totalEnemiesSpawned++;
            }

            if (itemType >= 4 && itemType <= 11) {
                specialEnemiesSpawned++;
            }
        }
        return item;
    }

    /**
     * Returns an item to the pool chosen by its getType(). Types 15..18 all go to the shared pool.
     */
    private void releaseItem(EnemySprite sprite) {

        // Clear bullets that target this sprite
        for (Sprite2 enemyRaw = enemyPool.first(); enemyRaw != null; enemyRaw = enemyRaw.getNext()) {
            if (((Enemy) enemyRaw).target == sprite) {
                ((Enemy) enemyRaw).target = null;
            }
        }


        // Only in screen mode 34, releasing the sprite with facing 1 or 2 zeroes the matching
        // bonus timer.
        if (screenMode == 34) {
            if (sprite.facing == 1) {
                bonus1Timer = 0;
            } else if (sprite.facing == 2) {
                bonus2Timer = 0;
            }
        }


        switch (sprite.getType()) {
            case 0:
                arrowTowers.put(sprite);
                break;
            case 1:
                cannonTowers.put(sprite);
                break;
            case 2:
                itemPoolTwo.put(sprite);
                break;
            case 3:
                itemPoolThree.put(sprite);
                break;
            case 4:
                itemPoolFour.put(sprite);
                break;
            case 5:
                itemPoolFive.put(sprite);
                break;
            case 6:
                itemPoolSix.put(sprite);
                break;
            case 7:
                itemPoolSeven.put(sprite);
                break;
            case 8:
                itemPoolEight.put(sprite);
                break;
            case 9:
                itemPoolNine.put(sprite);
                break;
            case 10:
                itemPoolTen.put(sprite);
                break;
            case 11:
                itemPoolEleven.put(sprite);
                break;
            case 12:
                itemPoolTwelve.put(sprite);
                break;
            case 13:
                itemPoolThirteen.put(sprite);
                break;
            case 14:
                itemPoolFourteen.put(sprite);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                sharedItemPool.put(sprite); // shared pool for types 15..18
                break;
        }
        sprite.inUse = false;
    }

    /**
     * Effect types 1..9 and 11 have pools. Type 10, or any other value, returns null.
     */
    public final Actor acquireEffect(int effectType) {
        Actor effect = null;

        switch (effectType) {
            case 1:
                effect = (Actor) blasts.take();
                break;
            case 2:
                effect = (Actor) barracks.take();
                break;
            case 3:
                effect = (Actor) effectPoolThree.take();
                break;
            case 4:
                effect = (Actor) effectPoolFour.take();
                break;
            case 5:
                effect = (Actor) effectPoolFive.take();
                break;
            case 6:
                effect = (Actor) crateSprite.take();
                break;
            case 7:
                effect = (Actor) effectPoolSeven.take();
                break;
            case 8:
                effect = (Actor) droneSprite.take();
                break;
            case 9:
                effect = (Actor) beamSprite.take();
                break;
            case 11:
                effect = (Actor) bonusWeaponPool.take();
                break;
        }

        if (effect != null) {
            effect.reset();
            effect.inUse = true;
        }

        return effect;
    }

    private void releaseEffect(Actor sprite) {

        switch (sprite.getType()) {
            case 1:
                blasts.put(sprite);
                break;
            case 2:
                barracks.put(sprite);
                break;
            case 3:
                effectPoolThree.put(sprite);
                break;
            case 4:
                effectPoolFour.put(sprite);
                break;
            case 5:
                effectPoolFive.put(sprite);
                break;
            case 6:
                crateSprite.put(sprite);
                break;
            case 7:
                effectPoolSeven.put(sprite);
                break;
            case 8:
                droneSprite.put(sprite);
                break;
            case 9:
                beamSprite.put(sprite);
                break;
            case 11:
                bonusWeaponPool.put(sprite);
                break;
        }
        sprite.inUse = false;
    }

    // Spawns a marker effect centered on the given point
    private void spawnMarker(byte markerType, int x, int y) {
        Cursor2 marker = null;

        switch (markerType) {
            case 0:
                marker = (Cursor2) clouds.take();
                break;
            case 1:
                marker = (Cursor2) frameSprite.take();
                break;
        }

        if (marker != null) {
            marker.reset();
            marker.inUse = true;
        }

        marker.reset();
        marker.setX(x - (marker.getWidth() / 2));
        marker.setY(y - (marker.getHeight() / 2));
    }

    /**
     * Maps an item type to its pool. Types 15..18 all return the same mixed pool, and other values
     * return null.
     */
    public final EntityList getPool(byte fc) {
        switch (fc) {
            case 0:
                return arrowTowers;
            case 1:
                return cannonTowers;
            case 2:
                return itemPoolTwo;
            case 3:
                return itemPoolThree;
            case 4:
                return itemPoolFour;
            case 5:
                return itemPoolFive;
            case 6:
                return itemPoolSix;
            case 7:
                return itemPoolSeven;
            case 8:
                return itemPoolEight;
            case 9:
                return itemPoolNine;
            case 10:
                return itemPoolTen;
            case 11:
                return itemPoolEleven;
            case 12:
                return itemPoolTwelve;
            case 13:
                return itemPoolThirteen;
            case 14:
                return itemPoolFourteen;
            case 15:
            case 16:
            case 17:
            case 18:
                return sharedItemPool; // shared pool for types 15..18
        }
        return null;
    }

    // Player accessor for external sprites
    public final Cursor getPlayer() {
        return cursor;
    }

    public final int getGameTime() {
        return gameTime;
    }

    public final int getScreenMode() {
        return screenMode;
    }

    public final int getDifficulty() {
        return difficulty;
    }

    protected final void hideNotify() {
        // Only drops the reference here. showNotify always creates and starts a new thread.
        gameThread = null; // Kill thread by setting to null
    }

    protected final void showNotify() {
        // Clear input state
        downPressed = false;
        upPressed = false;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
        altFirePressed = false;
        stopRequested = false;
        // Clearing frameStartTime makes frame timing start fresh after the canvas was hidden.
        frameStartTime = 0L;

        // Start the game now that canvas is visible
        gameThread = new Thread(this);
        gameThread.start();
    }

    private void updateScreenSize() {
        screenWidth = getWidth();
        height = getHeight();
        // A reported height of 144 is treated as 208.
        if (height == 144) {
            height = 208;
        }
    }

}
