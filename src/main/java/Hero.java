/*
 * Controls the player on an 8 px tile grid. keyPressed and keyReleased set state and moving. Each
 * update then walks or climbs, plays the turn (fire) animation, and checks the goal. It also tests
 * collisions against game.drones and their bombs, runs the death sequence, and collects
 * game.tools. It works closely with GameCanvas: it reads goalX/goalY, pausedTotal, drones and
 * tools. It writes level and newLevel and calls startLevel, showGameOver and drawScore. placeAt
 * must run before update, because movement reads level.
 */
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Canvas;

public class Hero {

/* loaded resources */
public SpriteHandle heroSprite, fallSprite, fallStarSprite;
/**
 * One icon per life. A life icon is hidden each time the hero is hit.
 */
public SpriteHandle[] lifeSprites = new SpriteHandle[3];

public int state;

public final static int DIR_RIGHT=0;
public final static int DIR_LEFT=1;
public final static int DIR_UP=2;
public final static int DIR_DOWN=3;

public final static int TURN_LEFT=4;
public final static int TURN_RIGHT=5;

public int heroX, heroY;

/**
 * Both tables are indexed by state 0..5 and give the first sprite frame and the frame count.
 * TURN_RIGHT, for example, plays frames 9, 10 and 11.
 */
public int[] frameInit = new int[]{0, 2, 4, 4, 6, 9};
public int[] frameCount = new int[]{2, 2, 2, 2, 3, 3};
/**
 * The start tables are indexed by level number and have ten entries each. placeAt subtracts 16
 * from startY.
 */
public int startDirection[]={1, 1, 0, 0, 1, 0, 1, 0, 0, 0};

public int[] startX = new int[]{0xA5, 0xA8, 0x0003, 0x0052, 0x0072, 0x0002, 0xAE, 0x0004, 0x002C, 0x0002 };
public int[] startY = new int[]{0x50, 0x78, 0x0068, 0x0028, 0x0068, 0x0098, 0x0098, 0x0068, 0x0028, 0x0098};

/**
 * Tile values a walker may stand on. Enemy uses this same list.
 */
public static int[] solidTiles = new int[]{28, 53, 36, 37, 8};

public int notes[]={26, 27, 19, 13, 14};
public int noteLength[]={4, 4, 4, 4, 4};

public MelodyComposer composer;
public Melody melody;	

public boolean moving;
/**
 * Tile row where a climb began, or -1. update skips its stop check on this row, so a climb can
 * leave the starting row.
 */
public int climbRow=-1;
public int lastRow=-1;

public LevelMap level;

public GameCanvas game;
public int score;
public int animFrame;
public boolean climbing;
public int facing;
public boolean dying, deathStarted;
public long deathTime;
public int livesLeft;
public boolean goalReached;
public boolean allToolsTaken;

public LayerManager layers;

public Hero(SpriteLoader loader, GameCanvas game, LayerManager layers)
{
        /* load sprites */
        this.layers = layers;
		this.game=game;
        heroSprite = loader.getSprite("hero.spr");
		fallSprite = loader.getSprite("hero_fall.spr");
		fallStarSprite = loader.getSprite("hero_fall_star.spr");
        layers.append(fallSprite.getSprite());
        layers.append(fallStarSprite.getSprite());
		layers.append(heroSprite.getSprite());

        // The life icons sit 12 px apart along the top. They join the LayerManager only through
        // addSprites.
        for(int i=0;i<3;i++)
        {
                lifeSprites[i] = loader.getSprite("life.spr");
                lifeSprites[i].setPosition(12*i, 1);
        }

		try
		{
		composer = new MelodyComposer();
		composer.setBPM(120);

		// Add the notes of the hit jingle to the Melody Composer
		for(int i=0;i<notes.length;i++)
		{
			composer.appendNote( notes[i], noteLength[i] );
		}
		// Retrieve the Melody from the composer
		melody = composer.getMelody();
		}
		catch (Exception e){}
}

/**
 * Under MIDP, LayerManager.append removes a layer that is already present before adding it again.
 * Repeated calls therefore only reorder these layers.
 */
public void addSprites()
{
        layers.append(fallSprite.getSprite());
        layers.append(fallStarSprite.getSprite());
        layers.append(heroSprite.getSprite());

        for(int i=0;i<3;i++)
                layers.append(lifeSprites[i].getSprite());
}


public void placeAt(LevelMap level, int levelNum)
{  
        this.level = level;
        goalReached=false;
        // startDirection holds only 0 and 1, so the hero always starts in DIR_RIGHT or DIR_LEFT.
        state = startDirection[levelNum];
        heroX = startX[levelNum];
        heroY = startY[levelNum]-16;
        heroSprite.setVisible(true);
		fallSprite.setVisible(false);
		fallStarSprite.setVisible(false);
        moving = false;
        climbing = false;
        heroSprite.setFrame(frameInit[state]);
        animFrame = 0;
}


public void resetLives()
{
        livesLeft = 3;
        for(int i=0;i<3;i++)
                lifeSprites[i].setVisible(true);
}

public static boolean isSolid(int tile, int[] list)
{
        for(int i=0;i<list.length;i++)
                if(tile == list[i]) return true;
        return false;
}

public int getFrameWidth() {
	return 16;
}

public int getFrameHeight() {
	return 16;
}

public void update()
{
		// allToolsTaken comes from the previous update. The goal is tested only on a whole tile
		// row and not while climbing. With the goal at (100,40), the target is (104,56). A hero
		// centre within 20 px of it starts the turn animation, and the level advances when that
		// animation ends.
		if(allToolsTaken && (heroY&7)==0 && !goalReached && !climbing)
		{
			// check whether the hero has reached the goal
			int posX = game.goalX+4;
			int posY = game.goalY+16;
			int tx = posX - heroX-8;
			int ty = posY - heroY-8;
			if(tx*tx+ty*ty<20*20)
			{
				animFrame=0;
				goalReached=true;
				if(state==DIR_LEFT)
					state=TURN_LEFT;
				else
					state=TURN_RIGHT;
			}
		}
        if(moving)
        {
				if(state == DIR_LEFT)
                {
                        // Steps 2 px only if the tile one pixel below the feet, 5 px left of
                        // centre, is solid. The right-hand check uses 4 px right of centre.
                        if(isSolid(level.tileData[((heroX-5+(getFrameWidth()>>1))>>3) + ((heroY+getFrameHeight()+1)>>3) * level.widthTiles], solidTiles))
                                heroX-=2;
                }
                else if(state == DIR_RIGHT)
                {
                        if(isSolid(level.tileData[((heroX+4+(getFrameWidth()>>1))>>3) + ((heroY+getFrameHeight()+1)>>3) * level.widthTiles], solidTiles))
                                heroX+=2;
                }
                else if(state == DIR_UP)
                {
                        heroY-=2;
                        int ladder_x=(heroX+(getFrameWidth()>>1))>>3;
                        int ladder_y=((heroY+getFrameHeight())>>3)+1;
                        // Climbing up stops at the first row not holding tile 37, unless it is the
                        // starting row, at heroY&7==6. Adding 2 restores 8 px alignment. For heroY
                        // 64 to 62: ladder_y=(78>>3)+1=10, so row 9 is tested.
                        if((   (level.tileData[ladder_x+(ladder_y-1)*level.widthTiles] != 37)
                          && climbRow!=ladder_y) && (heroY&7)==6)
                        {
                            heroY+=2;
                            moving=false;
                            state=facing;
                            climbing=false;
                        }
                }
                else if(state == DIR_DOWN)
                {
                        heroY+=2;
                        int ladder_x=(heroX+(getFrameWidth()>>1))>>3;
                        int ladder_y=(heroY+getFrameHeight())>>3;
						byte tile1=level.tileData[ladder_x+ladder_y*level.widthTiles];
						byte tile2=level.tileData[ladder_x+(ladder_y-1)*level.widthTiles];
                        // Climbing down stops on an aligned row whose foot tile is neither 37 nor
                        // 18. It also stops where tile 37 has tile 18 above it.
                        if((   (tile1!=37)
							&& tile1!=18 && climbRow!=ladder_y) && (heroY&7)==0)
                        {
                                moving=false;
                                state=facing;
                                climbing=false;
                        }
						if(tile1==37 && tile2==18 && (heroY&7)==0)
						{
							moving=false;
                            state=facing;
                            climbing=false;
						}
                }

                if(heroX < 0)
                        heroX = 0;

                if(heroX > (level.widthTiles<<3)-getFrameWidth())
                        heroX = (level.widthTiles<<3)-getFrameWidth();
        }

        if(state==TURN_LEFT || state ==TURN_RIGHT)
        {
                // Plays frameCount frames of the turn, then falls back to the matching walk
                // direction. If the goal was reached, it sets game.level and newLevel for the next
                // level.
                if(animFrame<frameCount[state])
                {
                        heroSprite.setFrame(frameInit[state]+animFrame);
                        animFrame++;
                }
                else
                {
                        moving = false;
                        animFrame = 0;
                        if(state == TURN_LEFT)
                                state = DIR_LEFT;
                        else
                                state = DIR_RIGHT;
                        heroSprite.setFrame(frameInit[state]);
							if(goalReached)
							{
								game.level++;
								game.newLevel=true;
							}
                }
        }
        else
        {
				if(state == DIR_LEFT)
                        facing = DIR_LEFT;
                if(state == DIR_RIGHT)
                        facing = DIR_RIGHT;
				// prevents animating when we're at ladders, unless climbing
				if( (state!=DIR_UP && state!=DIR_DOWN) || climbing)
					heroSprite.setFrame(frameInit[state] + animFrame%frameCount[state]);
					// if we're moving, increase the animation frame
                if(moving)
                        animFrame++;
        }
				
		if(!dying)
		{
			// collision detection for drones. Requires optimizer if more enemies gets added.
			Enemy[] drones = game.drones;
			// Drone centres closer than 8 px hit the hero unless he is firing. Between 8 and 15
			// px, firing toward the drone stuns it and firing away gets the hero hit. A drone
			// centre 12 px left while TURN_LEFT gives 144, which lies between 64 and 225, so the
			// drone is stunned. Stunned drones are skipped.
			for(int i=0;i<drones.length;i++)
			{
				// only in this case a collision should be checked if the enemy's
				// not stunned right now
				if(!drones[i].isStunned())
				{
					int posX=drones[i].posX+8;
					int posY=drones[i].posY+8;
					int r1=8, r2=15;
					int bombPosX=drones[i].bomb.posX+8;
					int bombPosY=drones[i].bomb.posY+8;
					int tx = posX-(heroX+8);
					int ty = posY-(heroY+8);
					int distance=(tx*tx+ty*ty);
					boolean hit=false;
					// touching the drone while not firing hits the hero
					if(distance<r1*r1)
					{
						if((state!=TURN_LEFT && state!=TURN_RIGHT))
						{
							hit=true;
						}
					}
					else if(distance>r1*r1 && distance<r2*r2)
					{
						// firing towards the drone stuns it,
						// firing away from it gets the hero hit
						if(state==TURN_LEFT)
						{
							if(drones[i].posX<heroX)	drones[i].stun();
							else						hit=true;
						}
						if(state==TURN_RIGHT)
						{
							if(drones[i].posX>heroX)	drones[i].stun();
							else						hit=true;
						}
					}
					// check if an exploding bomb hits us
					int bx = bombPosX-(heroX+8);
					int by = bombPosY-(heroY+8);
					// An exploding bomb within 12 px hits the hero, even if the drone is far away.
					if(drones[i].bomb.isExploding() && (bx*bx+by*by) < 12*12)
						hit=true;

					// hero was hit:
					if(hit)
					{
						// The fall sprite is shifted 8 px further left when the hero faces right,
						// and its frame pair is chosen by facing.
						fallSprite.setVisible(true);
						if(facing == DIR_LEFT)
							fallSprite.setPosition(heroSprite.getX(), heroSprite.getY()+3);
						else
							fallSprite.setPosition(heroSprite.getX()-8, heroSprite.getY()+3);
						fallSprite.setFrame(facing<<1);
						
						heroSprite.setVisible(false);
						moving = false;
						dying = true;

						deathStarted=false;
						deathTime=System.currentTimeMillis()-game.pausedTotal;
						livesLeft-=1;
						if(SpriteLoader.musicOn)
							melody.play();
						if(SpriteLoader.vibrationOn)
							Vibrator.triggerVibrator(200);
						// The remaining life count indexes the icon to hide: going from 3 lives to
						// 2 hides icon 2.
						if(livesLeft>0)
							lifeSprites[livesLeft].setVisible(false);
						else
							lifeSprites[0].setVisible(false);
						// Only the first hit in a tick counts, so at most one life is lost per
						// update.
						break;
					}
				}
			}
		}
		else
		{
			// The first dying tick shows the second fall frame. Later ticks animate the star
			// beside the hero. After 2500 ms of unpaused time the game ends or the level restarts,
			// and dying is cleared.
			if(!deathStarted)
			{
				fallSprite.setFrame((facing<<1)+1);
				deathStarted=true;
			}
			else
			{
				fallStarSprite.setVisible(true);
				fallStarSprite.setFrame((facing<<1)+(animFrame&1));
				if(facing == DIR_LEFT)
					fallStarSprite.setPosition(heroSprite.getX()+17, heroSprite.getY()+3);
				else
					fallStarSprite.setPosition(heroSprite.getX()-9, heroSprite.getY()+3);
				// now wait 2.5 seconds before we re-init level.
				animFrame++;
				if(System.currentTimeMillis()-game.pausedTotal-deathTime>2500)
				{
					if(livesLeft<=0)
						game.showGameOver();
					else
						game.startLevel(true);	// restart this level.
					dying=false;
				}
			}
		}


		// Assumed true, then cleared by any visible tool that was not picked up this tick. A tool
		// centre within 13 px is collected, and its time bonus is added through drawScore.
		allToolsTaken=true;
		Bonus[] tools = game.tools;
		for(int i=0;i<tools.length;i++)
		{
			if(tools[i].isVisible())
			{
				int posX=tools[i].posX+8;
				int posY=tools[i].posY+8;
				int tx = posX-(heroX+8);
				int ty = posY-(heroY+8);
				if(tx*tx+ty*ty<13*13)
				{
					// add bonus points:
					game.drawScore(game.score+tools[i].pickUp());
				}
				else
				{
					allToolsTaken=false;
				}
			}
		}
}

public void setScreenPosition()
{
        heroSprite.setPosition(heroX - level.cameraX, heroY - level.cameraY);
}

public synchronized void keyReleased(int key)
{
  // map the joystick key codes to the number keys
  if(!dying && !goalReached)
  {
        // Remapped codes let the joystick and the number keys share the same branches.
        if(key == -59) key=Canvas.KEY_NUM2;
        else if(key == -60) key=Canvas.KEY_NUM8;
        else if(key == -61)  key=Canvas.KEY_NUM4;
        else if(key == -62) key=Canvas.KEY_NUM6;
        else if(key == -1) key=Canvas.KEY_NUM5;
        
        // Releasing any of the four direction keys stops movement. Releasing the fire key does
        // nothing.
        if(key==Canvas.KEY_NUM6)
        {
            moving = false;
            return;
        }
        if(key==Canvas.KEY_NUM4)
        {
            moving = false;
            return;
        }
        else if(key==Canvas.KEY_NUM8)
        {
            moving = false;
            return;
        }
        if(key==Canvas.KEY_NUM2)
        {
            moving = false;
            return;
        }
    }
}

public synchronized void keyPressed(int key)
{
    // map the joystick key codes to the number keys
    if(!dying && !goalReached)
    {
        if(key == -59) key=Canvas.KEY_NUM2;
        else if(key == -60) key=Canvas.KEY_NUM8;
        else if(key == -61)  key=Canvas.KEY_NUM4;
        else if(key == -62) key=Canvas.KEY_NUM6;
        else if(key == -1) key=Canvas.KEY_NUM5;
        // Firing starts only from a plain left or right state. It is ignored while climbing or in
        // the middle of a turn.
        if(key==Canvas.KEY_NUM5)
        {	
            if(state==DIR_RIGHT)
            {	
                    animFrame=0;
                    state=TURN_RIGHT;
            }
            else if(state==DIR_LEFT)
            {	
                state=TURN_LEFT;
                animFrame=0;
            }
            return;
        }
        if(key==Canvas.KEY_NUM6)
        {
            // Horizontal keys are ignored while climbing. A climb ends only through update's stop
            // checks.
            if(!climbing)
            {
                state = DIR_RIGHT;
                moving = true;
            }
            return;
        }
        if(key==Canvas.KEY_NUM4)
        {
            if(!climbing)
            {
            state = DIR_LEFT;
            moving = true;
            }
            return;
        }
        else if(key==Canvas.KEY_NUM8)
        {
                // Records the tile row at the hero's feet, capped at 18, and tests the row below
                // it for tile 37. For heroY 64, climbRow is 80>>3=10 and row 11 is checked.
                climbRow=(heroY+getFrameHeight())>>3;
                if(climbRow>=19)
                    climbRow=18;
                if(level.tileData[((heroX+(getFrameWidth()>>1))>>3) + ((climbRow+1) * level.widthTiles)] == 37 || climbing)
                {
                        // Pressing again mid-climb sets climbRow to -1, so the stop check applies
                        // on every row.
                        if(climbing)
                                climbRow=-1;
                        climbing=true;
                        state = DIR_DOWN;
                        moving = true;
                }
                return;
        }
        else if(key==Canvas.KEY_NUM2)
        {
                climbRow=(heroY+getFrameHeight())>>3;
                // climbRow-2 is the hero's top row. For heroY 64, row 8 is checked.
                if(level.tileData[((heroX+(getFrameWidth()>>1))>>3) + ((climbRow-2)* level.widthTiles)] == 37 || climbing)
                {
                        if(climbing)
                                climbRow=-1;
                        climbing=true;
                        state = DIR_UP;
                        moving = true;
                }
        }
     }
}

public int getScore() {
	return score;
}

public void setScore(int score) {
	this.score = score;
}

/**
 * Returns true while the fall sprite is showing, that is, from the hit until the next placeAt.
 */
public boolean isFallDone() {
        return fallSprite.isVisible();
}
}
