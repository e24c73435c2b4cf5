/*
 * Runs a two-track lane-switching racing game on a full-screen MIDP Canvas, with the static Game
 * class holding the current state, view size and sound flag. The constructor loads images, sounds,
 * cars, particles and the best score; run() then asks for a repaint every 25 ms. paint() draws
 * into an off-screen buffer and also advances the race on each frame, so game speed follows the
 * repaint rate: it moves the player and rivals along the current PathMap, turns angles, switches
 * rival lanes, tests for collisions and plays the crash animation. keyPressed and hideNotify
 * change Game.state and menuIndex between frames, and paint picks what to draw and simulate from
 * those values.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Holds all game data as package-visible fields that paint reaches through the InputHandler's app
 * reference and that keyPressed reaches through the static instance.
 */
public final class RacingCanvas extends Canvas implements Runnable
{
	private MIDlet midlet;
    
	private Player[] players;
        
	/**
	 * Holds frameCount, the selected track (0 or 1), the pulsing button scale and its step, and
	 * the drawing helpers paint calls.
	 */
	InputHandler renderer=null;
	private ScoreStore saveStore;
	/**
	 * Set by the constructor, so keyPressed can reach the canvas and its midlet through it.
	 */
	private static RacingCanvas instance;
	
	/**
	 * Created on the first paint at Game.viewWidth by Game.viewHeight, then reused for every
	 * frame.
	 */
	private Image backBuffer;
	
	/**
	 * Highlighted button. On the main menu 1 is play and 2 is exit; on the game-over board 1 is
	 * menu, 2 is retry and 3 is sound. It is set to 0 when a race starts from the menu, so the
	 * in-game icon is not highlighted.
	 */
	int menuIndex=1;
	
	Image carImage,  backgroundImage,newPathBackground, logoImage, splashImage,bestScoreImage,boardImage,circleIcon,playImage,retryImage;
        
	/**
	 * One image per rival, indexed the same way as rivals.
	 */
	Image[] carOppImages;
	
	/**
	 * Indexed as [sheet][digit]; filled by splitDigitImages from two sheets.
	 */
	Image[][] digitImages;
	
	/**
	 * Index 0 is shown when sound is off and 1 when it is on.
	 */
	Image[] soundImages;
	
	/**
	 * Entry 0 is drawn over the crashed player; entries 1 to 3 are drawn over the rival whose
	 * index is crashIndex, so this array needs one more entry than rivals.
	 */
	Image[] blastImages;
	
	/**
	 * Indexed by Particle.kind while the crash sparks are drawn.
	 */
	Image[] blastFrames;
	
	Image gameOverImage;
	
	Image pathImage;
	
	Image exitImage;
	
	Image pausedImage;
	
	Image menuImage;
	
	Image selectedIconImage;
	
	
	/**
	 * Zero means no crash. A hit sets it to 1, and it then grows by one per in-game frame; the
	 * crash sound plays at 3, and above 60 the game moves to game over.
	 */
	byte crashState=0;
	
	/**
	 * Index of the rival that was hit. If several hits occur in one frame, the last index tested
	 * wins.
	 */
	byte crashIndex=0;
	
	int distance=0;
	
	/**
	 * Laps completed in the current round. It is shown as the score and compared against
	 * bestDistance.
	 */
	int level=0;
	
	/**
	 * Highest level reached, saved in score slot 0 as soon as it is beaten.
	 */
	int bestDistance=0;
	
	/**
	 * Used for track 0. Its length of 532 matches the lap length that paint uses for that track.
	 */
	PathMap leftPath;
	
	/**
	 * Used for track 1, with a lap length of 468.
	 */
	PathMap rightPath;
	
	Round playerCar;
	
	Level[] rivals;
	
	Particle[] sparks;
	
	/**
	 * Incremented once by each resetRound call.
	 */
	private int tickCount=0;
	
	public RacingCanvas(MIDlet midlet)
	{
		this.midlet = midlet;
		instance = this;
		setFullScreenMode(true);
		// The static view size is published before the helpers and images are created.
		Game.viewWidth = getWidth();
		Game.viewHeight = getHeight();
		Game.viewWidthF = Game.viewWidth;
		Game.viewHeightF = Game.viewHeight;
                // Any exception here skips the remaining steps, including setting Game.state to 0,
                // and is swallowed.
                try
                {
				
                    renderer = new InputHandler(this);
					
                    saveStore = new ScoreStore();
                    loadImages();
                    loadSounds();
                    Game.state = 0;
                }
                catch(Exception e1)
                { 
                	
                }
	}
	
