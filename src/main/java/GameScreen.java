import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Main game canvas. Holds the canvas state, the sprite, list and font resources, and
// the input and game-state fields; the single instance is reachable through getInstance().
public final class GameScreen extends GameCanvas implements Runnable
{

    private static GameScreen instance;
    private SpaceFalconCommanderDemo midlet;
    private Graphics graphics;
    private Thread gameThread;
    private int screenWidth;
    private int height;
    private long frameStartTime;
    private int frameCount;
    private long elapsedTime;
    private boolean paused;
    private boolean running;
    public byte state;
    private long stateStartTime;
    private int elapsedTime2;
    private int killCount;
    private int cursorX;
    private int cursorY;
    private int enemiesKilled;
    private int levelIndex;
    private int coins;
    private int ammo;
    private int comboCount;
    public int difficulty;
    private byte messageType;
    private String errorMessage;
    private byte messageFrames;
    private long messageStart;
    private int sceneWidth;
    private long featureStart;
    private long levelStart;
    private byte achievementType;
    private long achievementStart;
    private byte bonusPhase;
    private byte bonusCounter;
    private long bonusStartTime;
    private int maxEnemies;
    private ImageStrip backgroundLayer;
    private ImageStrip infoBarFrame;
    private ImageStrip infoBarCap;
    private ImageStrip cloudLayer;
    private ImageStrip bombIcons;
    private ImageStrip background;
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
    private Cursor cursor;
    private ImageStrip overlayIcon;
    private int livesRemaining;
    private boolean hasNewHighscore;
    private int score;
    private int bulletCount;
    private int actionTimer;
    private long bonusStartTick;
    private long bonusElapsed;
    private boolean bonusActive;
    private byte inputDirection;
    public byte fireLevel;
    public byte bonusWeapon;
    private boolean hideHud;
    private long fireTimer;
    private boolean autoAim;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean laserActive;
    public boolean autoFire;
    public boolean firePressed;
    public boolean altFirePressed;
    public boolean beamActive;
    public byte altWeapon;
    public byte altWeaponAmmo;
    public byte difficulty2;
    private int frameCount2;
    private int frameDelay;
    private int spawnInterval;
    private long lastEventTime;
    private int bonus1Timer;
    private int bonus2Timer;
    private int bonusInterval;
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
    private byte comboState;
    private int chainCount;
    private long chainTimer;
    private byte comboState2;
    private short combo;
    private short comboB;
    private short comboC;
    private short comboD;
    private short comboE;
    private short comboF;
    private byte animFrame2;
    private long animTimer;
    private boolean exploding;
    private int bossHealth;
    private long bossTimer;
    private boolean bossActive;
    private short bonusLevel;
    private byte bossPhase;
    public boolean doubleBonus;
    private MenuItem firstItem;
    private MenuItem currentItem;
    private HttpRequest request;
    private ImageStrip background2;
    private int phaseCounter;
    private long animInterval;
    private long lastAnimTime;
    public String statusMessage;
    /**
     * The name and password buffers are created once with the screen and are meant to be reused as
     * text is entered, not reallocated per key.
     */
    private StringBuffer userNameBuffer = new StringBuffer();
    private StringBuffer passwordBuffer = new StringBuffer();
    private byte fontIndex;
    public int scrollSteps;
    private byte blinkCounter;
    private long blinkTime;
    private byte cursorField;
    private byte engineState;
    private boolean dirty;
    private byte altFireToggle;
    private byte specFireToggle;
    private byte animState;
    private long lastCharKeyTime;
    private int pendingCount;
    private byte alphaLevel;
    private String[] keyNames;
    private String[] labelTexts;
    private byte iconIndex;
    private byte weaponLevel;
    private Image splashImage;
    private boolean assetsLoaded;

    public GameScreen()
    {
        // Passing false keeps the standard key events delivered to the canvas, so key handlers
        // still fire rather than input being read only through polled key states.
        super(false);
        frameStartTime = 0L;
        frameCount = 0;
        elapsedTime = 0L;
        running = false;
        state = 0;
        sceneWidth = 300;
        maxEnemies = 300;
        altWeapon = 0;
        // The alternate weapon starts with five rounds.
        altWeaponAmmo = 5;
        difficulty2 = 0;
        // Spawn and bonus intervals are in milliseconds: a spawn every 1000 ms and a bonus every
        // 10000 ms.
        spawnInterval = 1000;
        bonusInterval = 10000;
        bossHealth = 2000;
        phaseCounter = 1;
        // Animation advances at most once every 200 ms, about five frames per second.
        animInterval = 200L;
        // -1 is the starting value for scroll steps before any scroll has been set.
        scrollSteps = -1;
        // Both arrays have ten slots whose entries start as null; code reading them must handle
        // unset entries.
        keyNames = new String[10];
        labelTexts = new String[10];
        weaponLevel = 0;
        assetsLoaded = false;
        // The static reference is set inside the constructor, so getInstance() returns null until
        // the first GameScreen is built, and a second construction replaces the earlier instance.
        instance = this;
        midlet = SpaceFalconCommanderDemo.getMIDlet();
        // The off-screen Graphics is fetched once and kept for the life of the canvas; drawing
        // goes through it and is shown only when the buffer is flushed.
        graphics = getGraphics();
        // This must run after getMIDlet() can return a live MIDlet; constructing the screen before
        // the MIDlet exists leaves the font lookup without a target.
        bitmapFont = SpaceFalconCommanderDemo.getMIDlet().getDefaultBitmapFont();
        request = new HttpRequest();
        // The frame delay is held in the FixedMath fixed-point format, not as plain milliseconds,
        // so anything comparing it against a raw millisecond count has to convert one side first.
        frameDelay = FixedMath.toFixed(20);
    }

    /**
     * Returns the most recently constructed screen, or null when none has been created yet.
     */
    public static final GameScreen getInstance()
    {
        return instance;
    }

}
