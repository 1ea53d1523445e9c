import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
        extends GameCanvas
        implements Runnable
{

	// class variables
	private SpaceFalconCommanderDemo midlet;

	private Graphics graphics;

	private int screenWidth;     // screen width
	private int height;    // screen height

	private int frameCount = 0;
	private long elapsedTime = 0;

	// game state vars
	public byte state = 0;
	private int  level;

	private String errorMessage;
	private long   messageStart;
	private int    sceneWidth = 300;

 	private long featureStart;

	private int maxEnemies = 300;

	// class objects
	private ImageStrip backgroundLayer;
	private ImageStrip infoBarFrame;
	private BitmapFont bitmapFont;

	private EntityList enemyGroupA;
	private EntityList enemyGroupB;

	private EntityList alienSprite;
	private EntityList debrisSprite;

	private Cursor cursor;

	private boolean hasNewHighscore;

	public boolean leftPressed;
	public boolean rightPressed;
	public boolean laserActive;
	public boolean autoFire;
	public boolean firePressed;

	public boolean altFirePressed;
	public boolean beamActive;

	// holds alternate fire type
	public byte altWeapon = 0;

	private MenuItem currentItem;
	private HttpRequest request;

	private ImageStrip background2;
 	
	private int animFrame = 1;           // for animation of the selection markers
	private long animInterval = 200; 
	private long lastAnimTime;  // for animation of the selection markers

	public String statusMessage;

 	private StringBuffer userNameBuffer = new StringBuffer();
	private StringBuffer passwordBuffer = new StringBuffer();

	private byte fontIndex;
	private byte blinkCounter;
	private long blinkTime;
	private byte cursorField;
	private boolean dirty;
	private byte altFireToggle;
	private byte specFireToggle;

	private byte animState;
	private long lastCharKeyTime;
	private int creditsCount;

	private byte alphaLevel;

 	private String[] keyNames = new String[10]; 
	private String[] labelTexts = new String[10];

	private byte drawMode = 0;
	private Image splashImage;   // splash
	//======================================================

	protected final void keyPressed( int iKey )
	{

		if (state == 0 || state == 1)
			return;

		int nKey = iKey;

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
			if (fontIndex == 3 || fontIndex == 4)
			{
				midlet.OnShowMainMenu();
				return;
			}

			if (fontIndex == 5 && (cursorField == 0 || cursorField ==1))
			{
 				boolean b;
				// Multi-tap text entry: keys 0-9, '#' (35) and '*' (42) cycle through characters;
				// any other key falls through to navigation.
				b = (nKey==KEY_NUM1) || (nKey==KEY_NUM2) || (nKey==KEY_NUM3) || (nKey==KEY_NUM4) || (nKey==KEY_NUM5) ||
					(nKey==KEY_NUM6) || (nKey==KEY_NUM7) || (nKey==KEY_NUM8) || (nKey==KEY_NUM9) || (nKey==KEY_NUM0) || 
					(nKey==35) || (nKey==42);

				if (b)
				{
					lastCharKeyTime = System.currentTimeMillis();
					byte max=4;

					// Pressing a different key than last time starts a new character instead of
					// cycling the previous one.
					if (creditsCount !=nKey)
						animState=0;
					byte old=animState;
					// Cycle length per key: 7 and 9 cycle through 5 characters, 0 through 2, and
					// 1, '#' and '*' through 1; all other digits through 4.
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
						case 35: // #
						case 42:// *
							max=1;
							break;
					}
	
	  				creditsCount = nKey;

					// animState runs 1..max and wraps, e.g. with max 4 the fifth press of the same
					// key returns to 1.
					animState++;
					if (animState > max)
						animState = 1;

					// The first press of a key appends a character; later presses of the same key
					// overwrite the last character, so the buffer is never empty on that path.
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

			// While dirty, the next key press is captured as a binding for the field under the
			// cursor; 0 is excluded so it stays free for the back action.
			if (dirty)
			{
			  	boolean b = (nKey==KEY_NUM1) || (nKey==KEY_NUM2) || (nKey==KEY_NUM3) || (nKey==KEY_NUM4) || (nKey==KEY_NUM5) ||
					(nKey==KEY_NUM6) || (nKey==KEY_NUM7) || (nKey==KEY_NUM8) || (nKey==KEY_NUM9) || 
					(nKey==35) || (nKey==42);

					if (b)
					{
						// Any action already bound to the pressed key is unbound first, so one key
						// never triggers two actions; 99999 marks an unbound slot.
						if (midlet.leftKeyCode == nKey)
							midlet.leftKeyCode = 99999;
						else if (midlet.rightKeyCode == nKey)
							midlet.rightKeyCode = 99999;
						else if (midlet.upKeyCode == nKey)
							midlet.upKeyCode = 99999;
						else if (midlet.downKeyCode == nKey)
							midlet.downKeyCode = 99999;
						else if (midlet.fireKeyCode == nKey)
							midlet.fireKeyCode = 99999;
						else if (midlet.altfireKeyCode == nKey)
							midlet.altfireKeyCode = 99999;
						else if (midlet.specfireKeyCode == nKey)
							midlet.specfireKeyCode = 99999;
						else if (midlet.altfireKeyCodeSec == nKey)
							midlet.altfireKeyCodeSec = 99999;
						else if (midlet.specfireKeyCodeSec == nKey)
							midlet.specfireKeyCodeSec = 99999;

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
								// Odd toggle values bind the primary alternate fire key, even
								// values the secondary one.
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
				// Capture ends after one key press, whether or not the key was bindable.
				dirty = false;
				return;
			}
			// After a mapped game action, only UP, DOWN, LEFT and FIRE act here; LEFT deletes the
			// last character when a text field is focused.
			switch(iKey)
			{
				case Canvas.UP:
					moveCursorUp();
					return;
				case Canvas.DOWN:
					moveCursorDown();
					return;

				case Canvas.LEFT:
					if (fontIndex == 5 &&  (cursorField == 0 || cursorField == 1))
					{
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

 			 
			// 0 or either soft key backs out, cancelling any running request first so it does not
			// finish after the screen changes.
			if (nKey == KEY_NUM0 || isLeftSoftKey(iKey) || isRightSoftKey(iKey))
			{
				if (request.isBusy())
					request.cancel();

				if (fontIndex == 1 || fontIndex ==2 || fontIndex == 7 || fontIndex==8)
				{
 		         		midlet.OnShowMainMenu();
					return;
				}
  				if (fontIndex == 6)
				{
					setScreen((byte) 1);
					return;
				}
			}
		}
		else
		{
			// In play, keys set held-state flags that keyReleased clears; both the game action and
			// the user binding are checked, so either one works.
			switch (iKey)
			{
				case Canvas.UP:
					laserActive = true;
					break;
				case Canvas.DOWN:
					autoFire = true;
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
			if (nKey == midlet.rightKeyCode)
				rightPressed = true;
			else if (nKey ==midlet.leftKeyCode)
				leftPressed = true;
			else if (nKey ==midlet.upKeyCode)
				laserActive = true;
			else if (nKey ==midlet.downKeyCode)
				autoFire = true;
			else if (nKey ==midlet.fireKeyCode)
				firePressed = true;
			else if (nKey==midlet.altfireKeyCode || nKey==midlet.altfireKeyCodeSec || isLeftSoftKey(iKey))
				altFirePressed = true;
			else if (nKey==midlet.specfireKeyCode || nKey==midlet.specfireKeyCodeSec || isRightSoftKey(iKey))
				beamActive = true;

			// alternative weapons cursor toggle
 			if (altFirePressed)
 			{
				// With alternate weapon 2, each alternate fire press toggles the cursor
				// visibility.
				if (altWeapon == 2)
					cursor.visible = !cursor.visible;
			}

		}
	}
	//------------------------------------------------------

	protected final void keyReleased( int iKey )
	{

		// Menu states ignore releases, so no held flag is cleared there.
		if (state ==0 || state ==1 || state==2)
			return;

		int nKey = iKey;

		try
		{
			// getGameAction can throw for unmapped codes on some handsets; the raw code is kept in
			// nKey for the binding checks.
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
				laserActive = false;
				break;

			case Canvas.DOWN:
				autoFire = false;
				break;

 			// fire weapons
			case Canvas.FIRE:
				firePressed = false;
				break;
		}
		   if (nKey == midlet.rightKeyCode)
		       rightPressed = false;
		   else if (nKey ==midlet.leftKeyCode)
 			leftPressed = false;
		   else if (nKey ==midlet.upKeyCode)
		        laserActive = false;
		    else if (nKey ==midlet.downKeyCode)
 			autoFire = false;
		    else if (nKey ==midlet.fireKeyCode)
 			firePressed = false;
		    else if (nKey==midlet.altfireKeyCode || nKey==midlet.altfireKeyCodeSec || isLeftSoftKey(iKey))
	  		altFirePressed = false;
		    else if (nKey==midlet.specfireKeyCode || nKey==midlet.specfireKeyCodeSec || isRightSoftKey(iKey))
	  		beamActive = false;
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
		// Negative codes come from handset-specific soft key mappings; 9 and 10 are also treated
		// as soft keys.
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

	private void drawScreen()
	{
		// drawMode 0 is a plain fill, 1 centres the splash image on the fill, 2 draws the
		// background layer; the frame is flushed in every case.
		switch (drawMode)
		{
 		        case 0:
					graphics.setColor(88, 88, 93);
					graphics.fillRect(0, 0, screenWidth, height);
	        	 break;
 			case 1:
 				// draw blank background

				graphics.setColor(88, 88, 93);
				graphics.fillRect(0, 0, screenWidth, height);

				int nPosX = (screenWidth-splashImage.getWidth())/2;
				int nPosY = (height-splashImage.getHeight())/2;

				graphics.drawImage(splashImage, nPosX, nPosY, Graphics.LEFT|Graphics.TOP);
			break;
			case 2:
					backgroundLayer.draw(graphics, 0, 0);
			break;
		}

		flushGraphics();
	}
	//------------------------------------------------------
	     
         private void drawGame()
		 {
			if (currentItem != null)
			{
				background2.draw(graphics, 0, 0);
				byte lineSpacing;
				int left;
				int top;
				int width;

				lineSpacing = currentItem.lineSpacing;

				// Item position and width are stored as fixed-point fractions of the screen size,
				// e.g. relX of one half on a 176-pixel screen gives left = 88.
				left = FixedPoint.toInt(FixedPoint.mul(currentItem.relX, FixedPoint.toFixed(screenWidth)));
				top  = FixedPoint.toInt(FixedPoint.mul(currentItem.relY, FixedPoint.toFixed(height)));
				width = FixedPoint.toInt(FixedPoint.mul(currentItem.relWidth, FixedPoint.toFixed(screenWidth)));

				Sprite textItem;

				textItem = currentItem.firstEntry();
				long now;
				// The selection markers alternate between frames 1 and 2 every animInterval
				// milliseconds (200 ms).
				if ((now = System.currentTimeMillis()-lastAnimTime) > animInterval)
 				{
					if (animFrame == 1) animFrame = 2;
					else animFrame = 1;
					lastAnimTime = System.currentTimeMillis();
				}

 				while (textItem != null)
				{
				  if (textItem.visible)
					{
						// The text width is measured once and cached on the entry, so later frames
						// skip the measurement.
						if (textItem.textWidth == 0)
							textItem.textWidth = bitmapFont.stringWidth(textItem.text);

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
									textItem.textWidth = bitmapFont.stringWidth(textItem.text);
 								bitmapFont.drawString(graphics, textItem.text, left+(width-textItem.textWidth)/2, top);
							}
					if (textItem == currentItem.selectedEntry())
					{
						if (currentItem.alignment == 1)
						{
 							// Char 127 is the marker glyph; in frame 2 the markers sit one extra
 							// character width further out on each side, so they appear to pulse.
 							bitmapFont.drawChar(graphics, (char) 127, left-(bitmapFont.charWidth*animFrame), top);
							if (animFrame == 1)
 								bitmapFont.drawChar(graphics, (char) 127, left+textItem.textWidth, top);
							else
								bitmapFont.drawChar(graphics, (char) 127, left+textItem.textWidth+(bitmapFont.charWidth), top);
						}
						else if (currentItem.alignment == 2)
						{

							bitmapFont.drawChar(graphics, (char) 127, left+width-(textItem.textWidth+(bitmapFont.charWidth*animFrame)), top);
 							if (animFrame == 1)
								bitmapFont.drawChar(graphics, (char) 127, left+width, top);
							else
								bitmapFont.drawChar(graphics, (char) 127, left+width+bitmapFont.charWidth, top);

						}
						else
						{
							bitmapFont.drawChar(graphics, (char) 127, left+(width-textItem.textWidth)/2-(bitmapFont.charWidth*animFrame), top);
							if (animFrame == 1)
								bitmapFont.drawChar(graphics, (char) 127, left+(width-textItem.textWidth)/2+textItem.textWidth, top);
							else
								bitmapFont.drawChar(graphics, (char) 127, left+(width-textItem.textWidth)/2+textItem.textWidth+bitmapFont.charWidth, top);
						}
					}
					// Only visible entries take up a line, so hidden entries leave no gap.
					top += lineSpacing;
					}
					textItem = textItem.next();
				}
			}
		}
	// ------------------------------------------------------

		private void drawCreateAccount()
		{

			int left = (getWidth()-bitmapFont.stringWidth("CREATE ACCOUNT"))/2;
 			bitmapFont.drawString(graphics, "CREATE ACCOUNT", left, 3);    

			graphics.setColor(115,113,115);
			graphics.drawLine(0, 14, getWidth(), 14);


			bitmapFont.drawString(graphics, "User Name:", 10, 24);

 			bitmapFont.drawString(graphics, userNameBuffer.toString(), 20, 34); 

			bitmapFont.drawString(graphics, "Password:", 10, 54);
			bitmapFont.drawString(graphics, passwordBuffer.toString(), 20, 64);

			bitmapFont.drawString(graphics, "Create Account", 20, 84);
			bitmapFont.drawString(graphics, "Exit", 20, 96);

			// The cursor toggles every 300 ms and is drawn on even counts.
			if (300 < System.currentTimeMillis()-blinkTime)
			{
				blinkCounter++;
				blinkTime = System.currentTimeMillis();
			}
 			if (blinkCounter % 2 == 0)
			{
				// The text cursor is hidden while a multi-tap character is still being cycled
				// (animState != 0).
				if (cursorField==0 && animState==0)
					bitmapFont.drawChar(graphics, (char) 127, 20 + bitmapFont.stringWidth(userNameBuffer.toString()), 34);
				else if (cursorField==1 && animState==0)
					bitmapFont.drawChar(graphics, (char) 127, 20 + bitmapFont.stringWidth(passwordBuffer.toString()), 64);
				else if (cursorField==2)
					bitmapFont.drawChar(graphics, (char) 127, 10, 84);
				else if (cursorField==3)
					bitmapFont.drawChar(graphics, (char) 127, 10, 96);
			}

			graphics.drawLine(0, 111, getWidth(), 111);
			// request handle response
			if (request.isBusy())
			{
				// While the request runs, its status text is shown; a finished response is turned
				// into a message once and then cleared, so it is not handled again.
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

				// The raw server response is appended so unexpected replies remain visible.
				statusMessage += " ["+request.response+"]";
				request.clearResponse();
			}
			
			if (statusMessage.length() > 0)
 				bitmapFont.drawWrapped(graphics, statusMessage, 5, 121, getWidth()-5);
		}
	///------------------------------------------------------

		private void drawTopScores()
		{
 			int left = (getWidth()-bitmapFont.stringWidth("WORLD TOP 10 SCORES"))/2;
 			bitmapFont.drawString(graphics, "WORLD TOP 10 SCORES", left, 3);

			graphics.setColor(115,113,115);
			graphics.drawLine(0, 14, getWidth(), 14);
 
			int idx = 0;
			int currentY = 20;
 			// alphaLevel is the number of score rows filled; keyNames and labelTexts hold 10
 			// entries, so it must not exceed 10.
 			for (int i=0; i<alphaLevel; i++)
			{
 		            	bitmapFont.drawStringRight(graphics, Integer.toString(idx+1)+".", 12, currentY);
 				bitmapFont.drawString(graphics, keyNames[i], 14, currentY);

 				int newX = getWidth() - 5;
 				bitmapFont.drawStringRight(graphics, labelTexts[i], newX, currentY);

  				// Rows are spaced 13 pixels apart, so 10 rows from y=20 reach y=137 before the
  				// footer line at height-30.
  				currentY += 13;
				idx++;
 			}

			int lineY = getHeight()-30;

			graphics.setColor(115,113,115);
			graphics.drawLine(0, lineY, getWidth(), lineY);

 			 left = (getWidth()-bitmapFont.stringWidth("ONLINE HALL OF FAME"))/2;
			lineY += 5;

			bitmapFont.drawString(graphics, "ONLINE HALL OF FAME", left, lineY);

  			left = (getWidth()-bitmapFont.stringWidth("www.mobile-studio.example"))/2;
			lineY += 10;
 			bitmapFont.drawString(graphics, "www.mobile-studio.example", left, lineY);
 	    }
 }
