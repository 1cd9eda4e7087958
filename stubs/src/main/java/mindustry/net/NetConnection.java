// Stand-in for Mindustry's NetConnection: prints on the console what the player's client would show.
package mindustry.net;

import mindustry.gen.Player;

public class NetConnection{
    public final Player player;
    public String uuid;
    public boolean mobile;

    public NetConnection(Player player){
        this.player = player;
    }

    public void show(String text){
        System.out.println("[to " + player.name + "] " + text);
    }
}
