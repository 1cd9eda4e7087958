// Stand-in for Mindustry's Plugin: what the server calls on a plugin it loads.
package mindustry.mod;

import arc.util.CommandHandler;

public abstract class Plugin{
    public void registerServerCommands(CommandHandler handler){
    }

    public void registerClientCommands(CommandHandler handler){
    }

    public void init(){
    }
}
