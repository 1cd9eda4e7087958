// Stand-in for Mindustry's EntityGroup.
package mindustry.entities;

import arc.struct.Seq;

public class EntityGroup<T> extends Seq<T>{
    public int size(){
        return size;
    }
}
