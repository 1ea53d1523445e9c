/*
 * Models one enemy craft whose size, score, hit points, side-step speed and fire cooldown all come
 * from a type number 0 to 18 fixed at construction. Each frame, update() moves the sprite by its
 * velocity, applies the edge rules for its current mode, advances that mode's scripted pattern
 * through the step counter, then animates and fires by type through spawnBullets(). A script is
 * configured with the setters (target, range, step, offset, next velocity, turn delay) and started
 * with setMode(). Many scripts hand over to nextMode once an attack run meets a screen edge. Hits
 * go through tryHit(), which scales damage on bosses, and spawnChildren() releases death shots, a
 * follow-up enemy and pickups through the shared stage, whose getGameTime() is the only clock
 * used.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Enemy craft.
 */
public final class EnemySprite extends Sprite2 {

    /**
     * Points for destroying this type, set once per type in the constructor. Types 15 to 18 give
     * 10000 to 50000.
     */
    public int scoreValue;

    /**
     * Set per type by reset() through FixedMath.toFixed and lowered by tryHit(). Zero or below
     * means destroyed, so one whole point of damage finishes a type 4 enemy.
     */
    public int hitPoints;     // fixed point
    /**
     * Only boss types 15 to 18 set this, equal to their starting hitPoints. Every other type keeps
     * 0.
     */
    public int maxHitPoints;
    public long lastHitTime;
    /**
     * While set, tryHit() returns true without touching hitPoints. reset() clears it, and so does
     * step 3 of mode 18.
     */
    public boolean invulnerable;
    /**
     * Its meaning depends on the mode. Mode 16 uses it for the sweep direction (1 right, anything
     * else left). Modes 26 and 27 use it for the last wall touched (1 left, 2 right, 0 after
     * crossing the centre). Mode 27 step 4 reuses it as the number of bottom bounces to make.
     */
    public int facing;
    /**
     * When this is 0, an enemy outside the bouncing and boss modes is removed once it leaves the
     * screen. Otherwise an edge contact during an attack run switches to this mode.
     */
    public byte nextMode = 0;
    /**
     * When true, nextMode is cleared after it has been used once, so the follow-up mode runs a single
     * time.
     */
    public boolean nextModeOnce;

    /**
     * Set true by moveLeft() or moveRight() and cleared nowhere in this class. After the first
     * side-step, every later updateMovement() call runs the edge and timer checks.
     */
    private boolean moving;
    /**
     * Start time and length of the current side-step. The length is 800 ms for every type but 11,
     * which uses 1500 ms to the left and 1200 ms to the right.
     */
    private long moveStartTime;
    private long moveDuration;
    /**
     * Side-step speed used by moveLeft() and moveRight(). Only types 4 to 18 set it, so types 0 to
     * 3 keep 0 and never move sideways through updateMovement().
     */
    private int speed;
    /**
     * When true, each new side-step picks left or right at random. setMode() clears it for modes 5
     * and 6 so that they alternate instead.
     */
    private boolean canTurn;

    /**
     * Game time of mode 2's last turn and of the last wall bounce in modes 2 to 4. Modes 25 to 28
     * reuse it as the start of a random wait, where 0 means the wait has not begun.
     */
    private long lastTurnTime;
    /**
     * Milliseconds mode 2 waits between random turns, set by setTurnDelay(). Modes 25 to 28
     * overwrite it with their own random waits of 500 to 2000 or 2500 ms.
     */
    private int turnDelay;
    /**
     * Edge contacts counted since the count was last cleared. Modes 3 and 4 compare it with
     * bounceLimit, and modes 25 to 28 use it to time their dives.
     */
    private short bounceCount;
    /**
     * reset() sets -1, which lets modes 3 and 4 bounce without limit.
     */
    public short bounceLimit;
    /**
     * Loops completed by modes 14 and 15. Only reset() zeroes it; setMode() leaves it as it is.
     */
    private byte cycleCount;
    /**
     * Number of loops modes 14 and 15 fly before attacking. reset() sets 1.
     */
    public byte cycleLimit;
    /**
     * Unused by the movement checks. The top-edge checks compare against topY instead, which
     * reset() sets to 15.
     */
    private int minY;
    /**
     * Right bound for the edge and bounce tests, taken from the canvas width at reset().
     */
    private int maxX;
    private int topY;
    /**
     * Bottom bound for the edge tests, set to the canvas height by reset(). Mode 28 also uses two
     * thirds of it as the lower limit of its patrol.
     */
    public int maxY;
    /**
     * Starts at 1, which has no script case. A new enemy only drifts at its current velocity, and
     * with nextMode 0 it is dropped once off screen.
     */
    public byte mode = 1;
    /**
     * Stage within the current script. setMode() sets 1, and each script raises it when the
     * condition for its present stage is met.
     */
    public byte step;
    /**
     * Set once a scripted pattern reaches its attack stage. With a non-zero nextMode, the next edge
     * contact switches to setMode(nextMode).
     */
    private boolean attacking;
    /**
     * Last side-step direction in updateMovement(): 1 right, 2 left. setMode() sets 1, so the
     * first alternating step of a fresh sprite goes left.
     */
    private byte direction;
    /**
     * Script waypoint and bounds, set by setTarget() and setRange(). Mode 28 reuses all four to
     * animate the width. targetX holds the phase (0 idle, 1 growing, 2 shrinking), targetY the
     * accumulated fixed-point growth, rangeX a game time, and rangeY turns the animation on when
     * it is 1.
     */
    private int targetX;
    private int targetY;
    private int rangeX;
    private int rangeY;
    /**
     * Last speeds given to setVelocity(). Mode 2 draws random speeds up to these values, and mode
     * 16 climbs at -baseVelocityY.
     */
    private int baseVelocityX;
    private int baseVelocityY;
    /**
     * Speeds a script switches to at its waypoints, set by setStep().
     */
    private int stepX;
    private int stepY;
    /**
     * Attack velocity of modes 10, 11, 14 and 15. Mode 4 also uses these values as the upper bound
     * of its random speeds after a wall bounce.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Velocity applied through setVelocity() when an attack run switches to nextMode. If both are
     * 0, the type's default speed from setMode() stays.
     */
    private int nextVelocityX;
    private int nextVelocityY;
    /**
     * Per-type speed that setMode() restores on every mode change.
     */
    private int defaultVelocityX;
    private int defaultVelocityY;
    /**
     * Per-type base fire interval in ms. It is 0 for types 0 to 3, which therefore never fire.
     */
    private int cooldown;
    /**
     * Minimum ms between volleys. The constructor's reset() call replaces the 3000 here through
     * resetCooldown(), and 0 turns firing off.
     */
    private int fireInterval = 3000;
    /**
     * The last time this enemy fired, on the stage.getGameTime() clock that this class uses as time.
     */
    private long lastFireTime;

    /**
     * Creates an enemy of the given type.
     */
    public EnemySprite(byte type) {
        // type is stored before the switch and before reset(), because both read it. A value
        // outside 0 to 18 matches no case and keeps zero size, score, speed and cooldown.
        this.type = type;
        defaultVelocityX = 0;
        defaultVelocityY = 0;
        switch (this.type) {
            case 0:
                scoreValue = 1000;
                width = 20;
                height = 20;
                defaultVelocityY = 90;
                break;
            case 1:
                scoreValue = 1000;
                width = 12;
                height = 12;
                defaultVelocityY = 90;
                break;
            case 2:
                scoreValue = 1000;
                width = 28;
                height = 16;
                defaultVelocityX = 30;
                break;
            case 3:
                scoreValue = 500;
                width = 16;
                height = 16;
                defaultVelocityX = 40;
                defaultVelocityY = 40;
                break;
            case 4:
                scoreValue = 20;
                width = 16;
                height = 16;
                speed = 30;
                defaultVelocityY = 70;
                cooldown = 3000;
                break;
            case 5:
                scoreValue = 40;
                width = 16;
                height = 16;
                speed = 50;
                defaultVelocityY = 60;
                cooldown = 4500;
                break;
            case 6:
                scoreValue = 80;
                width = 16;
                height = 16;
                speed = 40;
                defaultVelocityY = 50;
                cooldown = 4000;
                break;
            case 7:
                scoreValue = 100;
                width = 16;
                height = 16;
                speed = 30;
                defaultVelocityY = 20;
                cooldown = 3000;
                break;
            case 8:
                scoreValue = 125;
                width = 16;
                height = 16;
                speed = 30;
                defaultVelocityY = 30;
                cooldown = 4500;
                break;
            case 9:
                scoreValue = 150;
                width = 24;
                height = 16;
                speed = 30;
                defaultVelocityY = 30;
                cooldown = 5000;
                break;
            case 10:
                scoreValue = 175;
                width = 16;
                height = 16;
                speed = 30;
                defaultVelocityY = 20;
                cooldown = 3000;
                break;
            case 11:
                scoreValue = 200;
                width = 20;
                height = 20;
                speed = 30;
                defaultVelocityY = 30;
                cooldown = 3000;
                break;
            case 12:
                scoreValue = 500;
                width = 40;
                height = 22;
                speed = 40;
                defaultVelocityX = 20;
                defaultVelocityY = 20;
                cooldown = 5000;
                break;
            case 13:
                scoreValue = 750;
                width = 40;
                height = 22;
                speed = 40;
                defaultVelocityX = 20;
                defaultVelocityY = 20;
                cooldown = 4000;
                break;
            case 14:
                scoreValue = 1000;
                width = 40;
                height = 22;
                speed = 40;
                defaultVelocityX = 10;
                defaultVelocityY = 10;
                cooldown = 4000;
                break;
            case 15:
                scoreValue = 10000;
                width = 60;
                height = 38;
                speed = 40;
                defaultVelocityX = 10;
                defaultVelocityY = 10;
                cooldown = 3000;
                break;
            case 16:
                scoreValue = 20000;
                width = 60;
                height = 38;
                speed = 40;
                defaultVelocityX = 10;
                defaultVelocityY = 10;
                cooldown = 2500;
                break;
            case 17:
                scoreValue = 30000;
                width = 60;
                height = 38;
                speed = 40;
                defaultVelocityX = 10;
                defaultVelocityY = 10;
                cooldown = 2000;
                break;
            case 18:
                scoreValue = 50000;
                width = 84;
                height = 36;
                speed = 40;
                defaultVelocityX = 10;
                defaultVelocityY = 10;
                cooldown = 2000;
                break;
        }
        // Runs after the switch because resetCooldown() inside reset() needs this type's cooldown.
        reset();
        // Types 0, 3 and 4 get a hit box one pixel inside each edge; for example, 20x20 becomes
        // 18x18 at offset (1, 1). Every other type uses its full size.
        if (this.type != 0 && this.type != 3 && this.type != 4) {
            hitWidth = width;
            hitHeight = height;
        } else {
            hitOffsetX = 1;
            hitOffsetY = 1;
            hitWidth = width - 2;
            hitHeight = height - 2;
        }
    }

