// Stand-in for Mindustry's Tiles: the grid of the loaded map.
package mindustry.world;

public class Tiles{
    public final int width, height;
    private final Tile[] array;

    public Tiles(int width, int height){
        this.width = width;
        this.height = height;
        array = new Tile[width * height];
        for(int i = 0; i < array.length; i++) array[i] = new Tile(i % width, i / width);
    }

    /** Null outside the map. */
    public Tile get(int x, int y){
        return x < 0 || y < 0 || x >= width || y >= height ? null : array[y * width + x];
    }
}
