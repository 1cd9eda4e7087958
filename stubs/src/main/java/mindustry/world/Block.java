// Stand-in for Mindustry's Block.
package mindustry.world;

public class Block{
    public final String name;
    public float health = 100;

    public Block(String name){
        this.name = name;
    }
}
