// Stand-in for Mindustry's Player: a connected player, identified by the uuid of its connection.
package mindustry.gen;

import mindustry.game.Team;
import mindustry.net.NetConnection;

public class Player{
    public String name = "", locale = "en";
    public final NetConnection con = new NetConnection(this);
    private Team team = Team.sharded;
    private Unit unit = Unit.none;

    public String uuid(){
        return con.uuid;
    }

    public String name(){
        return name;
    }

    public void sendMessage(String text){
        con.show(text);
    }

    public boolean isNull(){
        return false;
    }

    public Team team(){
        return team;
    }

    public void team(Team team){
        this.team = team;
    }

    public Unit unit(){
        return unit;
    }

    public void unit(Unit unit){
        this.unit.player = null;
        // A null unit clears it here; Mindustry's Player.unit throws IllegalArgumentException for
        // null.
        this.unit = unit == null ? Unit.none : unit;
        if(unit != null) unit.player = this;
    }
}
