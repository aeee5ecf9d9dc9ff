/*
 * Loads every sprite at construction: row k of the name table is read in order from resource
 * /spr/res(k+1).dat, and each palette image becomes one byte per pixel in a SpriteImage with a
 * frame size. getSprite later finds a name and wraps its image in a new SpriteHandle. Names in a
 * row must follow the record order of that file, since records match names only by position. The
 * static music and vibration flags are shared settings.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class SpriteLoader
{

//------------------------------------------------------------------------------
// SPRITE FILENAMES 
//

	public final String[][] spriteFiles = new String[][] 
	{
		new String[] { "intro_back.spr", "intro_bg.spr", "intro_char.spr", "intro_logo.spr", "splash_logo.spr", "support.spr", "life.spr", "pause.spr", "tiles.spr", "tools.spr", }, // 0
		new String[] { "leak.spr", "pirat_walk.spr", "monster_walk.spr", "hero.spr", "bomb.spr", "gameover.spr", "game_complete.spr", "game_score_font.spr", "hero_fall.spr", "hero_fall_star.spr", "lev_complete.spr", }, // 1
		
	};


//------------------------------------------------------------------------------
// DATA
//
	
	public SpriteImage[][] sprites = new SpriteImage[spriteFiles.length][];
	/**
	 * Parallel to sprites; set when getSprite first returns a name.
	 */
	public boolean[][] loaded;

	public static boolean musicOn;

    public static boolean vibrationOn;

    // convert signed to unsigned byte
	public static final int toUnsigned( byte b) { return (b >= 0) ? b : 256+b; }	

    public SpriteLoader() 
    {
		loaded = new boolean[spriteFiles.length][];
		for ( int k=0 ; k<spriteFiles.length ; k++ )
		{			
			// E.g. row 0 reads /spr/res1.dat.
			String packageName = "/spr/res"+(k+1)+".dat";
    		sprites[k] = new SpriteImage[spriteFiles[k].length];
    		loaded[k] = new boolean[spriteFiles[k].length];
    		try 
        	{
        		InputStream inpStream = packageName.getClass().getResourceAsStream( packageName);
        		DataInputStream dataInpStream = new DataInputStream(inpStream);

        		short fw = 0, fh = 0;
        		SpriteImage sprite = null;
        		byte[][] data = null;
        		
        		for (int i = 0; i < spriteFiles[k].length ; i++ ) 
        		{
	        		// Each record starts with two ignored bytes, a flags byte kept in the image
	        		// and a type byte; size, palette and pixels are read only for type 16.
	        		dataInpStream.read();
					dataInpStream.read();
					int mask = dataInpStream.read();
					int type = dataInpStream.read();
					if ( type==16 )
					{
						fw = dataInpStream.readShort();
						fh = dataInpStream.readShort();
				
						sprite = new SpriteImage();
						data = new byte[1][];
						sprite.width = fw;
						sprite.height = fh;
						sprite.flags = mask;

						int colors = dataInpStream.read();
						int transparent = dataInpStream.readShort();

						byte[] ct = new byte[colors*3];
						int[] ctable = new int[colors];
						dataInpStream.readFully(ct);
						// Each palette entry keeps the top four bits of red, green and blue,
						// packed as 12 bits with red lowest; the transparent index gets 0x1f000,
						// which after the later short cast leaves a nonzero top nibble.
						for ( int c=0 ; c<ct.length/3; c++ )
						{
							int r = toUnsigned( ct[c*3]) >> 4;
							int g = toUnsigned( ct[c*3+1]) >> 4;
							int b = toUnsigned( ct[c*3+2]) >> 4;
							if ( c==transparent ) ctable[c] = 0x1f000;
							else ctable [c] = r + (g << 4) + (b << 8);
						}
				    	data[0] = new byte[fw*fh];
				    	
						byte[] tmp = new byte[fw*fh];
						dataInpStream.readFully(tmp);
						for ( int c=0 ; c<tmp.length ; c++ )
						{
							short pix = (short) ctable[toUnsigned( tmp[c])];
							// Repacks to a byte with blue in the top three bits, green in the next
							// three and red in the low two: palette colour (255,128,0) gives 143,
							// then blue 0, green 4, red 3, so 16+3 = 19.
							int blue = ((pix>>8) & 0x0f)>>1;
							int green = ((pix>>4) & 0x0f)>>1;
							int red = (pix & 0x0f)>>2;
							int a = (pix>>12) & 0x0f;
							int rgb =  (blue<<5) + (green<<2) + red;
							if ( a!=0 ) rgb = 192; // transparent
							data[0][c] = (byte) rgb;
						}
					}
		
		    		// Frame size defaults to the whole image, so unlisted sheets become
		    		// single-frame sprites.
		    		short fw2 = fw, fh2 = fh;      

					if ( spriteFiles[k][i].equals("leak.spr"))
		    		{
		    			fw2 = 16;
		    			fh2 = 16;
		    		}
					else if ( spriteFiles[k][i].equals("pirat_walk.spr"))
		    		{
		    			fw2 = 16;
		    			fh2 = 16;
		    		}
					else if ( spriteFiles[k][i].equals("monster_walk.spr"))
		    		{
		    			fw2 = 16;
		    			fh2 = 16;
		    		}
					else if ( spriteFiles[k][i].equals("hero.spr"))
		    		{
		    			fw2 = 16;
		    			fh2 = 16;
		    		}
					else if ( spriteFiles[k][i].equals("bomb.spr"))
		    		{
		    			fw2 = 16;
		    			fh2 = 16;
		    		}
					else if ( spriteFiles[k][i].equals("game_score_font.spr"))
		    		{
		    			fw2 = 9;
		    			fh2 = 11;
		    		}
					else if ( spriteFiles[k][i].equals("hero_fall.spr"))
		    		{
		    			fw2 = 24;
		    			fh2 = 15;
		    		}
					else if ( spriteFiles[k][i].equals("hero_fall_star.spr"))
		    		{
		    			fw2 = 8;
		    			fh2 = 15;
		    		}
					else if ( spriteFiles[k][i].equals("tiles.spr"))
		    		{
		    			fw2 = 8;
		    			fh2 = 8;
		    		}
					loaded[k][i] = false;
					sprites[k][i] = sprite;

					sprite.setData(data, fw2, fh2);
					// Dropping the pixel array once the image is built lets the collector reclaim
					// it before the next record.
					data = null;
					System.gc();
        		}
        		inpStream.close();
    		} catch (Exception ex) {ex.printStackTrace(); }
        }
    }
	
    public SpriteHandle getSprite( String spriteName) 
    {
		// Linear search by name across all rows; each call returns a new handle over the shared
		// image, and an unknown name prints a message and yields null.
		for ( int k=0 ; k<spriteFiles.length ; k++ )
		{
		    for (int i = 0; i < spriteFiles[k].length; i++ ) 
		    {
				if ( spriteName.equals( spriteFiles[k][i]) ) 
				{
					if ( loaded[k][i]==false ) 
					{
						loaded[k][i] = true;
						return new SpriteHandle(sprites[k][i]);
					}
					return new SpriteHandle(sprites[k][i]);
			    }
		    }
		}
		System.out.println(spriteName + " not found.");
		return null;
    }  

}
