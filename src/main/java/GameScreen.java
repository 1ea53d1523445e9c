import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas. Holds the canvas state, the sprite, list and font resources, and the input and
 * game-state fields; the single instance is reachable through getInstance().
 * It owns every entity list and runs the per-frame update, covering movement, pickups, hits,
 * cursor contact and the shield timer; it draws the game layers, the HUD, the bonus and demo
 * screens and the on-screen message.
 * It also draws the game's menus and handles their cursor and keypad input; which screen is active
 * is kept in currentScreen and the screen kind in state.
 */
public final class GameScreen extends GameCanvas implements Runnable
{

    /**
     * Points at the most recently constructed canvas. The constructor sets it, so getInstance
     * returns null until a canvas has been built.
     */
    private static GameScreen instance;
    /**
     * Host MIDlet, fetched once in the constructor. It holds the key bindings, options, save slots
     * and high score, and it provides the screen-change callbacks this class calls.
     */
    private SpaceFalconCommanderDemo midlet;
    private Graphics graphics;
    /**
     * The run loop keeps going only while the thread stored here is its own thread. hideNotify and
     * stopThread end it by clearing the field, and showNotify replaces it with a fresh thread.
     */
    private Thread gameThread;
    /**
     * Canvas width, refreshed by updateScreenSize at the start of every frame and before each
     * loading draw. Play layout reads it rather than calling getWidth.
     */
    private int screenWidth;
    /**
     * Layout height, refreshed together with the width, except that a reported height of 144 is
     * stored as 208.
     */
    private int height;
    /**
     * Wall-clock time of the previous frame. 0 means the next frame only records the time, so the
     * first delta after a reset, resume or show does not cover the idle gap.
     */
    private long frameStartTime;
    /**
     * Counts frames inside the one-second window that starts at fpsWindowStart. The run loop
     * zeroes it whenever that window rolls over.
     */
    private int frameCount;
    private long fpsWindowStart;
    private boolean paused;
    /**
     * True from resetGame or loadSavedGame until finishGame runs. isGameInProgress reports it to
     * the midlet.
     */
    private boolean running;
    /**
     * Top-level mode read by the run loop. 0 does nothing, 1 is set by beginTransition, 2 shows
     * menu screens, 3 is play, 4 is the three-second game-over phase, 5 the bonus tally and 6 the
     * demo notice. Only in 3 does updateLevel spawn anything.
     */
    public byte state;
    /**
     * gameTime at which the current end-of-game phase began. States 4, 5 and 6 time their length
     * against it, and each switch restamps it.
     */
    private long stateStartTime;
    /**
     * Game clock in milliseconds. Only update, paintBonusScreen and paintDemoScreen advance it, so
     * it stands still on menu screens. advanceLevel writes it to the save slots and loadSavedGame
     * restores it.
     */
    private int gameTime;
    /**
     * Run statistics that advanceLevel copies into the save slots. livesCollected starts at 3 and
     * grows with each 1-Up pickup, including one converted to points at the cap.
     */
    private int livesCollected;
    private int livesLost;
    /**
     * enemiesTotal and enemiesKilled span the whole run and give killPercentage in finishGame.
     * acquireEnemy raises enemiesTotal for every type except 0 and 1.
     */
    private int enemiesTotal;
    private int enemiesKilled;
    /**
     * perfects counts grade-5 waves and specAchievements counts grade-5 waves without a death.
     * finishGame pays 1000 and 10000 points for each one.
     */
    private int perfects;
    private int specAchievements;
    /**
     * Whole-run kill percentage, computed only in finishGame and worth 100 points per percent.
     */
    private int killPercentage;
    private int levelsPlayed;
    /**
     * Number of invasions destroyed. It rises when bonus wave -8 is finished, raises spawn
     * pressure through advanceLevel, and pays 100000 points each at game end.
     */
    public int difficulty;
    /**
     * Message chosen by setMessage. 0 is none and 1 (GAME OVER) stays up steadily. Any other value
     * blinks and then clears itself in render.
     */
    private byte messageType;
    private String messageText;
    /**
     * Blink counter of the message. render raises it every messageBlinkPeriod ms of gameTime and
     * clears the message once it passes 6.
     */
    private byte messageFrames;
    /**
     * gameTime of the message's last blink step, reset by setMessage so a new message starts its
     * blinking from the beginning.
     */
    private long messageStart;
    private int messageBlinkPeriod;
    /**
     * Start of the current blink cycle of the special weapon name shown under the HUD bar. update
     * stamps it when the special type is chosen.
     */
    private long specialBlinkStart;
    /**
     * advanceLevel sets this one second after the wave starts. render shows the level banner while
     * gameTime is less than 3000 ms past it.
     */
    private long levelStart;
    /**
     * Grade of the wave just finished, 0 to 10, set by advanceLevel. render shows it for 3000 ms
     * from achievementStart, and 0 shows nothing.
     */
    private byte achievementType;
    private long achievementStart;
    /**
     * 23 while the shield is in its last three seconds and the warning is still blinking,
     * otherwise 0. render clears it once the blink count passes 6.
     */
    private byte shieldWarning;
    /**
     * Blink step counter and clock of the shield warning. update resets them on the first frame of
     * the warning phase only.
     */
    private byte shieldWarningBlinks;
    private long shieldWarningStart;
    private int shieldBlinkPeriod;
    /**
     * Full-screen splash strip that drawLoadingScreen paints at stage 2.
     */
    private ImageStrip splashScreen;
    /**
     * One 15-pixel tile of the top info bar. The HUD, bonus and demo screens repeat it across the
     * width.
     */
    private ImageStrip infoBarFrame;
    /**
     * Four HUD icons cut from the info-bar sheet. Frame 0 is the life icon and frames 1 to 3 are
     * the alternate weapons, so render has to reselect frame 0 before drawing lives.
     */
    private ImageStrip hudIcons;
    /**
     * meterFrame is the 53 by 7 meter outline and meterPips holds two 4 by 4 pip frames. render
     * uses pip frame 0 for the adrenaline meter and frame 1 for boss health.
     */
    private ImageStrip meterFrame;
    private ImageStrip meterPips;
    /**
     * Star tiles that RandomUtil.drawTiled spreads behind every play, bonus and demo frame, offset
     * by the scroll.
     */
    private ImageStrip background;
    /**
     * The midlet's default bitmap font. Every piece of on-screen text goes through it.
     */
    private BitmapFont bitmapFont;
    /**
     * Player shot pools. Each sprite is built with the type byte that matches its pool, and
     * acquireShot and releaseShot rely on that type to find the pool again: 0 basic, 1 special, 2
     * homing, 3 electro.
     */
    private EntityList basicBullets;
    private EntityList specialShots;
    private EntityList homingMissiles;
    private EntityList electroLines;
    /**
     * Hostile projectile pools of ten sprites each for types 4 to 10. The number in each name is
     * the type the sprites are built with.
     */
    private EntityList enemyBullets4;
    private EntityList enemyBullets5;
    private EntityList enemyBullets6;
    private EntityList enemyBullets7;
    private EntityList enemyBullets8;
    private EntityList enemyBullets9;
    private EntityList enemyBullets10;
    /**
     * Type 11 missiles (five), type 12 boss bullets (twenty) and type 13 boss bombs (two).
     */
    private EntityList enemyMissiles;
    private EntityList bossBullets;
    private EntityList bossBombs;
    /**
     * Target pools keyed by enemy type: meteors are type 0, enemySprites1 to 11 are types 1 to 11,
     * and miniBosses12 to 14 are types 12 to 14.
     */
    private EntityList meteors;
    private EntityList enemySprites1;
    private EntityList enemySprites2;
    private EntityList enemySprites3;
    private EntityList enemySprites4;
    private EntityList enemySprites5;
    private EntityList enemySprites6;
    private EntityList enemySprites7;
    private EntityList enemySprites8;
    private EntityList enemySprites9;
    private EntityList enemySprites10;
    private EntityList enemySprites11;
    private EntityList miniBosses12;
    private EntityList miniBosses13;
    private EntityList miniBosses14;
    /**
     * One mixed pool holding a single sprite of each boss type 15 to 18. acquireEnemy searches it
     * by type, and releaseEnemy returns all four kinds here.
     */
    private EntityList bossPool;
    /**
     * Effect pools of Cursor2 markers: explosions are type 0 and hitSparks type 1. spawnMarker
     * fills them, and update returns finished ones by type.
     */
    private EntityList explosions;
    private EntityList hitSparks;
    /**
     * Pickup pools of two Actor sprites each. Each Actor's type equals its applyPickup event code,
     * for example type 2 for shieldPickups and type 11 for bonusWeaponPickups.
     */
    private EntityList shieldPickups;
    private EntityList bonusLifePickups;
    private EntityList doubleFirePickups;
    private EntityList tripleFirePickups;
    private EntityList quadFirePickups;
    private EntityList randomPickups;
    private EntityList altWeaponPickups;
    private EntityList bonusPointsPickups;
    private EntityList bonusSpeedPickups;
    private EntityList bonusWeaponPickups;
    /**
     * The player ship, built from the player sheet with a 3-frame 24 by 18 sequence and a 2-frame
     * 7 by 16 sequence. Its bounds drive every pickup, hit and ram check.
     */
    private Cursor cursor;
    /**
     * Two-frame 36 by 36 overlay, drawn centred on the cursor while the timed shield is on.
     */
    private ImageStrip shieldOverlay;
    /**
     * Lives left, 3 at the start. A 1-Up raises it up to 5, while loseLife and a failed grade at
     * difficulty above 0 lower it.
     */
    private int livesRemaining;
    /**
     * Set when finishGame beats the stored high score. It decides the new-highscore path once the
     * end screens finish or the player quits with key 0.
     */
    private boolean hasNewHighscore;
    private int score;
    /**
     * Score before finishGame added the end-of-game bonuses. The HUD shows it during state 4, so
     * the bonus appears only on the tally screen.
     */
    private int scoreBeforeBonus;
    /**
     * Kills counted toward the special missile, drawn as meter pips. Reaching 10 picks a special
     * type. endSpecial, resetLevel and entering a negative level set it back to zero.
     */
    private int adrenalineScore;
    /**
     * Shield timing in gameTime. The shield stays active until more than shieldDuration ms have
     * passed since shieldStartTime.
     */
    private long shieldStartTime;
    private long shieldDuration;
    private boolean shieldActive;
    /**
     * Speed upgrades 0 to 2. The cursor velocity is 95 + 20 per level on both axes, so 95, 115 or
     * 135.
     */
    private byte speedLevel;
    /**
     * Primary fire level 1 to 4, public so sprite code outside this class can read it when firing.
     */
    public byte fireLevel;
    /**
     * Bonus item state: -1 none, 0 held, 1 or 2 after it absorbed one hit. A further hit at 1 or 2
     * drops it to -1, and the next one after that costs a life.
     */
    public byte bonusWeapon;
    /**
     * True from a lost life until the respawn delay ends. Meanwhile the cursor is neither moved,
     * drawn nor hit.
     */
    private boolean respawning;
    private long respawnStartTime;
    /**
     * endSpecial sets this when special type 1 is used. While it is true, update fires a burst of
     * eight special shots from each frame's qualifying hit point.
     */
    private boolean autoAim;
    /**
     * Input flags written by key events and read by the cursor and firing code. resetLevel and
     * showNotify clear them.
     */
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean firePressed;
    public boolean altFirePressed;
    public boolean specialPressed;
    /**
     * Alternate weapon 0 (none) or 1 to 3, with its ammo count. The HUD shows the icon and the
     * ammo while the weapon is non-zero.
     */
    public byte altWeapon;
    public byte altWeaponAmmo;
    /**
     * Special weapon chosen once ten kills are counted: 0 none, 1 radial, 2 horizontal, 3
     * vertical, as the HUD names them.
     */
    public byte specMissileType;
    /**
     * Fixed-point star scroll distance. It is wrapped back by 512 pixels once it passes 512 plus
     * the height.
     */
    private int starScrollOffset;
    private int starScrollSpeed;
    /**
     * Minimum ms between runs of the wave spawn pattern in updateLevel. advanceLevel sets it per
     * wave, and waves 6, 11 and 32 change it while they run.
     */
    private int spawnInterval;
    /**
     * gameTime when the spawn pattern last ran. advanceLevel sets it to -9999 so the gate opens on
     * the first tick after the intro.
     */
    private long lastEventTime;
    /**
     * Scratch state owned by the current wave script and zeroed by advanceLevel. Each wave gives
     * them its own meaning: a shown flag, alternating sides, a round counter or flanker flags.
     */
    private int scriptState1;
    private int scriptState2;
    /**
     * Period and last time of the periodic pickup drop in updateLevel. The end of the intro
     * restamps the clock.
     */
    private int bonusInterval;
    private long lastBonusTime;
    /**
     * One pickup scheduled per wave. pendingKind is the pickup type (0 for none), dropped once
     * pendingDelay ms of the wave have passed.
     */
    private int pendingDelay;
    private byte pendingKind;
    /**
     * Period and clock of the kind-2 side spawn. A period of 0 turns it off.
     */
    private int sideSpawnInterval;
    private long lastSideSpawn;
    /**
     * Period and clock of the timed meteor drop. 0 turns it off.
     */
    private int dropInterval;
    private long lastDropTime;
    /**
     * Period, clock and percentage chance of the bouncing kind-3 spawn.
     */
    private int bounceSpawnInterval;
    private long lastBounceSpawn;
    private int bounceSpawnChance;
    /**
     * Length of the current run of deathless grade-5 waves, 0 to 4. It picks grades 6 to 10 and is
     * saved with the game.
     */
    private byte levelsFullAchievementCount;
    /**
     * Wave number. 1 and up are normal waves, odd negatives are boss waves and even negatives
     * bonus waves. -99 is the pause between invasions and -999 the end of the game.
     */
    private int currentLevel;
    /**
     * gameTime when the current wave's script clock started. The end of the intro restamps it.
     */
    private long scriptStartTime;
    /**
     * Per-wave counters for grading, all reset by advanceLevel: deaths, enemies spawned and
     * killed, and specials (types 4 to 11) spawned and killed.
     */
    private byte levelDeaths;
    private short levelEnemiesSpawned;
    private short levelEnemiesKilled;
    private short levelSpecialsSpawned;
    private short levelSpecialsKilled;
    private short comboE;
    private short comboF;
    /**
     * Step counter owned by the wave script. advanceLevel resets it to 1.
     */
    private byte scriptStep;
    /**
     * gameTime when the current scriptStep began, used by the step machines of waves 24, 25, 29
     * and 35.
     */
    private long scriptStepTime;
    /**
     * Intro phase of a wave. It stays active for introDuration ms from introStartTime, and
     * introShown marks that its one-time action already ran.
     */
    private boolean introActive;
    private int introDuration;
    private long introStartTime;
    private boolean introShown;
    /**
     * formationBonusCount counts the formation bonuses paid and so sets the next payout.
     * formationKills counts kills in the current formation.
     */
    private short formationBonusCount;
    private byte formationKills;
    /**
     * When set, each formation bonus pays an extra 1000 points. The formation waves set it as they
     * spawn.
     */
    public boolean doubleBonus;
    /**
     * Head of the menu item list. addMenuItem pushes each new item in front.
     */
    private MenuItem firstItem;
    /**
     * Menu item drawn on screen 0 and moved by the cursor keys. selectItem sets it.
     */
    private MenuItem currentItem;
    /**
     * The single HTTP request object shared by every online screen. Only one request runs at a
     * time, and the screens check isRunning before starting another.
     */
    private HttpRequest request;
    private ImageStrip menuBackground;
    /**
     * Caret animation frame, 1 or 2. drawMainMenu toggles it every animInterval ms, and each
     * cursor move resets it to 1.
     */
    private int markerFrame;
    private long animInterval;
    private long lastAnimTime;
    /**
     * Text shown at the bottom of online screens. drawCreateAccount calls length() on it, so it
     * must be set before screen 5 is shown.
     */
    public String statusMessage;
    /**
     * Text typed on the create-account screen. Both buffers are cleared whenever screen 5 is
     * entered.
     */
    private StringBuffer userNameBuffer = new StringBuffer();
    private StringBuffer passwordBuffer = new StringBuffer();
    /**
     * Menu screen shown in state 2: 0 main menu, 1 online high score, 2 options, 3 help, 4 about,
     * 5 create account, 6 top scores, 7 new high score, 8 account needed, 9 music prompt, 10 and
     * 11 buy prompts.
     */
    private byte currentScreen;
    /**
     * Number of selectNext steps that selectItem applies after selecting the first entry. -1 keeps
     * the first entry selected.
     */
    public int scrollSteps;
    /**
     * Caret blink step and its clock. Menu screens raise the step every 300 ms and draw the caret
     * on even steps.
     */
    private byte blinkCounter;
    private long blinkTime;
    /**
     * Highlighted row of the current menu screen, reset to 0 by setScreen. On screen 5, rows 0 and
     * 1 are the text fields.
     */
    private byte cursorField;
    /**
     * What the running request is for: 1 submit, 2 fetch top scores, 127 none (the value setScreen
     * sets).
     */
    private byte requestKind;
    /**
     * True after a key row was chosen on the options screen. The next key press becomes that row's
     * binding.
     */
    private boolean awaitingKey;
    /**
     * Press counters for the two-key rows. An odd count binds the first key and an even count the
     * second.
     */
    private byte altFireToggle;
    private byte specFireToggle;
    /**
     * Multi-tap state: presses of the same key so far, time of the last character key, and that
     * key's code.
     */
    private byte tapCount;
    private long lastCharKeyTime;
    private int lastCharKey;
    /**
     * Parsed top-score rows: how many were filled, and their name and value strings.
     */
    private byte topScoreCount;
    private String[] topScoreNames;
    private String[] topScoreValues;
    /**
     * Toggle flipped by the cursor keys and by select on screen 6.
     */
    private byte iconIndex;
    private byte loadingStage;
    private Image splashImage;
    /**
     * Set once assets are loaded, so a run started again by showNotify skips loading.
     */
    private boolean assetsLoaded;

    /**
     * Sets the defaults, registers this canvas as the shared instance and takes the off-screen
     * Graphics. Assets are loaded later by run, not here.
     */
    public GameScreen()
    {
        // Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased,
        // which both the menus and play depend on.
        super(false);
        frameStartTime = 0L;
        frameCount = 0;
        fpsWindowStart = 0L;
        running = false;
        state = 0;
        messageBlinkPeriod = 300;
        shieldBlinkPeriod = 300;
        altWeapon = 0;
        // Starting ammo only; resetGame overwrites it with 0.
        altWeaponAmmo = 5;
        specMissileType = 0;
        spawnInterval = 1000;
        bonusInterval = 10000;
        introDuration = 2000;
        markerFrame = 1;
        animInterval = 200L;
        // -1 makes selectItem keep the first entry.
        scrollSteps = -1;
        // Room for ten top-score rows, the most the parser is meant to fill.
        topScoreNames = new String[10];
        topScoreValues = new String[10];
        loadingStage = 0;
        assetsLoaded = false;
        instance = this;
        midlet = SpaceFalconCommanderDemo.getMIDlet();
        // Drawing goes through the off-screen Graphics and is shown only when the buffer is
        // flushed; showNotify fetches it again.
        graphics = getGraphics();
        bitmapFont = SpaceFalconCommanderDemo.getMIDlet().getDefaultBitmapFont();
        // One request object, reused for every online action.
        request = new HttpRequest();
        // The star scroll speed, 20 pixels per second, is held in the FixedMath fixed-point format,
        // so anything comparing it against a plain number has to convert one side first.
        starScrollSpeed = FixedMath.toFixed(20);
    }

    /**
     * Returns the canvas registered by the last constructor call, or null before one exists.
     */
    public static final GameScreen getInstance()
    {
        return instance;
    }

