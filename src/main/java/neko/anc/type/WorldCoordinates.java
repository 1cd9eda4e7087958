/*
 * Holds a pair of integer coordinates; the getters multiply each by 8, so x 5 gives 40.
 */
package neko.anc.type;

public class WorldCoordinates{
    public int x;
    public int y;
    
    public WorldCoordinates(int x, int y){
        this.x = x;
        this.y = y;
    }
    
    /**
     * Casting truncates toward zero, so 3.9 becomes 3.
     */
    public WorldCoordinates(float x, float y){
        this.x = (int) x;
        this.y = (int) y;
    }
    
    public int getUnitX(){
        return x * 8;
    }
    
    public int getUnitY(){
        return y * 8;
    }
}
