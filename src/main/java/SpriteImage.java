import javax.microedition.lcdui.Image;

public class SpriteImage
{
	
	public int width;
	public int height;
	public int flags;		// flags byte from the sprite header
	public Image image;
	public int frameHeight;
	public int frameWidth;	// dimension of animation frame
	
	public void setData( byte[][] data, int fw, int fh )
	{
		try
		{
			image = com.siemens.mp.ui.Image.createRGBImage( data[0], width, height, 5);
		} catch( Exception ex ) { System.out.println(ex); }
		frameWidth = fw;
		frameHeight = fh;
	}

}
