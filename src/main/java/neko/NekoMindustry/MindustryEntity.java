/*
 * Spawns units and blocks, and removes units, with the spawn and block work posted to the main
 * application thread through Core.app.post. Before a ground unit spawns, any building on its tile
 * is cleared: by very heavy damage in spawnUnit and by kill in bulkSpawnUnit. The callback
 * variants hand the new unit to a consumer only if it is still alive. killUnit takes a unit out of
 * a carrier's payload on its team or despawns it from the world, and returns the carrier if there
 * was one.
 */
package neko.NekoMindustry;

import arc.Core;

import mindustry.Vars;
import mindustry.game.Team;
import mindustry.gen.Building;
import mindustry.gen.Call;
import mindustry.gen.Payloadc;
import mindustry.gen.Unit;
import mindustry.type.UnitType;
import mindustry.world.Block;
import mindustry.world.Tile;
import mindustry.world.blocks.payloads.UnitPayload;

import neko.anc.type.Runnables;
import neko.anc.type.WorldCoordinates;

public class MindustryEntity {
	public static void spawnUnit(UnitType unit, Team team, WorldCoordinates wc) {
		Core.app.post(() -> {
			// Flying units skip this, so they can spawn over a building without touching it.
			if (!unit.flying && Vars.world.tiles.get(wc.x, wc.y).build != null) {
				Vars.world.tile(wc.x, wc.y).build.damage(2147483648f);
			}
			unit.spawn(team, wc.getUnitX(), wc.getUnitY());
		});
	}
	
	public static void spawnUnit(UnitType unit, Team team, WorldCoordinates wc, Runnables.ConsumerRunnable<Unit> runnable) {
		Core.app.post(() -> {
			if (! unit.flying && Vars.world.tiles.get(wc.x, wc.y).build != null) {
				Vars.world.tile(wc.x, wc.y).build.damage(2147483648f);
			}
			Unit spawnedUnit = unit.spawn(team, wc.getUnitX(), wc.getUnitY());
			// The callback is skipped for a unit that is already dead right after spawning.
			if (! spawnedUnit.dead()) runnable.execute(spawnedUnit);
		});
	}
	
	public static void bulkSpawnUnit(UnitType unit, Team team, WorldCoordinates wc) {
		Core.app.post(() -> {
			if (!unit.flying && Vars.world.tiles.get(wc.x, wc.y).build != null) {
				Vars.world.tile(wc.x, wc.y).build.kill();
			}
			unit.spawn(team, wc.getUnitX(), wc.getUnitY());
		});
	}
	
	public static void bulkSpawnUnit(UnitType unit, Team team, WorldCoordinates wc, Runnables.ConsumerRunnable<Unit> runnable) {
		Core.app.post(() -> {
			if (! unit.flying && Vars.world.tiles.get(wc.x, wc.y).build != null) {
				Vars.world.tile(wc.x, wc.y).build.kill();
			}
			
			// This flag is set on the shared UnitType, so it is put back after this spawn.
			boolean useUnitCap = unit.useUnitCap;
			// With the cap flag off, the team's unit cap is not applied to this one spawn.
			unit.useUnitCap = false;
			Unit spawnedUnit = unit.spawn(team, wc.getUnitX(), wc.getUnitY());
			unit.useUnitCap = useUnitCap;
			if (! spawnedUnit.dead()) runnable.execute(spawnedUnit);
		});
	}
	
	public static Unit killUnit(Unit unit) {
		if (unit == null) return null;
		
		// array so the lambda can hand back the carrier that held the unit
		final Unit[] result = {null};
		// Scans every payload-capable unit on the victim's team; if one holds the unit as a
		// UnitPayload, the payload is removed, the unit is despawned and that carrier becomes the
		// result.
		unit.team.data().units.each(u -> {
			if (!(u instanceof Payloadc)) return;
			
			if (((Payloadc) u).payloads().remove(pu -> pu instanceof UnitPayload && ((UnitPayload) pu).unit == unit)) {
				Call.unitDespawn(unit);
				result[0] = u;
			}
		});
		
		// Not held by any carrier: the unit is despawned directly and null is returned.
		if (result[0] == null) Call.unitDespawn(unit);
		
		return result[0];
	}
	
	public static void spawnBlock(Block block, Team team, WorldCoordinates wc, Runnables.ConsumerRunnable<Building> runnable) {
		Core.app.post(() -> {
			Tile tile = Vars.world.tile(wc.x, wc.y);
			// Places the block for the team with rotation 0 and syncs it to clients, then hands
			// the tile's building to the consumer.
			tile.setNet(block, team, 0);
			
			runnable.execute(tile.build);
		});
	}
}
