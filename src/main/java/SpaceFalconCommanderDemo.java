/*
 * Runs the game as a MIDlet that owns one GameScreen, builds its main menu, turns menu choices
 * into screen changes, and keeps settings, stats and one saved game in three RMS record stores.
 * The first startApp call creates the font, screen and menu and shows the splash screen. Later
 * calls restart the music and refresh the main menu. OnAppInited fills the public fields from the
 * stores, and close writes them back before the MIDlet is destroyed. Each store holds a single
 * record with ID 1, laid out as a fixed sequence of DataOutputStream fields, and each load method
 * reads the same fields in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Only one instance is expected: the constructor stores itself in the static field that getMIDlet
 * returns, so other code can reach the settings and save fields without holding a reference.
 */
public class SpaceFalconCommanderDemo extends MIDlet {

	//midlet instance
	private static SpaceFalconCommanderDemo instance;

	//the only game screen
	private GameScreen gameScreen;

	//global bitmap font
	private BitmapFont defaultBitmapFont;

	/**
	 * Set once startApp has built the screen and menu, and cleared by destroyApp; close and
	 * destroyApp check it so they never touch gameScreen before it exists.
	 */
	private boolean appStarted;

	//music stuff
	private Player musicPlayer;
	/**
	 * True from the moment playMusic creates a player until stopMusic releases it; playMusic
	 * creates a new player only while this is false, so repeated calls reuse the same player.
	 */
	private boolean musicPlaying = false;

	/**
	 * Stored as the first byte of the Settings record; playMusic does nothing while this is false.
	 */
	public boolean soundsOn;

	//options
	public boolean optionAutoFire;

	//user
	public int highScore;
	/**
	 * These four values make up the Stats record in this order: three 4-byte ints, then an 8-byte
	 * long, for 20 bytes in all.
	 */
	public int highScoreLevel;
	public int statsTotalGamesPlayed;
	public long statsTotalTimePlayed;

	/**
	 * Default to keypad digits in the constructor; saved to and loaded from the Settings record as
	 * 4-byte ints in exactly this declaration order.
	 */
	public int leftKeyCode;
	public int rightKeyCode;
	public int upKeyCode;
	public int downKeyCode;
	public int fireKeyCode;
	public int altfireKeyCode;
	public int specfireKeyCode;
	public int altfireKeyCodeSec;
	public int specfireKeyCodeSec;

	/**
	 * An empty name or password means no account exists (see isAccountCreated); both are written
	 * with writeUTF at the end of the Settings record, each as a 2-byte length followed by its
	 * characters.
	 */
	public String userName = "";
	public String userPassword  = "";

	public static final int UNASSIGNED_KEYCODE = 99999;

	//saved game
	public boolean saveGameValid;
	/**
	 * The saved-game fields go into the SaveGame record with widths that follow their declared
	 * types: booleans and bytes take 1 byte, ints 4 and longs 8. With the flag in front, the
	 * record is 77 bytes. A new field must be added at the same position in both saveSaveGame and
	 * loadSaveGame.
	 */
	public int saveGameTotalTime;
	public int saveInvasionsDestroyed;
	public int saveNumLives;
	public int saveScore;
	public int saveAdrenalineScore;
	public boolean savePlayerHasShield;
	public long savePlayerShieldStartTime;
	public long savePlayerShieldDuration;
	public byte savePlayerSpeedLevel;
	public byte savePlayerFireLevel;
	public byte savePlayerHasBonusWeapon;
	public byte savePlayerAltWeapon;

	public byte savePlayerAltWeaponAmmo;
	public byte savePlayerSpecMissileType;

	public int saveCurrentLevel;

	public int saveStatsLivesCollected;
	public int saveStatsLivesLost;
	public int saveStatsEnemiesTotal;
	public int saveStatsEnemiesKilled;
	public int saveStatsPerfects;
	public int saveStatsSpecAchievements;

	public byte saveLevelsFullAchievementCount;

	public int saveStatsTotalLevelsPlayed;