	/**
	 * loadImage returns null for a missing file instead of throwing, so a missing image surfaces
	 * later when it is drawn, not here.
	 */
	private void loadImages() 
	{
				
		try
		{
                
                    pathImage=loadImage("path.png");
		    loadImage("path1.png");
                    logoImage = loadImage("logo.png");
                    splashImage = loadImage("splash.jpg");
                    carImage = loadImage("car.png");
                    backgroundImage = loadImage("bg.png");
                    newPathBackground=loadImage("newpathbg.png");
                    carOppImages = new Image[3];
                    for (int i = 0; i < carOppImages.length; i++)
                    {
                            carOppImages[i] = loadImage("car_opp" + i + ".png");
                    }
                    blastImages = new Image[4];
                    for (int i = 0; i < blastImages.length; i++)
                    {
                            blastImages[i] =loadImage("blastimg" + i + ".png");
                    }
                    blastFrames = new Image[8];
                    for (int i = 0; i < blastFrames.length; i++)
                    {
                            blastFrames[i] =loadImage("blast" + i + ".png");
                    }
                    gameOverImage=loadImage("gameover.png");
                    bestScoreImage=loadImage("bestscore.png");
                    boardImage=loadImage("board.png");
                    circleIcon=loadImage("ciricon.png");
                    playImage=loadImage("play.png");
                    retryImage=loadImage("retry.png");
                    soundImages=new Image[2];
                    soundImages[0]=loadImage("sound_off.png");
                    soundImages[1]=loadImage("sound_on.png");
                    exitImage=loadImage("exit.png");
                    pausedImage=loadImage("paused.png");
                    menuImage=loadImage("menu.png");
                    selectedIconImage=loadImage("icon_slc.png");
                    splitDigitImages();
                    // The cars, particles and paths are built after the images because resetRound,
                    // called below, needs playerCar, rivals and sparks to exist.
                    rivals = new Level[3];
                    for (int i = 0; i < rivals.length; i++)
                    {
                            rivals[i] = new Level(this);
                    }
                    sparks = new Particle[50];
                    for (int i = 0; i < sparks.length; i++)
                    {
                            sparks[i] = new Particle();
                    }
                    playerCar = new Round(this);
                    // Each PathMap is sized to its track's lap length and filled from a path image
                    // loaded a second time.
                    leftPath = new PathMap(532);
                    leftPath.loadPath(loadImage("path.png"));
                    rightPath = new PathMap(468);
                    rightPath.loadPath(loadImage("path1.png"));
                    resetRound();
		    // A stored best of 0 makes the store reset from slot 1.
		    bestDistance=saveStore.readScore(0);
		    if(bestDistance==0)
		    {
			saveStore.resetScores(1);
		    }
             }
		catch(Exception e1)
		{

		}
	}
	
	/**
	 * Each digit sheet is cut into frames one sixteenth of the sheet's width wide, and only the
	 * first ten are kept. For example, with a 160-pixel sheet, col 3 starts at 3*160/16 = 30 and
	 * is 10 pixels wide.
	 */
	private void splitDigitImages()
	{
		digitImages = new Image[2][10];
		for (int i = 0; i < digitImages.length; ++i)
		{
			Image digitSheet = loadImage(i + ".png");
			for (int col = 0; col < digitImages[i].length; ++col)
			{
				// The product col * width is computed before the division, so x positions are not
				// rounded down twice.
				digitImages[i][col] = Image.createImage(digitSheet, col * digitSheet.getWidth() / 16, 0, digitSheet.getWidth() / 16, digitSheet.getHeight(), Sprite.TRANS_NONE);
			}
		}
	}
	
	
	
	/**
	 * Puts the player and rivals back at their start values, sets level to 0 and parks every
	 * spark. The best score and the track are left unchanged.
	 */
	final void resetRound()
	{
		playerCar.reset(1, 450);
		level=0;
		for (int i = 0; i < rivals.length; i++)
		{
			// Rival second arguments are spaced 20 apart: 425, 405 and 385.
			rivals[i].reset(1, 425 - (i * 20));
		}
		for (int i = 0; i < sparks.length; i++)
		{
			Particle spark = sparks[i];
			// At -100 a spark lies outside the -1 to 1 window that paint checks, so it is neither
			// moved nor drawn until spawnParticles places it.
			spark.x = -100;
			spark.y = -100;
			spark.dx = 0;
			spark.dy = 0;
			spark.kind = 0;
		}
		tickCount++;
		crashState = 0;
	}
        
