// Stand-in for Mindustry's Maps: the custom maps are the .msav files of the custom map folder.
package mindustry.maps;

import arc.files.Fi;
import arc.struct.Seq;

import mindustry.Vars;

public class Maps{
    private final Seq<Map> customMaps = new Seq<>(), defaultMaps = new Seq<>();

    public Maps(){
        defaultMaps.add(new Map(new Fi("groundZero.msav")));
    }

    public void reload(){
        customMaps.clear();
        for(Fi file : Vars.customMapDirectory.list()){
            if(file.file().getName().endsWith(".msav")) customMaps.add(new Map(file));
        }
    }

    public Seq<Map> customMaps(){
        return customMaps;
    }

    public Seq<Map> defaultMaps(){
        return defaultMaps;
    }
}
