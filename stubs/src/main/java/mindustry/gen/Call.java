// Stand-in for Mindustry's Call: what would be sent to a client is printed for that player.
package mindustry.gen;

import mindustry.net.NetConnection;

public class Call{
    /** Buttons are numbered across the rows in order; that number is the option a press sends. */
    public static void followUpMenu(NetConnection con, int menuId, String title, String message, String[][] options){
        StringBuilder text = new StringBuilder("menu " + menuId + ": " + title + "\n" + message);
        int index = 0;
        for(String[] row : options){
            text.append("\n ");
            for(String option : row) text.append(" [").append(index++).append("] ").append(option);
        }
        con.show(text.toString());
    }

    public static void hideFollowUpMenu(NetConnection con, int menuId){
        con.show("menu " + menuId + " closed");
    }

    public static void textInput(NetConnection con, int textInputId, String title, String message, int textLength, String def, boolean numeric){
        con.show("text input " + textInputId + ": " + title + " | " + message + (numeric ? " (numbers)" : ""));
    }

    public static void infoPopupReliable(NetConnection con, String message, float duration, int align, int top, int left, int bottom, int right){
        con.show("popup: " + message);
    }

    public static void setCameraPosition(NetConnection con, float x, float y){
        con.show("camera at " + x + ", " + y);
    }

    public static void unitControl(Player player, Unit unit){
        player.unit(unit);
    }

    public static void unitDespawn(Unit unit){
        unit.remove();
    }
}
