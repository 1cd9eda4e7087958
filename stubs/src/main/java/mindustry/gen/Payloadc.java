// Stand-in for Mindustry's Payloadc: a unit that carries payloads.
package mindustry.gen;

import arc.struct.Seq;

import mindustry.world.blocks.payloads.Payload;

public interface Payloadc{
    Seq<Payload> payloads();
}
