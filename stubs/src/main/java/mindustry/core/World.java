// Stand-in for Mindustry's World: the tiles of the loaded map; each map holds one core of the default team.
package mindustry.core;

import mindustry.Vars;
import mindustry.game.Gamemode;
import mindustry.game.Rules;
import mindustry.maps.Map;
import mindustry.world.Block;
import mindustry.world.Tile;
import mindustry.world.Tiles;

public class World{
    private static final Block core = new Block("core-shard");
    public Tiles tiles = new Tiles(0, 0);

    public Tile tile(int x, int y){
        return tiles.get(x, y);
    }

    public void loadMap(Map map){
        loadMap(map, map.applyRules(Gamemode.survival));
    }

    public void loadMap(Map map, Rules rules){
        tiles = new Tiles(map.width, map.height);
        Vars.state.map = map;
        Vars.state.rules = rules;
        tile(map.width / 2, map.height / 2).setNet(core, rules.defaultTeam, 0);
    }
}
