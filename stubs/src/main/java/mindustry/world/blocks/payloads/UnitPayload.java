// Stand-in for Mindustry's UnitPayload: a unit carried by another.
package mindustry.world.blocks.payloads;

import mindustry.gen.Unit;

public class UnitPayload implements Payload{
    public final Unit unit;

    public UnitPayload(Unit unit){
        this.unit = unit;
    }
}
