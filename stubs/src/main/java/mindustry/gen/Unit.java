// Stand-in for Mindustry's Unit; Unit.none stands for "no unit", as its isNull tells.
package mindustry.gen;

import mindustry.game.Team;
import mindustry.type.UnitType;

/**
 * Positions are world units, eight per tile; remove marks it dead, unlists it and clears its
 * player's unit.
 */
public class Unit{
    static final Unit none = new Unit(null, Team.derelict, 0, 0);

    public final UnitType type;
    public final Team team;
    public float x, y;
    Player player;
    private boolean dead;

    public Unit(UnitType type, Team team, float x, float y){
        this.type = type;
        this.team = team;
        this.x = x;
        this.y = y;
    }

    public boolean isNull(){
        return type == null;
    }

    public boolean dead(){
        return dead;
    }

    public boolean isPlayer(){
        return player != null;
    }

    public float x(){
        return x;
    }

    public float y(){
        return y;
    }

    public int tileX(){
        return Math.round(x / 8);
    }

    public int tileY(){
        return Math.round(y / 8);
    }

    public void remove(){
        dead = true;
        Groups.unit.remove(this);
        team.data().units.remove(this);
        if(player != null) player.unit(null);
    }
}
