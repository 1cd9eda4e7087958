/*
 * Keeps a single registry of gamemode handlers, keyed by the name each handler reports, and passes
 * a chosen handler to the world manager to be played. init registers a chat command that lists the
 * registered names and adds the built-in survival mode. shutdown empties the map, so the next init
 * can add survival again without hitting the duplicate-name check. A handler is initialized only
 * once, at the moment it is added.
 */
package neko.NekoGamemode;

import java.util.HashMap;
import java.util.Map;

import neko.NekoGamemode.survival.SurvivalMode;
import neko.NekoVars;
import neko.anc.contracts.abstracts.GamemodeHandler;
import neko.anc.contracts.abstracts.NekoConstructor;
import neko.anc.contracts.interfaces.ExecutableCommand;
import neko.anc.nstatic.NekoLog;
import neko.anc.type.CommandExecutor;
import neko.anc.type.Runnables;

public class GamemodeManager extends NekoConstructor implements ExecutableCommand {
    
    public static final String className = "Gamemode Manager";
    /**
     * Eager singleton built when the class loads; the private constructor leaves getInstance as
     * the only way to reach it.
     */
    private static final GamemodeManager instance = new GamemodeManager();

    private final CommandExecutor commandExecutor = new CommandExecutor(false);

    /**
     * Gamemode handlers hashmap.
     */
    private final Map<String, GamemodeHandler> gamemodes = new HashMap<>();

    private GamemodeManager() {}

    public static GamemodeManager getInstance() {
        return instance;
    }

    @Override
    public void init() {
        NekoLog.info(className, "Init @...", className);
        // The listing walks the HashMap keys, so names come out in hash order rather than in the
        // order they were added.
        this.commandExecutor.addCommand("list all gamemode, lag", new CommandExecutor.NPCExecute(2, "See list all gamemode", player -> {
            player.sendMessage("-- List all gamemodes --");
            player.sendMessage("");
            for(String keyword : this.gamemodes.keySet()) {
                player.sendMessage(keyword);
            }
        }));
        
        /**
         * Register the built-in survival gamemode.
         */
        this.addGamemode(new SurvivalMode());
    }

    @Override
    public void shutdown() {
        // Only the map is cleared; no handler's own shutdown is called here.
        this.gamemodes.clear();
    }

    public void addGamemode(GamemodeHandler gamemodeType) {
        // Names are unique: the first handler registered under a name wins, and a later duplicate
        // is logged and never initialized.
        if(this.gamemodes.containsKey(gamemodeType.getGamemodeName())){
            NekoLog.error(className, "Gamemode @ already exists.", true, gamemodeType.getGamemodeName());
            return;
        }
        this.gamemodes.put(gamemodeType.getGamemodeName(), gamemodeType);
        gamemodeType.init();
    }

    public void removeGamemode(final String keyword) {
        if(this.gamemodes.containsKey(keyword)){
            // The handler is dropped from the map without any call to its shutdown.
            this.gamemodes.remove(keyword);
        }
    }

    public GamemodeHandler getGamemode(final String keyword) {
        return this.gamemodes.get(keyword);
    }

    public void playGamemode(final String keyword) {
        // An unknown keyword does nothing, so a default mode missing from the registry leaves the
        // world unchanged.
        if(getGamemode(keyword) != null) {
            NekoVars.worldManager.changeGamemode(keyword, getGamemode(keyword));
        }
    }

    public String[] getAllGamemodeName() {
        // Returns a fresh array in HashMap order; changing it does not affect the registry.
        return this.gamemodes.keySet().toArray(String[]::new);
    }

    public void forEach(Runnables.BiConsumerRunnable<String, GamemodeHandler> action) {
        for(Map.Entry<String, GamemodeHandler> entry : this.gamemodes.entrySet()) action.execute(entry.getKey(), entry.getValue());
    }

    /**
     * ------------------------------
     * Executable command overrider
     * ------------------------------
     */

    @Override
    public CommandExecutor getCommandExecutor() {
        return this.commandExecutor;
    }

    @Override
    public String getCommandKeyword() {
        return "gamemode, gmd";
    }

    @Override
    public String getCommandDescription() {
        return "Gamemode Manager command handler";
    }
}
