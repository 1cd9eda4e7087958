// Stand-in for Mindustry's EventType: the events the plugin listens to.
package mindustry.game;

import mindustry.gen.Player;

/**
 * Plain holders of the player and the values given to each constructor.
 */
public class EventType{
    public static class PlayerJoin{
        public final Player player;

        public PlayerJoin(Player player){
            this.player = player;
        }
    }

    public static class PlayerLeave{
        public final Player player;

        public PlayerLeave(Player player){
            this.player = player;
        }
    }

    public static class TextInputEvent{
        public final Player player;
        public final int textInputId;
        public final String text;

        public TextInputEvent(Player player, int textInputId, String text){
            this.player = player;
            this.textInputId = textInputId;
            this.text = text;
        }
    }
}
