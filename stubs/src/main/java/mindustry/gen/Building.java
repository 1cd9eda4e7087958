// Stand-in for Mindustry's Building: a block placed on a tile for a team.
package mindustry.gen;

import mindustry.game.Team;
import mindustry.world.Block;
import mindustry.world.Tile;

/**
 * Registers itself with its team when created; reaching zero health kills it.
 */
public class Building{
    public final Tile tile;
    public final Block block;
    public final Team team;
    public float health;

    public Building(Tile tile, Block block, Team team){
        this.tile = tile;
        this.block = block;
        this.team = team;
        this.health = block.health;
        team.data().buildings.add(this);
    }

    public void damage(float amount){
        health -= amount;
        if(health <= 0) kill();
    }

    public void kill(){
        if(tile.build == this) tile.build = null;
        team.data().buildings.remove(this);
    }
}