        /**
         * Player slots: 0 is the crash, 1 the click, 2 the gameplay loop and 3 the lane swing. If
         * a creation step fails, the loop stops and the later slots stay null; playSound and
         * stopSounds check for null.
         */
        private void loadSounds()
        {
        	
            try
            {
			players=new Player[4];
			players[0]=Manager.createPlayer(this.getClass().getResourceAsStream("/carcrash.amr"), "audio/amr");
			players[1]=Manager.createPlayer(this.getClass().getResourceAsStream("/click.amr"), "audio/amr");
			players[2]=Manager.createPlayer(this.getClass().getResourceAsStream("/gameplay.amr"), "audio/amr");
			players[3]=Manager.createPlayer(this.getClass().getResourceAsStream("/swing.amr"), "audio/amr");
				
			for(int i=0;i<players.length;i++)
			{
				players[i].prefetch();
				players[i].realize();	
			}
				
            }
            catch(Exception e)
            {
                	
            }
        
        }

	
	/**
	 * Index is not range-checked; the shown callers pass 0 on a crash and 3 on a lane change.
	 */
	public final void playSound(int index)
	{
            Runtime.getRuntime().gc();
            try
            {
            	if(Game.soundOn&&players[index]!=null)
            	{
            		players[index].start();
              	}
            }
            catch(MediaException e)
            {
            	
            }
		
	}
	public final void playEngineSound(int index)
	{
           // paint calls this on every in-game frame without a crash, so the STARTED check keeps
           // the loop from being started again each frame; after a pause it restarts the loop.
           Runtime.getRuntime().gc();
           try
           {
        	   // always the gameplay loop, whatever index is passed
        	   if(Game.soundOn&&players[2]!=null&&players[2].getState()!=Player.STARTED)
        	   {
        		  players[2].start();
               }
            }
            catch(MediaException e)
            {
               	
            }
		
	}
	/**
	 * A MediaException from one player ends the loop, so any players after it are not stopped.
	 */
	public final void stopSounds()
	{
            try
            {
            	int i=0;
            	for(i=0;i<players.length;i++)
			{
            		if(players[i]!=null)
            		{
            			players[i].stop();
            		}
			}
            }
            catch(MediaException e1)
            {
            	
            }
	}

    /*
     * Input
     */

	public final void pointerPressed(int x, int y)
	{
		renderer.handlePointer(Game.POINTER_PRESSED, x, y);
	}
	
	protected final void pointerDragged(int x, int y)
	{
		// A drag is passed as the literal event code 1.
		renderer.handlePointer(1, x, y);
	}
	
	public final void pointerReleased(int x, int y)
	{
		renderer.handlePointer(Game.POINTER_RELEASED, x, y);
	}
	
