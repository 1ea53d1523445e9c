import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that owns every entity list and runs the per-frame update, covering movement,
 * pickups, hits, cursor contact and the bonus timers.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    private static GameScreen instance;
    private Graphics graphics;
    private Thread gameThread;

    private int screenWidth;
    private int height;
    private long frameStartTime = 0;
    private long elapsedTime = 0;

    public byte state = 0;
    private long stateStartTime;
    private int gameTime;
    private int killCount;
    private int levelIndex;
    private int coins;
    private int ammo;
    private int comboCount;
    public int difficulty;
    private int interval = 300;

    private long featureStart;
    private byte bonusPhase;
    private byte bonusCounter;
    private long bonusPhaseStart;
    private ImageStrip backgroundLayer;
    private ImageStrip infoBarFrame;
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
    private Cursor cursor;
    private ImageStrip overlayIcon;
    private int livesRemaining;
    private int score;
    private int actionTimer;
    private long bonusStartTick;
    private long bonusDuration;
    private boolean bonusActive;
    public byte fireLevel;
    public byte bonusWeapon;
    private boolean hideHud;
    private long fireTimer;
    private boolean autoAim;
    public byte difficulty2 = 0;
    private int frameCount2;
    private int frameDelay;

    private int chainCount;

    /**
     * Advances one frame. The order is fixed: move every group, update the cursor and bonus
     * timers, resolve collisions, then check the feature trigger. Collisions therefore always use
     * positions from this frame.
     */
    private void update() {
        // The first call only records a start time and skips the frame, because there is no
        // previous frame to measure a delta from.
        if (frameStartTime == 0L) {
            frameStartTime = System.currentTimeMillis();
            return;
        }

        // Clamp the frame delta so a long pause does not cause a huge jump.
        int deltaTime;
        // For example, a 1500 ms stall is treated as 200 ms. Timers and fixed-point movement then
        // advance at most five frames' worth at 40 ms each.
        if ((deltaTime = (int) (System.currentTimeMillis() - frameStartTime)) > 200) {
            deltaTime = 200;
        }

        frameStartTime = System.currentTimeMillis();

        gameTime += deltaTime;
        // frameCount2 is a fixed-point offset that grows with frameDelay times elapsed
        // milliseconds, so its speed does not depend on the frame rate.
        frameCount2 += FixedMath.mul(frameDelay, deltaTime);
        // The offset wraps back by 512 only after it passes 512 plus the screen height. With
        // height 320, an integer value of 833 becomes 321. This keeps it within one 512 period
        // above the visible height, and the jump is never seen.
        if (FixedMath.toInt(frameCount2) > 512 + height) {
            frameCount2 = FixedMath.toFixed(FixedMath.toInt(frameCount2) - 512);
        }

        // Background groups use type 0 for clouds and type 1 for frameSprite. When tick returns
        // false, the entity is unlinked from the list that matches its type and then marked
        // inactive.
        for (int group = 0; group < 2;) {
            Sprite2 entity = null;

            switch (group) {
            case 0:
                entity = clouds.first();
                break;
            case 1:
                entity = frameSprite.first();
                break;
            default:
                break;
            }

            Sprite2 next;
            for (; entity != null;) {
                if (entity.tick(deltaTime)) {
                    entity = entity.next();
                    continue;
                }

                // The successor must be read before removal, because removal unlinks the entity
                // and its next() can no longer be trusted.
                next = entity.next();

                Cursor2 cursor2 = (Cursor2) entity;

                GameScreen game = this;

                switch (cursor2.getType()) {
                case 0:
                    game.clouds.remove(cursor2);
                    break;
                case 1:
                    game.frameSprite.remove(cursor2);
                    break;
                default:
                    break;
                }

                cursor2.active = false;
                entity = next;
            }

            group++;
        }

        // Pickup and effect groups. An entity whose tick returns false goes back through
        // releaseEffect. The successor is always taken first, for the same reason as above.
        for (int group = 0; group < 10;) {
            Sprite2 entity = null;

            switch (group) {
            case 0:
                entity = blasts.first();
                break;
            case 1:
                entity = barracks.first();
                break;
            case 2:
                entity = effectPoolThree.first();
                break;
            case 3:
                entity = effectPoolFour.first();
                break;
            case 4:
                entity = effectPoolFive.first();
                break;
            case 5:
                entity = crateSprite.first();
                break;
            case 6:
                entity = effectPoolSeven.first();
                break;
            case 7:
                entity = droneSprite.first();
                break;
            case 8:
                entity = beamSprite.first();
                break;
            case 9:
                entity = bonusWeaponPool.first();
                break;
            default:
                break;
            }

            while (entity != null) {
                if (!entity.tick(deltaTime)) {
                    Sprite2 next = entity.next();
                    releaseEffect((Actor) entity);
                    entity = next;
                } else {
                    entity = entity.next();
                }
            }

            group++;
        }

        // Player shot groups. Finished shots go back through releaseSprite.
        for (int group = 0; group < 4;) {
            Sprite2 entity = null;

            switch (group) {
            case 0:
                entity = basicBullets.first();
                break;
            case 1:
                entity = enemies.first();
                break;
            case 2:
                entity = enemyPool.first();
                break;
            case 3:
                entity = bombs.first();
                break;
            default:
                break;
            }

            while (entity != null) {
                if (!entity.tick(deltaTime)) {
                    Sprite2 next = entity.next();
                    releaseSprite((Enemy) entity);
                    entity = next;
                } else {
                    entity = entity.next();
                }
            }

            group++;
        }

        // Hostile projectile groups, also released through releaseSprite when their tick ends.
        for (int group = 0; group < 10;) {
            Sprite2 entity = null;

            switch (group) {
            case 0:
                entity = lightEnemies.first();
                break;
            case 1:
                entity = debrisPool.first();
                break;
            case 2:
                entity = bombSprites.first();
                break;
            case 3:
                entity = logoSprite.first();
                break;
            case 4:
                entity = alienSprites.first();
                break;
            case 5:
                entity = arrowSprite.first();
                break;
            case 6:
                entity = ghostEnemies.first();
                break;
            case 7:
                entity = debrisSprites.first();
                break;
            case 8:
                entity = bossBulletsA.first();
                break;
            case 9:
                entity = backButtonSprite.first();
                break;
            default:
                break;
            }

            while (entity != null) {
                if (!entity.tick(deltaTime)) {
                    Sprite2 next = entity.next();
                    releaseSprite((Enemy) entity);
                    entity = next;
                } else {
                    entity = entity.next();
                }
            }

            group++;
        }

        // Target groups, released through releaseItem when their tick ends.
        for (int group = 0; group < 16;) {
            Sprite2 entity = null;

            switch (group) {
            case 0:
                entity = arrowTowers.first();
                break;
            case 1:
                entity = cannonTowers.first();
                break;
            case 2:
                entity = enemyGroupA.first();
                break;
            case 3:
                entity = enemyGroupB.first();
                break;
            case 4:
                entity = ammoSprite.first();
                break;
            case 5:
                entity = asteroidSprite.first();
                break;
            case 6:
                entity = accountPanel.first();
                break;
            case 7:
                entity = enemyGroupF.first();
                break;
            case 8:
                entity = alienSprite.first();
                break;
            case 9:
                entity = debrisSprite.first();
                break;
            case 10:
                entity = boltTowers.first();
                break;
            case 11:
                entity = coinSprite.first();
                break;
            case 12:
                entity = catapultTowers.first();
                break;
            case 13:
                entity = ballistaTowers.first();
                break;
            case 14:
                entity = earthTowers.first();
                break;
            case 15:
                entity = bossPool.first();
                break;
            default:
                break;
            }

            while (entity != null) {
                if (!entity.tick(deltaTime)) {
                    Sprite2 next = entity.next();
                    releaseItem((EnemySprite) entity);
                    entity = next;
                } else {
                    entity = entity.next();
                }
            }

            group++;
        }

        // While hideHud is set, the cursor does not move and collisions are skipped. Play resumes
        // 2000 ms after fireTimer, but only if a life remains, and the bonus clock restarts at
        // that moment.
        if (hideHud) {
            if (livesRemaining > 0 && gameTime - fireTimer > 2000L) {
                hideHud = false;
                bonusStartTick = gameTime;
            }
        } else {
            cursor.tick(deltaTime);

            if (bonusActive) {
                overlayIcon.animate();

                // The final 3000 ms of a bonus set bonusPhase to 23. With a duration of 10000, the
                // phase starts once more than 7000 ms have passed. A bonus lasting exactly 3000
                // never enters that phase.
                if (bonusDuration != 3000L && bonusDuration - 3000L < gameTime - bonusStartTick) {
                    // bonusCounter and bonusPhaseStart are reset only on the first frame of the
                    // phase, so they keep counting across the rest of it.
                    if (bonusPhase == 0) {
                        bonusCounter = 0;
                        bonusPhaseStart = gameTime;
                    }

                    bonusPhase = 23;
                } else {
                    bonusPhase = 0;
                }

                // The bonus ends on the first frame after the whole duration has passed.
                if (bonusDuration < gameTime - bonusStartTick) {
                    bonusActive = false;
                }
            } else {
                bonusPhase = 0;
            }
        }

        // Every collision pass sits inside this block. Losing a life jumps out of it, which skips
        // the remaining checks and the auto-aim burst. The feature check below still runs.
        collisions: {
            if (!hideHud) {
                int tick = deltaTime;

                GameScreen game = this;

                boolean collision = false;
                // 9999 marks that no type-1 shot exploded this frame. Only the first such shot's
                // centre is recorded.
                int firstX = 9999;
                int firstY = 9999;

                for (int slot = 0; slot < 10;) {
                    Sprite2 entity = null;

                    switch (slot) {
                    case 0:
                        entity = game.blasts.first();
                        break;
                    case 1:
                        entity = game.barracks.first();
                        break;
                    case 2:
                        entity = game.effectPoolThree.first();
                        break;
                    case 3:
                        entity = game.effectPoolFour.first();
                        break;
                    case 4:
                        entity = game.effectPoolFive.first();
                        break;
                    case 5:
                        entity = game.crateSprite.first();
                        break;
                    case 6:
                        entity = game.effectPoolSeven.first();
                        break;
                    case 7:
                        entity = game.droneSprite.first();
                        break;
                    case 8:
                        entity = game.beamSprite.first();
                        break;
                    case 9:
                        entity = game.bonusWeaponPool.first();
                        break;
                    default:
                        break;
                    }

                    while (entity != null) {
                        // The collision flag tells the loop the entity was released and entity
                        // already points at its successor. Advancing again would skip a list
                        // member.
                        collision = false;

                        entity.updateBounds();

                        if (RandomUtil.intersects(game.cursor.boundX, game.cursor.boundY, game.cursor.boundWidth, game.cursor.boundHeight, entity.boundX, entity.boundY, entity.boundWidth, entity.boundHeight)) {
                            Sprite2 next = entity.next();

                            collision = true;

                            // Type 1 is a random pickup; a longer chain widens the range of possible pickups.
                            if (entity.getType() == 1) {
                                int roll;

                                if (game.chainCount < 10) {
                                    roll = RandomUtil.random(1, 4);
                                } else if (game.chainCount < 16) {
                                    roll = RandomUtil.random(1, 5);
                                } else if (game.chainCount < 20) {
                                    roll = RandomUtil.random(1, 6);
                                } else if (game.chainCount < 26) {
                                    roll = RandomUtil.random(1, 7);
                                } else if (game.chainCount < 30) {
                                    roll = RandomUtil.random(1, 8);
                                } else {
                                    roll = RandomUtil.random(1, 9);
                                }

                                if (roll == 1) {
                                    game.handleScoreEvent(2);
                                } else if (roll == 2) {
                                    game.handleScoreEvent(4);
                                } else if (roll == 3) {
                                    game.handleScoreEvent(7);
                                } else if (roll == 4) {
                                    game.handleScoreEvent(8);
                                } else if (roll == 5) {
                                    game.handleScoreEvent(5);
                                } else if (roll == 6) {
                                    game.handleScoreEvent(9);
                                } else if (roll == 7) {
                                    game.handleScoreEvent(3);
                                } else if (roll == 8) {
                                    game.handleScoreEvent(6);
                                } else if (roll == 9) {
                                    game.handleScoreEvent(11);
                                }
                            } else {
                                // Any other pickup type is passed straight through as the score
                                // event number.
                                game.handleScoreEvent((int) entity.getType());
                            }

                            game.releaseEffect((Actor) entity);
                            entity = next;
                        }

                        if (!collision) {
                            entity = entity.next();
                        }
                    }

                    slot++;
                }

                for (int slot = 0; slot < 4;) {
                    Enemy enemy = null;

                    switch (slot) {
                    case 0:
                        enemy = (Enemy) game.basicBullets.first();
                        break;
                    case 1:
                        enemy = (Enemy) game.enemies.first();
                        break;
                    case 2:
                        enemy = (Enemy) game.enemyPool.first();
                        break;
                    case 3:
                        enemy = (Enemy) game.bombs.first();
                        break;
                    default:
                        break;
                    }

                    // Each player shot is tested first against the target groups in order, then
                    // against hostile projectiles. It stops at the first hit that consumes it.
                    for (; enemy != null;) {
                        collision = false;

                        enemy.updateBounds();

                        for (int index = 0; index < 16;) {
                            Sprite2 entity = null;

                            switch (index) {
                            case 0:
                                entity = game.arrowTowers.first();
                                break;
                            case 1:
                                entity = game.cannonTowers.first();
                                break;
                            case 2:
                                entity = game.enemyGroupA.first();
                                break;
                            case 3:
                                entity = game.enemyGroupB.first();
                                break;
                            case 4:
                                entity = game.ammoSprite.first();
                                break;
                            case 5:
                                entity = game.asteroidSprite.first();
                                break;
                            case 6:
                                entity = game.accountPanel.first();
                                break;
                            case 7:
                                entity = game.enemyGroupF.first();
                                break;
                            case 8:
                                entity = game.alienSprite.first();
                                break;
                            case 9:
                                entity = game.debrisSprite.first();
                                break;
                            case 10:
                                entity = game.boltTowers.first();
                                break;
                            case 11:
                                entity = game.coinSprite.first();
                                break;
                            case 12:
                                entity = game.catapultTowers.first();
                                break;
                            case 13:
                                entity = game.ballistaTowers.first();
                                break;
                            case 14:
                                entity = game.earthTowers.first();
                                break;
                            case 15:
                                entity = game.bossPool.first();
                                break;
                            default:
                                break;
                            }

                            for (; entity != null;) {
                                entity.updateBounds();

                                if (RandomUtil.intersects(enemy.boundX, enemy.boundY, enemy.boundWidth, enemy.boundHeight, entity.boundX, entity.boundY, entity.boundWidth, entity.boundHeight)) {
                                    // takeHit returns false when the target is destroyed. The
                                    // target then pays its score, leaves a type-0 marker at its
                                    // centre, and is released. A surviving target gets a type-1
                                    // marker at the shot instead.
                                    if (!((EnemySprite) entity).takeHit(enemy.getDamage(), enemy)) {
                                        game.score += ((EnemySprite) entity).scoreValue;

                                        // Every kill except one made by a type-1 shot counts
                                        // toward actionTimer, which drives the feature trigger at
                                        // the end of the frame.
                                        if (enemy.getType() != 1) {
                                            game.actionTimer++;
                                        }

                                        game.spawnMarker((byte) 0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);

                                        ((EnemySprite) entity).onDestroyed();
                                        game.releaseItem((EnemySprite) entity);
                                    } else {
                                        game.spawnMarker((byte) 1, enemy.getX() + enemy.getWidth() / 2, enemy.getY() + enemy.getHeight() / 2);
                                    }

                                    // Type 3 shots pass through everything except the last four groups.
                                    if (enemy.getType() != 3 || index == 12 || index == 13 || index == 14 || index == 15) {
                                        // Only an undetonated type-1 shot records its centre, and
                                        // that centre later seeds the auto-aim burst.
                                        if (enemy.getType() == 1 && !enemy.detonated) {
                                            firstX = enemy.getX() + enemy.getWidth() / 2;
                                            firstY = enemy.getY() + enemy.getHeight() / 2;
                                        }

                                        // Read next before releaseSprite unlinks the shot. The
                                        // inner break leaves the target scan once the shot is
                                        // gone.
                                        Enemy other = (Enemy) enemy.next();
                                        collision = true;
                                        game.releaseSprite(enemy);
                                        enemy = other;
                                        break;
                                    }
                                }

                                entity = entity.next();
                            }

                            if (collision) {
                                break;
                            }

                            index++;
                        }

                        // Shot against hostile projectile. Both take damage from each other. Only
                        // one hit marker is drawn, preferring the shot's.
                        if (!collision) {
                            for (int index = 0; index < 9;) {
                                Enemy other = null;

                                switch (index) {
                                case 0:
                                    other = (Enemy) game.lightEnemies.first();
                                    break;
                                case 1:
                                    other = (Enemy) game.debrisPool.first();
                                    break;
                                case 2:
                                    other = (Enemy) game.bombSprites.first();
                                    break;
                                case 3:
                                    other = (Enemy) game.alienSprites.first();
                                    break;
                                case 4:
                                    other = (Enemy) game.arrowSprite.first();
                                    break;
                                case 5:
                                    other = (Enemy) game.ghostEnemies.first();
                                    break;
                                case 6:
                                    other = (Enemy) game.debrisSprites.first();
                                    break;
                                case 7:
                                    other = (Enemy) game.bossBulletsA.first();
                                    break;
                                case 8:
                                    other = (Enemy) game.backButtonSprite.first();
                                    break;
                                default:
                                    break;
                                }

                                for (; other != null;) {
                                    other.updateBounds();

                                    if (RandomUtil.intersects(enemy.boundX, enemy.boundY, enemy.boundWidth, enemy.boundHeight, other.boundX, other.boundY, other.boundWidth, other.boundHeight)) {
                                        boolean blockedA = !enemy.takeHit(other.getDamage());
                                        boolean blockedB = !other.takeHit(enemy.getDamage());

                                        if (blockedA) {
                                            game.spawnMarker((byte) 1, enemy.getX() + enemy.getWidth() / 2, enemy.getY() + enemy.getHeight() / 2);
                                        } else if (blockedB) {
                                            game.spawnMarker((byte) 1, other.getX() + other.getWidth() / 2, other.getY() + other.getHeight() / 2);
                                        }

                                        // Either or both may be released in one contact. Only the
                                        // hostile projectile pays its score.
                                        if (blockedA) {
                                            collision = true;
                                            Enemy nextEnemy = (Enemy) enemy.next();
                                            game.releaseSprite(enemy);
                                            enemy = nextEnemy;
                                        }

                                        if (blockedB) {
                                            collision = true;
                                            game.score += other.scoreValue;
                                            game.releaseSprite(other);
                                        }

                                        if (collision) {
                                            break;
                                        }
                                    }

                                    other = (Enemy) other.next();
                                }

                                if (collision) {
                                    break;
                                }

                                index++;
                            }

                            if (!collision) {
                                enemy = (Enemy) enemy.next();
                            }
                        }
                    }

                    slot++;
                }

                // The beam above the cursor damages everything it touches over time.
                if (game.cursor.bonusActive) {
                    int x = game.cursor.getX() + 11 - 2;
                    int y = game.cursor.getY() - 100;
                    int bonusDamage = 15;
                    int rollMax = FixedMath.toFixed(bonusDamage);
                    // Beam damage is scaled by the frame's milliseconds, so a long frame deals
                    // proportionally more, up to the 200 ms cap.
                    int damage = FixedMath.mul(rollMax, tick);

                    for (int index = 0; index < 16;) {
                        Sprite2 entity = null;

                        switch (index) {
                        case 0:
                            entity = game.arrowTowers.first();
                            break;
                        case 1:
                            entity = game.cannonTowers.first();
                            break;
                        case 2:
                            entity = game.enemyGroupA.first();
                            break;
                        case 3:
                            entity = game.enemyGroupB.first();
                            break;
                        case 4:
                            entity = game.ammoSprite.first();
                            break;
                        case 5:
                            entity = game.asteroidSprite.first();
                            break;
                        case 6:
                            entity = game.accountPanel.first();
                            break;
                        case 7:
                            entity = game.enemyGroupF.first();
                            break;
                        case 8:
                            entity = game.alienSprite.first();
                            break;
                        case 9:
                            entity = game.debrisSprite.first();
                            break;
                        case 10:
                            entity = game.boltTowers.first();
                            break;
                        case 11:
                            entity = game.coinSprite.first();
                            break;
                        case 12:
                            entity = game.catapultTowers.first();
                            break;
                        case 13:
                            entity = game.ballistaTowers.first();
                            break;
                        case 14:
                            entity = game.earthTowers.first();
                            break;
                        case 15:
                            entity = game.bossPool.first();
                            break;
                        default:
                            break;
                        }

                        while (entity != null) {
                            collision = false;
                            entity.updateBounds();

                            if (RandomUtil.intersects(x, y, 2, 100, entity.boundX, entity.boundY, entity.boundWidth, entity.boundHeight)) {
                                EnemySprite sprite = (EnemySprite) entity;
                                int amount = damage;
                                EnemySprite sprite1 = sprite;

                                boolean alive;

                                // Invulnerable targets take no beam damage and are never destroyed
                                // by it, but they can still show the hit marker.
                                if (!sprite.invulnerable) {
                                    sprite1.health -= amount;
                                    if (sprite1.health <= 0) {
                                        alive = false;
                                    } else {
                                        alive = true;
                                    }
                                } else {
                                    alive = true;
                                }

                                if (!alive) {
                                    game.score += ((EnemySprite) entity).scoreValue;
                                    game.actionTimer++;
                                    game.spawnMarker((byte) 0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                                    ((EnemySprite) entity).onDestroyed();
                                    collision = true;
                                    Sprite2 next = entity.next();
                                    game.releaseItem((EnemySprite) entity);
                                    entity = next;
                                } else if (700L < game.gameTime - ((EnemySprite) entity).lastHitTime) {
                                    ((EnemySprite) entity).lastHitTime = game.gameTime;
                                    game.spawnMarker((byte) 1, x + 1, entity.getY() + entity.getHeight());
                                }
                            }

                            if (!collision) {
                                entity = entity.next();
                            }
                        }

                        index++;
                    }

                    for (int index = 0; index < 9;) {
                        Enemy enemy = null;

                        switch (index) {
                        case 0:
                            enemy = (Enemy) game.lightEnemies.first();
                            break;
                        case 1:
                            enemy = (Enemy) game.debrisPool.first();
                            break;
                        case 2:
                            enemy = (Enemy) game.bombSprites.first();
                            break;
                        case 3:
                            enemy = (Enemy) game.alienSprites.first();
                            break;
                        case 4:
                            enemy = (Enemy) game.arrowSprite.first();
                            break;
                        case 5:
                            enemy = (Enemy) game.ghostEnemies.first();
                            break;
                        case 6:
                            enemy = (Enemy) game.debrisSprites.first();
                            break;
                        case 7:
                            enemy = (Enemy) game.bossBulletsA.first();
                            break;
                        case 8:
                            enemy = (Enemy) game.backButtonSprite.first();
                            break;
                        default:
                            break;
                        }

                        // Hostile projectiles ignore invulnerability under the beam. Each one
                        // destroyed is worth a flat 10 points.
                        while (enemy != null) {
                            collision = false;
                            enemy.updateBounds();

                            if (RandomUtil.intersects(x, y, 2, 100, enemy.boundX, enemy.boundY, enemy.boundWidth, enemy.boundHeight)) {
                                int amount = damage;

                                Enemy enemy1 = enemy;

                                enemy.health -= amount;

                                boolean alive;
                                if (enemy1.health <= 0) {
                                    alive = false;
                                } else {
                                    alive = true;
                                }

                                if (!alive) {
                                    game.spawnMarker((byte) 1, enemy.getX() + enemy.getWidth() / 2, enemy.getY() + enemy.getHeight() / 2);
                                    collision = true;
                                    game.score += 10;
                                    Enemy nextEnemy = (Enemy) enemy.next();
                                    game.releaseSprite(enemy);
                                    enemy = nextEnemy;
                                } else if (700L < game.gameTime - enemy.lastHitTime) {
                                    enemy.lastHitTime = game.gameTime;
                                    game.spawnMarker((byte) 1, x + 1, enemy.getY() + enemy.getHeight());
                                }
                            }

                            if (!collision) {
                                enemy = (Enemy) enemy.next();
                            }
                        }

                        index++;
                    }
                }

                for (int slot = 0; slot < 16;) {
                    Sprite2 entity = null;

                    switch (slot) {
                    case 0:
                        entity = game.arrowTowers.first();
                        break;
                    case 1:
                        entity = game.cannonTowers.first();
                        break;
                    case 2:
                        entity = game.enemyGroupA.first();
                        break;
                    case 3:
                        entity = game.enemyGroupB.first();
                        break;
                    case 4:
                        entity = game.ammoSprite.first();
                        break;
                    case 5:
                        entity = game.asteroidSprite.first();
                        break;
                    case 6:
                        entity = game.accountPanel.first();
                        break;
                    case 7:
                        entity = game.enemyGroupF.first();
                        break;
                    case 8:
                        entity = game.alienSprite.first();
                        break;
                    case 9:
                        entity = game.debrisSprite.first();
                        break;
                    case 10:
                        entity = game.boltTowers.first();
                        break;
                    case 11:
                        entity = game.coinSprite.first();
                        break;
                    case 12:
                        entity = game.catapultTowers.first();
                        break;
                    case 13:
                        entity = game.ballistaTowers.first();
                        break;
                    case 14:
                        entity = game.earthTowers.first();
                        break;
                    case 15:
                        entity = game.bossPool.first();
                        break;
                    default:
                        break;
                    }

                    // Contact between a target and the cursor. It counts only when the target's
                    // top is above the screen height minus half its own height, so targets mostly
                    // below the bottom edge are ignored.
                    while (entity != null) {
                        collision = false;

                        entity.updateBounds();

                        if (RandomUtil.intersects(game.cursor.boundX, game.cursor.boundY, game.cursor.boundWidth, game.cursor.boundHeight, entity.boundX, entity.boundY, entity.boundWidth, entity.boundHeight)
                                && entity.getY() < game.height - entity.getHeight() / 2) {
                            Sprite2 next;

                            // The last four groups survive touching the cursor.
                            if (slot < 12) {
                                next = entity.next();
                                collision = true;
                            } else {
                                next = null;
                            }

                            // While any protection is active, the explosion marker is drawn on the
                            // target. Otherwise it is drawn on the cursor.
                            if (game.bonusActive || game.bonusWeapon != -1) {
                                if (slot < 12) {
                                    game.spawnMarker((byte) 0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                                }
                            } else {
                                game.spawnMarker((byte) 0, game.cursor.getX() + game.cursor.getWidth() / 2, game.cursor.getY() + game.cursor.getHeight() / 2);
                            }

                            if (slot < 12) {
                                ((EnemySprite) entity).onDestroyed();
                                game.releaseItem((EnemySprite) entity);
                                entity = next;
                            }

                            // Without the timed bonus, the bonus weapon acts as a shield. At -1 a
                            // life is lost. At 0 it becomes a random weapon 1 or 2. Any other
                            // value drops back to -1.
                            if (!game.bonusActive) {
                                if (game.bonusWeapon == -1) {
                                    game.loseLife();
                                    break collisions;
                                }

                                if (game.bonusWeapon == 0) {
                                    game.bonusWeapon = (byte) RandomUtil.random(1, 2);
                                } else {
                                    game.bonusWeapon = -1;
                                }
                            } else if (slot < 12) {
                                game.score += 100;
                            }
                        }

                        if (!collision) {
                            entity = entity.next();
                        }
                    }

                    slot++;
                }

                // This hostile scan covers ten groups, including logoSprite, which the
                // shot-versus-projectile scan leaves out.
                for (int slot = 0; slot < 10;) {
                    Enemy enemy = null;

                    switch (slot) {
                    case 0:
                        enemy = (Enemy) game.lightEnemies.first();
                        break;
                    case 1:
                        enemy = (Enemy) game.debrisPool.first();
                        break;
                    case 2:
                        enemy = (Enemy) game.bombSprites.first();
                        break;
                    case 3:
                        enemy = (Enemy) game.logoSprite.first();
                        break;
                    case 4:
                        enemy = (Enemy) game.alienSprites.first();
                        break;
                    case 5:
                        enemy = (Enemy) game.arrowSprite.first();
                        break;
                    case 6:
                        enemy = (Enemy) game.ghostEnemies.first();
                        break;
                    case 7:
                        enemy = (Enemy) game.debrisSprites.first();
                        break;
                    case 8:
                        enemy = (Enemy) game.bossBulletsA.first();
                        break;
                    case 9:
                        enemy = (Enemy) game.backButtonSprite.first();
                        break;
                    default:
                        break;
                    }

                    while (enemy != null) {
                        collision = false;

                        enemy.updateBounds();

                        // Uses the same screen-bottom rule and shield handling as target contact.
                        // The projectile is always released, and under the timed bonus it pays 50
                        // points.
                        if (RandomUtil.intersects(game.cursor.boundX, game.cursor.boundY, game.cursor.boundWidth, game.cursor.boundHeight, enemy.boundX, enemy.boundY, enemy.boundWidth, enemy.boundHeight)
                                && enemy.getY() < game.height - enemy.getHeight() / 2) {
                            Enemy enemyNext = (Enemy) enemy.next();

                            collision = true;

                            if (!game.bonusActive) {
                                game.spawnMarker((byte) 0, game.cursor.getX() + game.cursor.getWidth() / 2, game.cursor.getY() + game.cursor.getHeight() / 2);
                            } else {
                                game.spawnMarker((byte) 1, enemy.getX() + enemy.getWidth() / 2, enemy.getY() + enemy.getHeight() / 2);
                            }

                            game.releaseSprite(enemy);
                            enemy = enemyNext;

                            if (!game.bonusActive) {
                                if (game.bonusWeapon == -1) {
                                    game.loseLife();
                                    break collisions;
                                }

                                if (game.bonusWeapon == 0) {
                                    game.bonusWeapon = (byte) RandomUtil.random(1, 2);
                                } else {
                                    game.bonusWeapon = -1;
                                }
                            } else {
                                game.score += 50;
                            }
                        }

                        if (!collision) {
                            enemy = (Enemy) enemy.next();
                        }
                    }

                    slot++;
                }

                // Auto-aim fires one burst per frame, at the first type-1 shot that exploded.
                if (firstX != 9999 && game.autoAim) {
                    game.spawnBurst(firstX, firstY, false);
                }
            }
        }

        // The feature starts only once, while difficulty2 is still 0, after at least ten counted
        // kills. It picks a random variant and records its start time.
        if (difficulty2 == 0 && actionTimer >= 10) {
            featureStart = gameTime;
            difficulty2 = (byte) RandomUtil.random(1, 3);
        }
    }
}
