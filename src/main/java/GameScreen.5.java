import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static GameScreen instance;
    private int screenWidth;
    private int height;
    private long frameStartTime = 0L;
    private int frameCount = 0;
    private long elapsedTime = 0L;
    public byte state = 0;
    private long stateStartTime;
    private int elapsedTime2;
    private int killCount;
    private int levelIndex;
    public int difficulty;
    private String errorMessage;
    private long featureStart;
    private ImageStrip backgroundLayer;
    private EntityList enemies;
    private EntityList bombs;
    private EntityList arrowTowers;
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
    private Cursor cursor;
    public byte fireLevel;
    private int spawnInterval = 1000;
    private long lastEventTime;
    private int bonus1Timer;
    private int bonus2Timer;
    private int bonusInterval = 10000;
    private long lastBonusTime;
    private int hitCount;
    private byte pendingKind;
    private int burstTimer;
    private long lastBurst;
    private int bombCount;
    private long bombTimer;
    private int shieldLevel;
    private long lastShotTime;
    private int shotCount;
    private int chainCount;
    private long chainTimer;
    private short combo;
    private short comboC;
    private short comboD;
    private byte animFrame2;
    private long animTimer;
    private boolean exploding;
    private int bossHealth = 2000;
    private long bossTimer;
    private boolean bossActive;
    private short bonusLevel;
    private byte bossPhase;
    public boolean doubleBonus;

    // Runs the spawn script of the current wave while the game is in play state.
    private final void updateLevel() {
        // The whole script runs only in state 3. In any other state, timers are neither read nor
        // restamped.
        if (this.state != 3) {
            return;
        }
        // Both gaps are taken before the intro branch restamps chainTimer. On the tick the intro
        // ends they still hold the old values, but the early return keeps them from being used.
        long sinceEvent = this.elapsedTime2 - this.lastEventTime;
        long sinceChain = this.elapsedTime2 - this.chainTimer;
        // Wave intro: show the wave's message once, then restart the timers after the delay.
        if (this.exploding) {
            // The intro lasts bossHealth milliseconds, 2000 by default, counted from bossTimer.
            // When it ends, chainTimer and the bonus, burst and bomb timers are all restamped to
            // now. Every wave offset below therefore counts from the end of the intro, not from
            // when the wave was chosen. Returning here skips spawning on the tick the intro ends.
            if (this.bossHealth < this.elapsedTime2 - this.bossTimer) {
                this.exploding = false;
                this.chainTimer = this.elapsedTime2;
                this.lastBonusTime = this.chainTimer;
                this.lastBurst = this.chainTimer;
                this.bombTimer = this.chainTimer;
                return;
            }
            // bossActive makes the intro act only once. Without it, setMessage or the wave-11 drop
            // would repeat on every tick until the delay runs out.
            if (!this.bossActive) {
                switch (this.chainCount) {
                    case -8:
                    case -6:
                    case -4:
                    case -2:
                        this.setMessage((byte) 15, "", "");
                        this.bossActive = true;
                        return;
                    case 1:
                        this.setMessage((byte) 17, "", "");
                        this.bossActive = true;
                        return;
                    case 2:
                        this.setMessage((byte) 18, "", "");
                        this.bossActive = true;
                        return;
                    case 3:
                    case 13:
                    case 23:
                    case 33:
                        this.setMessage((byte) 20, "", "");
                        this.bonusLevel = 0;
                        this.bossPhase = 0;
                        this.bossActive = true;
                        return;
                    case 5:
                        this.setMessage((byte) 19, "", "");
                        this.bossActive = true;
                        return;
                    case 6:
                    case 16:
                    case 26:
                    case 36:
                        this.setMessage((byte) 16, "", "");
                        this.bossActive = true;
                        return;
                    case 10:
                    case 20:
                    case 30:
                    case 40:
                        this.setMessage((byte) 21, "", "");
                        this.bossActive = true;
                        return;
                    case 11:
                        { Actor actor;
                        (actor = this.acquireEffect(11)).setX(MathUtils.randomInt(0, this.screenWidth - actor.getWidth()));
                        actor.setY(0);
                        this.bossActive = true;
                        return; }
                    case 15:
                    case 35:
                        this.setMessage((byte) 22, "", "");
                        this.bossActive = true;
                        // This break leaves the switch and reaches the shared return, so it
                        // behaves like the returns in the other cases.
                        break;
                    default:
                }
            }
            return;
        }
        // Periodic bonus drop, picked by wave.
        if (this.bonusInterval < this.elapsedTime2 - this.lastBonusTime) {
            this.lastBonusTime = this.elapsedTime2;
            Actor actor = null;
            switch (this.chainCount) {
                // Waves 1, 10, 20, 30 and 40 never get a periodic bonus drop.
                case 1:
                case 10:
                case 20:
                case 30:
                case 40:
                    break;
                case 2:
                    { int choice;
                    if ((choice = MathUtils.randomInt(1, 3)) == 1) {
                        actor = this.acquireEffect(2);
                    } else if (choice == 2) {
                        actor = this.acquireEffect(4);
                    } else if (choice == 3) {
                        actor = this.acquireEffect(7);
                    }
                    break; }
                case 6:
                case 16:
                case 26:
                case 36:
                    { int chance;
                    // The chance of effect 8 over effect 3 rises by 5 per difficulty step from 80.
                    // At difficulty 4 the sum reaches 100 and is capped to 99, so effect 3 can
                    // always still appear.
                    if ((chance = 80 + this.difficulty * 5) >= 100) {
                        chance = 99;
                    }
                    if (MathUtils.randomInt(1, 100) < chance) {
                        actor = this.acquireEffect(8);
                    } else {
                        actor = this.acquireEffect(3);
                    }
                    break; }
                default: { int choice;
                    // The upper bound of the roll grows with the wave number. Higher choice values
                    // only become reachable in later waves, which unlocks more effects. Below wave
                    // 10, only choices 0 to 4 are drawn.
                    if (this.chainCount < 10) {
                        choice = MathUtils.randomInt(0, 4);
                    } else if (this.chainCount < 16) {
                        choice = MathUtils.randomInt(0, 5);
                    } else if (this.chainCount < 20) {
                        choice = MathUtils.randomInt(0, 6);
                    } else if (this.chainCount < 26) {
                        choice = MathUtils.randomInt(0, 10);
                    } else if (this.chainCount < 30) {
                        choice = MathUtils.randomInt(0, 11);
                    } else if (this.chainCount < 37) {
                        choice = MathUtils.randomInt(0, 12);
                    } else {
                        choice = MathUtils.randomInt(0, 13);
                    }
                    // Choices map to effects as follows: 1→2, 2 or 9→4, 0 or 3→7, 4→8, 5 or 10→5,
                    // 6→9, 7→1, 8→3, 11 or 13→6, 12→11. Several values share an effect, which
                    // weights those effects more heavily.
                    if (choice == 1) {
                        actor = this.acquireEffect(2);
                    } else if (choice != 2 && choice != 9) {
                        if (choice != 3 && choice != 0) {
                            if (choice == 4) {
                                actor = this.acquireEffect(8);
                            } else if (choice != 5 && choice != 10) {
                                if (choice == 6) {
                                    actor = this.acquireEffect(9);
                                } else if (choice == 7) {
                                    actor = this.acquireEffect(1);
                                } else if (choice == 8) {
                                    actor = this.acquireEffect(3);
                                } else if (choice != 11 && choice != 13) {
                                    if (choice == 12) {
                                        actor = this.acquireEffect(11);
                                    }
                                } else {
                                    actor = this.acquireEffect(6);
                                }
                            } else {
                                actor = this.acquireEffect(5);
                            }
                        } else {
                            actor = this.acquireEffect(7);
                        }
                    } else {
                        actor = this.acquireEffect(4);
                    }
                    break; }
            }
            // When no branch picked an effect, actor stays null and nothing is placed. The skipped
            // waves and unmatched choices rely on this.
            if (actor != null) {
                // The x range keeps the whole effect inside the screen width. The effect starts at
                // the top edge.
                actor.setX(MathUtils.randomInt(0, this.screenWidth - actor.getWidth()));
                actor.setY(0);
            }
        }
        // A pending effect drops once, after hitCount milliseconds of the wave have passed.
        // Clearing pendingKind stops it from repeating on the next tick.
        if (this.pendingKind != 0 && this.hitCount < sinceChain) {
            Actor actor;
            (actor = this.acquireEffect(this.pendingKind)).setX(MathUtils.randomInt(0, this.screenWidth - actor.getWidth()));
            actor.setY(0);
            this.pendingKind = 0;
        }
        // burstTimer is a repeat period in milliseconds, and 0 turns the side burst off. Each
        // burst starts one kind-2 sprite just off the left edge, in a band two sprite heights tall
        // below y=15.
        if (this.burstTimer > 0 && this.burstTimer < this.elapsedTime2 - this.lastBurst) {
            EnemySprite sprite;
            (sprite = this.acquireItem(2)).setX(-sprite.width);
            sprite.setY(MathUtils.randomInt(15, 15 + (sprite.height << 1)));
            sprite.setMode((byte) 1);
            this.lastBurst = this.elapsedTime2;
        }
        // bombCount is a period in milliseconds, and 0 turns it off. Each drop falls straight down
        // at a random speed between 70 and 100.
        if (this.bombCount > 0 && this.bombCount < this.elapsedTime2 - this.bombTimer) {
            EnemySprite sprite;
            (sprite = this.acquireItem(0)).setX(MathUtils.randomInt(0, this.screenWidth - sprite.getWidth()));
            sprite.setY(0);
            sprite.setMode((byte) 1);
            sprite.setVelocity(0, MathUtils.randomInt(70, 100));
            this.bombTimer = this.elapsedTime2;
        }
        // shieldLevel is a period in milliseconds, and 0 turns it off. On each period, shotCount
        // is the percentage chance that a bouncing kind-3 sprite appears. lastShotTime is
        // restamped even when the roll fails, so a miss still waits a full period.
        if (this.shieldLevel > 0 && this.shieldLevel < this.elapsedTime2 - this.lastShotTime) {
            if (MathUtils.randomInt(1, 100) < this.shotCount) {
                EnemySprite sprite;
                (sprite = this.acquireItem(3)).bounceLimit = 6;
                sprite.setMode((byte) 3);
                // The cross-axis speed is at least 20. Its ceiling grows with getDifficulty(), and
                // its sign is random, so the path can slant either way.
                int offset = MathUtils.randomInt(20, 35 + this.getDifficulty());
                if (MathUtils.randomInt(1, 100) > 50) {
                    offset = -offset;
                }
                // The sprite enters from the left edge, the top, or the right edge. Side entries
                // use the upper third of the screen, below y=15, and move inward at 35.
                switch (MathUtils.randomInt(1, 3)) {
                    case 1:
                        sprite.setX(-sprite.getWidth());
                        sprite.setY(MathUtils.randomInt(15, this.height / 3));
                        sprite.setVelocity(35, offset);
                        break;
                    case 2:
                        sprite.setX(MathUtils.randomInt(0, this.screenWidth - sprite.getWidth()));
                        sprite.setY(0);
                        sprite.setVelocity(offset, 35);
                        break;
                    case 3:
                        sprite.setX(this.screenWidth);
                        sprite.setY(MathUtils.randomInt(15, this.height / 3));
                        sprite.setVelocity(-35, offset);
                        break;
                    default:
                }
            }
            this.lastShotTime = this.elapsedTime2;
        }
        // The wave script below runs at most once per spawnInterval milliseconds. Every path
        // through the switch ends at the lastEventTime restamp, which sets the pace of spawning.
        if (sinceEvent < this.spawnInterval) {
            return;
        }
        // Wave-specific spawn pattern.
        EnemySprite sprite = null;
        switch (this.chainCount) {
            // Wave -99 shows its message once, using bonus1Timer as a shown flag. After five
            // seconds the game advances.
            case -99:
                if (sinceChain > 5000L) {
                    this.advanceState(false);
                    break;
                }
                if (this.bonus1Timer == 0) {
                    this.setMessage((byte) 24, "", "");
                    this.bonus1Timer = 1;
                }
                break;
            case -8:
            case -6:
            case -4:
            case -2:
                // Even negative waves stream kind-2 sprites from the left for 35 seconds. The wave
                // then ends only after enemyGroupA is empty.
                if (sinceChain < 35000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(2)).setX(-sprite1.width);
                    sprite1.setY(MathUtils.randomInt(15, this.height / 2));
                    sprite1.setMode((byte) 1);
                    sprite1.setVelocity(MathUtils.randomInt(25, 45), 0);
                } else if (this.enemyGroupA.first() == null) {
                    this.advanceState(false);
                }
                break;
            case -7:
            case -5:
            case -3:
            case -1:
                // Odd negative waves hold one boss at a time. A new boss is made only while
                // bossPool is empty and only during the first five seconds. After that, the wave
                // ends once the pool is empty.
                if (sinceChain < 5000L) {
                    if (this.bossPool.first() == null) {
                        int kind;
                        // The wave picks the boss kind: -1→15, -3→16, -5→17, -7→18. Any other
                        // value falls back to 15.
                        if (this.chainCount != -1) {
                            if (this.chainCount == -3) {
                                kind = 16;
                            } else if (this.chainCount == -5) {
                                kind = 17;
                            } else if (this.chainCount == -7) {
                                kind = 18;
                            } else {
                                kind = 15;
                            }
                        } else {
                            kind = 15;
                        }
                        EnemySprite sprite1;
                        (sprite1 = this.acquireItem(kind)).setX(this.screenWidth / 2 - sprite1.getWidth() / 2);
                        sprite1.setY(15 - sprite1.getHeight());
                        // The mode follows the same wave order as the kind, from 25 for wave -1 up
                        // to 28 for wave -7.
                        if (this.chainCount == -1) {
                            sprite1.setMode((byte) 25);
                        } else if (this.chainCount == -3) {
                            sprite1.setMode((byte) 26);
                        } else if (this.chainCount == -5) {
                            sprite1.setMode((byte) 27);
                        } else if (this.chainCount == -7) {
                            sprite1.setMode((byte) 28);
                        }
                        sprite1.setVelocity(0, 30);
                    }
                } else if (this.bossPool.first() == null) {
                    this.advanceState(false);
                }
                break;
            case 1:
                // Wave 1 drops kind-4 sprites for 40 seconds. The behaviour mode changes over
                // time: pure mode 1 for the first 10 seconds, a 50/50 mix with mode 5 until 20
                // seconds, then mode 5 only.
                if (sinceChain < 40000L) {
                    (sprite = this.acquireItem(4)).setX(MathUtils.randomInt(0, this.screenWidth - sprite.getWidth()));
                    sprite.setY(0);
                }
                if (this.elapsedTime2 - this.chainTimer < 10000L) {
                    sprite.setMode((byte) 1);
                    // Only at difficulty 0 does a sprite sometimes start with its cooldown
                    // cleared. The chance falls from 80 to 70 to 60 across the three phases.
                    if (MathUtils.randomInt(1, 100) < 80 && this.difficulty == 0) {
                        sprite.resetCooldown(0);
                    }
                } else if (this.elapsedTime2 - this.chainTimer < 20000L) {
                    if (MathUtils.randomInt(1, 100) < 50) {
                        sprite.setMode((byte) 1);
                    } else {
                        sprite.setMode((byte) 5);
                    }
                    if (MathUtils.randomInt(1, 100) < 70 && this.difficulty == 0) {
                        sprite.resetCooldown(0);
                    }
                } else if (this.elapsedTime2 - this.chainTimer < 40000L) {
                    sprite.setMode((byte) 5);
                    if (MathUtils.randomInt(1, 100) < 60 && this.difficulty == 0) {
                        sprite.resetCooldown(0);
                    }
                } else if (this.ammoSprite.first() == null) {
                    this.advanceState(false);
                }
                break;
            case 2: {
                // Wave 2 spawns in three bursts, separated by quiet windows from 10 to 12 seconds
                // and from 22 to 24 seconds. After 29 seconds it waits for ammoSprite to empty.
                if (sinceChain > 29000L) {
                    if (this.ammoSprite.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 10000L && sinceChain <= 12000L) || (sinceChain > 22000L && sinceChain <= 24000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireItem(4)).setMode((byte) 1);
                sprite1.setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                sprite1.setY(0);
                // At difficulty 0, three quarters of spawns start with no cooldown. All others
                // wait 2500 ms.
                if (MathUtils.randomInt(1, 100) < 75 && this.difficulty == 0) {
                    sprite1.resetCooldown(0);
                } else {
                    sprite1.resetCooldown(2500);
                }
                // Each burst overrides the random x from above. The first burst enters from x=-16,
                // just off the left edge, and moves right and down. The second enters from the
                // right edge, moving left.
                if (sinceChain <= 10000L) {
                    sprite1.setX(-16);
                    sprite1.setVelocity(60, 70);
                } else if (sinceChain > 12000L && sinceChain <= 22000L) {
                    sprite1.setX(this.screenWidth);
                    sprite1.setVelocity(-60, 70);
                } else if (sinceChain > 24000L && sinceChain <= 29000L) {
                    // The last burst sends a pair, one from each side. The random x given to
                    // sprite2 is immediately replaced by the right edge.
                    sprite1.setX(-16);
                    sprite1.setVelocity(60, 70);
                    EnemySprite sprite2;
                    (sprite2 = this.acquireItem(4)).setMode((byte) 1);
                    sprite2.setX(MathUtils.randomInt(0, this.screenWidth - sprite2.getWidth()));
                    sprite2.setY(0);
                    sprite2.setX(this.screenWidth);
                    sprite2.setVelocity(-60, 70);
                }
                break; }
            case 3:
            case 13:
            case 23:
            case 33:
                { int limit;
                if (this.chainCount == 23) {
                    limit = (this.animFrame2 - 1) * 8000;
                } else {
                    limit = (this.animFrame2 - 1) * 6000;
                }
                int frame = this.animFrame2;
                // Waves 13 and 33 mirror the column order (6 minus the volley), so their first
                // volley uses column 5 and their last uses column 1.
                if (this.chainCount == 13 || this.chainCount == 33) {
                    frame = 6 - frame;
                }
                // After five volleys no more are made. Each wave then ends only when its own list
                // is empty.
                if (this.animFrame2 > 5) {
                    if (this.chainCount == 3 && this.ammoSprite.first() == null) {
                        this.advanceState(false);
                    } else if (this.chainCount == 13 && this.accountPanel.first() == null) {
                        this.advanceState(false);
                    } else if (this.chainCount == 23 && this.alienSprite.first() == null) {
                        this.advanceState(false);
                    } else if (this.chainCount == 33 && this.boltTowers.first() == null) {
                        this.advanceState(false);
                    }
                } else if (limit < sinceChain) {
                    // Columns 1 to 5 sit at 1/4, 1/2, 3/4, 1/3 and 2/3 of the width. On a 240-wide
                    // screen that is 60, 120, 180, 80 and 160.
                    int startX = 0;
                    if (frame == 1) {
                        startX = this.screenWidth / 4;
                    } else if (frame == 2) {
                        startX = this.screenWidth / 2;
                    } else if (frame == 3) {
                        startX = this.screenWidth - this.screenWidth / 4;
                    } else if (frame == 4) {
                        startX = this.screenWidth / 3;
                    } else if (frame == 5) {
                        startX = this.screenWidth / 3 << 1;
                    }
                    this.doubleBonus = true;
                    for (int index = 0; index < 5; index++) {
                        if (this.chainCount == 3) {
                            sprite = this.acquireItem(4);
                            if (MathUtils.randomInt(1, 100) < 60 && this.difficulty == 0) {
                                sprite.resetCooldown(0);
                            }
                        } else if (this.chainCount == 13) {
                            (sprite = this.acquireItem(6)).resetCooldown(3500);
                        } else if (this.chainCount == 23) {
                            sprite = this.acquireItem(8);
                        } else if (this.chainCount == 33) {
                            sprite = this.acquireItem(10);
                        }
                        // Subtracting half the sprite width centres each sprite on the column.
                        sprite.setX(startX - sprite.width / 2);
                        sprite.setY(0);
                        sprite.setMode((byte) 7);
                        sprite.setTarget(0, this.height - 36);
                        // facing records which volley a sprite belongs to.
                        sprite.facing = this.animFrame2;
                        // The five sprites of a volley fan out by their x speeds while all falling
                        // at 100. Waves 3 and 13 spread symmetrically around 0. The other two
                        // waves lean right, from 0 to 20.
                        if (this.chainCount == 3 || this.chainCount == 13) {
                            if (index == 0) {
                                sprite.setVelocity(0, 100);
                            } else if (index == 1) {
                                sprite.setVelocity(-5, 100);
                            } else if (index == 2) {
                                sprite.setVelocity(-10, 100);
                            } else if (index == 3) {
                                sprite.setVelocity(5, 100);
                            } else if (index == 4) {
                                sprite.setVelocity(10, 100);
                            }
                        } else if (index == 0) {
                            sprite.setVelocity(10, 100);
                        } else if (index == 1) {
                            sprite.setVelocity(5, 100);
                        } else if (index == 2) {
                            sprite.setVelocity(0, 100);
                        } else if (index == 3) {
                            sprite.setVelocity(15, 100);
                        } else if (index == 4) {
                            sprite.setVelocity(20, 100);
                        }
                    }
                    // The volley counter advances only after a volley is spawned, which pushes the
                    // next due time back by one period.
                    this.animFrame2++;
                    this.bossPhase = 0;
                }
                break; }
            case 4: {
                // For 30 seconds, wave 4 drops a pair of mode-6 sprites at 1/3 and 2/3 of the
                // width, aimed 54 pixels above the bottom. It then waits for ammoSprite to empty.
                if (sinceChain > 30000L) {
                    if (this.ammoSprite.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireItem(4)).setMode((byte) 6);
                sprite1.setX(this.screenWidth / 3);
                sprite1.setY(0);
                sprite1.setTarget(0, this.height - 54);
                if (MathUtils.randomInt(1, 100) < 70 && this.difficulty == 0) {
                    sprite1.resetCooldown(0);
                }
                EnemySprite sprite2;
                (sprite2 = this.acquireItem(4)).setMode((byte) 6);
                sprite2.setX(this.screenWidth / 3 << 1);
                sprite2.setY(0);
                sprite2.setTarget(0, this.height - 54);
                // This is the early-exit form of the difficulty-0, 70 % no-cooldown roll used for
                // sprite1 above.
                if (MathUtils.randomInt(1, 100) >= 70 || this.difficulty != 0) {
                    break;
                }
                sprite2.resetCooldown(0);
                break; }
            case 5:
            case 15: { int kind;
                // Wave 5 uses kind 4 and wave 15 uses kind 6. The timing is the same for both:
                // left entries until 10 seconds, a pause until 15, right entries until 25, then a
                // wait for three lists to empty.
                if (this.chainCount == 5) {
                    kind = 4;
                } else {
                    kind = 6;
                }
                if (sinceChain <= 10000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(kind)).setX(30);
                    sprite1.setY(0);
                    sprite1.setMode((byte) 8);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 2);
                    sprite1.setStep(100, 0);
                    if (this.chainCount == 5 && MathUtils.randomInt(1, 100) < 75 && this.difficulty == 0) {
                        sprite1.resetCooldown(0);
                    }
                    // A kind-7 escort appears only while none exists. In wave 5 it waits until
                    // five seconds in, while wave 15 gets one immediately.
                    if (this.enemyGroupF.first() == null && (this.chainCount == 15 || sinceChain > 5000L)) {
                        EnemySprite sprite2;
                        (sprite2 = this.acquireItem(7)).setX(MathUtils.randomInt(0, this.screenWidth - sprite2.getWidth()));
                        sprite2.setY(0);
                        sprite2.setMode((byte) 2);
                        sprite2.setVelocity(30, 40);
                        sprite2.setShotDelay(2000);
                    }
                } else {
                    if (sinceChain > 10000L && sinceChain <= 15000L) {
                        break;
                    }
                    if (sinceChain > 15000L && sinceChain < 25000L) {
                        EnemySprite sprite1;
                        (sprite1 = this.acquireItem(kind)).setX(this.screenWidth - 40);
                        sprite1.setY(0);
                        sprite1.setMode((byte) 9);
                        sprite1.setTarget(this.screenWidth / 2, this.height / 2);
                        sprite1.setStep(100, 0);
                        if (this.chainCount == 5 && MathUtils.randomInt(1, 100) < 60 && this.difficulty == 0) {
                            sprite1.resetCooldown(0);
                        }
                        if (this.enemyGroupF.first() == null) {
                            EnemySprite sprite2;
                            (sprite2 = this.acquireItem(7)).setX(MathUtils.randomInt(0, this.screenWidth - sprite2.getWidth()));
                            sprite2.setY(0);
                            sprite2.setMode((byte) 2);
                            sprite2.setVelocity(30, 40);
                            sprite2.setShotDelay(2000);
                        }
                    } else if (this.enemyGroupF.first() == null && this.ammoSprite.first() == null && this.accountPanel.first() == null) {
                        this.advanceState(false);
                    }
                }
                break; }
            case 6:
            case 16:
            case 26:
            // Waves 6, 16, 26 and 36 ramp up in twelve steps. Each time another 5000 ms of the
            // wave has passed, animFrame2 rises and spawnInterval drops by 50 ms. Starting from
            // the default 1000, twelve steps leave 400 ms between drops.
            case 36: { int threshold = (this.animFrame2 - 1) * 5000;
            // Once animFrame2 passes 12, no more drops are made and the wave ends when arrowTowers
            // is empty.
            if (this.animFrame2 > 12) {
                if (this.arrowTowers.first() == null) {
                    this.advanceState(false);
                }
            } else {
                if (sinceChain > threshold) {
                    this.animFrame2++;
                    this.spawnInterval -= 50;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireItem(0)).setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                sprite1.setY(0);
                sprite1.setMode((byte) 1);
                // The chance of a second escort is 25 % plus 5 per difficulty step. At difficulty
                // 2 it is 35.
                int chance = 25 + this.difficulty * 5;
                // The fall speed rises by one with each ramp step.
                sprite1.setVelocity(0, MathUtils.randomInt(70 + this.animFrame2, 90 + this.animFrame2));
                // Only one escort type applies per wave: kind 4 in wave 16 and in wave 6 above
                // difficulty 0, kind 6 in wave 26, and kind 9 in wave 36. Each is made only while
                // its list is empty.
                if (this.ammoSprite.first() == null && (this.chainCount == 16 || (this.chainCount == 6 && this.getDifficulty() > 0))) {
                    EnemySprite sprite2;
                    (sprite2 = this.acquireItem(4)).setX(MathUtils.randomInt(0, this.screenWidth - sprite2.getWidth()));
                    sprite2.setY(0);
                    sprite2.setMode((byte) 5);
                    sprite2.setVelocity(30, 40);
                    sprite2.setShotDelay(2000);
                    if (this.difficulty > 0 && MathUtils.randomInt(1, 100) < chance) {
                        EnemySprite sprite3;
                        (sprite3 = this.acquireItem(4)).setX(MathUtils.randomInt(0, this.screenWidth - sprite3.getWidth()));
                        sprite3.setY(0);
                        sprite3.setMode((byte) 5);
                        sprite3.setVelocity(30, 40);
                        sprite3.setShotDelay(2000);
                    }
                } else if (this.accountPanel.first() == null && this.chainCount == 26) {
                    EnemySprite sprite2;
                    (sprite2 = this.acquireItem(6)).setX(MathUtils.randomInt(0, this.screenWidth - sprite2.getWidth()));
                    sprite2.setY(0);
                    sprite2.setMode((byte) 5);
                    sprite2.setVelocity(30, 40);
                    sprite2.setShotDelay(2000);
                    if (this.difficulty > 0 && MathUtils.randomInt(1, 100) < chance) {
                        EnemySprite sprite3;
                        (sprite3 = this.acquireItem(6)).setX(MathUtils.randomInt(0, this.screenWidth - sprite3.getWidth()));
                        sprite3.setY(0);
                        sprite3.setMode((byte) 5);
                        sprite3.setVelocity(30, 40);
                        sprite3.setShotDelay(2000);
                    }
                } else if (this.debrisSprite.first() == null && this.chainCount == 36) {
                    EnemySprite sprite2;
                    (sprite2 = this.acquireItem(9)).setX(MathUtils.randomInt(0, this.screenWidth - sprite2.getWidth()));
                    sprite2.setY(0);
                    sprite2.setMode((byte) 21);
                    sprite2.setVelocity(30, 40);
                    if (this.difficulty > 0 && MathUtils.randomInt(1, 100) < chance) {
                        EnemySprite sprite3;
                        (sprite3 = this.acquireItem(9)).setX(MathUtils.randomInt(0, this.screenWidth - sprite3.getWidth()));
                        sprite3.setY(0);
                        sprite3.setMode((byte) 5);
                        sprite3.setVelocity(30, 40);
                        sprite3.setShotDelay(2000);
                    }
                }
            }
            break; }
            case 7:
                // For 30 seconds, wave 7 sends kind-5 sprites in from the left edge at y=30, aimed
                // at the screen centre.
                if (sinceChain < 30000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(5)).setX(-sprite1.getWidth());
                    sprite1.setY(30);
                    sprite1.setMode((byte) 12);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 2);
                    sprite1.setVelocity(60, 0);
                    sprite1.setStep(60, 70);
                    sprite1.resetCooldown(3500);
                } else if (this.asteroidSprite.first() == null) {
                    this.advanceState(false);
                }
                break;
            case 8:
                if (sinceChain < 30000L) {
                    // Wave 8 drops kind-5 sprites at one of three x positions around the centre:
                    // one width right of centre, two widths left of it, or centred.
                    int choice = MathUtils.randomInt(1, 3);
                    EnemySprite sprite1 = this.acquireItem(5);
                    if (choice == 1) {
                        sprite1.setX(this.screenWidth / 2 + sprite1.width);
                    } else if (choice == 2) {
                        sprite1.setX(this.screenWidth / 2 - (sprite1.width << 1));
                    } else {
                        sprite1.setX(this.screenWidth / 2 - sprite1.width / 2);
                    }
                    sprite1.setY(0);
                    sprite1.setMode((byte) 16);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 2);
                    sprite1.setRange(this.screenWidth / 6, this.screenWidth / 6);
                    sprite1.setVelocity(0, 80);
                    sprite1.setStep(80, 20);
                    sprite1.resetCooldown(3000);
                    // bonus1Timer alternates between 0 and 1, so consecutive drops get opposite
                    // facing values.
                    sprite1.facing = this.bonus1Timer;
                    this.bonus1Timer++;
                    if (this.bonus1Timer > 1) {
                        this.bonus1Timer = 0;
                    }
                } else if (this.asteroidSprite.first() == null) {
                    this.advanceState(false);
                }
                break;
            case 9:
            case 38: { int limit;
            // Wave 9 runs for 30 seconds with kind 5. Wave 38 runs for 45 seconds with kind 11.
            if (this.chainCount == 9) {
                limit = 30000;
            } else {
                limit = 45000;
            }
            if (sinceChain < limit) {
                EnemySprite sprite1;
                if (this.chainCount == 9) {
                    sprite1 = this.acquireItem(5);
                } else {
                    sprite1 = this.acquireItem(11);
                }
                sprite1.setY(this.height - 54);
                sprite1.setMode((byte) 17);
                sprite1.setStep(0, 70);
                // bonus1Timer cycles from 0 to 4. Values 1 and 2 get the special phase, while 0
                // and 2 enter from the left and the rest from the right. One cycle is therefore:
                // left, right with phase, left with phase, right, right.
                if (this.bonus1Timer == 1 || this.bonus1Timer == 2) {
                    if (this.chainCount == 9) {
                        sprite1.phase = 5;
                    } else {
                        sprite1.phase = 21;
                        sprite1.setAnchor(50, 10);
                    }
                }
                if (this.bonus1Timer == 0 || this.bonus1Timer == 2) {
                    sprite1.setX(-sprite1.width);
                    sprite1.setVelocity(60, 0);
                    sprite1.setTarget(this.screenWidth / 5, this.height / 3 << 1);
                } else {
                    sprite1.setX(this.screenWidth);
                    sprite1.setVelocity(-60, 0);
                    sprite1.setTarget(this.screenWidth - this.screenWidth / 5, this.height / 3 << 1);
                }
                this.bonus1Timer++;
                if (this.bonus1Timer > 4) {
                    this.bonus1Timer = 0;
                }
            } else if (this.asteroidSprite.first() == null && this.coinSprite.first() == null) {
                this.advanceState(false);
            }
            break; }
            case 10:
            case 20:
            case 30:
            // Waves 10, 20, 30 and 40 build a formation of four rows, one row per second, each row
            // five sprites wide. Column positions are multiples of width/6.
            case 40: { int threshold = (this.animFrame2 - 1) * 1000;
            // When the fifth step is reached, every sprite in the wave's list gets its step bumped
            // once and the cursor is switched off. The counter moves past 5 so this happens only
            // once.
            if (this.animFrame2 == 5) {
                EnemySprite sprite1 = null;
                if (this.chainCount == 10) {
                    sprite1 = (EnemySprite)this.asteroidSprite.first();
                } else if (this.chainCount == 20) {
                    sprite1 = (EnemySprite)this.accountPanel.first();
                } else if (this.chainCount == 30) {
                    sprite1 = (EnemySprite)this.alienSprite.first();
                } else if (this.chainCount == 40) {
                    sprite1 = (EnemySprite)this.boltTowers.first();
                }
                for (; sprite1 != null; sprite1 = (EnemySprite)sprite1.next()) {
                    sprite1.step++;
                }
                this.cursor.active = false;
                this.animFrame2++;
            } else if (this.animFrame2 > 5) {
                if (this.chainCount == 10 && this.asteroidSprite.first() == null) {
                    this.advanceState(false);
                } else if (this.chainCount == 20 && this.accountPanel.first() == null) {
                    this.advanceState(false);
                } else if (this.chainCount == 30 && this.alienSprite.first() == null) {
                    this.advanceState(false);
                } else if (this.chainCount == 40 && this.boltTowers.first() == null) {
                    this.advanceState(false);
                }
            } else {
                // The cursor stays active while rows are still arriving.
                this.cursor.active = true;
                if (sinceChain > threshold) {
                    int spacing = this.screenWidth / 6;
                    for (int index = 1; index <= 5; index++) {
                        if (this.chainCount == 10) {
                            (sprite = this.acquireItem(5)).resetCooldown(12000);
                        } else if (this.chainCount == 20) {
                            (sprite = this.acquireItem(6)).resetCooldown(10000);
                        } else if (this.chainCount == 30) {
                            (sprite = this.acquireItem(8)).resetCooldown(12000);
                        } else if (this.chainCount == 40) {
                            (sprite = this.acquireItem(10)).resetCooldown(15000);
                        }
                        sprite.setX(spacing * index);
                        sprite.setY(0);
                        sprite.setMode((byte) 18);
                        sprite.setVelocity(0, 100);
                        sprite.setStep(30, 5);
                        // Each row's target y sits 1.5 sprite heights above the previous one,
                        // starting at half the height. With height 320 and sprite height 20, rows
                        // 1 to 4 stop at 160, 130, 100 and 70.
                        sprite.setTarget(spacing * index, this.height - (this.height / 2 + (sprite.height + sprite.height / 2) * (this.animFrame2 - 1)));
                        sprite.setRange(sprite.width, 0);
                        sprite.turning = true;
                    }
                    this.animFrame2++;
                }
            }
            break; }
            case 11: {
                // Wave 11 runs three spawning windows, with pauses from 8 to 10 seconds and from
                // 18 to 20 seconds. After 26 seconds it waits for accountPanel to empty.
                if (sinceChain > 26000L) {
                    if (this.accountPanel.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 8000L && sinceChain <= 10000L) || (sinceChain > 18000L && sinceChain <= 20000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireItem(6)).setMode((byte) 19);
                sprite1.setY(15);
                if (sinceChain <= 8000L) {
                    sprite1.setX(-16);
                    sprite1.setVelocity(70, 50);
                    sprite1.setStep(70, 0);
                } else if (sinceChain > 10000L && sinceChain <= 18000L) {
                    sprite1.setX(this.screenWidth);
                    sprite1.setVelocity(-70, 50);
                    sprite1.setStep(70, 0);
                } else if (sinceChain > 20000L && sinceChain <= 26000L) {
                    // The last window spawns faster, every 600 ms. Sides alternate through
                    // bonus1Timer, starting on the left if bonus1Timer is 0.
                    this.spawnInterval = 600;
                    if (this.bonus1Timer == 0) {
                        this.bonus1Timer = 1;
                        sprite1.setX(-16);
                        sprite1.setVelocity(70, 50);
                    } else {
                        this.bonus1Timer = 0;
                        sprite1.setX(this.screenWidth);
                        sprite1.setVelocity(-70, 50);
                    }
                    sprite1.setStep(70, 0);
                }
                break; }
            case 12: {
                // Wave 12 follows the same three-window shape, with pauses from 7 to 10 seconds
                // and from 17 to 22 seconds. Every sprite starts with a 3500 ms cooldown.
                if (sinceChain > 27000L) {
                    if (this.accountPanel.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 7000L && sinceChain <= 10000L) || (sinceChain > 17000L && sinceChain <= 22000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireItem(6)).setMode((byte) 21);
                sprite1.setY(15);
                sprite1.resetCooldown(3500);
                if (sinceChain <= 7000L) {
                    sprite1.setX(-16);
                    sprite1.setVelocity(80, 10);
                } else if (sinceChain > 10000L && sinceChain <= 17000L) {
                    sprite1.setX(this.screenWidth);
                    sprite1.setVelocity(-80, 10);
                } else if (sinceChain > 22000L && sinceChain <= 27000L) {
                    if (this.bonus1Timer == 0) {
                        this.bonus1Timer = 1;
                        sprite1.setX(-16);
                        sprite1.setVelocity(80, 10);
                    } else {
                        this.bonus1Timer = 0;
                        sprite1.setX(this.screenWidth);
                        sprite1.setVelocity(-80, 10);
                    }
                }
                break; }
            case 14: {
                // In wave 14, mode 22 drops at 1/3 of the width and aims for half the height. Mode
                // 23 drops 54 pixels from the right edge and aims for two thirds of the height.
                // The final window sends both types at once.
                if (sinceChain > 30000L) {
                    if (this.accountPanel.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 8000L && sinceChain <= 10000L) || (sinceChain > 18000L && sinceChain <= 22000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireItem(6)).setY(15);
                if (sinceChain <= 8000L) {
                    sprite1.setMode((byte) 22);
                    sprite1.setX(this.screenWidth / 3);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, 0);
                    sprite1.setTarget(0, this.height / 2);
                } else if (sinceChain > 10000L && sinceChain <= 18000L) {
                    sprite1.setMode((byte) 23);
                    sprite1.setX(this.screenWidth - 54);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, 0);
                    sprite1.setTarget(0, this.height / 3 << 1);
                } else if (sinceChain > 22000L && sinceChain <= 30000L) {
                    sprite1.setMode((byte) 22);
                    sprite1.setX(this.screenWidth / 3);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, 0);
                    sprite1.setTarget(0, this.height / 2);
                    EnemySprite sprite2;
                    (sprite2 = this.acquireItem(6)).setY(15);
                    sprite2.setMode((byte) 23);
                    sprite2.setX(this.screenWidth - 54);
                    sprite2.setVelocity(0, 70);
                    sprite2.setStep(70, 0);
                    sprite2.setTarget(0, this.height / 3 << 1);
                }
                break; }
            case 17:
            case 31:
                // Waves 17 and 31 stop spawning once comboD reaches 20. They end when the wave's
                // list is empty.
                if (this.comboD >= 20) {
                    if (this.chainCount == 17 && this.enemyGroupF.first() == null) {
                        this.advanceState(false);
                    } else if (this.chainCount == 31 && this.boltTowers.first() == null) {
                        this.advanceState(false);
                    }
                } else { int limit;
                // The allowed gap between comboC and comboD grows with combo: 2 up to 4, 3 up to
                // 12, and 4 above that. For example, combo 8 permits a new spawn while comboC
                // minus comboD is under 3.
                if (this.combo <= 4) {
                    limit = 2;
                } else if (this.combo <= 12) {
                    limit = 3;
                } else {
                    limit = 4;
                }
                if (this.comboC < 20 && this.comboC - this.comboD < limit) {
                    EnemySprite sprite1;
                    if (this.chainCount == 17) {
                        sprite1 = this.acquireItem(7);
                    } else {
                        (sprite1 = this.acquireItem(10)).maxY = this.height - 36;
                    }
                    sprite1.setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                    sprite1.setY(0);
                    sprite1.setMode((byte) 2);
                    sprite1.setVelocity(40, 50);
                    sprite1.setShotDelay(2000);
                }
                }
                break;
            case 18: {
                // Wave 18 uses the mode 22/23 pattern of wave 14, with a third pause from 30 to 32
                // seconds. Its final window has no upper bound below the 44-second cutoff.
                if (sinceChain > 44000L) {
                    if (this.enemyGroupF.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 8000L && sinceChain <= 10000L) || (sinceChain > 18000L && sinceChain <= 22000L) || (sinceChain > 30000L && sinceChain <= 32000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireItem(7)).setY(15);
                if (sinceChain <= 8000L) {
                    sprite1.setMode((byte) 22);
                    sprite1.setX(this.screenWidth / 3);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, -50);
                    sprite1.setTarget(0, this.height / 2);
                } else if (sinceChain > 10000L && sinceChain <= 18000L) {
                    sprite1.setMode((byte) 23);
                    sprite1.setX(this.screenWidth - 54);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, -50);
                    sprite1.setTarget(0, this.height / 3 << 1);
                } else if (sinceChain > 22000L) {
                    sprite1.setMode((byte) 22);
                    sprite1.setX(this.screenWidth / 3);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, -50);
                    sprite1.setTarget(0, this.height / 2);
                    sprite1.resetCooldown(6000);
                    EnemySprite sprite2;
                    (sprite2 = this.acquireItem(7)).setY(15);
                    sprite2.setMode((byte) 23);
                    sprite2.setX(this.screenWidth - 54);
                    sprite2.setVelocity(0, 70);
                    sprite2.setStep(70, -50);
                    sprite2.setTarget(0, this.height / 3 << 1);
                    sprite2.resetCooldown(6000);
                }
                break; }
            case 19: {
                if (sinceChain > 40000L) {
                    if (this.enemyGroupF.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 10000L && sinceChain <= 13000L) || (sinceChain > 23000L && sinceChain <= 28000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireItem(7)).setX(this.screenWidth);
                sprite1.setY(this.height - 36);
                sprite1.setMode((byte) 24);
                sprite1.setVelocity(-60, -60);
                sprite1.setStep(20, -60);
                sprite1.setOffset(30, 25);
                sprite1.setTarget(this.screenWidth / 3, 0);
                sprite1.phase = 3;
                EnemySprite sprite2;
                (sprite2 = this.acquireItem(7)).setX(-sprite2.width);
                sprite2.setY(this.height - 36);
                sprite2.setMode((byte) 24);
                sprite2.setVelocity(60, -60);
                sprite2.setStep(-20, -60);
                sprite2.setOffset(30, 25);
                sprite2.setTarget(this.screenWidth / 3 << 1, 0);
                sprite2.phase = 3;
                break; }
            case 21:
                if (sinceChain < 40000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(8)).setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                    sprite1.setY(0);
                    sprite1.setMode((byte) 5);
                } else if (this.alienSprite.first() == null) {
                    this.advanceState(false);
                }
                break;
            case 22:
                if (sinceChain > 55000L) {
                    if (this.alienSprite.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 25000L && sinceChain <= 30000L)) {
                    break;
                }
                if (sinceChain < 25000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(8)).setX(-sprite1.getWidth());
                    sprite1.setY(this.height - 72);
                    sprite1.setMode((byte) 14);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 3);
                    sprite1.setVelocity(50, 0);
                    sprite1.setStep(50, 50);
                    sprite1.setOffset(50, 0);
                } else if (sinceChain < 55000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(8)).setX(this.screenWidth);
                    sprite1.setY(this.height - 72);
                    sprite1.setMode((byte) 15);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 3);
                    sprite1.setVelocity(-50, 0);
                    sprite1.setStep(50, 50);
                    sprite1.setOffset(-50, 0);
                }
                break;
            case 24:
                // Wave 24 is a state machine on animFrame2. Step 1 places one kind-12 sprite
                // limited to the upper two thirds of the screen. Steps 2 to 5 each spawn for 8
                // seconds. Step 6 pauses. Step 0 waits for alienSprite to empty.
                if (this.animFrame2 == 1) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(12)).setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                    sprite1.setY(0);
                    sprite1.setMode((byte) 2);
                    sprite1.setVelocity(20, 30);
                    sprite1.setShotDelay(3000);
                    sprite1.maxY = this.height / 3 << 1;
                    this.animFrame2++;
                    this.animTimer = this.elapsedTime2;
                } else if (this.animFrame2 >= 2 && this.animFrame2 <= 5) {
                    if (this.elapsedTime2 - this.animTimer < 8000L) { EnemySprite sprite1;
                    (sprite1 = this.acquireItem(8)).setY(this.height - 36);
                    sprite1.setMode((byte) 24);
                    sprite1.setTarget(this.screenWidth / 2, 0);
                    if (this.animFrame2 == 4 || this.animFrame2 == 5) {
                        sprite1.phase = 3;
                    }
                    if (this.animFrame2 == 2 || this.animFrame2 == 4) {
                        sprite1.setX(this.screenWidth);
                        sprite1.setVelocity(-40, -40);
                        sprite1.setStep(-30, 0);
                        sprite1.setOffset(30, 25);
                    } else {
                        sprite1.setX(-sprite1.width);
                        sprite1.setVelocity(40, -40);
                        sprite1.setStep(30, 0);
                        sprite1.setOffset(30, 25);
                    }
                    } else {
                        // Once a spawning step from 3 upward times out, bonus1Timer counts a
                        // finished round and the machine jumps to the pause. Step 2 instead moves
                        // on to step 3.
                        if (this.animFrame2 >= 3) {
                            this.bonus1Timer++;
                            this.animFrame2 = 6;
                        } else {
                            this.animFrame2++;
                        }
                        this.animTimer = this.elapsedTime2;
                    }
                } else if (this.animFrame2 == 6) { int delay = 3000;
                // After more than three rounds the pause doubles to 6 seconds. If catapultTowers
                // is also empty, animFrame2 becomes 0 and the wave heads to its end check.
                if (this.bonus1Timer > 3) {
                    delay = 6000;
                    if (this.catapultTowers.first() == null) {
                        this.animFrame2 = 0;
                    }
                }
                if (this.elapsedTime2 - this.animTimer > delay && this.animFrame2 != 0) {
                    // The next step depends on how many rounds are done. Fewer than three returns
                    // to step 2. After that, even counts pick step 4 and odd counts pick step 5.
                    if (this.bonus1Timer < 3) {
                        this.animFrame2 = 2;
                    } else if (this.bonus1Timer % 2 == 0) {
                        this.animFrame2 = 4;
                    } else {
                        this.animFrame2 = 5;
                    }
                    this.animTimer = this.elapsedTime2;
                }
                } else if (this.alienSprite.first() == null) {
                    this.advanceState(false);
                }
                break;
            case 25:
            case 35: { EnemySprite sprite1;
            // Waves 25 and 35 follow the same machine with two spawning steps, 2 and 3, and a
            // 6-second pause. The leader kind is 12 for wave 25 and 14 for wave 35.
            if (this.animFrame2 == 1) {
                if (this.chainCount == 25) {
                    sprite1 = this.acquireItem(12);
                } else {
                    sprite1 = this.acquireItem(14);
                }
                sprite1.setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                sprite1.setY(0);
                sprite1.setMode((byte) 2);
                sprite1.setVelocity(20, 30);
                sprite1.setShotDelay(3000);
                sprite1.maxY = this.height / 3 << 1;
                this.animFrame2++;
                this.animTimer = this.elapsedTime2;
            } else if (this.animFrame2 == 2 || this.animFrame2 == 3) {
                if (this.elapsedTime2 - this.animTimer < 8000L) {
                    if (this.chainCount == 25) {
                        sprite1 = this.acquireItem(8);
                    } else {
                        (sprite1 = this.acquireItem(10)).resetCooldown(6000);
                    }
                    sprite1.setY(this.height / 4);
                    if (this.animFrame2 == 2) {
                        sprite1.setMode((byte) 11);
                        sprite1.setTarget(this.screenWidth / 3, this.height / 2 - 18);
                        sprite1.setX(this.screenWidth);
                        sprite1.setVelocity(-40, 0);
                        sprite1.setStep(40, 40);
                        sprite1.setOffset(40, 0);
                    } else {
                        sprite1.setMode((byte) 10);
                        sprite1.setTarget(this.screenWidth / 3 << 1, this.height / 2 - 18);
                        sprite1.setX(-sprite1.width);
                        sprite1.setVelocity(40, 0);
                        sprite1.setStep(40, 40);
                        sprite1.setOffset(-40, 0);
                    }
                } else {
                    this.bonus1Timer++;
                    this.animFrame2 = 4;
                    this.animTimer = this.elapsedTime2;
                }
            } else if (this.animFrame2 == 4) {
                // The pause ends the wave once more than two rounds are done and the wave's tower
                // list is empty: catapultTowers for wave 25, earthTowers for wave 35.
                if (this.chainCount == 25) {
                    if (this.bonus1Timer > 2 && this.catapultTowers.first() == null) {
                        this.animFrame2 = 0;
                    }
                } else if (this.bonus1Timer > 2 && this.earthTowers.first() == null) {
                    this.animFrame2 = 0;
                }
                if (this.elapsedTime2 - this.animTimer > 6000 && this.animFrame2 != 0) {
                    if (this.bonus1Timer % 2 == 0) {
                        this.animFrame2 = 2;
                    } else {
                        this.animFrame2 = 3;
                    }
                    this.animTimer = this.elapsedTime2;
                }
            } else if (this.chainCount == 25 && this.alienSprite.first() == null) {
                this.advanceState(false);
            } else if (this.chainCount == 35 && this.boltTowers.first() == null) {
                this.advanceState(false);
            }
            break; }
            case 27:
                // Wave 27 has quiet windows from 10 to 15, 25 to 30 and 40 to 45 seconds.
                // animFrame2 marks that spawning happened before a window, so exactly one bouncing
                // kind-3 sprite is made as each window opens.
                if (sinceChain > 55000L) {
                    if (this.debrisSprite.first() == null && this.enemyGroupB.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 10000L && sinceChain <= 15000L) || (sinceChain > 25000L && sinceChain <= 30000L) || (sinceChain > 40000L && sinceChain <= 45000L)) {
                    if (this.animFrame2 != 0) {
                        EnemySprite sprite1;
                        (sprite1 = this.acquireItem(3)).bounceLimit = 6;
                        sprite1.setMode((byte) 3);
                        int offset = MathUtils.randomInt(20, 35);
                        if (MathUtils.randomInt(1, 100) > 50) {
                            offset = -offset;
                        }
                        switch (MathUtils.randomInt(1, 3)) {
                            case 1:
                                sprite1.setX(-sprite1.getWidth());
                                sprite1.setY(MathUtils.randomInt(15, this.height / 3));
                                sprite1.setVelocity(35, offset);
                                break;
                            case 2:
                                sprite1.setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                                sprite1.setY(0);
                                sprite1.setVelocity(offset, 35);
                                break;
                            case 3:
                                sprite1.setX(this.screenWidth);
                                sprite1.setY(MathUtils.randomInt(15, this.height / 3));
                                sprite1.setVelocity(-35, offset);
                                break;
                            default:
                        }
                    }
                    this.animFrame2 = 0;
                } else if (sinceChain >= 10000L && (sinceChain <= 30000L || sinceChain >= 40000L)) {
                    if (sinceChain < 55000L) {
                        this.animFrame2 = 1;
                        EnemySprite sprite1;
                        (sprite1 = this.acquireItem(9)).setX(this.screenWidth);
                        sprite1.setY(this.height - 72);
                        sprite1.setMode((byte) 15);
                        sprite1.setTarget(this.screenWidth / 2, this.height / 3 + sprite1.getHeight());
                        sprite1.setVelocity(-60, 0);
                        sprite1.setStep(60, 60);
                        sprite1.setOffset(-60, 0);
                        sprite1.turningLimit = 3;
                    }
                } else {
                    this.animFrame2 = 1;
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(9)).setX(-sprite1.getWidth());
                    sprite1.setY(this.height - 72);
                    sprite1.setMode((byte) 14);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 3 + sprite1.getHeight());
                    sprite1.setVelocity(60, 0);
                    sprite1.setStep(60, 60);
                    sprite1.setOffset(60, 0);
                    sprite1.turningLimit = 3;
                }
                break;
            case 28:
                // Wave 28 uses the same one-bouncer-per-window rule, with windows from 7 to 10, 17
                // to 22 and 27 to 32 seconds, and a bounce limit of 5.
                if (sinceChain > 37000L) {
                    if (this.debrisSprite.first() == null && this.enemyGroupB.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 7000L && sinceChain <= 10000L) || (sinceChain > 17000L && sinceChain <= 22000L) || (sinceChain > 27000L && sinceChain <= 32000L)) {
                    if (this.animFrame2 != 0) {
                        EnemySprite sprite1;
                        (sprite1 = this.acquireItem(3)).bounceLimit = 5;
                        sprite1.setMode((byte) 3);
                        int offset = MathUtils.randomInt(20, 35);
                        if (MathUtils.randomInt(1, 100) > 50) {
                            offset = -offset;
                        }
                        switch (MathUtils.randomInt(1, 3)) {
                            case 1:
                                sprite1.setX(-sprite1.getWidth());
                                sprite1.setY(MathUtils.randomInt(15, this.height / 3));
                                sprite1.setVelocity(35, offset);
                                break;
                            case 2:
                                sprite1.setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                                sprite1.setY(0);
                                sprite1.setVelocity(offset, 35);
                                break;
                            case 3:
                                sprite1.setX(this.screenWidth);
                                sprite1.setY(MathUtils.randomInt(15, this.height / 3));
                                sprite1.setVelocity(-35, offset);
                                break;
                            default:
                        }
                    }
                    this.animFrame2 = 0;
                } else {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(9)).setMode((byte) 6);
                    sprite1.setX(this.screenWidth / 2 - sprite1.getWidth() / 2);
                    sprite1.setY(0);
                    sprite1.setTarget(0, this.height - 54);
                    EnemySprite sprite2;
                    (sprite2 = this.acquireItem(9)).setMode((byte) 21);
                    sprite2.setY(15);
                    if (sinceChain <= 7000L) {
                        this.animFrame2 = 0;
                        sprite2.setX(-16);
                        sprite2.setVelocity(70, 10);
                    } else if (sinceChain > 10000L && sinceChain <= 17000L) {
                        this.animFrame2 = 0;
                        sprite2.setX(this.screenWidth);
                        sprite2.setVelocity(-70, 10);
                    } else if (sinceChain > 22000L) {
                        // Only the final window sets animFrame2 to 1. The first two set it to 0,
                        // so no bouncer appears at the 7- or 17-second windows. One still appears
                        // at 27 seconds.
                        this.animFrame2 = 1;
                        if (this.bonus1Timer == 0) {
                            this.bonus1Timer = 1;
                            sprite2.setX(-16);
                            sprite2.setVelocity(70, 10);
                        } else {
                            this.bonus1Timer = 0;
                            sprite2.setX(this.screenWidth);
                            sprite2.setVelocity(-70, 10);
                        }
                    }
                }
                break;
            case 29:
                // Wave 29 runs the same round machine as waves 25 and 35, with a 4-second pause.
                // Rounds keep going until more than four are done and ballistaTowers is empty.
                if (this.animFrame2 == 1) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(13)).setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                    sprite1.setY(0);
                    sprite1.setMode((byte) 3);
                    sprite1.setVelocity(20, 30);
                    sprite1.setShotDelay(3000);
                    sprite1.maxY = this.height / 3 << 1;
                    this.animFrame2++;
                    this.animTimer = this.elapsedTime2;
                } else if (this.animFrame2 == 2 || this.animFrame2 == 3) {
                    if (this.elapsedTime2 - this.animTimer < 8000L) { EnemySprite sprite1;
                    (sprite1 = this.acquireItem(9)).setY(this.height / 4);
                    sprite1.setMode((byte) 24);
                    sprite1.setTarget(this.screenWidth / 2, 0);
                    sprite1.phase = 19;
                    if (this.animFrame2 == 2) {
                        sprite1.setX(this.screenWidth);
                        sprite1.setVelocity(-50, 30);
                        sprite1.setStep(40, 0);
                        sprite1.setAnchor(-40, 0);
                    } else {
                        sprite1.setX(-sprite1.width);
                        sprite1.setVelocity(50, 35);
                        sprite1.setStep(-40, 0);
                        sprite1.setAnchor(40, 0);
                    }
                    } else {
                        this.bonus1Timer++;
                        this.animFrame2 = 4;
                        this.animTimer = this.elapsedTime2;
                    }
                } else if (this.animFrame2 == 4) {
                    if (this.bonus1Timer > 4 && this.ballistaTowers.first() == null) {
                        this.animFrame2 = 0;
                    }
                    if (this.elapsedTime2 - this.animTimer > 4000 && this.animFrame2 != 0) {
                        if (this.bonus1Timer % 2 == 0) {
                            this.animFrame2 = 2;
                        } else {
                            this.animFrame2 = 3;
                        }
                        this.animTimer = this.elapsedTime2;
                    }
                } else if (this.debrisSprite.first() == null) {
                    this.advanceState(false);
                }
                break;
            case 32: {
                if (sinceChain > 40000L) {
                    if (this.boltTowers.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 10000L && sinceChain <= 15000L) || (sinceChain > 25000L && sinceChain <= 30000L)) {
                    // bonus2Timer records that spawning happened before this pause. animFrame2
                    // therefore rises once per pause, not once per tick. When it reaches 3,
                    // spawnInterval is cut to three quarters, for example from 1000 to 750.
                    if (this.bonus2Timer != 0) {
                        this.animFrame2++;
                        if (this.animFrame2 == 3) {
                            this.spawnInterval = this.spawnInterval / 4 * 3;
                        }
                    }
                    this.bonus2Timer = 0;
                    break;
                }
                this.bonus2Timer = 1;
                EnemySprite sprite1;
                (sprite1 = this.acquireItem(10)).resetCooldown(5000);
                sprite1.setMode((byte) 20);
                // Sprites start with their bottom at y=15 and may descend no lower than 36 pixels
                // above the bottom.
                sprite1.setY(15 - sprite1.getHeight());
                sprite1.maxY = this.height - 36;
                if (sinceChain <= 10000L) {
                    sprite1.setX(0);
                    sprite1.setVelocity(10, 50);
                } else if (sinceChain > 15000L && sinceChain <= 25000L) {
                    sprite1.setX(this.screenWidth - sprite1.getWidth());
                    sprite1.setVelocity(-10, 50);
                } else if (sinceChain > 30000L) {
                    if (this.bonus1Timer == 0) {
                        this.bonus1Timer = 1;
                        sprite1.setX(0);
                        sprite1.setVelocity(10, 50);
                    } else {
                        this.bonus1Timer = 0;
                        sprite1.setX(this.screenWidth - sprite1.getWidth());
                        sprite1.setVelocity(-10, 50);
                    }
                }
                break; }
            case 34: {
                if (sinceChain > 40000L) {
                    if (this.boltTowers.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 10000L && sinceChain <= 15000L) || (sinceChain > 25000L && sinceChain <= 30000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireItem(10)).setX(this.screenWidth);
                sprite1.setY(15);
                sprite1.setMode((byte) 13);
                sprite1.setTarget(this.screenWidth / 2, this.height / 3);
                sprite1.setVelocity(-40, 0);
                sprite1.setStep(40, 40);
                sprite1.resetCooldown(5000);
                sprite1.facing = 0;
                // Each flanking sprite, one at a third of the height and one at half the height,
                // is made only once per wave. bonus1Timer and bonus2Timer are set as done flags.
                if (this.bonus1Timer == 0) {
                    EnemySprite sprite2;
                    (sprite2 = this.acquireItem(10)).resetCooldown(6000);
                    sprite2.setX(-sprite2.getWidth());
                    sprite2.setY(this.height / 3);
                    sprite2.setMode((byte) 19);
                    sprite2.setVelocity(50, 0);
                    sprite2.setStep(50, 0);
                    sprite2.phase = 19;
                    sprite2.loopAnimation = false;
                    sprite2.facing = 1;
                    this.bonus1Timer = 1;
                }
                if (this.bonus2Timer == 0) {
                    EnemySprite sprite2;
                    (sprite2 = this.acquireItem(10)).resetCooldown(6000);
                    sprite2.setX(this.screenWidth);
                    sprite2.setY(this.height / 2);
                    sprite2.setMode((byte) 19);
                    sprite2.setVelocity(-50, 0);
                    sprite2.setStep(50, 0);
                    sprite2.phase = 19;
                    sprite2.loopAnimation = false;
                    sprite2.facing = 2;
                    this.bonus2Timer = 1;
                }
                break; }
            case 37:
                // In wave 37, each round spawns five sprites, counted in bonus1Timer. The next
                // round starts only after coinSprite empties. From round 3 on, a bouncing kind-3
                // sprite with a bounce limit of 10 joins in. After round 4, the wave waits for
                // coinSprite to empty.
                if (this.animFrame2 <= 4) {
                    if (this.bonus1Timer < 5) {
                        EnemySprite sprite1;
                        (sprite1 = this.acquireItem(11)).resetCooldown(4000);
                        sprite1.setY(this.height / 2);
                        sprite1.setMode((byte) 1);
                        sprite1.phase = 4;
                        sprite1.maxY = this.height - 36;
                        // Rounds 1 and 3 enter from the right. Rounds 2 and 4 enter from the left.
                        if (this.animFrame2 == 1 || this.animFrame2 == 3) {
                            sprite1.setX(this.screenWidth);
                            sprite1.setVelocity(-50, 0);
                            sprite1.setOffset(50, 50);
                        } else {
                            sprite1.setX(-sprite1.getWidth());
                            sprite1.setVelocity(50, 0);
                            sprite1.setOffset(50, 50);
                        }
                        this.bonus1Timer++;
                    } else if (this.coinSprite.first() == null) {
                        this.bonus1Timer = 0;
                        this.animFrame2++;
                        if (this.animFrame2 > 2) {
                            EnemySprite sprite1;
                            (sprite1 = this.acquireItem(3)).bounceLimit = 10;
                            sprite1.setMode((byte) 3);
                            int offset = MathUtils.randomInt(20, 35);
                            if (MathUtils.randomInt(1, 100) > 50) {
                                offset = -offset;
                            }
                            switch (MathUtils.randomInt(1, 3)) {
                                case 1:
                                    sprite1.setX(-sprite1.getWidth());
                                    sprite1.setY(MathUtils.randomInt(15, this.height / 3));
                                    sprite1.setVelocity(35, offset);
                                    break;
                                case 2:
                                    sprite1.setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                                    sprite1.setY(0);
                                    sprite1.setVelocity(offset, 35);
                                    break;
                                case 3:
                                    sprite1.setX(this.screenWidth);
                                    sprite1.setY(MathUtils.randomInt(15, this.height / 3));
                                    sprite1.setVelocity(-35, offset);
                                    break;
                                default:
                            }
                        }
                    }
                } else if (this.coinSprite.first() == null) {
                    this.advanceState(false);
                }
                break;
            case 39:
                // Wave 39 uses the one-bouncer-per-window rule, with windows from 8 to 10, 18 to
                // 20 and 28 to 32 seconds. Each spawn pairs a centre-right diver with a sweeper
                // whose side depends on the time window.
                if (sinceChain > 40000L) {
                    if (this.coinSprite.first() == null && this.enemyGroupB.first() == null) {
                        this.advanceState(false);
                    }
                    break;
                } else if ((sinceChain > 8000L && sinceChain <= 10000L) || (sinceChain > 18000L && sinceChain <= 20000L) || (sinceChain > 28000L && sinceChain <= 32000L)) {
                    if (this.animFrame2 != 0) {
                        EnemySprite sprite1;
                        (sprite1 = this.acquireItem(3)).bounceLimit = 6;
                        sprite1.setMode((byte) 3);
                        int offset = MathUtils.randomInt(20, 35);
                        if (MathUtils.randomInt(1, 100) > 50) {
                            offset = -offset;
                        }
                        switch (MathUtils.randomInt(1, 3)) {
                            case 1:
                                sprite1.setX(-sprite1.getWidth());
                                sprite1.setY(MathUtils.randomInt(15, this.height / 3));
                                sprite1.setVelocity(35, offset);
                                break;
                            case 2:
                                sprite1.setX(MathUtils.randomInt(0, this.screenWidth - sprite1.getWidth()));
                                sprite1.setY(0);
                                sprite1.setVelocity(offset, 35);
                                break;
                            case 3:
                                sprite1.setX(this.screenWidth);
                                sprite1.setY(MathUtils.randomInt(15, this.height / 3));
                                sprite1.setVelocity(-35, offset);
                                break;
                            default:
                        }
                    }
                    this.animFrame2 = 0;
                } else {
                    this.animFrame2 = 1;
                    EnemySprite sprite1;
                    (sprite1 = this.acquireItem(11)).setMode((byte) 6);
                    sprite1.setX(this.screenWidth / 2 + sprite1.getWidth());
                    sprite1.setY(0);
                    sprite1.setTarget(0, this.height - 54);
                    sprite1.resetCooldown(5000);
                    EnemySprite sprite2;
                    (sprite2 = this.acquireItem(11)).setY(16);
                    sprite2.resetCooldown(4000);
                    if (sinceChain <= 8000L) {
                        sprite2.setX(sprite2.getWidth());
                        sprite2.setMode((byte) 22);
                        sprite2.setTarget(0, this.height / 3 << 1);
                        sprite2.setVelocity(30, 50);
                        sprite2.setStep(10, -40);
                    } else if (sinceChain > 10000L && sinceChain <= 18000L) {
                        sprite2.setX(this.screenWidth);
                        sprite2.setMode((byte) 23);
                        sprite2.setTarget(0, this.height / 3 << 1);
                        sprite2.setVelocity(-30, 50);
                        sprite2.setStep(10, -40);
                    } else if (sinceChain > 20000L) {
                        if (this.bonus1Timer == 0) {
                            this.bonus1Timer = 1;
                            sprite2.setX(-sprite2.getWidth());
                            sprite2.setMode((byte) 22);
                            sprite2.setTarget(0, this.height / 3 << 1);
                            sprite2.setVelocity(30, 50);
                            sprite2.setStep(10, -40);
                        } else {
                            this.bonus1Timer = 0;
                            sprite2.setX(this.screenWidth);
                            sprite2.setMode((byte) 23);
                            sprite2.setTarget(0, this.height / 3 << 1);
                            sprite2.setVelocity(-30, 50);
                            sprite2.setStep(10, -40);
                        }
                    }
                }
                break;
            default:
        }
        // This restamp sets the spawnInterval throttle above. It runs on every tick the script
        // gets past the throttle, even when nothing was spawned.
        this.lastEventTime = this.elapsedTime2;
    }
}