	public final void keyPressed(int keyCode) 
	{
		int gameAction = getGameAction(keyCode);
		// The raw soft-key code is checked before game actions, so the pause below takes effect
		// before the state switch runs.
		switch (keyCode)
		{
		
		case -7: 
			// soft key pauses a running race
			if (Game.state == Game.STATE_IN_GAME)
			{
				Game.state = Game.STATE_PAUSED;
				instance.stopSounds();
			}
			break;
		}

	        switch (Game.state)
		{
		// paused
		case Game.STATE_PAUSED:
			if (gameAction == Canvas.FIRE)
			{
				Game.state = Game.STATE_IN_GAME;
				return;
			}
			break;
		// main menu
		case Game.STATE_MENU:
			switch (gameAction)
		{
			case Canvas.UP:
				// Menu selection wraps between 1 and 2. For example, UP from 1 gives 0, which
				// wraps to 2.
				menuIndex--;
			if (menuIndex <= 0)
			{
					menuIndex = 2;
			}
		       break;
			case Canvas.DOWN:
				menuIndex++;
			if (menuIndex > 2)
			{
					menuIndex = 1;
			}
		       break;
			case Canvas.FIRE: 
				if (menuIndex == 1)
				{
				        if (Game.state == Game.STATE_MENU)
				        {
					        instance.resetRound();
				        }
					Game.state = Game.STATE_IN_GAME;
			                // Setting 0 leaves the in-game pause icon unhighlighted, since paint
			                // highlights it only when menuIndex is 1.
			                menuIndex = 0;
				}
				else if (menuIndex == 2)
				{
				      	instance.midlet.notifyDestroyed();
				}
		      break;
		     }
		break;
		// racing
	        case Game.STATE_IN_GAME:
			switch (gameAction)
		{
			case Canvas.FIRE:
				// Lane 0 draws at scale 1.0 and lane 1 at the larger track scale, so this toggle
				// moves the car between the two lines of the path.
				if (instance.playerCar.lane == 0)
				{
					instance.playerCar.lane = 1;
				}
				else
				{
					instance.playerCar.lane = 0;
				}
				instance.playSound(3);
				
				break;
		}
				break;
		// game over
		case Game.STATE_GAME_OVER:
			if(gameAction==Canvas.FIRE)
			{
				switch(menuIndex)
				{
					case 1:
						Game.state=Game.STATE_MENU;
						menuIndex=1;
					break;
					case 2:
					// Retry also swaps the track between 0 and 1 before the round resets.
					if(renderer.track==0)
					{
						renderer.track=1;
					}
					else
					{
						renderer.track=0;
					}
					instance.resetRound();
					Game.state=Game.STATE_IN_GAME;
					break;
					case 3:
						Game.soundOn=!Game.soundOn;
						break;
				}
			}
			else if(gameAction==Canvas.LEFT)
			{
				// Game-over selection wraps over 1 to 3. For example, RIGHT from 3 gives 4, which
				// wraps to 1.
				menuIndex--;
				if (menuIndex <= 0)
				{
						menuIndex = 3;
				}
			}
			else if(gameAction==Canvas.RIGHT)
			{
				menuIndex++;
				if (menuIndex > 3)
				{
						menuIndex = 1;
				}
			}
			break;
		}
	} 
    public final void paint(Graphics graphics) 
	{
		if(backBuffer == null)
		{
			backBuffer = Image.createImage(Game.viewWidth, Game.viewHeight);
		}
		Graphics g=backBuffer.getGraphics();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		InputHandler c = renderer;
		// Every state's timers and the per-frame race steps count from this value, which rises
		// once per paint.
		c.frameCount++;
		switch (Game.state)
		{
		  // logo
		  case 0:
			c.drawAtWorld(g,c.app.logoImage, 0.0f, 0.0f);
			// After 100 paints the logo gives way to the splash screen, state 107, and the counter
			// restarts for it.
			if (c.frameCount > 100)
			{
				     Game.state = 107;
				     c.frameCount = 0;
			}
			break;
			// paused, main menu and racing share the track view
			case Game.STATE_PAUSED:
			case Game.STATE_MENU:
			case Game.STATE_IN_GAME:
		    switch (c.track)
		    {
		            case 0:
		    	    c.drawAtWorld(g,c.app.backgroundImage, 0.0f, 0.0f);
			    break;
		            case 1:
			    c.drawAtWorld(g,c.app.newPathBackground, 0.0f, 0.0f);
			    break;
		    
		    }
		    // While a crash is shown, the player is replaced by blastImages[0] and the rival that
		    // was hit by its own blast image.
		    if (c.app.crashState == 0)
			{
				if (c.track == 0)
				{
					c.drawAtWorld(g,c.app.carImage, c.app.leftPath.pathX(c.app.playerCar.position, c.app.playerCar.scale), c.app.leftPath.pathY(c.app.playerCar.position, c.app.playerCar.scale));
				
					for (int i = 0; i < c.app.rivals.length; i++)
					{
						c.drawAtWorld(g, c.app.carOppImages[i], c.app.leftPath.pathX(c.app.rivals[i].position, c.app.rivals[i].scale), c.app.leftPath.pathY(c.app.rivals[i].position, c.app.rivals[i].scale));
				    
					}
				}
				else
				{
					c.drawAtWorld(g,c.app.carImage, c.app.rightPath.pathX(c.app.playerCar.position, c.app.playerCar.scale), c.app.rightPath.pathY(c.app.playerCar.position, c.app.playerCar.scale));
					for (int i = 0; i < c.app.rivals.length; i++)
					{
						c.drawAtWorld(g, c.app.carOppImages[i], c.app.rightPath.pathX(c.app.rivals[i].position, c.app.rivals[i].scale), c.app.rightPath.pathY(c.app.rivals[i].position, c.app.rivals[i].scale));
					}
				}
			}
			else
			{
				if (c.track == 0)
				{
					c.drawAtWorld(g, c.app.blastImages[0], c.app.leftPath.pathX(c.app.playerCar.position, c.app.playerCar.scale), c.app.leftPath.pathY(c.app.playerCar.position, c.app.playerCar.scale));
					for (int i = 0; i < c.app.rivals.length; i++)
					{
						if (c.app.crashIndex == i)
						{
							c.drawAtWorld(g, c.app.blastImages[c.app.crashIndex + 1], c.app.leftPath.pathX(c.app.rivals[i].position, c.app.rivals[i].scale), c.app.leftPath.pathY(c.app.rivals[i].position, c.app.rivals[i].scale));
						}
						else
						{
							c.drawAtWorld(g, c.app.carOppImages[i], c.app.leftPath.pathX(c.app.rivals[i].position, c.app.rivals[i].scale), c.app.leftPath.pathY(c.app.rivals[i].position, c.app.rivals[i].scale));
						}
					}
				}
				else
				{
					c.drawAtWorld(g, c.app.blastImages[0], c.app.rightPath.pathX(c.app.playerCar.position, c.app.playerCar.scale), c.app.rightPath.pathY(c.app.playerCar.position, c.app.playerCar.scale));
					for (int i = 0; i < c.app.rivals.length; i++)
					{
						if (c.app.crashIndex == i)
						{
							c.drawAtWorld(g, c.app.blastImages[c.app.crashIndex + 1], c.app.rightPath.pathX(c.app.rivals[i].position, c.app.rivals[i].scale), c.app.rightPath.pathY(c.app.rivals[i].position, c.app.rivals[i].scale));
						}
						else
						{
							c.drawAtWorld(g, c.app.carOppImages[i], c.app.rightPath.pathX(c.app.rivals[i].position, c.app.rivals[i].scale), c.app.rightPath.pathY(c.app.rivals[i].position, c.app.rivals[i].scale));
						}
					}
				}
			}
		    c.drawNumber(g, c.app.level, 0.0f, 0.0f, 0);
  	            if (Game.state == Game.STATE_IN_GAME)
		    {
		        c.drawAtWorld(g,c.app.circleIcon, 0.88f, -0.85f);
			if (c.app.menuIndex == 1)
		        {
			    c.drawAtWorld(g,c.app.selectedIconImage, 0.88f, -0.85f);
					
		        }
			c.drawAtWorld(g,c.app.pausedImage, 0.88f, -0.85f);
		    }
		    // In this case group, this allows only the in-game state, so the race freezes on the
		    // menu and while paused.
		    if (Game.state != Game.STATE_MENU && Game.state != Game.STATE_PAUSED)
		    {
			if (c.app.crashState == 0)
			{
				if(Game.state==Game.STATE_IN_GAME)
				{
					c.app.playEngineSound(2);
				}
				// Only at exactly level 7 does every third frame move rival 2 two extra units.
				if (c.app.level == 7 && c.frameCount % 3 == 0)
				{
					// at level 7 the third rival gains ground
					c.app.rivals[2].position -= 2;
				}
				Round car = c.app.playerCar;
				// The player advances 4 per frame. A lap is 532 on track 0 and 468 on track 1, so
				// on track 0 a lap takes 133 frames.
				car.position += 4;
				if (car.position >= (car.app.renderer.track == 0 ? 532 : 468))
				{
					car.position = 0;
					car.app.level++;
					car.app.distance++;
					if (car.app.level > car.app.bestDistance)
				    {
					    car.app.bestDistance = car.app.level;
					    // The new best is written to the store right away, not at game over.
					    car.app.saveStore.saveScore(car.app.bestDistance,0);
					}
				}
				// The player's scale jumps straight to the lane value, while rivals ramp toward it
				// below.
				car.scale = car.lane == 0 ? 1.0f : (car.app.renderer.track == 0 ? 1.3f : 1.359f);
				// Angle only grows, by 6 per frame, toward a target chosen by the position band,
				// and is clamped at that target. Positions 0 to 102 (and 642 and above) aim for
				// 165, 103 to 281 for 180, 282 to 376 for 270, and 377 to 462 for 335.
				if ((car.position >= 22 && car.position <= 102)
				    || (car.position >= 0 && car.position <= 21)
				|| (car.position >= 642))
				{
					if (car.angle < 165)
					{
						car.angle += 6;
						if (car.angle >= 165)
						{
						    car.angle = 165;
						}
				    }
				}
				if (car.position >= 103 && car.position <= 281)
				{
					if (car.angle < 180)
					{
						car.angle += 6;
						if (car.angle >= 180)
						{
						   car.angle = 180;
						}
					}
				}
				if ((car.position >= 282 && car.position <= 368)
					    || (car.position >= 369 && car.position <= 376))
					{
						if (car.angle < 270)
						{
							car.angle += 6;
							if (car.angle >= 270)
							{
							    car.angle = 270;
							}
						}
					}
					if (car.position >= 377 && car.position <= 462)
				{
					if (car.angle < 335)
					{
						car.angle += 6;
						if (car.angle >= 335)
						{
						   car.angle = 335;
						}
					}
				}
				if (car.position >= 463 && car.position <= 641)
				{
					// In 463 to 641 the angle climbs to 360 and wraps to 0; once it is 0 it stays
					// there. For example, 335 becomes 341, 347, 353, 359, then 365, which wraps to
					// 0.
					if (car.angle < 360 && car.angle != 0)
					{
						car.angle += 6;
					
						if (car.angle >= 360)
						{
						    car.angle = 0;
						}
					}
				}
				for (int i = 0; i < c.app.rivals.length; i++)
				{
					Level rival = c.app.rivals[i];
					// Rivals travel the path backwards, 4 per frame, and wrap to one less than the
					// lap length, that is 531 on track 0.
					rival.position -= 4;
					if (rival.position < 0)
					{
					      rival.position = (rival.app.renderer.track == 0 ? 532 : 468) -1;
				          // Above level 7, rival 0 copies rival 1's switched flag, which still
				          // holds rival 1's value from before its own update this frame. The other
				          // rivals clear their flag when Game.randomBoolean() is true, which lets
				          // them switch lanes again this lap.
				          if (rival.app.level > 7)
				    
				        {
					         if (i == 0)
					         {
						     rival.switched = rival.app.rivals[1].switched;
			                 }
					         else
					         {
					            if (Game.randomBoolean())
					            {
						    rival.switched = false;
					            }
					         }
				      }
	
				    else
			        {
				        // At level 7 or below, rival 2 clears its flag and draws a new
				        // early-switch choice. Every rival, rival 2 included, then copies rival
				        // 2's pair, so rivals 0 and 1 take whatever rival 2 holds at that moment.
				        if (i == 2)
				        {
					     rival.switched = false;
					     rival.earlySwitch = Game.randomBoolean();
				        }
				    	rival.switched = rival.app.rivals[2].switched;
				   		rival.earlySwitch = rival.app.rivals[2].earlySwitch;
			   		}
			   } 
		           if (rival.lane == 0)
		           {
			           // Rival scale eases by 0.04 per frame toward its lane's value. For example,
			           // from 1.0 to 1.3 takes 8 frames, with the last step clamped.
			           if (rival.scale > 1.0f)
			           {
				           rival.scale -= 0.04f;
				           if (rival.scale < 1.0f)
				           {
					           rival.scale = 1.0f;
				           }
			           }
		           }
		           else if (rival.scale < (rival.app.renderer.track == 0 ? 1.3f : 1.359f))
		           {
			           rival.scale += 0.04f;
			           if (rival.scale > (rival.app.renderer.track == 0 ? 1.3f : 1.359f))
			           {
				           rival.scale = rival.app.renderer.track == 0 ? 1.3f : 1.359f;
			           }
		           }
		           // The switched flag limits a rival to one lane change per wrap. On track 0,
		           // starting from 531, an early switcher flips at 247 after 71 frames and a late
		           // one at 99 after 108 frames.
		           if (!rival.switched&&((rival.earlySwitch && rival.position < 250)|| (!rival.earlySwitch && rival.position < 100)))
		       {
				    rival.switched = true;
				    rival.lane = rival.lane == 0 ? 1 : 0;
		        }
		           if ((rival.position >= 22 && rival.position <= 102)
					        || (rival.position >= 0 && rival.position <= 21)
					        || (rival.position >= 642))
					    {
						    // Rivals use the same bands as the player, except that the first band
						    // aims for 350.
						    if (rival.angle < 350)
						    {
					  		rival.angle += 6;
						    if (rival.angle >= 350)
						    {
						  	rival.angle = 350;
					               }
					         }
				       }
				    if (rival.position >= 103 && rival.position <= 281)
				    {
					    if (rival.angle < 180)
					    {
					        rival.angle += 6;
			  		    if (rival.angle >= 180)
					    {
					  	   rival.angle = 180;
				    	    }
					     }
				    }
				    if ((rival.position >= 282 && rival.position <= 368)
					    || (rival.position >= 369 && rival.position <= 376))
				    {
					    if (rival.angle < 270)
					    {
					        rival.angle += 6;
					        if (rival.angle >= 270)
					        {
					            rival.angle = 270;
					    }
				   		}
			   		}
					if (rival.position >= 377 && rival.position <= 462)
					{
					    if (rival.angle < 335)
					    {
					        rival.angle += 6;
					        if (rival.angle >= 335)
					        {
					  	    rival.angle = 335;
					            }
					    }
			   		}
					if (rival.position >= 463 && rival.position <= 641)
					{
					    if (rival.angle < 360 && rival.angle != 0)
					    {
					        rival.angle += 6;
					        if (rival.angle >= 360)
					        {
					  	    rival.angle = 0;
					            }
				   		}
					}
			          }
	
				// Collisions are tested only while no crash is running. Each rival's path point is
				// compared with the player's, with sizes taken from the player car image scaled to
				// the screen and multiplied by 0.4.
				for (int i = 0; i < c.app.rivals.length; i++)
				{
					 if (c.app.renderer.track == 0)
				{
					if (InputHandler.hitTest
				               (
				                    c.app.leftPath.pathX(c.app.rivals[i].position, c.app.rivals[i].scale),
				                    c.app.leftPath.pathY(c.app.rivals[i].position, c.app.rivals[i].scale),
				                    InputHandler.scaleX(c.app.carImage.getWidth()) * 0.4f,
				                    InputHandler.scaleY(c.app.carImage.getHeight()) * 0.4f,
				                    c.app.leftPath.pathX(c.app.playerCar.position, c.app.playerCar.scale),
				                    c.app.leftPath.pathY(c.app.playerCar.position, c.app.playerCar.scale),
				                    InputHandler.scaleX(c.app.carImage.getWidth()) * 0.4f
				                )
				            )
				            {
					        c.app.stopSounds();
					        c.app.crashState = 1;
					        c.app.crashIndex=(byte)i;
					        // Sparks start at the rival's path point, and the rival index is
					        // passed along.
					        c.spawnParticles(c.app.leftPath.pathX(c.app.rivals[i].position, c.app.rivals[i].scale), c.app.leftPath.pathY(c.app.rivals[i].position, c.app.rivals[i].scale), i);
					    }
					}
					   else if (InputHandler.hitTest
				           (
					        c.app.rightPath.pathX(c.app.rivals[i].position, c.app.rivals[i].scale),
					        c.app.rightPath.pathY(c.app.rivals[i].position, c.app.rivals[i].scale),
				  	        InputHandler.scaleX(c.app.carImage.getWidth()) * 0.4f,
				  	        InputHandler.scaleY(c.app.carImage.getHeight()) * 0.4f,
					        c.app.rightPath.pathX(c.app.playerCar.position, c.app.playerCar.scale),
					        c.app.rightPath.pathY(c.app.playerCar.position, c.app.playerCar.scale),
					        InputHandler.scaleX(c.app.carImage.getWidth()) * 0.4f
				             )
				        )
				{
					c.app.stopSounds();
					c.app.crashState = 1;
					c.app.crashIndex=(byte)i;
					c.spawnParticles(c.app.rightPath.pathX(c.app.rivals[i].position, c.app.rivals[i].scale), c.app.rightPath.pathY(c.app.rivals[i].position, c.app.rivals[i].scale), i);
				}
			}
			}
		    }
		    else
		    {
			    // Menu and paused frames show a pulsing play button in the centre; the menu also
			    // shows the exit button at the top right.
			    c.drawAtWorld(g,c.app.circleIcon, 0.0f, 0.0f);
			
				if (c.app.menuIndex == 1)
				{
				  c.drawAtWorld(g,c.app.selectedIconImage, 0.0f, 0.0f);
				}
				c.drawAtWorld(g,c.app.playImage, 0.0f, 0.0f);
				if (Game.state == Game.STATE_MENU)
				{
				   c.drawAtWorld(g,c.app.circleIcon, 0.85f, -0.85f);
							
				   if (c.app.menuIndex == 2)
				   {
				  	  c.drawAtWorld(g,c.app.selectedIconImage, 0.85f, -0.85f);
				   }
			  	c.drawAtWorld(g,c.app.exitImage, 0.85f, -0.85f);
			}
	
				// The pulse climbs by 0.02 per frame until it passes 1.1, then falls until it
				// drops below 0.95, and repeats.
				c.scale += c.step;
			
				if (c.scale > 1.1)
			   {
				      c.step = -0.02f;
			  }
				if (c.scale < 0.95)
			 {
				     c.step = 0.02f;
		         }
		   }
	           
			// The crash animation advances only in game, so pausing during a crash freezes it.
			if (c.app.crashState > 0 && Game.state == Game.STATE_IN_GAME)
			{
				if (c.app.crashState == 3)
				{
					// crashState reaches 3 two frames after the hit, so the crash sound plays
					// once, slightly after the sparks appear.
					c.app.playSound(0);
				}
				int i=0;
			    for (i = 0; i < c.app.sparks.length; ++i)
			    {
			        Particle s = c.app.sparks[i];
			        boolean drawing;
			        // Only sparks inside the -1 to 1 window with alpha above 0 move and are drawn.
			        // Alpha drops by 0.05 each frame, so a spark starting at 1.0 lasts 20 frames.
			        if (s.x > -1.0f 
				&& s.x < 1.0f 
				&& s.y > -1.0f 
				&& s.y < 1.0f
			    	&& s.alpha > 0.0f)
			        {
			        	s.x += s.dx;
			            s.y += s.dy;
			            s.alpha -= 0.05f;
			            drawing = true;
				    }
				    else
				    {
					    drawing = false;
				    }
				    if (drawing)
				    {
					    c.drawAtWorld(g,c.app.blastFrames[c.app.sparks[i].kind], c.app.sparks[i].x, c.app.sparks[i].y);
				    }
				    }
				    c.app.crashState=(byte) (c.app.crashState+1);
				    if (c.app.crashState > 60)
				    {
					    // Cars are reset here but level is kept, so the board can show the lap
					    // count just reached.
					    Game.state = Game.STATE_GAME_OVER;
					    int j=0;
					    c.app.crashState = 0;
					    c.app.playerCar.reset(1, 450);
					    for (j = 0; j < c.app.rivals.length; ++j)
					    {
					        c.app.rivals[j].reset(1, 425 - (j * 20));
					        }
					// Preselects the menu button, matching keyPressed's game-over mapping.
					c.app.menuIndex=1;			
				}
			}
			break;
		// game over
		case Game.STATE_GAME_OVER:
		    c.drawAtWorld(g,c.app.backgroundImage, 0.0f, 0.0f);
		    c.drawAtWorld(g,c.app.boardImage,0.0f,0.0f);
		    c.drawAtWorld(g,c.app.gameOverImage,0.0f,0.26f);
		    // The current level uses digit style 1 and the best score style 0.
		    c.drawNumber(g,c.app.level,-0.0f,0.07f,1);
		    c.drawAtWorld(g,c.app.bestScoreImage,0.0f,-0.07f);
		    c.drawNumber(g,c.app.bestDistance,-0.0f,-0.19f,0);
		     	int i=0;
   			    for(i=0;i<3;i++)
   			{
   				// The three buttons sit at x = -0.34, 0 and 0.34; the highlighted one is menuIndex
   				// minus 1, the same order keyPressed uses.
   				c.drawAtWorld(g,c.app.circleIcon,-0.34f+0.34f*i,-0.51f);
   				if(c.app.menuIndex==(i+1))
   				{
   					c.drawAtWorld(g,c.app.selectedIconImage,-0.34f+0.34f*i,-0.51f);
   				}
   			}
   			c.drawAtWorld(g,c.app.menuImage,-0.34f,-0.51f);
   			c.drawAtWorld(g,c.app.retryImage,0.0f,-0.51f);
			if(Game.soundOn)
			{
				c.drawAtWorld(g,soundImages[1],0.34f,-0.51f);
			}
			else
			{
				c.drawAtWorld(g,soundImages[0],0.34f,-0.51f);
			}
			break;	
			// path preview
			case 100:
			
				c.drawAtWorld(g,c.app.backgroundImage, 0.0f, 0.0f);
			
			    c.drawAtWorld(g,pathImage,0.0f,0.0f);
		        float scaleX = 1.0f;
		        float scaleY = 1.0f;
		        float dx = 0.0f;
		        float dy=0.0f;
		   
		        Image original = pathImage;
		        int originalWidth = original.getWidth();
		        int originalHeight = original.getHeight();
		        // With both factors at 1.0, the new size equals the old one and the copy matches
		        // the source pixel for pixel.
		        int newWidth = (int) (scaleX * originalWidth);
		        int newHeight = (int) (scaleY * originalHeight);
		        int[] arr = new int[originalHeight * originalWidth];
		        original.getRGB(arr, 0, originalWidth, 0, 0, originalWidth, originalHeight);
		        int[] newArr = new int[newHeight * newWidth];
		        // The whole-row step minus the row that was just walked. For example, halving a
		        // height of 200 skips one extra row per output row.
		        int skipCount = originalHeight / newHeight * originalWidth - originalWidth;
		        int heightRemainder = originalHeight % newHeight;
		        int widthRemainder = originalWidth % newWidth;
		        int nIndex = 0;
		        int oIndex = 0;
		        int heightAccumulator = 0;
		        // nearest-neighbour rescale of the path image
		        for (int row = newHeight; row > 0; --row)
		        {
		        	int widthAccumulator = 0;
		            for (int column = newWidth; column > 0; --column)
		            {
		                newArr[nIndex++] = arr[oIndex];
		                // Columns advance by the integer ratio, and the remainder builds up until
		                // it adds an extra column. For example, with 300 source columns to 200
		                // output columns, the source columns are 0, 1, 3, 4, 6, 7.
		                oIndex += originalWidth / newWidth;
		                widthAccumulator += widthRemainder;
		                if (widthAccumulator >= newWidth)
		                {
		                    widthAccumulator -= newWidth;
		                	oIndex++;
		                }
		            }
		            oIndex += skipCount;
		            heightAccumulator += heightRemainder;
		            if (heightAccumulator >= newHeight)
		            {
		                heightAccumulator -= newHeight;
		            	oIndex += originalWidth;
		            }
		        }
		        // The pixels are read and the image rebuilt on every paint in this state; the
		        // result is drawn centred on world point (dx, dy).
		        final Image img = Image.createRGBImage(newArr, newWidth, newHeight, true);
		        g.drawImage(img, InputHandler.worldToScreenX(dx), InputHandler.worldToScreenY(dy), Graphics.HCENTER | Graphics.VCENTER);
		        break;	
		  // splash screen
		  case 107:
			c.drawAtWorld(g,c.app.splashImage, 0.0f, 0.0f);
			// After 100 paints the splash gives way to the main menu.
			if (c.frameCount > 100)
			{
				Game.state = Game.STATE_MENU;
		        c.frameCount = 0;
		    }
			break;
		}
		// The finished buffer is copied in one draw, so partial frames never reach the screen.
		graphics.drawImage(backBuffer, 0, 0, 0);
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Calls repaint every 25 ms, so paint, and with it the race, runs at most about 40 times a
	 * second. An interrupt ends the loop for good.
	 */
	public final void run() 
	{
		try
		{
			while (true)
			{
				Thread.sleep(25);
				repaint();
				Runtime.getRuntime().gc();	
			}
		}
		catch (InterruptedException e) 
		{
			
		}
	}
    
	private static Image loadImage(String filename)
	{
	        try
	        {
	            // The leading slash resolves the name from the root of the application's
	            // resources.
	            return Image.createImage("/" + filename);
	        }
	        catch (Exception e)
	        {
	            return null;
	        }
	}

	/**
	 * Leaving the screen mid-race pauses it and silences audio. showNotify does not resume, so the
	 * player must press FIRE.
	 */
	protected final void hideNotify()
	{
		if (Game.state == Game.STATE_IN_GAME)
		{
			 Game.state = Game.STATE_PAUSED;
			 stopSounds();
		}
	}
	protected final void showNotify()
	{
	}
	final void exitGame()
	{
		 midlet.notifyDestroyed();
	}
		
}
