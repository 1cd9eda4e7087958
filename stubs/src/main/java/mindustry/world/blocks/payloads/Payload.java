// Stand-in for Mindustry's Payload.
package mindustry.world.blocks.payloads;

public interface Payload{
}
