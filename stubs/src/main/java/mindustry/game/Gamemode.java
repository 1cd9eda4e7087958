// Stand-in for Mindustry's Gamemode.
package mindustry.game;

public enum Gamemode{
    survival
}