	/**
	 * Thread body. It loads all assets once, then runs the frame loop until gameThread no longer
	 * names this thread. Each frame refreshes the screen size, handles end-of-game timing, draws
	 * the current state and waits so that a frame lasts about 33 ms.
	 */
	public final void run()
	{
		if (!assetsLoaded)
		{
			// loadingStage picks which loading stage drawLoadingScreen shows: 0 before the splash images
			// load, 1 with them loaded, and 2 while the game assets load.
			this.loadingStage = 0;
			// The size is read before each loading draw so the fill covers the current canvas.
			this.updateScreenSize();
			this.drawLoadingScreen();

			try
			{
				Image wholeSheet;
				Animation mgAnim = new Animation(1);
				// sliceFrames is called as sheet, left, top, columns, rows, frame width, frame
				// height. The offsets below line up with that reading; for example, the HUD icons
				// start at x 15, where the 15-pixel info-bar tile ends. Here the whole image
				// becomes one frame.
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/splash.png"), 0, 0, 1, 1, wholeSheet.getWidth(), wholeSheet.getHeight()), 0);
				this.splashScreen = new ImageStrip(mgAnim, 0, 0);
			} catch (IOException e){
				// A failed load only prints. The field stays null and loading carries on with the
				// next block, so one missing sheet does not stop the others.
				System.out.println("unable to load image");
			}
			
			try
			{
				// drawLoadingScreen centres this image at stage 1, and it is dropped once stage 2
				// begins.
				this.splashImage = Image.createImage("/rtg.png");
			}
			catch (IOException e)
			{
				System.out.println("unable to load image");
			}

			this.loadingStage = 1;
			this.updateScreenSize();
			this.drawLoadingScreen();

			try
			{
				// Object.wait needs the monitor, hence the synchronized block. This holds the
				// first splash image for 1.5 seconds.
				synchronized (this)
				{
					this.wait(1500);
				}
			}
			catch(InterruptedException e)
			{}

			this.loadingStage = 2;
			this.drawLoadingScreen();
			// The first splash image is not drawn after stage 1, so its reference is released
			// here.
			this.splashImage = null;
			// Start of asset loading, used afterwards to keep stage 2 on screen for at least two
			// seconds.
			final long startTime = System.currentTimeMillis();
			
			this.updateScreenSize();
			
			try {
				Image wholeSheet;
				Animation mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/mmbg.png"), 0, 0, 1, 1, wholeSheet.getWidth(), wholeSheet.getHeight()), 0);
				this.menuBackground = new ImageStrip(mgAnim2, 0, 0);
			}
			catch (IOException e)
			{
				System.out.println("unable to load image");
			}
	
			try
			{
				Image wholeSheet;
				// The info-bar sheet is cut into four strips: the 15 by 15 bar tile, four 12 by 14
				// HUD icons, the 53 by 7 meter frame and two 4 by 4 meter pips.
				Animation mgAnim;
				(mgAnim = new Animation(1)).addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/infobar.png"), 0, 0, 1, 1, 15, 15), 0);
				this.infoBarFrame = new ImageStrip(mgAnim, 0, 0);
				(mgAnim = new Animation(1)).addSequence(Animation.sliceFrames(wholeSheet, 15, 0, 4, 1, 12, 14), 0);
				this.hudIcons = new ImageStrip(mgAnim, 0, 0);
				(mgAnim = new Animation(1)).addSequence(Animation.sliceFrames(wholeSheet, 0, 15, 1, 1, 53, 7), 0);
				this.meterFrame = new ImageStrip(mgAnim, 0, 0);
				(mgAnim = new Animation(1)).addSequence(Animation.sliceFrames(wholeSheet, 53, 15, 2, 1, 4, 4), 0);
				this.meterPips = new ImageStrip(mgAnim, 0, 0);
				(mgAnim = new Animation(1)).addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/stars.png"), 0, 0, 4, 2, 3, 3), 0);
				this.background = new ImageStrip(mgAnim, 0, 0);
			} catch (IOException e) {
				System.out.println("unable to load image");
			}

			try
			{
				Image wholeSheet;
				// The cursor's animation has two sequences: three 24 by 18 ship frames, then two 7
				// by 16 frames starting right after them at x 72.
				Animation mgAnim;
				(mgAnim = new Animation(2)).addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/player.png"), 0, 0, 3, 1, 24, 18), 0);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 72, 0, 2, 1, 7, 16), 0);
				this.cursor = new Cursor();
				this.cursor.initSprite(mgAnim);
				(mgAnim = new Animation(1)).addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/shield.png"), 0, 0, 2, 1, 36, 36), 100);
				this.shieldOverlay = new ImageStrip(mgAnim, 0, 0);
			} catch (IOException e) {
				System.out.println("unable to load image");
			}

			try
			{
				final Image wholeSheet = Image.createImage("/bullets.png");
				Animation mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 0, 1, 1, 6, 6), 0);
				// Twenty basic shots of type 0 share one 6 by 6 frame.
				Enemy[] entityBuffer = new Enemy[20];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 0);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.basicBullets = new EntityList(entityBuffer);
				// Special shots get eight single-frame sequences, one per burst direction.
				// spawnBurst selects sequence i for direction i, so the order of these addSequence
				// calls must match its switch.
				Animation mgAnim2 = new Animation(8);
				final Image[] frameBuffer = Animation.sliceFrames(wholeSheet, 60, 12, 1, 1, 12, 12);
				final Image[] frameBuffer2 = Animation.sliceFrames(wholeSheet, 70, 12, 1, 1, 12, 12);
				final Image[] frameBuffer3 = Animation.sliceFrames(wholeSheet, 0, 24, 1, 1, 12, 12);
				final Image[] frameBuffer4 = Animation.sliceFrames(wholeSheet, 12, 24, 1, 1, 12, 12);
				final Image[] frameBuffer5 = Animation.sliceFrames(wholeSheet, 24, 24, 1, 1, 12, 12);
				final Image[] frameBuffer6 = Animation.sliceFrames(wholeSheet, 36, 24, 1, 1, 12, 12);
				final Image[] frameBuffer7 = Animation.sliceFrames(wholeSheet, 48, 24, 1, 1, 12, 12);
				final Image[] frameBuffer8 = Animation.sliceFrames(wholeSheet, 60, 24, 1, 1, 12, 12);
				mgAnim2.addSequence(frameBuffer, 0);
				mgAnim2.addSequence(frameBuffer2, 0);
				mgAnim2.addSequence(frameBuffer3, 0);
				mgAnim2.addSequence(frameBuffer4, 0);
				mgAnim2.addSequence(frameBuffer5, 0);
				mgAnim2.addSequence(frameBuffer6, 0);
				mgAnim2.addSequence(frameBuffer7, 0);
				mgAnim2.addSequence(frameBuffer8, 0);
				// Fifteen type-1 special shots share the eight-sequence animation.
				entityBuffer = new Enemy[15];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 1);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.specialShots = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				// Three type-2 homing missiles, each with two 6 by 12 frames.
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 18, 0, 2, 1, 6, 12), 150);
				entityBuffer = new Enemy[3];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 2);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.homingMissiles = new EntityList(entityBuffer);
				final Image wholeSheet2 = Image.createImage("/electro.png");
				mgAnim2 = new Animation(1);
				// The electro line uses its own sheet: two 114 by 19 frames stacked vertically,
				// shared by three type-3 shots.
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet2, 0, 0, 1, 2, 114, 19), 150);
				entityBuffer = new Enemy[3];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 3);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.electroLines = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				// Types 4 to 10 are the hostile bullet pools, ten sprites each. Each type is cut
				// from its own spot on the bullet sheet.
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 0, 6, 1, 1, 6, 6), 0);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 4);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.enemyBullets4 = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 6, 0, 1, 1, 6, 6), 0);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 5);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.enemyBullets5 = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 6, 6, 1, 1, 6, 6), 0);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 6);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.enemyBullets6 = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 12, 0, 1, 1, 6, 6), 0);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 7);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.enemyBullets7 = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 12, 6, 1, 1, 6, 6), 0);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 8);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.enemyBullets8 = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 42, 0, 2, 1, 6, 9), 200);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 9);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.enemyBullets9 = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 54, 0, 2, 1, 6, 9), 200);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 10);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.enemyBullets10 = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				// Five type-11 enemy missiles, each with two 6 by 12 frames.
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 30, 0, 2, 1, 6, 12), 150);
				entityBuffer = new Enemy[5];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 11);
					entityBuffer[i].initSprite(mgAnim2);
				}
				this.enemyMissiles = new EntityList(entityBuffer);
				(mgAnim2 = new Animation(1)).addSequence(Animation.sliceFrames(wholeSheet, 24, 12, 3, 1, 12, 12), 300);
				// Hit sparks are Cursor2 markers of type 1: fifteen of them, sharing a three-frame
				// 12 by 12 animation.
				final Cursor2[] sparkBuffer = new Cursor2[15];
				for (int i = 0; i < sparkBuffer.length; ++i)
				{
					sparkBuffer[i] = new Cursor2((byte) 1);
					sparkBuffer[i].initSprite(mgAnim2);
				}
				this.hitSparks = new EntityList(sparkBuffer);
				mgAnim2 = new Animation(1);
				// The two type-1 target sprites come from the bullet sheet, not the enemy sheet.
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 0, 12, 2, 1, 12, 12), 200);
				final EnemySprite[] enemySpriteBuffer = new EnemySprite[2];
				for (int i = 0; i < enemySpriteBuffer.length; ++i)
				{
					enemySpriteBuffer[i] = new EnemySprite((byte) 1);
					enemySpriteBuffer[i].initSprite(mgAnim2);
				}
				this.enemySprites1 = new EntityList(enemySpriteBuffer);
			}
			catch (IOException e)
			{
				System.out.println("unable to load image");
			}

			try
			{
				final Image wholeSheet = Image.createImage("/powerups.png");
				Animation mgAnim = new Animation(1);
				// Each pickup kind is a three-frame 16 by 16 column. The Actor type given to each
				// pool is the event code that applyPickup uses for it.
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 0, 1, 3, 16, 16), 400);
				Actor[] entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 2);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.shieldPickups = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 16, 0, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 3);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.bonusLifePickups = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 48, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 4);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.doubleFirePickups = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 16, 48, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 5);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.tripleFirePickups = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 32, 48, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 6);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.quadFirePickups = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 48, 0, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					// The random pickup is type 1. On contact, update rolls which real pickup it
					// gives.
					entityBuffer[i] = new Actor((byte) 1);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.randomPickups = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 48, 48, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 7);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.altWeaponPickups = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 32, 0, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 8);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.bonusPointsPickups = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 64, 0, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 9);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.bonusSpeedPickups = new EntityList(entityBuffer);
				// The bonus item pickup is type 11 and uses its own two-frame 23 by 23 sheet.
				final Image wholeSheet2 = Image.createImage("/bonusweapon.png");
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet2, 0, 0, 2, 1, 23, 23), 200);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 11);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.bonusWeaponPickups = new EntityList(entityBuffer);
			}
			catch (IOException e)
			{
				System.out.println("unable to load image");
			}

			try
			{
				final Image wholeSheet = Image.createImage("/enemy.png");
				final Image wholeSheet2 = Image.createImage("/miniboss.png");
				Animation mgAnim = new Animation(1);
				// Meteors (type 0) are cut from the mini-boss sheet: eight of them, with two 20 by
				// 20 frames.
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet2, 80, 22, 2, 1, 20, 20), 200);
				EnemySprite[] entityBuffer = new EnemySprite[8];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 0);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.meteors = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				// Seven type-2 side sprites of 28 by 16, used by the side spawn and the bonus
				// waves.
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 80, 48, 1, 1, 28, 16), 0);
				entityBuffer = new EnemySprite[7];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 2);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.enemySprites2 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 96, 0, 1, 3, 16, 16), 150);
				entityBuffer = new EnemySprite[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 3);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.enemySprites3 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				// Types 4 to 8 are the common wave sprites, with pools of 15, 20, 25, 10 and 20.
				// The pool size caps how many of each can be on screen at once.
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 0, 3, 1, 16, 16), 0);
				entityBuffer = new EnemySprite[15];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 4);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.enemySprites4 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 48, 0, 3, 1, 16, 16), 0);
				entityBuffer = new EnemySprite[20];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 5);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.enemySprites5 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 16, 3, 1, 16, 16), 0);
				entityBuffer = new EnemySprite[25];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 6);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.enemySprites6 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 48, 16, 3, 1, 16, 16), 0);
				entityBuffer = new EnemySprite[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 7);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.enemySprites7 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 32, 1, 1, 16, 16), 0);
				entityBuffer = new EnemySprite[20];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 8);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.enemySprites8 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				// Types 9 and 10 have two-frame animations, and type 11 has four 20 by 20 frames.
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 16, 32, 2, 1, 24, 16), 200);
				entityBuffer = new EnemySprite[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 9);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.enemySprites9 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 64, 32, 2, 1, 16, 16), 200);
				entityBuffer = new EnemySprite[20];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 10);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.enemySprites10 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 48, 4, 1, 20, 20), 500);
				entityBuffer = new EnemySprite[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 11);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.enemySprites11 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				// Mini-boss types 12 to 14 come from the mini-boss sheet, two of each, at 40 by
				// 22.
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet2, 80, 0, 1, 1, 40, 22), 0);
				entityBuffer = new EnemySprite[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 12);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.miniBosses12 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet2, 0, 0, 1, 2, 40, 22), 200);
				entityBuffer = new EnemySprite[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 13);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.miniBosses13 = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet2, 40, 0, 1, 2, 40, 22), 300);
				entityBuffer = new EnemySprite[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 14);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.miniBosses14 = new EntityList(entityBuffer);
				// The boss sheet supplies one sprite each for types 15 to 18, all in one shared
				// pool. Type 18 gets three sequences of different sizes.
				final Image wholeSheet3 = Image.createImage("/boss.png");
				entityBuffer = new EnemySprite[4];
				Animation mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet3, 0, 0, 1, 1, 60, 38), 0);
				entityBuffer[0] = new EnemySprite((byte) 15);
				entityBuffer[0].initSprite(mgAnim2);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet3, 0, 38, 1, 1, 60, 38), 0);
				entityBuffer[1] = new EnemySprite((byte) 16);
				entityBuffer[1].initSprite(mgAnim2);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet3, 0, 76, 1, 1, 60, 38), 0);
				entityBuffer[2] = new EnemySprite((byte) 17);
				entityBuffer[2].initSprite(mgAnim2);
				mgAnim2 = new Animation(1);
				final Image[] frameBuffer9 = Animation.sliceFrames(wholeSheet3, 60, 36, 1, 1, 36, 36);
				final Image[] frameBuffer10 = Animation.sliceFrames(wholeSheet3, 60, 0, 1, 1, 42, 36);
				final Image[] frameBuffer11 = Animation.sliceFrames(wholeSheet3, 60, 92, 1, 1, 42, 36);
				mgAnim2.addSequence(frameBuffer9, 0);
				mgAnim2.addSequence(frameBuffer10, 0);
				mgAnim2.addSequence(frameBuffer11, 0);
				entityBuffer[3] = new EnemySprite((byte) 18);
				entityBuffer[3].initSprite(mgAnim2);
				this.bossPool = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				// Boss bullets (type 12, twenty) and boss bombs (type 13, two) are Enemy shots cut
				// from the boss sheet.
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet3, 60, 72, 4, 1, 8, 8), 0);
				Enemy[] bulletBuffer = new Enemy[20];
				for (int i = 0; i < bulletBuffer.length; ++i)
				{
					bulletBuffer[i] = new Enemy((byte) 12);
					bulletBuffer[i].initSprite(mgAnim2);
				}
				this.bossBullets = new EntityList(bulletBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet3, 60, 80, 2, 1, 8, 12), 150);
				bulletBuffer = new Enemy[2];
				for (int i = 0; i < bulletBuffer.length; ++i)
				{
					bulletBuffer[i] = new Enemy((byte) 13);
					bulletBuffer[i].initSprite(mgAnim2);
				}
				this.bossBombs = new EntityList(bulletBuffer);
			}
			catch (IOException e)
			{
				System.out.println("unable to load image");
			}

			try
			{
				final Image wholeSheet = Image.createImage("/explosion.png");
				Animation mgAnim = new Animation(1);
				// Ten explosion markers share a nine-frame 40 by 40 animation laid out in a 3 by 3
				// grid.
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 0, 3, 3, 40, 40), 300);
				final Cursor2[] entityBuffer = new Cursor2[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Cursor2((byte) 0);
					entityBuffer[i].initSprite(mgAnim);
				}
				this.explosions = new EntityList(entityBuffer);
			}
			catch (IOException e)
			{
				System.out.println("unable to load image");
			}

			// asset loading done
			this.midlet.OnAppInited();
			this.assetsLoaded = true;

			// keep the loading screen up for at least two seconds
			long endTime;
			if ((endTime = System.currentTimeMillis()) - startTime < 2000L)
			{
				try
				{
					synchronized (this)
					{
						// Waits only for the rest of the two seconds; for example, loading that
						// took 700 ms waits 1300 ms more.
						this.wait(2000L - (endTime - startTime));
					}
				}
				catch (InterruptedException e){}
			}

			// The first menu shown is screen 9, the music prompt. setScreen also switches state to
			// 2.
			this.setScreen((byte) 9);
		}

		// showNotify may replace gameThread. The old loop then stops at its next check, because
		// its own thread no longer matches.
		for (Thread loopThread = Thread.currentThread(); loopThread == gameThread;)
		{
			final long startTime = System.currentTimeMillis();
			this.updateScreenSize();
			// State 0 skips drawing and the frame wait entirely.
			if (state == 0)
			{
				continue;
			}
			// State 4 lasts 3000 ms measured on gameTime; it then goes to state 6 when
			// currentLevel is the marker -999, otherwise to state 5. stateStartTime is reset so the
			// next state measures from this moment.
			if (state == 4)
			{
				if (gameTime - stateStartTime > 3000L)
				{
					stateStartTime = gameTime;
					if (currentLevel == -999)
					{
						state = 6;
						continue;
					}
					state = 5;
					continue;
				}
			}
			else if (state == 5)
			{
				// State 5 lasts 6000 ms of gameTime. Then music restarts and control leaves: the
				// end of the demo (-999) goes to buy screen 10, a new high score goes to the
				// midlet's new-highscore screen, and anything else goes to the main menu.
				if (gameTime - stateStartTime > 6000L)
				{
					this.midlet.playMusic();
					if (hasNewHighscore)
					{
						if (currentLevel == -999)
						{
							this.setScreen((byte) 10);
						}
						else
						{
							this.midlet.OnShowNewHighscore();
						}
					}
					else if (currentLevel == -999)
					{
						this.setScreen((byte) 10);
					}
					else
					{
						this.midlet.OnShowMainMenu();
					}
					continue;
				}
			}
			else if (state == 6 && gameTime - stateStartTime > 15000L)
			{
				stateStartTime = gameTime;
				state = 5;
				continue;
			}

			// State 2 is the menu system: it first polls a pending HTTP request, then redraws the
			// screen chosen by currentScreen.
			if (state == 2)
			{
				// Completion is polled once per menu frame, and finish is called before the
				// response is read.
				if (request.isRunning() && this.request.isComplete())
				{
					this.request.finish();
					if (this.currentScreen == 5)
					{
						// On success the typed credentials are stored on the midlet and the screen
						// changes to 1. statusMessage is set after setScreen, which does not touch
						// it, so the result shows on screen 1.
						if (this.request.response.startsWith("OK"))
						{
							this.midlet.userName = this.userNameBuffer.toString();
							this.midlet.userPassword = this.passwordBuffer.toString();
							this.setScreen((byte) 1);
						}
						// The reply is turned into a readable message: OK,
						// USERNAME_ALREADY_EXISTS, or a general failure for anything else.
						if (this.request.response.startsWith("OK"))
						{
							this.statusMessage = "Account successfully created";
						}
						else if (this.request.response.startsWith("USERNAME_ALREADY_EXISTS"))
						{
							this.statusMessage = "Username already exists";
						}
						else
						{
							this.statusMessage = "Failed to create account";
						}
						this.statusMessage = this.statusMessage + " [" + this.request.response + "]";
						this.request.clear();
					}
					else if (this.currentScreen == 1 && this.requestKind != 1)
					{
						this.topScoreCount = 0;
						// Any response starting with one of these error prefixes skips parsing, so
						// topScoreNames and topScoreValues keep their earlier contents, and the response
						// stays for the screen below to show as a failure.
						if (!this.request.response.startsWith("ERROR") && !this.request.response.startsWith("USER_NOT_SET") && !this.request.response.startsWith("INVALID_USER") && !this.request.response.startsWith("INVALID_POST"))
						{
							// each entry reads <key>#<label>$
							int readPos = 0;
							// Collects the characters of the current field. '#' ends a name and
							// '$' ends a value.
							final StringBuffer entryText = new StringBuffer();
							// Worked example: "A#10$B#7$" gives topScoreNames {"A","B"} and topScoreValues
							// {"10","7"}. readPos tracks the read position and also steps past each
							// '$'. topScoreCount counts the entries and indexes two arrays of 10, so
							// a response with more than 10 entries overruns them.
							while (true)
							{
								// Scans from readPos. readPos moves with n and takes one extra
								// step past '$', so the next pass starts on the following entry.
								int n = readPos;
								while (n < this.request.response.length())
								{
									if (this.request.response.charAt(n) == '$')
									{
										this.topScoreValues[this.topScoreCount] = entryText.toString();
										++readPos;
										break;
									}
									if (this.request.response.charAt(n) == '#')
									{
										this.topScoreNames[this.topScoreCount] = entryText.toString();
										if (entryText.length() > 0)
										{
											entryText.delete(0, entryText.length());
										}
									}
									else
									{
										entryText.append(this.request.response.charAt(n));
									}
									++n;
									++readPos;
								}
								// Every pass counts one entry, including a pass that reached the
								// end of the response without a '$'.
								++this.topScoreCount;
								if (entryText.length() > 0)
								{
									entryText.delete(0, entryText.length());
								}
								// The loop ends once readPos reaches the last character or beyond.
								// With "A#10$B#7$" (length 9), the second pass leaves readPos at
								// 9, past the limit of 8, and screen 6 shows the two rows.
								if (readPos >= this.request.response.length() - 1)
								{
									this.setScreen((byte) 6);
									break;
								}
							}
							this.request.clear();
							// Set after switching to screen 6, so it greets the player on the
							// return to screen 1.
							this.statusMessage = "You can submit your high scores or get the World TOP 10 scores";
						}
					}
				}
				if (this.currentScreen == 5 && (this.cursorField == 0 || this.cursorField == 1))
				{
					// A character key left alone for more than one second ends its multi-tap
					// cycle, so the next press appends a new character.
					if (this.tapCount != 0 && System.currentTimeMillis() - this.lastCharKeyTime > 1000L)
					{
						this.tapCount = 0;
					}
				}
				// Screen 0 is not cleared here, because drawMainMenu paints menuBackground over
				// the whole canvas.
				if (currentScreen != 0)
				{
					this.graphics.setColor(0);
					this.graphics.fillRect(0, 0, this.screenWidth, this.height);
				}
				this.graphics.setColor(16777215);
				switch (this.currentScreen)
				{
					case 0:
					{
						this.drawMainMenu();
						break;
					}
					case 1:
					{
						// Online high score screen. Its rows sit at y 60, 72 and 84, which
						// cursorField 0 to 2 selects.
						int textY = 0;
						int textX = (this.getWidth() - this.bitmapFont.measureString("HIGH SCORE")) / 2;
						this.bitmapFont.drawString(this.graphics, "HIGH SCORE", textX, 3);
						this.graphics.setColor(115, 113, 115);
						this.graphics.drawLine(0, 14, this.getWidth(), 14);
						this.graphics.drawLine(0, 44, this.getWidth(), 44);
						textY = 25;
						String highScoreText = "High Score " + this.midlet.highScore;
						textX = (this.getWidth() - this.bitmapFont.measureString(highScoreText)) / 2;
						this.bitmapFont.drawString(this.graphics, highScoreText, textX, textY);
						this.bitmapFont.drawString(this.graphics, "Exit To Main Menu", 20, 60);
						this.bitmapFont.drawString(this.graphics, "Submit High Score", 20, 72);
						this.bitmapFont.drawString(this.graphics, "Get TOP 10 Scores", 20, 84);
						this.graphics.drawLine(0, 106, this.getWidth(), 106);
						// The caret toggles every 300 ms and is drawn on even steps, so it is
						// visible 300 ms out of every 600. Its y, 60 + 12 * cursorField, lands on
						// the row text.
						if (300L < System.currentTimeMillis() - this.blinkTime)
						{
							++this.blinkCounter;
							this.blinkTime = System.currentTimeMillis();
						}
						if (this.blinkCounter % 2 == 0)
						{
							this.bitmapFont.drawCaret(this.graphics, 127, 10, 60 + 12 * this.cursorField);
						}
						// While a request runs, its own status text is shown. Once it has ended
						// with a response, the response becomes a message; successful top-score
						// replies were already parsed by the poll above, so this mostly handles
						// submit replies and failures.
						if (this.request.isRunning())
						{
							this.statusMessage = this.request.statusText;
						}
						else if (this.request.response != null && this.request.response.length() > 0)
						{
							if (this.request.response.startsWith("ERROR") || this.request.response.startsWith("USER_NOT_SET") || this.request.response.startsWith("INVALID_POST"))
							{
								if (this.requestKind == 1)
								{
									this.statusMessage = "Failed to submit high score";
								}
								else
								{
									this.statusMessage = "Failed to get high scores";
								}
							}
							else if (this.request.response.startsWith("INVALID_USER"))
							{
								this.statusMessage = "Invalid username and/or password";
							}
							else if (this.request.response.startsWith("INVALID_HIGHSCORE_FORMAT"))
							{
								this.statusMessage = "Invalid high score format";
							}
							else if (this.requestKind == 1)
							{
								this.statusMessage = "High score sumbitted!";
							}
							else
							{
								this.statusMessage = "High scores received";
							}
							// The raw response is kept in brackets after the readable text.
							this.statusMessage = this.statusMessage + " [" + this.request.response + "]";
							this.request.clear();
						}
						if (this.statusMessage != null && this.statusMessage.length() > 0)
						{
							this.bitmapFont.drawWrappedString(this.graphics, this.statusMessage, 5, 116, this.getWidth() - 5);
						}
						// The footer starts 30 pixels above the bottom edge.
						textY = this.getHeight() - 30;
						this.graphics.setColor(115, 113, 115);
						this.graphics.drawLine(0, textY, this.getWidth(), textY);
						textX = (this.getWidth() - this.bitmapFont.measureString("ONLINE HALL OF FAME")) / 2;
						textY += 5;
						this.bitmapFont.drawString(this.graphics, "ONLINE HALL OF FAME", textX, textY);
						textX = (this.getWidth() - this.bitmapFont.measureString("www.BluefinSoftworks.example")) / 2;
						textY += 10;
						this.bitmapFont.drawString(this.graphics, "www.BluefinSoftworks.example", textX, textY);
						break;
					}
					case 2:
					{
						this.drawOptionsScreen();
						break;
					}
					case 3:
					{
						final int textX = (this.getWidth() - this.bitmapFont.measureString("HELP")) / 2;
						this.bitmapFont.drawString(this.graphics, "HELP", textX, 3);
						this.graphics.setColor(115, 113, 115);
						this.graphics.drawLine(0, 14, this.getWidth(), 14);
						// Built every frame from the current key bindings, so a rebinding made in
						// options shows here at once.
						final String helpText = "Use your weapons to survive the alien ships invasion. Use joystick or " + keyCodeToName(this.midlet.leftKeyCode) + ", " + keyCodeToName(this.midlet.rightKeyCode) + ", " + keyCodeToName(this.midlet.upKeyCode) + " and " + keyCodeToName(this.midlet.downKeyCode) + " to move your ship. " + "Use joystick button or " + keyCodeToName(this.midlet.fireKeyCode) + " to use the primary weapon, " + keyCodeToName(this.midlet.altfireKeyCode) + " or " + keyCodeToName(this.midlet.altfireKeyCodeSec) + " to use the alternate weapon, " + keyCodeToName(this.midlet.specfireKeyCode) + " or " + keyCodeToName(this.midlet.specfireKeyCodeSec) + " to use the special weapon when available. Press 0 to exit menus.";
						this.bitmapFont.drawWrappedString(this.graphics, helpText, 5, 22, this.getWidth() - 5);
						break;
					}
					case 4:
					{
						int textY = 0;
						int textX = (this.getWidth() - this.bitmapFont.measureString("ABOUT")) / 2;
						this.bitmapFont.drawString(this.graphics, "ABOUT", textX, 3);
						this.graphics.setColor(115, 113, 115);
						this.graphics.drawLine(0, 14, this.getWidth(), 14);
						textX = (this.screenWidth - this.bitmapFont.measureString("DEVELOPED BY")) / 2;
						// About screen lines start a quarter of the way down and are spaced by
						// fixed steps.
						textY = this.height / 4;
						this.bitmapFont.drawString(this.graphics, "DEVELOPED BY", textX, textY);
						textX = (this.screenWidth - this.bitmapFont.measureString("BLUEFIN SOFTWORKS")) / 2;
						textY += 15;
						this.bitmapFont.drawString(this.graphics, "BLUEFIN SOFTWORKS", textX, textY);
						textX = (this.screenWidth - this.bitmapFont.measureString("www.BluefinSoftworks.example")) / 2;
						textY += 25;
						this.bitmapFont.drawString(this.graphics, "www.BluefinSoftworks.example", textX, textY);
						textX = (this.screenWidth - this.bitmapFont.measureString("or the WAP site")) / 2;
						textY += 15;
						this.bitmapFont.drawString(this.graphics, "or the WAP site", textX, textY);
						textX = (this.screenWidth - this.bitmapFont.measureString("wap.BluefinSoftworks.example")) / 2;
						textY += 15;
						this.bitmapFont.drawString(this.graphics, "wap.BluefinSoftworks.example", textX, textY);
						textX = this.screenWidth - 5;
						textY = this.height - 10;
						this.bitmapFont.drawStringRight(this.graphics, "1.0.5 DEMO", textX, textY);
						break;
					}
					case 5:
					{
						this.drawCreateAccount();
						break;
					}
					case 6:
					{
						this.drawTopScores();
						break;
					}
					case 7:
					{
						this.drawNewHighscoreScreen();
						break;
					}
					case 8:
					{
						this.drawAccountScreen();
						break;
					}
					case 9:
					{
						this.drawMusicPrompt();
						break;
					}
					case 10:
					{
						// Buy prompt. Yes and No sit at y 120 and 132, matching the caret's 120 +
						// 12 * cursorField.
						final int textX = (this.getWidth() - this.bitmapFont.measureString("BUY FULL GAME")) / 2;
						this.bitmapFont.drawString(this.graphics, "BUY FULL GAME", textX, 3);
						this.graphics.setColor(115, 113, 115);
						this.graphics.drawLine(0, 14, this.getWidth(), 14);
						this.bitmapFont.drawWrappedString(this.graphics, "Get the full game with 48 levels, 4 bosses, new enemies and unlimited number of invasions! Would you like to buy the full game now for only 2.99 USD?", 5, 23, this.getWidth() - 5);
						final int x = this.getWidth() / 2 - 20;
						this.bitmapFont.drawString(this.graphics, "Yes", x, 120);
						this.bitmapFont.drawString(this.graphics, "No", x, 132);
						if (300L < System.currentTimeMillis() - this.blinkTime)
						{
							++this.blinkCounter;
							this.blinkTime = System.currentTimeMillis();
						}
						if (this.blinkCounter % 2 == 0)
						{
							this.bitmapFont.drawCaret(this.graphics, 127, x - 10, 120 + 12 * this.cursorField);
						}
						break;
					}
					case 11:
					{
						// Confirmation before leaving for the store page. OK and Cancel use the
						// same rows as screen 10.
						final int textX = (this.getWidth() - this.bitmapFont.measureString("BUY FULL GAME")) / 2;
						this.bitmapFont.drawString(this.graphics, "BUY FULL GAME", textX, 3);
						this.graphics.setColor(115, 113, 115);
						this.graphics.drawLine(0, 14, this.getWidth(), 14);
						this.bitmapFont.drawWrappedString(this.graphics, "The game will now exit and load the Bluefin Softworks store wap page in your web browser...", 5, 23, this.getWidth() - 5);
						final int x = this.getWidth() / 2 - 20;
						this.bitmapFont.drawString(this.graphics, "OK", x, 120);
						this.bitmapFont.drawString(this.graphics, "Cancel", x, 132);
						if (300L < System.currentTimeMillis() - this.blinkTime)
						{
							++this.blinkCounter;
							this.blinkTime = System.currentTimeMillis();
						}
						if (this.blinkCounter % 2 == 0)
						{
							this.bitmapFont.drawCaret(this.graphics, 127, x - 10, 120 + 12 * this.cursorField);
						}
						break;
					}
				}
				// One flush per menu frame makes the off-screen drawing visible.
				this.flushGraphics();
			}
			else if (state == 6)
			{
				// Demo notice, which advances gameTime itself.
				this.paintDemoScreen();
			}
			else if (state != 5)
			{
				// Any other state, including 1 and the first 3000 ms of state 4, runs a play
				// frame. updateLevel adds nothing outside state 3, so after game over the sprites
				// already on screen keep moving.
				this.update();
				this.updateLevel();
				this.render();
			}
			else
			{
				// State 5 draws the bonus tally.
				this.paintBonusScreen();
			}
			// Frame counter for the current one-second window.
			if (System.currentTimeMillis() - fpsWindowStart > 1000L)
			{
				fpsWindowStart = System.currentTimeMillis();
				this.frameCount = 0;
			}
			else
			{
				++this.frameCount;
			}
			// Frame pacing: a frame that took 20 ms waits 13 ms more, for about 33 ms in all. A
			// frame that overran still waits 5 ms.
			final long timeDelta = System.currentTimeMillis() - startTime;
			try
			{
				synchronized (this)
				{
					if (timeDelta < 33L)
					{
						this.wait(33L - timeDelta);
					}
					else
					{
						this.wait(5L);
					}
				}
			}
			catch (InterruptedException e) {}
		}
	}

    /**
     * Advances one frame. The order is fixed: move every group, update the cursor and shield
     * timer, resolve collisions, then check the special-missile trigger. Collisions therefore always use
     * positions from this frame.
     */
    private void update() {
        // The first frame after frameStartTime was cleared only starts the clock, so no time
        // passes and nothing moves.
        if (frameStartTime == 0L) {
            frameStartTime = System.currentTimeMillis();
            return;
        }

        // Clamp the frame delta so a long pause does not cause a huge jump.
        int deltaTime;
        if ((deltaTime = (int) (System.currentTimeMillis() - frameStartTime)) > 200) {
            deltaTime = 200;
        }

        // Restamped from the clock after the clamp, so a stall's extra time is simply dropped; for
        // example, a 350 ms gap advances everything by only 200 ms.
        frameStartTime = System.currentTimeMillis();

        // gameTime therefore runs only as fast as the clamped deltas. All game timers compare
        // against it, never against the wall clock.
        gameTime += deltaTime;
        // starScrollOffset is a fixed-point offset that grows with starScrollSpeed times elapsed
        // milliseconds, so its speed does not depend on the frame rate.
        starScrollOffset += FixedMath.multiply(starScrollSpeed, deltaTime);
        // Keeps the offset bounded: with height 208, an offset that reaches 721 pixels drops back
        // to 209.
        if (FixedMath.toInt(starScrollOffset) > 512 + height) {
            starScrollOffset = FixedMath.toFixed(FixedMath.toInt(starScrollOffset) - 512);
        }

        // Marker groups use type 0 for explosions and type 1 for hitSparks. When update returns
        // false, the entity is unlinked from the list that matches its type and then marked
        // inactive.
        for (int group = 0; group < 2;) {
            // Each pass takes the first active entity of one list. The group index only selects
            // which list.
            Sprite2 entity = null;

            switch (group) {
            case 0:
                entity = explosions.first();
                break;
            case 1:
                entity = hitSparks.first();
                break;
            default:
                break;
            }

            Sprite2 next;
            for (; entity != null;) {
                // A true update keeps the entity alive; false means it has finished this frame.
                if (entity.update(deltaTime)) {
                    entity = entity.next();
                    continue;
                }

                next = entity.next();

                Cursor2 effect = (Cursor2) entity;


                switch (effect.getType()) {
                case 0:
                    this.explosions.put(effect);
                    break;
                case 1:
                    this.hitSparks.put(effect);
                    break;
                default:
                    break;
                }

                // Cleared after the put, so the marker counts as free from now on.
                effect.active = false;
                entity = next;
            }

            group++;
        }

        // Pickup groups. An entity whose update returns false goes back through
        // releasePickup. The successor is always taken first, for the same reason as above.
        for (int group = 0; group < 10;) {
            // Pickups move before the contact checks below, so those checks see this frame's
            // positions.
            Sprite2 entity = null;

            switch (group) {
            case 0:
                entity = randomPickups.first();
                break;
            case 1:
                entity = shieldPickups.first();
                break;
            case 2:
                entity = bonusLifePickups.first();
                break;
            case 3:
                entity = doubleFirePickups.first();
                break;
            case 4:
                entity = tripleFirePickups.first();
                break;
            case 5:
                entity = quadFirePickups.first();
                break;
            case 6:
                entity = altWeaponPickups.first();
                break;
            case 7:
                entity = bonusPointsPickups.first();
                break;
            case 8:
                entity = bonusSpeedPickups.first();
                break;
            case 9:
                entity = bonusWeaponPickups.first();
                break;
            default:
                break;
            }

            while (entity != null) {
                if (!entity.update(deltaTime)) {
                    Sprite2 next = entity.next();
                    // releasePickup picks the pool from the Actor's type, which is the same list
                    // being walked here.
                    releasePickup((Actor) entity);
                    entity = next;
                } else {
                    entity = entity.next();
                }
            }

            group++;
        }

        // Player shot groups. Finished shots go back through releaseShot.
        for (int group = 0; group < 4;) {
            // Player shots move before targets. Shots that fly off or expire go back to their pool
            // here without hitting anything.
            Sprite2 entity = null;

            switch (group) {
            case 0:
                entity = basicBullets.first();
                break;
            case 1:
                entity = specialShots.first();
                break;
            case 2:
                entity = homingMissiles.first();
                break;
            case 3:
                entity = electroLines.first();
                break;
            default:
                break;
            }

            while (entity != null) {
                if (!entity.update(deltaTime)) {
                    Sprite2 next = entity.next();
                    releaseShot((Enemy) entity);
                    entity = next;
                } else {
                    entity = entity.next();
                }
            }

            group++;
        }

        // Hostile projectile groups, also released through releaseShot when their update ends.
        for (int group = 0; group < 10;) {
            Sprite2 entity = null;

            switch (group) {
            case 0:
                entity = enemyBullets4.first();
                break;
            case 1:
                entity = enemyBullets5.first();
                break;
            case 2:
                entity = enemyBullets6.first();
                break;
            case 3:
                entity = enemyBullets7.first();
                break;
            case 4:
                entity = enemyBullets8.first();
                break;
            case 5:
                entity = enemyBullets9.first();
                break;
            case 6:
                entity = enemyBullets10.first();
                break;
            case 7:
                entity = enemyMissiles.first();
                break;
            case 8:
                entity = bossBullets.first();
                break;
            case 9:
                entity = bossBombs.first();
                break;
            default:
                break;
            }

            while (entity != null) {
                if (!entity.update(deltaTime)) {
                    Sprite2 next = entity.next();
                    releaseShot((Enemy) entity);
                    entity = next;
                } else {
                    entity = entity.next();
                }
            }

            group++;
        }

        // Target groups, released through releaseEnemy when their update ends.
        for (int group = 0; group < 16;) {
            // All sixteen target lists, including the bosses in bossPool. A target whose update
            // ends is released without score.
            Sprite2 entity = null;

            switch (group) {
            case 0:
                entity = meteors.first();
                break;
            case 1:
                entity = enemySprites1.first();
                break;
            case 2:
                entity = enemySprites2.first();
                break;
            case 3:
                entity = enemySprites3.first();
                break;
            case 4:
                entity = enemySprites4.first();
                break;
            case 5:
                entity = enemySprites5.first();
                break;
            case 6:
                entity = enemySprites6.first();
                break;
            case 7:
                entity = enemySprites7.first();
                break;
            case 8:
                entity = enemySprites8.first();
                break;
            case 9:
                entity = enemySprites9.first();
                break;
            case 10:
                entity = enemySprites10.first();
                break;
            case 11:
                entity = enemySprites11.first();
                break;
            case 12:
                entity = miniBosses12.first();
                break;
            case 13:
                entity = miniBosses13.first();
                break;
            case 14:
                entity = miniBosses14.first();
                break;
            case 15:
                entity = bossPool.first();
                break;
            default:
                break;
            }

            while (entity != null) {
                if (!entity.update(deltaTime)) {
                    Sprite2 next = entity.next();
                    // Released through releaseEnemy, which also clears any homing missile aimed at
                    // it.
                    releaseEnemy((EnemySprite) entity);
                    entity = next;
                } else {
                    entity = entity.next();
                }
            }

            group++;
        }

        // While respawning is set, the cursor does not move and collisions are skipped. Play resumes
        // 2000 ms after respawnStartTime, but only if a life remains, and the shield clock restarts at
        // that moment.
        if (respawning) {
            // With no life left, finishGame has already run from loseLife and respawning stays
            // set, so the cursor is neither updated nor drawn again.
            if (livesRemaining > 0 && gameTime - respawnStartTime > 2000L) {
                respawning = false;
                // The respawn shield set by loseLife starts its 3000 ms here, so it covers the
                // player after reappearing rather than during the wait.
                shieldStartTime = gameTime;
            }
        } else {
            // The cursor moves only when not respawning, and the contact checks below use its new
            // bounds.
            cursor.update(deltaTime);

            if (shieldActive) {
                // Steps the shield overlay's animation once per frame.
                shieldOverlay.advance();

                // The final 3000 ms of a shield set shieldWarning to 23. With a duration of 10000, the
                // phase starts once more than 7000 ms have passed. A shield lasting exactly 3000
                // never enters that phase.
                if (shieldDuration != 3000L && shieldDuration - 3000L < gameTime - shieldStartTime) {
                    // shieldWarningBlinks and shieldWarningStart are reset only on the first frame of the
                    // phase, so they keep counting across the rest of it.
                    if (shieldWarning == 0) {
                        shieldWarningBlinks = 0;
                        shieldWarningStart = gameTime;
                    }

                    shieldWarning = 23;
                } else {
                    shieldWarning = 0;
                }

                // The shield ends on the first frame after the whole duration has passed.
                if (shieldDuration < gameTime - shieldStartTime) {
                    shieldActive = false;
                }
            } else {
                shieldWarning = 0;
            }
        }

        // Every collision pass sits inside this block. Losing a life jumps out of it, which skips
        // the remaining checks and the auto-aim burst. The special-missile check below still runs.
        collisions: {
            if (!respawning) {


                // collision tells each walk whether the current entity was already replaced by its
                // successor, so the loop does not step twice.
                boolean collision = false;
                // 9999 means no qualifying special-shot hit this frame. The auto-aim check at the
                // end tests for it.
                int firstX = 9999;
                int firstY = 9999;

                for (int slot = 0; slot < 10;) {
                    Sprite2 entity = null;

                    switch (slot) {
                    case 0:
                        entity = this.randomPickups.first();
                        break;
                    case 1:
                        entity = this.shieldPickups.first();
                        break;
                    case 2:
                        entity = this.bonusLifePickups.first();
                        break;
                    case 3:
                        entity = this.doubleFirePickups.first();
                        break;
                    case 4:
                        entity = this.tripleFirePickups.first();
                        break;
                    case 5:
                        entity = this.quadFirePickups.first();
                        break;
                    case 6:
                        entity = this.altWeaponPickups.first();
                        break;
                    case 7:
                        entity = this.bonusPointsPickups.first();
                        break;
                    case 8:
                        entity = this.bonusSpeedPickups.first();
                        break;
                    case 9:
                        entity = this.bonusWeaponPickups.first();
                        break;
                    default:
                        break;
                    }

                    while (entity != null) {
                        collision = false;

                        // Bounds are refreshed just before the test so they match this frame's
                        // position.
                        entity.updateBounds();

                        // intersects takes two boxes, each given as x, y, width, height.
                        if (RandomUtil.intersects(this.cursor.boundX, this.cursor.boundY, this.cursor.boundWidth, this.cursor.boundHeight, entity.boundX, entity.boundY, entity.boundWidth, entity.boundHeight)) {
                            Sprite2 next = entity.next();

                            collision = true;

                            // Type 1 is a random pickup; a later level widens the range of possible pickups.
                            if (entity.getType() == 1) {
                                int roll;

                                // The upper bound of the roll grows by one at levels 10, 16, 20,
                                // 26 and 30, bringing later outcomes into reach.
                                if (this.currentLevel < 10) {
                                    roll = RandomUtil.randomRange(1, 4);
                                } else if (this.currentLevel < 16) {
                                    roll = RandomUtil.randomRange(1, 5);
                                } else if (this.currentLevel < 20) {
                                    roll = RandomUtil.randomRange(1, 6);
                                } else if (this.currentLevel < 26) {
                                    roll = RandomUtil.randomRange(1, 7);
                                } else if (this.currentLevel < 30) {
                                    roll = RandomUtil.randomRange(1, 8);
                                } else {
                                    roll = RandomUtil.randomRange(1, 9);
                                }

                                // Roll outcomes map to pickup events: 1 shield, 2 fire level 2, 3
                                // alternate weapon, 4 bonus points, 5 fire level 3, 6 speed, 7
                                // bonus life, 8 fire level 4, 9 bonus item.
                                if (roll == 1) {
                                    this.applyPickup(2);
                                } else if (roll == 2) {
                                    this.applyPickup(4);
                                } else if (roll == 3) {
                                    this.applyPickup(7);
                                } else if (roll == 4) {
                                    this.applyPickup(8);
                                } else if (roll == 5) {
                                    this.applyPickup(5);
                                } else if (roll == 6) {
                                    this.applyPickup(9);
                                } else if (roll == 7) {
                                    this.applyPickup(3);
                                } else if (roll == 8) {
                                    this.applyPickup(6);
                                } else if (roll == 9) {
                                    this.applyPickup(11);
                                }
                            } else {
                                // A fixed pickup's type is its own event code.
                                this.applyPickup(entity.getType());
                            }

                            // The pickup returns to its pool in the same step, so it cannot be
                            // collected twice.
                            this.releasePickup((Actor) entity);
                            entity = next;
                        }

                        if (!collision) {
                            entity = entity.next();
                        }
                    }

                    slot++;
                }

                // Each player shot is tested against every target group and then, if it survived,
                // against the hostile projectiles.
                for (int slot = 0; slot < 4;) {
                    Enemy shot = null;

                    switch (slot) {
                    case 0:
                        shot = (Enemy) this.basicBullets.first();
                        break;
                    case 1:
                        shot = (Enemy) this.specialShots.first();
                        break;
                    case 2:
                        shot = (Enemy) this.homingMissiles.first();
                        break;
                    case 3:
                        shot = (Enemy) this.electroLines.first();
                        break;
                    default:
                        break;
                    }

                    for (; shot != null;) {
                        collision = false;

                        // The shot's bounds are refreshed once and reused for every target it is
                        // tested against.
                        shot.updateBounds();

                        for (int index = 0; index < 16;) {
                            Sprite2 entity = null;

                            switch (index) {
                            case 0:
                                entity = this.meteors.first();
                                break;
                            case 1:
                                entity = this.enemySprites1.first();
                                break;
                            case 2:
                                entity = this.enemySprites2.first();
                                break;
                            case 3:
                                entity = this.enemySprites3.first();
                                break;
                            case 4:
                                entity = this.enemySprites4.first();
                                break;
                            case 5:
                                entity = this.enemySprites5.first();
                                break;
                            case 6:
                                entity = this.enemySprites6.first();
                                break;
                            case 7:
                                entity = this.enemySprites7.first();
                                break;
                            case 8:
                                entity = this.enemySprites8.first();
                                break;
                            case 9:
                                entity = this.enemySprites9.first();
                                break;
                            case 10:
                                entity = this.enemySprites10.first();
                                break;
                            case 11:
                                entity = this.enemySprites11.first();
                                break;
                            case 12:
                                entity = this.miniBosses12.first();
                                break;
                            case 13:
                                entity = this.miniBosses13.first();
                                break;
                            case 14:
                                entity = this.miniBosses14.first();
                                break;
                            case 15:
                                entity = this.bossPool.first();
                                break;
                            default:
                                break;
                            }

                            for (; entity != null;) {
                                entity.updateBounds();

                                if (RandomUtil.intersects(shot.boundX, shot.boundY, shot.boundWidth, shot.boundHeight, entity.boundX, entity.boundY, entity.boundWidth, entity.boundHeight)) {
                                    // tryHit returns false when the target is destroyed. The
                                    // target then pays its score, leaves a type-0 marker at its
                                    // centre, and is released. A surviving target gets a type-1
                                    // marker at the shot instead.
                                    if (!((EnemySprite) entity).tryHit(shot.getShotDamage(), shot)) {
                                        // The score comes from the target's own scoreValue field.
                                        this.score += ((EnemySprite) entity).scoreValue;

                                        // Every kill except one made by a type-1 shot counts
                                        // toward adrenalineScore, which drives the special-missile trigger at
                                        // the end of the frame.
                                        if (shot.getType() != 1) {
                                            this.adrenalineScore++;
                                        }

                                        this.spawnMarker((byte) 0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);

                                        ((EnemySprite) entity).spawnChildren();
                                        // spawnChildren runs before the target goes back to its
                                        // pool.
                                        this.releaseEnemy((EnemySprite) entity);
                                    } else {
                                        this.spawnMarker((byte) 1, shot.getX() + shot.getWidth() / 2, shot.getY() + shot.getHeight() / 2);
                                    }

                                    // Type 3 shots pass through everything except the last four groups.
                                    if (shot.getType() != 3 || index == 12 || index == 13 || index == 14 || index == 15) {
                                        // Only a type-1 shot not fired by a burst records its centre,
                                        // and that centre later seeds the auto-aim burst.
                                        if (shot.getType() == 1 && !shot.fromBurst) {
                                            firstX = shot.getX() + shot.getWidth() / 2;
                                            firstY = shot.getY() + shot.getHeight() / 2;
                                        }

                                        // Read next before releaseShot unlinks the shot. The
                                        // inner break leaves the target scan once the shot is
                                        // gone.
                                        Enemy other = (Enemy) shot.next();
                                        collision = true;
                                        this.releaseShot(shot);
                                        shot = other;
                                        break;
                                    }
                                }

                                // A type-3 shot that hits one of the first twelve groups stays
                                // alive and keeps scanning the same list.
                                entity = entity.next();
                            }

                            // Leaves the group loop once the shot was consumed. The outer loop
                            // then continues with the successor already stored in shot.
                            if (collision) {
                                break;
                            }

                            index++;
                        }

                        // Only a shot that came through the target scan is tested against hostile
                        // projectiles. This scan has nine groups and leaves out enemyBullets7.
                        if (!collision) {
                            for (int index = 0; index < 9;) {
                                Enemy other = null;

                                switch (index) {
                                case 0:
                                    other = (Enemy) this.enemyBullets4.first();
                                    break;
                                case 1:
                                    other = (Enemy) this.enemyBullets5.first();
                                    break;
                                case 2:
                                    other = (Enemy) this.enemyBullets6.first();
                                    break;
                                case 3:
                                    other = (Enemy) this.enemyBullets8.first();
                                    break;
                                case 4:
                                    other = (Enemy) this.enemyBullets9.first();
                                    break;
                                case 5:
                                    other = (Enemy) this.enemyBullets10.first();
                                    break;
                                case 6:
                                    other = (Enemy) this.enemyMissiles.first();
                                    break;
                                case 7:
                                    other = (Enemy) this.bossBullets.first();
                                    break;
                                case 8:
                                    other = (Enemy) this.bossBombs.first();
                                    break;
                                default:
                                    break;
                                }

                                for (; other != null;) {
                                    other.updateBounds();

                                    if (RandomUtil.intersects(shot.boundX, shot.boundY, shot.boundWidth, shot.boundHeight, other.boundX, other.boundY, other.boundWidth, other.boundHeight)) {
                                        // Each side takes the other's shot damage, and a false
                                        // return from takeDamage counts as destroyed.
                                        boolean shotDestroyed = !shot.takeDamage(other.getShotDamage());
                                        boolean otherDestroyed = !other.takeDamage(shot.getShotDamage());

                                        // At most one spark is made: at the player shot if it
                                        // died, otherwise at the hostile projectile.
                                        if (shotDestroyed) {
                                            this.spawnMarker((byte) 1, shot.getX() + shot.getWidth() / 2, shot.getY() + shot.getHeight() / 2);
                                        } else if (otherDestroyed) {
                                            this.spawnMarker((byte) 1, other.getX() + other.getWidth() / 2, other.getY() + other.getHeight() / 2);
                                        }

                                        if (shotDestroyed) {
                                            collision = true;
                                            Enemy nextShot = (Enemy) shot.next();
                                            this.releaseShot(shot);
                                            shot = nextShot;
                                        }

                                        if (otherDestroyed) {
                                            collision = true;
                                            // A destroyed hostile projectile pays its own
                                            // scoreValue.
                                            this.score += other.scoreValue;
                                            this.releaseShot(other);
                                        }

                                        // Either loss ends this scan. If only the projectile died,
                                        // shot is not advanced, so the same shot goes through both
                                        // scans again on the next pass of the loop.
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
                                // Advanced only when nothing replaced shot in this pass.
                                shot = (Enemy) shot.next();
                            }
                        }
                    }

                    slot++;
                }

                // The beam above the cursor damages everything it touches over time.
                if (this.cursor.laserActive) {
                    // The beam box is 2 pixels wide and 100 tall. It starts at cursor x + 9 and
                    // ends at the cursor's top edge.
                    int x = this.cursor.getX() + 11 - 2;
                    int y = this.cursor.getY() - 100;
                    // Damage is the 15-per-second rate scaled by this frame's milliseconds, using
                    // the same fixed-point multiply as the star scroll, so damage per second does
                    // not depend on the frame rate.
                    int damagePerSecond = FixedMath.toFixed(15);
                    int damage = FixedMath.multiply(damagePerSecond, deltaTime);

                    for (int index = 0; index < 16;) {
                        Sprite2 entity = null;

                        switch (index) {
                        case 0:
                            entity = this.meteors.first();
                            break;
                        case 1:
                            entity = this.enemySprites1.first();
                            break;
                        case 2:
                            entity = this.enemySprites2.first();
                            break;
                        case 3:
                            entity = this.enemySprites3.first();
                            break;
                        case 4:
                            entity = this.enemySprites4.first();
                            break;
                        case 5:
                            entity = this.enemySprites5.first();
                            break;
                        case 6:
                            entity = this.enemySprites6.first();
                            break;
                        case 7:
                            entity = this.enemySprites7.first();
                            break;
                        case 8:
                            entity = this.enemySprites8.first();
                            break;
                        case 9:
                            entity = this.enemySprites9.first();
                            break;
                        case 10:
                            entity = this.enemySprites10.first();
                            break;
                        case 11:
                            entity = this.enemySprites11.first();
                            break;
                        case 12:
                            entity = this.miniBosses12.first();
                            break;
                        case 13:
                            entity = this.miniBosses13.first();
                            break;
                        case 14:
                            entity = this.miniBosses14.first();
                            break;
                        case 15:
                            entity = this.bossPool.first();
                            break;
                        default:
                            break;
                        }

                        while (entity != null) {
                            collision = false;
                            entity.updateBounds();

                            if (RandomUtil.intersects(x, y, 2, 100, entity.boundX, entity.boundY, entity.boundWidth, entity.boundHeight)) {
                                EnemySprite sprite = (EnemySprite) entity;

                                boolean alive;

                                // Invulnerable targets take no beam damage, but they still count
                                // as alive and can spark.
                                if (!sprite.invulnerable) {
                                    // The beam lowers hitPoints directly instead of going through
                                    // tryHit.
                                    sprite.hitPoints -= damage;
                                    if (sprite.hitPoints <= 0) {
                                        alive = false;
                                    } else {
                                        alive = true;
                                    }
                                } else {
                                    alive = true;
                                }

                                if (!alive) {
                                    this.score += ((EnemySprite) entity).scoreValue;
                                    // Beam kills always count toward the special missile, unlike
                                    // kills by type-1 shots.
                                    this.adrenalineScore++;
                                    this.spawnMarker((byte) 0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                                    ((EnemySprite) entity).spawnChildren();
                                    collision = true;
                                    Sprite2 next = entity.next();
                                    this.releaseEnemy((EnemySprite) entity);
                                    entity = next;
                                } else if (700L < this.gameTime - ((EnemySprite) entity).lastHitTime) {
                                    ((EnemySprite) entity).lastHitTime = this.gameTime;
                                    this.spawnMarker((byte) 1, x + 1, entity.getY() + entity.getHeight());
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
                            enemy = (Enemy) this.enemyBullets4.first();
                            break;
                        case 1:
                            enemy = (Enemy) this.enemyBullets5.first();
                            break;
                        case 2:
                            enemy = (Enemy) this.enemyBullets6.first();
                            break;
                        case 3:
                            enemy = (Enemy) this.enemyBullets8.first();
                            break;
                        case 4:
                            enemy = (Enemy) this.enemyBullets9.first();
                            break;
                        case 5:
                            enemy = (Enemy) this.enemyBullets10.first();
                            break;
                        case 6:
                            enemy = (Enemy) this.enemyMissiles.first();
                            break;
                        case 7:
                            enemy = (Enemy) this.bossBullets.first();
                            break;
                        case 8:
                            enemy = (Enemy) this.bossBombs.first();
                            break;
                        default:
                            break;
                        }

                        while (enemy != null) {
                            collision = false;
                            enemy.updateBounds();

                            if (RandomUtil.intersects(x, y, 2, 100, enemy.boundX, enemy.boundY, enemy.boundWidth, enemy.boundHeight)) {


                                // Hostile projectiles have their own health, which the beam wears
                                // down in the same way. A destroyed one pays a flat 10 points.
                                enemy.health -= damage;

                                boolean alive;
                                if (enemy.health <= 0) {
                                    alive = false;
                                } else {
                                    alive = true;
                                }

                                if (!alive) {
                                    this.spawnMarker((byte) 1, enemy.getX() + enemy.getWidth() / 2, enemy.getY() + enemy.getHeight() / 2);
                                    collision = true;
                                    this.score += 10;
                                    Enemy nextEnemy = (Enemy) enemy.next();
                                    this.releaseShot(enemy);
                                    enemy = nextEnemy;
                                } else if (700L < this.gameTime - enemy.lastHitTime) {
                                    enemy.lastHitTime = this.gameTime;
                                    this.spawnMarker((byte) 1, x + 1, enemy.getY() + enemy.getHeight());
                                }
                            }

                            if (!collision) {
                                enemy = (Enemy) enemy.next();
                            }
                        }

                        index++;
                    }
                }

                // Cursor against targets: any group can hit the player, but only the first twelve
                // are destroyed by the contact.
                for (int slot = 0; slot < 16;) {
                    Sprite2 entity = null;

                    switch (slot) {
                    case 0:
                        entity = this.meteors.first();
                        break;
                    case 1:
                        entity = this.enemySprites1.first();
                        break;
                    case 2:
                        entity = this.enemySprites2.first();
                        break;
                    case 3:
                        entity = this.enemySprites3.first();
                        break;
                    case 4:
                        entity = this.enemySprites4.first();
                        break;
                    case 5:
                        entity = this.enemySprites5.first();
                        break;
                    case 6:
                        entity = this.enemySprites6.first();
                        break;
                    case 7:
                        entity = this.enemySprites7.first();
                        break;
                    case 8:
                        entity = this.enemySprites8.first();
                        break;
                    case 9:
                        entity = this.enemySprites9.first();
                        break;
                    case 10:
                        entity = this.enemySprites10.first();
                        break;
                    case 11:
                        entity = this.enemySprites11.first();
                        break;
                    case 12:
                        entity = this.miniBosses12.first();
                        break;
                    case 13:
                        entity = this.miniBosses13.first();
                        break;
                    case 14:
                        entity = this.miniBosses14.first();
                        break;
                    case 15:
                        entity = this.bossPool.first();
                        break;
                    default:
                        break;
                    }

                    while (entity != null) {
                        collision = false;

                        entity.updateBounds();

                        // The second condition ignores contact while a target's centre is below
                        // the bottom edge; for example, with height 208 a 16-pixel target counts
                        // only while its y is under 200.
                        if (RandomUtil.intersects(this.cursor.boundX, this.cursor.boundY, this.cursor.boundWidth, this.cursor.boundHeight, entity.boundX, entity.boundY, entity.boundWidth, entity.boundHeight)
                                && entity.getY() < this.height - entity.getHeight() / 2) {
                            Sprite2 next;

                            // The last four groups survive touching the cursor.
                            if (slot < 12) {
                                next = entity.next();
                                collision = true;
                            } else {
                                // For the last four groups collision stays false, so the walk
                                // advances normally after this block.
                                next = null;
                            }

                            // With a shield or a held bonus item, the explosion goes on a
                            // destroyable target. Otherwise it marks the player's loss at the
                            // cursor.
                            if (this.shieldActive || this.bonusWeapon != -1) {
                                if (slot < 12) {
                                    this.spawnMarker((byte) 0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                                }
                            } else {
                                this.spawnMarker((byte) 0, this.cursor.getX() + this.cursor.getWidth() / 2, this.cursor.getY() + this.cursor.getHeight() / 2);
                            }

                            if (slot < 12) {
                                ((EnemySprite) entity).spawnChildren();
                                this.releaseEnemy((EnemySprite) entity);
                                entity = next;
                            }

                            // Without the timed shield, the bonus weapon acts as a shield. At -1 a
                            // life is lost. At 0 it becomes a random weapon 1 or 2. Any other
                            // value drops back to -1.
                            if (!this.shieldActive) {
                                // Contact with one of the last four groups is not removed, so it
                                // repeats on every frame it lasts and can step bonusWeapon down
                                // frame after frame.
                                if (this.bonusWeapon == -1) {
                                    this.loseLife();
                                    break collisions;
                                }

                                if (this.bonusWeapon == 0) {
                                    this.bonusWeapon = (byte) RandomUtil.randomRange(1, 2);
                                } else {
                                    this.bonusWeapon = -1;
                                }
                            } else if (slot < 12) {
                                // Ramming a destroyable target under the timed shield pays 100
                                // points.
                                this.score += 100;
                            }
                        }

                        if (!collision) {
                            entity = entity.next();
                        }
                    }

                    slot++;
                }

                // This hostile scan covers ten groups, including enemyBullets7, which the
                // shot-versus-projectile scan leaves out.
                for (int slot = 0; slot < 10;) {
                    Enemy enemy = null;

                    switch (slot) {
                    case 0:
                        enemy = (Enemy) this.enemyBullets4.first();
                        break;
                    case 1:
                        enemy = (Enemy) this.enemyBullets5.first();
                        break;
                    case 2:
                        enemy = (Enemy) this.enemyBullets6.first();
                        break;
                    case 3:
                        enemy = (Enemy) this.enemyBullets7.first();
                        break;
                    case 4:
                        enemy = (Enemy) this.enemyBullets8.first();
                        break;
                    case 5:
                        enemy = (Enemy) this.enemyBullets9.first();
                        break;
                    case 6:
                        enemy = (Enemy) this.enemyBullets10.first();
                        break;
                    case 7:
                        enemy = (Enemy) this.enemyMissiles.first();
                        break;
                    case 8:
                        enemy = (Enemy) this.bossBullets.first();
                        break;
                    case 9:
                        enemy = (Enemy) this.bossBombs.first();
                        break;
                    default:
                        break;
                    }

                    while (enemy != null) {
                        collision = false;

                        enemy.updateBounds();

                        // Uses the same screen-bottom rule and shield handling as target contact.
                        // The projectile is always released, and under the timed shield it pays 50
                        // points.
                        if (RandomUtil.intersects(this.cursor.boundX, this.cursor.boundY, this.cursor.boundWidth, this.cursor.boundHeight, enemy.boundX, enemy.boundY, enemy.boundWidth, enemy.boundHeight)
                                && enemy.getY() < this.height - enemy.getHeight() / 2) {
                            // Read before the projectile is released.
                            Enemy enemyNext = (Enemy) enemy.next();

                            collision = true;

                            if (!this.shieldActive) {
                                this.spawnMarker((byte) 0, this.cursor.getX() + this.cursor.getWidth() / 2, this.cursor.getY() + this.cursor.getHeight() / 2);
                            } else {
                                this.spawnMarker((byte) 1, enemy.getX() + enemy.getWidth() / 2, enemy.getY() + enemy.getHeight() / 2);
                            }

                            this.releaseShot(enemy);
                            enemy = enemyNext;

                            if (!this.shieldActive) {
                                if (this.bonusWeapon == -1) {
                                    this.loseLife();
                                    break collisions;
                                }

                                if (this.bonusWeapon == 0) {
                                    this.bonusWeapon = (byte) RandomUtil.randomRange(1, 2);
                                } else {
                                    this.bonusWeapon = -1;
                                }
                            } else {
                                // Under the timed shield, a blocked projectile pays 50 points.
                                this.score += 50;
                            }
                        }

                        if (!collision) {
                            enemy = (Enemy) enemy.next();
                        }
                    }

                    slot++;
                }

                // firstX holds the centre of the latest qualifying hit, because every such hit
                // overwrites it. The burst starts from that point and adds no marker.
                if (firstX != 9999 && this.autoAim) {
                    this.spawnBurst(firstX, firstY, false);
                }
            }
        }

        // The special missile comes only once, while specMissileType is still 0, after at least ten
        // counted kills. It picks a random type and records its start time.
        if (specMissileType == 0 && adrenalineScore >= 10) {
            specialBlinkStart = gameTime;
            specMissileType = (byte) RandomUtil.randomRange(1, 3);
        }
    }

	/**
	 * Draws the end-of-game bonus tally for state 5. It advances gameTime and the star scroll
	 * itself, since update does not run in this state, and the run loop times state 5 against that
	 * clock.
	 */
	private void paintBonusScreen() {
		// clear display
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, height);
		
		// get time elapsed
		if (frameStartTime == 0)
			frameStartTime = System.currentTimeMillis();
		// Unlike update, this delta is not clamped, so a long stall moves the 6-second timer
		// forward in one step.
		int elapsedTicks = (int) (System.currentTimeMillis() - frameStartTime);   
		frameStartTime = System.currentTimeMillis();
		gameTime += elapsedTicks;
			
		// adjust frame/pixel offset from time elapsed
		starScrollOffset += FixedMath.multiply(starScrollSpeed, elapsedTicks);
		if (FixedMath.toInt(starScrollOffset) > 512 + height)
		 starScrollOffset = FixedMath.toFixed(FixedMath.toInt(starScrollOffset) - 512);
		
		// paint background	  
		RandomUtil.drawTiled(graphics, background, 0, 512 - FixedMath.toInt(starScrollOffset), screenWidth, height);
	
		// HUD
		int pos = 0;
		// The info-bar tile repeats every 15 pixels until the width is covered, and it is drawn at
		// least once.
		do {
			infoBarFrame.paint(this.graphics, pos, 0);
			pos += 15;
		} while (pos < screenWidth);

		int textX = (screenWidth - bitmapFont.measureString("GAME BONUSES")) / 2;
		bitmapFont.drawString(this.graphics, "GAME BONUSES", textX, 3);

		int lineHeight = 10; 
		// Each bonus row takes two lines, the label and then its right-aligned value 10 pixels
		// lower, so the rows step by 20 from a quarter of the height.
		pos = height / 4;
		bitmapFont.drawString(graphics, "------ BONUS POINTS -----", 5, pos);
		pos += lineHeight;

		bitmapFont.drawString(graphics, "KILL PERCENTAGE", 5, pos);
		bitmapFont.drawStringRight(this.graphics, 
				new StringBuffer().append(Integer.toString(killPercentage)).append(" x 100").toString(), 
				screenWidth - 5, pos += lineHeight);

		bitmapFont.drawString(this.graphics, "PERFECTS", 5, pos += lineHeight);
			bitmapFont.drawStringRight(this.graphics, 
					new StringBuffer().append(Integer.toString(perfects)).append(" x 1000").toString(), 
					screenWidth - 5, pos += lineHeight);
		
		bitmapFont.drawString(this.graphics, "SPECIAL ACHIEVEMENTS", 5, pos += lineHeight);
		bitmapFont.drawStringRight(this.graphics, 
				new StringBuffer().append(Integer.toString(specAchievements)).append(" x 10000").toString(), 
					screenWidth - 5, pos += lineHeight);
		
		bitmapFont.drawString(this.graphics, "INVASIONS DESTROYED", 5, pos += lineHeight);
		bitmapFont.drawStringRight(this.graphics, 
						new StringBuffer().append(Integer.toString(difficulty)).append(" x 100000").toString(), 
						screenWidth - 5, pos += lineHeight);

		bitmapFont.drawString(this.graphics, "-----------------------", 5, pos += lineHeight);
		
		bitmapFont.drawString(this.graphics, "SUM BONUS POINTS", 5, pos += lineHeight);
		// drawNumber takes the right margin as x, as in the HUD. The sum matches what finishGame
		// added; for example, 80 percent, 2 perfects and 1 special achievement give 8000 + 2000 +
		// 10000 = 20000.
		bitmapFont.drawNumber(this.graphics,
		      killPercentage * 100 + perfects * 1000 + specAchievements * 10000 + difficulty * 100000, 
				screenWidth - 5, pos);
		
		bitmapFont.drawString(this.graphics, "TOTAL SCORE", 5, pos += lineHeight);
		// score already includes that sum, because finishGame added it before state 4.
		bitmapFont.drawNumber(this.graphics, score, screenWidth - 5, pos);

		flushGraphics();
	}

	/**
	 * Draws the end-of-demo notice for state 6 over the scrolling stars. Like paintBonusScreen it
	 * advances gameTime, so the 15-second limit in the run loop can run out.
	 */
	private void paintDemoScreen() {
		// A cleared clock only restarts here, leaving this pass undrawn.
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
		gameTime += elapsedTicks;
			
		// adjust frame/pixel offset from time elapsed
		starScrollOffset += FixedMath.multiply(starScrollSpeed, elapsedTicks);
		if (FixedMath.toInt(starScrollOffset) > 512 + height)
		 starScrollOffset = FixedMath.toFixed(FixedMath.toInt(starScrollOffset) - 512);
		
		// paint background	  
		RandomUtil.drawTiled(graphics, background, 0, 512 - FixedMath.toInt(starScrollOffset), screenWidth, height);
	
		// HUD
		int pos = 0;
		do {
			infoBarFrame.paint(this.graphics, pos, 0);
			pos += 15;
		} while (pos < screenWidth);

		int textX = (screenWidth - bitmapFont.measureString("DEMO")) / 2;
		bitmapFont.drawString(this.graphics, "DEMO", textX, 3);

		// The text block starts 10 pixels above a quarter of the height. Lines step by 10, with
		// 20-pixel gaps between groups.
		pos = height / 4 - 10;
		bitmapFont.drawString(graphics, "-----------------------", 5, pos);
		
		textX = (screenWidth - bitmapFont.measureString("THANK YOU FOR")) / 2;
		bitmapFont.drawString(this.graphics, "THANK YOU FOR", textX,  pos += 10);
		textX = (screenWidth - bitmapFont.measureString("PLAYING THE DEMO!")) / 2;
		bitmapFont.drawString(this.graphics, "PLAYING THE DEMO!", textX,  pos += 10);

		textX = (screenWidth - bitmapFont.measureString("The full game contains")) / 2;
		bitmapFont.drawString(this.graphics, "The full game contains", textX,  pos += 20);

		textX = (screenWidth - bitmapFont.measureString("48 levels")) / 2;
		bitmapFont.drawString(this.graphics, "48 levels", textX,  pos += 10);

		textX = (screenWidth - bitmapFont.measureString("4 bosses")) / 2;
		bitmapFont.drawString(this.graphics, "4 bosses", textX,  pos += 10);
		
		textX = (screenWidth - bitmapFont.measureString("and unlimited invasions!")) / 2;
		bitmapFont.drawString(this.graphics, "and unlimited invasions!", textX,  pos += 10);

		bitmapFont.drawString(graphics, "-----------------------", 5, pos += 10);
		
		textX = (screenWidth - bitmapFont.measureString("GET THE FULL GAME FROM")) / 2;
		bitmapFont.drawString(this.graphics, "GET THE FULL GAME FROM", textX,  pos += 20);	
		textX = (this.getWidth() - bitmapFont.measureString("www.studio.example")) / 2;
		bitmapFont.drawString(this.graphics, "www.studio.example", textX,  pos += 10);

		textX = (this.getWidth() - bitmapFont.measureString("or")) / 2;
		bitmapFont.drawString(this.graphics, "or", textX,  pos += 10);
		textX = (this.getWidth() - bitmapFont.measureString("wap.studio.example")) / 2;
      bitmapFont.drawString(this.graphics, "wap.studio.example", textX,  pos += 10);

      flushGraphics();
	}

	/**
	 * Draws one play frame in layer order: stars, pickups, targets, shield and cursor, explosion
	 * and spark markers, hostile projectiles, player shots, then the HUD and the texts. Later
	 * layers cover earlier ones. Besides drawing, it advances the message, special-name and
	 * shield-warning blink timers.
	 */
	private void render() {
      int pos;
		int level;
		Sprite2 element;
		EnemySprite boss;

		// clear drawing area
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, height);

		// draw background
		RandomUtil.drawTiled(graphics, background, 0, 512 - FixedMath.toInt(starScrollOffset), screenWidth, height);

		// draw entity lists
		for (level = 0; level < 10; level++) {
			// Pickups are drawn first, so everything else covers them.
			element = null;
			switch(level) {
			case 0:
				element = randomPickups.first();
				break;	
			case 1:
				element = shieldPickups.first();
				break;	
			case 2:
				element = bonusLifePickups.first();
				break;	
			case 3:
				element = doubleFirePickups.first();
				break;	
			case 4:
				element = tripleFirePickups.first();
				break;	
			case 5:
				element = quadFirePickups.first();
				break;
			case 6:
				element = altWeaponPickups.first();
				break;
			case 7:
				element = bonusPointsPickups.first();
				break;
			case 8:
				element = bonusSpeedPickups.first();
				break;
			case 9:
				element = bonusWeaponPickups.first();
				break;
			}
			for (; null != element; element = element.next()) 
				element.paint(this.graphics);		
		}
		
		// draw entity lists
		for (level = 0; level < 16; level++) {
			// Targets are drawn in group order, so bosses from bossPool come last among them.
			element = null;
			switch(level) {
			case 0:
				element = meteors.first();
				break;
			case 1:
				element = enemySprites1.first();
				break;
			case 2:
				element = enemySprites2.first();
				break;
			case 3:
				element = enemySprites3.first();
				break;
			case 4:
				element = enemySprites4.first();
				break;
			case 5:
				element = enemySprites5.first();
				break;
			case 6:
				element = enemySprites6.first();
				break;
			case 7:
				element = enemySprites7.first();
				break;
			case 8:
				element = enemySprites8.first();
				break;
			case 9:
				element = enemySprites9.first();
				break;
			case 10:
				element = enemySprites10.first();
				break;	
			case 11:
				element = enemySprites11.first();
				break;
			case 12:
				element = miniBosses12.first();
				break;	
			case 13:
				element = miniBosses13.first();
				break;	
			case 14:
				element = miniBosses14.first();
				break;
			case 15:
				element = bossPool.first();
				break;
			}
			for (; null != element; element = element.next()) 
				element.paint(this.graphics);		
		}
		
		/* Draw Cursor */

		if (!respawning) {
			// While respawning, neither the shield nor the cursor is drawn.
			if (shieldActive) {
				// center the 36 pixel overlay on the cursor
				int overlayOffX = cursor.getX() - (36 - cursor.getWidth()) / 2;
				// Centres the 36-pixel overlay. For a 24 by 18 cursor frame it starts 6 pixels to
				// the left of the cursor and 9 above it.
				int overlayOffY = cursor.getY() - (36 - cursor.getHeight()) / 2;
				
				// The overlay leads the cursor by 3 pixels while exactly one horizontal key is
				// held.
				if (rightPressed && !leftPressed)
					overlayOffX += 3;
				else
				  if (leftPressed && !rightPressed) 
					  overlayOffX -= 3;
				
				shieldOverlay.paint(this.graphics, overlayOffX, overlayOffY);
			}

			cursor.paint(this.graphics);
		}
		
		/* Draw Clouds and Frame */
		
		for (level = 0; level < 2; level++) {
			// Markers are drawn over the ship, so hits and explosions show on top of it.
			element = null;
			switch(level) {
			case 0:
				element = explosions.first();
				break;
			case 1:
				element = hitSparks.first();
				break;
			}
			for (; null != element; element = element.next()) 
				element.paint(this.graphics);		
		}

		// draw entity lists
		for (level = 0; level < 10; level++) {
			// Hostile projectiles and then player shots are drawn above the markers.
			element = null;
			switch(level) {
			case 0:
				element = enemyBullets4.first();
				break;
			case 1:
				element = enemyBullets5.first();
				break;
			case 2:
				element = enemyBullets6.first();
				break;
			case 3:
				element = enemyBullets7.first();
				break;
			case 4:
				element = enemyBullets8.first();
				break;
			case 5:
				element = enemyBullets9.first();
				break;
			case 6:
				element = enemyBullets10.first();
				break;
			case 7:
				element = enemyMissiles.first();
				break;
			case 8:
				element = bossBullets.first();
				break;
			case 9:
				element = bossBombs.first();
				break;
			}
			for (; null != element; element = element.next()) 
				element.paint(this.graphics);		
		}
		
		// draw entity lists
		for (level = 0; level < 4; level++) {
			element = null;
			switch(level) {
			case 0:
				element = basicBullets.first();
				break;
			case 1:
				element = specialShots.first();
				break;
			case 2:
				element = homingMissiles.first();
				break;
			case 3:
				element = electroLines.first();
				break;
			}
			for (; null != element; element = element.next()) 
				element.paint(this.graphics);		
		}

		// HUD
		pos = 0;
		// The HUD bar is drawn after all sprites, so sprites pass under it.
		do {
			infoBarFrame.paint(this.graphics, pos, 0);
			pos += 15;
		} while (pos < screenWidth);

		pos = 1;
		// hudIcons is shared with the alternate-weapon icon below, so frame 0 must be selected
		// again before the lives are drawn.
		hudIcons.setFrame(0);
		
		// Life icons step 13 pixels from x 1; for example, three lives sit at 1, 14 and 27.
		for (int i = 0; i < livesRemaining; i++) {
			hudIcons.paint(this.graphics, pos, 0);
			pos += 13;
		}

		// The score is right-aligned two pixels from the right edge.
		pos = screenWidth - 2;
		// In state 4 the counter slot shows scoreBeforeBonus instead of the score.
		if (this.state == 4) {
			bitmapFont.drawNumber(this.graphics, scoreBeforeBonus, pos, 3);
		}
		else
			bitmapFont.drawNumber(this.graphics, score, pos, 3);
		
		
		// Icon frames 1 to 3 follow altWeapon 1 to 3. Frame 0 was used for the lives above.
		if (altWeapon != 0) {  
			switch (altWeapon) {
			case 1:
				hudIcons.setFrame(1);
				break;
			case 2:	
				hudIcons.setFrame(2);
				break;
			case 3:	
				hudIcons.setFrame(3);
				break;	
			}

			// The icon goes at x 79, with the ammo count beside it at x 95.
			hudIcons.paint(this.graphics, 79, 0);
			bitmapFont.drawString(this.graphics, Integer.toString(altWeaponAmmo), 95, 3);
		}
		
		// The odd negative level values are the boss levels, as the level banner below names them;
		// only then is the bar taken from the first entry of bossPool.
		if (currentLevel == -1 || currentLevel == -3 || currentLevel == -5 || currentLevel == -7) {
			// bossPool.first() is the active boss. The health bar shows nothing when no boss is
			// active.
			if ((boss = (EnemySprite)bossPool.first()) != null) {
				meterFrame.paint(this.graphics, 0, 15);
				meterPips.setFrame(1);
				// Pips are hitPoints scaled to tenths of maxHitPoints, plus one, capped at 10.
				// Full health gives 10 + 1, capped to 10, and a sliver of health still shows one
				// pip.
				int pips = FixedMath.div(FixedMath.multiply(boss.hitPoints, FixedMath.toFixed(10)), boss.maxHitPoints);
				pips = FixedMath.toInt(pips) + 1;
				
				if (pips > 10)
					pips = 10;
				
				for (int i = 0; i < pips; i++)
					meterPips.paint(this.graphics, 2 + i * 5, 16);
			}
		}
		else if (specMissileType == 0) {
			// On other levels, while no special is pending, the meter shows one pip per counted
			// kill, 5 pixels apart.
			meterFrame.paint(this.graphics, 0, 15);
			meterPips.setFrame(0);
			
			for (int i = 0; i < adrenalineScore; i++)
				meterPips.paint(this.graphics, 2 + i * 5, 16);
		}
		
		// draw messages
		if (this.messageType != 0)
			if (this.messageType != 1)	{
				// Blink timing: every messageBlinkPeriod ms (300) the frame counter advances. The text
				// shows on even counts 0, 2, 4 and 6, and the message clears after count 6, so it
				// lasts about 2.1 seconds.
				if (messageBlinkPeriod < this.gameTime - this.messageStart) {
					// The blink counter steps every messageBlinkPeriod of gameTime, so it freezes
					// whenever gameTime does.
					this.messageFrames++;
					this.messageStart = this.gameTime;
				}
				
				if (this.messageFrames > 6)
					this.messageType = 0;
				else {
					if (this.messageFrames % 2 == 0) {
						pos = (this.screenWidth - this.bitmapFont.measureString(this.messageText)) / 2;
						level = this.height / 2;
						this.bitmapFont.drawString(this.graphics, this.messageText, pos, level);
					}
				}	
			}
			else {
				// GAME OVER (type 1) is drawn steadily at mid-height and never clears itself here.
				pos = (this.screenWidth - this.bitmapFont.measureString(this.messageText)) / 2;
				level = this.height / 2;
				this.bitmapFont.drawString(this.graphics, this.messageText, pos, level);
			}	

		if (this.specMissileType != 0) {
			// The weapon name repeats on a 2 * messageBlinkPeriod cycle and is visible only in the first
			// messageBlinkPeriod ms, so with 300 it shows for 300 ms of every 600.
			if (messageBlinkPeriod << 1 < this.gameTime - this.specialBlinkStart)
				this.specialBlinkStart = this.gameTime;
			else if (messageBlinkPeriod >= this.gameTime - this.specialBlinkStart) {
				String weaponName = null;
				switch(specMissileType) {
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

				// The weapon name sits just below the HUD bar, where the adrenaline meter would
				// be.
				this.bitmapFont.drawString(this.graphics, weaponName, 2, 17);
			}
		}

		// The shield warning blinks like the messages but uses shieldBlinkPeriod as its period. It is
		// hidden while GAME OVER is showing.
		if (this.shieldWarning != 0 && this.messageType != 1)	{
			if (shieldBlinkPeriod < this.gameTime - this.shieldWarningStart) {
				this.shieldWarningBlinks++;
				this.shieldWarningStart = this.gameTime;
			}
			
			if (this.shieldWarningBlinks > 6)
				this.shieldWarning = 0;
			else {
				if (this.shieldWarningBlinks % 2 == 0) {
					pos = (this.screenWidth - this.bitmapFont.measureString("SHIELD LEVEL LOW!")) / 2;
					level = (this.height / 2) + 30;
					this.bitmapFont.drawString(this.graphics, "SHIELD LEVEL LOW!", pos, level);
				}
			}			
		}

		// The level banner is shown for 3000 ms after levelStart, and a level value of -999
		// suppresses it entirely.
		if (this.gameTime - levelStart < 3000) {
			// Negative levels have fixed names. Every other value prints as LEVEL followed by the
			// number.
			String levelInfoString = null;
			
			if (currentLevel == -2)
				levelInfoString = "BONUS LEVEL 1";
			else if (currentLevel == -4)
				levelInfoString = "BONUS LEVEL 2";
			else if (currentLevel == -6)
				levelInfoString = "BONUS LEVEL 3";
			else if (currentLevel == -8)
				levelInfoString = "BONUS LEVEL 4";
			else if (currentLevel == -1)
				levelInfoString = "BOSS LEVEL 1";
			else if (currentLevel == -3)
				levelInfoString = "BOSS LEVEL 2";
			else if (currentLevel == -5)
				levelInfoString = "BOSS LEVEL 3";
			else if (currentLevel == -7)
				levelInfoString = "BOSS LEVEL 4";
			else if (currentLevel == -99)
				levelInfoString = "WELL DONE COMMANDER!";
			else
				levelInfoString = new StringBuffer().append("LEVEL ").append(currentLevel).toString();
			
			if (currentLevel != -999) {
				pos = (this.screenWidth - this.bitmapFont.measureString(levelInfoString)) / 2;
				level = (this.height / 2) + 10;
				this.bitmapFont.drawString(this.graphics, levelInfoString, pos, level);
			}
		}

		if (achievementType != 0) {
			// The grade shows for 3000 ms after achievementStart, which is set when the wave
			// ended. Grade 1 says TRY AGAIN only while lives remain.
			if (this.gameTime - achievementStart < 3000) {
				String achievementText = "";
				String resultText = "";
				
				switch (achievementType) {
				case 1:
					achievementText = "INSUFFICIENT ACHIEVEMENT";
					if (livesRemaining > 0)
						resultText = "TRY AGAIN";
					else
						resultText = "SORRY";
					break;
				case 2:
					achievementText = "GOOD ACHIEVEMENT";
					resultText = "+1000 POINTS";
					break;
				case 3:
					achievementText = "RESPECTABLE ACHIEVEMENT";
					resultText = "+2000 POINTS";
					break;
				case 4:
					achievementText = "EXCELLENT ACHIEVEMENT";
					resultText = "+3000 POINTS";
					break;
				case 5:
					achievementText = "PERFECT ACHIEVEMENT";
					resultText = "+4000 POINTS";
					break;
				case 6:
					achievementText = "COMMANDER'S ACHIEVEMENT";
					resultText = "+5000 POINTS";
					break;
				case 7:
					achievementText = "SPACEKNIGHT'S ACHIEVEMENT";
					resultText = "+10000 POINTS";
					break;
				case 8:
					achievementText = "SPACELORD'S ACHIEVEMENT";
					resultText = "+25000 POINTS";
					break;
				case 9:
					achievementText = "SPACEMASTER'S ACHIEVEMENT";
					resultText = "+50000 POINTS";
					break;
				case 10:
					achievementText = "GRANDMASTER'S ACHIEVEMENT";
					resultText = "+100000 POINTS";
					break;
				}
				
				// Both lines are centred: the grade at a quarter of the height, the result 10
				// pixels below it.
				pos = (screenWidth - this.bitmapFont.measureString(achievementText)) / 2;
				level = height / 4;
				this.bitmapFont.drawString(this.graphics, achievementText, pos, level);
				pos = (screenWidth - this.bitmapFont.measureString(resultText)) / 2;
				level = (height / 4) + 10;
				this.bitmapFont.drawString(this.graphics, resultText, pos, level);
			}
		}
		
		// Flush graphics
		flushGraphics();
	}

	/**
	 * Picks the message text by id, wraps it in an optional prefix and suffix, and restarts its
	 * blink timing.
	 */
	public final void setMessage(byte messageID, String addBefore, String addAfter) {
		// Repeats of 13 or 14 are ignored while that same message is showing, so calling it again
		// every frame does not keep restarting its blink.
		if (this.messageType == messageID && (messageID == 13 || messageID == 14))
			return;

		// Apart from a repeated 13 or 14 that is still showing, every call restarts the blink
		// counter and clock, so setting the same message again shows it for the full time.
		messageType = messageID;
		
		messageFrames = 0;
		messageStart = gameTime;

		String message = null;
		StringBuffer textBuffer = new StringBuffer();

		// Ids map to fixed phrases. 1 is GAME OVER, 7 BONUS POINTS (used with a point prefix), and
		// 13 and 14 the missing-weapon notices.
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

		// addBefore and addAfter must be non-null, since length() is called on them; callers pass
		// "" for none. For example, setMessage(7, "+2500", "") yields "+2500 BONUS POINTS".
		if (addBefore.length() != 0) {
			textBuffer.append(addBefore);
			textBuffer.append(" ");
		}
		
		textBuffer.append(message);
		
		if (addAfter.length() != 0) {
			textBuffer.append(" ");
			textBuffer.append(addAfter);
		}
		
		messageText = textBuffer.toString();
	}

    // Runs the spawn script of the current wave while the game is in play state.
    private final void updateLevel() {
        // Only play state 3 runs wave scripts. Other states that reach this call return at once.
        if (this.state != 3) {
            return;
        }
        // Both gaps are taken before the intro branch restamps scriptStartTime. On the tick the intro
        // ends they still hold the old values, but the early return keeps them from being used.
        long sinceEvent = this.gameTime - this.lastEventTime;
        long sinceScriptStart = this.gameTime - this.scriptStartTime;
        // Wave intro: show the wave's message once, then restart the timers after the delay.
        if (this.introActive) {
            // The intro lasts introDuration milliseconds, 2000 by default, counted from introStartTime.
            // When it ends, scriptStartTime and the bonus, side-spawn and drop timers are all restamped to
            // now. Every wave offset below therefore counts from the end of the intro, not from
            // when the wave was chosen. Returning here skips spawning on the tick the intro ends.
            if (this.introDuration < this.gameTime - this.introStartTime) {
                this.introActive = false;
                this.scriptStartTime = this.gameTime;
                this.lastBonusTime = this.scriptStartTime;
                this.lastSideSpawn = this.scriptStartTime;
                this.lastDropTime = this.scriptStartTime;
                return;
            }
            // introShown makes the intro act only once. Without it, setMessage or the wave-11 drop
            // would repeat on every tick until the delay runs out.
            if (!this.introShown) {
                // Only some waves do anything in the intro; the others just wait out
                // introDuration.
                switch (this.currentLevel) {
                    case -8:
                    case -6:
                    case -4:
                    case -2:
                        this.setMessage((byte) 15, "", "");
                        this.introShown = true;
                        return;
                    case 1:
                        this.setMessage((byte) 17, "", "");
                        this.introShown = true;
                        return;
                    case 2:
                        this.setMessage((byte) 18, "", "");
                        this.introShown = true;
                        return;
                    case 3:
                    case 13:
                    case 23:
                    case 33:
                        this.setMessage((byte) 20, "", "");
                        // Formation waves reset the bonus count and kill count, so the first
                        // formation bonus is 1000 again.
                        this.formationBonusCount = 0;
                        this.formationKills = 0;
                        this.introShown = true;
                        return;
                    case 5:
                        this.setMessage((byte) 19, "", "");
                        this.introShown = true;
                        return;
                    case 6:
                    case 16:
                    case 26:
                    case 36:
                        this.setMessage((byte) 16, "", "");
                        this.introShown = true;
                        return;
                    case 10:
                    case 20:
                    case 30:
                    case 40:
                        this.setMessage((byte) 21, "", "");
                        this.introShown = true;
                        return;
                    // Wave 11 opens with a bonus item pickup falling from a random x at the top.
                    case 11:
                        { Actor actor;
                        (actor = this.acquirePickup(11)).setX(RandomUtil.randomRange(0, this.screenWidth - actor.getWidth()));
                        actor.setY(0);
                        this.introShown = true;
                        return; }
                    case 15:
                    case 35:
                        this.setMessage((byte) 22, "", "");
                        this.introShown = true;
                        break;
                    default:
                }
            }
            return;
        }
        // Periodic bonus drop, picked by wave.
        if (this.bonusInterval < this.gameTime - this.lastBonusTime) {
            // Restamped before the switch, so waves that drop nothing still wait a full interval.
            this.lastBonusTime = this.gameTime;
            Actor actor = null;
            switch (this.currentLevel) {
                // Waves 1, 10, 20, 30 and 40 get no periodic drop.
                case 1:
                case 10:
                case 20:
                case 30:
                case 40:
                    break;
                case 2:
                    { int choice;
                    // Wave 2 drops a shield, fire level 2 or an alternate weapon, chosen at
                    // random.
                    if ((choice = RandomUtil.randomRange(1, 3)) == 1) {
                        actor = this.acquirePickup(2);
                    } else if (choice == 2) {
                        actor = this.acquirePickup(4);
                    } else if (choice == 3) {
                        actor = this.acquirePickup(7);
                    }
                    break; }
                case 6:
                case 16:
                case 26:
                case 36:
                    { int chance;
                    // Waves 6, 16, 26 and 36 mostly drop bonus points and otherwise a bonus life.
                    // The chance is 80 + 5 per difficulty, capped at 99; for example, 90 at
                    // difficulty 2.
                    if ((chance = 80 + this.difficulty * 5) >= 100) {
                        chance = 99;
                    }
                    if (RandomUtil.randomRange(1, 100) < chance) {
                        actor = this.acquirePickup(8);
                    } else {
                        actor = this.acquirePickup(3);
                    }
                    break; }
                default: { int choice;
                    // The roll's upper bound grows with the wave, unlocking more outcomes in later
                    // waves.
                    if (this.currentLevel < 10) {
                        choice = RandomUtil.randomRange(0, 4);
                    } else if (this.currentLevel < 16) {
                        choice = RandomUtil.randomRange(0, 5);
                    } else if (this.currentLevel < 20) {
                        choice = RandomUtil.randomRange(0, 6);
                    } else if (this.currentLevel < 26) {
                        choice = RandomUtil.randomRange(0, 10);
                    } else if (this.currentLevel < 30) {
                        choice = RandomUtil.randomRange(0, 11);
                    } else if (this.currentLevel < 37) {
                        choice = RandomUtil.randomRange(0, 12);
                    } else {
                        choice = RandomUtil.randomRange(0, 13);
                    }
                    // Outcomes map to pickup types: 0 or 3 alternate weapon (7), 1 shield (2), 2
                    // or 9 fire level 2 (4), 4 bonus points (8), 5 or 10 fire level 3 (5), 6 speed
                    // (9), 7 random (1), 8 bonus life (3), 11 or 13 fire level 4 (6), 12 bonus
                    // item (11).
                    if (choice == 1) {
                        actor = this.acquirePickup(2);
                    } else if (choice != 2 && choice != 9) {
                        if (choice != 3 && choice != 0) {
                            if (choice == 4) {
                                actor = this.acquirePickup(8);
                            } else if (choice != 5 && choice != 10) {
                                if (choice == 6) {
                                    actor = this.acquirePickup(9);
                                } else if (choice == 7) {
                                    actor = this.acquirePickup(1);
                                } else if (choice == 8) {
                                    actor = this.acquirePickup(3);
                                } else if (choice != 11 && choice != 13) {
                                    if (choice == 12) {
                                        actor = this.acquirePickup(11);
                                    }
                                } else {
                                    actor = this.acquirePickup(6);
                                }
                            } else {
                                actor = this.acquirePickup(5);
                            }
                        } else {
                            actor = this.acquirePickup(7);
                        }
                    } else {
                        actor = this.acquirePickup(4);
                    }
                    break; }
            }
            if (actor != null) {
                // The x range keeps the whole pickup on screen, and it starts at the top edge.
                actor.setX(RandomUtil.randomRange(0, this.screenWidth - actor.getWidth()));
                actor.setY(0);
            }
        }
        // A pending effect drops once, after pendingDelay milliseconds of the wave have passed.
        // Clearing pendingKind stops it from repeating on the next tick.
        if (this.pendingKind != 0 && this.pendingDelay < sinceScriptStart) {
            Actor actor;
            (actor = this.acquirePickup(this.pendingKind)).setX(RandomUtil.randomRange(0, this.screenWidth - actor.getWidth()));
            actor.setY(0);
            this.pendingKind = 0;
        }
        // sideSpawnInterval is a repeat period in milliseconds, and 0 turns the side spawn off. Each
        // period starts one kind-2 sprite just off the left edge, in a band two sprite heights tall
        // below y=15.
        if (this.sideSpawnInterval > 0 && this.sideSpawnInterval < this.gameTime - this.lastSideSpawn) {
            EnemySprite sprite;
            (sprite = this.acquireEnemy(2)).setX(-sprite.width);
            sprite.setY(RandomUtil.randomRange(15, 15 + (sprite.height << 1)));
            sprite.setMode((byte) 1);
            this.lastSideSpawn = this.gameTime;
        }
        // dropInterval is a period in milliseconds, and 0 turns it off. Each drop falls straight down
        // at a random speed between 70 and 100.
        if (this.dropInterval > 0 && this.dropInterval < this.gameTime - this.lastDropTime) {
            EnemySprite sprite;
            (sprite = this.acquireEnemy(0)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite.getWidth()));
            sprite.setY(0);
            sprite.setMode((byte) 1);
            sprite.setVelocity(0, RandomUtil.randomRange(70, 100));
            this.lastDropTime = this.gameTime;
        }
        // bounceSpawnInterval is a period in milliseconds, and 0 turns it off. On each period, bounceSpawnChance
        // is the percentage chance that a bouncing kind-3 sprite appears. lastBounceSpawn is
        // restamped even when the roll fails, so a miss still waits a full period.
        if (this.bounceSpawnInterval > 0 && this.bounceSpawnInterval < this.gameTime - this.lastBounceSpawn) {
            if (RandomUtil.randomRange(1, 100) < this.bounceSpawnChance) {
                EnemySprite sprite;
                (sprite = this.acquireEnemy(3)).bounceLimit = 6;
                sprite.setMode((byte) 3);
                // The cross-axis speed is 20 to 35 plus difficulty, with a random sign. The switch
                // then picks the left edge moving right, the top moving down, or the right edge
                // moving left, each at 35 along the entry axis.
                int offset = RandomUtil.randomRange(20, 35 + this.getDifficulty());
                if (RandomUtil.randomRange(1, 100) > 50) {
                    offset = -offset;
                }
                switch (RandomUtil.randomRange(1, 3)) {
                    case 1:
                        sprite.setX(-sprite.getWidth());
                        sprite.setY(RandomUtil.randomRange(15, this.height / 3));
                        sprite.setVelocity(35, offset);
                        break;
                    case 2:
                        sprite.setX(RandomUtil.randomRange(0, this.screenWidth - sprite.getWidth()));
                        sprite.setY(0);
                        sprite.setVelocity(offset, 35);
                        break;
                    case 3:
                        sprite.setX(this.screenWidth);
                        sprite.setY(RandomUtil.randomRange(15, this.height / 3));
                        sprite.setVelocity(-35, offset);
                        break;
                    default:
                }
            }
            this.lastBounceSpawn = this.gameTime;
        }
        // Everything above runs every tick. The wave pattern below runs only once spawnInterval ms
        // have passed since it last ran.
        if (sinceEvent < this.spawnInterval) {
            return;
        }
        // Wave-specific spawn pattern.
        EnemySprite sprite = null;
        switch (this.currentLevel) {
            // Wave -99 shows its message once, using scriptState1 as a shown flag. After five
            // seconds the game advances.
            case -99:
                if (sinceScriptStart > 5000L) {
                    this.advanceLevel(false);
                    break;
                }
                if (this.scriptState1 == 0) {
                    this.setMessage((byte) 24, "", "");
                    this.scriptState1 = 1;
                }
                break;
            case -8:
            case -6:
            case -4:
            case -2:
                // Even negative waves stream kind-2 sprites from the left for 35 seconds. The wave
                // then ends only after enemySprites2 is empty.
                if (sinceScriptStart < 35000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(2)).setX(-sprite1.width);
                    sprite1.setY(RandomUtil.randomRange(15, this.height / 2));
                    sprite1.setMode((byte) 1);
                    sprite1.setVelocity(RandomUtil.randomRange(25, 45), 0);
                } else if (this.enemySprites2.first() == null) {
                    this.advanceLevel(false);
                }
                break;
            case -7:
            case -5:
            case -3:
            case -1:
                // Boss waves spawn their boss during the first 5 seconds if none is active,
                // centred and just above the top, moving down at 30. Each boss level has its own
                // kind (15 to 18) and mode (25 to 28). After that the wave ends once bossPool has
                // no active sprite.
                if (sinceScriptStart < 5000L) {
                    if (this.bossPool.first() == null) {
                        int kind;
                        if (this.currentLevel != -1) {
                            if (this.currentLevel == -3) {
                                kind = 16;
                            } else if (this.currentLevel == -5) {
                                kind = 17;
                            } else if (this.currentLevel == -7) {
                                kind = 18;
                            } else {
                                kind = 15;
                            }
                        } else {
                            kind = 15;
                        }
                        EnemySprite sprite1;
                        (sprite1 = this.acquireEnemy(kind)).setX(this.screenWidth / 2 - sprite1.getWidth() / 2);
                        sprite1.setY(15 - sprite1.getHeight());
                        if (this.currentLevel == -1) {
                            sprite1.setMode((byte) 25);
                        } else if (this.currentLevel == -3) {
                            sprite1.setMode((byte) 26);
                        } else if (this.currentLevel == -5) {
                            sprite1.setMode((byte) 27);
                        } else if (this.currentLevel == -7) {
                            sprite1.setMode((byte) 28);
                        }
                        sprite1.setVelocity(0, 30);
                    }
                } else if (this.bossPool.first() == null) {
                    this.advanceLevel(false);
                }
                break;
            case 1:
                // Wave 1 drops a kind-4 sprite at a random x on each tick for 40 seconds. Its mode
                // depends on the wave's age: 1 for the first 10 seconds, an even mix of 1 and 5 up
                // to 20 seconds, then 5.
                if (sinceScriptStart < 40000L) {
                    (sprite = this.acquireEnemy(4)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite.getWidth()));
                    sprite.setY(0);
                }
                if (this.gameTime - this.scriptStartTime < 10000L) {
                    sprite.setMode((byte) 1);
                    // At difficulty 0, a share of the sprites get resetCooldown(0): 80, 70 and 60
                    // percent in the three phases.
                    if (RandomUtil.randomRange(1, 100) < 80 && this.difficulty == 0) {
                        sprite.resetCooldown(0);
                    }
                } else if (this.gameTime - this.scriptStartTime < 20000L) {
                    if (RandomUtil.randomRange(1, 100) < 50) {
                        sprite.setMode((byte) 1);
                    } else {
                        sprite.setMode((byte) 5);
                    }
                    if (RandomUtil.randomRange(1, 100) < 70 && this.difficulty == 0) {
                        sprite.resetCooldown(0);
                    }
                } else if (this.gameTime - this.scriptStartTime < 40000L) {
                    sprite.setMode((byte) 5);
                    if (RandomUtil.randomRange(1, 100) < 60 && this.difficulty == 0) {
                        sprite.resetCooldown(0);
                    }
                } else if (this.enemySprites4.first() == null) {
                    this.advanceLevel(false);
                }
                break;
            case 2: {
                // Wave 2 spawns in three bursts, separated by quiet windows from 10 to 12 seconds
                // and from 22 to 24 seconds. After 29 seconds it waits for enemySprites4 to empty.
                if (sinceScriptStart > 29000L) {
                    if (this.enemySprites4.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 10000L && sinceScriptStart <= 12000L) || (sinceScriptStart > 22000L && sinceScriptStart <= 24000L)) {
                    break;
                }
                // Each spawn is placed at a random x and then moved to the entry edge of its
                // phase. At difficulty 0, 75 percent get resetCooldown(0) and the rest 2500.
                EnemySprite sprite1;
                (sprite1 = this.acquireEnemy(4)).setMode((byte) 1);
                sprite1.setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                sprite1.setY(0);
                if (RandomUtil.randomRange(1, 100) < 75 && this.difficulty == 0) {
                    sprite1.resetCooldown(0);
                } else {
                    sprite1.resetCooldown(2500);
                }
                // Up to 10 s one sprite comes from the left, from 12 to 22 s one from the right,
                // and from 24 to 29 s one from each side.
                if (sinceScriptStart <= 10000L) {
                    sprite1.setX(-16);
                    sprite1.setVelocity(60, 70);
                } else if (sinceScriptStart > 12000L && sinceScriptStart <= 22000L) {
                    sprite1.setX(this.screenWidth);
                    sprite1.setVelocity(-60, 70);
                } else if (sinceScriptStart > 24000L && sinceScriptStart <= 29000L) {
                    sprite1.setX(-16);
                    sprite1.setVelocity(60, 70);
                    EnemySprite sprite2;
                    (sprite2 = this.acquireEnemy(4)).setMode((byte) 1);
                    sprite2.setX(RandomUtil.randomRange(0, this.screenWidth - sprite2.getWidth()));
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
                // Formations start every 6 seconds, or every 8 in wave 23: step 1 at once, step 5
                // after 24 seconds (32 in wave 23).
                if (this.currentLevel == 23) {
                    limit = (this.scriptStep - 1) * 8000;
                } else {
                    limit = (this.scriptStep - 1) * 6000;
                }
                int frame = this.scriptStep;
                // Waves 13 and 33 walk the columns in reverse order; for example, step 1 uses
                // column 5.
                if (this.currentLevel == 13 || this.currentLevel == 33) {
                    frame = 6 - frame;
                }
                // After the fifth formation, the wave ends when its own list (kinds 4, 6, 8 or 10)
                // is empty.
                if (this.scriptStep > 5) {
                    if (this.currentLevel == 3 && this.enemySprites4.first() == null) {
                        this.advanceLevel(false);
                    } else if (this.currentLevel == 13 && this.enemySprites6.first() == null) {
                        this.advanceLevel(false);
                    } else if (this.currentLevel == 23 && this.enemySprites8.first() == null) {
                        this.advanceLevel(false);
                    } else if (this.currentLevel == 33 && this.enemySprites10.first() == null) {
                        this.advanceLevel(false);
                    }
                } else if (limit < sinceScriptStart) {
                    int startX = 0;
                    // Columns: 1 is a quarter, 2 half, 3 three quarters, 4 one third and 5 two
                    // thirds of the width.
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
                    // Five sprites of the wave's kind enter the same column in mode 7, heading for
                    // 36 pixels above the bottom.
                    for (int index = 0; index < 5; index++) {
                        if (this.currentLevel == 3) {
                            sprite = this.acquireEnemy(4);
                            if (RandomUtil.randomRange(1, 100) < 60 && this.difficulty == 0) {
                                sprite.resetCooldown(0);
                            }
                        } else if (this.currentLevel == 13) {
                            (sprite = this.acquireEnemy(6)).resetCooldown(3500);
                        } else if (this.currentLevel == 23) {
                            sprite = this.acquireEnemy(8);
                        } else if (this.currentLevel == 33) {
                            sprite = this.acquireEnemy(10);
                        }
                        sprite.setX(startX - sprite.width / 2);
                        sprite.setY(0);
                        sprite.setMode((byte) 7);
                        sprite.setTarget(0, this.height - 36);
                        // facing records the formation number. After scriptStep is raised below,
                        // onTargetDestroyed matches it as scriptStep - 1.
                        sprite.facing = this.scriptStep;
                        // All move down at 100. Waves 3 and 13 fan out with horizontal speeds 0,
                        // -5, -10, 5 and 10; the others drift right at 10, 5, 0, 15 and 20.
                        if (this.currentLevel == 3 || this.currentLevel == 13) {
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
                    this.scriptStep++;
                    // A new formation starts its kill count from zero.
                    this.formationKills = 0;
                }
                break; }
            case 4: {
                // For 30 seconds, wave 4 drops a pair of mode-6 sprites at 1/3 and 2/3 of the
                // width, aimed 54 pixels above the bottom. It then waits for enemySprites4 to empty.
                if (sinceScriptStart > 30000L) {
                    if (this.enemySprites4.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireEnemy(4)).setMode((byte) 6);
                sprite1.setX(this.screenWidth / 3);
                sprite1.setY(0);
                sprite1.setTarget(0, this.height - 54);
                if (RandomUtil.randomRange(1, 100) < 70 && this.difficulty == 0) {
                    sprite1.resetCooldown(0);
                }
                EnemySprite sprite2;
                (sprite2 = this.acquireEnemy(4)).setMode((byte) 6);
                sprite2.setX(this.screenWidth / 3 << 1);
                sprite2.setY(0);
                sprite2.setTarget(0, this.height - 54);
                if (RandomUtil.randomRange(1, 100) >= 70 || this.difficulty != 0) {
                    break;
                }
                sprite2.resetCooldown(0);
                break; }
            case 5:
            case 15: { int kind;
                // Wave 5 uses kind 4 and wave 15 kind 6.
                if (this.currentLevel == 5) {
                    kind = 4;
                } else {
                    kind = 6;
                }
                // First 10 seconds: sprites enter at x 30 in mode 8, aimed at the screen centre.
                // At difficulty 0, 75 percent of wave 5's get resetCooldown(0).
                if (sinceScriptStart <= 10000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(kind)).setX(30);
                    sprite1.setY(0);
                    sprite1.setMode((byte) 8);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 2);
                    sprite1.setStep(100, 0);
                    if (this.currentLevel == 5 && RandomUtil.randomRange(1, 100) < 75 && this.difficulty == 0) {
                        sprite1.resetCooldown(0);
                    }
                    // One kind-7 sprite is kept alive, made again whenever enemySprites7 is empty.
                    // Wave 5 waits 5 seconds before the first one.
                    if (this.enemySprites7.first() == null && (this.currentLevel == 15 || sinceScriptStart > 5000L)) {
                        EnemySprite sprite2;
                        (sprite2 = this.acquireEnemy(7)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite2.getWidth()));
                        sprite2.setY(0);
                        sprite2.setMode((byte) 2);
                        sprite2.setVelocity(30, 40);
                        sprite2.setTurnDelay(2000);
                    }
                } else {
                    // From 10 to 15 seconds nothing is made.
                    if (sinceScriptStart > 10000L && sinceScriptStart <= 15000L) {
                        break;
                    }
                    // From 15 to 25 seconds sprites enter 40 pixels in from the right in mode 9,
                    // under the same companion rule.
                    if (sinceScriptStart > 15000L && sinceScriptStart < 25000L) {
                        EnemySprite sprite1;
                        (sprite1 = this.acquireEnemy(kind)).setX(this.screenWidth - 40);
                        sprite1.setY(0);
                        sprite1.setMode((byte) 9);
                        sprite1.setTarget(this.screenWidth / 2, this.height / 2);
                        sprite1.setStep(100, 0);
                        if (this.currentLevel == 5 && RandomUtil.randomRange(1, 100) < 60 && this.difficulty == 0) {
                            sprite1.resetCooldown(0);
                        }
                        if (this.enemySprites7.first() == null) {
                            EnemySprite sprite2;
                            (sprite2 = this.acquireEnemy(7)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite2.getWidth()));
                            sprite2.setY(0);
                            sprite2.setMode((byte) 2);
                            sprite2.setVelocity(30, 40);
                            sprite2.setTurnDelay(2000);
                        }
                    } else if (this.enemySprites7.first() == null && this.enemySprites4.first() == null && this.enemySprites6.first() == null) {
                        this.advanceLevel(false);
                    }
                }
                break; }
            case 6:
            case 16:
            case 26:
            // Waves 6, 16, 26 and 36 ramp up in twelve steps. Each time another 5000 ms of the
            // wave has passed, scriptStep rises and spawnInterval drops by 50 ms. Starting from
            // the default 1000, twelve steps leave 400 ms between drops.
            case 36: { int threshold = (this.scriptStep - 1) * 5000;
            // Once scriptStep passes 12, no more drops are made and the wave ends when meteors
            // is empty.
            if (this.scriptStep > 12) {
                if (this.meteors.first() == null) {
                    this.advanceLevel(false);
                }
            } else {
                // The step check runs before each drop, so the spawnInterval cut takes effect from
                // the next tick.
                if (sinceScriptStart > threshold) {
                    this.scriptStep++;
                    this.spawnInterval -= 50;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireEnemy(0)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                sprite1.setY(0);
                sprite1.setMode((byte) 1);
                int chance = 25 + this.difficulty * 5;
                // Meteor fall speed rises with scriptStep: 70 to 90, plus the step.
                sprite1.setVelocity(0, RandomUtil.randomRange(70 + this.scriptStep, 90 + this.scriptStep));
                // A companion is made whenever its list is empty: kind 4 in wave 16 (or in wave 6
                // above difficulty 0), kind 6 in wave 26, kind 9 in wave 36. Above difficulty 0 a
                // second one comes with chance 25 + 5 per difficulty, for example 35 at difficulty
                // 2.
                if (this.enemySprites4.first() == null && (this.currentLevel == 16 || (this.currentLevel == 6 && this.getDifficulty() > 0))) {
                    EnemySprite sprite2;
                    (sprite2 = this.acquireEnemy(4)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite2.getWidth()));
                    sprite2.setY(0);
                    sprite2.setMode((byte) 5);
                    sprite2.setVelocity(30, 40);
                    sprite2.setTurnDelay(2000);
                    if (this.difficulty > 0 && RandomUtil.randomRange(1, 100) < chance) {
                        EnemySprite sprite3;
                        (sprite3 = this.acquireEnemy(4)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite3.getWidth()));
                        sprite3.setY(0);
                        sprite3.setMode((byte) 5);
                        sprite3.setVelocity(30, 40);
                        sprite3.setTurnDelay(2000);
                    }
                } else if (this.enemySprites6.first() == null && this.currentLevel == 26) {
                    EnemySprite sprite2;
                    (sprite2 = this.acquireEnemy(6)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite2.getWidth()));
                    sprite2.setY(0);
                    sprite2.setMode((byte) 5);
                    sprite2.setVelocity(30, 40);
                    sprite2.setTurnDelay(2000);
                    if (this.difficulty > 0 && RandomUtil.randomRange(1, 100) < chance) {
                        EnemySprite sprite3;
                        (sprite3 = this.acquireEnemy(6)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite3.getWidth()));
                        sprite3.setY(0);
                        sprite3.setMode((byte) 5);
                        sprite3.setVelocity(30, 40);
                        sprite3.setTurnDelay(2000);
                    }
                } else if (this.enemySprites9.first() == null && this.currentLevel == 36) {
                    EnemySprite sprite2;
                    (sprite2 = this.acquireEnemy(9)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite2.getWidth()));
                    sprite2.setY(0);
                    sprite2.setMode((byte) 21);
                    sprite2.setVelocity(30, 40);
                    if (this.difficulty > 0 && RandomUtil.randomRange(1, 100) < chance) {
                        EnemySprite sprite3;
                        (sprite3 = this.acquireEnemy(9)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite3.getWidth()));
                        sprite3.setY(0);
                        sprite3.setMode((byte) 5);
                        sprite3.setVelocity(30, 40);
                        sprite3.setTurnDelay(2000);
                    }
                }
            }
            break; }
            case 7:
                if (sinceScriptStart < 30000L) {
                    // Wave 7 sends a kind-5 sprite from the left at y 30 in mode 12 on each tick
                    // for 30 seconds, then waits for enemySprites5 to empty.
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(5)).setX(-sprite1.getWidth());
                    sprite1.setY(30);
                    sprite1.setMode((byte) 12);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 2);
                    sprite1.setVelocity(60, 0);
                    sprite1.setStep(60, 70);
                    sprite1.resetCooldown(3500);
                } else if (this.enemySprites5.first() == null) {
                    this.advanceLevel(false);
                }
                break;
            case 8:
                if (sinceScriptStart < 30000L) {
                    int choice = RandomUtil.randomRange(1, 3);
                    // The entry x is one of three slots: one sprite width right of centre, two
                    // widths left of centre, or centred.
                    EnemySprite sprite1 = this.acquireEnemy(5);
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
                    // scriptState1 alternates between 0 and 1, so consecutive drops get opposite
                    // facing values.
                    sprite1.facing = this.scriptState1;
                    this.scriptState1++;
                    if (this.scriptState1 > 1) {
                        this.scriptState1 = 0;
                    }
                } else if (this.enemySprites5.first() == null) {
                    this.advanceLevel(false);
                }
                break;
            case 9:
            case 38: { int limit;
            // Wave 9 uses kind 5 for 30 seconds and wave 38 kind 11 for 45 seconds. Each sprite
            // starts 54 pixels above the bottom.
            if (this.currentLevel == 9) {
                limit = 30000;
            } else {
                limit = 45000;
            }
            if (sinceScriptStart < limit) {
                EnemySprite sprite1;
                if (this.currentLevel == 9) {
                    sprite1 = this.acquireEnemy(5);
                } else {
                    sprite1 = this.acquireEnemy(11);
                }
                sprite1.setY(this.height - 54);
                sprite1.setMode((byte) 17);
                sprite1.setStep(0, 70);
                // scriptState1 cycles from 0 to 4. Values 1 and 2 get the special phase, while 0
                // and 2 enter from the left and the rest from the right. One cycle is therefore:
                // left, right with phase, left with phase, right, right.
                if (this.scriptState1 == 1 || this.scriptState1 == 2) {
                    if (this.currentLevel == 9) {
                        sprite1.nextMode = 5;
                    } else {
                        sprite1.nextMode = 21;
                        sprite1.setNextVelocity(50, 10);
                    }
                }
                if (this.scriptState1 == 0 || this.scriptState1 == 2) {
                    sprite1.setX(-sprite1.width);
                    sprite1.setVelocity(60, 0);
                    // Targets sit a fifth of the width in from the entry side, two thirds of the
                    // way down.
                    sprite1.setTarget(this.screenWidth / 5, this.height / 3 << 1);
                } else {
                    sprite1.setX(this.screenWidth);
                    sprite1.setVelocity(-60, 0);
                    sprite1.setTarget(this.screenWidth - this.screenWidth / 5, this.height / 3 << 1);
                }
                this.scriptState1++;
                if (this.scriptState1 > 4) {
                    this.scriptState1 = 0;
                }
            } else if (this.enemySprites5.first() == null && this.enemySprites11.first() == null) {
                this.advanceLevel(false);
            }
            break; }
            case 10:
            case 20:
            case 30:
            // Waves 10, 20, 30 and 40 build four rows of five invulnerable sprites, one row per
            // second, then release them all at once.
            case 40: { int threshold = (this.scriptStep - 1) * 1000;
            // Step 5 raises step on every sprite in the wave's list, sets cursor.active to false
            // and moves to step 6, which waits for the list to empty.
            if (this.scriptStep == 5) {
                EnemySprite sprite1 = null;
                if (this.currentLevel == 10) {
                    sprite1 = (EnemySprite)this.enemySprites5.first();
                } else if (this.currentLevel == 20) {
                    sprite1 = (EnemySprite)this.enemySprites6.first();
                } else if (this.currentLevel == 30) {
                    sprite1 = (EnemySprite)this.enemySprites8.first();
                } else if (this.currentLevel == 40) {
                    sprite1 = (EnemySprite)this.enemySprites10.first();
                }
                for (; sprite1 != null; sprite1 = (EnemySprite)sprite1.next()) {
                    sprite1.step++;
                }
                this.cursor.active = false;
                this.scriptStep++;
            } else if (this.scriptStep > 5) {
                if (this.currentLevel == 10 && this.enemySprites5.first() == null) {
                    this.advanceLevel(false);
                } else if (this.currentLevel == 20 && this.enemySprites6.first() == null) {
                    this.advanceLevel(false);
                } else if (this.currentLevel == 30 && this.enemySprites8.first() == null) {
                    this.advanceLevel(false);
                } else if (this.currentLevel == 40 && this.enemySprites10.first() == null) {
                    this.advanceLevel(false);
                }
            } else {
                // Steps 1 to 4 keep cursor.active true and add a row once (step - 1) seconds have
                // passed.
                this.cursor.active = true;
                if (sinceScriptStart > threshold) {
                    // Columns are a sixth of the width apart, from 1/6 to 5/6.
                    int spacing = this.screenWidth / 6;
                    for (int index = 1; index <= 5; index++) {
                        if (this.currentLevel == 10) {
                            (sprite = this.acquireEnemy(5)).resetCooldown(12000);
                        } else if (this.currentLevel == 20) {
                            (sprite = this.acquireEnemy(6)).resetCooldown(10000);
                        } else if (this.currentLevel == 30) {
                            (sprite = this.acquireEnemy(8)).resetCooldown(12000);
                        } else if (this.currentLevel == 40) {
                            (sprite = this.acquireEnemy(10)).resetCooldown(15000);
                        }
                        sprite.setX(spacing * index);
                        sprite.setY(0);
                        sprite.setMode((byte) 18);
                        sprite.setVelocity(0, 100);
                        sprite.setStep(30, 5);
                        // Row targets stack upward by one and a half sprite heights. With height
                        // 208 and 16-pixel sprites, rows 1 to 4 stop at y 104, 80, 56 and 32.
                        sprite.setTarget(spacing * index, this.height - (this.height / 2 + (sprite.height + sprite.height / 2) * (this.scriptStep - 1)));
                        sprite.setRange(sprite.width, 0);
                        sprite.invulnerable = true;
                    }
                    this.scriptStep++;
                }
            }
            break; }
            case 11: {
                // Wave 11 runs three spawning windows, with pauses from 8 to 10 seconds and from
                // 18 to 20 seconds. After 26 seconds it waits for enemySprites6 to empty.
                if (sinceScriptStart > 26000L) {
                    if (this.enemySprites6.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 8000L && sinceScriptStart <= 10000L) || (sinceScriptStart > 18000L && sinceScriptStart <= 20000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireEnemy(6)).setMode((byte) 19);
                sprite1.setY(15);
                if (sinceScriptStart <= 8000L) {
                    sprite1.setX(-16);
                    sprite1.setVelocity(70, 50);
                    sprite1.setStep(70, 0);
                } else if (sinceScriptStart > 10000L && sinceScriptStart <= 18000L) {
                    sprite1.setX(this.screenWidth);
                    sprite1.setVelocity(-70, 50);
                    sprite1.setStep(70, 0);
                } else if (sinceScriptStart > 20000L && sinceScriptStart <= 26000L) {
                    // The last window spawns faster, every 600 ms. Sides alternate through
                    // scriptState1, starting on the left if scriptState1 is 0.
                    this.spawnInterval = 600;
                    if (this.scriptState1 == 0) {
                        this.scriptState1 = 1;
                        sprite1.setX(-16);
                        sprite1.setVelocity(70, 50);
                    } else {
                        this.scriptState1 = 0;
                        sprite1.setX(this.screenWidth);
                        sprite1.setVelocity(-70, 50);
                    }
                    sprite1.setStep(70, 0);
                }
                break; }
            case 12: {
                // Wave 12 works like wave 11 with mode 21 and a slower vertical drift. Its windows
                // are 0 to 7, 10 to 17 and 22 to 27 seconds, and it ends after 27 seconds once
                // enemySprites6 is empty.
                if (sinceScriptStart > 27000L) {
                    if (this.enemySprites6.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 7000L && sinceScriptStart <= 10000L) || (sinceScriptStart > 17000L && sinceScriptStart <= 22000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireEnemy(6)).setMode((byte) 21);
                sprite1.setY(15);
                sprite1.resetCooldown(3500);
                if (sinceScriptStart <= 7000L) {
                    sprite1.setX(-16);
                    sprite1.setVelocity(80, 10);
                } else if (sinceScriptStart > 10000L && sinceScriptStart <= 17000L) {
                    sprite1.setX(this.screenWidth);
                    sprite1.setVelocity(-80, 10);
                } else if (sinceScriptStart > 22000L && sinceScriptStart <= 27000L) {
                    // The last window alternates sides through scriptState1.
                    if (this.scriptState1 == 0) {
                        this.scriptState1 = 1;
                        sprite1.setX(-16);
                        sprite1.setVelocity(80, 10);
                    } else {
                        this.scriptState1 = 0;
                        sprite1.setX(this.screenWidth);
                        sprite1.setVelocity(-80, 10);
                    }
                }
                break; }
            case 14: {
                // Wave 14: up to 8 s, mode-22 sprites from a third of the width, aimed at half
                // height. From 10 to 18 s, mode-23 sprites from 54 pixels left of the right edge,
                // aimed at two thirds. From 22 to 30 s, one of each per tick.
                if (sinceScriptStart > 30000L) {
                    if (this.enemySprites6.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 8000L && sinceScriptStart <= 10000L) || (sinceScriptStart > 18000L && sinceScriptStart <= 22000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireEnemy(6)).setY(15);
                if (sinceScriptStart <= 8000L) {
                    sprite1.setMode((byte) 22);
                    sprite1.setX(this.screenWidth / 3);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, 0);
                    sprite1.setTarget(0, this.height / 2);
                } else if (sinceScriptStart > 10000L && sinceScriptStart <= 18000L) {
                    sprite1.setMode((byte) 23);
                    sprite1.setX(this.screenWidth - 54);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, 0);
                    sprite1.setTarget(0, this.height / 3 << 1);
                } else if (sinceScriptStart > 22000L && sinceScriptStart <= 30000L) {
                    sprite1.setMode((byte) 22);
                    sprite1.setX(this.screenWidth / 3);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, 0);
                    sprite1.setTarget(0, this.height / 2);
                    EnemySprite sprite2;
                    (sprite2 = this.acquireEnemy(6)).setY(15);
                    sprite2.setMode((byte) 23);
                    sprite2.setX(this.screenWidth - 54);
                    sprite2.setVelocity(0, 70);
                    sprite2.setStep(70, 0);
                    sprite2.setTarget(0, this.height / 3 << 1);
                }
                break; }
            case 17:
            case 31:
                // Waves 17 and 31 stop spawning once levelSpecialsKilled reaches 20. They end when the wave's
                // list is empty.
                if (this.levelSpecialsKilled >= 20) {
                    if (this.currentLevel == 17 && this.enemySprites7.first() == null) {
                        this.advanceLevel(false);
                    } else if (this.currentLevel == 31 && this.enemySprites10.first() == null) {
                        this.advanceLevel(false);
                    }
                } else { int limit;
                // The allowed gap between levelSpecialsSpawned and levelSpecialsKilled grows with levelEnemiesSpawned: 2 up to 4, 3 up to
                // 12, and 4 above that. For example, levelEnemiesSpawned 8 permits a new spawn while levelSpecialsSpawned
                // minus levelSpecialsKilled is under 3.
                if (this.levelEnemiesSpawned <= 4) {
                    limit = 2;
                } else if (this.levelEnemiesSpawned <= 12) {
                    limit = 3;
                } else {
                    limit = 4;
                }
                if (this.levelSpecialsSpawned < 20 && this.levelSpecialsSpawned - this.levelSpecialsKilled < limit) {
                    EnemySprite sprite1;
                    if (this.currentLevel == 17) {
                        sprite1 = this.acquireEnemy(7);
                    } else {
                        (sprite1 = this.acquireEnemy(10)).maxY = this.height - 36;
                    }
                    sprite1.setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                    sprite1.setY(0);
                    sprite1.setMode((byte) 2);
                    sprite1.setVelocity(40, 50);
                    sprite1.setTurnDelay(2000);
                }
                }
                break;
            case 18: {
                // Wave 18 repeats wave 14's pattern with kind 7 and an upward step, over 44
                // seconds with a third pause from 30 to 32 seconds. After 22 seconds both sprites
                // get resetCooldown(6000).
                if (sinceScriptStart > 44000L) {
                    if (this.enemySprites7.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 8000L && sinceScriptStart <= 10000L) || (sinceScriptStart > 18000L && sinceScriptStart <= 22000L) || (sinceScriptStart > 30000L && sinceScriptStart <= 32000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireEnemy(7)).setY(15);
                if (sinceScriptStart <= 8000L) {
                    sprite1.setMode((byte) 22);
                    sprite1.setX(this.screenWidth / 3);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, -50);
                    sprite1.setTarget(0, this.height / 2);
                } else if (sinceScriptStart > 10000L && sinceScriptStart <= 18000L) {
                    sprite1.setMode((byte) 23);
                    sprite1.setX(this.screenWidth - 54);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, -50);
                    sprite1.setTarget(0, this.height / 3 << 1);
                } else if (sinceScriptStart > 22000L) {
                    sprite1.setMode((byte) 22);
                    sprite1.setX(this.screenWidth / 3);
                    sprite1.setVelocity(0, 70);
                    sprite1.setStep(70, -50);
                    sprite1.setTarget(0, this.height / 2);
                    sprite1.resetCooldown(6000);
                    EnemySprite sprite2;
                    (sprite2 = this.acquireEnemy(7)).setY(15);
                    sprite2.setMode((byte) 23);
                    sprite2.setX(this.screenWidth - 54);
                    sprite2.setVelocity(0, 70);
                    sprite2.setStep(70, -50);
                    sprite2.setTarget(0, this.height / 3 << 1);
                    sprite2.resetCooldown(6000);
                }
                break; }
            case 19: {
                // Wave 19 sends a pair on each tick from both bottom corners, rising diagonally in
                // mode 24 toward a third and two thirds of the width, with nextMode 3. It pauses
                // from 10 to 13 and from 23 to 28 seconds.
                if (sinceScriptStart > 40000L) {
                    if (this.enemySprites7.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 10000L && sinceScriptStart <= 13000L) || (sinceScriptStart > 23000L && sinceScriptStart <= 28000L)) {
                    break;
                }
                EnemySprite sprite1;
                (sprite1 = this.acquireEnemy(7)).setX(this.screenWidth);
                sprite1.setY(this.height - 36);
                sprite1.setMode((byte) 24);
                sprite1.setVelocity(-60, -60);
                sprite1.setStep(20, -60);
                sprite1.setOffset(30, 25);
                sprite1.setTarget(this.screenWidth / 3, 0);
                sprite1.nextMode = 3;
                EnemySprite sprite2;
                (sprite2 = this.acquireEnemy(7)).setX(-sprite2.width);
                sprite2.setY(this.height - 36);
                sprite2.setMode((byte) 24);
                sprite2.setVelocity(60, -60);
                sprite2.setStep(-20, -60);
                sprite2.setOffset(30, 25);
                sprite2.setTarget(this.screenWidth / 3 << 1, 0);
                sprite2.nextMode = 3;
                break; }
            case 21:
                // Wave 21 drops kind-8 sprites in mode 5 at random x for 40 seconds.
                if (sinceScriptStart < 40000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(8)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                    sprite1.setY(0);
                    sprite1.setMode((byte) 5);
                } else if (this.enemySprites8.first() == null) {
                    this.advanceLevel(false);
                }
                break;
            case 22:
                // Wave 22 sends kind-8 sprites 72 pixels above the bottom: from the left in mode
                // 14 for 25 seconds, then after a 5-second pause from the right in mode 15 until
                // 55 seconds.
                if (sinceScriptStart > 55000L) {
                    if (this.enemySprites8.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 25000L && sinceScriptStart <= 30000L)) {
                    break;
                }
                if (sinceScriptStart < 25000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(8)).setX(-sprite1.getWidth());
                    sprite1.setY(this.height - 72);
                    sprite1.setMode((byte) 14);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 3);
                    sprite1.setVelocity(50, 0);
                    sprite1.setStep(50, 50);
                    sprite1.setOffset(50, 0);
                } else if (sinceScriptStart < 55000L) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(8)).setX(this.screenWidth);
                    sprite1.setY(this.height - 72);
                    sprite1.setMode((byte) 15);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 3);
                    sprite1.setVelocity(-50, 0);
                    sprite1.setStep(50, 50);
                    sprite1.setOffset(-50, 0);
                }
                break;
            case 24:
                // Wave 24 is a state machine on scriptStep. Step 1 places one kind-12 sprite
                // limited to the upper two thirds of the screen. Steps 2 to 5 each spawn for 8
                // seconds. Step 6 pauses. Step 0 waits for enemySprites8 to empty.
                if (this.scriptStep == 1) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(12)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                    sprite1.setY(0);
                    sprite1.setMode((byte) 2);
                    sprite1.setVelocity(20, 30);
                    sprite1.setTurnDelay(3000);
                    sprite1.maxY = this.height / 3 << 1;
                    this.scriptStep++;
                    this.scriptStepTime = this.gameTime;
                } else if (this.scriptStep >= 2 && this.scriptStep <= 5) {
                    if (this.gameTime - this.scriptStepTime < 8000L) { EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(8)).setY(this.height - 36);
                    sprite1.setMode((byte) 24);
                    sprite1.setTarget(this.screenWidth / 2, 0);
                    // Steps 4 and 5 also set nextMode 3. Steps 2 and 4 enter from the right, steps
                    // 3 and 5 from the left.
                    if (this.scriptStep == 4 || this.scriptStep == 5) {
                        sprite1.nextMode = 3;
                    }
                    if (this.scriptStep == 2 || this.scriptStep == 4) {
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
                        // Once a spawning step from 3 upward times out, scriptState1 counts a
                        // finished round and the machine jumps to the pause. Step 2 instead moves
                        // on to step 3.
                        if (this.scriptStep >= 3) {
                            this.scriptState1++;
                            this.scriptStep = 6;
                        } else {
                            this.scriptStep++;
                        }
                        this.scriptStepTime = this.gameTime;
                    }
                } else if (this.scriptStep == 6) { int delay = 3000;
                // After more than three rounds the pause doubles to 6 seconds. If miniBosses12
                // is also empty, scriptStep becomes 0 and the wave heads to its end check.
                if (this.scriptState1 > 3) {
                    delay = 6000;
                    if (this.miniBosses12.first() == null) {
                        this.scriptStep = 0;
                    }
                }
                // After the pause, fewer than three rounds return to step 2. Later rounds
                // alternate between steps 4 and 5 by parity.
                if (this.gameTime - this.scriptStepTime > delay && this.scriptStep != 0) {
                    if (this.scriptState1 < 3) {
                        this.scriptStep = 2;
                    } else if (this.scriptState1 % 2 == 0) {
                        this.scriptStep = 4;
                    } else {
                        this.scriptStep = 5;
                    }
                    this.scriptStepTime = this.gameTime;
                }
                } else if (this.enemySprites8.first() == null) {
                    this.advanceLevel(false);
                }
                break;
            case 25:
            case 35: { EnemySprite sprite1;
            // Waves 25 and 35 run a round machine. Step 1 places the mini-boss (kind 12 or 14) in
            // the upper two thirds, steps 2 and 3 spawn for 8 seconds each, step 4 pauses 6
            // seconds, and step 0 waits for the wave's list to empty.
            if (this.scriptStep == 1) {
                if (this.currentLevel == 25) {
                    sprite1 = this.acquireEnemy(12);
                } else {
                    sprite1 = this.acquireEnemy(14);
                }
                sprite1.setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                sprite1.setY(0);
                sprite1.setMode((byte) 2);
                sprite1.setVelocity(20, 30);
                sprite1.setTurnDelay(3000);
                sprite1.maxY = this.height / 3 << 1;
                this.scriptStep++;
                this.scriptStepTime = this.gameTime;
            } else if (this.scriptStep == 2 || this.scriptStep == 3) {
                // Step 2 sends sprites from the right in mode 11, step 3 from the left in mode 10,
                // both at a quarter of the height. Wave 35 uses kind 10 with resetCooldown(6000).
                if (this.gameTime - this.scriptStepTime < 8000L) {
                    if (this.currentLevel == 25) {
                        sprite1 = this.acquireEnemy(8);
                    } else {
                        (sprite1 = this.acquireEnemy(10)).resetCooldown(6000);
                    }
                    sprite1.setY(this.height / 4);
                    if (this.scriptStep == 2) {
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
                    // A finished spawning step counts one round and enters the pause.
                    this.scriptState1++;
                    this.scriptStep = 4;
                    this.scriptStepTime = this.gameTime;
                }
            } else if (this.scriptStep == 4) {
                // The pause ends the wave once more than two rounds are done and the wave's mini-boss
                // list is empty: miniBosses12 for wave 25, miniBosses14 for wave 35.
                if (this.currentLevel == 25) {
                    if (this.scriptState1 > 2 && this.miniBosses12.first() == null) {
                        this.scriptStep = 0;
                    }
                } else if (this.scriptState1 > 2 && this.miniBosses14.first() == null) {
                    this.scriptStep = 0;
                }
                // After the pause, an even round count resumes with step 2 and an odd one with
                // step 3.
                if (this.gameTime - this.scriptStepTime > 6000 && this.scriptStep != 0) {
                    if (this.scriptState1 % 2 == 0) {
                        this.scriptStep = 2;
                    } else {
                        this.scriptStep = 3;
                    }
                    this.scriptStepTime = this.gameTime;
                }
            } else if (this.currentLevel == 25 && this.enemySprites8.first() == null) {
                this.advanceLevel(false);
            } else if (this.currentLevel == 35 && this.enemySprites10.first() == null) {
                this.advanceLevel(false);
            }
            break; }
            case 27:
                // Wave 27 has quiet windows from 10 to 15, 25 to 30 and 40 to 45 seconds.
                // scriptStep marks that spawning happened before a window, so exactly one bouncing
                // kind-3 sprite is made as each window opens.
                if (sinceScriptStart > 55000L) {
                    if (this.enemySprites9.first() == null && this.enemySprites3.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 10000L && sinceScriptStart <= 15000L) || (sinceScriptStart > 25000L && sinceScriptStart <= 30000L) || (sinceScriptStart > 40000L && sinceScriptStart <= 45000L)) {
                    if (this.scriptStep != 0) {
                        EnemySprite sprite1;
                        (sprite1 = this.acquireEnemy(3)).bounceLimit = 6;
                        sprite1.setMode((byte) 3);
                        int offset = RandomUtil.randomRange(20, 35);
                        if (RandomUtil.randomRange(1, 100) > 50) {
                            offset = -offset;
                        }
                        switch (RandomUtil.randomRange(1, 3)) {
                            case 1:
                                sprite1.setX(-sprite1.getWidth());
                                sprite1.setY(RandomUtil.randomRange(15, this.height / 3));
                                sprite1.setVelocity(35, offset);
                                break;
                            case 2:
                                sprite1.setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                                sprite1.setY(0);
                                sprite1.setVelocity(offset, 35);
                                break;
                            case 3:
                                sprite1.setX(this.screenWidth);
                                sprite1.setY(RandomUtil.randomRange(15, this.height / 3));
                                sprite1.setVelocity(-35, offset);
                                break;
                            default:
                        }
                    }
                    this.scriptStep = 0;
                } else if (sinceScriptStart >= 10000L && (sinceScriptStart <= 30000L || sinceScriptStart >= 40000L)) {
                    if (sinceScriptStart < 55000L) {
                        this.scriptStep = 1;
                        EnemySprite sprite1;
                        (sprite1 = this.acquireEnemy(9)).setX(this.screenWidth);
                        sprite1.setY(this.height - 72);
                        sprite1.setMode((byte) 15);
                        sprite1.setTarget(this.screenWidth / 2, this.height / 3 + sprite1.getHeight());
                        sprite1.setVelocity(-60, 0);
                        sprite1.setStep(60, 60);
                        sprite1.setOffset(-60, 0);
                        sprite1.cycleLimit = 3;
                    }
                } else {
                    this.scriptStep = 1;
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(9)).setX(-sprite1.getWidth());
                    sprite1.setY(this.height - 72);
                    sprite1.setMode((byte) 14);
                    sprite1.setTarget(this.screenWidth / 2, this.height / 3 + sprite1.getHeight());
                    sprite1.setVelocity(60, 0);
                    sprite1.setStep(60, 60);
                    sprite1.setOffset(60, 0);
                    sprite1.cycleLimit = 3;
                }
                break;
            case 28:
                // Wave 28 ends after 37 seconds once kinds 9 and 3 are gone. Its quiet windows are
                // 7 to 10, 17 to 22 and 27 to 32 seconds, and its bouncers have limit 5.
                if (sinceScriptStart > 37000L) {
                    if (this.enemySprites9.first() == null && this.enemySprites3.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 7000L && sinceScriptStart <= 10000L) || (sinceScriptStart > 17000L && sinceScriptStart <= 22000L) || (sinceScriptStart > 27000L && sinceScriptStart <= 32000L)) {
                    if (this.scriptStep != 0) {
                        EnemySprite sprite1;
                        (sprite1 = this.acquireEnemy(3)).bounceLimit = 5;
                        sprite1.setMode((byte) 3);
                        int offset = RandomUtil.randomRange(20, 35);
                        if (RandomUtil.randomRange(1, 100) > 50) {
                            offset = -offset;
                        }
                        switch (RandomUtil.randomRange(1, 3)) {
                            case 1:
                                sprite1.setX(-sprite1.getWidth());
                                sprite1.setY(RandomUtil.randomRange(15, this.height / 3));
                                sprite1.setVelocity(35, offset);
                                break;
                            case 2:
                                sprite1.setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                                sprite1.setY(0);
                                sprite1.setVelocity(offset, 35);
                                break;
                            case 3:
                                sprite1.setX(this.screenWidth);
                                sprite1.setY(RandomUtil.randomRange(15, this.height / 3));
                                sprite1.setVelocity(-35, offset);
                                break;
                            default:
                        }
                    }
                    this.scriptStep = 0;
                } else {
                    // Outside the windows, each tick drops a centred kind-9 sprite in mode 6,
                    // aimed 54 pixels above the bottom, plus a mode-21 side sprite at y 15.
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(9)).setMode((byte) 6);
                    sprite1.setX(this.screenWidth / 2 - sprite1.getWidth() / 2);
                    sprite1.setY(0);
                    sprite1.setTarget(0, this.height - 54);
                    EnemySprite sprite2;
                    (sprite2 = this.acquireEnemy(9)).setMode((byte) 21);
                    sprite2.setY(15);
                    if (sinceScriptStart <= 7000L) {
                        this.scriptStep = 0;
                        sprite2.setX(-16);
                        sprite2.setVelocity(70, 10);
                    } else if (sinceScriptStart > 10000L && sinceScriptStart <= 17000L) {
                        this.scriptStep = 0;
                        sprite2.setX(this.screenWidth);
                        sprite2.setVelocity(-70, 10);
                    } else if (sinceScriptStart > 22000L) {
                        // Only the final window sets scriptStep to 1. The first two set it to 0,
                        // so no bouncer appears at the 7- or 17-second windows. One still appears
                        // at 27 seconds.
                        this.scriptStep = 1;
                        if (this.scriptState1 == 0) {
                            this.scriptState1 = 1;
                            sprite2.setX(-16);
                            sprite2.setVelocity(70, 10);
                        } else {
                            this.scriptState1 = 0;
                            sprite2.setX(this.screenWidth);
                            sprite2.setVelocity(-70, 10);
                        }
                    }
                }
                break;
            case 29:
                // Wave 29 runs the same round machine as waves 25 and 35, with a 4-second pause.
                // Rounds keep going until more than four are done and miniBosses13 is empty.
                if (this.scriptStep == 1) {
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(13)).setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                    sprite1.setY(0);
                    sprite1.setMode((byte) 3);
                    sprite1.setVelocity(20, 30);
                    sprite1.setTurnDelay(3000);
                    sprite1.maxY = this.height / 3 << 1;
                    this.scriptStep++;
                    this.scriptStepTime = this.gameTime;
                } else if (this.scriptStep == 2 || this.scriptStep == 3) {
                    if (this.gameTime - this.scriptStepTime < 8000L) { EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(9)).setY(this.height / 4);
                    sprite1.setMode((byte) 24);
                    sprite1.setTarget(this.screenWidth / 2, 0);
                    sprite1.nextMode = 19;
                    if (this.scriptStep == 2) {
                        sprite1.setX(this.screenWidth);
                        sprite1.setVelocity(-50, 30);
                        sprite1.setStep(40, 0);
                        sprite1.setNextVelocity(-40, 0);
                    } else {
                        sprite1.setX(-sprite1.width);
                        sprite1.setVelocity(50, 35);
                        sprite1.setStep(-40, 0);
                        sprite1.setNextVelocity(40, 0);
                    }
                    } else {
                        this.scriptState1++;
                        this.scriptStep = 4;
                        this.scriptStepTime = this.gameTime;
                    }
                } else if (this.scriptStep == 4) {
                    if (this.scriptState1 > 4 && this.miniBosses13.first() == null) {
                        this.scriptStep = 0;
                    }
                    if (this.gameTime - this.scriptStepTime > 4000 && this.scriptStep != 0) {
                        if (this.scriptState1 % 2 == 0) {
                            this.scriptStep = 2;
                        } else {
                            this.scriptStep = 3;
                        }
                        this.scriptStepTime = this.gameTime;
                    }
                } else if (this.enemySprites9.first() == null) {
                    this.advanceLevel(false);
                }
                break;
            case 32: {
                if (sinceScriptStart > 40000L) {
                    if (this.enemySprites10.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 10000L && sinceScriptStart <= 15000L) || (sinceScriptStart > 25000L && sinceScriptStart <= 30000L)) {
                    // scriptState2 records that spawning happened before this pause. scriptStep
                    // therefore rises once per pause, not once per tick. When it reaches 3,
                    // spawnInterval is cut to three quarters, for example from 1000 to 750.
                    if (this.scriptState2 != 0) {
                        this.scriptStep++;
                        if (this.scriptStep == 3) {
                            this.spawnInterval = this.spawnInterval / 4 * 3;
                        }
                    }
                    this.scriptState2 = 0;
                    break;
                }
                this.scriptState2 = 1;
                EnemySprite sprite1;
                (sprite1 = this.acquireEnemy(10)).resetCooldown(5000);
                sprite1.setMode((byte) 20);
                sprite1.setY(15 - sprite1.getHeight());
                sprite1.maxY = this.height - 36;
                if (sinceScriptStart <= 10000L) {
                    sprite1.setX(0);
                    sprite1.setVelocity(10, 50);
                } else if (sinceScriptStart > 15000L && sinceScriptStart <= 25000L) {
                    sprite1.setX(this.screenWidth - sprite1.getWidth());
                    sprite1.setVelocity(-10, 50);
                } else if (sinceScriptStart > 30000L) {
                    if (this.scriptState1 == 0) {
                        this.scriptState1 = 1;
                        sprite1.setX(0);
                        sprite1.setVelocity(10, 50);
                    } else {
                        this.scriptState1 = 0;
                        sprite1.setX(this.screenWidth - sprite1.getWidth());
                        sprite1.setVelocity(-10, 50);
                    }
                }
                break; }
            case 34: {
                if (sinceScriptStart > 40000L) {
                    if (this.enemySprites10.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 10000L && sinceScriptStart <= 15000L) || (sinceScriptStart > 25000L && sinceScriptStart <= 30000L)) {
                    break;
                }
                // Wave 34's main sprite enters from the right at y 15 in mode 13 on each tick,
                // with facing 0.
                EnemySprite sprite1;
                (sprite1 = this.acquireEnemy(10)).setX(this.screenWidth);
                sprite1.setY(15);
                sprite1.setMode((byte) 13);
                sprite1.setTarget(this.screenWidth / 2, this.height / 3);
                sprite1.setVelocity(-40, 0);
                sprite1.setStep(40, 40);
                sprite1.resetCooldown(5000);
                sprite1.facing = 0;
                // Each flanking sprite, one at a third of the height and one at half the height,
                // is made only once per wave. scriptState1 and scriptState2 are set as done flags.
                if (this.scriptState1 == 0) {
                    EnemySprite sprite2;
                    (sprite2 = this.acquireEnemy(10)).resetCooldown(6000);
                    sprite2.setX(-sprite2.getWidth());
                    sprite2.setY(this.height / 3);
                    sprite2.setMode((byte) 19);
                    sprite2.setVelocity(50, 0);
                    sprite2.setStep(50, 0);
                    sprite2.nextMode = 19;
                    sprite2.nextModeOnce = false;
                    sprite2.facing = 1;
                    // On wave 34, releaseEnemy zeroes this flag again when the facing-1 sprite is
                    // released, so a lost flanker is replaced on a later tick.
                    this.scriptState1 = 1;
                }
                if (this.scriptState2 == 0) {
                    EnemySprite sprite2;
                    (sprite2 = this.acquireEnemy(10)).resetCooldown(6000);
                    sprite2.setX(this.screenWidth);
                    sprite2.setY(this.height / 2);
                    sprite2.setMode((byte) 19);
                    sprite2.setVelocity(-50, 0);
                    sprite2.setStep(50, 0);
                    sprite2.nextMode = 19;
                    sprite2.nextModeOnce = false;
                    sprite2.facing = 2;
                    // The facing-2 flanker is replaced the same way through scriptState2.
                    this.scriptState2 = 1;
                }
                break; }
            case 37:
                // In wave 37, each round spawns five sprites, counted in scriptState1. The next
                // round starts only after enemySprites11 empties. From round 3 on, a bouncing kind-3
                // sprite with a bounce limit of 10 joins in. After round 4, the wave waits for
                // enemySprites11 to empty.
                if (this.scriptStep <= 4) {
                    if (this.scriptState1 < 5) {
                        EnemySprite sprite1;
                        (sprite1 = this.acquireEnemy(11)).resetCooldown(4000);
                        sprite1.setY(this.height / 2);
                        sprite1.setMode((byte) 1);
                        sprite1.nextMode = 4;
                        sprite1.maxY = this.height - 36;
                        if (this.scriptStep == 1 || this.scriptStep == 3) {
                            sprite1.setX(this.screenWidth);
                            sprite1.setVelocity(-50, 0);
                            sprite1.setOffset(50, 50);
                        } else {
                            sprite1.setX(-sprite1.getWidth());
                            sprite1.setVelocity(50, 0);
                            sprite1.setOffset(50, 50);
                        }
                        this.scriptState1++;
                    } else if (this.enemySprites11.first() == null) {
                        this.scriptState1 = 0;
                        this.scriptStep++;
                        if (this.scriptStep > 2) {
                            EnemySprite sprite1;
                            (sprite1 = this.acquireEnemy(3)).bounceLimit = 10;
                            sprite1.setMode((byte) 3);
                            int offset = RandomUtil.randomRange(20, 35);
                            if (RandomUtil.randomRange(1, 100) > 50) {
                                offset = -offset;
                            }
                            switch (RandomUtil.randomRange(1, 3)) {
                                case 1:
                                    sprite1.setX(-sprite1.getWidth());
                                    sprite1.setY(RandomUtil.randomRange(15, this.height / 3));
                                    sprite1.setVelocity(35, offset);
                                    break;
                                case 2:
                                    sprite1.setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                                    sprite1.setY(0);
                                    sprite1.setVelocity(offset, 35);
                                    break;
                                case 3:
                                    sprite1.setX(this.screenWidth);
                                    sprite1.setY(RandomUtil.randomRange(15, this.height / 3));
                                    sprite1.setVelocity(-35, offset);
                                    break;
                                default:
                            }
                        }
                    }
                } else if (this.enemySprites11.first() == null) {
                    this.advanceLevel(false);
                }
                break;
            case 39:
                // Wave 39: the quiet windows at 8 to 10, 18 to 20 and 28 to 32 seconds each get
                // one bouncer with limit 6, tracked by scriptStep. The wave ends after 40 seconds
                // once kinds 11 and 3 are gone.
                if (sinceScriptStart > 40000L) {
                    if (this.enemySprites11.first() == null && this.enemySprites3.first() == null) {
                        this.advanceLevel(false);
                    }
                    break;
                } else if ((sinceScriptStart > 8000L && sinceScriptStart <= 10000L) || (sinceScriptStart > 18000L && sinceScriptStart <= 20000L) || (sinceScriptStart > 28000L && sinceScriptStart <= 32000L)) {
                    if (this.scriptStep != 0) {
                        EnemySprite sprite1;
                        (sprite1 = this.acquireEnemy(3)).bounceLimit = 6;
                        sprite1.setMode((byte) 3);
                        int offset = RandomUtil.randomRange(20, 35);
                        if (RandomUtil.randomRange(1, 100) > 50) {
                            offset = -offset;
                        }
                        switch (RandomUtil.randomRange(1, 3)) {
                            case 1:
                                sprite1.setX(-sprite1.getWidth());
                                sprite1.setY(RandomUtil.randomRange(15, this.height / 3));
                                sprite1.setVelocity(35, offset);
                                break;
                            case 2:
                                sprite1.setX(RandomUtil.randomRange(0, this.screenWidth - sprite1.getWidth()));
                                sprite1.setY(0);
                                sprite1.setVelocity(offset, 35);
                                break;
                            case 3:
                                sprite1.setX(this.screenWidth);
                                sprite1.setY(RandomUtil.randomRange(15, this.height / 3));
                                sprite1.setVelocity(-35, offset);
                                break;
                            default:
                        }
                    }
                    this.scriptStep = 0;
                } else {
                    // Outside the windows, each tick drops a kind-11 sprite in mode 6 one width
                    // right of centre, and a side sprite at y 16: from the left in mode 22 up to 8
                    // s, from the right in mode 23 from 10 to 18 s, then alternating.
                    this.scriptStep = 1;
                    EnemySprite sprite1;
                    (sprite1 = this.acquireEnemy(11)).setMode((byte) 6);
                    sprite1.setX(this.screenWidth / 2 + sprite1.getWidth());
                    sprite1.setY(0);
                    sprite1.setTarget(0, this.height - 54);
                    sprite1.resetCooldown(5000);
                    EnemySprite sprite2;
                    (sprite2 = this.acquireEnemy(11)).setY(16);
                    sprite2.resetCooldown(4000);
                    if (sinceScriptStart <= 8000L) {
                        sprite2.setX(-sprite2.getWidth());
                        sprite2.setMode((byte) 22);
                        sprite2.setTarget(0, this.height / 3 << 1);
                        sprite2.setVelocity(30, 50);
                        sprite2.setStep(10, -40);
                    } else if (sinceScriptStart > 10000L && sinceScriptStart <= 18000L) {
                        sprite2.setX(this.screenWidth);
                        sprite2.setMode((byte) 23);
                        sprite2.setTarget(0, this.height / 3 << 1);
                        sprite2.setVelocity(-30, 50);
                        sprite2.setStep(10, -40);
                    } else if (sinceScriptStart > 20000L) {
                        if (this.scriptState1 == 0) {
                            this.scriptState1 = 1;
                            sprite2.setX(-sprite2.getWidth());
                            sprite2.setMode((byte) 22);
                            sprite2.setTarget(0, this.height / 3 << 1);
                            sprite2.setVelocity(30, 50);
                            sprite2.setStep(10, -40);
                        } else {
                            this.scriptState1 = 0;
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
        // Restamped after any wave's pattern, including branches that only check whether the wave
        // has ended.
        this.lastEventTime = this.gameTime;
    }

	// changes game attributes such as balance/ escalation depending on levels
	// completed

	private void advanceLevel(boolean retry) {
		// retry true, as used by loadSavedGame, skips grading, the level change and saving, and
		// only resets the wave state for the current level.
		if (!retry) {
			levelsPlayed++;
			achievementType = 0;

			// Only normal waves and bonus waves are graded. Boss waves and -99 keep grade 0.
			if (currentLevel > 0 || currentLevel == -2
					|| currentLevel == -4
					|| currentLevel == -6
					|| currentLevel == -8) {
				// Levels 6, 16, 26 and 36 always grade as 5, whatever levelEnemiesSpawned and levelEnemiesKilled hold.
				if (currentLevel == 6 || currentLevel == 16
						|| currentLevel == 26 || currentLevel == 36) {
					achievementType = 5;
				} else {
					if (levelEnemiesSpawned > 0) {
						if (levelEnemiesSpawned == levelEnemiesKilled) {
							achievementType = 5;
						} else {
							// Percentage of levelEnemiesKilled over levelEnemiesSpawned in fixed point, e.g. levelEnemiesKilled 18 and
							// levelEnemiesSpawned 20 give 90, which grades as 3.
							int ratio = FixedMath.toInt(FixedMath.multiply(
									FixedMath.div(FixedMath.toFixed(levelEnemiesKilled), FixedMath.toFixed(levelEnemiesSpawned)),
									FixedMath.toFixed(100)));
							int threshold;
							// The failing threshold grows by 5 per difficulty from 10, capped at
							// 50; for example, at difficulty 2 a ratio under 20 on a normal wave
							// grades 1. Ratios between the threshold and 75 keep grade 0 and pay
							// nothing.
							if ((threshold = 10 + 5 * difficulty) > 50) {
								threshold = 50;
							}
							if (ratio > 95) {
								achievementType = 4;
							} else if (ratio > 85) {
								achievementType = 3;
							} else if (ratio > 75) {
								achievementType = 2;
							} else if (ratio < threshold && currentLevel > 0) {
								achievementType = 1;
							}
						}
					}
				}
			}

			if (achievementType == 5) {
				perfects++;
			}

			// Consecutive grade-5 levels with levelDeaths 0 climb grades 6 to 10; the fifth in a
			// row wraps the counter to 0, and any other result breaks the streak.
			if (achievementType == 5 && levelDeaths == 0) {
				specAchievements++;
				levelsFullAchievementCount++;
				if (levelsFullAchievementCount == 1) {
					achievementType = 6;
				} else if (levelsFullAchievementCount == 2) {
					achievementType = 7;
				} else if (levelsFullAchievementCount == 3) {
					achievementType = 8;
				} else if (levelsFullAchievementCount == 4) {
					achievementType = 9;
				} else if (levelsFullAchievementCount == 5) {
					achievementType = 10;
					levelsFullAchievementCount = 0;
				}
			} else {
				levelsFullAchievementCount = 0;
			}

			// Grades 2 to 10 pay 1000 to 100000 points at once. Grades 0 and 1 pay nothing.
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
			// because currentLevel is left unchanged.
			if (achievementType == 1) {
				if (difficulty > 0) {
					livesRemaining--;
				}
			} else {
				// Progression: -99 leads to 1; bonus waves -2, -4 and -6 lead to 11, 21 and 31; -8
				// leads to -99 and counts an invasion; a boss wave steps down to its bonus wave;
				// 10, 20, 30 and 40 lead to bosses -1, -3, -5 and -7. Anything else steps up by
				// one, so 0 leads to 1.
				if (currentLevel == -99) {
					currentLevel = 1;
				} else if (currentLevel == -2) {
					currentLevel = 11;
				} else if (currentLevel == -4) {
					currentLevel = 21;
				} else if (currentLevel == -6) {
					currentLevel = 31;
				} else if (currentLevel == -8) {
					currentLevel = -99;
					difficulty++;
				} else if (currentLevel < 0) {
					currentLevel--;
				} else if (currentLevel == 10) {
					currentLevel = -1;
				} else if (currentLevel == 20) {
					currentLevel = -3;
				} else if (currentLevel == 30) {
					currentLevel = -5;
				} else if (currentLevel == 40) {
					currentLevel = -7;
				} else {
					currentLevel++;
				}

				// -999 marks the end of the game
				if (currentLevel == 7) {
					currentLevel = -999;
				}

				// Entering any negative level clears adrenalineScore.
				if (currentLevel < 0) {
					adrenalineScore = 0;
				}
			}

			// currentLevel 0 marks the game as not resumable. The saved values come after the level
			// change, so a resume starts at the next level.
			if (currentLevel != 0) {
				// The values are saved after grading and the level change, so a resume starts the
				// new level with the grade bonus already in score.
				midlet.saveGameValid = true;
				midlet.saveGameTotalTime = gameTime;
				midlet.saveInvasionsDestroyed = difficulty;
				midlet.saveNumLives = livesRemaining;
				midlet.saveScore = score;
				midlet.saveAdrenalineScore = adrenalineScore;
				midlet.savePlayerHasShield = shieldActive;
				midlet.savePlayerShieldStartTime = shieldStartTime;
				midlet.savePlayerShieldDuration = shieldDuration;
				midlet.savePlayerSpeedLevel = speedLevel;
				midlet.savePlayerFireLevel = fireLevel;
				midlet.savePlayerHasBonusWeapon = bonusWeapon;
				midlet.savePlayerAltWeapon = altWeapon;
				midlet.savePlayerAltWeaponAmmo = altWeaponAmmo;
				midlet.savePlayerSpecMissileType = specMissileType;
				midlet.saveCurrentLevel = currentLevel;
				midlet.saveStatsLivesCollected = livesCollected;
				midlet.saveStatsLivesLost = livesLost;
				midlet.saveStatsEnemiesTotal = enemiesTotal;
				midlet.saveStatsEnemiesKilled = enemiesKilled;
				midlet.saveStatsPerfects = perfects;
				midlet.saveStatsSpecAchievements = specAchievements;
				midlet.saveLevelsFullAchievementCount = levelsFullAchievementCount;
				midlet.saveStatsTotalLevelsPlayed = levelsPlayed;
			} else {
				midlet.saveGameValid = false;
			}
		}

		// Everything from here also runs on retry, restarting the wave's timers, counters and
		// intro.
		achievementStart = gameTime;
		scriptStartTime = gameTime;
		levelDeaths = 0;
		levelEnemiesSpawned = 0;
		levelEnemiesKilled = 0;
		levelSpecialsSpawned = 0;
		levelSpecialsKilled = 0;
		comboE = 0;
		comboF = 0;

		scriptStep = 1;
		introActive = true;

		introStartTime = gameTime;
		introShown = false;
		scriptState1 = 0;
		scriptState2 = 0;
		// The banner clock starts one second after the wave. render shows the banner while
		// gameTime - levelStart is under 3000, so from the change until four seconds later.
		levelStart = scriptStartTime + 1000;

		introDuration = 2000;
		// A very old stamp lets the spawn gate open on the first tick after the intro.
		lastEventTime = -9999L;
		spawnInterval = 1000;
		// Defaults for every wave; the switches below override them per wave.
		bonusInterval = 12000;
		pendingDelay = 0;
		pendingKind = 0;
		sideSpawnInterval = 25000;
		lastSideSpawn = 0;
		dropInterval = 0;
		lastDropTime = 0;
		bounceSpawnInterval = 0;
		lastBounceSpawn = 0;
		bounceSpawnChance = 0;

		// -99 starts a fresh run with a reset player
		if (currentLevel == -99) {
			adrenalineScore = 0;
			shieldActive = false;
			bonusWeapon = -1;
			specMissileType = 0;
			altWeapon = 0;
			speedLevel = 0;
			fireLevel = 1;
			cursor.laserActive = false;
			cursor.laserDrainTimer = 0;
			cursor.setVelocityX(95 + 20 * speedLevel);
			cursor.setVelocityY(95 + 20 * speedLevel);
		} else if (currentLevel == -999) {
			// The save block above marked the save valid for -999. finishGame clears saveGameValid
			// again, so a finished game cannot be resumed.
			finishGame();
		}

		// Spawn pattern period per wave; for example, wave 1 runs its pattern every 1400 ms, and
		// bonus waves every 2500 ms with a 15-second pickup period.
		switch (currentLevel) {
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

		// Single scheduled pickup per wave; for example, wave 7 drops fire level 2 nine times in
		// ten and fire level 3 otherwise, 3 to 5 seconds in.
		switch (currentLevel) {
		case 2:
			pendingDelay = RandomUtil.randomRange(2000, 4000);
			pendingKind = 4;
			break;
		case 7:
			pendingDelay = RandomUtil.randomRange(3000, 5000);
			pendingKind = (byte) (RandomUtil.randomRange(1, 100) < 90 ? 4 : 5);
			break;
		case 16:
			pendingDelay = RandomUtil.randomRange(5000, 9000);
			pendingKind = 11;
			break;
		case 21:
		case 27:
		case 31:
			pendingDelay = RandomUtil.randomRange(15000, 20000);
			pendingKind = 11;
			break;
		case 37:
			pendingDelay = RandomUtil.randomRange(5000, 10000);
			pendingKind = 11;
			break;
		case 40:
			pendingDelay = RandomUtil.randomRange(1000, 3000);
			pendingKind = 5;
			break;
		}

		// The side spawn is off for bonus waves, wave 1 and the meteor waves. It runs every 20
		// seconds in waves 10 and 20, every 15 in waves 37 to 39, and every 25 otherwise.
		switch (currentLevel) {
		case -8:
		case -6:
		case -4:
		case -2:
		case 1:
		case 6:
		case 16:
		case 26:
		case 36:
			sideSpawnInterval = 0;
			break;
		case 10:
		case 20:
			sideSpawnInterval = 20000;
			break;
		case 37:
		case 38:
		case 39:
			sideSpawnInterval = 15000;
			break;
		}

		// Only waves 22 and 25 drop meteors on a timer.
		switch (currentLevel) {
		case 22:
			dropInterval = 5000;
			break;
		case 25:
			dropInterval = 4000;
			break;
		}

		// Separate caps on difficulty: 3 for the bounce interval and 10 for its chance, so bounceSpawnInterval
		// never drops below 2500 here.
		int intervalDifficulty;
		if ((intervalDifficulty = difficulty) > 3) {
			intervalDifficulty = 3;
		}
		int chanceDifficulty;
		if ((chanceDifficulty = difficulty) > 10) {
			chanceDifficulty = 10;
		}

		// Below level 6 the bounce chance set here only stands for negative levels, because the chain
		// below overwrites it for 0..5.
		if (currentLevel < 6) {
			// Example: level 3 at difficulty 2 gets an interval of 10000 - 5000 = 5000 ms.
			if (difficulty > 0) {
				if (currentLevel < 0) {
					bounceSpawnInterval = 20000 - intervalDifficulty * 2500;
				} else {
					bounceSpawnInterval = 10000 - intervalDifficulty * 2500;
				}
				bounceSpawnChance = chanceDifficulty * 5;
			} else {
				if (currentLevel < 0) {
					bounceSpawnInterval = 20000;
				} else {
					bounceSpawnInterval = 10000;
				}
				bounceSpawnChance = 2;
			}
		} else {
			// From level 6 the interval is 15000 minus 3000 per capped difficulty, for example
			// 6000 at difficulty 3. The chance comes from the chain below.
			bounceSpawnInterval = 15000 - intervalDifficulty * 3000;
		}

		// Negative levels and levels 41 and above keep the value chosen above.
		if (currentLevel < 0) {
		} else if (currentLevel > 5 && currentLevel < 11) {
			// The chance rises by 2 every five levels, plus 5 per capped difficulty; for example,
			// level 12 at difficulty 1 gives 4 + 5 = 9 percent.
			bounceSpawnChance = 2 + chanceDifficulty * 5;
		} else if (currentLevel < 16) {
			bounceSpawnChance = 4 + chanceDifficulty * 5;
		} else if (currentLevel < 21) {
			bounceSpawnChance = 6 + chanceDifficulty * 5;
		} else if (currentLevel < 26) {
			bounceSpawnChance = 8 + chanceDifficulty * 5;
		} else if (currentLevel < 31) {
			bounceSpawnChance = 10 + chanceDifficulty * 5;
		} else if (currentLevel < 36) {
			bounceSpawnChance = 12 + chanceDifficulty * 5;
		} else if (currentLevel < 41) {
			bounceSpawnChance = 14 + chanceDifficulty * 5;
		}

		// Difficulty scales bonus delays up and drop intervals down, with the effect capped at 5
		// steps. Integer division comes first, e.g. 12000 at difficulty 2 gives 12000 + 1500*2 =
		// 15000, and dropInterval 5000 at difficulty 2 gives 5000 - 500*2 = 4000. Levels 6, 16, 26
		// and 36 keep their bonus interval.
		if (difficulty >= 5) {
			if (currentLevel != 6 && currentLevel != 16 && currentLevel != 26
					&& currentLevel != 36) {
				bonusInterval += bonusInterval / 8 * 5;
			}

			dropInterval -= dropInterval / 10 * 5;
		} else {
			if (currentLevel != 6 && currentLevel != 16 && currentLevel != 26
					&& currentLevel != 36) {
				bonusInterval += bonusInterval / 8 * difficulty;
			}

			dropInterval -= dropInterval / 10 * difficulty;
		}
	}

	/** stops the game thread */
	public final synchronized void stopThread() {
		// The loop stops at its next identity check, once the current frame is finished.
		gameThread = null;
	}

	// starts a brand new game

	public final void resetGame() {
		// Starts play in state 3 from a clean slate. It needs run's asset loading to have
		// finished, because it uses the cursor and every pool.
		frameStartTime = 0L;
		starScrollOffset = 0;
		running = true;
		state = 3;
		stateStartTime = 0L;
		gameTime = 0;
		messageType = 0;
		levelsPlayed = 0;
		levelsFullAchievementCount = 0;
		levelDeaths = 0;
		levelEnemiesSpawned = 0;
		levelEnemiesKilled = 0;
		respawnStartTime = -9999L;
		shieldStartTime = -9999L;
		// livesCollected starts at 3, counting the starting lives.
		livesCollected = 3;
		livesLost = 0;
		enemiesTotal = 0;
		enemiesKilled = 0;
		killPercentage = 0;
		perfects = 0;
		specAchievements = 0;
		difficulty = 0;
		// This must run before advanceLevel, which reads the cursor and timers this sets up.
		resetLevel(true);
		livesRemaining = 3;
		score = 0;
		altWeapon = 0;
		altWeaponAmmo = 0;
		hasNewHighscore = false;
		// currentLevel 0 makes the advanceLevel call below grade nothing and move to wave 1. It
		// still counts one level played and writes a save for wave 1.
		currentLevel = 0;
		advanceLevel(false);
		// The ship starts centred on the bottom edge.
		int startX = (screenWidth - cursor.getWidth()) / 2;
		int startY = height - cursor.getHeight();
		cursor.setX(startX);
		cursor.setY(startY);

		Sprite2 entity;

		// Each loop keeps returning the first active entity until first() finds none, so no sprite
		// from an earlier game survives.
		while ((entity = basicBullets.first()) != null) {
			basicBullets.put(entity);
		}

		while ((entity = specialShots.first()) != null) {
			specialShots.put(entity);
		}

		while ((entity = homingMissiles.first()) != null) {
			homingMissiles.put(entity);
		}

		while ((entity = electroLines.first()) != null) {
			electroLines.put(entity);
		}

		while ((entity = enemyBullets4.first()) != null) {
			enemyBullets4.put(entity);
		}

		while ((entity = enemyBullets5.first()) != null) {
			enemyBullets5.put(entity);
		}

		while ((entity = enemyBullets6.first()) != null) {
			enemyBullets6.put(entity);
		}

		while ((entity = enemyBullets7.first()) != null) {
			enemyBullets7.put(entity);
		}

		while ((entity = enemyBullets8.first()) != null) {
			enemyBullets8.put(entity);
		}

		while ((entity = enemyBullets9.first()) != null) {
			enemyBullets9.put(entity);
		}

		while ((entity = enemyBullets10.first()) != null) {
			enemyBullets10.put(entity);
		}

		while ((entity = enemyMissiles.first()) != null) {
			enemyMissiles.put(entity);
		}

		while ((entity = bossBullets.first()) != null) {
			bossBullets.put(entity);
		}

		while ((entity = bossBombs.first()) != null) {
			bossBombs.put(entity);
		}

		while ((entity = meteors.first()) != null) {
			meteors.put(entity);
		}

		while ((entity = enemySprites1.first()) != null) {
			enemySprites1.put(entity);
		}

		while ((entity = enemySprites2.first()) != null) {
			enemySprites2.put(entity);
		}

		while ((entity = enemySprites3.first()) != null) {
			enemySprites3.put(entity);
		}

		while ((entity = enemySprites4.first()) != null) {
			enemySprites4.put(entity);
		}

		while ((entity = enemySprites5.first()) != null) {
			enemySprites5.put(entity);
		}

		while ((entity = enemySprites6.first()) != null) {
			enemySprites6.put(entity);
		}

		while ((entity = enemySprites7.first()) != null) {
			enemySprites7.put(entity);
		}

		while ((entity = enemySprites8.first()) != null) {
			enemySprites8.put(entity);
		}

		while ((entity = enemySprites9.first()) != null) {
			enemySprites9.put(entity);
		}

		while ((entity = enemySprites10.first()) != null) {
			enemySprites10.put(entity);
		}

		while ((entity = enemySprites11.first()) != null) {
			enemySprites11.put(entity);
		}

		while ((entity = miniBosses12.first()) != null) {
			miniBosses12.put(entity);
		}

		while ((entity = miniBosses13.first()) != null) {
			miniBosses13.put(entity);
		}

		while ((entity = miniBosses14.first()) != null) {
			miniBosses14.put(entity);
		}

		while ((entity = bossPool.first()) != null) {
			bossPool.put(entity);
		}

		while ((entity = explosions.first()) != null) {
			explosions.put(entity);
		}

		while ((entity = hitSparks.first()) != null) {
			hitSparks.put(entity);
		}

		while ((entity = shieldPickups.first()) != null) {
			shieldPickups.put(entity);
		}

		while ((entity = bonusLifePickups.first()) != null) {
			bonusLifePickups.put(entity);
		}

		while ((entity = doubleFirePickups.first()) != null) {
			doubleFirePickups.put(entity);
		}

		while ((entity = tripleFirePickups.first()) != null) {
			tripleFirePickups.put(entity);
		}

		while ((entity = quadFirePickups.first()) != null) {
			quadFirePickups.put(entity);
		}

		while ((entity = randomPickups.first()) != null) {
			randomPickups.put(entity);
		}

		while ((entity = altWeaponPickups.first()) != null) {
			altWeaponPickups.put(entity);
		}

		while ((entity = bonusPointsPickups.first()) != null) {
			bonusPointsPickups.put(entity);
		}

		while ((entity = bonusSpeedPickups.first()) != null) {
			bonusSpeedPickups.put(entity);
		}

		while ((entity = bonusWeaponPickups.first()) != null) {
			bonusWeaponPickups.put(entity);
		}

	}

	// Manages end of game events

	private void finishGame() {
		// Moves to state 4 with GAME OVER, adds the end bonuses to score, and records a new high
		// score and the play statistics.
		running = false;
		state = 4;
		stateStartTime = gameTime;
		setMessage((byte) 1, "", "");

		// Reads as enemiesKilled * 100 divided by enemiesTotal; for example, 45 of 60 gives 75.
		// With no kills or no enemies it keeps its previous value.
		if (enemiesKilled > 0 && enemiesTotal > 0) {
			killPercentage = FixedMath.toInt(FixedMath.div((enemiesKilled * 100), enemiesTotal));
		}

		// Kept for the HUD during state 4, before the bonuses are added.
		scoreBeforeBonus = score;

		score += killPercentage * 100;

		score += perfects * 1000;

		score += specAchievements * 10000;

		score += difficulty * 100000;

		// Only a strictly higher score replaces the record, and the level count stored with it is
		// levelsPlayed.
		if (score > midlet.highScore) {
			midlet.highScore = score;
			midlet.highScoreLevel = levelsPlayed;
			hasNewHighscore = true;
		}

		midlet.statsTotalGamesPlayed++;
		midlet.statsTotalTimePlayed += gameTime;
		midlet.saveGameValid = false;
	}

	/**
	 * Loads a saved game.
	 */
	public final void loadSavedGame() {
		// Clears the frame and message state first, then calls resetLevel(true), then overwrites
		// the run state from the midlet's save slots.
		frameStartTime = 0L;
		starScrollOffset = 0;
		running = true;
		state = 3;
		stateStartTime = 0L;
		gameTime = 0;
		messageType = 0;
		levelDeaths = 0;
		levelEnemiesSpawned = 0;
		levelEnemiesKilled = 0;
		respawnStartTime = -9999L;
		hasNewHighscore = false;
		resetLevel(true);
		int startX = (screenWidth - cursor.getWidth()) / 2;
		int startY = height - cursor.getHeight();
		cursor.setX(startX);
		cursor.setY(startY);

		// Now set from saved game
		gameTime = midlet.saveGameTotalTime;
		difficulty = midlet.saveInvasionsDestroyed;
		livesRemaining = midlet.saveNumLives;
		score = midlet.saveScore;
		adrenalineScore = midlet.saveAdrenalineScore;
		shieldActive = midlet.savePlayerHasShield;
		shieldStartTime = midlet.savePlayerShieldStartTime;
		shieldDuration = midlet.savePlayerShieldDuration;
		speedLevel = midlet.savePlayerSpeedLevel;
		fireLevel = midlet.savePlayerFireLevel;
		bonusWeapon = midlet.savePlayerHasBonusWeapon;
		altWeapon = midlet.savePlayerAltWeapon;
		altWeaponAmmo = midlet.savePlayerAltWeaponAmmo;
		specMissileType = midlet.savePlayerSpecMissileType;
		currentLevel = midlet.saveCurrentLevel;
		livesCollected = midlet.saveStatsLivesCollected;
		livesLost = midlet.saveStatsLivesLost;
		enemiesTotal = midlet.saveStatsEnemiesTotal;
		enemiesKilled = midlet.saveStatsEnemiesKilled;
		perfects = midlet.saveStatsPerfects;
		specAchievements = midlet.saveStatsSpecAchievements;
		levelsFullAchievementCount = midlet.saveLevelsFullAchievementCount;
		levelsPlayed = midlet.saveStatsTotalLevelsPlayed;
		// Velocity is applied again because resetLevel set it from speed level 0, before the saved
		// level was loaded.
		cursor.setVelocityX(95 + 20 * speedLevel);
		cursor.setVelocityY(95 + 20 * speedLevel);

		// retry true restarts the saved wave without grading or saving again.
		advanceLevel(true);
	}

    /**
     * Applies a pickup event whose code matches the Actor type of the pickup pools. A collected
     * upgrade that is already held turns into points, and an unknown code does nothing.
     */
    private void applyPickup(int event) {
        switch (event) {
            case 2: // Timed shield
                // Always starts a full 15-second shield, even over one already running.
                shieldActive = true;
                shieldDuration = 15000L;
                shieldStartTime = gameTime;
                setMessage((byte) 2, "", "");
                break;
            case 3: // 1-Up (score bonus at max lives)
                livesCollected++;
                // Five lives is the cap. A 1-Up collected at the cap converts to 25000 points, but
                // it still counts in livesCollected.
                if (livesRemaining == 5) {
                    score += 25000;
                    setMessage((byte) 7, "+25000", "");
                } else {
                    livesRemaining++;
                    setMessage((byte) 3, "", "");
                }
                break;
            case 4: // Fire power level 2
                // Each fire pickup sets its own level directly, even down from a higher one: fire
                // level 2 collected at level 4 drops it to 2.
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
                    // resets altWeaponAmmo to 5, even when the same type is rolled.
                    int altType = RandomUtil.randomRange(1, 3);
                    // The cursor laser is deactivated only when leaving weapon type 2. Rolling type 2
                    // again keeps it as it is.
                    if (altWeapon == 2 && altType != 2) {
                        cursor.laserActive = false;
                    }
                    altWeapon = (byte) altType;
                    altWeaponAmmo = 5;
                    if (altWeapon == 1) {
                        setMessage((byte) 10, "", "");
                    } else if (altWeapon == 2) {
                        setMessage((byte) 11, "", "");
                    } else if (altWeapon == 3) {
                        setMessage((byte) 12, "", "");
                    }
                }
                break;
            case 8: // Score Orb
                score += 2500;
                setMessage((byte) 7, "+2500", "");
                break;
            case 9: // Speed increase
                // At speed level 2 this pickup has no effect and shows no message.
                if (speedLevel < 2) { // Max 2 levels
                    speedLevel++;
                    cursor.setVelocityX(95 + 20 * speedLevel);
                    cursor.setVelocityY(95 + 20 * speedLevel);
                    setMessage((byte) 8, "", "");
                }
                break;
            case 11: // Bonus item; already held gives score instead
                // bonusWeapon -1 means no bonus item is held. Any other value means one is
                // held, and the pickup pays 10000 at state 0, otherwise 2500. In both branches the
                // state ends at 0.
                if (bonusWeapon != -1) {
                    if (bonusWeapon == 0) {
                        score += 10000;
                        setMessage((byte) 7, "+10000", "");
                    } else {
                        score += 2500;
                        setMessage((byte) 7, "+2500", "");
                    }
                    bonusWeapon = 0;
                } else {
                    bonusWeapon = 0;
                    setMessage((byte) 9, "", "");
                }
                break;
        }
    }

    /**
     * Called from sprite code when a target dies. It updates the wave and run kill counts and pays
     * the formation bonus.
     */
    public final void onTargetDestroyed(EnemySprite enemy) {
        levelEnemiesKilled++;
        enemiesKilled++;
        int enemyType = enemy.getType();
        // Types 4..11 are the special enemies. This is the same range acquireEnemy counts in
        // levelSpecialsSpawned.
        if (enemyType >= 4 && enemyType <= 11) {
            levelSpecialsKilled++;
        }
        // Destroying five enemies of the current formation earns a growing bonus
        if (enemy.mode == 7) {
            // Only kills from the current formation count, matched by facing equal to
            // scriptStep - 1.
            if (enemy.facing == scriptStep - 1) {
                formationKills++;
                // The bonus fires only on exactly the fifth kill; later kills from the same
                // formation pay nothing more. Each bonus raises formationBonusCount, so the third bonus
                // pays 3000, or 4000 with doubleBonus.
                if (formationKills == 5) {
                    formationBonusCount++;
                    score += formationBonusCount * 1000;
                    if (doubleBonus) {
                        score += 1000;
                        setMessage((byte) 7, "+" + Integer.toString((formationBonusCount * 1000) + 1000), "");
                    } else {
                        setMessage((byte) 7, "+" + Integer.toString((formationBonusCount * 1000)), "");
                    }
                }
            }
        }
    }

    /**
     * Clears held keys, the special and bonus item state, and resets the cursor. true resets speed
     * and fire fully; false costs one level of each.
     */
    private void resetLevel(boolean reset_powerup) {
        // Cleared so that no key counts as held after the reset.
        leftPressed = rightPressed = upPressed = downPressed = firePressed = altFirePressed = specialPressed = false;
        adrenalineScore = 0;
        bonusWeapon = -1;
        specMissileType = 0;
        cursor.laserActive = false;
        cursor.laserDrainTimer = 0;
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
        // For example, speed level 1 gives 115 on both axes.
        cursor.setVelocityY(95 + 20 * speedLevel);
    }


    /**
     * Takes a life, marks the respawn, counts the death and resets the cursor with one level lost.
     * With lives left it grants a 3-second shield and moves the ship to the bottom centre;
     * otherwise it ends the game.
     */
    private void loseLife() {
        livesRemaining--;
        respawning = true;
        respawnStartTime = gameTime;
        levelDeaths++;
        livesLost++;
        resetLevel(false);

        if (livesRemaining > 0) {
            respawning = true;
            respawnStartTime = gameTime;
            // Short shield after respawn
            shieldActive = true;
            // Only the duration is set here. update sets shieldStartTime when the respawn ends.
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
     * specMissileType 1 turns auto-aim on. Any other non-zero state turns it off, and 0 leaves it
     * unchanged.
     */
    public final void endSpecial() {
        if (specMissileType == 0) { // Nothing selected
            return;
        }

        if (specMissileType == 1) {
            autoAim = true;
        } else {
            autoAim = false;
        }

        // Clearing adrenalineScore restarts the meter toward the next special.
        specMissileType = 0;
        adrenalineScore = 0;
    }

    /**
     * Fires up to eight special shots outward from a point, one per compass direction. They are
     * marked as burst shots, so they do not seed another burst.
     */
    public final void spawnBurst(int originX, int originY, boolean spawnMarkerEffect) {
        // Create 8 directional bullets, as many as pool 1 has free
        for (int i = 0; i < 8; i++) {
            // A full pool ends the burst early, with fewer than eight shots.
            Enemy shot = acquireShot(1);
            if (shot == null) {
                break;
            }
            shot.fromBurst = true;
            // Sequence i matches the direction index of the switch below.
            shot.renderer.setSequence(i, true);

            // Straight shots move at 200 and diagonal ones at 150 on each axis, about 212 overall.
            // They start 16 pixels out; for example, from (100, 50) the north shot starts at (96,
            // 34).
            switch (i) {
                case 0: // North
                    shot.setVelocityX(0);
                    shot.setVelocityY(-200);
                    shot.setX(originX - 4);
                    shot.setY(originY - 16);
                    break;
                case 1: // Northeast
                    shot.setVelocityX(150);
                    shot.setVelocityY(-150);
                    shot.setX(originX + 16);
                    shot.setY(originY - 16);
                    break;
                case 2: // East
                    shot.setVelocityX(200);
                    shot.setVelocityY(0);
                    shot.setX(originX + 16);
                    shot.setY(originY - 4);
                    break;
                case 3: // Southeast
                    shot.setVelocityX(150);
                    shot.setVelocityY(150);
                    shot.setX(originX + 16);
                    shot.setY(originY + 16);
                    break;
                case 4: // South
                    shot.setVelocityX(0);
                    shot.setVelocityY(200);
                    shot.setX(originX - 4);
                    shot.setY(originY + 16);
                    break;
                case 5: // Southwest
                    shot.setVelocityX(-150);
                    shot.setVelocityY(150);
                    shot.setX(originX - 16);
                    shot.setY(originY + 16);
                    break;
                case 6: // West
                    shot.setVelocityX(-200);
                    shot.setVelocityY(0);
                    shot.setX(originX - 16);
                    shot.setY(originY - 4);
                    break;
                case 7: // Northwest
                    shot.setVelocityX(-150);
                    shot.setVelocityY(-150);
                    shot.setX(originX - 16);
                    shot.setY(originY - 16);
                    break;
            }
        }

        // update calls this with false, so its bursts add no spark.
        if (spawnMarkerEffect) {
            spawnMarker((byte) 1, originX, originY);
        }
    }

    public final boolean isGameInProgress() {
        return running;
    }

    /**
     * Takes a sprite from the pool for shotType 0..13. It returns null for any other type, or when
     * take() yields nothing. A returned sprite is reset and marked in use.
     */
    public final Enemy acquireShot(int shotType) {
        Enemy shot = null;

        switch (shotType) {
            case 0:
                shot = (Enemy) basicBullets.take();
                break;
            case 1:
                shot = (Enemy) specialShots.take();
                break;
            case 2:
                shot = (Enemy) homingMissiles.take();
                break;
            case 3:
                shot = (Enemy) electroLines.take();
                break;
            case 4:
                shot = (Enemy) enemyBullets4.take();
                break;
            case 5:
                shot = (Enemy) enemyBullets5.take();
                break;
            case 6:
                shot = (Enemy) enemyBullets6.take();
                break;
            case 7:
                shot = (Enemy) enemyBullets7.take();
                break;
            case 8:
                shot = (Enemy) enemyBullets8.take();
                break;
            case 9:
                shot = (Enemy) enemyBullets9.take();
                break;
            case 10:
                shot = (Enemy) enemyBullets10.take();
                break;
            case 11:
                shot = (Enemy) enemyMissiles.take();
                break;
            case 12:
                shot = (Enemy) bossBullets.take();
                break;
            case 13:
                shot = (Enemy) bossBombs.take();
                break;
        }

        if (shot != null) {
            // Reset before being marked active, so a reused sprite starts fresh.
            shot.reset();
            shot.active = true;
        }

        return shot;
    }

    /**
     * Returns a shot to the pool that matches its type and marks it free. The type must be 0 to
     * 13, which every shot built in run has.
     */
    private void releaseShot(Enemy sprite) {

        switch (sprite.getType()) {
            case 0:
                basicBullets.put(sprite);
                break;
            case 1:
                specialShots.put(sprite);
                break;
            case 2:
                homingMissiles.put(sprite);
                break;
            case 3:
                electroLines.put(sprite);
                break;
            case 4:
                enemyBullets4.put(sprite);
                break;
            case 5:
                enemyBullets5.put(sprite);
                break;
            case 6:
                enemyBullets6.put(sprite);
                break;
            case 7:
                enemyBullets7.put(sprite);
                break;
            case 8:
                enemyBullets8.put(sprite);
                break;
            case 9:
                enemyBullets9.put(sprite);
                break;
            case 10:
                enemyBullets10.put(sprite);
                break;
            case 11:
                enemyMissiles.put(sprite);
                break;
            case 12:
                bossBullets.put(sprite);
                break;
            case 13:
                bossBombs.put(sprite);
                break;
        }
        sprite.target = null; // Drop the target reference on release
        sprite.active = false;
    }

    /**
     * Enemy types 0..18. Types 0 and 1 are not counted as spawned enemies, and types 4..11 are also
     * counted as special. Counting happens only when an enemy is actually obtained.
     */
    public final EnemySprite acquireEnemy(int enemyType) {
        EnemySprite enemy = null;

        switch (enemyType) {
            case 0:
                enemy = (EnemySprite) meteors.take();
                break;
            case 1:
                enemy = (EnemySprite) enemySprites1.take();
                break;
            case 2:
                enemy = (EnemySprite) enemySprites2.take();
                break;
            case 3:
                enemy = (EnemySprite) enemySprites3.take();
                break;
            case 4:
                enemy = (EnemySprite) enemySprites4.take();
                break;
            case 5:
                enemy = (EnemySprite) enemySprites5.take();
                break;
            case 6:
                enemy = (EnemySprite) enemySprites6.take();
                break;
            case 7:
                enemy = (EnemySprite) enemySprites7.take();
                break;
            case 8:
                enemy = (EnemySprite) enemySprites8.take();
                break;
            case 9:
                enemy = (EnemySprite) enemySprites9.take();
                break;
            case 10:
                enemy = (EnemySprite) enemySprites10.take();
                break;
            case 11:
                enemy = (EnemySprite) enemySprites11.take();
                break;
            case 12:
                enemy = (EnemySprite) miniBosses12.take();
                break;
            case 13:
                enemy = (EnemySprite) miniBosses13.take();
                break;
            case 14:
                enemy = (EnemySprite) miniBosses14.take();
                break;
        }

        // Types 15..18 share one pool: search it for the requested type,
        // putting back the ones that don't match
        if (enemyType >= 15 && enemyType <= 18) {
            // The shared pool holds several types. Non-matching sprites are put back, and the loop
            // ends on a match, when take() returns null, or when the first sprite put back comes
            // round again (free sprites are taken first in, first out).
            Sprite2 candidate = bossPool.take();
            Sprite2 firstPutBack = null;
            while (candidate != null) {
                if (candidate.getType() == enemyType) {
                    enemy = (EnemySprite) candidate;
                    break;
                } else {
                    bossPool.put(candidate);
                    if (candidate == firstPutBack) {
                        break;
                    }
                    if (firstPutBack == null) {
                        firstPutBack = candidate;
                    }
                }
                candidate = bossPool.take();
            }
        }


        if (enemy != null) {
            enemy.reset();
            enemy.active = true;

            // Only enemies actually obtained are counted; for example, an empty kind-4 pool
            // changes no counter.
            if (enemyType != 0 && enemyType != 1) {
                levelEnemiesSpawned++;
                enemiesTotal++;
            }

            if (enemyType >= 4 && enemyType <= 11) {
                levelSpecialsSpawned++;
            }
        }
        return enemy;
    }

    /**
     * Returns an enemy to the pool chosen by its getType(). Types 15..18 all go to the shared pool.
     */
    private void releaseEnemy(EnemySprite sprite) {

        // Clear bullets that target this sprite
        for (Sprite2 enemyRaw = homingMissiles.first(); enemyRaw != null; enemyRaw = enemyRaw.next()) {
            if (((Enemy) enemyRaw).target == sprite) {
                ((Enemy) enemyRaw).target = null;
            }
        }


        // Only on level 34, releasing the sprite with facing 1 or 2 zeroes the matching
        // script state.
        if (currentLevel == 34) {
            if (sprite.facing == 1) {
                scriptState1 = 0;
            } else if (sprite.facing == 2) {
                scriptState2 = 0;
            }
        }


        switch (sprite.getType()) {
            case 0:
                meteors.put(sprite);
                break;
            case 1:
                enemySprites1.put(sprite);
                break;
            case 2:
                enemySprites2.put(sprite);
                break;
            case 3:
                enemySprites3.put(sprite);
                break;
            case 4:
                enemySprites4.put(sprite);
                break;
            case 5:
                enemySprites5.put(sprite);
                break;
            case 6:
                enemySprites6.put(sprite);
                break;
            case 7:
                enemySprites7.put(sprite);
                break;
            case 8:
                enemySprites8.put(sprite);
                break;
            case 9:
                enemySprites9.put(sprite);
                break;
            case 10:
                enemySprites10.put(sprite);
                break;
            case 11:
                enemySprites11.put(sprite);
                break;
            case 12:
                miniBosses12.put(sprite);
                break;
            case 13:
                miniBosses13.put(sprite);
                break;
            case 14:
                miniBosses14.put(sprite);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                bossPool.put(sprite); // shared pool for types 15..18
                break;
        }
        // Cleared after the put, so the sprite is both back in its pool and inactive.
        sprite.active = false;
    }

    /**
     * Pickup types 1..9 and 11 have pools. Type 10, or any other value, returns null.
     */
    public final Actor acquirePickup(int pickupType) {
        Actor pickup = null;

        switch (pickupType) {
            case 1:
                pickup = (Actor) randomPickups.take();
                break;
            case 2:
                pickup = (Actor) shieldPickups.take();
                break;
            case 3:
                pickup = (Actor) bonusLifePickups.take();
                break;
            case 4:
                pickup = (Actor) doubleFirePickups.take();
                break;
            case 5:
                pickup = (Actor) tripleFirePickups.take();
                break;
            case 6:
                pickup = (Actor) quadFirePickups.take();
                break;
            case 7:
                pickup = (Actor) altWeaponPickups.take();
                break;
            case 8:
                pickup = (Actor) bonusPointsPickups.take();
                break;
            case 9:
                pickup = (Actor) bonusSpeedPickups.take();
                break;
            case 11:
                pickup = (Actor) bonusWeaponPickups.take();
                break;
        }

        if (pickup != null) {
            pickup.reset();
            pickup.active = true;
        }

        return pickup;
    }

    /**
     * Returns a pickup to the pool named by its type and marks it free.
     */
    private void releasePickup(Actor sprite) {

        switch (sprite.getType()) {
            case 1:
                randomPickups.put(sprite);
                break;
            case 2:
                shieldPickups.put(sprite);
                break;
            case 3:
                bonusLifePickups.put(sprite);
                break;
            case 4:
                doubleFirePickups.put(sprite);
                break;
            case 5:
                tripleFirePickups.put(sprite);
                break;
            case 6:
                quadFirePickups.put(sprite);
                break;
            case 7:
                altWeaponPickups.put(sprite);
                break;
            case 8:
                bonusPointsPickups.put(sprite);
                break;
            case 9:
                bonusSpeedPickups.put(sprite);
                break;
            case 11:
                bonusWeaponPickups.put(sprite);
                break;
        }
        sprite.active = false;
    }

    // Spawns a marker effect centered on the given point
    private void spawnMarker(byte markerType, int x, int y) {
        Cursor2 marker = null;

        switch (markerType) {
            case 0:
                marker = (Cursor2) explosions.take();
                break;
            case 1:
                marker = (Cursor2) hitSparks.take();
                break;
        }

        // An empty pool just skips the marker.
        if (marker != null) {
            marker.reset();
            marker.active = true;
            // Centres the marker on the point; for example, a 40 by 40 explosion at (100, 60) is
            // placed at (80, 40).
            marker.setX(x - (marker.getWidth() / 2));
            marker.setY(y - (marker.getHeight() / 2));
        }
    }

    /**
     * Maps an enemy type to its pool. Types 15..18 all return the same mixed pool, and other values
     * return null.
     */
    public final EntityList getPool(byte enemyType) {
        switch (enemyType) {
            case 0:
                return meteors;
            case 1:
                return enemySprites1;
            case 2:
                return enemySprites2;
            case 3:
                return enemySprites3;
            case 4:
                return enemySprites4;
            case 5:
                return enemySprites5;
            case 6:
                return enemySprites6;
            case 7:
                return enemySprites7;
            case 8:
                return enemySprites8;
            case 9:
                return enemySprites9;
            case 10:
                return enemySprites10;
            case 11:
                return enemySprites11;
            case 12:
                return miniBosses12;
            case 13:
                return miniBosses13;
            case 14:
                return miniBosses14;
            case 15:
            case 16:
            case 17:
            case 18:
                return bossPool; // shared pool for types 15..18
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

    public final int getLevel() {
        return currentLevel;
    }

    public final int getDifficulty() {
        return difficulty;
    }

    /**
     * Called when the canvas is hidden. The loop ends at its next check, and showNotify later
     * starts a new thread.
     */
    protected final void hideNotify() {
        gameThread = null; // Kill thread by setting to null
    }

    /**
     * Called when the canvas becomes visible. It clears the movement and fire flags, restarts
     * frame timing and starts a new loop thread; run skips loading if the assets are already in.
     */
    protected final void showNotify() {
        // Clear input state
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        firePressed = false;
        altFirePressed = false;
        paused = false;
        // A zero clock makes the first frame only record the time, so the hidden period does not
        // count as game time.
        frameStartTime = 0L;
        // The host may replace the off-screen buffer when the full-screen mode changes, so the
        // Graphics is fetched again for the buffer that is shown now.
        graphics = getGraphics();

        // Start the game now that canvas is visible
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Reads the canvas size. It is called every frame and before each loading draw.
     */
    private void updateScreenSize() {
        screenWidth = getWidth();
        height = getHeight();
        // A reported height of 144 is replaced by 208 for all layout.
        if (height == 144) {
            height = 208;
        }
    }

	/**
	 * Routes a key press: ignored in states 0 and 1, menu navigation and text entry in state 2,
	 * and held-key flags during play.
	 */
	protected final void keyPressed( int iKey )
	{

		if (state == 0 || state == 1)
			return;

		// nKey keeps the raw code for keypad and binding checks, while iKey may become a game
		// action.
		int nKey = iKey;

		// getGameAction can throw IllegalArgumentException for a code the device does not know;
		// the raw code is then kept.
		try
		{
			if (getGameAction(iKey) !=0 )
			{
				iKey = getGameAction(iKey);
			}
		}
		catch(Exception _nEx)
		{
		}


		// switch to correct action
		if (state == 2)
		{
			// Help and about close on any key.
			if (currentScreen == 3 || currentScreen == 4)
			{
				midlet.OnShowMainMenu();
				return;
			}

			if (currentScreen == 5 && (cursorField == 0 || cursorField ==1))
			{
 				boolean isCharKey;
				// Only keypad digits, star and pound type characters. Other keys fall through to
				// navigation.
				isCharKey = (nKey==KEY_NUM1) || (nKey==KEY_NUM2) || (nKey==KEY_NUM3) || (nKey==KEY_NUM4) || (nKey==KEY_NUM5) ||
					(nKey==KEY_NUM6) || (nKey==KEY_NUM7) || (nKey==KEY_NUM8) || (nKey==KEY_NUM9) || (nKey==KEY_NUM0) || 
					(nKey==KEY_POUND) || (nKey==KEY_STAR);

				if (isCharKey)
				{
					lastCharKeyTime = System.currentTimeMillis();
					byte max=4;

					// A different key than last time starts a new character.
					if (lastCharKey !=nKey)
						tapCount=0;
					// old is the tap count before this press: 0 appends a character, anything else
					// replaces the last one.
					byte old=tapCount;
					// max is how many characters the key cycles through: 5 for keys 7 and 9, 2 for
					// 0, 1 for 1, pound and star, and 4 for the rest.
					switch(nKey)
					{
						case KEY_NUM7:
						case KEY_NUM9:
							max=5;
							break;
						case KEY_NUM0:
							max=2;
							break;
						case KEY_NUM1:
						case KEY_POUND:
						case KEY_STAR:
							max=1;
							break;
					}
	
	  				lastCharKey = nKey;

					// tapCount runs 1..max and wraps, e.g. with max 4 the fifth press of the same
					// key returns to 1.
					tapCount++;
					if (tapCount > max)
						tapCount = 1;

					// For example, pressing 2 twice quickly appends the tap-1 character and then
					// replaces it with the tap-2 one.
					if (old == 0)
 					{
						if (cursorField == 0)
						{
	        					userNameBuffer.append(keypadToChar(nKey));
	        				}
						else if (cursorField == 1)
						{
	        					passwordBuffer.append(keypadToChar(nKey));
	        				}

					}
					else
					{
						if (cursorField == 0)
							userNameBuffer.setCharAt(userNameBuffer.length()-1, keypadToChar(nKey));
						else if (cursorField == 1)
							passwordBuffer.setCharAt(passwordBuffer.length()-1, keypadToChar(nKey));
					}
					return;
				}
			}

			// While awaitingKey, the next key press is captured as a binding for the field under the
			// cursor; 0 is excluded so it stays free for the back action.
			if (awaitingKey)
			{
			  	boolean isBindableKey = (nKey==KEY_NUM1) || (nKey==KEY_NUM2) || (nKey==KEY_NUM3) || (nKey==KEY_NUM4) || (nKey==KEY_NUM5) ||
					(nKey==KEY_NUM6) || (nKey==KEY_NUM7) || (nKey==KEY_NUM8) || (nKey==KEY_NUM9) || 
					(nKey==KEY_POUND) || (nKey==KEY_STAR);

					if (isBindableKey)
					{
						// A key already bound to another action is unbound first, so one key never
						// drives two actions. Only the first match is cleared.
						if (midlet.leftKeyCode == nKey)
							midlet.leftKeyCode = SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE;
						else if (midlet.rightKeyCode == nKey)
							midlet.rightKeyCode = SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE;
						else if (midlet.upKeyCode == nKey)
							midlet.upKeyCode = SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE;
						else if (midlet.downKeyCode == nKey)
							midlet.downKeyCode = SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE;
						else if (midlet.fireKeyCode == nKey)
							midlet.fireKeyCode = SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE;
						else if (midlet.altfireKeyCode == nKey)
							midlet.altfireKeyCode = SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE;
						else if (midlet.specfireKeyCode == nKey)
							midlet.specfireKeyCode = SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE;
						else if (midlet.altfireKeyCodeSec == nKey)
							midlet.altfireKeyCodeSec = SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE;
						else if (midlet.specfireKeyCodeSec == nKey)
							midlet.specfireKeyCodeSec = SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE;

						// Rows 2 to 8 bind left, right, up, down, fire, alternate and special.
						// activateItem raises the toggle before waiting, so the first selection of
						// row 7 or 8 binds the first key and the next selection the second key.
						switch (cursorField)
						{
							case 2:
								midlet.leftKeyCode =nKey;
								break;
							case 3:
								midlet.rightKeyCode =nKey;
								break;
							case 4:
								midlet.upKeyCode =nKey;
								break;
							case 5:
								midlet.downKeyCode =nKey;
								break;
							case 6:
								midlet.fireKeyCode =nKey;
								break;
							case 7:
								if (altFireToggle % 2 != 0)
									midlet.altfireKeyCode =nKey;
								else
									midlet.altfireKeyCodeSec =nKey;
								break;
							case 8:
								if (specFireToggle % 2 != 0)
									midlet.specfireKeyCode =nKey;
								else
									midlet.specfireKeyCodeSec =nKey;
								break;
						}

					}
				// Any key ends the wait; a non-bindable one leaves the bindings unchanged.
				awaitingKey = false;
				return;
			}
			// Joystick actions navigate: up and down move the cursor, fire activates, and left
			// deletes a character on the text fields.
			switch(iKey)
			{
				case Canvas.UP:
					moveCursorUp();
					return;
				case Canvas.DOWN:
					moveCursorDown();
					return;

				case Canvas.LEFT:
					if (currentScreen == 5 &&  (cursorField == 0 || cursorField == 1))
					{
						// The next key press starts a new character instead of overwriting one.
						tapCount = 0;
						if (cursorField == 0)
						{
							if (userNameBuffer.length() > 0)
								userNameBuffer.deleteCharAt(userNameBuffer.length()-1);
						}
						else if (cursorField == 1)
						{
							if (passwordBuffer.length() > 0)
								passwordBuffer.deleteCharAt(passwordBuffer.length()-1);
						}
					}
					return;
				case Canvas.FIRE:
					activateItem();
					return;
			}
			// numeric keypad navigation
			if (nKey == KEY_NUM2)
			{
				moveCursorUp();
				return;
			}
			else if (nKey == KEY_NUM8)
			{
				moveCursorDown();
				return;
			}
			else if (nKey == KEY_NUM5)
			{
				activateItem();
				return;
			}

 			 
			// Key 0 and either soft key cancel a running request and go back: screens 1, 2, 7 and
			// 8 to the main menu, screen 6 to screen 1.
			if (nKey == KEY_NUM0 || isLeftSoftKey(iKey) || isRightSoftKey(iKey))
			{
				if (request.isRunning())
					request.cancel();

				if (currentScreen == 1 || currentScreen ==2 || currentScreen == 7 || currentScreen==8)
				{
 		         		midlet.OnShowMainMenu();
					return;
				}
  				if (currentScreen == 6)
				{
					setScreen((byte) 1);
					return;
				}
			}
		}
		else
		{
			// During play, the game action and the bound key each set their own flag, so one press
			// can set two flags.
			switch (iKey)
			{
				case Canvas.UP:
					upPressed = true;
					break;
				case Canvas.DOWN:
					downPressed = true;
					break;
				case Canvas.LEFT:
					leftPressed = true;
					break;
				case Canvas.RIGHT:
					rightPressed = true;
					break;
				case Canvas.FIRE:
 					firePressed = true;
               				break;
			}
			// The bound-key chain stops at its first match. The soft keys fire the alternate and
			// special weapons.
			if (nKey == midlet.rightKeyCode)
				rightPressed = true;
			else if (nKey ==midlet.leftKeyCode)
				leftPressed = true;
			else if (nKey ==midlet.upKeyCode)
				upPressed = true;
			else if (nKey ==midlet.downKeyCode)
				downPressed = true;
			else if (nKey ==midlet.fireKeyCode)
				firePressed = true;
			else if (nKey==midlet.altfireKeyCode || nKey==midlet.altfireKeyCodeSec || isLeftSoftKey(iKey))
				altFirePressed = true;
			else if (nKey==midlet.specfireKeyCode || nKey==midlet.specfireKeyCodeSec || isRightSoftKey(iKey))
				specialPressed = true;

			// alternative weapons cursor toggle
 			if (altFirePressed && (nKey==midlet.altfireKeyCode || nKey==midlet.altfireKeyCodeSec || isLeftSoftKey(iKey)))
 			{
				// With alternate weapon 2, each alternate fire press toggles the cursor
				// laser; other keys pressed while it is held do not.
				if (altWeapon == 2)
					cursor.laserActive = !cursor.laserActive;
			}

		}
	}
	//------------------------------------------------------

	protected final void keyReleased( int iKey )
	{

		// Menu states ignore releases, so menu keys act on press only.
		if (state ==0 || state ==1 || state==2)
			return;

		int nKey = iKey;

		try
		{
			if (getGameAction(iKey) !=0 )
				iKey = getGameAction(iKey);
		}
		catch(Exception _nEx)
		{
		}

		// switch to correct action
		switch (iKey)
		{
			case Canvas.LEFT:
				leftPressed = false;
				break;

			case Canvas.RIGHT:
				rightPressed = false;
				break;

			case Canvas.UP:
				upPressed = false;
				break;

			case Canvas.DOWN:
				downPressed = false;
				break;

 			// fire weapons
			case Canvas.FIRE:
				firePressed = false;
				break;
		}
		   // Key 0 leaves play for the new-highscore screen or the main menu and restarts music,
		   // but only when 0 is not one of the bound keys above.
		   if (nKey == midlet.rightKeyCode)
		       rightPressed = false;
		   else if (nKey ==midlet.leftKeyCode)
 			leftPressed = false;
		   else if (nKey ==midlet.upKeyCode)
		        upPressed = false;
		    else if (nKey ==midlet.downKeyCode)
 			downPressed = false;
		    else if (nKey ==midlet.fireKeyCode)
 			firePressed = false;
		    else if (nKey==midlet.altfireKeyCode || nKey==midlet.altfireKeyCodeSec || isLeftSoftKey(iKey))
	  		altFirePressed = false;
		    else if (nKey==midlet.specfireKeyCode || nKey==midlet.specfireKeyCodeSec || isRightSoftKey(iKey))
	  		specialPressed = false;
		    else if (nKey == KEY_NUM0) // 0
		    {
			midlet.playMusic();
 			if (hasNewHighscore)
				midlet.OnShowNewHighscore();
			else
				midlet.OnShowMainMenu();
		     }

	}

	// left soft key codes of various handsets
	private static boolean isLeftSoftKey(int nKeyCode)
	{
		switch (nKeyCode)
		{
			case -6:
			case -21:
			case -202:
			case 9:   
				return true;
		}
		return false;
	}

	//------------------------------------------------------

	// right soft key codes of various handsets
	private static boolean isRightSoftKey(int nKeyCode)
	{
		switch (nKeyCode)
		{
			case -7:
			case -22:
			case -203:
			case 10:  
				return true;
		}
		return false;
	}
	//------------------------------------------------------

	public final int getCanvasWidth()
	{
		return screenWidth;
	}
	//------------------------------------------------------

	public final int getCanvasHeight()
	{
		return height;
	}
	//------------------------------------------------------

	private void drawLoadingScreen()
	{
		// loadingStage 0 is a plain fill, 1 centres the splash image on the fill, 2 draws the
		// splash screen; the frame is flushed in every case.
		switch (loadingStage)
		{
 		        case 0:
					graphics.setColor(88, 88, 93);
					graphics.fillRect(0, 0, screenWidth, height);
	        	 break;
 			case 1:
 				// draw blank background

				graphics.setColor(88, 88, 93);
				graphics.fillRect(0, 0, screenWidth, height);

				// Stage 1 needs splashImage loaded, and centres it on the fill.
				int nPosX = (screenWidth-splashImage.getWidth())/2;
				int nPosY = (height-splashImage.getHeight())/2;

				graphics.drawImage(splashImage, nPosX, nPosY, Graphics.LEFT|Graphics.TOP);
			break;
			case 2:
					splashScreen.paint(graphics, 0, 0);
			break;
		}

		flushGraphics();
	}
	//------------------------------------------------------
	     
         private void drawMainMenu()
		 {
			// Draws nothing when no menu item has been selected.
			if (currentItem != null)
			{
				menuBackground.paint(graphics, 0, 0);
				byte lineSpacing;
				int left;
				int top;
				int width;

				lineSpacing = currentItem.lineSpacing;

				// relX, relY and relWidth are fixed-point fractions of the screen; for example, a
				// relX of one quarter on a 176-pixel width gives left 44.
				left = FixedMath.toInt(FixedMath.multiply(currentItem.relX, FixedMath.toFixed(screenWidth)));
				top  = FixedMath.toInt(FixedMath.multiply(currentItem.relY, FixedMath.toFixed(height)));
				width = FixedMath.toInt(FixedMath.multiply(currentItem.relWidth, FixedMath.toFixed(screenWidth)));

				Sprite textItem;

				textItem = currentItem.firstEntry();
				long now;
				// markerFrame flips between 1 and 2 every animInterval ms, so the carets pulse one
				// character outward and back.
				if ((now = System.currentTimeMillis()-lastAnimTime) > animInterval)
 				{
					if (markerFrame == 1) markerFrame = 2;
					else markerFrame = 1;
					lastAnimTime = System.currentTimeMillis();
				}

 				// Invisible entries take no line. Each visible one moves top down by lineSpacing.
 				while (textItem != null)
				{
				  if (textItem.visible)
					{
						// The text width is measured once and cached on the entry.
						if (textItem.textWidth == 0)
							textItem.textWidth = bitmapFont.measureString(textItem.text);

							// Alignment 1 draws from the left edge, 2 ends the text at left +
							// width, and anything else centres it in the width.
							if (currentItem.alignment == 1)
							{
								bitmapFont.drawString(graphics, textItem.text, left, top);
							}
		               					else if (currentItem.alignment == 2)
							{
								bitmapFont.drawStringRight(graphics, textItem.text, left+width, top);
							}
							else
							{
							    	if (textItem.textWidth == 0)
									textItem.textWidth = bitmapFont.measureString(textItem.text);
 								bitmapFont.drawString(graphics, textItem.text, left+(width-textItem.textWidth)/2, top);
							}
					// The selected entry gets a caret on each side, one character further out on
					// frame 2.
					if (textItem == currentItem.selectedEntry())
					{
						if (currentItem.alignment == 1)
						{
 							bitmapFont.drawCaret(graphics, 127, left-(bitmapFont.charWidth*markerFrame), top);
							if (markerFrame == 1)
 								bitmapFont.drawCaret(graphics, 127, left+textItem.textWidth, top);
							else
								bitmapFont.drawCaret(graphics, 127, left+textItem.textWidth+(bitmapFont.charWidth), top);
						}
						else if (currentItem.alignment == 2)
						{

							bitmapFont.drawCaret(graphics, 127, left+width-(textItem.textWidth+(bitmapFont.charWidth*markerFrame)), top);
 							if (markerFrame == 1)
								bitmapFont.drawCaret(graphics, 127, left+width, top);
							else
								bitmapFont.drawCaret(graphics, 127, left+width+bitmapFont.charWidth, top);

						}
						else
						{
							bitmapFont.drawCaret(graphics, 127, left+(width-textItem.textWidth)/2-(bitmapFont.charWidth*markerFrame), top);
							if (markerFrame == 1)
								bitmapFont.drawCaret(graphics, 127, left+(width-textItem.textWidth)/2+textItem.textWidth, top);
							else
								bitmapFont.drawCaret(graphics, 127, left+(width-textItem.textWidth)/2+textItem.textWidth+bitmapFont.charWidth, top);
						}
					}
					top += lineSpacing;
					}
					textItem = textItem.next();
				}
			}
		}
	// ------------------------------------------------------

		private void drawCreateAccount()
		{

			// Create-account screen: two text fields at y 34 and 64, then the Create Account and
			// Exit rows at 84 and 96, matching cursorField 0 to 3.
			int left = (getWidth()-bitmapFont.measureString("CREATE ACCOUNT"))/2;
 			bitmapFont.drawString(graphics, "CREATE ACCOUNT", left, 3);    

			graphics.setColor(115,113,115);
			graphics.drawLine(0, 14, getWidth(), 14);


			bitmapFont.drawString(graphics, "User Name:", 10, 24);

 			bitmapFont.drawString(graphics, userNameBuffer.toString(), 20, 34); 

			bitmapFont.drawString(graphics, "Password:", 10, 54);
			bitmapFont.drawString(graphics, passwordBuffer.toString(), 20, 64);

			bitmapFont.drawString(graphics, "Create Account", 20, 84);
			bitmapFont.drawString(graphics, "Exit", 20, 96);

			if (300 < System.currentTimeMillis()-blinkTime)
			{
				blinkCounter++;
				blinkTime = System.currentTimeMillis();
			}
 			if (blinkCounter % 2 == 0)
			{
				// The text cursor is hidden while a multi-tap character is still being cycled
				// (tapCount != 0).
				if (cursorField==0 && tapCount==0)
					bitmapFont.drawCaret(graphics, 127, 20 + bitmapFont.measureString(userNameBuffer.toString()), 34);
				else if (cursorField==1 && tapCount==0)
					bitmapFont.drawCaret(graphics, 127, 20 + bitmapFont.measureString(passwordBuffer.toString()), 64);
				else if (cursorField==2)
					bitmapFont.drawCaret(graphics, 127, 10, 84);
				else if (cursorField==3)
					bitmapFont.drawCaret(graphics, 127, 10, 96);
			}

			// Status area below the line at y 111. The running request's text takes precedence
			// over a finished response.
			graphics.drawLine(0, 111, getWidth(), 111);
			// request handle response
			if (request.isRunning())
			{
				statusMessage = request.statusText;
			}
			else if (request.response != null && request.response.length() > 0)
			{

				if (request.response.startsWith("OK"))
					statusMessage = "Account successfully created";
				else if (request.response.startsWith("USERNAME_ALREADY_EXISTS")) 
					statusMessage = "Username already exists";
				else
					statusMessage = "Failed to create account";

				statusMessage += " ["+request.response+"]";
				request.clear();
			}
			
			if (statusMessage.length() > 0)
 				bitmapFont.drawWrappedString(graphics, statusMessage, 5, 121, getWidth()-5);
		}
	///------------------------------------------------------

		private void drawTopScores()
		{
 			// Lists the parsed rows 13 pixels apart from y 20, numbered from 1, with the rank
 			// right-aligned at x 12.
 			int left = (getWidth()-bitmapFont.measureString("WORLD TOP 10 SCORES"))/2;
 			bitmapFont.drawString(graphics, "WORLD TOP 10 SCORES", left, 3);

			graphics.setColor(115,113,115);
			graphics.drawLine(0, 14, getWidth(), 14);
 
			int idx = 0;
			int currentY = 20;
 			// topScoreCount is the number of score rows filled; topScoreNames and topScoreValues hold 10
 			// entries, so it must not exceed 10.
 			for (int i=0; i<topScoreCount; i++)
			{
 		            	bitmapFont.drawStringRight(graphics, Integer.toString(idx+1)+".", 12, currentY);
 				bitmapFont.drawString(graphics, topScoreNames[i], 14, currentY);

 				int newX = getWidth() - 5;
 				bitmapFont.drawStringRight(graphics, topScoreValues[i], newX, currentY);

  				currentY += 13;
				idx++;
 			}

			// The footer starts 30 pixels above the bottom edge.
			int lineY = getHeight()-30;

			graphics.setColor(115,113,115);
			graphics.drawLine(0, lineY, getWidth(), lineY);

 			 left = (getWidth()-bitmapFont.measureString("ONLINE HALL OF FAME"))/2;
			lineY += 5;

			bitmapFont.drawString(graphics, "ONLINE HALL OF FAME", left, lineY);

  			left = (getWidth()-bitmapFont.measureString("www.mobile-studio.example"))/2;
			lineY += 10;
 			bitmapFont.drawString(graphics, "www.mobile-studio.example", left, lineY);
 	    }

	/**
	 * Options screen: rows at y 24 + 10 * cursorField, with 0 auto fire, 1 sounds and 2 to 8 the
	 * bindings in the order keyPressed assigns them.
	 */
	private void drawOptionsScreen()
	{
		// Options screen title
		int xPos = (getWidth() - bitmapFont.measureString("OPTIONS")) / 2;
		bitmapFont.drawString(graphics, "OPTIONS", xPos, 3);

		// Separator line
		graphics.setColor(115, 113, 115);
		graphics.drawLine(0, 14, getWidth(), 14);

		// Draw all config entries
		int xPos2 = (getWidth() / 2) + 10;

		bitmapFont.drawStringRight(graphics, "AUTO FIRE =", xPos2, 24);
		if (midlet.optionAutoFire == true)
		{
			bitmapFont.drawString(graphics, "ON", xPos2 + 9, 24);
		}
		else
		{
			bitmapFont.drawString(graphics, "OFF", xPos2 + 9, 24);
		}

		bitmapFont.drawStringRight(graphics, "SOUNDS =", xPos2, 34);
		if (midlet.soundsOn == true)
		{
			bitmapFont.drawString(graphics, "ON", xPos2 + 9, 34);
		}
		else
		{
			bitmapFont.drawString(graphics, "OFF", xPos2 + 9, 34);
		}

		// A key code of 99999 marks an unassigned key
		bitmapFont.drawStringRight(graphics, "MOVE LEFT =", xPos2, 44);
		if (midlet.leftKeyCode == SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE)
		{
			bitmapFont.drawString(graphics, "???", xPos2 + 9, 44);
		}
		else
		{
			bitmapFont.drawString(graphics, keyCodeToName(midlet.leftKeyCode), xPos2 + 9, 44);
		}

		bitmapFont.drawStringRight(graphics, "MOVE RIGHT =", xPos2, 54);
		if (midlet.rightKeyCode == SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE)
		{
			bitmapFont.drawString(graphics, "???", xPos2 + 9, 54);
		}
		else
		{
			bitmapFont.drawString(graphics, keyCodeToName(midlet.rightKeyCode), xPos2 + 9, 54);
		}

		bitmapFont.drawStringRight(graphics, "MOVE UP =", xPos2, 64);
		if (midlet.upKeyCode == SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE)
		{
			bitmapFont.drawString(graphics, "???", xPos2 + 9, 64);
		}
		else
		{
			bitmapFont.drawString(graphics, keyCodeToName(midlet.upKeyCode), xPos2 + 9, 64);
		}

		bitmapFont.drawStringRight(graphics, "MOVE DOWN =", xPos2, 74);

		if (midlet.downKeyCode == SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE)
		{
			bitmapFont.drawString(graphics, "???", xPos2 + 9, 74);
		}
		else
		{
			bitmapFont.drawString(graphics, keyCodeToName(midlet.downKeyCode), xPos2 + 9, 74);
		}

		bitmapFont.drawStringRight(graphics, "PRIM. FIRE =", xPos2, 84);
		if (midlet.fireKeyCode == SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE)
		{
			bitmapFont.drawString(graphics, "???", xPos2 + 9, 84);
		}
		else
		{
			bitmapFont.drawString(graphics, keyCodeToName(midlet.fireKeyCode), xPos2 + 9, 84);
		}

		bitmapFont.drawStringRight(graphics, "ALT. FIRE =", xPos2, 94);
		String altFireKeysText;
		if (midlet.altfireKeyCode == SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE)
		{
			altFireKeysText = "???";
		}
		else
		{
			altFireKeysText = keyCodeToName(midlet.altfireKeyCode);
		}
		// Both keys of the row are shown, first and second, joined by "or".
		altFireKeysText = new StringBuffer().append(altFireKeysText).append(" or ").toString();

		if (midlet.altfireKeyCodeSec == SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE)
		{
			altFireKeysText = new StringBuffer().append(altFireKeysText).append("???").toString();
		}
		else
		{
			altFireKeysText = new StringBuffer().append(altFireKeysText).append(keyCodeToName(midlet.altfireKeyCodeSec)).toString();
		}

		bitmapFont.drawString(graphics, altFireKeysText, xPos2 + 9, 94);

		bitmapFont.drawStringRight(graphics, "SPEC. FIRE =", xPos2, 104);
		String specFireKeysText;
		if (midlet.specfireKeyCode == SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE)
		{
			specFireKeysText = "???";
		}
		else
		{
			specFireKeysText = keyCodeToName(midlet.specfireKeyCode);
		}
		specFireKeysText = new StringBuffer().append(specFireKeysText).append(" or ").toString();

		if (midlet.specfireKeyCodeSec == SpaceFalconCommanderDemo.UNASSIGNED_KEYCODE)
		{
			specFireKeysText = new StringBuffer().append(specFireKeysText).append("???").toString();
		}
		else
		{
			specFireKeysText = new StringBuffer().append(specFireKeysText).append(keyCodeToName(midlet.specfireKeyCodeSec)).toString();
		}

		bitmapFont.drawString(graphics, specFireKeysText, xPos2 + 9, 104);

		bitmapFont.drawStringRight(graphics, "EXIT TO MENU =", xPos2, 114);
		bitmapFont.drawString(graphics, "0", xPos2 + 9, 114);

		// Separator line
		graphics.drawLine(0, 129, getWidth(), 129);

		// Explanation text
		String explanationText = "Use joystick or 2 and 8 to move cursor up or down. Press joystick or 5 to select new key. Press 0 to exit menus.";
		bitmapFont.drawWrappedString(graphics, explanationText, 5, 137, getWidth() - 5);

		// Draw menu cursor
		if (300L < (System.currentTimeMillis() - blinkTime))
		{
			blinkCounter++;
			blinkTime = System.currentTimeMillis();
		}

		if ((blinkCounter % 2) == 0)
		{
			// The caret sits one pixel right of the right-aligned labels.
			bitmapFont.drawCaret(graphics, 127, xPos2 + 1, 24 + 10 * cursorField);
		}

		// If user can select a new key, show dialog
		if (awaitingKey)
		{
			// While awaitingKey, a box over the rows blinks PRESS A KEY in step with the caret.
			graphics.setColor(21, 28, 50);
			graphics.fillRoundRect(30, 55, getWidth() - 60, 30, 5, 5);
			graphics.setColor(60, 75, 136);
			graphics.drawRoundRect(30, 55, getWidth() - 60, 30, 5, 5);
			if ((blinkCounter % 2) == 0)
			{
				xPos = (getWidth() - bitmapFont.measureString("PRESS A KEY")) / 2;
				bitmapFont.drawString(graphics, "PRESS A KEY", xPos, 65);
			}
		}
	}

	/**
	 * Asks whether to submit the score. The Yes and No rows at 125 and 137 match cursorField 0 and
	 * 1.
	 */
	private void drawNewHighscoreScreen()
	{
		// New highscore screen title
		int xPos = (getWidth() - bitmapFont.measureString("NEW HIGHSCORE")) / 2;
		bitmapFont.drawString(graphics, "NEW HIGHSCORE", xPos, 3);

		// Separator line
		graphics.setColor(115, 113, 115);
		graphics.drawLine(0, 14, getWidth(), 14);

		// Highscore upload question
		String questionText = "You have a new high score! Do you want to submit your high score to the online Hall of Fame, so you can compete against other Space Falcon Commander players around the world?";
		bitmapFont.drawWrappedString(graphics, questionText, 5, 23, getWidth() - 5);

		// Yes/No choices
		int xPos2 = (getWidth() / 2) - 20;
		bitmapFont.drawString(graphics, "Yes", xPos2, 125);
		bitmapFont.drawString(graphics, "No", xPos2, 137);

		// Draw menu cursor
		if (300L < (System.currentTimeMillis() - blinkTime))
		{
			blinkCounter++;
			blinkTime = System.currentTimeMillis();
		}

		if ((blinkCounter % 2) == 0)
		{
			bitmapFont.drawCaret(graphics, 127, xPos2 - 10, 125 + 12 * cursorField);
		}
	}

	/**
	 * Shown when submitting without an account. Ok leads to create-account screen 5, Cancel to the
	 * main menu.
	 */
	private void drawAccountScreen()
	{
		// New highscore screen title
		int xPos = (getWidth() - bitmapFont.measureString("NEW HIGHSCORE")) / 2;
		bitmapFont.drawString(graphics, "NEW HIGHSCORE", xPos, 3);

		// Separator line
		graphics.setColor(115, 113, 115);
		graphics.drawLine(0, 14, getWidth(), 14);

		// Info text
		String infoText = "You will need to create an account first with a unique user name. There is only one score allowed for each player and this is done to prevent 4-5 people taking up all the Hall of Fame lists.";
		bitmapFont.drawWrappedString(graphics, infoText, 5, 23, getWidth() - 5);

		// Ok/Cancel choices
		int xPos2 = (getWidth() / 2) - 20;
		bitmapFont.drawString(graphics, "Ok", xPos2, 125);
		bitmapFont.drawString(graphics, "Cancel", xPos2, 137);

		// Draw menu cursor
		if (300L < (System.currentTimeMillis() - blinkTime))
		{
			blinkCounter++;
			blinkTime = System.currentTimeMillis();
		}

		if ((blinkCounter % 2) == 0)
		{
			bitmapFont.drawCaret(graphics, 127, xPos2 - 10, 125 + 12 * cursorField);
		}
	}

	/**
	 * First menu after loading. The rows sit 20 and 32 pixels below the question, which is 20
	 * pixels above mid-height.
	 */
	private void drawMusicPrompt()
	{
		// Music question
		String questionText = "Enable music?";
		int xPos = (getWidth() - bitmapFont.measureString(questionText)) / 2;
		int yPos = (height / 2) - 20;

		bitmapFont.drawString(graphics, questionText, xPos, yPos);

		// Yes/No choices
		int xPos2 = (getWidth() / 2) - 20;
		yPos += 20;
		bitmapFont.drawString(graphics, "Yes", xPos2, yPos);
		bitmapFont.drawString(graphics, "No", xPos2, yPos + 12);

		// Draw menu cursor
		if (300L < (System.currentTimeMillis() - blinkTime))
		{
			blinkCounter++;
			blinkTime = System.currentTimeMillis();
		}

		if ((blinkCounter % 2) == 0)
		{
			bitmapFont.drawCaret(graphics, 127, xPos2 - 10, yPos + 12 * cursorField);
		}
	}

	/**
	 * MIDP defines KEY_NUM0 to KEY_NUM9 as the codes of the digit characters, so the cast gives
	 * the digit. Star and pound map to their symbols, and any other code, including the unassigned
	 * marker, maps to "0".
	 */
	private static String keyCodeToName(int keyCode)
	{
		String keyName = "0";

		switch (keyCode)
		{
			case KEY_NUM0 :
			case KEY_NUM1 :
			case KEY_NUM2 :
			case KEY_NUM3 :
			case KEY_NUM4 :
			case KEY_NUM5 :
			case KEY_NUM6 :
			case KEY_NUM7 :
			case KEY_NUM8 :
			case KEY_NUM9 :
				keyName = String.valueOf((char)keyCode);
				break;

			case KEY_STAR :
				keyName = "*";
				break;

			case KEY_POUND :
				keyName = "#";
				break;

			default :
				keyName = "0";
				break;
		}

		return keyName;
	}

	/**
	 * Moves the selection down and wraps: 3 rows on screen 1, 9 on screen 2, 4 on screen 5 and 2
	 * on screens 7 to 11. Screen 0 asks the menu item to move, and screen 6 flips iconIndex.
	 */
	public final void moveCursorDown()
	{
		switch (currentScreen)
		{
			case 0 :
				if (currentItem != null)
					currentItem.selectNext();
				break;

			case 1 :
				cursorField++;
				if (cursorField > 2)
					cursorField = 0;
				break;

			case 2 :
				cursorField++;
				if (cursorField > 8)
					cursorField = 0;
				break;

			case 5 :
				cursorField++;
				if (cursorField > 3)
					cursorField = 0;
				// A move to another field ends the character being cycled.
				tapCount = 0;
				break;

			case 6 :
				if (iconIndex == 0)
					iconIndex = 1;
				else
					iconIndex = 0;
				break;

			case 7 :
			case 8 :
			case 9 :
			case 10 :
			case 11 :
				cursorField++;
				if (cursorField > 1)
					cursorField = 0;
				break;
		}
		
		// Restarting the caret animation shows the carets at their inner position right after a
		// move.
		markerFrame = 1;
		lastAnimTime = System.currentTimeMillis();
	}

	/**
	 * Mirror of moveCursorDown, wrapping from the first row to the last.
	 */
	private void moveCursorUp()
	{
		switch (currentScreen)
		{
			case 0 :
				if (currentItem != null)
					currentItem.selectPrevious();
				break;

			case 1 :
				cursorField--;
				if (cursorField < 0)
					cursorField = 2;
				break;

			case 2 :
				cursorField--;
				if (cursorField < 0)
					cursorField = 8;
				break;

			case 5 :
				cursorField--;
				if (cursorField < 0)
					cursorField = 3;
				// A move to another field ends the character being cycled.
				tapCount = 0;
				break;

			case 6 :
				if (iconIndex == 0)
					iconIndex = 1;
				else
					iconIndex = 0;
				break;

			case 7 :
			case 8 :
			case 9 :
			case 10 :
			case 11 :
				cursorField--;
				if (cursorField < 0)
					cursorField = 1;
				break;
		}
		
		markerFrame = 1;
		lastAnimTime = System.currentTimeMillis();
	}

	/**
	 * Runs the action for the highlighted row of the current screen; the meaning of cursorField
	 * depends entirely on currentScreen.
	 */
	private void activateItem()
	{
		switch (currentScreen)
		{
			case 0 :
				if (currentItem != null && currentItem.selectedEntry() != null)
					midlet.OnMenuItemAction(currentItem.selectedEntry().actionId);
				break;

			case 5 :
				if (cursorField == 3)
				{
					if (request.isRunning())
						request.cancel();
					statusMessage = "";
					setScreen((byte)1);
				}
				else if (cursorField == 2)
				{
					// Registration needs a user name of at least 2 characters, a password of at
					// least 4 and no running request; otherwise selecting does nothing.
					if (!request.isRunning() && userNameBuffer.length() >= 2 && passwordBuffer.length() >= 4)
					{
						request.postData = new StringBuffer().append("action=register&username=").append(userNameBuffer.toString()).append("&password=").append(passwordBuffer.toString()).toString();
						request.start();
					}
				}
				break;

			case 1 :
				if (cursorField == 0)
				{
					if (request.isRunning())
						request.cancel();
					midlet.OnShowMainMenu();
				}
				else
				{
					// With an account, rows 1 and 2 start a submit or a fetch, and requestKind
					// tells the poll how to read the reply. Without one, a fetch is still allowed,
					// but a submit sends the player to create-account screen 5.
					if (midlet.isAccountCreated())
					{
						if (!request.isRunning())
						{
							requestKind = cursorField;
							if (cursorField == 1)
							{
								request.postData = new StringBuffer().append("action=submit&username=").append(midlet.userName.toString()).append("&password=").append(midlet.userPassword.toString()).append("&hiscore=").append(String.valueOf(midlet.highScore)).append("&level=").append(String.valueOf(midlet.highScoreLevel)).toString();
							}
							request.start();
						}
					}
					else if (cursorField == 2)
					{
						if (!request.isRunning())
						{
							requestKind = cursorField;
							request.start();
						}
					}
					else
					{
						statusMessage = "You need an online account to submit your high scores";
						setScreen((byte)5);
					}
				}
				break;

			case 7 :
				if (cursorField == 0)
				{
					if (midlet.isAccountCreated())
					{
						// The status is set before switching to screen 1, which shows it while the
						// request runs.
						statusMessage = "Submitting high score...";
						setScreen((byte)1);

						if (!request.isRunning())
						{
							requestKind = 1;
							request.postData = new StringBuffer().append("action=submit&username=").append(midlet.userName.toString()).append("&password=").append(midlet.userPassword.toString()).append("&hiscore=").append(String.valueOf(midlet.highScore)).append("&level=").append(String.valueOf(midlet.highScoreLevel)).toString();
							request.start();
						}
					}
					else
					{
						setScreen((byte)8);
					}
				}
				else
				{
					midlet.OnShowMainMenu();
				}
				break;

			case 2 :
				if (cursorField == 0)
				{
					midlet.optionAutoFire = !midlet.optionAutoFire;
				}
				else if (cursorField == 1)
				{
					midlet.toggleSounds();
				}
				else
				{
					// Rows 2 to 8 wait for the next key press to bind.
					awaitingKey = true;
					if (cursorField == 7)
					{
						altFireToggle++;
					}
					else if (cursorField == 8)
					{
						specFireToggle++;
					}
				}
				break;

			case 8 :
				if (cursorField == 0)
				{
					statusMessage = "You need a free online account to submit the high score";
					setScreen((byte)5);
				}
				else
				{
					midlet.OnShowMainMenu();
				}
				break;

			case 9 :
			{
				if (cursorField == 0)
				{
					midlet.enableSound(true);
				}
				else
				{
					midlet.enableSound(false);
				}

				// After the music choice, the main menu always follows.
				midlet.playMusic();
				midlet.OnShowMainMenu();
				break;
			}

			case 10 :
				if (cursorField == 0)
				{
					setScreen((byte)11);
				}
				else
				{
					midlet.OnShowMainMenu();
				}
				break;

			case 11 :
				if (cursorField == 0)
				{
					midlet.OnOpenBuyLink();
				}
				else
				{
					midlet.OnShowMainMenu();
				}
				break;

			// On screen 6, select only flips iconIndex.
			case 6 :
				if (iconIndex == 0)
				{
					iconIndex = 1;
				}
				else
				{
					iconIndex = 0;
				}
				break;
		}
	}

	// Multi-tap keypad input: tapCount counts the presses of the same key
	private char keypadToChar(int key)
	{
		// Starts from a default code, which is kept for keys and tap counts not listed. Pound is
		// not listed, and keys 1 and star ignore tapCount.
		int ret = 32;
		switch (key)
		{
			// Key 0 gives one code on tap 1 and the default on tap 2.
			case KEY_NUM0 :
				if (tapCount == 1)
					ret = 48;
				else
					ret = 32;
				break;

			case KEY_NUM1 :
				ret = 49;
				break;

			// Keys 2 to 6 and 8 give a distinct code for taps 1 to 4, and keys 7 and 9 for taps 1
			// to 5, matching the max values in keyPressed.
			case KEY_NUM2 :
				if (tapCount == 1)
					ret = 65;
				else if (tapCount == 2)
					ret = 66;
				else if (tapCount == 3)
					ret = 67;
				else if (tapCount == 4)
					ret = 50;
				break;

			case KEY_NUM3 :
				if (tapCount == 1)
					ret = 68;
				else if (tapCount == 2)
					ret = 69;
				else if (tapCount == 3)
					ret = 70;
				else if (tapCount == 4)
					ret = 51;
				break;

			case KEY_NUM4 :
				if (tapCount == 1)
					ret = 71;
				else if (tapCount == 2)
					ret = 72;
				else if (tapCount == 3)
					ret = 73;
				else if (tapCount == 4)
					ret = 52;
				break;

			case KEY_NUM5 :
				if (tapCount == 1)
					ret = 74;
				else if (tapCount == 2)
					ret = 75;
				else if (tapCount == 3)
					ret = 76;
				else if (tapCount == 4)
					ret = 53;
				break;

			case KEY_NUM6 :
				if (tapCount == 1)
					ret = 77;
				else if (tapCount == 2)
					ret = 78;
				else if (tapCount == 3)
					ret = 79;
				else if (tapCount == 4)
					ret = 54;
				break;

			case KEY_NUM7 :
				if (tapCount == 1)
					ret = 80;
				else if (tapCount == 2)
					ret = 81;
				else if (tapCount == 3)
					ret = 82;
				else if (tapCount == 4)
					ret = 83;
				else if (tapCount == 5)
					ret = 55;
				break;

			case KEY_NUM8 :
				if (tapCount == 1)
					ret = 84;
				else if (tapCount == 2)
					ret = 85;
				else if (tapCount == 3)
					ret = 86;
				else if (tapCount == 4)
					ret = 56;
				break;

			case KEY_NUM9 :
				if (tapCount == 1)
					ret = 87;
				else if (tapCount == 2)
					ret = 88;
				else if (tapCount == 3)
					ret = 89;
				else if (tapCount == 4)
					ret = 90;
				else if (tapCount == 5)
					ret = 57;
				break;

			case KEY_STAR :
				ret = 95;
				break;
		}

		return (char)ret;
	}

	/**
	 * Switches to a menu screen, stored in currentScreen, and resets every per-screen cursor, blink
	 * and key-binding flag, so no screen inherits the previous screen's selection.
	 */
	public final void setScreen(byte menuIndex)
	{
		// Every menu screen runs in state 2, so calling this also ends play.
		state = 2;
		currentScreen = menuIndex;
		this.cursorField = 0;
		// 127 marks that no request kind is set.
		requestKind = 127;
		blinkCounter = 0;
		blinkTime = System.currentTimeMillis();
		awaitingKey = false;
		altFireToggle = 0;
		specFireToggle = 0;
		iconIndex = 0;
		// Entering screen 5 empties both text fields.
		if (currentScreen == 5)
		{
			if (userNameBuffer.length() > 0)
				userNameBuffer.delete(0, userNameBuffer.length());
			if (passwordBuffer.length() > 0)
				passwordBuffer.delete(0, passwordBuffer.length());
		}
	}

	public final void beginTransition()
	{
		// State 1 ignores keys and spawns nothing. The clock is stamped so the next update
		// measures from now.
		state = 1;
        frameStartTime = System.currentTimeMillis();
	}

    public final void selectItem(byte id)
    {
        // Looks up the item with id 0, then selects its first entry and steps scrollSteps entries
        // down.
        this.currentItem = findItem((byte)0);
        if(this.currentItem != null)
        {
            if(this.scrollSteps == -1)
            {
                this.currentItem.selectFirst();
            } else
            {
                int steps = this.scrollSteps;
                MenuItem item = this.currentItem;
                item.selectFirst();
                for(int index = 0; index < steps; index++)
                    item.selectNext();

            }
        }
        currentScreen = 0;
    }

    public final void addMenuItem(byte id)
    {
        // Items are created with id 0 and pushed to the front of the list.
        MenuItem item = new MenuItem(this, (byte)0);
        if(this.firstItem != null)
        {
            item.setNext(this.firstItem);
        }
        this.firstItem = item;
    }

    public final void resetItemAlignment(byte id, byte flag)
    {
        MenuItem item;
        // Sets alignment 0, which drawMainMenu draws centred.
        if((item = this.findItem((byte)0)) != null)
        {
            item.alignment = 0;
        }
    }

    public final void setItemPosition(byte id, int x, int y)
    {
        MenuItem item;
        // x and y are stored as fractions that drawMainMenu scales by the screen size in fixed
        // point.
        if((item = this.findItem((byte)0)) != null)
        {
            item.relX = x;
            item.relY = y;
        }
    }

    public final void setItemWidth(byte id, int width, int secondValue)
    {
        MenuItem item;
        // Only the first value is stored, as relWidth.
        if((item = this.findItem((byte)0)) != null)
        {
            item.relWidth = width;
        }
    }

    private MenuItem findItem(byte id)
    {
        MenuItem item;
        // Linear search from firstItem; returns null when no id matches.
        for(item = this.firstItem; item != null; item = item.getNext())
            if(item.id == id)
                return item;
        return null;
    }

    public final void setItemText(byte id, byte param, String text)
    {
        // The result of findItem is used directly, so an id-0 item must have been added first.
        MenuItem item;
        (item = findItem((byte)0)).setText(param, text);
    }

    public final void setItemVisible(byte id, byte param, boolean visible)
    {
        // Changes the visibility of sprite 1 of the id-0 item, which must exist.
        MenuItem item;
        Sprite sprite;
        (sprite = (item = findItem((byte)0)).getSprite((byte)1)).visible = visible;
    }

}
