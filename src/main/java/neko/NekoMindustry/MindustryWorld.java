/*
 * Loads maps and picks spawn points. Both loadMap variants reset the game logic, load the map,
 * turn off the engine's own game-over check and start play. If any step throws, they log the error
 * and return false. getFreeSpaceToSpawn lays a grid over the map inside a border. It then returns
 * a random grid point that isSafe judges far enough from every unit.
 */
package neko.NekoMindustry;

import java.util.ArrayList;
import java.util.List;

import mindustry.Vars;
import mindustry.game.Gamemode;
import mindustry.gen.Groups;
import mindustry.maps.Map;

import neko.NekoVars;
import neko.anc.nstatic.NekoLog;
import neko.anc.type.WorldCoordinates;

public class MindustryWorld {
	public static final String className = "Mindustry World";
	
	public static boolean loadMap(Map map, Gamemode gamemode) {
		try {
			Vars.logic.reset();
			Vars.world.loadMap(map, map.applyRules(gamemode));
			
			NekoLog.info(className, "Map loaded. Map name: @", map.plainName());
			
			// The rules are applied again and stored in the state, so that canGameOver can be
			// cleared on them before play starts.
			Vars.state.rules = map.applyRules(gamemode);
			Vars.state.rules.canGameOver = false;
			
			Vars.logic.play();
			return true;
		} catch (Exception e) {
			NekoLog.error(className, "[Mindustry World]: Map running failed", e);
		}
		return false;
	}
	
	public static boolean loadMap(Map map) {
		try {
			Vars.logic.reset();
			Vars.world.loadMap(map);
			
			NekoLog.info(className, "[Mindustry World]: Map loaded. Map name: @", map.plainName());
			
			Vars.state.rules.canGameOver = false;
			
			Vars.logic.play();
			return true;
		} catch (Exception e) {
			NekoLog.error(className, "[Mindustry World]: Map running failed", e);
		}
		return false;
	}
	
	public static Map getRandomMap() {
		// Custom maps take priority; the default maps are used only when no custom map exists.
		if (Vars.maps.customMaps().isEmpty()) return Vars.maps.defaultMaps().random();
		else               					  return Vars.maps.customMaps().random();
	}
	
	public static WorldCoordinates getFreeSpaceToSpawn(float mapBorderPercentage, int distance) {
		List<WorldCoordinates> validPositions = new ArrayList<>();
		int maxMapHeight = Vars.state.map.height;
		int maxMapWidth = Vars.state.map.width;
		// Example: a 200 by 150 map with 0.1 gives a border of 15 tiles.
		int mapBorderSize = Math.round(Math.min(maxMapWidth, maxMapHeight) * mapBorderPercentage);
		
		// With no units there is nothing to keep away from, so the map centre is returned.
		if (Groups.unit.size() < 1) return new WorldCoordinates(maxMapWidth / 2, maxMapHeight / 2);
		
		List<int[]> playerPositions = new ArrayList<>();
		Groups.unit.each(unit -> {
			if (unit == null || unit.isNull()) return;
			playerPositions.add(new int[]{unit.tileX(), unit.tileY()});
		});
		
		// Grid points start half a step inside the border and advance by distance, which must be
		// positive. Example: border 15 and distance 20 on a 200-wide map give x = 25, 45, ...,
		// 165, since x must stay below 175.
		for (int y = mapBorderSize + distance / 2; y < maxMapHeight - (mapBorderSize + distance / 2); y += distance) {
			for (int x = mapBorderSize + distance / 2; x < maxMapWidth - (mapBorderSize + distance / 2); x += distance) {
				if (isSafe(x, y, playerPositions, maxMapWidth, maxMapHeight, distance)) {
					validPositions.add(new WorldCoordinates(x, y));
				}
			}
		}
		
		if (!validPositions.isEmpty()) {
			return validPositions.get(NekoVars.random.nextInt(validPositions.size()));
		}
		
		return null;
	}
	
	private static boolean isSafe(int x, int y, List<int[]> playerPositions, int maxMapWidth, int maxMapHeight, int minDistance) {
		if (x < 0 || x >= maxMapWidth || y < 0 || y >= maxMapHeight) {
			return false;
		}
		
		for (int[] pos : playerPositions) {
			// Example: point (25, 25) and a unit at (30, 30) are about 7.07 apart, under a
			// distance of 20, so the point is rejected.
			double distance = Math.sqrt(Math.pow(x - pos[0], 2) + Math.pow(y - pos[1], 2));
			if (distance < minDistance) {
				return false;
			}
		}
		
		return true;
	}
}