    /** Creates the animation renderer for the type. */
    public final void initSprite(Animation anim) {
        // The boss and large types listed below start on frame 0. All other types start their
        // strip on frame 1.
        int startFrame = 1;
        if (type == 4 || type == 12 || type == 2 || type == 15
                || type == 16 || type == 17 || type == 18) startFrame = 0;
        // The renderer exists only from this call on, so reset() sets a frame only after it.
        // reset()'s list of frame-0 types has 8 where this one has 4.
        renderer = new ImageStrip(anim, 0, startFrame);
    }

    /**
     * Resets the enemy to its initial state.
     */
    public final void reset() {
        // Starting hit points per type, in fixed point. Bosses 15 to 18 also copy the value into
        // maxHitPoints.
        switch (type) {
            case 0:
            case 1:
                hitPoints = FixedMath.toFixed(200);
                break;
            case 2:
                hitPoints = FixedMath.toFixed(10);
                break;
            case 3:
                hitPoints = FixedMath.toFixed(20);
                break;
            case 4:
                hitPoints = FixedMath.toFixed(1);
                break;
            case 5:
                hitPoints = FixedMath.toFixed(2);
                break;
            case 6:
                hitPoints = FixedMath.toFixed(3);
                break;
            case 7:
                hitPoints = FixedMath.toFixed(5);
                break;
            case 8:
                hitPoints = FixedMath.toFixed(5);
                break;
            case 9:
                hitPoints = FixedMath.toFixed(6);
                break;
            case 10:
                hitPoints = FixedMath.toFixed(7);
                break;
            case 11:
                hitPoints = FixedMath.toFixed(8);
                break;
            case 12:
                hitPoints = FixedMath.toFixed(100);
                break;
            case 13:
                hitPoints = FixedMath.toFixed(125);
                break;
            case 14:
                hitPoints = FixedMath.toFixed(150);
                break;
            case 15:
                maxHitPoints = hitPoints = FixedMath.toFixed(200);
                break;
            case 16:
                maxHitPoints = hitPoints = FixedMath.toFixed(300);
                break;
            case 17:
                maxHitPoints = hitPoints = FixedMath.toFixed(400);
                break;
            case 18:
                maxHitPoints = hitPoints = FixedMath.toFixed(300);
                // Mode 28 can widen type 18 up to 104, so this puts back the compact width of 84
                // and clears the four fields that the width animation reuses.
                width = 84;
                targetX = targetY = rangeX = rangeY = 0;
                break;
        }
        minY = 0;
        // The bounds follow the canvas size at the moment of reset().
        maxX = stage.getCanvasWidth();
        topY = 15;
        maxY = stage.getCanvasHeight();
        bounceCount = 0;
        bounceLimit = -1;
        cycleCount = 0;
        cycleLimit = 1;
        facing = 0;
        invulnerable = false;
        attacking = false;
        nextMode = 0;
        nextModeOnce = true;
        // Clears the script speeds and offsets. targetX, targetY, rangeX and rangeY keep their
        // values for every type except 18.
        baseVelocityY = baseVelocityX = stepY = stepX = offsetY = offsetX = nextVelocityY = nextVelocityX = 0;
        // Reschedules firing from this type's base cooldown and the stage's current difficulty.
        resetCooldown(cooldown);
        // -9999 puts these times far in the past, so mode 2 turns on its first frame unless
        // turnDelay is larger than the game time plus 9999.
        lastHitTime = -9999;
        lastTurnTime = -9999;
        if (renderer != null) {
            boolean multiFrame = true;
            if (type == 8 || type == 12 || type == 2 || type == 15
                    || type == 16 || type == 17 || type == 18) multiFrame = false;
            // renderer is null until initSprite() runs. Reset before that point skips the
            // frame choice. Types 8, 2, 12 and 15 to 18 start on frame 0, and the rest on frame 1.
            renderer.setFrame(multiFrame ? 1 : 0);
        }
    }

    /**
     * Sets the current AI mode.
     */
    public final void setMode(byte newMode) {
        // Starts the script fresh at step 1 with direction 1 and the type's default speed.
        // attacking, bounceCount and cycleCount are not changed here, so callers that need them
        // cleared do it themselves.
        mode = newMode;
        step = 1;
        direction = 1;
        setVelocityX(defaultVelocityX);
        setVelocityY(defaultVelocityY);
        canTurn = true;
        // Modes 5 and 6 alternate their side-steps instead of choosing at random.
        if (mode == 5 || mode == 6) {
            canTurn = false;
        }
    }

    /**
     * Sets the target coordinates, used in some AI modes.
     */
    public final void setTarget(int x, int y) {
        // Screen-pixel waypoint that the scripts compare with the sprite's top, bottom or centre
        // from getX() and getY().
        targetX = x;
        targetY = y;
    }

    /**
     * Sets the range-check thresholds.
     */
    public final void setRange(int x, int y) {
        // Distances around the target. Modes 16 and 18 turn when the centre passes targetX plus or
        // minus rangeX, and mode 16 ends its climb at targetY + rangeY.
        rangeX = x;
        rangeY = y;
    }

    /**
     * Sets the X and Y speeds together.
     */
    public final void setVelocity(int x, int y) {
        // The values are applied now and also kept as the base for mode 2's random speeds and mode
        // 16's climb.
        baseVelocityX = x;
        baseVelocityY = y;
        setVelocityX(baseVelocityX);
        setVelocityY(baseVelocityY);
    }

    /**
     * Sets the X and Y step values.
     */
    public final void setStep(int x, int y) {
        // Modes 8 to 24 use these as speeds at their waypoints, and mode 19 uses them for its edge
        // walk.
        stepX = x;
        stepY = y;
    }

    /**
     * Sets the offset values used on a phase change.
     */
    public final void setOffset(int x, int y) {
        // These become the attack velocity in modes 10, 11, 14 and 15, and they cap mode 4's
        // random speeds at wall bounces.
        offsetX = x;
        offsetY = y;
    }

    /**
     * Sets the speed restored when the attack run ends.
     */
    public final void setNextVelocity(int x, int y) {
        // Read only when an attack run reaches an edge with a nonzero nextMode. Leaving both at 0
        // keeps the speed that setMode() gives.
        nextVelocityX = x;
        nextVelocityY = y;
    }

    /**
     * Sets the delay time.
     */
    public final void setTurnDelay(int delay) {
        // Only mode 2 reads this value. Modes 25 to 28 overwrite it with their own random waits.
        turnDelay = delay;
    }

    /**
     * Resets the fire cooldown and randomises it.
     */
    public final void resetCooldown(int baseCooldown) {
        // A base of 0 or less turns firing off, so spawnBullets() returns at once.
        if (baseCooldown <= 0) {
            fireInterval = 0;
            return;
        }
        int delta;
        // Each difficulty step removes a tenth of the base, capped at a half from difficulty 5 up.
        // With base 3000, difficulty 2 gives 3000 - 600 = 2400, and difficulty 5 or more gives
        // 1500. A negative difficulty makes delta negative and lengthens the interval.
        if (stage.difficulty >= 5) {
            delta = baseCooldown / 2;
        } else {
            delta = (baseCooldown / 10) * stage.difficulty;
        }
        fireInterval = baseCooldown - delta;
        int minCooldown = fireInterval / 10;
        int maxCooldown = fireInterval;
        // Backdating lastFireTime by a random 10% to 100% of the interval staggers the first
        // volley. With 2400, the stamp lies 240 to 2400 ms back, so the first shot comes about 0
        // to 2160 ms later.
        lastFireTime = stage.getGameTime() - RandomUtil.randomRange(minCooldown, maxCooldown);
    }

    /**
     * Draws this enemy from its frame animation.
     */
    public final void paint(Graphics g) {
        if (type == 18) {
            // Made of three parts
            renderer.setSequence(0, false);
            // The middle piece is centred on the current width, and the right piece starts 42
            // pixels before the right end. When mode 28 widens from 84 to 104, the middle moves
            // from x+24 to x+34 and the right piece from x+42 to x+62, while the left stays at x.
            // The middle is drawn first, so the side pieces cover its edges.
            renderer.paint(g, getX() + ((getWidth() - 36) / 2), getY());
            renderer.setSequence(2, false);
            renderer.paint(g, getX(), getY());
            renderer.setSequence(1, false);
            renderer.paint(g, getX() + getWidth() - 42, getY());
            return;
        }
        // Other types draw the renderer's current frame at the sprite's top-left corner.
        renderer.paint(g, getX(), getY());
    }

