import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable
{
	private static GameScreen instance;
	private SpaceFalconCommanderDemo midlet;
	private Graphics graphics;

	private Thread gameThread;
	private int screenWidth;
	private int height;
	private int frameCount = 0;
	private long elapsedTime = 0;

	public byte state = 0;
	private long stateStartTime;

	private int elapsedTime2;
	private int killCount;
	private int cursorX;

	private int levelIndex;
	private int comboCount;
	private String infoText;
	private int spawnDelay = 300;
	private int fireDelay = 300;

	private ImageStrip background_1;
	private ImageStrip background_2;
	private ImageStrip background_3;
	private ImageStrip background_4;
	private ImageStrip background_5;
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
	private boolean hasNewHighscore;
	public boolean soundEnabled;
	private int chainCount;

	private HttpRequest request;
	private ImageStrip menuBackground;

	public String statusMessage;
	private StringBuffer userNameBuffer = new StringBuffer();
	private StringBuffer passwordBuffer = new StringBuffer();

	private byte fontIndex;
	private byte blinkCounter;
	private long blinkTime;
	private byte cursorField;
	private byte engineState;
	private byte animState;
	private long lastCharKeyTime;
	private byte alphaLevel;
	private String[] keyNames = new String[10];
	private String[] labelTexts = new String[10];
	private byte drawMode = 0;
	private Image splashImage;
	private boolean assetsLoaded = false;

	public final void run()
	{
		// Assets load only once per GameScreen. Later calls to run() skip straight to the main
		// loop.
		if (!assetsLoaded)
		{
			// drawMode picks which loading stage drawScreen shows: 0 before the splash images
			// load, 1 with them loaded, and 2 while the game assets load.
			this.drawMode = 0;
			this.updateScreenSize();
			this.drawScreen();

			GameScreen gs = this;
			try
			{
				Image wholeSheet;
				Animation mgAnim = new Animation(1);
				// Each sheet loads in its own try block, so a missing image only logs a message;
				// its field stays null and loading goes on with the next sheet.
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/splash.png"), 0, 0, 1, 1, wholeSheet.getWidth(), wholeSheet.getHeight()), 0);
				gs.background_1 = new ImageStrip(mgAnim, 0, 0);
			} catch (IOException e){
				System.out.println("unable to load image");
			}
			
			try
			{
				gs.splashImage = Image.createImage("/rtg.png");
			}
			catch (IOException e)
			{
				System.out.println("unable to load image");
			}

			this.drawMode = 1;
			this.updateScreenSize();
			this.drawScreen();

			try
			{
				synchronized (this)
				{
					// The splash image stays up for 1500 ms. An interrupt just cuts the wait
					// short.
					this.wait(1500);
				}
			}
			catch(InterruptedException e)
			{}

			this.drawMode = 2;
			this.drawScreen();
			// The splash image is dropped once it is no longer shown, so its memory can be
			// reclaimed.
			this.splashImage = null;
			final long startTime = System.currentTimeMillis();
			
			final GameScreen gs2 = this;
			this.updateScreenSize();
			
			try {
				Image wholeSheet;
				Animation mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/mmbg.png"), 0, 0, 1, 1, wholeSheet.getWidth(), wholeSheet.getHeight()), 0);
				gs2.menuBackground = new ImageStrip(mgAnim2, 0, 0);
			}
			catch (IOException e)
			{
				System.out.println("unable to load image");
			}
	
			try
			{
				Image wholeSheet;
				Animation mgAnim;
				final int detailLevel;
				(mgAnim = new Animation(detailLevel = 1)).addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/infobar.png"), 0, 0, 1, 1, 15, 15), 0);
				gs2.background_2 = new ImageStrip(mgAnim, 0, 0);
				(mgAnim = new Animation(detailLevel)).addSequence(Animation.sliceFrames(wholeSheet, 15, 0, 4, 1, 12, 14), 0);
				gs2.background_3 = new ImageStrip(mgAnim, 0, 0);
				(mgAnim = new Animation(detailLevel)).addSequence(Animation.sliceFrames(wholeSheet, 0, 15, 1, 1, 53, 7), 0);
				gs2.background_4 = new ImageStrip(mgAnim, 0, 0);
				(mgAnim = new Animation(detailLevel)).addSequence(Animation.sliceFrames(wholeSheet, 53, 15, 2, 1, 4, 4), 0);
				gs2.background_5 = new ImageStrip(mgAnim, 0, 0);
				(mgAnim = new Animation(detailLevel)).addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/stars.png"), 0, 0, 4, 2, 3, 3), 0);
				gs2.background = new ImageStrip(mgAnim, 0, 0);
			} catch (IOException e) {
				System.out.println("unable to load image");
			}

			try
			{
				Image wholeSheet;
				Animation mgAnim;
				(mgAnim = new Animation(2)).addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/player.png"), 0, 0, 3, 1, 24, 18), 0);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 72, 0, 2, 1, 7, 16), 0);
				gs2.cursor = new Cursor();
				gs2.cursor.setAnimation(mgAnim);
				(mgAnim = new Animation(1)).addSequence(Animation.sliceFrames(wholeSheet = Image.createImage("/shield.png"), 0, 0, 2, 1, 36, 36), 100);
				gs2.overlayIcon = new ImageStrip(mgAnim, 0, 0);
			} catch (IOException e) {
				System.out.println("unable to load image");
			}

			try
			{
				final Image wholeSheet = Image.createImage("/bullets.png");
				Animation mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 0, 1, 1, 6, 6), 0);
				// Every pool is created up front with a fixed size, e.g. 20 basic bullets. The
				// pool size caps how many of that entity can be on screen at once.
				Enemy[] entityBuffer = new Enemy[20];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 0);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.basicBullets = new EntityList(entityBuffer);
				// One animation here holds 8 sequences, each a single 12x12 frame, so this entity
				// type chooses its look by sequence index.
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
				entityBuffer = new Enemy[15];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 1);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.enemies = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 18, 0, 2, 1, 6, 12), 150);
				entityBuffer = new Enemy[3];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 2);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.enemyPool = new EntityList(entityBuffer);
				final Image wholeSheet2 = Image.createImage("/electro.png");
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet2, 0, 0, 1, 2, 114, 19), 150);
				entityBuffer = new Enemy[3];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 3);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.bombs = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 0, 6, 1, 1, 6, 6), 0);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 4);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.lightEnemies = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 6, 0, 1, 1, 6, 6), 0);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 5);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.debrisPool = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 6, 6, 1, 1, 6, 6), 0);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 6);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.bombSprites = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 12, 0, 1, 1, 6, 6), 0);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 7);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.logoSprite = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 12, 6, 1, 1, 6, 6), 0);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 8);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.alienSprites = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 42, 0, 2, 1, 6, 9), 200);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 9);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.arrowSprite = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 54, 0, 2, 1, 6, 9), 200);
				entityBuffer = new Enemy[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 10);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.ghostEnemies = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 30, 0, 2, 1, 6, 12), 150);
				entityBuffer = new Enemy[5];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Enemy((byte) 11);
					entityBuffer[i].setAnimation(mgAnim2);
				}
				gs2.debrisSprites = new EntityList(entityBuffer);
				(mgAnim2 = new Animation(1)).addSequence(Animation.sliceFrames(wholeSheet, 24, 12, 3, 1, 12, 12), 300);
				final Cursor2[] entityBuffer2 = new Cursor2[15];
				for (int i = 0; i < entityBuffer2.length; ++i)
				{
					entityBuffer2[i] = new Cursor2((byte) 1);
					entityBuffer2[i].setAnimation(mgAnim2);
				}
				gs2.frameSprite = new EntityList(entityBuffer2);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet, 0, 12, 2, 1, 12, 12), 200);
				final EnemySprite[] entityBuffer3 = new EnemySprite[2];
				for (int i = 0; i < entityBuffer3.length; ++i)
				{
					entityBuffer3[i] = new EnemySprite((byte) 1);
					entityBuffer3[i].setAnimation(mgAnim2);
				}
				gs2.cannonTowers = new EntityList(entityBuffer3);
			}
			catch (IOException e)
			{
				System.out.println("unable to load image");
			}

			try
			{
				final Image wholeSheet = Image.createImage("/powerups.png");
				Animation mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 0, 1, 3, 16, 16), 400);
				Actor[] entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 2);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.barracks = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 16, 0, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 3);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.effectPoolThree = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 48, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 4);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.effectPoolFour = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 16, 48, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 5);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.effectPoolFive = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 32, 48, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 6);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.crateSprite = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 48, 0, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 1);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.blasts = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 48, 48, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 7);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.effectPoolSeven = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 32, 0, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 8);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.droneSprite = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 64, 0, 1, 3, 16, 16), 400);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 9);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.beamSprite = new EntityList(entityBuffer);
				final Image wholeSheet2 = Image.createImage("/bonusweapon.png");
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet2, 0, 0, 2, 1, 23, 23), 200);
				entityBuffer = new Actor[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Actor((byte) 11);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.bonusWeaponPool = new EntityList(entityBuffer);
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
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet2, 80, 22, 2, 1, 20, 20), 200);
				EnemySprite[] entityBuffer = new EnemySprite[8];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 0);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.arrowTowers = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 80, 48, 1, 1, 28, 16), 0);
				entityBuffer = new EnemySprite[7];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 2);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.enemyGroupA = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 96, 0, 1, 3, 16, 16), 150);
				entityBuffer = new EnemySprite[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 3);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.enemyGroupB = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 0, 3, 1, 16, 16), 0);
				entityBuffer = new EnemySprite[15];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 4);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.ammoSprite = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 48, 0, 3, 1, 16, 16), 0);
				entityBuffer = new EnemySprite[20];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 5);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.asteroidSprite = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 16, 3, 1, 16, 16), 0);
				entityBuffer = new EnemySprite[25];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 6);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.accountPanel = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 48, 16, 3, 1, 16, 16), 0);
				entityBuffer = new EnemySprite[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 7);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.enemyGroupF = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 32, 1, 1, 16, 16), 0);
				entityBuffer = new EnemySprite[20];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 8);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.alienSprite = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 16, 32, 2, 1, 24, 16), 200);
				entityBuffer = new EnemySprite[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 9);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.debrisSprite = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 64, 32, 2, 1, 16, 16), 200);
				entityBuffer = new EnemySprite[20];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 10);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.boltTowers = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 48, 4, 1, 20, 20), 500);
				entityBuffer = new EnemySprite[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 11);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.coinSprite = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet2, 80, 0, 1, 1, 40, 22), 0);
				entityBuffer = new EnemySprite[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 12);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.catapultTowers = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet2, 0, 0, 1, 2, 40, 22), 200);
				entityBuffer = new EnemySprite[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 13);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.ballistaTowers = new EntityList(entityBuffer);
				mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet2, 40, 0, 1, 2, 40, 22), 300);
				entityBuffer = new EnemySprite[2];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new EnemySprite((byte) 14);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.earthTowers = new EntityList(entityBuffer);
				final Image wholeSheet3 = Image.createImage("/boss.png");
				// The four boss slots get separate type codes 15 to 18. Slot 3 carries three
				// sequences of different frame sizes.
				entityBuffer = new EnemySprite[4];
				Animation mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet3, 0, 0, 1, 1, 60, 38), 0);
				entityBuffer[0] = new EnemySprite((byte) 15);
				entityBuffer[0].setAnimation(mgAnim2);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet3, 0, 38, 1, 1, 60, 38), 0);
				entityBuffer[1] = new EnemySprite((byte) 16);
				entityBuffer[1].setAnimation(mgAnim2);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet3, 0, 76, 1, 1, 60, 38), 0);
				entityBuffer[2] = new EnemySprite((byte) 17);
				entityBuffer[2].setAnimation(mgAnim2);
				mgAnim2 = new Animation(1);
				final Image[] frameBuffer9 = Animation.sliceFrames(wholeSheet3, 60, 36, 1, 1, 36, 36);
				final Image[] frameBuffer10 = Animation.sliceFrames(wholeSheet3, 60, 0, 1, 1, 42, 36);
				final Image[] frameBuffer11 = Animation.sliceFrames(wholeSheet3, 60, 92, 1, 1, 42, 36);
				mgAnim2.addSequence(frameBuffer9, 0);
				mgAnim2.addSequence(frameBuffer10, 0);
				mgAnim2.addSequence(frameBuffer11, 0);
				entityBuffer[3] = new EnemySprite((byte) 18);
				entityBuffer[3].setAnimation(mgAnim2);
				gs2.bossPool = new EntityList(entityBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet3, 60, 72, 4, 1, 8, 8), 0);
				Enemy[] bulletBuffer = new Enemy[20];
				for (int i = 0; i < bulletBuffer.length; ++i)
				{
					bulletBuffer[i] = new Enemy((byte) 12);
					bulletBuffer[i].setAnimation(mgAnim2);
				}
				gs2.bossBulletsA = new EntityList(bulletBuffer);
				mgAnim2 = new Animation(1);
				mgAnim2.addSequence(Animation.sliceFrames(wholeSheet3, 60, 80, 2, 1, 8, 12), 150);
				bulletBuffer = new Enemy[2];
				for (int i = 0; i < bulletBuffer.length; ++i)
				{
					bulletBuffer[i] = new Enemy((byte) 13);
					bulletBuffer[i].setAnimation(mgAnim2);
				}
				gs2.backButtonSprite = new EntityList(bulletBuffer);
			}
			catch (IOException e)
			{
				System.out.println("unable to load image");
			}

			try
			{
				final Image wholeSheet = Image.createImage("/explosion.png");
				Animation mgAnim = new Animation(1);
				mgAnim.addSequence(Animation.sliceFrames(wholeSheet, 0, 0, 3, 3, 40, 40), 300);
				final Cursor2[] entityBuffer = new Cursor2[10];
				for (int i = 0; i < entityBuffer.length; ++i)
				{
					entityBuffer[i] = new Cursor2((byte) 0);
					entityBuffer[i].setAnimation(mgAnim);
				}
				gs2.clouds = new EntityList(entityBuffer);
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
			// The loading screen stays up for at least 2000 ms from the start of asset loading.
			// For example, if loading took 700 ms, the code waits a further 1300 ms.
			if ((endTime = System.currentTimeMillis()) - startTime < 2000L)
			{
				try
				{
					synchronized (this)
					{
						this.wait(2000L - (endTime - startTime));
					}
				}
				catch (InterruptedException e){}
			}

			// After loading, the app moves to screen 9, which is drawn by drawMusicPrompt.
			this.setScreen((byte) 9);
		}

		// Runs until gameThread is replaced or cleared; another thread stops this loop by changing
		// that field, so the check compares against the thread captured at entry.
		for (Thread idt = Thread.currentThread(); idt == gameThread;)
		{
			final long startTime = System.currentTimeMillis();
			this.updateScreenSize();
			// State 0 skips all work and the frame-pacing wait below, so while in this state the
			// loop spins without sleeping.
			if (state == 0)
			{
				continue;
			}
			// State 4 lasts 3000 ms measured on elapsedTime2; it then goes to state 6 when
			// chainCount is the marker -999, otherwise to state 5. stateStartTime is reset so the
			// next state measures from this moment.
			if (state == 4)
			{
				if (elapsedTime2 - stateStartTime > 3000L)
				{
					stateStartTime = elapsedTime2;
					if (chainCount == -999)
					{
						state = 6;
						// These continue statements skip drawing and the frame wait for this pass,
						// so the new state takes effect at once on the next pass.
						continue;
					}
					state = 5;
					continue;
				}
			}
			else if (state == 5)
			{
				// State 5 lasts 6000 ms, then restarts music and leaves by one of four routes: new
				// highscore with marker leads to screen 10, new highscore without marker goes to
				// the highscore callback, no highscore with marker leads to screen 10, otherwise
				// the main menu.
				if (elapsedTime2 - stateStartTime > 6000L)
				{
					this.midlet.playMusic();
					if (hasNewHighscore)
					{
						if (chainCount == -999)
						{
							this.setScreen((byte) 10);
						}
						else
						{
							this.midlet.OnShowNewHighscore();
						}
					}
					else if (chainCount == -999)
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
			else if (state == 6 && elapsedTime2 - stateStartTime > 15000L)
			{
				stateStartTime = elapsedTime2;
				state = 5;
				continue;
			}

			// State 2 is the menu system: it first polls a pending HTTP request, then redraws the
			// screen chosen by fontIndex.
			if (state == 2)
			{
				final GameScreen gs3 = this;
				// A request is handled only once it is both active and complete; finish() and then
				// clear() make sure each response is acted on a single time.
				if (request.isActive() && gs3.request.isComplete())
				{
					gs3.request.finish();
					if (gs3.fontIndex == 5)
					{
						// On "OK" the typed credentials are copied to the midlet before the screen
						// changes, so later requests use the new account.
						if (gs3.request.response.startsWith("OK"))
						{
							gs3.midlet.userName = gs3.userNameBuffer.toString();
							gs3.midlet.userPassword = gs3.passwordBuffer.toString();
							gs3.setScreen((byte) 1);
						}
						if (gs3.request.response.startsWith("OK"))
						{
							gs3.statusMessage = "Account successfully created";
						}
						else if (gs3.request.response.startsWith("USERNAME_ALREADY_EXISTS"))
						{
							gs3.statusMessage = "Username already exists";
						}
						else
						{
							gs3.statusMessage = "Failed to create account";
						}
						// The raw server response is appended in brackets to every status message,
						// e.g. "Username already exists [USERNAME_ALREADY_EXISTS]".
						gs3.statusMessage = gs3.statusMessage + " [" + gs3.request.response + "]";
						gs3.request.clear();
					}
					else if (gs3.fontIndex == 1 && gs3.engineState != 1)
					{
						gs3.alphaLevel = 0;
						// Any response starting with one of these error prefixes skips parsing, so
						// keyNames and labelTexts keep their earlier contents.
						if (!gs3.request.response.startsWith("ERROR") && !gs3.request.response.startsWith("USER_NOT_SET") && !gs3.request.response.startsWith("INVALID_USER") && !gs3.request.response.startsWith("INVALID_POST"))
						{
							// each entry reads <key>#<label>$
							int frames = 0;
							final StringBuffer titleSurface = new StringBuffer();
							// Worked example: "A#10$B#7$" gives keyNames {"A","B"} and labelTexts
							// {"10","7"}. frames tracks the read position and also steps past each
							// '$'. alphaLevel counts the entries and indexes two arrays of 10, so
							// a response with more than 10 entries overruns them.
							while (true)
							{
								int n = frames;
								while (n < gs3.request.response.length())
								{
									if (gs3.request.response.charAt(n) == '$')
									{
										gs3.labelTexts[gs3.alphaLevel] = titleSurface.toString();
										++frames;
										break;
									}
									if (gs3.request.response.charAt(n) == '#')
									{
										gs3.keyNames[gs3.alphaLevel] = titleSurface.toString();
										if (titleSurface.length() > 0)
										{
											titleSurface.delete(0, titleSurface.length());
										}
									}
									else
									{
										titleSurface.append(gs3.request.response.charAt(n));
									}
									++n;
									++frames;
								}
								++gs3.alphaLevel;
								if (titleSurface.length() > 0)
								{
									titleSurface.delete(0, titleSurface.length());
								}
								// Parsing stops once the read position reaches the last character,
								// which allows one trailing character after the final '$'. The
								// top-scores screen (6) opens only when at least part of the text
								// was parsed.
								if (frames >= gs3.request.response.length() - 1)
								{
									gs3.setScreen((byte) 6);
									break;
								}
							}
						}
						gs3.request.clear();
						gs3.statusMessage = "You can submit your high scores or get the World TOP 10 scores";
					}
				}
				// While editing field 0 or 1 on the account form, a multi-tap key cycle ends after
				// 1000 ms with no key press, so the next press starts a new character.
				if (gs3.fontIndex == 5 && (gs3.cursorField == 0 || gs3.cursorField == 1))
				{
					if (gs3.animState != 0 && System.currentTimeMillis() - gs3.lastCharKeyTime > 1000L)
					{
						gs3.animState = 0;
					}
				}
				// Screen 0 is not cleared first; drawMainMenu is left to paint the whole screen
				// itself.
				if (fontIndex != 0)
				{
					gs3.graphics.setColor(0);
					gs3.graphics.fillRect(0, 0, gs3.screenWidth, gs3.height);
				}
				// 16777215 is 0xFFFFFF, plain white text.
				gs3.graphics.setColor(16777215);
				switch (gs3.fontIndex)
				{
					case 0:
					{
						gs3.drawMainMenu();
						break;
					}
					case 1:
					{
						final GameScreen camera = gs3;
						int scrollHeight = 0;
						int fmt = (gs3.getWidth() - camera.bitmapFont.stringWidth("HIGH SCORE")) / 2;
						camera.bitmapFont.drawString(camera.graphics, "HIGH SCORE", fmt, 3);
						camera.graphics.setColor(115, 113, 115);
						camera.graphics.drawLine(0, 14, camera.getWidth(), 14);
						camera.graphics.drawLine(0, 44, camera.getWidth(), 44);
						scrollHeight = 25;
						String str2 = "High Score " + camera.midlet.highScore;
						fmt = (camera.getWidth() - camera.bitmapFont.stringWidth(str2)) / 2;
						camera.bitmapFont.drawString(camera.graphics, str2, fmt, scrollHeight);
						camera.bitmapFont.drawString(camera.graphics, "Exit To Main Menu", 20, 60);
						camera.bitmapFont.drawString(camera.graphics, "Submit High Score", 20, 72);
						camera.bitmapFont.drawString(camera.graphics, "Get TOP 10 Scores", 20, 84);
						camera.graphics.drawLine(0, 106, camera.getWidth(), 106);
						// The selection marker blinks by toggling every 300 ms. Character 127 is
						// drawn at 12-pixel rows that match the menu lines at y 60, 72 and 84.
						if (300L < System.currentTimeMillis() - camera.blinkTime)
						{
							++camera.blinkCounter;
							camera.blinkTime = System.currentTimeMillis();
						}
						if (camera.blinkCounter % 2 == 0)
						{
							camera.bitmapFont.drawChar(camera.graphics, 127, 10, 60 + 12 * camera.cursorField);
						}
						// Status text follows the request's progress while it is running. When it
						// ends, the response is turned into a message once and then cleared, so
						// the message stays but is not rebuilt.
						if (camera.request.isActive())
						{
							camera.statusMessage = camera.request.statusText;
						}
						else if (camera.request.response != null && camera.request.response.length() > 0)
						{
							if (camera.request.response.startsWith("ERROR") || camera.request.response.startsWith("USER_NOT_SET") || camera.request.response.startsWith("INVALID_POST"))
							{
								if (camera.engineState == 1)
								{
									camera.statusMessage = "Failed to submit high score";
								}
								else
								{
									camera.statusMessage = "Failed to get high scores";
								}
							}
							else if (camera.request.response.startsWith("INVALID_USER"))
							{
								camera.statusMessage = "Invalid username and/or password";
							}
							else if (camera.request.response.startsWith("INVALID_HIGHSCORE_FORMAT"))
							{
								camera.statusMessage = "Invalid high score format";
							}
							else if (camera.engineState == 1)
							{
								camera.statusMessage = "High score sumbitted!";
							}
							else
							{
								camera.statusMessage = "High scores received";
							}
							camera.statusMessage = camera.statusMessage + " [" + camera.request.response + "]";
							camera.request.clear();
						}
						if (camera.statusMessage != null && camera.statusMessage.length() > 0)
						{
							camera.bitmapFont.drawWrapped(camera.graphics, camera.statusMessage, 5, 116, camera.getWidth() - 5);
						}
						// The footer sits 30 pixels above the bottom edge, so it moves with the
						// screen height.
						scrollHeight = camera.getHeight() - 30;
						camera.graphics.setColor(115, 113, 115);
						camera.graphics.drawLine(0, scrollHeight, camera.getWidth(), scrollHeight);
						fmt = (camera.getWidth() - camera.bitmapFont.stringWidth("ONLINE HALL OF FAME")) / 2;
						scrollHeight += 5;
						camera.bitmapFont.drawString(camera.graphics, "ONLINE HALL OF FAME", fmt, scrollHeight);
						fmt = (camera.getWidth() - camera.bitmapFont.stringWidth("www.BluefinSoftworks.example")) / 2;
						scrollHeight += 10;
						camera.bitmapFont.drawString(camera.graphics, "www.BluefinSoftworks.example", fmt, scrollHeight);
						break;
					}
					case 2:
					{
						gs3.drawOptionsScreen();
						break;
					}
					case 3:
					{
						final GameScreen camera = gs3;
						final int fmt = (gs3.getWidth() - camera.bitmapFont.stringWidth("HELP")) / 2;
						camera.bitmapFont.drawString(camera.graphics, "HELP", fmt, 3);
						camera.graphics.setColor(115, 113, 115);
						camera.graphics.drawLine(0, 14, camera.getWidth(), 14);
						camera.getWidth();
						final String str4 = "Use your weapons to survive the alien ships invasion. Use joystick or " + keyCodeToName(camera.midlet.leftKeyCode) + ", " + keyCodeToName(camera.midlet.rightKeyCode) + ", " + keyCodeToName(camera.midlet.upKeyCode) + " and " + keyCodeToName(camera.midlet.downKeyCode) + " to move your ship. " + "Use joystick button or " + keyCodeToName(camera.midlet.fireKeyCode) + " to use the primary weapon, " + keyCodeToName(camera.midlet.altfireKeyCode) + " or " + keyCodeToName(camera.midlet.altfireKeyCodeSec) + " to use the alternate weapon, " + keyCodeToName(camera.midlet.specfireKeyCode) + " or " + keyCodeToName(camera.midlet.specfireKeyCodeSec) + " to use the special weapon when available. Press 0 to exit menus.";
						camera.bitmapFont.drawWrapped(camera.graphics, str4, 5, 22, camera.getWidth() - 5);
						break;
					}
					case 4:
					{
						final GameScreen camera = gs3;
						int scrollHeight = 0;
						int fmt = (gs3.getWidth() - camera.bitmapFont.stringWidth("ABOUT")) / 2;
						camera.bitmapFont.drawString(camera.graphics, "ABOUT", fmt, 3);
						camera.graphics.setColor(115, 113, 115);
						camera.graphics.drawLine(0, 14, camera.getWidth(), 14);
						fmt = (camera.screenWidth - camera.bitmapFont.stringWidth("DEVELOPED BY")) / 2;
						// The ABOUT text begins at a quarter of the screen height and is laid out
						// in fixed steps below that point.
						scrollHeight = camera.height / 4;
						camera.bitmapFont.drawString(camera.graphics, "DEVELOPED BY", fmt, scrollHeight);
						fmt = (camera.screenWidth - camera.bitmapFont.stringWidth("BLUEFIN SOFTWORKS")) / 2;
						scrollHeight += 15;
						camera.bitmapFont.drawString(camera.graphics, "BLUEFIN SOFTWORKS", fmt, scrollHeight);
						fmt = (camera.screenWidth - camera.bitmapFont.stringWidth("www.BluefinSoftworks.example")) / 2;
						scrollHeight += 25;
						camera.bitmapFont.drawString(camera.graphics, "www.BluefinSoftworks.example", fmt, scrollHeight);
						fmt = (camera.screenWidth - camera.bitmapFont.stringWidth("or the WAP site")) / 2;
						scrollHeight += 15;
						camera.bitmapFont.drawString(camera.graphics, "or the WAP site", fmt, scrollHeight);
						fmt = (camera.screenWidth - camera.bitmapFont.stringWidth("wap.BluefinSoftworks.example")) / 2;
						scrollHeight += 15;
						camera.bitmapFont.drawString(camera.graphics, "wap.BluefinSoftworks.example", fmt, scrollHeight);
						fmt = camera.screenWidth - 5;
						scrollHeight = camera.height - 10;
						camera.bitmapFont.drawStringRight(camera.graphics, "1.0.5 DEMO", fmt, scrollHeight);
						break;
					}
					case 5:
					{
						gs3.drawCreateAccount();
						break;
					}
					case 6:
					{
						gs3.drawTopScores();
						break;
					}
					case 7:
					{
						gs3.drawNewHighscoreScreen();
						break;
					}
					case 8:
					{
						gs3.drawAccountScreen();
						break;
					}
					case 9:
					{
						gs3.drawMusicPrompt();
						break;
					}
					case 10:
					{
						final GameScreen camera = gs3;
						final int fmt = (gs3.getWidth() - camera.bitmapFont.stringWidth("BUY FULL GAME")) / 2;
						camera.bitmapFont.drawString(camera.graphics, "BUY FULL GAME", fmt, 3);
						camera.graphics.setColor(115, 113, 115);
						camera.graphics.drawLine(0, 14, camera.getWidth(), 14);
						camera.bitmapFont.drawWrapped(camera.graphics, "Get the full game with 48 levels, 4 bosses, new enemies and unlimited number of invasions! Would you like to buy the full game now for only 2.99 USD?", 5, 23, camera.getWidth() - 5);
						// The Yes/No and OK/Cancel options sit at 120 and 132, so cursorField 0 or
						// 1 picks the marker row.
						final int x = camera.getWidth() / 2 - 20;
						camera.bitmapFont.drawString(camera.graphics, "Yes", x, 120);
						camera.bitmapFont.drawString(camera.graphics, "No", x, 132);
						if (300L < System.currentTimeMillis() - camera.blinkTime)
						{
							++camera.blinkCounter;
							camera.blinkTime = System.currentTimeMillis();
						}
						if (camera.blinkCounter % 2 == 0)
						{
							camera.bitmapFont.drawChar(camera.graphics, 127, x - 10, 120 + 12 * camera.cursorField);
						}
						break;
					}
					case 11:
					{
						final GameScreen camera = gs3;
						final int fmt = (gs3.getWidth() - camera.bitmapFont.stringWidth("BUY FULL GAME")) / 2;
						camera.bitmapFont.drawString(camera.graphics, "BUY FULL GAME", fmt, 3);
						camera.graphics.setColor(115, 113, 115);
						camera.graphics.drawLine(0, 14, camera.getWidth(), 14);
						camera.bitmapFont.drawWrapped(camera.graphics, "The game will now exit and load the Bluefin Softworks store wap page in your web browser...", 5, 23, camera.getWidth() - 5);
						final int x = camera.getWidth() / 2 - 20;
						camera.bitmapFont.drawString(camera.graphics, "OK", x, 120);
						camera.bitmapFont.drawString(camera.graphics, "Cancel", x, 132);
						if (300L < System.currentTimeMillis() - camera.blinkTime)
						{
							++camera.blinkCounter;
							camera.blinkTime = System.currentTimeMillis();
						}
						if (camera.blinkCounter % 2 == 0)
						{
							camera.bitmapFont.drawChar(camera.graphics, 127, x - 10, 120 + 12 * camera.cursorField);
						}
						break;
					}
				}
				// Everything drawn above goes to the off-screen buffer and only appears on screen
				// when it is flushed here.
				gs3.flushGraphics();
			}
			else if (state == 6)
			{
				this.paintDemoScreen();
			}
			else if (state != 5)
			{
				this.update();
				this.updateLevel();
				this.render();
			}
			else
			{
				this.paintBonusScreen();
			}
			// frameCount counts frames in the current one-second window and is reset when the
			// window ends, so it never grows past about one second's worth of frames.
			if (System.currentTimeMillis() - elapsedTime > 1000L)
			{
				elapsedTime = System.currentTimeMillis();
				this.frameCount = 0;
			}
			else
			{
				++this.frameCount;
			}
			// Frame pacing targets 33 ms per frame, about 30 frames per second; a frame that
			// already took 33 ms or more still waits 5 ms so other threads get time.
			final long timeDelta = System.currentTimeMillis() - startTime;
			try
			{
				// wait() must hold this object's monitor, otherwise it throws
				// IllegalMonitorStateException; waiting on this rather than sleeping lets a notify
				// on this object wake the loop early.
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
}
