/*
 * Runs one timed bomb explosion. drop arms the bomb at a level position and resets its tick
 * counter. Each update then advances the counter, steps the sprite through frames 0 to 5, vibrates
 * once, and hides the sprite after tick 25. draw places the sprite relative to the level camera,
 * so setLevel must be called before draw.
 */
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.game.Vibrator;

public class Bomb {

public SpriteHandle sprite;
public int posX, posY;
public int state;
public boolean armed;
public static final int STATE_IDLE=0;
public static final int STATE_EXPLODING=1;
/**
 * Tick thresholds indexed by the current sprite frame. Frame 0 moves on once the counter exceeds
 * 5, and frame 4 moves to 5 at tick 20. Sprite frames must stay within 0..5.
 */
public int[] fuseFrame = new int[]{5, 10, 15, 17, 19, 21};
public int frame;

public LevelMap level; 

public Bomb(SpriteLoader loader, LayerManager layers)
{
	posX=-10;
	sprite = loader.getSprite("bomb.spr");
	layers.append(sprite.getSprite());
}

public void update()
{
	if(!armed)
		return;

	if(state==STATE_IDLE)
		return;
	
	// advance the sprite frame once the fuse time of the current frame has passed
	if(frame>fuseFrame[sprite.getFrame()])
	{
		// Past the last threshold the frame is clamped at 5.
		if(sprite.getFrame()+1 > 5)
			sprite.setFrame(5);
		else
			sprite.setFrame(sprite.getFrame()+1);
	}
	
	if(frame==17)
	{
		// Vibrates only when the sprite's screen position lies inside 0..95 by 0..64.
		if(SpriteLoader.vibrationOn && sprite.getX()>=0 && sprite.getX()<96 && sprite.getY()>=0 && sprite.getY()<65)
		{
			try
			{
			Vibrator.triggerVibrator(50);
			}catch(Exception e){}
		}
	}
	
	if(frame>25)
	{
		sprite.setFrame(0);
		sprite.setVisible(false);
		state=STATE_IDLE;
	}
	frame++;
}

public boolean isExploding()
{
	if(sprite.getFrame()>4 && state == STATE_EXPLODING)
		return true;
	return false;
}

public void drop(int posX, int posY, boolean armed)
{
	// A drop is ignored while an explosion is still running.
	if(state==STATE_IDLE)
	{
	frame=0;
	// A posX of zero or less leaves the state idle, so drop(-1, -1, false) only resets and hides
	// the bomb.
	if(posX>0)
		state=STATE_EXPLODING;
	this.armed=armed;
	this.posX=posX;
	this.posY=posY;
	sprite.setFrame(0);
	sprite.setVisible(armed);
	}
}

public void setLevel(LevelMap level)
{
	this.level=level;
	sprite.setVisible(false);
}

public void draw()
{
	sprite.setPosition(posX-level.cameraX, posY-level.cameraY);
}
}