    /**
     * Updates the enemy's state each frame according to its current behaviour.
     * @return false once it has left the screen.
     */
    public final boolean update(int dt) {
        // move position, then apply behaviors
        if (super.velocityX != 0) {
            // Position moves before any test, so every edge check below sees this frame's new
            // position. posX and posY are fixed point, which is why the tests convert them with
            // FixedMath.toInt.
            posX += FixedMath.multiply(super.velocityX, dt);
        }
        if (super.velocityY != 0) {
            posY += FixedMath.multiply(super.velocityY, dt);
        }
        // Movement by mode
        if (!(mode == 25 || mode == 26 || mode == 27)) {
            // Mode 28 also does its own bouncing. This block only animates the width, and it is
            // switched on when step 1 sets rangeY to 1.
            if (mode == 28) {
                if (rangeY == 1) {
                    // Growing: width is 84 plus the integer part of the accumulated growth, capped
                    // at 104. On reaching the cap it stamps rangeX with the time and stretches
                    // fireInterval to 1.5 times cooldown, which is 3000 ms for type 18's 2000.
                    if (targetX == 1) {
                        targetY += FixedMath.multiply(FixedMath.toFixed(10), dt);
                        width = 84 + FixedMath.toInt(targetY);
                        if (width >= 104) {
                            width = 104;
                            rangeX = stage.getGameTime();
                            targetX = 0;
                            fireInterval = cooldown + (cooldown / 2);
                        }
                    } else if (targetX == 2) {
                        targetY += FixedMath.multiply(FixedMath.toFixed(10), dt);
                        width = 104 - FixedMath.toInt(targetY);
                        if (width <= 84) {
                            width = 84;
                            rangeX = stage.getGameTime();
                            targetX = 0;
                        }
                    } else if (width == 84 && (rangeX + 5000) < stage.getGameTime()) {
                        targetX = 1;
                        targetY = 0;
                    } else if (width == 104 && (rangeX + 5000) < stage.getGameTime()) {
                        targetX = 2;
                        targetY = 0;
                        // fireInterval takes cooldown directly here, without the difficulty step
                        // that resetCooldown() applies.
                        fireInterval = cooldown;
                    }
                }
            } else if (!(mode == 2 || mode == 3 || mode == 4)) {
                // An attack run that hits any edge ends. The enemy enters nextMode
                // and, if a next velocity is set, takes it. A corner, crossing an X and
                // a Y edge in one frame, ends it once.
                if (attacking && nextMode != 0) {
                    if (FixedMath.toInt(posX) < 0) {
                        attacking = false;
                        setMode(nextMode);
                        if (nextModeOnce) nextMode = 0;
                        if (nextVelocityX != 0 || nextVelocityY != 0) {
                            setVelocity(nextVelocityX, nextVelocityY);
                        }
                    } else if (FixedMath.toInt(posX) + width > maxX) {
                        attacking = false;
                        setMode(nextMode);
                        if (nextModeOnce) nextMode = 0;
                        if (nextVelocityX != 0 || nextVelocityY != 0) {
                            setVelocity(nextVelocityX, nextVelocityY);
                        }
                    } else if (FixedMath.toInt(posY) < topY) {
                        attacking = false;
                        setMode(nextMode);
                        if (nextModeOnce) nextMode = 0;
                        if (nextVelocityX != 0 || nextVelocityY != 0) {
                            setVelocity(nextVelocityX, nextVelocityY);
                        }
                    } else if (FixedMath.toInt(posY) + height > maxY) {
                        attacking = false;
                        setMode(nextMode);
                        if (nextModeOnce) nextMode = 0;
                        if (nextVelocityX != 0 || nextVelocityY != 0) {
                            setVelocity(nextVelocityX, nextVelocityY);
                        }
                    }
                } else {
                    // Mode 19 walks the border: at each edge it turns to move along that edge at
                    // stepX/stepY. It starts an attack unless nextMode is itself 19, which would just
                    // restart the same walk.
                    if (!attacking && mode == 19) {
                        // The X tests also need movement toward that wall. After turning along a
                        // wall, the same wall does not trigger again on the next frame.
                        if (FixedMath.toInt(posX) < 0 && getVelocityX() < 0) {
                            setVelocityY(0);
                            setVelocityX(Math.abs(stepX));
                            if (nextMode != 19) {
                                attacking = true;
                            }
                        } else if ((FixedMath.toInt(posX) + width) > maxX && getVelocityX() > 0) {
                            setVelocityY(0);
                            setVelocityX((-Math.abs(stepX)));
                            if (nextMode != 19) {
                                attacking = true;
                            }
                        }
                        if (FixedMath.toInt(posY) < topY && getVelocityX() < 0) {
                            setVelocityY(Math.abs(stepY));
                            setVelocityX(0);
                            if (nextMode != 19) {
                                attacking = true;
                            }
                        } else if (FixedMath.toInt(posY) + height > maxY && getVelocityY() > 0) {
                            setVelocityY((-Math.abs(stepY)));
                            setVelocityX(0);
                            if (nextMode != 19) {
                                attacking = true;
                            }
                        }
                    } else if (mode == 21) {
                        // Mode 21 bounces off the side walls only. It is dropped once its top
                        // passes the bottom of the canvas or it is wholly above the top.
                        if (FixedMath.toInt(posX) < 0 && getVelocityX() < 0) {
                            setVelocityX(-getVelocityX());
                        } else if ((FixedMath.toInt(posX) + width) > maxX && getVelocityX() > 0) {
                            setVelocityX(-getVelocityX());
                        }
                        if (FixedMath.toInt(posY) > stage.getCanvasHeight()) {
                            return false;
                        } else if (FixedMath.toInt(posY) < -height) {
                            return false;
                        }
                    } else if (mode == 20) {
                        // Mode 20 is the vertical twin: it bounces between topY and maxY and is
                        // dropped once it is fully off the left or right side.
                        if (FixedMath.toInt(posY) < topY && getVelocityY() < 0) {
                            setVelocityY(-getVelocityY());
                        } else if ((FixedMath.toInt(posY) + height) > maxY && getVelocityY() > 0) {
                            setVelocityY(-getVelocityY());
                        }
                        if (FixedMath.toInt(posX) > stage.getCanvasWidth()) {
                            return false;
                        } else if (FixedMath.toInt(posX) < -width) {
                            return false;
                        }
                    } else if (nextMode != 0) {
                        // With a follow-up mode set, touching an edge while moving toward it only
                        // marks the attack. On the next frame the branch above switches mode if
                        // the sprite is still past that edge.
                        if (FixedMath.toInt(posX) < 0 && getVelocityX() < 0) {
                            attacking = true;
                        } else if ((FixedMath.toInt(posX) + width) > maxX && getVelocityX() > 0) {
                            attacking = true;
                        }
                        if (FixedMath.toInt(posY) < topY && getVelocityX() < 0) {
                            attacking = true;
                        } else if (FixedMath.toInt(posY) + height > maxY && getVelocityY() > 0) {
                            attacking = true;
                        }
                    } else {
                        // With no follow-up mode, the sprite is dropped by returning false once it
                        // is fully off any side of the canvas.
                        if (FixedMath.toInt(posY) > stage.getCanvasHeight()) {
                            return false;
                        } else if (FixedMath.toInt(posY) < -height) {
                            return false;
                        }
                        if (FixedMath.toInt(posX) > stage.getCanvasWidth()) {
                            return false;
                        } else if (FixedMath.toInt(posX) < -width) {
                            return false;
                        }
                    }
                }
            } else {
                // Modes 2 to 4 are kept inside the play area. The position is clamped back onto
                // the wall so the reversed velocity does not re-trigger the check next frame.
                // A bounce counts as a turn: lastTurnTime is restamped here, so mode 2 waits a
                // full turnDelay after it.
                if (FixedMath.toInt(posX) < 0) {
                    super.velocityX = -super.velocityX;
                    setX(0);
                    lastTurnTime = stage.getGameTime();
                    bounceCount++;
                    // Mode 4 gives each side-wall bounce a new vertical speed between offsetY/2
                    // and offsetY with a random sign, so every bounce changes the angle. Top and
                    // bottom bounces do the same for the horizontal speed.
                    if (mode == 4) {
                        setVelocityY(randomOffset(offsetY / 2, offsetY, false));
                    }
                } else if (FixedMath.toInt(posX) + width > maxX) {
                    super.velocityX = -super.velocityX;
                    setX(maxX - width);
                    lastTurnTime = stage.getGameTime();
                    bounceCount++;
                    if (mode == 4) {
                        setVelocityY(randomOffset(offsetY / 2, offsetY, false));
                    }
                }
                if (FixedMath.toInt(posY) < topY && super.velocityY < 0) {
                    super.velocityY = -super.velocityY;
                    setY(topY);
                    lastTurnTime = stage.getGameTime();
                    bounceCount++;
                    if (mode == 4) {
                        setVelocityX(randomOffset(offsetX / 2, offsetX, false));
                    }
                } else if (FixedMath.toInt(posY) + height > maxY) {
                    super.velocityY = -super.velocityY;
                    setY(maxY - height);
                    lastTurnTime = stage.getGameTime();
                    bounceCount++;
                    if (mode == 4) {
                        setVelocityX(randomOffset(offsetX / 2, offsetX, false));
                    }
                }
                // Once bounceLimit is reached, modes 3 and 4 fall back to mode 1 by direct
                // assignment, keeping speed and step. From then on they fly off and are dropped if
                // nextMode is 0.
                if ((mode == 3 || mode == 4) && bounceLimit != -1 && bounceCount >= bounceLimit) {
                    mode = 1;
                }
            }
        }
        // Scripts run after the edge handling. In every case a single condition is tested for the
        // current step, and when it holds, step advances and new speeds are set.
        switch (mode) {
            case 2:
                // Mode 2 changes direction every turnDelay ms. Each axis gets a random speed
                // between 0 and the stored velocity, with a random sign.
                if (turnDelay < (stage.getGameTime() - lastTurnTime)) {
                    int randX = RandomUtil.randomRange(0, baseVelocityX);
                    int randY = RandomUtil.randomRange(0, baseVelocityY);
                    if (RandomUtil.randomRange(1, 100) < 50) {
                        setVelocityX(randX);
                    } else {
                        setVelocityX(-randX);
                    }
                    if (RandomUtil.randomRange(1, 100) < 50) {
                        setVelocityY(randY);
                    } else {
                        setVelocityY(-randY);
                    }
                    lastTurnTime = stage.getGameTime();
                }
                break;
            // Mode 5 only side-steps, alternating direction because setMode() cleared canTurn.
            case 5:
                updateMovement();
                break;
            case 6: {
                if (step == 1) {
                    updateMovement();
                    // The enemy descends to targetY, then turns upward at defaultVelocityY and is
                    // marked as attacking. From then on only the side-to-side walk continues.
                    if (getY() >= targetY) {
                        step++;
                        setVelocityY(-Math.abs(defaultVelocityY));
                        attacking = true;
                    }
                } else {
                    updateMovement();
                }
            }
            break;
            case 7: {
                // Mode 7 drops straight to targetY, then climbs at the default speed as an attack
                // and clears stage.doubleBonus.
                if (step == 1) {
                    if (getY() >= targetY) {
                        step++;
                        setVelocityY(-Math.abs(defaultVelocityY));
                        attacking = true;
                        stage.doubleBonus = false;
                    }
                }
            }
            break;
            case 8:
            case 9: {
                // Modes 8 and 9 dive to targetY, then sweep sideways at stepX (right for 8 and
                // left for 9 with a positive stepX). The vertical speed is kept, so the sweep is
                // diagonal. When the centre passes targetX the vertical speed reverses, and on
                // climbing back to targetY the sideways motion stops and the attack starts.
                if (step == 1) {
                    if (getY() >= targetY) {
                        step++;
                        if (mode == 8) {
                            setVelocityX(stepX);
                        } else {
                            setVelocityX(-stepX);
                        }
                    }
                } else if (step == 2) {
                    if (mode == 8) {
                        if (getX() + (width / 2) > targetX) {
                            step++;
                            setVelocityY(-getVelocityY());
                        }
                    } else {
                        if (getX() + (width / 2) < targetX) {
                            step++;
                            setVelocityY(-getVelocityY());
                        }
                    }
                } else if (step == 3) {
                    if (getY() <= targetY) {
                        step++;
                        setVelocityX(0);
                        attacking = true;
                    }
                }
                break;
            }
            case 10:
            case 11: {
                // Modes 10 and 11 fly sideways until the centre passes targetX (moving right for
                // 10, left for 11), then take vertical speed stepY. When the bottom edge passes
                // targetY they reverse sideways, and on crossing targetX again they attack at
                // (offsetX, offsetY).
                if (step == 1) {
                    if (mode == 10) {
                        if (getX() + (width / 2) > targetX) {
                            step++;
                            setVelocityY(stepY);
                        }
                    } else {
                        if (getX() + (width / 2) < targetX) {
                            step++;
                            setVelocityY(stepY);
                        }
                    }
                } else if (step == 2) {
                    if (getY() + height > targetY) {
                        step++;
                        setVelocityX(-getVelocityX());
                    }
                } else if (step == 3) {
                    if (mode == 10) {
                        if (getX() + (width / 2) < targetX) {
                            attacking = true;
                            step++;
                            setVelocityX(offsetX);
                            setVelocityY(offsetY);
                        }
                    } else {
                        if (getX() + (width / 2) > targetX) {
                            attacking = true;
                            step++;
                            setVelocityX(offsetX);
                            setVelocityY(offsetY);
                        }
                    }
                }
                break;
            }
            case 12:
            case 13: {
                // Modes 12 and 13 fly a loop. Past targetX they turn vertically at stepY; with the
                // centre past targetY they reverse sideways; back across targetX they switch to
                // -stepY. Once the centre is above targetY again they stop sideways and attack.
                // With a positive stepY the loop dips below targetY.
                if (step == 1) {
                    if (mode == 12) {
                        if (getX() + (width / 2) > targetX) {
                            step++;
                            setVelocityY(stepY);
                        }
                    } else {
                        if (getX() + (width / 2) < targetX) {
                            step++;
                            setVelocityY(stepY);
                        }
                    }
                } else if (step == 2) {
                    if (getY() + (height / 2) > targetY) {
                        step++;
                        setVelocityX(-getVelocityX());
                    }
                } else if (step == 3) {
                    if (mode == 12) {
                        if (getX() + (width / 2) < targetX) {
                            step++;
                            setVelocityY(-stepY);
                        }
                    } else {
                        if (getX() + (width / 2) > targetX) {
                            step++;
                            setVelocityY(-stepY);
                        }
                    }
                } else if (step == 4) {
                    if (getY() + (height / 2) < targetY) {
                        step++;
                        setVelocityX(0);
                        attacking = true;
                    }
                }
                break;
            }
            case 14:
            case 15: {
                // Modes 14 and 15 circle the point (targetX, targetY), starting upward at -stepY.
                // Each crossing of targetX or targetY flips one velocity component. Step 5 counts
                // a full lap and returns to step 2 until cycleLimit laps are done, then attacks at
                // (offsetX, offsetY). With reset()'s cycleLimit of 1, one lap is flown, and a
                // second run of the mode without reset() starts with that lap already counted.
                if (step == 1) {
                    if (mode == 14) {
                        if (getX() + (width / 2) > targetX) {
                            step++;
                            setVelocityY(-stepY);
                        }
                    } else {
                        if (getX() + (width / 2) < targetX) {
                            step++;
                            setVelocityY(-stepY);
                        }
                    }
                } else if (step == 2) {
                    if (getY() + (height / 2) < targetY) {
                        step++;
                        setVelocityX(-getVelocityX());
                    }
                } else if (step == 3) {
                    if (mode == 14) {
                        if (getX() + (width / 2) < targetX) {
                            step++;
                            setVelocityY(-getVelocityY());
                        }
                    } else {
                        if (getX() + (width / 2) > targetX) {
                            step++;
                            setVelocityY(-getVelocityY());
                        }
                    }
                } else if (step == 4) {
                    if (getY() + (height / 2) > targetY) {
                        step++;
                        setVelocityX(-getVelocityX());
                    }
                } else if (step == 5) {
                    if (mode == 14) {
                        if (getX() + (width / 2) > targetX) {
                            cycleCount++;
                            if (cycleCount >= cycleLimit) {
                                attacking = true;
                                step++;
                                setVelocityX(offsetX);
                                setVelocityY(offsetY);
                            } else {
                                step = 2;
                                setVelocityY(-getVelocityY());
                            }
                        }
                    } else {
                        if (getX() + (width / 2) < targetX) {
                            cycleCount++;
                            if (cycleCount >= cycleLimit) {
                                attacking = true;
                                step++;
                                setVelocityX(offsetX);
                                setVelocityY(offsetY);
                            } else {
                                step = 2;
                                setVelocityY(-getVelocityY());
                            }
                        }
                    }
                }
                break;
            }
            case 16: {
                // Mode 16 descends until the centre reaches targetY, then sweeps at stepX (right
                // when facing is 1, else left) and stepY. Past targetX plus or minus rangeX it
                // turns to -stepY. Once the centre rises above targetY + rangeY it stops sideways,
                // climbs at -baseVelocityY and attacks. For example, with targetX 88 and rangeX
                // 40, a rightward sweep turns when the centre passes 128.
                if (step == 1) {
                    if (getY() + (height / 2) > targetY) {
                        step++;
                        if (facing == 1) {
                            setVelocityX(stepX);
                        } else {
                            setVelocityX(-stepX);
                        }
                        setVelocityY(stepY);
                    }
                } else if (step == 2) {
                    if (getVelocityX() > 0) {
                        if (getX() + (width / 2) > targetX + rangeX) {
                            step++;
                            setVelocityY(-stepY);
                        }
                    } else {
                        if (getX() + (width / 2) < targetX - rangeX) {
                            step++;
                            setVelocityY(-stepY);
                        }
                    }
                } else if (step == 3) {
                    if (getY() + (height / 2) < targetY + rangeY) {
                        step++;
                        setVelocityX(0);
                        setVelocityY(-baseVelocityY);
                        attacking = true;
                    }
                }
                break;
            }
            // Mode 17 flies sideways until its centre passes targetX in its direction of travel,
            // then climbs at -stepY. Once the centre is above targetY it stops sideways and
            // attacks.
            case 17: {
                if (step == 1) {
                    if (getVelocityX() > 0) {
                        if (getX() + (width / 2) > targetX) {
                            step++;
                            setVelocityY(-stepY);
                        }
                    } else {
                        if (getX() + (width / 2) < targetX) {
                            step++;
                            setVelocityY(-stepY);
                        }
                    }
                } else if (step == 2) {
                    if (getY() + (height / 2) < targetY) {
                        step++;
                        setVelocityX(0);
                        attacking = true;
                    }
                }
                break;
            }
            case 18: {
                // Mode 18 descends until its centre reaches targetY, snaps exactly onto it and
                // stops. Nothing in this method moves step 2 on to 3. step is public, and once it
                // is 3 the sprite becomes hittable and starts moving at (stepX, stepY).
                if (step == 1) {
                    if (getY() + (height / 2) >= targetY) {
                        setY(targetY - (height / 2));
                        step++;
                        setVelocityX(0);
                        setVelocityY(0);
                    }
                } else {
                    if (step == 3) {
                        invulnerable = false;
                        step++;
                        setVelocityX(stepX);
                        setVelocityY(stepY);
                    } else if (step == 4) {
                        if (getVelocityX() > 0) {
                            if (getX() + (width / 2) > targetX + rangeX) {
                                setVelocityX(-getVelocityX());
                            }
                        } else {
                            if (getX() + (width / 2) < targetX - rangeX) {
                                setVelocityX(-getVelocityX());
                            }
                        }
                    }
                }
                break;
            }
            case 22:
            case 23: {
                // Modes 22 and 23 fall until the centre passes targetY, then attack at stepY
                // vertically and stepX sideways: right for 22 and left for 23, given a positive
                // stepX.
                if (step == 1) {
                    if (getY() + (height / 2) > targetY) {
                        step++;
                        attacking = true;
                        setVelocityY(stepY);
                        if (mode == 22) {
                            setVelocityX(stepX);
                        } else {
                            setVelocityX(-stepX);
                        }
                    }
                }
                break;
            }
            case 24: {
                // Mode 24 attacks at (stepX, stepY) once its centre passes targetX in its
                // direction of travel. A sideways speed of exactly zero uses the leftward test.
                if (step == 1) {
                    boolean check = false;
                    if (getVelocityX() > 0) {
                        if (getX() + (width / 2) > targetX) {
                            check = true;
                        }
                    } else {
                        if (getX() + (width / 2) < targetX) {
                            check = true;
                        }
                    }
                    if (check) {
                        step++;
                        attacking = true;
                        setVelocityX(stepX);
                        setVelocityY(stepY);
                    }
                }
                break;
            }
            // Mode 25 settles at y 16 and patrols sideways. After four wall bounces and a random
            // wait, it charges down at 130. It stops at the bottom, backs up to two body heights
            // above the bottom, then climbs at -10 until back at y 16, and the cycle repeats.
            // lastTurnTime 0 means the wait has not started yet.
            case 25: {
                if (step == 1) {
                    if (getY() > 16) {
                        step++;
                        bounceCount = 0;
                        lastTurnTime = 0;
                        setY(16);
                        setVelocityY(0);
                        if (RandomUtil.randomRange(1, 100) < 50) {
                            setVelocityX(30);
                        } else {
                            setVelocityX(-30);
                        }
                    }
                } else if (step == 2) {
                    if (FixedMath.toInt(posX) < 0) {
                        super.velocityX = -super.velocityX;
                        setX(0);
                        bounceCount++;
                    } else if ((FixedMath.toInt(posX) + width) > maxX) {
                        super.velocityX = -super.velocityX;
                        setX(maxX - width);
                        bounceCount++;
                    }
                    // The wait starts on the fourth bounce and lasts a random 500 to 2000 ms. The
                    // sprite keeps patrolling during the wait, and only after it does the charge
                    // begin.
                    if (bounceCount >= 4) {
                        if (lastTurnTime == 0) {
                            lastTurnTime = stage.getGameTime();
                            turnDelay = RandomUtil.randomRange(500, 2000);
                        } else {
                            if (turnDelay < (stage.getGameTime() - lastTurnTime)) {
                                step++;
                                setVelocityX(0);
                                setVelocityY(130);
                            }
                        }
                    }
                } else if (step == 3) {
                    if (getY() >= (stage.getCanvasHeight() - getHeight())) {
                        step++;
                        setY(stage.getCanvasHeight() - getHeight());
                        setVelocityY(-30);
                    }
                } else if (step == 4) {
                    if (getY() < (stage.getCanvasHeight() - (getHeight() << 1))) {
                        step++;
                        setVelocityY(-10);
                        if (RandomUtil.randomRange(1, 100) > 50) {
                            setVelocityX(30);
                        } else {
                            setVelocityX(-30);
                        }
                    }
                } else if (step == 5) {
                    // While climbing at -10, the sprite keeps bouncing between the side walls.
                    if (FixedMath.toInt(posX) < 0) {
                        super.velocityX = -super.velocityX;
                        setX(0);
                    } else if ((FixedMath.toInt(posX) + width) > maxX) {
                        super.velocityX = -super.velocityX;
                        setX(maxX - width);
                    }
                    if (getY() <= 16) {
                        step = 2;
                        bounceCount = 0;
                        lastTurnTime = 0;
                        setY(16);
                        setVelocityY(0);
                        if (RandomUtil.randomRange(1, 100) > 50) {
                            setVelocityX(30);
                        } else {
                            setVelocityX(-30);
                        }
                    }
                }
                break;
            }
            case 26: {
                // Mode 26 settles at y 16 and zigzags: it moves down at 20 while crossing
                // sideways. Each time it passes the screen centre after a wall bounce, it snaps to
                // the centre and flips its vertical direction, tracing a V between the walls.
                if (step == 1) {
                    if (getY() > 16) {
                        step++;
                        bounceCount = 0;
                        lastTurnTime = 0;
                        setY(16);
                        setVelocityY(20);
                        if (RandomUtil.randomRange(1, 100) < 50) {
                            setVelocityX(30);
                        } else {
                            setVelocityX(-30);
                        }
                    }
                } else if (step == 2) {
                    if (FixedMath.toInt(posX) < 0) {
                        facing = 1;
                        super.velocityX = -super.velocityX;
                        setX(0);
                        bounceCount++;
                    } else if ((FixedMath.toInt(posX) + width) > maxX) {
                        facing = 2;
                        super.velocityX = -super.velocityX;
                        setX(maxX - width);
                        bounceCount++;
                    } else {
                        if (facing == 1) {
                            if ((FixedMath.toInt(posX) + (width / 2)) >= (stage.getCanvasWidth() / 2)) {
                                setX((stage.getCanvasWidth() / 2) - (width / 2));
                                super.velocityY = -super.velocityY;
                                facing = 0;
                            }
                        } else if (facing == 2) {
                            if ((FixedMath.toInt(posX) + (width / 2)) <= (stage.getCanvasWidth() / 2)) {
                                setX((stage.getCanvasWidth() / 2) - (width / 2));
                                super.velocityY = -super.velocityY;
                                facing = 0;
                            }
                        }
                    }
                    // After four wall bounces and a random 500 to 2500 ms wait, it dives straight
                    // down at 110.
                    if (bounceCount >= 4) {
                        if (lastTurnTime == 0) {
                            lastTurnTime = stage.getGameTime();
                            turnDelay = RandomUtil.randomRange(500, 2500);
                        } else {
                            if (turnDelay < (stage.getGameTime() - lastTurnTime)) {
                                step++;
                                setVelocityX(0);
                                setVelocityY(110);
                            }
                        }
                    }
                } else if (step == 3) {
                    // The dive stops two body heights above the bottom; a canvas 208 high and a
                    // body 38 high give y 132. The sprite then patrols sideways at 30 with its
                    // bounce count cleared.
                    if (getY() >= (stage.getCanvasHeight() - (getHeight() << 1))) {
                        step++;
                        bounceCount = 0;
                        setY(stage.getCanvasHeight() - (getHeight() << 1));
                        setVelocityY(0);
                        if (RandomUtil.randomRange(1, 100) > 50) {
                            setVelocityX(30);
                        } else {
                            setVelocityX(-30);
                        }
                    }
                } else if (step == 4) {
                    if (FixedMath.toInt(posX) < 0) {
                        super.velocityX = -super.velocityX;
                        bounceCount++;
                        setX(0);
                    } else if ((FixedMath.toInt(posX) + width) > maxX) {
                        super.velocityX = -super.velocityX;
                        bounceCount++;
                        setX(maxX - width);
                    }
                    // After two wall bounces, it waits until it crosses the screen centre in its
                    // travel direction, snaps to the centre and climbs at -30. At y 16, step 5
                    // returns to step 2 with the count, the wait and facing cleared.
                    if (bounceCount >= 2) {
                        if ((super.velocityX < 0 && (FixedMath.toInt(posX) + (width / 2)) <= (stage.getCanvasWidth() / 2))
                                || (super.velocityX > 0 && (FixedMath.toInt(posX) + (width / 2)) >= (stage.getCanvasWidth() / 2))) {
                            step++;
                            setX((stage.getCanvasWidth() / 2) - (width / 2));
                            setVelocityX(0);
                            setVelocityY(-30);
                        }
                    }
                } else if (step == 5) {
                    if (getY() <= 16) {
                        step = 2;
                        bounceCount = 0;
                        lastTurnTime = 0;
                        facing = 0;
                        setY(16);
                        setVelocityY(20);
                        if (RandomUtil.randomRange(1, 100) < 50) {
                            setVelocityX(30);
                        } else {
                            setVelocityX(-30);
                        }
                    }
                }
                break;
            }
            case 27: {
                // Mode 27 settles at y 16 and moves sideways until it first reaches a wall. There
                // it starts a descending zigzag at 35 sideways and 30 down.
                if (step == 1) {
                    if (getY() > 16) {
                        step++;
                        bounceCount = 0;
                        lastTurnTime = 0;
                        setY(16);
                        setVelocityY(0);
                        if (RandomUtil.randomRange(1, 100) < 50) {
                            setVelocityX(30);
                        } else {
                            setVelocityX(-30);
                        }
                    }
                } else if (step == 2) {
                    if (FixedMath.toInt(posX) < 0) {
                        step++;
                        facing = 1;
                        super.velocityX = -super.velocityX;
                        setX(0);
                        setVelocityX(35);
                        setVelocityY(30);
                    } else if ((FixedMath.toInt(posX) + width) > maxX) {
                        step++;
                        facing = 2;
                        super.velocityX = -super.velocityX;
                        setX(maxX - width);
                        setVelocityX(-35);
                        setVelocityY(30);
                    }
                } else if (step == 3) {
                    // In this stage a wall bounce flips both velocity components, and crossing the
                    // centre flips only the vertical one, as in mode 26.
                    if (FixedMath.toInt(posX) < 0) {
                        facing = 1;
                        super.velocityX = -super.velocityX;
                        super.velocityY = -super.velocityY;
                        setX(0);
                        bounceCount++;
                    } else if ((FixedMath.toInt(posX) + width) > maxX) {
                        facing = 2;
                        super.velocityX = -super.velocityX;
                        super.velocityY = -super.velocityY;
                        setX(maxX - width);
                        bounceCount++;
                    } else {
                        if (facing == 1) {
                            if ((FixedMath.toInt(posX) + (width / 2)) >= (stage.getCanvasWidth() / 2)) {
                                setX((stage.getCanvasWidth() / 2) - (width / 2));
                                super.velocityY = -super.velocityY;
                                facing = 0;
                            }
                        } else if (facing == 2) {
                            if ((FixedMath.toInt(posX) + (width / 2)) <= (stage.getCanvasWidth() / 2)) {
                                setX((stage.getCanvasWidth() / 2) - (width / 2));
                                super.velocityY = -super.velocityY;
                                facing = 0;
                            }
                        }
                    }
                    // After four bounces and a 500 to 2500 ms wait, it drops at 110 with a
                    // sideways drift of 10. facing now holds a random count of bottom bounces to
                    // make.
                    if (bounceCount >= 4) {
                        if (lastTurnTime == 0) {
                            lastTurnTime = stage.getGameTime();
                            turnDelay = RandomUtil.randomRange(500, 2500);
                        } else {
                            if (turnDelay < (stage.getGameTime() - lastTurnTime)) {
                                step++;
                                bounceCount = 0;
                                facing = RandomUtil.randomRange(1, 3);
                                setVelocityX(10);
                                setVelocityY(110);
                            }
                        }
                    }
                } else if (step == 4) {
                    // The walls and the top bounce it without counting, and only bottom contacts
                    // count toward facing. The single else-if chain handles just one edge per
                    // frame.
                    if (FixedMath.toInt(posX) < 0) {
                        super.velocityX = -super.velocityX;
                        setX(0);
                    } else if ((FixedMath.toInt(posX) + width) > maxX) {
                        super.velocityX = -super.velocityX;
                        setX(maxX - width);
                    } else if (FixedMath.toInt(posY) < topY) {
                        super.velocityY = -super.velocityY;
                        setY(15);
                    } else if (FixedMath.toInt(posY) + height > maxY) {
                        super.velocityY = -super.velocityY;
                        setY(maxY - height);
                        bounceCount++;
                        // When the bottom bounces reach facing, it stops vertically and patrols
                        // sideways at 30, with the count and wait cleared for step 5.
                        if (bounceCount == facing) {
                            step++;
                            bounceCount = 0;
                            lastTurnTime = 0;
                            setVelocityY(0);
                            if (RandomUtil.randomRange(1, 100) < 50) {
                                setVelocityX(30);
                            } else {
                                setVelocityX(-30);
                            }
                        }
                    }
                } else if (step == 5) {
                    if (FixedMath.toInt(posX) < 0) {
                        super.velocityX = -super.velocityX;
                        setX(0);
                        bounceCount++;
                    } else if ((FixedMath.toInt(posX) + width) > maxX) {
                        super.velocityX = -super.velocityX;
                        setX(maxX - width);
                        bounceCount++;
                    }
                    // After two wall bounces and a 500 to 2000 ms wait, it climbs straight up at
                    // -60.
                    if (bounceCount >= 2) {
                        if (lastTurnTime == 0) {
                            lastTurnTime = stage.getGameTime();
                            turnDelay = RandomUtil.randomRange(500, 2000);
                        } else {
                            if (turnDelay < (stage.getGameTime() - lastTurnTime)) {
                                step++;
                                facing = 0;
                                setVelocityX(0);
                                setVelocityY(-60);
                            }
                        }
                    }
                } else if (step == 6) {
                    // Once above y 15 it snaps there, stops vertically and heads for the screen
                    // centre, with facing recording the heading (1 right, 2 left). Reaching the
                    // centre returns it to step 2 at a random sideways 30 and still no vertical
                    // speed, so the next wall contact restarts the zigzag.
                    if (getY() < 15) {
                        setY(15);
                        setVelocityY(0);
                        if (getX() + (getWidth() / 2) > (stage.getCanvasWidth() / 2)) {
                            setVelocityX(-30);
                            facing = 2;
                        } else {
                            setVelocityX(30);
                            facing = 1;
                        }
                    } else if ((facing == 1 && getX() + (getWidth() / 2) >= (stage.getCanvasWidth() / 2))
                            || (facing == 2 && getX() + (getWidth() / 2) <= (stage.getCanvasWidth() / 2))) {
                        step = 2;
                        bounceCount = 0;
                        lastTurnTime = 0;
                        if (RandomUtil.randomRange(1, 100) < 50) {
                            setVelocityX(30);
                        } else {
                            setVelocityX(-30);
                        }
                    }
                }
                break;
            }
            case 28: {
                // Mode 28 settles at y 16 once it passes topY + 1 and drifts down at 10 with a
                // random sideways 30. It also arms the width timer: targetX 0 for idle, rangeX
                // 3000 to 5000 ms in the future, and rangeY 1 to turn the animation on.
                if (step == 1) {
                    if (getY() > (topY + 1)) {
                        step++;
                        bounceCount = 0;
                        lastTurnTime = 0;
                        setY(16);
                        setVelocityY(10);
                        if (RandomUtil.randomRange(1, 100) < 50) {
                            setVelocityX(30);
                        } else {
                            setVelocityX(-30);
                        }
                        targetX = 0;
                        rangeX = stage.getGameTime() + RandomUtil.randomRange(3000, 5000);
                        rangeY = 1;
                    }
                } else if (step == 2) {
                    if (FixedMath.toInt(posX) < 0) {
                        super.velocityX = -super.velocityX;
                        setX(0);
                    } else if ((FixedMath.toInt(posX) + width) > maxX) {
                        super.velocityX = -super.velocityX;
                        setX(maxX - width);
                    }
                    // Vertical bounces are kept between topY and two thirds of maxY and are
                    // counted. For example, maxY 208 gives (208 / 3) << 1 = 138 as the lower
                    // limit.
                    if (FixedMath.toInt(posY) < topY) {
                        super.velocityY = -super.velocityY;
                        bounceCount++;
                        setY(topY);
                    } else if ((FixedMath.toInt(posY) + height) > ((maxY / 3) << 1)) {
                        super.velocityY = -super.velocityY;
                        bounceCount++;
                        setY(((maxY / 3) << 1) - height);
                    }
                    if (bounceCount >= 2) {
                        if (lastTurnTime == 0) {
                            lastTurnTime = stage.getGameTime();
                            turnDelay = RandomUtil.randomRange(500, 2500);
                        } else {
                            // The dive also waits for targetX 0, so it never starts while the
                            // width is changing. It then goes straight down at 110.
                            if (turnDelay < (stage.getGameTime() - lastTurnTime) && targetX == 0) {
                                step++;
                                bounceCount = 0;
                                setVelocityX(0);
                                setVelocityY(110);
                            }
                        }
                    }
                } else if (step == 3) {
                    // At the bottom it turns and climbs back at -30.
                    if (FixedMath.toInt(posY) + height > maxY) {
                        step++;
                        setY(maxY - height);
                        setVelocityY(-30);
                    }
                } else if (step == 4) {
                    if (FixedMath.toInt(posY) < topY) {
                        step = 2;
                        setY(topY);
                        lastTurnTime = 0;
                        setVelocityY(10);
                        if (RandomUtil.randomRange(1, 100) < 50) {
                            setVelocityX(30);
                        } else {
                            setVelocityX(-30);
                        }
                        // Rearming clears targetX and pushes rangeX ahead. At width 104 this is
                        // skipped, so the pending shrink keeps its schedule.
                        if (width != 104) {
                            targetX = 0;
                            rangeX = stage.getGameTime() + RandomUtil.randomRange(3000, 5000);
                            rangeY = 1;
                        }
                    }
                }
                break;
            }
        }
        // Per-type animation and firing run after movement on every frame. Types 0 to 3 never call
        // spawnBullets() here, and type 2 matches no case at all.
        switch (type) {
            case 0:
            case 1:
            case 3:
                renderer.advance();
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                spawnBullets();
                break;
            case 9:
            case 10:
            case 11:
                renderer.advance();
                spawnBullets();
                break;
            case 13:
            case 14:
                renderer.advance();
                spawnBullets();
                break;
            case 12:
            case 15:
            case 16:
            case 17:
                spawnBullets();
                break;
            case 18:
                spawnBullets();
                break;
        }
        // Reaching here keeps the sprite alive. Only the off-screen tests above return false.
        return true;
    }