	/**
	 * These defaults stay in effect whenever loadSettings finds no record, for example on the very
	 * first run.
	 */
	public SpaceFalconCommanderDemo()
	{
		//midlet instance
		instance = this;

		saveGameValid = false;

		//options
		soundsOn = true;
		optionAutoFire = true;

		//initialize default keys
		leftKeyCode = Canvas.KEY_NUM4;
		rightKeyCode = Canvas.KEY_NUM6;
		upKeyCode = Canvas.KEY_NUM2;
		downKeyCode = Canvas.KEY_NUM8;
		fireKeyCode = Canvas.KEY_NUM5;

		altfireKeyCode = Canvas.KEY_NUM1;
		specfireKeyCode = Canvas.KEY_NUM7;
		altfireKeyCodeSec = Canvas.KEY_NUM3;
		specfireKeyCodeSec = Canvas.KEY_NUM9;


		appStarted = false;
	}

	/**
	 * Returns the instance last stored by the constructor, or null if no instance has been
	 * constructed yet.
	 */
	public static final SpaceFalconCommanderDemo getMIDlet()
	{
		return instance;
	}

	public BitmapFont getDefaultBitmapFont()
	{
		return defaultBitmapFont;
	}

	/**
	 * Music is stopped and the three stores are written only when appStarted is set, because
	 * before startApp there is no screen or loaded state to save. destroyApp then stops the game
	 * thread and clears appStarted, and notifyDestroyed tells the platform the MIDlet is finished.
	 */
	public void close()
	{
		if(appStarted)
		{
			stopMusic();
			saveSettings();
			saveStats();
			saveSaveGame();
		}

		try
		{
			destroyApp(true);
			notifyDestroyed();
		}
		catch(MIDletStateChangeException msce)
		{
			System.out.println(msce + " caught.");
		}
	}

	/**
	 * The first call builds everything and sets appStarted. Any later call, such as a resume after
	 * pauseApp, takes the else branch, which restarts the music that pauseApp stopped.
	 */
	protected synchronized void startApp()
	{
		if(!appStarted)
		{
			//create global bitmapfont
			defaultBitmapFont = new BitmapFont("/font.png", 9, 10);

	        //create game screen
	        gameScreen = new GameScreen();
	        gameScreen.setFullScreenMode(true);

	        //create menus, items and add them to each respective menu
	        //menu 0 - main menu
	        gameScreen.addMenuItem((byte) 0);
	        gameScreen.resetItemAlignment((byte) 0, (byte) 0);
	        // The position and width are passed as FixedMath.div ratios such as 5/100 and 40/100,
	        // not as pixel values.
	        gameScreen.setItemPosition((byte) 0, FixedMath.div(5,100), FixedMath.div(40,100));
	        gameScreen.setItemWidth((byte) 0, FixedMath.div(9,10), FixedMath.div(55, 100));
	        gameScreen.setItemText((byte) 0, (byte) 0, "New Game");
	        gameScreen.setItemText((byte) 0, (byte) 1, "Continue");
	        gameScreen.setItemText((byte) 0, (byte) 2, "High Score");
	        gameScreen.setItemText((byte) 0, (byte) 3, "Options");
	        gameScreen.setItemText((byte) 0, (byte) 4, "Help");
	        gameScreen.setItemText((byte) 0, (byte) 5, "About");
	        gameScreen.setItemText((byte) 0, (byte) 6, "Buy");
	        gameScreen.setItemText((byte) 0, (byte) 7, "Exit");
	        gameScreen.selectItem((byte) 0);
	        gameScreen.moveCursorDown();

			// Item 1 ("Continue") starts hidden; OnShowMainMenu shows it again whenever
			// hasResumableGame is true.
			gameScreen.setItemVisible((byte) 0, (byte) 1, false);

			appStarted = true;

			// The first start shows the splash screen rather than the main menu.
			OnShowSplashScreen();
		}
		else
		{
			//update music
			playMusic();

			//update main menu options
			OnShowMainMenu();

			// MicroEmulator hides a screen made current again right after showing it, which
			// stops the game loop, so a screen that is still current is left as it is.
			if(Display.getDisplay(this).getCurrent() != gameScreen)
				Display.getDisplay(this).setCurrent(gameScreen);
		}
	}

