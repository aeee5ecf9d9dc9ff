/*
 * Wraps one Sprite built from a SpriteImage and keeps copies of its position, visibility and
 * frame, so the getters read fields instead of the sprite; each handle owns its Sprite over a
 * shared image.
 */
import com.siemens.mp.color_game.Sprite;

import javax.microedition.lcdui.Image;

public class SpriteHandle
{

	public Sprite sprite;
	public Image image;
	public byte[] data;
	public byte[] buffer;
	public int x, y;
	public boolean visible = true;
	public int frame;
	public int frameWidth, frameHeight;
	public int sourceWidth, sourceHeight;
	public int frameCount;

	public SpriteHandle( SpriteImage img )
	{
		image = img.image;
		sourceWidth = img.width;
		sourceHeight = img.height;

		frameWidth = img.frameWidth;	// original values
		frameHeight = img.frameHeight;

		// An image exactly one frame in size gets a single-frame sprite; otherwise it is cut into
		// frames of the stored size.
		if ( image.getWidth()==frameWidth && image.getHeight()==frameHeight )
			sprite = new Sprite( image);
		else sprite = new Sprite( image, frameWidth, frameHeight);
		frameCount = sprite.getRawFrameCount();
	}

	public void setSprite( Sprite spr)
	{	sprite = spr;
	}

	public Sprite getSprite() 
	{	return sprite;
	}

	public void setPosition( int x, int y)
	{	this.x = x;
		this.y = y;
		sprite.setPosition( x, y);
	}

	public byte[] getData() 
	{	return data;
	}

	public int getX()
	{	return x;
	}

	public int getY()
	{	return y;
	}

	public void setVisible( boolean b)
	{	sprite.setVisible( b);
		visible = b;
	}

	public boolean isVisible()
	{	return visible;
	}

	public void setFrame( int f )
	{	if ( f>=frameCount) f = frameCount-1;
		frame = f;
		sprite.setFrame( frame);
	}

	public int getFrame() 
	{	return frame;
	}

}
