// Stand-in for Mindustry's Groups: the players on the server and the units in the world.
package mindustry.gen;

import mindustry.entities.EntityGroup;

public class Groups{
    public static final EntityGroup<Player> player = new EntityGroup<>();
    public static final EntityGroup<Unit> unit = new EntityGroup<>();
}
