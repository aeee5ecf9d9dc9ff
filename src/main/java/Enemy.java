/*
 * Controls one walking enemy and the bomb it owns. Type 0 and type 1 use different sprites. Only
 * type 1 turns toward the hero on the same row and drops its bomb every 4 s. Each update moves the
 * enemy one pixel and turns it around where the floor tile ahead is not in Hero.solidTiles. stun
 * freezes it for a while with a forward-then-backward animation. All timers use the clock minus
 * game.pausedTotal, and setLevel must come before update or draw.
 */
import com.siemens.mp.color_game.LayerManager;

public class Enemy {

public SpriteHandle sprite;

public int posX, posY;
public int state;

public final static int STATE_IDLE=0;
public final static int STATE_WALK_LEFT=1;
public final static int STATE_WALK_RIGHT=2;
public final static int STATE_STUNNED_LEFT=3;
public final static int STATE_STUNNED_RIGHT=4;
public Bomb bomb;
public LevelMap level;

public GameCanvas game;
public int animStep;
public boolean active;
public long stateTime;

public int type;
public long lastDropTime;
public Hero hero;

public Enemy(SpriteLoader loader, GameCanvas game, Hero hero, LayerManager layers, int type)
{
	this.hero=hero;
    this.game=game;
	this.type=type;
	if(type==0)
		sprite = loader.getSprite("monster_walk.spr");
	else
		sprite = loader.getSprite("pirat_walk.spr");

	// The bomb is created before the enemy sprite is appended, so its layer gets a lower index.
	bomb = new Bomb(loader, layers);
	layers.append(sprite.getSprite());
}

public void setLevel(LevelMap level)
{
	this.level = level;
	bomb.setLevel(level);
}

public void spawn(int posX, int posY)
{
	state = STATE_WALK_LEFT;
	if(posX < 0)
		active=false;
	else
		active=true;
	this.posX = posX;
	// Y is moved up 16 px and rounded down to a multiple of 8. For example, 100 gives 84, which
	// becomes 80.
	this.posY = ((posY-16)>>3)<<3;
	sprite.setVisible(active);
	// This resets the bomb to idle and hidden. It takes effect only if the bomb is already idle.
	bomb.drop(-1, -1, false);
	lastDropTime=System.currentTimeMillis()-game.pausedTotal;
}

public void update()
{
    if(!active)
        return;
		
    bomb.update();

	if(state == STATE_WALK_LEFT || state == STATE_WALK_RIGHT)
	{
	  // the pirate walks towards the hero when both are on the same row
	  if(((hero.heroY==posY && type==1) && !hero.isFallDone()))
		 if(hero.heroX < posX)
                   state = STATE_WALK_LEFT;
	                   else
	                   state = STATE_WALK_RIGHT;
	}

	if(state == STATE_WALK_LEFT)
	{
		// Checks the tile one pixel below the feet, 5 px left of the sprite centre. For posX 40
		// and posY 80 that is column 43>>3=5 and row 97>>3=12. If that tile is not solid, the
		// enemy turns around instead of moving.
		if(Hero.isSolid(level.tileData[((posX-5+8)>>3) + ((posY+16+1)>>3) * level.widthTiles], Hero.solidTiles))
		{
			posX-=1;
			sprite.setFrame(2+(animStep&1));
			animStep++;
		}
		else
			state=STATE_WALK_RIGHT;
	}
	else if(state == STATE_WALK_RIGHT)
	{
		if(Hero.isSolid(level.tileData[((posX+5+8)>>3) + ((posY+16+1)>>3) * level.widthTiles], Hero.solidTiles))
		{
			posX+=1;
			sprite.setFrame(animStep&1);
			animStep++; 
		}
		else
			state=STATE_WALK_LEFT;
	}
	else if(state == STATE_STUNNED_LEFT)
	{
        // play the stun animation forward, and backwards once the time is up
		if(System.currentTimeMillis() - game.pausedTotal -stateTime > 3000+(1-type)*2000)
		{
			// animStep stops at 2 while stunned and then counts back down. Once it drops below 0,
			// walking resumes. Left stun uses frames 7..9 and right stun uses frames 4..6.
			if(animStep<0)
			{
				state=STATE_WALK_LEFT;
				sprite.setFrame(2);
				animStep=0;
			}
			else
			{
				if(animStep>=2)
					animStep=2;
				sprite.setFrame(7+animStep);
				animStep--;
			}
		}
		else
		{
			if(animStep>=2)
				animStep=2;
			sprite.setFrame(7+animStep);
			animStep++;
		}
	}
	else if(state == STATE_STUNNED_RIGHT)
	{
        // play the stun animation forward, and backwards once the time is up
		if(System.currentTimeMillis() - game.pausedTotal -stateTime > 3000+(1-type)*2000)
		{
			if(animStep<0)
			{
				state=STATE_WALK_RIGHT;
				sprite.setFrame(0);
				animStep=0;
			}
			else
			{
				if(animStep>=2)
					animStep=2;
				sprite.setFrame(4+animStep);
				animStep--;
			}
		}
		else
		{
			if(animStep>=2)
				animStep=2;
			sprite.setFrame(4+animStep);
			animStep++;
		}
	}

	if(posX < 0)
	{
		posX = 0;
		state=STATE_WALK_RIGHT;
	}

	// Clamps to the level width in pixels minus the 16 px sprite, and turns the enemy back.
	if(posX > (level.widthTiles<<3)-16)
	{
		posX = (level.widthTiles<<3)-16;
		state=STATE_WALK_LEFT;
	}

	if(type==1 && 
		(System.currentTimeMillis() - game.pausedTotal - lastDropTime)>4000 && 
		state!=STATE_STUNNED_LEFT && state!=STATE_STUNNED_RIGHT)
	{
		// The bomb is placed 3 px below the enemy. active is always true here, because update
		// returns early for inactive enemies.
		bomb.drop(posX, posY+3, active);
		lastDropTime=System.currentTimeMillis()-game.pausedTotal;
	}
}

public void stun()
{
	// Stunning an enemy that is already stunned does not restart its timer.
	if(state!=STATE_STUNNED_LEFT && state!=STATE_STUNNED_RIGHT)
	{
		stateTime=System.currentTimeMillis()-game.pausedTotal;
		// Any state other than walking left, including idle, becomes a right-facing stun.
		if(state==STATE_WALK_LEFT)
			state=STATE_STUNNED_LEFT;
		else
			state=STATE_STUNNED_RIGHT;
		animStep=0;
	}
}
   
public void draw()
{
   	sprite.setPosition(posX - level.cameraX, posY - level.cameraY);
	bomb.draw();
}

public boolean isStunned()
{
	if(state==STATE_STUNNED_LEFT || state==STATE_STUNNED_RIGHT)
		return true;
	return false;
}
}
