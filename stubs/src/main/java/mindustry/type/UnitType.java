// Stand-in for Mindustry's UnitType.
package mindustry.type;

import mindustry.game.Team;
import mindustry.gen.Groups;
import mindustry.gen.Unit;

public class UnitType{
    public final String name;
    public boolean flying, useUnitCap = true, playerControllable = true;

    public UnitType(String name){
        this.name = name;
    }

    /** x and y are in world units, eight to a tile. */
    public Unit spawn(Team team, float x, float y){
        Unit unit = new Unit(this, team, x, y);
        Groups.unit.add(unit);
        team.data().units.add(unit);
        return unit;
    }
}
