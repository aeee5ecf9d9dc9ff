import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.color_game.TiledLayer;

import java.io.DataInputStream;

/**
* This class contains the tile map of the current
* level and the start positions of drones and
* tools for every level
*/

public class LevelMap{

  // Map dimensions and positions
    public int tileScale = 1;
    /**
     * widthTiles and mapHeight are counted in tiles, while pixelWidth and pixelHeight are in
     * pixels.
     */
    public int widthTiles, mapHeight;
    public int pixelWidth, pixelHeight;
    public byte[] tileData;
    public int cameraX, cameraY;
    /**
     * Starting at -1 makes the first loadLevel(0) actually load.
     */
    public int level = -1;
    
  // For loading maps on the fly
    public DataInputStream is;
  
  // Game layers
    public TiledLayer layer;
    public SpriteHandle tiles;
    
    public LayerManager layers;
    
  // Start positions
    
// Positions for 101 x 80 screen
    
    public int droneStartPositions[][] = {
    
        {64, 120, 120, 80,  -1, -1, -1, -1},
        {88, 152,  0, 88,  152, 64, -1, -1},
        {40, 128,  16, 80, 64, 56, -1, -1},
        {0, 104,  152, 152, 144, 16, 0, 16},
        {0, 32,  176, 104, 0, 104, 112, 16},
        {176, 88,  0, 120, 168, 8, 0, 64},
        {24, 152,  144, 152, 104, 24, 24, 24},
        {104, 56,  48, 104, 76, 56, 66, 152},
        {132, 72,  43, 152, 25, 152, 168, 152},
        {120, 40,  72, 152, 144, 156, 48, 128}
        
        
    };
    
    /**
     * Holds three tool x,y pairs, 6 values, per level for levels 0 to 9.
     */
    public int toolStartPositions[][] = {
    
        {117, 24,  30, 80, 153, 112},
        {7, 152,  7, 88, 175, 64},
        {170, 32,  170, 152,  104, 80},
        {34, 64,  7, 104, 144, 152},
        {7, 32, 130, 16, 150, 152},
        {170, 152, 120, 16, 172, 88},
        {7, 24,  7, 152, 75, 152},
        {60, 152,  172, 136, 110, 56},
        {164, 152,  172, 24, 2, 56},
        {2, 32,  112, 40, 144, 128}
    };
    
    
    public LevelMap(SpriteLoader r, LayerManager l){
        
        layers = l;
        tiles = r.getSprite("tiles.spr");
        
    } // end constructor
    
    public void loadLevel(int levNumber, GameCanvas gc){
        // Levels are read in sequence from one stream, which reopens only for level 0. Levels must
        // therefore load in ascending order, each exactly once.
        if (level == levNumber) return;
        level = levNumber;
        cameraX = cameraY = 0;
        String tileFile = "/map/map.dat";
        
        // Load map from disk; all levels are read in order from one stream
        try{
            // Load new resource stream
            if (level == 0){ if (is != null) is.close(); is = new DataInputStream(tileFile.getClass().getResourceAsStream(tileFile)); };
            
            // Each level's block is a width byte and a height byte, followed by width*height tile
            // bytes.
            pixelWidth = widthTiles  = is.read();
            pixelHeight = mapHeight = is.read();

            // Tiles are 8 px, so << 3 multiplies by 8; for example, 24 tiles gives 192 px.
            pixelWidth <<= 3;
            pixelHeight <<= 3;

            tileData = new byte[ widthTiles * mapHeight ];
            is.readFully(tileData);
            
        }catch(Exception e){System.out.println(e);}
        
        // The previous map layer is removed so that layers holds only one map.
        try{
            // Kill layer if neccessary
            if (layer != null) layers.remove(layer);
            // Restore layer data, draw on screen
            layer = new TiledLayer(widthTiles, mapHeight, tiles.image, tiles.frameWidth, tiles.frameHeight);
            // Draw layer
            int count = 0;
            // Tiles are stored row by row, so count equals j*widthTiles + i.
            for (int j=0; j < mapHeight; j++){
                for (int i=0; i<widthTiles; i++){
                    // TiledLayer cell 0 means empty, so tile byte b goes into cell b+1.
                    layer.setCell(i, j, tileData[count] + 1);
                    tileData[count++] += 3;
                } // end for (i)
            } // end for (j)
            
            layer.setVisible(true);
            layers.append(layer);
        }catch(Exception e){; }
        
    } // end loadLevel() method
    
    // PUT CAMERA PIXEL POSITION IN VARIABLES
    public void centerCamera(int x, int y){
    
        // Subtracting 50,40 centres the point on the screen. The upper clamps come first, so a map
        // smaller than the screen ends up pinned at 0; for example, pixelWidth 192 and x 180 gives
        // 91.
        cameraX = x - 50;
        cameraY = y - 40;
        if (cameraX > pixelWidth - 101)  cameraX = pixelWidth  - 101;
        if (cameraY > pixelHeight - 80) cameraY = pixelHeight  - 80;
        if (cameraX < 0)  cameraX = 0;
        if (cameraY < 0)  cameraY = 0;
        
    } // end centerCamera() method

}
