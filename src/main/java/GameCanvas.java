/*
 * Runs the game on a Canvas that is 101 by 80 pixels. run() is a frame loop that wakes every 20
 * ms. Each frame it moves the hero and drones, centres the camera, places the tools, drones and
 * leak sprite on screen, and asks for a repaint. Key events and menu commands arrive on other
 * threads and change the shared flags paused, running, inMenu and state, which the loop and
 * paint() read. startLevel() loads a level's map, goal and start positions from LevelMap, then
 * sleeps on its own thread while the level-complete or game-complete overlay is shown. paint()
 * picks which LayerManagers to draw from state.
 */
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public class GameCanvas
    extends Canvas
    implements CommandListener
{
    //////////////////////////
  ////// Game state
    //////////////////////////
    
        public int state, score, level;
        /**
         * The loop stops once running is false. While paused is true it keeps sleeping but does no
         * work. When newLevel is true, the next unpaused frame calls startLevel(false) and clears
         * the flag.
         */
        public boolean paused, running, newLevel, inMenu;
        
        /**
         * Animated marker drawn at the current level's goal point (goalX, goalY).
         */
        public SpriteHandle leakSprite;
        
      /////////////////
    //// Game state constants
      /////////////////
        
        public static final int STATE_PLAYING              = 0;
        /**
         * paint() and both key handlers branch on these values. Keys are acted on only in
         * STATE_PLAYING.
         */
        public static final int STATE_GAME_OVER            = 2;
        /**
         * Set by startLevel while its overlay shows. This blocks key input and hides the map in
         * paint().
         */
        public static final int STATE_LEVEL_COMPLETE       = 3;
        public static final int STATE_GAME_COMPLETE        = 4;
        
      ///////////////////////////
    //// Layers
      ///////////////////////////
        
            public LayerManager backLayers = new LayerManager();
            /**
             * Holds the level's tile layer. It is the only manager painted with a camera offset;
             * the others are painted at screen origin.
             */
            public LayerManager mapLayers = new LayerManager();
            public LayerManager levelCompleteLayers = new LayerManager();
            public LayerManager gameOverLayers = new LayerManager();
            public LayerManager gameCompleteLayers = new LayerManager();
            
        /**
         * Supplies the tile layer, the camera position and the per-level start tables read by
         * startLevel.
         */
        public LevelMap map;
        
        /**
         * Five digit sprites, so drawScore expects a score with at most five digits (0 to 99999).
         */
        public SpriteHandle[] scoreSprites = new SpriteHandle[5];
        public SpriteHandle levelCompleteSprite, gameCompleteSprite, gameOverSprite;
        
            private void removeAllLayers(LayerManager lm){
            }

    /////////////////////////
  //// Player, enemies and obstacles
    /////////////////////////
    
        // Player
        public Hero player;
        // Drones
        public Enemy[] drones = new Enemy[4];
        // Tools
        public Bonus[] tools = new Bonus[3];

        // Goals
        public int goalX, goalY;
        /**
         * One x,y pair per level, for ten levels. Level n uses indices 2n and 2n+1; for example,
         * level 3 reads 118, 138.
         */
        public int levelGoals[] = {
          46, 64,
          143, 52,
          150, 40,
          118, 138,
          173, 124,
          148, 36,
          112, 11,
          23, 138,
          142, 138,
          94, 92,
        };
        
        // Level music
        public int  levelStartNotes[]     = {18, 19, 23, 26, 31, 58, 26, 33,
                                      31, 33, 35, 28, 28, 28};
        /**
         * Matched to levelStartNotes by index, so both arrays must stay the same length (14
         * entries).
         */
        public int  levelStartDurations[] = {4, 4, 4, 4, 3, 4, 4, 3,
                                      4, 4, 3, 4, 4, 4};
        /**
         * Built once in the constructor at 120 BPM and played each time the loop handles newLevel,
         * if music is on.
         */
        public MelodyComposer levelStart;
        public Melody levelStartMusic;

        /**
         * 12 notes, matched by index with levelChangeDurations.
         */
        public int  levelChangeNotes[]     = {24, 28, 31, 26, 30, 33, 31, 58,
                                       31, 26, 19, 58};
        public int  levelChangeDurations[] = {3, 3, 3, 3, 3, 3, 3, 3,
                                       4, 4, 4, 4};
        /**
         * Played at the start of every normal level inside startLevel, if music is on.
         */
        public MelodyComposer levelChange;
        public Melody levelChangeMusic;

        // Game over music
        public int gameOverNotes[]        = {24, 29, 58, 24, 32, 31, 31, 32, 31, 29, 28, 29, 58, 17, 17, 17};
        /**
         * 16 durations, matched by index with gameOverNotes.
         */
        public int gameOverDurations[]    = { 3,  2,  3,  3,  2,  2,  3,  4,  4,  3,  3,  4,  4,  4,  4,  4};
        public MelodyComposer gameOver;
        public Melody gameOverMusic;
        
    //////////////////////////////
  // Public methods: game control
    //////////////////////////////

        public long pausedTotal, pauseTime;
        
        /**
         * Counts unpaused frames since the last startLevel, which sets it back to 0. It drives the
         * leak animation.
         */
        public int frame;
        
        public List menu;
        
        /**
         * Level is reset to 0 before startLevel(false), so no level-complete screen is shown; that
         * screen needs level > 0.
         */
        public void restartGame(){
            state = STATE_PLAYING;
            score = level = 0;
            drawScore(score);
            player.resetLives();
            startLevel(false);
        }
        
        // Main game loop; runs until the game ends.
        // 20 ms pause between frames.
        public void run(){
            
            paused = false;
            
            running = true;
            
            pausedTotal = 0;
            
            // The sleep runs even while paused, so a paused game polls every 20 ms instead of
            // blocking.
            while (running){
                try{Thread.sleep(20);}catch(Exception e){};
                
                if (!paused){
                
                    if (newLevel){
                        // Play music
                        if (SpriteLoader.musicOn) levelStartMusic.play();
                        // Move to next level 
                        startLevel(false);
                        newLevel = false;
                    }
                    
                    // Move persons
                    player.update();
                    // Every drone is updated after the hero, so they see the hero's new position
                    // for this frame.
                    for (int i=0; i<drones.length; i++) drones[i].update();
                    
                    
                    // Center camera on player
                    map.centerCamera(player.heroX, player.heroY);
                    player.setScreenPosition();

                    
                    // Update tools
                    for (int i=0; i<tools.length; i++) tools[i].draw();
                    
                    // Draw enemies
                    for (int i=0; i<drones.length; i++) drones[i].draw();
                    
                    // Shifting by one changes the image every second frame, cycling through four
                    // images. Frames 0 and 1 show image 0, frames 2 and 3 show image 1, and frame
                    // 8 returns to image 0.
                    leakSprite.setFrame((frame >> 1) % 4);
                    // Converts the goal's map coordinates to screen coordinates. For example, a
                    // goal x of 143 with cameraX 60 draws at x 83.
                    leakSprite.setPosition(goalX - map.cameraX, goalY - map.cameraY);
                    // repaint() only schedules paint(), which runs later on the display thread.
                    repaint();
                    
                    // Increase the frame of animation
                    frame += 1;
                } // end if
                
            } // end while
            
        } // end run() method
        
        // Called on key press
        public synchronized void keyPressed( int keyCode ) {
            // Outside STATE_PLAYING, for example during a sleeping overlay in startLevel, every
            // key is ignored.
            if (state == STATE_PLAYING){
            // Only when playing
                
                if (keyCode == KEY_NUM0){
                    // The pause toggle does nothing while any overlay sprite is visible.
                    if (!gameOverSprite.isVisible() && !gameCompleteSprite.isVisible() && !levelCompleteSprite.isVisible()){
                      // 0 pauses game as long as person has not completed the level
                      if (!paused){
                        paused = true;
                        // pauseTime marks when this pause began. Resuming adds the elapsed
                        // milliseconds to pausedTotal.
                        pauseTime = System.currentTimeMillis();
                      }else{
                        paused = false;
                        pausedTotal += System.currentTimeMillis() - pauseTime;
                      }
                    }
                }
                
                // Key code -1 stops the loop, but only while the game is paused.
                if (keyCode == -1 && paused){
                    running = false;
                };
                
                if (!paused){
                  // These key codes open the menu. The game is paused first, so the loop stops
                  // updating while the menu is shown.
                  if (keyCode == -12 || keyCode == -4){
                      Vibrator.stopVibrator();
                      inMenu = true;
                      menuStartTime = System.currentTimeMillis();
                      paused = true;
                      pauseTime = System.currentTimeMillis();
                      // The early return stops the menu key from also reaching the hero.
                      Display.getDisplay(Oilrig.instance).setCurrent(menu);
                      return;
                  }
                  // Other keys go to the hero only while the game is unpaused.
                  player.keyPressed(keyCode);
                }
            } // end if
        } // end keyPressed() method
        
        /**
         * Releases are forwarded even while paused; only state is checked.
         */
        public synchronized void keyReleased( int keyCode ) {
            if (state == STATE_PLAYING){
            // Only when playing
                player.keyReleased(keyCode);
            } // end if
        } // end keyReleased() method

    ////////////////////////
  // Game initialisation and finalisation
    ////////////////////////
        
    public GameCanvas(SpriteLoader r){
        
        // The map adds its tile layer to mapLayers each time a level loads.
        map = new LevelMap(r, mapLayers);
        
        // Score digits
        for (int i=0; i<scoreSprites.length; i++){
            scoreSprites[i] = r.getSprite("game_score_font.spr");
            // The score digits are appended first. LayerManager draws earlier-appended layers on
            // top, so the digits appear over the hero, drones, tools and leak.
            backLayers.append(scoreSprites[i].getSprite());
        };
        
        // Player
        player = new Hero(r, this, backLayers);
        player.addSprites();
        
        // Initialise enemies
        drones[0] = new Enemy(r, this, player, backLayers, 0);
        // All four drones always exist. startLevel spawns each one every level, passing through
        // the -1, -1 pairs in droneStartPositions unchanged.
        drones[1] = new Enemy(r, this, player, backLayers, 0);
        drones[2] = new Enemy(r, this, player, backLayers, 1);
        drones[3] = new Enemy(r, this, player, backLayers, 1);

        // Menu
        menu = new List("Oil rig", Choice.IMPLICIT);
        // Item order must match the switch in commandAction: index 0 resumes, 1 shows
        // instructions, 2 shows options and 3 quits.
        menu.append(Strings.get(9), null);
        menu.append(Strings.get(2), null);
        menu.append(Strings.get(4), null);
        menu.append(Strings.get(5), null);
        menu.setCommandListener(this);

        // Tools
        for (int i=0; i<tools.length; i++){
            tools[i] = new Bonus(this, r, backLayers);
        };

        // Leak (level goal)
        leakSprite = r.getSprite("leak.spr");
        // Appended last, so the leak is drawn under every other sprite in backLayers.
        backLayers.append(leakSprite.getSprite());

        // Level complete
        levelCompleteSprite = r.getSprite("lev_complete.spr");
        // Each overlay sprite starts hidden in its own LayerManager. paint() draws that manager
        // only in the matching state.
        levelCompleteSprite.setPosition(0, 0);
        levelCompleteSprite.setVisible(false);
        levelCompleteLayers.append(levelCompleteSprite.getSprite());
        
        // Game complete
        gameCompleteSprite = r.getSprite("game_complete.spr");
        gameCompleteSprite.setPosition(0, 0);
        gameCompleteSprite.setVisible(false);
        gameCompleteLayers.append(gameCompleteSprite.getSprite());
        
        // Game over
        gameOverSprite = r.getSprite("gameover.spr");
        gameOverSprite.setPosition(0, 0);
        gameOverSprite.setVisible(false);
        gameOverLayers.append(gameOverSprite.getSprite());
        
        // Create melodies
        try {
        
            // Game over
            gameOver = new MelodyComposer();
            // All three melodies use 120 BPM. Each note is added together with the duration at the
            // same index.
            gameOver.setBPM(120);
            for (int i=0; i<gameOverNotes.length; i++){
                gameOver.appendNote(gameOverNotes[i], gameOverDurations[i]);
            }
            // If any step above throws, the catch discards the error and the melody fields built
            // after that point stay unset.
            gameOverMusic = gameOver.getMelody();
            
            // Level start
            levelStart = new MelodyComposer();
            levelStart.setBPM(120);
            for (int i=0; i<levelStartNotes.length; i++){
                levelStart.appendNote(levelStartNotes[i], levelStartDurations[i]);
            }
            levelStartMusic = levelStart.getMelody();
            
            // Level change
            levelChange = new MelodyComposer();
            levelChange.setBPM(120);
            for (int i=0; i<levelChangeNotes.length; i++){
                levelChange.appendNote(levelChangeNotes[i], levelChangeDurations[i]);
            }
            levelChangeMusic = levelChange.getMelody();
            
        }catch(Exception e){
        }
        
    } // end constructor
    
    /////////////////
  // Redraw score
    /////////////////
    
        public void drawScore(int s){
            // Every digit sprite is hidden first, so a score with fewer digits than the last one
            // leaves no old digits on screen.
            score = s;
            String scoreString = String.valueOf(score);
            for (int i=0; i<scoreSprites.length; i++){
                scoreSprites[i].setVisible(false);
            };
            // Sprite i shows the i-th digit counted from the right. For a score of 47, sprite 0
            // shows 7 at x 90 and sprite 1 shows 4 at x 81, each 9 pixels to the left of the one
            // before.
            for (int i=0; i<scoreString.length(); i++){
                scoreSprites[i].setVisible(true);
                scoreSprites[i].setFrame(
                    scoreString.charAt(scoreString.length() - 1 - i) - '0');
                scoreSprites[i].setPosition(
                
                    101 - (i + 1) * 9 - 2,                        // Draw backwards from the right edge
                    3                                 // Align with top of display
                    
                );
            }
        }
    
    ///////////////
  // Show game over
    ///////////////
    
        public void showGameOver(){
            // Sleeps 3000 ms on the calling thread with the overlay visible, then ends the loop by
            // clearing running.
            if (SpriteLoader.musicOn) gameOverMusic.play();
            gameOverSprite.setVisible(true);
            // Stops key handling, and makes paint() draw only the game-over layer.
            state = STATE_GAME_OVER;
            repaint();
            try{Thread.sleep(3000);}catch(Exception e){};
            gameOverSprite.setVisible(false);
            running = false;
        }
    
    /////////////////////////////
  // Start next level
    /////////////////////////////
        
        public void startLevel(boolean first){
        	
            // Restarts the leak animation at image 0 for the new level.
            frame = 0;
            // The tables hold levels 0 to 9, so a level of 10 means every level is finished.
            if (level != 10){
            // Normal level
            	
                // Play music
                if (SpriteLoader.musicOn) levelChangeMusic.play();

                // Load level map
                map.loadLevel(level, this);
                // level << 1 equals 2 * level, the index of the level's x value in levelGoals.
                goalX = levelGoals[ (level << 1) ];
                goalY = levelGoals[ (level << 1) + 1];

                // Reset player
                player.placeAt(map, level);
                
                // Reset drones
                for (int i=0; i<drones.length; i++){
                    // Each drone row holds four x,y pairs, so drone i reads indices 2i and 2i+1.
                    drones[i].spawn(map.droneStartPositions[level][i * 2], map.droneStartPositions[level][i * 2 + 1]);
                    drones[i].setLevel(map);
                }
                
                // Reset tools
                for (int i=0; i<tools.length; i++){
                    // Each tool row holds three x,y pairs, indexed the same way as the drones.
                    tools[i].place(map.toolStartPositions[level][i * 2], map.toolStartPositions[level][i * 2 + 1]);
                    tools[i].setLevel(map);
                }

                // The new level is already loaded behind the overlay. The first level, or a call
                // with first set to true, skips the screen.
                if ( level > 0 && !first){
                    // Level complete sprites showing
                    
                    // Sleep 1 sec
                    try{Thread.sleep(1000);}catch(Exception e){};
                    
                    // Show level complete sprite
                    
                    levelCompleteSprite.setVisible(true);
                
                    // While the thread sleeps, paint() shows only the overlay and keys are
                    // ignored.
                    state = STATE_LEVEL_COMPLETE;
                    repaint();

                    // Sleep 3 secs
                    try{Thread.sleep(3000);}catch(Exception e){};
                    
                    // Hide level complete sprite
                    levelCompleteSprite.setVisible(false);
                    
                    // Reset state
                    state = STATE_PLAYING;
                    
                } // end if (should show level complete sprites)
            
            // Game complete
            }else{
            	
                // Show game complete sprite
                gameCompleteSprite.setVisible(true);
                // Like the level-complete branch, this blocks the calling thread, here for 5000
                // ms.
                state = STATE_GAME_COMPLETE;
                repaint();
                
                // Sleep 5 secs
                try{Thread.sleep(5000);}catch(Exception e){};
                
                // Hide game complete sprite
                gameCompleteSprite.setVisible(false);
                
                // Ends the loop after the game-complete screen.
                running = false;
                
            }
            
            // Runs after both branches, so state is STATE_PLAYING again even when the loop has
            // been told to stop.
            state = STATE_PLAYING;
            
        } // end startLevel() method
        
    /////////////////
  // Listen for menu
    /////////////////
    
        public long menuStartTime, menuTime;
    
    /**
     * Handles commands from three screens. While the instructions or options screen is shown, it
     * takes over as that screen's listener; when the user leaves, it hands that screen back to
     * Oilrig.instance.screens and returns to the menu.
     */
    public void commandAction(Command c, Displayable d){
        if (d == menu){
        
            int item = menu.getSelectedIndex();
            switch (item){
            case 0:
              // 1. Resume
              Display.getDisplay(Oilrig.instance).setCurrent(this);
              // menuTime holds how long the menu stayed open, measured from menuStartTime set in
              // keyPressed.
              menuTime = System.currentTimeMillis() - menuStartTime;
              inMenu = false;
              paused = false;
              // Adds the time since pauseTime, set when the menu opened, so pausedTotal also
              // counts time spent in the menu.
              pausedTotal += System.currentTimeMillis() - pauseTime;
              break;
            case 1:
              // 2. Instructions
              Oilrig.instance.screens.instructionsForm.setCommandListener(this);
              Display.getDisplay(Oilrig.instance).setCurrent(Oilrig.instance.screens.instructionsForm);
              break;
            case 2:
              // 3. Options
              Oilrig.instance.screens.optionsList.setCommandListener(this);
              Display.getDisplay(Oilrig.instance).setCurrent(Oilrig.instance.screens.optionsList);
              break;
            case 3:
              // 4. Quit
              inMenu = false;
              // Setting the current screen to null asks the application manager to move the MIDlet
              // to the background.
              Display.getDisplay(Oilrig.instance).setCurrent(null);
              running = false;
            }
            
        }else if (d == Oilrig.instance.screens.instructionsForm){
        
            Oilrig.instance.screens.instructionsForm.setCommandListener(Oilrig.instance.screens);
            Display.getDisplay(Oilrig.instance).setCurrent(menu);
            
        }else if (d == Oilrig.instance.screens.optionsList){
        
            // Item 0 of the options list controls music and item 1 controls vibration. The
            // settings are copied into SpriteLoader's static flags.
            SpriteLoader.musicOn = Oilrig.instance.screens.optionsList.isSelected(0);
            SpriteLoader.vibrationOn = Oilrig.instance.screens.optionsList.isSelected(1);
            Oilrig.instance.screens.optionsList.setCommandListener(Oilrig.instance.screens);
            Display.getDisplay(Oilrig.instance).setCurrent(menu);
            
        }
        
    }
    
    ////////////////
  // Draw to screen
    ////////////////
        
        public void paint(Graphics g){
            
            // Clear background
            g.setColor(0x81e9);
            // Fills the whole 101 by 80 screen before any layer is drawn.
            g.fillRect(0, 0, 101, 80);
            
            if (state == STATE_PLAYING){
            
                // Painting at minus the camera position puts map pixel (cameraX, cameraY) at the
                // top-left of the screen. backLayers is painted at 0,0 because its sprites already
                // hold screen coordinates.
                mapLayers.paint(g, -map.cameraX, -map.cameraY);
                backLayers.paint(g, 0, 0);
            
            }else if (state == STATE_GAME_COMPLETE){
                
                backLayers.paint(g, 0, 0);
                // The game-complete overlay is painted after backLayers, so it covers the sprites
                // but keeps the background fill, with no map.
                gameCompleteLayers.paint(g, 0, 0);
            }else if (state == STATE_LEVEL_COMPLETE){
            
                // Only the overlay is drawn on the background colour; the map and sprites are not
                // painted.
                levelCompleteLayers.paint(g, 0, 0);
                
            }else if (state == STATE_GAME_OVER){
            
                gameOverLayers.paint(g, 0, 0);
            }
            
            
            
        } // end paint() method
        
} // end GameCanvas class
