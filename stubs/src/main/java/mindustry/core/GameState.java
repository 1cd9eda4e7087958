// Stand-in for Mindustry's GameState.
package mindustry.core;

import mindustry.game.Rules;
import mindustry.maps.Map;

public class GameState{
    public Rules rules = new Rules();
    public Map map;
    private State state = State.menu;

    public void set(State state){
        // Fires no StateChangeEvent, unlike Mindustry.
        this.state = state;
    }

    public State getState(){
        return state;
    }

    public enum State{
        menu, paused, playing
    }
}