	/**
	 * Only stops the music; startApp's resume branch calls playMusic to restart it.
	 */
	protected void pauseApp()
	{
		stopMusic();
	}

	/**
	 * Stops the game thread only when it was started. appStarted is cleared either way, so a later
	 * close skips saving.
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		if(appStarted)
			gameScreen.stopThread();

		appStarted = false;
	}

	/**
	 * Returns true only when both the name and the password are non-empty strings.
	 */
	public boolean isAccountCreated()
	{
		if(userName.length() == 0 || userPassword.length() == 0)
			return false;
		else
			return true;
	}

	/**
	 * Returns true for a game still running in memory or a stored game whose record had its valid
	 * flag set.
	 */
	private boolean hasResumableGame()
	{
		if(gameScreen.isGameInProgress() || saveGameValid)
				return true;

		return false;
	}

	/**
	 * Each load is independent: a missing or unreadable store makes that method return false and
	 * leaves its fields at their current values, so the other two still load.
	 */
	public void OnAppInited()
	{
		loadSettings();

		loadStats();

		//try to load saved game
		loadSaveGame();

	}

	/**
	 * Any failure of platformRequest is ignored, and the MIDlet closes (saving first) whether or
	 * not the request succeeded.
	 */
	public void OnOpenBuyLink()
	{
		try
		{
			platformRequest("http://store.example/store.php?game=sfc");
		}
		catch(Exception exception)
		{
			//error
		}

		close();
	}

	/**
	 * Synchronized like startApp, which calls it during first-time setup.
	 */
	public synchronized void OnShowSplashScreen()
	{
		//initialize transition
		gameScreen.beginTransition();

		Display.getDisplay(this).setCurrent(gameScreen);
	}

	/**
	 * Picks scrollSteps as 1 or -1 depending on whether a resumable game exists, switches to
	 * screen 0, and shows the Continue item only in the resumable case.
	 */
	public final void OnShowMainMenu()
	{
		//if has resumable game - enable continue option
		if(hasResumableGame())
		{
			gameScreen.scrollSteps = 1;
		}
		else
		{
			gameScreen.scrollSteps = -1;
		}


		//main menu screen
		gameScreen.setScreen((byte) 0);

		gameScreen.setItemVisible((byte) 0, (byte) 1, hasResumableGame());

		gameScreen.selectItem((byte) 0);
	}

	public final void OnShowNewHighscore()
	{
		//enter name screen
		gameScreen.setScreen((byte) 7);
	}

	public final void OnShowEnableSoundScreen()
	{
		//enable sound screen
		gameScreen.setScreen((byte) 9);
	}

	/**
	 * The action IDs match the main menu item indices set in startApp: 0 New Game through 7 Exit.
	 * Any other ID does nothing. Music is stopped before a game starts, and stopMusic itself
	 * returns early when nothing is playing.
	 */
	public final void OnMenuItemAction(byte actionId)
	{
		if(actionId == 7)
		{
			//exit
			close();
		}
		else
		if(actionId == 0)
		{
			//new game
			if(soundsOn)
				stopMusic();

			gameScreen.resetGame();
		}
		else
		if(actionId == 1)
		{
			//continue game
			if(soundsOn)
				stopMusic();

			//load saved game if needed
			if(!gameScreen.isGameInProgress())
			{
				// A stored game is loaded only when none is running in memory, so resuming within
				// the same session keeps the live game instead of the saved one.
				gameScreen.loadSavedGame();
			}

			//paused state
			gameScreen.state = 3;
		}
		else
		if(actionId == 2)
		{
			if(isAccountCreated())
				gameScreen.statusMessage = "You can submit your high scores or get the World TOP 10 scores";
			else
				gameScreen.statusMessage = "You need an online account to submit the high scores";

			//highscore
			gameScreen.setScreen((byte) 1);
		}
		else
		if(actionId == 3)
		{
			//options
			gameScreen.setScreen((byte) 2);
		}
		else
		if(actionId == 4)
		{
			//help
			gameScreen.setScreen((byte) 3);
		}
		else
		if(actionId == 5)
		{
			//about
			gameScreen.setScreen((byte) 4);
		}
		else
		if(actionId == 6)
		{
			//buy
			gameScreen.setScreen((byte) 10);
		}
	}

