// Stand-in for Mindustry's Map: a map file, named after it; a blank file gives a 100x100 map.
package mindustry.maps;

import arc.files.Fi;

import mindustry.game.Gamemode;
import mindustry.game.Rules;

public class Map{
    public final Fi file;
    public int width = 100, height = 100;

    public Map(Fi file){
        this.file = file;
    }

    public Rules applyRules(Gamemode mode){
        return new Rules();
    }

    public String plainName(){
        return file.nameWithoutExtension();
    }
}
