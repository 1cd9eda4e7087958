package neko.anc.contracts.abstracts;

import mindustry.game.Gamemode;

import neko.NekoVars;
import neko.anc.contracts.interfaces.ExecutableCommand;
import neko.anc.type.CommandExecutor;

/**
 * Abstract handler class for gamemode-specific functionalities in Neko mod.
 * Provides hooks for gamemode lifecycle events and handles command execution.
 */
@SuppressWarnings("unused")
public abstract class GamemodeHandler implements ExecutableCommand{
    
    /**
     * Created with the menu flag set, so every handler starts with the "cmenu" command already
     * registered.
     */
    private final CommandExecutor commandExecutor = new CommandExecutor(true);
    public final String name;
    private final String taskName;
    
    // Constructor
    public GamemodeHandler(String name){
        this.name = name;
        // Initialize periodic refresh task
        taskName = NekoVars.taskManager.scheduleTask(name, this::handlePeriodRefresh, 10000, 1000);
    }
    
    // Lifecycle methods
    public void init(){}
    public void handleModeStart(){}
    public void handleWorldLoaded(){}
    public void handlePause(){}
    public void handleResume(){}
    private void handlePeriodRefresh(){}
    
    // Game state handling methods
    public void handlePlayingRefresh(){}
    public boolean checkGameover(){return false;}
    public void handleGameover(){}
    
    public void shutdown(){
        // The refresh task is cancelled by the name it was scheduled under, which scheduleTask may
        // have renamed, before the subclass cleanup hook runs.
        NekoVars.taskManager.cancelTask(taskName);
        handleShutdown();
    }
    
    public void handleShutdown(){}
    
    // Gamemode information methods
    public Gamemode getDefaultGamemode(){
        return Gamemode.survival;
    }
    
    @Override
    public CommandExecutor getCommandExecutor(){
        return commandExecutor;
    }
    
    public String getGamemodeName(){
        // Splits on a comma followed by a space, so "pvp, p" gives "pvp". Without that separator,
        // the whole keyword string is returned.
        return getCommandKeyword().split(", ")[0];
    }
}