	/**
	 * The store is deleted and recreated on every save, so it always ends up holding exactly one
	 * record. On the new empty store, setRecord(1) throws InvalidRecordIDException, so the record
	 * is added and gets ID 1, which is the ID loadSettings reads. Returns true only if every step
	 * completes, and the store is closed in finally on every path.
	 */
	public boolean saveSettings()
	{
		RecordStore recordStore = null;
		boolean res = false;

		try
		{
			try
			{
				// On the first save there is no store yet; that case is expected and ignored.
				RecordStore.deleteRecordStore("Settings");
			}
			catch(RecordStoreNotFoundException rsnfe)
			{

			}

			//open/create record store
			recordStore = RecordStore.openRecordStore("Settings", true);

			// Output the settings to a byte array
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream outputDataStream = new DataOutputStream(baos);

			// With an empty name and password, this layout is 2 boolean bytes, plus 9 ints (36
			// bytes), plus two 2-byte UTF lengths, for 42 bytes in all.
			outputDataStream.writeBoolean(soundsOn);
			outputDataStream.writeBoolean(optionAutoFire);
			outputDataStream.writeInt(leftKeyCode);
			outputDataStream.writeInt(rightKeyCode);
			outputDataStream.writeInt(upKeyCode);
			outputDataStream.writeInt(downKeyCode);
			outputDataStream.writeInt(fireKeyCode);
			outputDataStream.writeInt(altfireKeyCode);
			outputDataStream.writeInt(specfireKeyCode);
			outputDataStream.writeInt(altfireKeyCodeSec);
			outputDataStream.writeInt(specfireKeyCodeSec);
			outputDataStream.writeUTF(userName);
			outputDataStream.writeUTF(userPassword);

			// Flushes the output stream to the byte array
			outputDataStream.flush();

			byte [] settingsRecord = baos.toByteArray();

            // This branch keeps the write working whether or not record 1 already exists.
            try
            {
               // Set the record, if it already exists
               recordStore.setRecord(1, settingsRecord, 0, settingsRecord.length);
            }
            catch (InvalidRecordIDException ex)
            {
               // otherwise add the record
               recordStore.addRecord(settingsRecord, 0, settingsRecord.length);
            }


			outputDataStream.close();
			baos.close();

            res = true;
		}
		catch(IOException ex1)
		{
			System.out.println("IOException: " + ex1);
		}
		catch(RecordStoreException ex2)
		{
			System.out.println("RSException: " + ex2);
		}
		finally
		{
			try
			{
				if(recordStore != null)
	    		{
					recordStore.closeRecordStore();
	  			}
			}
			catch (RecordStoreNotOpenException ex3) {}
			catch (RecordStoreException ex4) {}
		}

		return res;
	}

