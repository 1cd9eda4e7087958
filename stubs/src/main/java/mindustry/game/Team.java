// Stand-in for Mindustry's Team: each team keeps its units and buildings.
package mindustry.game;

import arc.struct.Seq;

import mindustry.gen.Building;
import mindustry.gen.Unit;

public class Team{
    /**
     * Only three teams; Mindustry's Team.all is an array of 256.
     */
    public static final Seq<Team> all = new Seq<>();
    public static final Team derelict = new Team(0), sharded = new Team(1), crux = new Team(2);

    public final int id;
    private final TeamData data = new TeamData();

    private Team(int id){
        this.id = id;
        all.add(this);
    }

    public TeamData data(){
        return data;
    }

    public Seq<Building> cores(){
        return data.buildings.select(b -> b.block.name.startsWith("core"));
    }

    public static class TeamData{
        public final Seq<Unit> units = new Seq<>();
        public final Seq<Building> buildings = new Seq<>();
    }
}
