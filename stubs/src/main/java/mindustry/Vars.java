// Stand-in for Mindustry's Vars: the server's shared state.
package mindustry;

import arc.files.Fi;

import mindustry.core.GameState;
import mindustry.core.Logic;
import mindustry.core.NetServer;
import mindustry.core.World;
import mindustry.maps.Maps;
import mindustry.net.Net;

public class Vars{
    public static Fi customMapDirectory = new Fi("config/maps");
    /**
     * Final here; Mindustry's are plain fields set during startup.
     */
    public static final Maps maps = new Maps();
    public static final GameState state = new GameState();
    public static final World world = new World();
    public static final Logic logic = new Logic();
    public static final NetServer netServer = new NetServer();
    public static final Net net = new Net();
}