	/**
	 * The store is opened with create set to true, so on a first run an empty store is created.
	 * getRecord(1) then throws InvalidRecordIDException, which is caught as a
	 * RecordStoreException; the fields keep the constructor defaults and the method returns false.
	 * Fields are assigned as they are read, so a record that ends early leaves the earlier fields
	 * updated and the later ones unchanged.
	 */
	public boolean loadSettings()
	{
		RecordStore recordStore = null;
		boolean res = false;

		try
		{
			recordStore = RecordStore.openRecordStore("Settings", true);

			byte [] settingsRecord = recordStore.getRecord(1);
			ByteArrayInputStream bis = new ByteArrayInputStream(settingsRecord);
			DataInputStream inputDataStream = new DataInputStream(bis);

			soundsOn = inputDataStream.readBoolean();
			optionAutoFire = inputDataStream.readBoolean();
			leftKeyCode = inputDataStream.readInt();
			rightKeyCode = inputDataStream.readInt();
			upKeyCode = inputDataStream.readInt();
			downKeyCode = inputDataStream.readInt();
			fireKeyCode = inputDataStream.readInt();
			altfireKeyCode = inputDataStream.readInt();
			specfireKeyCode = inputDataStream.readInt();
			altfireKeyCodeSec = inputDataStream.readInt();
			specfireKeyCodeSec = inputDataStream.readInt();
			userName = inputDataStream.readUTF();
			userPassword = inputDataStream.readUTF();

            inputDataStream.close();
            bis.close();

			recordStore.closeRecordStore();

			res = true;
		}
		catch(IOException ex1)
		{
			System.out.println("IOException: " + ex1);
		}
		catch(RecordStoreException ex2)
		{
			System.out.println("RSException: " + ex2);
		}
		finally
		{
			try
			{
				if(recordStore != null)
	    		{
					recordStore.closeRecordStore();
	  			}
			}
			catch (RecordStoreNotOpenException ex3) {}
			catch (RecordStoreException ex4) {}
		}

		return res;
	}

	/**
	 * Uses the same delete, recreate and write-record-1 pattern as saveSettings, for the 20-byte
	 * Stats record.
	 */
	public boolean saveStats()
	{
		RecordStore recordStore = null;
		boolean res = false;

		try
		{
			try
			{
				RecordStore.deleteRecordStore("Stats");
			}
			catch(RecordStoreNotFoundException rsnfe)
			{

			}

			//open/create record store
			recordStore = RecordStore.openRecordStore("Stats", true);

			// Output the stats to a byte array
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream outputDataStream = new DataOutputStream(baos);

			outputDataStream.writeInt(highScore);
			outputDataStream.writeInt(highScoreLevel);
			outputDataStream.writeInt(statsTotalGamesPlayed);
			outputDataStream.writeLong(statsTotalTimePlayed);

			// Flushes the output stream to the byte array
			outputDataStream.flush();

			byte [] statsRecord = baos.toByteArray();

            try
            {
               // Set the record, if it already exists
               recordStore.setRecord(1, statsRecord, 0, statsRecord.length);
            }
            catch (InvalidRecordIDException ex)
            {
               // otherwise add the record
               recordStore.addRecord(statsRecord, 0, statsRecord.length);
            }


			outputDataStream.close();
			baos.close();

            res = true;
		}
		catch(IOException ex1)
		{
			System.out.println("IOException: " + ex1);
		}
		catch(RecordStoreException ex2)
		{
			System.out.println("RSException: " + ex2);
		}
		finally
		{
			try
			{
				if(recordStore != null)
	    		{
					recordStore.closeRecordStore();
	  			}
			}
			catch (RecordStoreNotOpenException ex3) {}
			catch (RecordStoreException ex4) {}
		}

		return res;
	}

	/**
	 * On a first run nothing is read, so the four stats keep their initial zero values and the
	 * method returns false.
	 */
	public boolean loadStats()
	{
		RecordStore recordStore = null;
		boolean res = false;

		try
		{
			recordStore = RecordStore.openRecordStore("Stats", true);

			byte [] statsRecord = recordStore.getRecord(1);
			ByteArrayInputStream bis = new ByteArrayInputStream(statsRecord);
			DataInputStream inputDataStream = new DataInputStream(bis);

			highScore = inputDataStream.readInt();
			highScoreLevel = inputDataStream.readInt();
			statsTotalGamesPlayed = inputDataStream.readInt();
			statsTotalTimePlayed = inputDataStream.readLong();

            inputDataStream.close();
            bis.close();

			recordStore.closeRecordStore();

			res = true;
		}
		catch(IOException ex1)
		{
			System.out.println("IOException: " + ex1);
		}
		catch(RecordStoreException ex2)
		{
			System.out.println("RSException: " + ex2);
		}
		finally
		{
			try
			{
				if(recordStore != null)
	    		{
					recordStore.closeRecordStore();
	  			}
			}
			catch (RecordStoreNotOpenException ex3) {}
			catch (RecordStoreException ex4) {}
		}

		return res;
	}

