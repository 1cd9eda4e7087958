// Stand-in for Mindustry's Administration: the chat filters.
package mindustry.net;

import arc.struct.Seq;

import mindustry.gen.Player;

public class Administration{
    public final Seq<ChatFilter> chatFilters = new Seq<>();

    public void addChatFilter(ChatFilter filter){
        chatFilters.add(filter);
    }

    /** Runs the message through each filter in turn; null once a filter drops it. */
    public String filterMessage(Player player, String message){
        for(ChatFilter filter : chatFilters){
            if(message == null) return null;
            message = filter.filter(player, message);
        }
        return message;
    }

    public interface ChatFilter{
        String filter(Player player, String message);
    }
}
