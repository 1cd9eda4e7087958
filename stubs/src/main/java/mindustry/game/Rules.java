// Stand-in for Mindustry's Rules.
package mindustry.game;

public class Rules{
    public Team defaultTeam = Team.sharded;
    public boolean canGameOver = true;
}