	/**
	 * The record is written even when saveGameValid is false. In that case the stored flag is
	 * false, so after the next load hasResumableGame treats the stored game as absent.
	 */
	public boolean saveSaveGame()
	{
		RecordStore recordStore = null;
		boolean res = false;

		try
		{
			try
			{
				RecordStore.deleteRecordStore("SaveGame");
			}
			catch(RecordStoreNotFoundException rsnfe)
			{

			}

			//open/create record store
			recordStore = RecordStore.openRecordStore("SaveGame", true);

			// Output the saved game to a byte array
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream outputDataStream = new DataOutputStream(baos);


			//write data
			outputDataStream.writeBoolean(saveGameValid);

			outputDataStream.writeInt(saveGameTotalTime);
			outputDataStream.writeInt(saveInvasionsDestroyed);
			outputDataStream.writeInt(saveNumLives);
			outputDataStream.writeInt(saveScore);
			outputDataStream.writeInt(saveAdrenalineScore);
			outputDataStream.writeBoolean(savePlayerHasShield);
			outputDataStream.writeLong(savePlayerShieldStartTime);
			outputDataStream.writeLong(savePlayerShieldDuration);
			outputDataStream.writeByte(savePlayerSpeedLevel);
			outputDataStream.writeByte(savePlayerFireLevel);
			outputDataStream.writeByte(savePlayerHasBonusWeapon);
			outputDataStream.writeByte(savePlayerAltWeapon);
			outputDataStream.writeByte(savePlayerAltWeaponAmmo);
			outputDataStream.writeByte(savePlayerSpecMissileType);
			outputDataStream.writeInt(saveCurrentLevel);
			outputDataStream.writeInt(saveStatsLivesCollected);
			outputDataStream.writeInt(saveStatsLivesLost);
			outputDataStream.writeInt(saveStatsEnemiesTotal);
			outputDataStream.writeInt(saveStatsEnemiesKilled);
			outputDataStream.writeInt(saveStatsPerfects);
			outputDataStream.writeInt(saveStatsSpecAchievements);
			outputDataStream.writeByte(saveLevelsFullAchievementCount);
			outputDataStream.writeInt(saveStatsTotalLevelsPlayed);

			// Flushes the output stream to the byte array
			outputDataStream.flush();

			byte [] saveGameRecord = baos.toByteArray();

            try
            {
               // Set the record, if it already exists
               recordStore.setRecord(1, saveGameRecord, 0, saveGameRecord.length);
            }
            catch (InvalidRecordIDException ex)
            {
               // otherwise add the record
               recordStore.addRecord(saveGameRecord, 0, saveGameRecord.length);
            }


			outputDataStream.close();
			baos.close();

            res = true;
		}
		catch(IOException ex1)
		{
			System.out.println("IOException: " + ex1);
		}
		catch(RecordStoreException ex2)
		{
			System.out.println("RSException: " + ex2);
		}
		finally
		{
			try
			{
				if(recordStore != null)
	    		{
					recordStore.closeRecordStore();
	  			}
			}
			catch (RecordStoreNotOpenException ex3) {}
			catch (RecordStoreException ex4) {}
		}

		return res;
	}

