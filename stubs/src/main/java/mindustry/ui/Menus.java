// Stand-in for Mindustry's Menus: hands a pressed menu button to the listener of that menu.
package mindustry.ui;

import arc.struct.Seq;

import mindustry.gen.Player;

public class Menus{
    private static final Seq<MenuListener> menus = new Seq<>();

    public static synchronized int registerMenu(MenuListener listener){
        menus.add(listener);
        return menus.size - 1;
    }

    public static void menuChoose(Player player, int menuId, int option){
        if(menuId >= 0 && menuId < menus.size) menus.get(menuId).get(player, option);
    }

    public interface MenuListener{
        void get(Player player, int option);
    }
}