    /**
     * Called when a player's shot hits.
     *
     * @param dmg base damage
     * @param shot the shot the player fired
     * @return false when destroyed.
     */
    public final boolean tryHit(int dmg, Enemy shot) {
        // While invulnerable is set, hits are ignored completely and the enemy cannot die.
        if (invulnerable) {
            // No damage meanwhile
            return true;
        }

        // Converted to the same fixed-point scale as hitPoints.
        int damage = FixedMath.toFixed(dmg);

        if (shot.aggressive && (type == 15 || type == 16 || type == 17 || type == 18)) {
            // Double damage to a boss
            damage = FixedMath.multiply(damage, FixedMath.toFixed(2));
        }

        // Hits on the sides of a boss deal more damage
        if (type == 16 || type == 17) {
            // The sides are the outer third at each end, judged by the shot's centre. Width 60
            // gives a 20-pixel zone, so only centres from x+20 to x+40 take plain damage. The
            // aggressive and side multipliers stack, so a type 17 hit can take up to 8x.
            int cx = shot.getX() + (shot.getWidth() / 2);
            int hzone = getWidth() / 3;
            if (cx < getX() + hzone || cx > getX() + (getWidth() - hzone)) {
                if (type == 16) {
                    // The sides take 2x damage
                    damage = FixedMath.multiply(damage, FixedMath.toFixed(2));
                } else {
                    // The sides take 4x damage
                    damage = FixedMath.multiply(damage, FixedMath.toFixed(4));
                }
            }
        } else if (type == 18) {
            int cx = shot.getX() + (shot.getWidth() / 2);
            // At width 84, every hit takes 4x. Expanded to 104, only a shot centred between x+42
            // and x+62 takes plain damage.
            if (getWidth() == 84 || cx < getX() + 42 || cx > getX() + (getWidth() - 42)) {
                // side position, big damage
                damage = FixedMath.multiply(damage, FixedMath.toFixed(4));
            }
        }

        hitPoints -= damage;

        // Exactly 0 also counts as destroyed. This method only reports it; spawnChildren() is a
        // separate call.
        if (hitPoints <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Drives the timed side-steps of modes 5 and 6. The first call starts a step. Later calls push
     * the sprite back in from a screen side, which restarts the step timer, and after moveDuration
     * they start the next step: random when canTurn is set, otherwise opposite to direction.
     */
    private void updateMovement() {
        if (moving) {
            int maxX = stage.getCanvasWidth();
            if (getX() + getWidth() > maxX) {
                direction = 2;
                moveLeft();
            } else if (getX() < 0) {
                direction = 1;
                moveRight();
            }
            // This test still runs after an edge push in the same call, but the push has just
            // restamped moveStartTime, so it cannot trigger a second turn.
            if (moveDuration < (stage.getGameTime() - moveStartTime)) {
                if (canTurn) {
                    int turn = RandomUtil.randomRange(0, 1);
                    if (turn == 0) {
                        moveLeft();
                    } else {
                        moveRight();
                    }
                } else {
                    if (direction == 1) {
                        direction = 2;
                        moveLeft();
                    } else {
                        direction = 1;
                        moveRight();
                    }
                }
            }
        } else {
            if (canTurn) {
                int turn = RandomUtil.randomRange(0, 1);
                if (turn == 0) {
                    moveLeft();
                } else {
                    moveRight();
                }
            } else {
                if (direction == 1) {
                    direction = 2;
                    moveLeft();
                } else {
                    direction = 1;
                    moveRight();
                }
            }
        }
    }

    /**
     * Starts a leftward side-step at -speed and stamps its start time. Types 4 to 7 show frame 0
     * while going left and frame 2 while going right.
     */
    private void moveLeft() {
        if (type == 11) {
            moveDuration = 1500;
        } else {
            moveDuration = 800;
        }
        moveStartTime = stage.getGameTime();
        moving = true;
        setVelocityX(-speed);
        if (type == 4 || type == 5 || type == 6 || type == 7) {
            renderer.setFrame(0);
        }
    }

    /**
     * Mirror of moveLeft(). Type 11's right step lasts 1200 ms, against 1500 ms to the left.
     */
    private void moveRight() {
        if (type == 11) {
            moveDuration = 1200;
        } else {
            moveDuration = 800;
        }
        moveStartTime = stage.getGameTime();
        moving = true;
        setVelocityX(speed);
        if (type == 4 || type == 5 || type == 6 || type == 7) {
            renderer.setFrame(2);
        }
    }

    /**
     * Fires when more than fireInterval ms have passed since lastFireTime. Types 14 and 17
     * randomly replace 20% and 30% of volleys with a single sprite-11 drop. Type 18 does this with
     * sprite 13 whenever it is expanded. The timer restarts whether or not real bullets were
     * fired.
     */
    private void spawnBullets() {
        if (fireInterval <= 0) return;
        long current = stage.getGameTime();
        // Elapsed time must be strictly greater than fireInterval. With 2400, a volley fires on
        // the first frame more than 2400 ms after lastFireTime.
        if ((current - lastFireTime) > fireInterval) {
            boolean shoot = true;
            if (type == 14) {
                if (RandomUtil.randomRange(1, 100) < 20) shoot = false;
            } else if (type == 17) {
                if (RandomUtil.randomRange(1, 100) < 30) shoot = false;
            } else if (type == 18) {
                if (width == 104) shoot = false;
            }
            if (shoot) {
                // Each type spawns its bullets its own way
                if (type == 4 || type == 5) {
                    // one bullet
                    Enemy m = stage.acquireShot(4);
                    // Single shots are centred under the hull: the x offset is half the enemy
                    // width minus half the shot width.
                    m.setX(FixedMath.toInt(posX) + ((width / 2) - m.width / 2));
                    m.setY(FixedMath.toInt(posY) + height);
                } else if (type == 6) {
                    // one bullet
                    Enemy m = stage.acquireShot(9);
                    m.setX(FixedMath.toInt(posX) + ((width / 2) - m.width / 2));
                    m.setY(FixedMath.toInt(posY) + height);
                } else if (type == 7) {
                    // two bullets for player
                    Enemy m1 = stage.acquireShot(5);
                    Enemy m2 = stage.acquireShot(5);
                    m1.setX(FixedMath.toInt(posX) - 1);
                    m1.setY(FixedMath.toInt(posY) + height);
                    // The second shot sits width - 5 from the left edge, which is x+11 on a
                    // 16-wide enemy.
                    m2.setX((FixedMath.toInt(posX) + 1) + width - 6);
                    m2.setY(FixedMath.toInt(posY) + height);
                } else if (type == 8) {
                    // two bullets for player
                    Enemy m1 = stage.acquireShot(6);
                    Enemy m2 = stage.acquireShot(6);
                    // Type 8's pair leaves from 13 pixels down and drifts apart at -5 and 5.
                    m1.setX(FixedMath.toInt(posX) + 2);
                    m1.setY(FixedMath.toInt(posY) + 13);
                    m1.setVelocityX(-5);
                    m2.setX(FixedMath.toInt(posX) + width - 8);
                    m2.setY(FixedMath.toInt(posY) + 13);
                    m2.setVelocityX(5);
                } else if (type == 9) {
                    // two bullets for player or one straight bullet
                    if (RandomUtil.randomRange(1, 100) < 30) {
                        Enemy m = stage.acquireShot(7);
                        m.setX(FixedMath.toInt(posX) + ((width / 2) - m.width / 2));
                        m.setY(FixedMath.toInt(posY) + height);
                    } else {
                        Enemy m1 = stage.acquireShot(7);
                        Enemy m2 = stage.acquireShot(7);
                        m1.setX(FixedMath.toInt(posX) + 3);
                        m1.setY(FixedMath.toInt(posY) + 9);
                        m2.setX((FixedMath.toInt(posX) + width) - 9);
                        m2.setY(FixedMath.toInt(posY) + 9);
                    }
                } else if (type == 10) {
                    // two bullets for player or one seeking bullet
                    if (RandomUtil.randomRange(1, 100) < 25 || stage.getLevel() == 33) {
                        // Level 33 always takes this branch and fires a straight shot
                        // without aiming.
                        Enemy m = stage.acquireShot(10);
                        m.setX(FixedMath.toInt(posX) + ((width / 2) - m.width / 2));
                        m.setY(FixedMath.toInt(posY) + height);
                        if (stage.getLevel() != 33) {
                            // Aiming keeps two thirds of the shot's vertical speed and sets the
                            // horizontal speed to the horizontal gap times |vy| over the vertical
                            // gap. With vy 60 and gaps of 30 across and 45 down, that gives
                            // vertical 40 and horizontal 30 * 60 / 45 = 40, signed toward the
                            // player.
                            int vy = m.getVelocityY();
                            m.setVelocityY((vy / 3) << 1);
                            int dy = Math.abs(vy);
                            int px = stage.getPlayer().getX() + stage.getPlayer().getWidth() / 2;
                            int py = stage.getPlayer().getY() + stage.getPlayer().getHeight() / 2;
                            int ex = getX() + getWidth() / 2;
                            int ey = getY() + getHeight() / 2;
                            // The divisor is the vertical gap between the enemy and player
                            // centres, taken as 1 when they are level.
                            int w2 = (Math.abs(ex - px) * dy) / Math.max(1, Math.abs(ey - py));
                            if (px > ex) {
                                m.setVelocityX(w2);
                            } else {
                                m.setVelocityX(-w2);
                            }
                        }
                    } else {
                        Enemy m1 = stage.acquireShot(10);
                        Enemy m2 = stage.acquireShot(10);
                        m1.setX(FixedMath.toInt(posX));
                        m1.setY(FixedMath.toInt(posY) + height);
                        m2.setX((FixedMath.toInt(posX) + width) - 6);
                        m2.setY(FixedMath.toInt(posY) + height);
                    }
                } else if (type == 11) {
                    // two bullets for player
                    Enemy m1 = stage.acquireShot(8);
                    Enemy m2 = stage.acquireShot(8);
                    m1.setX(FixedMath.toInt(posX) + ((width / 2) - (m1.width / 2)));
                    m1.setY(FixedMath.toInt(posY) + ((height / 2) - (m1.height / 2)));
                    m1.setVelocityX(-10);
                    m2.setX(FixedMath.toInt(posX) + ((width / 2) - (m2.width / 2)));
                    m2.setY(FixedMath.toInt(posY) + ((height / 2) - (m2.height / 2)));
                    m2.setVelocityX(10);
                    if (RandomUtil.randomRange(1, 100) > 60) {
                        // one straight bullet for player
                        Enemy m3 = stage.acquireShot(8);
                        m3.setX(FixedMath.toInt(posX) + ((width / 2) - (m3.width / 2)));
                        m3.setY(FixedMath.toInt(posY) + ((height / 2) - (m3.height / 2)));
                    }
                } else if (type == 12 || type == 13) {
                    // one aimed bullet or two bullets
                    int bulletSprite = 6;
                    int offset = 2;
                    if (type == 13) {
                        bulletSprite = 7;
                        offset = 8;
                    }
                    if (RandomUtil.randomRange(1, 100) < 50) {
                        Enemy m = stage.acquireShot(bulletSprite);
                        m.setX(FixedMath.toInt(posX) + ((width / 2) - m.width / 2));
                        m.setY(FixedMath.toInt(posY) + height);
                        // aim at the player
                        int vy = m.getVelocityY();
                        m.setVelocityY((vy / 3) << 1);
                        int dyVal = Math.abs(vy);
                        int px = stage.getPlayer().getX() + stage.getPlayer().getWidth() / 2;
                        int py = stage.getPlayer().getY() + stage.getPlayer().getHeight() / 2;
                        int ex = getX() + getWidth() / 2;
                        int ey = getY() + getHeight() / 2;
                        int w2 = (Math.abs(ex - px) * dyVal) / Math.max(1, Math.abs(ey - py));
                        if (px > ex) {
                            m.setVelocityX(w2);
                        } else {
                            m.setVelocityX(-w2);
                        }
                    } else {
                        Enemy m1 = stage.acquireShot(bulletSprite);
                        Enemy m2 = stage.acquireShot(bulletSprite);
                        m1.setX(FixedMath.toInt(posX) + offset);
                        m1.setY(FixedMath.toInt(posY) + height);
                        // The right shot is placed offset + 6 pixels in from the right end.
                        m2.setX((FixedMath.toInt(posX) + width) - (offset + 6));
                        m2.setY(FixedMath.toInt(posY) + height);
                    }
                } else if (type == 14) {
                    // two bullets for player
                    Enemy m1 = stage.acquireShot(10);
                    Enemy m2 = stage.acquireShot(10);
                    // The pair leaves from mid-height of the hull, 11 pixels in from the left and
                    // 17 in from the right, and spreads at -5 and 5.
                    m1.setX(FixedMath.toInt(posX) + 11);
                    m1.setY(FixedMath.toInt(posY) + height / 2);
                    m1.setVelocityX(-5);
                    m2.setX((FixedMath.toInt(posX) + width) - 17);
                    m2.setY(FixedMath.toInt(posY) + height / 2);
                    m2.setVelocityX(5);
                } else if (type == 15) {
                    // two straight bullets for player
                    Enemy m1 = stage.acquireShot(12);
                    Enemy m2 = stage.acquireShot(12);
                    m1.setX(FixedMath.toInt(posX) + 19);
                    m1.setY(FixedMath.toInt(posY) + height);
                    // All bosses use bullet sprite 12, and setFrame picks its look per boss: frame
                    // 0 for 15, 1 for 16, 2 for 17 and 3 for 18.
                    m1.renderer.setFrame(0);
                    m2.setX((FixedMath.toInt(posX) + width) - (m2.getWidth() + 19));
                    m2.setY(FixedMath.toInt(posY) + height);
                    m2.renderer.setFrame(0);
                    // two angled bullets for player
                    Enemy m3 = stage.acquireShot(12);
                    Enemy m4 = stage.acquireShot(12);
                    m3.setX(FixedMath.toInt(posX) + 15);
                    m3.setY(FixedMath.toInt(posY) + height / 2);
                    m3.setVelocityX(-10);
                    m3.renderer.setFrame(0);
                    m4.setX((FixedMath.toInt(posX) + width) - (m4.getWidth() + 15));
                    m4.setY(FixedMath.toInt(posY) + height / 2);
                    m4.setVelocityX(10);
                    m4.renderer.setFrame(0);
                } else if (type == 16) {
                    // One roll decides the middle shot: it fires above 40, and it aims only while
                    // the player is more than two body heights below the enemy's top.
                    int chance = RandomUtil.randomRange(1, 100);
                    // two Bullet for player
                    Enemy m1 = stage.acquireShot(12);
                    m1.setX(FixedMath.toInt(posX) + 2);
                    m1.setY(FixedMath.toInt(posY) + height);
                    m1.renderer.setFrame(1);
                    // health is set to 4 in fixed point. What it means depends on the bullet
                    // sprite class.
                    m1.health = FixedMath.toFixed(4);
                    Enemy m2 = stage.acquireShot(12);
                    m2.setX((FixedMath.toInt(posX) + width) - (2 + m2.getWidth()));
                    m2.setY(FixedMath.toInt(posY) + height);
                    m2.renderer.setFrame(1);
                    m2.health = FixedMath.toFixed(4);
                    // one straight / seeking bullet for player
                    if (chance > 40) {
                        Enemy m = stage.acquireShot(12);
                        m.setX((FixedMath.toInt(posX) + width / 2) - m.getWidth() / 2);
                        m.setY(FixedMath.toInt(posY) + height);
                        m.renderer.setFrame(1);
                        if (stage.getPlayer().getY() > (getY() + (getHeight() << 1)) && chance > 10) {
                            int vy = m.getVelocityY();
                            m.setVelocityY((vy / 3) << 1);
                            int dyVal = Math.abs(vy);
                            int px = stage.getPlayer().getX() + stage.getPlayer().getWidth() / 2;
                            int py = stage.getPlayer().getY() + stage.getPlayer().getHeight() / 2;
                            int ex = getX() + getWidth() / 2;
                            int ey = getY() + getHeight() / 2;
                            int w2 = (Math.abs(ex - px) * dyVal) / Math.abs(ey - py);
                            if (px > ex) {
                                m.setVelocityX(w2);
                            } else {
                                m.setVelocityX(-w2);
                            }
                        }
                    }
                } else if (type == 17) {
                    int chance = RandomUtil.randomRange(1, 100);
                    // A roll below 40 fires a pair with health 5 at the outer edges. Otherwise a
                    // fan leaves the centre: an inner pair at plus and minus 15, an outer pair
                    // raised one shot height at plus and minus 40, and, on a second roll above 50,
                    // a widest pair raised two heights at plus and minus 55.
                    if (chance < 40) {
                        // two Bullet for player
                        Enemy m1 = stage.acquireShot(12);
                        m1.setX(FixedMath.toInt(posX) + 5);
                        m1.setY(FixedMath.toInt(posY) + height);
                        m1.renderer.setFrame(2);
                        m1.health = FixedMath.toFixed(5);
                        Enemy m2 = stage.acquireShot(12);
                        m2.setX((FixedMath.toInt(posX) + width) - (5 + m2.getWidth()));
                        m2.setY(FixedMath.toInt(posY) + height);
                        m2.renderer.setFrame(2);
                        m2.health = FixedMath.toFixed(5);
                    } else {
                        // spreading bullets for player
                        int centerX = FixedMath.toInt(posX) + width / 2;
                        Enemy m1 = stage.acquireShot(12);
                        m1.setX(centerX - m1.getWidth());
                        m1.setY(FixedMath.toInt(posY) + height);
                        m1.setVelocityX(-15);
                        m1.renderer.setFrame(2);
                        m1.health = FixedMath.toFixed(3);
                        Enemy m2 = stage.acquireShot(12);
                        m2.setX(centerX);
                        m2.setY(FixedMath.toInt(posY) + height);
                        m2.setVelocityX(15);
                        m2.renderer.setFrame(2);
                        m2.health = FixedMath.toFixed(3);
                        Enemy m3 = stage.acquireShot(12);
                        m3.setX(centerX - (m3.getWidth() << 1));
                        m3.setY(FixedMath.toInt(posY) + height - m3.getHeight());
                        m3.setVelocityX(-40);
                        m3.renderer.setFrame(2);
                        m3.health = FixedMath.toFixed(4);
                        Enemy m4 = stage.acquireShot(12);
                        m4.setX(centerX + m4.getWidth());
                        m4.setY(FixedMath.toInt(posY) + height - m4.getHeight());
                        m4.setVelocityX(40);
                        m4.renderer.setFrame(2);
                        m4.health = FixedMath.toFixed(4);
                        if (RandomUtil.randomRange(1, 100) > 50) {
                            Enemy m5 = stage.acquireShot(12);
                            m5.setX(centerX - m5.getWidth() * 3);
                            m5.setY(FixedMath.toInt(posY) + height - (m5.getHeight() << 1));
                            m5.setVelocityX(-55);
                            m5.renderer.setFrame(2);
                            Enemy m6 = stage.acquireShot(12);
                            m6.setX(centerX + (m6.getWidth() << 1));
                            m6.setY(FixedMath.toInt(posY) + height - (m6.getHeight() << 1));
                            m6.setVelocityX(55);
                            m6.renderer.setFrame(2);
                        }
                    }
                } else if (type == 18) {
                    // four bullets
                    Enemy m1 = stage.acquireShot(12);
                    // Four shots fall at 100 from the hull's bottom edge. One at each end falls
                    // straight, and one 15 pixels in from each end moves inward at 30.
                    m1.setX(getX());
                    m1.setY((FixedMath.toInt(posY) + height) - m1.getHeight());
                    m1.setVelocityX(0);
                    m1.setVelocityY(100);
                    m1.renderer.setFrame(3);
                    m1.health = FixedMath.toFixed(4);
                    Enemy m2 = stage.acquireShot(12);
                    m2.setX(getX() + 15);
                    m2.setY((FixedMath.toInt(posY) + height) - m2.getHeight());
                    m2.setVelocityX(30);
                    m2.setVelocityY(100);
                    m2.renderer.setFrame(3);
                    m2.health = FixedMath.toFixed(4);
                    Enemy m3 = stage.acquireShot(12);
                    m3.setX(getX() + (getWidth() - m3.getWidth()));
                    m3.setY((FixedMath.toInt(posY) + height) - m3.getHeight());
                    m3.setVelocityX(0);
                    m3.setVelocityY(100);
                    m3.renderer.setFrame(3);
                    m3.health = FixedMath.toFixed(4);
                    Enemy m4 = stage.acquireShot(12);
                    m4.setX(getX() + (getWidth() - (m4.getWidth() + 15)));
                    m4.setY((FixedMath.toInt(posY) + height) - m4.getHeight());
                    m4.setVelocityX(-30);
                    m4.setVelocityY(100);
                    m4.renderer.setFrame(3);
                    m4.health = FixedMath.toFixed(4);
                }
            } else {
                // A skipped volley still drops one shot from the centre: sprite 13 for type 18 and
                // sprite 11 otherwise. Type 18's shot sits flush with the bottom edge.
                if (type == 18) {
                    Enemy e = stage.acquireShot(13);
                    e.setX(FixedMath.toInt(posX) + ((width / 2) - e.width / 2));
                    e.setY((FixedMath.toInt(posY) + height) - e.height);
                } else {
                    Enemy e = stage.acquireShot(11);
                    e.setX(FixedMath.toInt(posX) + ((width / 2) - e.width / 2));
                    e.setY(FixedMath.toInt(posY) + height);
                }
            }
            lastFireTime = stage.getGameTime();
        }
    }

    /**
     * Spawns the child objects (bullets, pickups) when the enemy is destroyed.
     */
    public final void spawnChildren() {
        // The stage is told about the kill first, before any drops are spawned.
        stage.onTargetDestroyed(this);

        // These types share one roll for a single death shot of their own bullet sprite. The base
        // chance is 25 unless a case below changes it.
        if (type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9 || type == 11) {
            int chance = 25;
            if (type == 8) {
                if (stage.getLevel() <= 25) {
                    // The drop chance rises 5% per level past the type's first. For type 8
                    // at level 23 that is 25+10 = 35%, and difficulty then adds 20% per step (5%
                    // for types 6 and 7). Type 11 has no cap, so it grows with every level past
                    // 36.
                    chance = 25 + (5 * (stage.getLevel() - 21));
                } else {
                    // Beyond level 25, type 8 uses a flat 30.
                    chance = 30;
                }
            } else if (type == 9) {
                if (stage.getLevel() <= 29) {
                    // Type 9 rises from 25 at level 26 to 40 at level 29, and stays at the base 25
                    // beyond that.
                    chance = 25 + (5 * (stage.getLevel() - 26));
                }
            } else if (type == 11) {
                chance = 25 + (5 * (stage.getLevel() - 36));
            } else if (type == 5) {
                chance = 20;
            } else if (type == 6) {
                chance = 5;
            } else if (type == 7) {
                chance = 10;
            }
            if (type == 6 || type == 7) {
                chance += (5 * stage.difficulty);
            } else {
                chance += (20 * stage.difficulty);
            }
            // Levels below 2 at difficulty 0 or below never produce a death bullet.
            if (stage.getLevel() < 2 && stage.difficulty <= 0) {
                // Nothing spawns on early levels at difficulty 0
            } else {
                if (RandomUtil.randomRange(1, 100) < chance) {
                    Enemy spawnBullet = null;
                    if (type == 6) {
                        spawnBullet = stage.acquireShot(9);
                    } else if (type == 7) {
                        spawnBullet = stage.acquireShot(5);
                    } else if (type == 8) {
                        spawnBullet = stage.acquireShot(6);
                    } else if (type == 9) {
                        spawnBullet = stage.acquireShot(7);
                    } else if (type == 11) {
                        spawnBullet = stage.acquireShot(8);
                    } else {
                        // Types 4 and 5 both use bullet sprite 4.
                        spawnBullet = stage.acquireShot(4);
                    }
                    spawnBullet.setX(FixedMath.toInt(posX) + ((width / 2) - spawnBullet.width / 2));
                    spawnBullet.setY(FixedMath.toInt(posY) + ((height / 2) - spawnBullet.height / 2));
                }
            }
        } else if (type == 10) {
            // Type 10 drops nothing on level 31. Elsewhere it gets 30 plus 5 per level from 31 to
            // 35 (40 at level 33) and a flat 30 above 35, plus 10 per difficulty step.
            if (stage.getLevel() != 31) {
                int chance = 30;
                if (stage.getLevel() <= 35) {
                    chance = 30 + (5 * (stage.getLevel() - 31));
                } else {
                    chance = 30;
                }
                chance += (10 * stage.difficulty);
                if (RandomUtil.randomRange(1, 100) < chance) {
                    Enemy spawnBullet = stage.acquireShot(10);
                    spawnBullet.setX(FixedMath.toInt(posX) + ((width / 2) - spawnBullet.width / 2));
                    spawnBullet.setY(FixedMath.toInt(posY) + ((height / 2) - spawnBullet.height / 2));
                }
            }
        } else if (type == 12 || type == 13) {
            // Types 12 and 13 release three shots on every death: one straight down from the
            // centre and a pair near the ends spreading at -20 and 20.
            int bulletSprite = 6;
            if (type == 13) {
                bulletSprite = 7;
            }
            Enemy spawnBullet = stage.acquireShot(bulletSprite);
            spawnBullet.setX(FixedMath.toInt(posX) + ((width / 2) - spawnBullet.width / 2));
            spawnBullet.setY(FixedMath.toInt(posY) + height);
            Enemy m1 = stage.acquireShot(bulletSprite);
            Enemy m2 = stage.acquireShot(bulletSprite);
            m1.setX(FixedMath.toInt(posX) + 2);
            m1.setY(FixedMath.toInt(posY) + height);
            m1.setVelocityX(-20);
            m2.setX((FixedMath.toInt(posX) + width) - 8);
            m2.setY(FixedMath.toInt(posY) + height);
            m2.setVelocityX(20);
        } else if (type == 14) {
            // Type 14 leaves a new EnemySprite from the stage, centred on the wreck and started in
            // mode 1.
            EnemySprite item = stage.acquireEnemy(1);
            item.setX(FixedMath.toInt(posX) + ((width / 2) - item.width / 2));
            item.setY(FixedMath.toInt(posY) + ((height / 2) - item.height / 2));
            item.setMode((byte) 1);
        }

        // Check whether a pickup should spawn
        if (type == 2 || type == 12 || type == 13 || type == 14
                || type == 15 || type == 16 || type == 17 || type == 18) {
            Actor item = null;
            int randomValue = 0;
            // Even negative levels let type 2 drop item 4 with 29% odds. Other values pick
            // from a pool that widens with progress: 1..4 below 10, 1..5 for 10..15, 1..6 for
            // 16..19, 1..8 for 20..25, 1..9 for 26..29 and 1..10 from 30. randomValue 0 spawns
            // nothing.
            if (type == 2 && (stage.getLevel() == -2 || stage.getLevel() == -4
                    || stage.getLevel() == -6 || stage.getLevel() == -8)) {
                if (RandomUtil.randomRange(1, 100) < 30) randomValue = 4;
            } else if (stage.getLevel() < 10) {
                randomValue = RandomUtil.randomRange(1, 4);
            } else if (stage.getLevel() >= 16 && stage.getLevel() != -1) {
                if (stage.getLevel() < 20) {
                    randomValue = RandomUtil.randomRange(1, 6);
                } else if (stage.getLevel() >= 26 && stage.getLevel() != -3) {
                    if (stage.getLevel() >= 30 && stage.getLevel() != -5) {
                        randomValue = RandomUtil.randomRange(1, 10);
                    } else {
                        randomValue = RandomUtil.randomRange(1, 9);
                    }
                } else {
                    randomValue = RandomUtil.randomRange(1, 8);
                }
            } else {
                randomValue = RandomUtil.randomRange(1, 5);
            }
            // Choose the pickup type by the random number
            if (randomValue == 1) {
                item = stage.acquirePickup(2);
            } else if (randomValue == 2) {
                item = stage.acquirePickup(4);
            } else if (randomValue == 3) {
                item = stage.acquirePickup(7);
            } else if (randomValue == 4) {
                item = stage.acquirePickup(8);
            } else if (randomValue == 5) {
                item = stage.acquirePickup(5);
            } else if (randomValue == 6) {
                item = stage.acquirePickup(9);
            } else if (randomValue == 7) {
                item = stage.acquirePickup(1);
            } else if (randomValue == 8) {
                item = stage.acquirePickup(3);
            } else if (randomValue == 9) {
                item = stage.acquirePickup(6);
            } else if (randomValue == 10) {
                item = stage.acquirePickup(11);
            }
            // item stays null only when randomValue is 0, which only the type 2 branch can leave.
            if (item != null) {
                item.setX(FixedMath.toInt(posX) + ((width / 2) - item.width / 2));
                item.setY(FixedMath.toInt(posY) + ((height / 2) - item.height / 2));
            }
        }
    }

    /**
     * Draws a value between min and max from RandomUtil.randomRange and negates it when a second
     * roll comes out above 50, so either sign is possible. Mode 4 uses it for its bounce speeds.
     */
    private static int randomOffset(int min, int max, boolean neg) {
        int v = RandomUtil.randomRange(min, max);
        if (RandomUtil.randomRange(1, 100) > 50) {
            v = -v;
        }
        return v;
    }
}
