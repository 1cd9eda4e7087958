// Stand-in for Mindustry's Logic: resets and starts a game.
package mindustry.core;

import mindustry.Vars;
import mindustry.game.Team;
import mindustry.gen.Groups;

public class Logic{
    /**
     * Fires no ResetEvent, unlike Mindustry's reset.
     */
    public void reset(){
        Vars.state.set(GameState.State.menu);
        Groups.unit.clear();
        for(Team team : Team.all){
            team.data().units.clear();
            team.data().buildings.clear();
        }
    }

    public void play(){
        Vars.state.set(GameState.State.playing);
    }
}