	/**
	 * Reads the 77-byte layout that saveSaveGame writes, in the same order. If the store is empty,
	 * saveGameValid keeps its constructor value of false, so no Continue option appears for a
	 * stored game.
	 */
	public boolean loadSaveGame()
	{
		RecordStore recordStore = null;
		boolean res = false;

		try
		{
			recordStore = RecordStore.openRecordStore("SaveGame", true);

			byte [] saveGameRecord = recordStore.getRecord(1);
			ByteArrayInputStream bis = new ByteArrayInputStream(saveGameRecord);
			DataInputStream inputDataStream = new DataInputStream(bis);

			//read data
			saveGameValid = inputDataStream.readBoolean();

			saveGameTotalTime = inputDataStream.readInt();
			saveInvasionsDestroyed = inputDataStream.readInt();
			saveNumLives = inputDataStream.readInt();
			saveScore = inputDataStream.readInt();
			saveAdrenalineScore = inputDataStream.readInt();
			savePlayerHasShield = inputDataStream.readBoolean();
			savePlayerShieldStartTime = inputDataStream.readLong();
			savePlayerShieldDuration = inputDataStream.readLong();
			savePlayerSpeedLevel = inputDataStream.readByte();
			savePlayerFireLevel = inputDataStream.readByte();
			savePlayerHasBonusWeapon = inputDataStream.readByte();
			savePlayerAltWeapon = inputDataStream.readByte();
			savePlayerAltWeaponAmmo = inputDataStream.readByte();
			savePlayerSpecMissileType = inputDataStream.readByte();
			saveCurrentLevel = inputDataStream.readInt();
			saveStatsLivesCollected = inputDataStream.readInt();
			saveStatsLivesLost = inputDataStream.readInt();
			saveStatsEnemiesTotal = inputDataStream.readInt();
			saveStatsEnemiesKilled = inputDataStream.readInt();
			saveStatsPerfects = inputDataStream.readInt();
			saveStatsSpecAchievements = inputDataStream.readInt();
			saveLevelsFullAchievementCount = inputDataStream.readByte();
			saveStatsTotalLevelsPlayed = inputDataStream.readInt();

            inputDataStream.close();
            bis.close();

			recordStore.closeRecordStore();

			res = true;
		}
		catch(IOException ex1)
		{
			System.out.println("IOException: " + ex1);
		}
		catch(RecordStoreException ex2)
		{
			System.out.println("RSException: " + ex2);
		}
		finally
		{
			try
			{
				if(recordStore != null)
	    		{
					recordStore.closeRecordStore();
	  			}
			}
			catch (RecordStoreNotOpenException ex3) {}
			catch (RecordStoreException ex4) {}
		}

		return res;
	}

	/**
	 * Releases the player in the order stop, deallocate, close, each in its own try so that one
	 * failure does not stop the later steps. When soundsOn is false, the method returns without
	 * touching the player or musicPlaying.
	 */
	private void stopMusic()
	{
		if(!musicPlaying)
			return;

		if(soundsOn)
		{
			try
			{
				musicPlayer.stop();
			}
			catch(Exception e) { }
			try
			{
				musicPlayer.deallocate();
			}
			catch(Exception e) { }
			try
			{
				musicPlayer.close();
			}
			catch(Exception e) { }
			musicPlayer = null;
			musicPlaying = false;
		}
	}

	/** start music */
	public void playMusic()
	{
		// A player for the bundled /m.mid resource is created and prefetched only when none is
		// active. The loop count and media time are then reset on every call, so each call plays
		// the piece again from the start. A loop count of -1 makes it repeat until it is stopped.
		if(soundsOn)
		{
			if(!musicPlaying)
			{
				try
				{
					musicPlayer =
						Manager.createPlayer(getClass().
							getResourceAsStream("/m.mid"), "audio/midi");
				}
				catch(Exception e) { }
				try
				{
					musicPlayer.realize();
				}
				catch(Exception e) { }
				try
				{
					musicPlayer.prefetch();
				}
				catch(Exception e) { }
				musicPlaying = true;
			}

			try
			{
				musicPlayer.setLoopCount(-1);
			}
			catch(Exception e) { }
			try
			{
				musicPlayer.setMediaTime(0);
			}
			catch(Exception e) { }
			try
			{
				musicPlayer.start();
			}
			catch(Exception e) { }
		}
	}

	/**
	 * The order of steps matters. stopMusic runs while soundsOn is still true, because it does
	 * nothing once the flag is false. The flag is set to true before playMusic, which checks it.
	 */
	public void toggleSounds()
	{
		if(soundsOn)
		{
			stopMusic();
			soundsOn = false;
		}
		else
		{
			soundsOn = true;
			playMusic();
		}
	}

	/**
	 * Only sets the flag; it neither starts nor stops the music.
	 */
	public void enableSound(boolean fEnable)
	{
		soundsOn = fEnable;
	}
}
