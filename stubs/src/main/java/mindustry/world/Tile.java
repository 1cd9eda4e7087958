// Stand-in for Mindustry's Tile.
package mindustry.world;

import mindustry.game.Team;
import mindustry.gen.Building;

public class Tile{
    public final int x, y;
    public Building build;

    public Tile(int x, int y){
        this.x = x;
        this.y = y;
    }

    /** Replaces what stands on the tile; a null block clears it. */
    public void setNet(Block block, Team team, int rotation){
        if(build != null) build.kill();
        if(block != null) build = new Building(this, block, team);
    }
}
