import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas that draws the game's menus and handles their cursor and keypad input; which
 * screen is active is kept in fontIndex and the screen kind in state.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
	private static GameScreen instance = null;
	private SpaceFalconCommanderDemo midlet;

	private Graphics graphics;
	private Thread gameThread;
	private int screenWidth;
	private int height;
	private long frameStartTime = 0L;
	private int frameCount = 0;
	private long elapsedTime = 0L;
	/**
	 * 1 during a transition, 2 while a menu screen is shown.
	 */
	public byte state = 0;
	private int elapsedTime2;
	private int levelIndex;
	private long featureStart;
	private BitmapFont bitmapFont;
	private EntityList basicBullets;
	private EntityList ammoSprite;
	private EntityList asteroidSprite;
	private EntityList accountPanel;
	private EntityList enemyGroupF;
	private EntityList alienSprite;
	private EntityList debrisSprite;
	private Cursor cursor;
	public boolean leftPressed;
	private short combo;

	private MenuItem firstItem;
	private MenuItem currentItem;
	private HttpRequest request;
	private int animFrame = 1;
	private long lastAnimTime;

	public String statusMessage;
	private StringBuffer userNameBuffer = new StringBuffer();
	private StringBuffer passwordBuffer = new StringBuffer();

    private byte fontIndex;
    /**
     * -1 means the menu selection starts at its first entry.
     */
    public int scrollSteps = -1;
	private byte blinkCounter;

	private long blinkTime;
	private byte cursorField;
	private byte engineState;
	private boolean dirty;
	private byte altFireToggle;
	private byte specFireToggle;
    private byte animState;
	private byte iconIndex;

	private void drawOptionsScreen()
	{
		// Options screen title
		int xPos = (getWidth() - bitmapFont.getStringWidth("OPTIONS")) / 2;
		bitmapFont.drawString(graphics, "OPTIONS", xPos, 3);

		// Separator line
		graphics.setColor(115, 113, 115);
		graphics.drawLine(0, 14, getWidth(), 14);

		// Draw all config entries
		int xPos2 = (getWidth() / 2) + 10;

		bitmapFont.drawStringRightAligned(graphics, "AUTO FIRE =", xPos2, 24);
		if (midlet.optionAutoFire == true)
		{
			bitmapFont.drawString(graphics, "ON", xPos2 + 9, 24);
		}
		else
		{
			bitmapFont.drawString(graphics, "OFF", xPos2 + 9, 24);
		}

		bitmapFont.drawStringRightAligned(graphics, "SOUNDS =", xPos2, 34);
		if (midlet.soundsOn == true)
		{
			bitmapFont.drawString(graphics, "ON", xPos2 + 9, 34);
		}
		else
		{
			bitmapFont.drawString(graphics, "OFF", xPos2 + 9, 34);
		}

		// A key code of 99999 marks an unassigned key
		bitmapFont.drawStringRightAligned(graphics, "MOVE LEFT =", xPos2, 44);
		if (midlet.leftKeyCode == 99999)
		{
			bitmapFont.drawString(graphics, "???", xPos2 + 9, 44);
		}
		else
		{
			bitmapFont.drawString(graphics, keyCodeToName(midlet.leftKeyCode), xPos2 + 9, 44);
		}

		bitmapFont.drawStringRightAligned(graphics, "MOVE RIGHT =", xPos2, 54);
		if (midlet.rightKeyCode == 99999)
		{
			bitmapFont.drawString(graphics, "???", xPos2 + 9, 54);
		}
		else
		{
			bitmapFont.drawString(graphics, keyCodeToName(midlet.rightKeyCode), xPos2 + 9, 54);
		}

		bitmapFont.drawStringRightAligned(graphics, "MOVE UP =", xPos2, 64);
		if (midlet.upKeyCode == 99999)
		{
			bitmapFont.drawString(graphics, "???", xPos2 + 9, 64);
		}
		else
		{
			bitmapFont.drawString(graphics, keyCodeToName(midlet.upKeyCode), xPos2 + 9, 64);
		}

		bitmapFont.drawStringRightAligned(graphics, "MOVE DOWN =", xPos2, 74);

		if (midlet.downKeyCode == 99999)
		{
			bitmapFont.drawString(graphics, "???", xPos2 + 9, 74);
		}
		else
		{
			bitmapFont.drawString(graphics, keyCodeToName(midlet.downKeyCode), xPos2 + 9, 74);
		}

		bitmapFont.drawStringRightAligned(graphics, "PRIM. FIRE =", xPos2, 84);
		if (midlet.fireKeyCode == 99999)
		{
			bitmapFont.drawString(graphics, "???", xPos2 + 9, 84);
		}
		else
		{
			bitmapFont.drawString(graphics, keyCodeToName(midlet.fireKeyCode), xPos2 + 9, 84);
		}

		bitmapFont.drawStringRightAligned(graphics, "ALT. FIRE =", xPos2, 94);
		String altFireKeysText;
		if (midlet.altfireKeyCode == 99999)
		{
			altFireKeysText = "???";
		}
		else
		{
			altFireKeysText = keyCodeToName(midlet.altfireKeyCode);
		}
		// Alternate fire has a primary and a secondary key, shown as "X or Y", with "???" for an
		// unassigned one.
		altFireKeysText = new StringBuffer().append(altFireKeysText).append(" or ").toString();

		if (midlet.altfireKeyCodeSec == 99999)
		{
			altFireKeysText = new StringBuffer().append(altFireKeysText).append("???").toString();
		}
		else
		{
			altFireKeysText = new StringBuffer().append(altFireKeysText).append(keyCodeToName(midlet.altfireKeyCodeSec)).toString();
		}

		bitmapFont.drawString(graphics, altFireKeysText, xPos2 + 9, 94);

		bitmapFont.drawStringRightAligned(graphics, "SPEC. FIRE =", xPos2, 104);
		String specFireKeysText;
		if (midlet.specfireKeyCode == 99999)
		{
			specFireKeysText = "???";
		}
		else
		{
			specFireKeysText = keyCodeToName(midlet.specfireKeyCode);
		}
		specFireKeysText = new StringBuffer().append(specFireKeysText).append(" or ").toString();

		if (midlet.specfireKeyCodeSec == 99999)
		{
			specFireKeysText = new StringBuffer().append(specFireKeysText).append("???").toString();
		}
		else
		{
			specFireKeysText = new StringBuffer().append(specFireKeysText).append(keyCodeToName(midlet.specfireKeyCodeSec)).toString();
		}

		bitmapFont.drawString(graphics, specFireKeysText, xPos2 + 9, 104);

		bitmapFont.drawStringRightAligned(graphics, "EXIT TO MENU =", xPos2, 114);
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
			// Character 127 is the cursor glyph; rows are 10 pixels apart starting at y 24,
			// matching the option lines.
			bitmapFont.drawChar(graphics, 127, xPos2 + 1, 24 + 10 * cursorField);
		}

		// If user can select a new key, show dialog
		if (dirty)
		{
			graphics.setColor(21, 28, 50);
			graphics.fillRoundRect(30, 55, getWidth() - 60, 30, 5, 5);
			graphics.setColor(60, 75, 136);
			graphics.drawRoundRect(30, 55, getWidth() - 60, 30, 5, 5);
			if ((blinkCounter % 2) == 0)
			{
				xPos = (getWidth() - bitmapFont.getStringWidth("PRESS A KEY")) / 2;
				bitmapFont.drawString(graphics, "PRESS A KEY", xPos, 65);
			}
		}
	}

	private void drawNewHighscoreScreen()
	{
		// New highscore screen title
		int xPos = (getWidth() - bitmapFont.getStringWidth("NEW HIGHSCORE")) / 2;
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
			// Rows are 12 pixels apart, so cursorField 0 points at "Yes" and 1 at "No".
			bitmapFont.drawChar(graphics, 127, xPos2 - 10, 125 + 12 * cursorField);
		}
	}

	private void drawAccountScreen()
	{
		// New highscore screen title
		int xPos = (getWidth() - bitmapFont.getStringWidth("NEW HIGHSCORE")) / 2;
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
			bitmapFont.drawChar(graphics, 127, xPos2 - 10, 125 + 12 * cursorField);
		}
	}

	private void drawMusicPrompt()
	{
		// Music question
		String questionText = "Enable music?";
		int xPos = (getWidth() - bitmapFont.getStringWidth(questionText)) / 2;
		// The prompt sits 20 pixels above the vertical centre, and the choices start at the
		// centre.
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
			// The cursor follows yPos, which already holds the first choice's row.
			bitmapFont.drawChar(graphics, 127, xPos2 - 10, yPos + 12 * cursorField);
		}
	}

	/**
	 * Only digits, '*' and '#' get their own name; any other code shows as "0".
	 */
	private static String keyCodeToName(int keyCode)
	{
		String keyName = "0";

		switch (keyCode)
		{
			case 48 : // '0'
			case 49 : // '1'
			case 50 : // '2'
			case 51 : // '3'
			case 52 : // '4'
			case 53 : // '5'
			case 54 : // '6'
			case 55 : // '7'
			case 56 : // '8'
			case 57 : // '9'
				keyName = String.valueOf((char)keyCode);
				break;

			case 42 : // '*'
				keyName = "*";
				break;

			case 35 : // '#'
				keyName = "#";
				break;

			default :
				keyName = "0";
				break;
		}

		return keyName;
	}

	/**
	 * Moves the highlight down on the current screen and wraps to the top; the upper bound per
	 * screen matches its row count (3 rows on 1, 9 on 2, 4 on 5, 2 on 7 to 11).
	 */
	public final void moveCursorDown()
	{
		switch (fontIndex)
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
				break;

			// Screen 6 has only two states, so up and down both just flip iconIndex.
			case 6 :
				if (iconIndex == 0)
					iconIndex = 1;
				else
					iconIndex = 0;
				break;

			case 7 : // '\007'
			case 8 : // '\b'
			case 9 : // '\t'
			case 10 : // '\n'
			case 11 : // '\013'
				cursorField++;
				if (cursorField > 1)
					cursorField = 0;
				break;
		}
		
		// Restarts the cursor animation so the moved highlight shows at once.
		animFrame = 1;
		lastAnimTime = System.currentTimeMillis();
	}

	/**
	 * Mirror of moveCursorDown: moves up and wraps to the last row of each screen.
	 */
	private void moveCursorUp()
	{
		switch (fontIndex)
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
				break;

			case 6 :
				if (iconIndex == 0)
					iconIndex = 1;
				else
					iconIndex = 0;
				break;

			case 7 : // '\007'
			case 8 : // '\b'
			case 9 : // '\t'
			case 10 : // '\n'
			case 11 : // '\013'
				cursorField--;
				if (cursorField < 0)
					cursorField = 1;
				break;
		}
		
		animFrame = 1;
		lastAnimTime = System.currentTimeMillis();
	}

	/**
	 * Runs the action for the highlighted row of the current screen; the meaning of cursorField
	 * depends entirely on fontIndex.
	 */
	private void activateItem()
	{
		switch (fontIndex)
		{
			case 0 :
				if (currentItem != null && MenuItem.getSelectedEntry(currentItem) != null)
					midlet.OnMenuItemAction(MenuItem.getSelectedEntry(currentItem).actionId);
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
					// Registration is sent only when no request is in flight, the user name has at
					// least 2 characters and the password at least 4; otherwise the press is
					// ignored.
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
					if (midlet.isAccountCreated())
					{
						if (!request.isRunning())
						{
							// The row that started the request is kept so later handling can tell
							// a score submission (1) from the other request kind (2).
							engineState = cursorField;
							if (cursorField == 1)
							{
								// Only row 1 sets new post data; row 2 starts the request with
								// whatever postData it already holds.
								request.postData = new StringBuffer().append("action=submit&username=").append(midlet.userName.toString()).append("&password=").append(midlet.userPassword.toString()).append("&hiscore=").append(String.valueOf(midlet.highScore)).append("&level=").append(String.valueOf(midlet.highScoreLevel)).toString();
							}
							request.start();
						}
					}
					else if (cursorField == 2)
					{
						if (!request.isRunning())
						{
							engineState = cursorField;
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

			case 7 : // '\007'
				if (cursorField == 0)
				{
					if (midlet.isAccountCreated())
					{
						statusMessage = "Submitting high score...";
						setScreen((byte)1);

						// The status screen is shown before the running check, so a press while a
						// request is already running only changes the screen.
						if (!request.isRunning())
						{
							engineState = 1;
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

			case 2 : // '\002'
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
					// Rows 2 to 8 wait for a new key (the "PRESS A KEY" dialog); the alt and
					// special fire counters grow on each press, as those rows take two keys.
					dirty = true;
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

			case 8 : // '\b'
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

			case 9 : // '\t'
			{
				if (cursorField == 0)
				{
					midlet.enableSound(true);
				}
				else
				{
					midlet.enableSound(false);
				}

				// Music starts after the sound choice is applied, so playMusic sees the updated
				// setting.
				midlet.playMusic();
				midlet.OnShowMainMenu();
				break;
			}

			case 10 : // '\n'
				if (cursorField == 0)
				{
					setScreen((byte)11);
				}
				else
				{
					midlet.OnShowMainMenu();
				}
				break;

			case 11 : // '\013'
				if (cursorField == 0)
				{
					midlet.OnOpenBuyLink();
				}
				else
				{
					midlet.OnShowMainMenu();
				}
				break;

			case 6 : // '\006'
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

	// Multi-tap keypad input: animState counts the presses of the same key
	private char keypadToChar(int key)
	{
		// A press count outside a key's listed range, and any unlisted key, yields a space (32);
		// key 1 always gives '1' and '*' always gives '_'.
		int ret = 32;
		switch (key)
		{
			case 48 : // '0'
				// Key 0 gives the digit only on the first press and a space on every later press.
				if (animState == 1)
					ret = 48;
				else
					ret = 32;
				break;

			case 49 : // '1'
				ret = 49;
				break;

			case 50 : // '2'
				if (animState == 1)
					ret = 65;
				else if (animState == 2)
					ret = 66;
				else if (animState == 3)
					ret = 67;
				else if (animState == 4)
					ret = 50;
				break;

			case 51 : // '3'
				if (animState == 1)
					ret = 68;
				else if (animState == 2)
					ret = 69;
				else if (animState == 3)
					ret = 70;
				else if (animState == 4)
					ret = 51;
				break;

			case 52 : // '4'
				if (animState == 1)
					ret = 71;
				else if (animState == 2)
					ret = 72;
				else if (animState == 3)
					ret = 73;
				else if (animState == 4)
					ret = 52;
				break;

			case 53 : // '5'
				if (animState == 1)
					ret = 74;
				else if (animState == 2)
					ret = 75;
				else if (animState == 3)
					ret = 76;
				else if (animState == 4)
					ret = 53;
				break;

			case 54 : // '6'
				if (animState == 1)
					ret = 77;
				else if (animState == 2)
					ret = 78;
				else if (animState == 3)
					ret = 79;
				else if (animState == 4)
					ret = 54;
				break;

			case 55 : // '7'
				if (animState == 1)
					ret = 80;
				else if (animState == 2)
					ret = 81;
				else if (animState == 3)
					ret = 82;
				else if (animState == 4)
					ret = 83;
				else if (animState == 5)
					ret = 55;
				break;

			case 56 : // '8'
				if (animState == 1)
					ret = 84;
				else if (animState == 2)
					ret = 85;
				else if (animState == 3)
					ret = 86;
				else if (animState == 4)
					ret = 56;
				break;

			case 57 : // '9'
				if (animState == 1)
					ret = 87;
				else if (animState == 2)
					ret = 88;
				else if (animState == 3)
					ret = 89;
				else if (animState == 4)
					ret = 90;
				else if (animState == 5)
					ret = 57;
				break;

			case 42 : // '*'
				ret = 95;
				break;
		}

		return (char)ret;
	}

	/**
	 * Switches to a menu screen, stored in fontIndex, and resets every per-screen cursor, blink
	 * and key-binding flag, so no screen inherits the previous screen's selection.
	 */
	public final void setScreen(byte menuIndex)
	{
		state = 2;
		fontIndex = menuIndex;
		this.cursorField = 0;
		// 127 marks that no request kind has been chosen yet; activateItem stores the chosen
		// cursor row here before starting a request.
		engineState = 127;
		blinkCounter = 0;
		blinkTime = System.currentTimeMillis();
		dirty = false;
		altFireToggle = 0;
		specFireToggle = 0;
		iconIndex = 0;
		// Entering the account screen (5) always starts with empty user name and password buffers.
		if (fontIndex == 5)
		{
			if (userNameBuffer.length() > 0)
				userNameBuffer.delete(0, userNameBuffer.length());
			if (passwordBuffer.length() > 0)
				passwordBuffer.delete(0, passwordBuffer.length());
		}
	}

	/**
	 * Starts a transition: state 1 with its start time taken now, so elapsed time counts from this
	 * call.
	 */
	public final void beginTransition()
	{
		state = 1;
        frameStartTime = System.currentTimeMillis();
	}

    /**
     * scrollSteps of -1 selects the first entry; otherwise the selection starts at the first entry
     * and advances that many times, so a count past the last entry depends on how selectNext
     * handles the end.
     */
    public final void selectItem(byte id)
    {
        this.currentItem = findItem((byte)0);
        if(this.currentItem != null)
        {
            if(this.scrollSteps == -1)
            {
                this.currentItem.selectFirst();
            } else
            {
                MenuItem local_item = this.currentItem;
                int steps = this.scrollSteps;
                MenuItem item = local_item;
                local_item.selectFirst();
                for(int index = 0; index < steps; index++)
                    item.selectNext();

            }
        }
        // Screen 0 is the menu-list screen handled through currentItem.
        fontIndex = 0;
    }

    /**
     * New items are pushed at the head of the list, so findItem returns the most recently added
     * match first.
     */
    public final void addMenuItem(byte id)
    {
        MenuItem item = new MenuItem(this, (byte)0);
        if(this.firstItem != null)
        {
            item.setNext(this.firstItem);
        }
        this.firstItem = item;
    }

    public final void resetItemFlag(byte id, byte flag)
    {
        MenuItem item;
        if((item = this.findItem((byte)0)) != null)
        {
            item.flag = 0;
        }
    }

    public final void setItemPosition(byte id, int x, int y)
    {
        MenuItem item;
        if((item = this.findItem((byte)0)) != null)
        {
            item.x = x;
            item.y = y;
        }
    }

    public final void setItemExtra(byte id, int value, int secondValue)
    {
        MenuItem item;
        if((item = this.findItem((byte)0)) != null)
        {
            item.extra = value;
        }
    }

    /**
     * Linear search over the linked list from firstItem; returns null when nothing matches or the
     * list is empty.
     */
    private MenuItem findItem(byte id)
    {
        MenuItem item;
        for(item = this.firstItem; item != null; item = item.getNext())
            if(item.id == id)
                return item;
        return null;
    }

    public final void setItemText(byte id, byte param, String text)
    {
        MenuItem item;
        (item = findItem((byte)0)).setText(param, text);
    }

    public final void setItemVisible(byte id, byte param, boolean visible)
    {
        MenuItem item;
        Sprite sprite;
        (sprite = (item = findItem((byte)0)).getSprite((byte)1)).visible = visible;
    }
}
