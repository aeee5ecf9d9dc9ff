/*
 * Handles a collectible tool that is worth more the sooner it is taken. place shows the sprite 16
 * px above the given Y and records a start time that excludes paused time. pickUp plays a short
 * jingle, hides the sprite and returns the bonus. draw needs setLevel first.
 */
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

public class Bonus {

public int posX, posY;
public SpriteHandle sprite;
public int value;
public boolean active;
public LevelMap level;
public long startTime;
public MelodyComposer composer;
public Melody melody;
public GameCanvas game;

public Bonus(GameCanvas game, SpriteLoader loader, LayerManager layers)
{
	this.game=game;
    sprite = loader.getSprite("tools.spr");
    layers.append(sprite.getSprite());
	composer = new MelodyComposer();
	composer.setBPM(120);
	
	// If building the melody throws, melody stays null, and pickUp would then fail when music is
	// on.
	try
	{
		// Add the notes of the pickup jingle to the Melody Composer
		composer.appendNote( 36, 4);
		composer.appendNote( 24, 4 );
		
		// Retrieve the Melody from the composer
		melody = composer.getMelody();
	}
	catch(Exception e){}
}

public void place(int posX, int posY)
{   
        this.posX = posX;
        this.posY = posY-16;
        sprite.setVisible(true);
        sprite.setFrame(0);
        startTime=System.currentTimeMillis()-game.pausedTotal;
}

public void setLevel(LevelMap level)
{
        this.level = level;
}

public void draw()
{
        sprite.setPosition(posX - level.cameraX, posY - level.cameraY);
}

public int getX()
{
    return posX;
}

public int getY()
{
    return posY;
}

public boolean isVisible()
{
	return sprite.isVisible();
}

public int pickUp()
{
	if(SpriteLoader.musicOn)
		melody.play();
	sprite.setVisible(false);
	// Milliseconds since place was called, with the game's total paused time taken out.
	long tl=System.currentTimeMillis()-game.pausedTotal-startTime;
	// The bonus starts at 80 and drops by one per second, with a floor of 10. After 30 s it is
	// 80-30=50; after 75 s it would be 5, so 10 is returned.
	int timeLeft = 20*4-(int)tl/1000;
	if(timeLeft<10)
		timeLeft=10;
	return timeLeft;
}
}
