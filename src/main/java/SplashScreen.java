/*
 * Canvas that stacks two logos at the origin; blink() blocks its caller for about four seconds,
 * showing the splash logo for two seconds and then the support logo for two.
 */
import com.siemens.mp.color_game.LayerManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Canvas 
{
	
	public SpriteHandle supportLogo;
	public SpriteHandle splashLogo;
	public LayerManager layers;
	
	public SplashScreen( SpriteLoader loader)
	{
		layers = new LayerManager();

		// load sprites
		splashLogo = loader.getSprite( "splash_logo.spr");
		splashLogo.setPosition(0,0);
		layers.append( splashLogo.getSprite());

		supportLogo = loader.getSprite( "support.spr");
		supportLogo.setPosition(0,0);
		layers.append( supportLogo.getSprite());
	}
	
	
	public void paint( Graphics g )
	{
        layers.paint(g,0,0);
	}


	/**
	 * Each repaint only queues a paint, so the swapped logo appears while the calling thread
	 * sleeps.
	 */
	public void blink()
	{
		supportLogo.setVisible(false);
		splashLogo.setVisible(true);
		repaint();
		try
		{
			Thread.sleep( 2000 );
		} catch ( Exception ex ) {}
		
		supportLogo.setVisible(true);
		splashLogo.setVisible(false);
		repaint();
		try
		{
			Thread.sleep( 2000 );
		} catch ( Exception ex ) {}
	}

}
