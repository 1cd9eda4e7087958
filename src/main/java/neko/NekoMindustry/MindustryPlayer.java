package neko.NekoMindustry;

import arc.Core;

import mindustry.game.Team;
import mindustry.gen.Call;
import mindustry.gen.Groups;
import mindustry.gen.Player;
import mindustry.gen.Unit;

public class MindustryPlayer {
	/**
	 * Returns null when no connected player has this uuid.
	 */
	public static Player findByUUID(String uuid) {
		// noinspection All
		return Groups.player.find(p -> p.uuid().equals(uuid));
	}
	
	public static void controlUnit(Player player, Team team) {
		Core.app.post(() -> {
			// Picks the first living unit that no player controls and that players are allowed to
			// control.
			Unit unit = team.data().units.find(u -> u != null && !u.isNull() && !u.dead() && !u.isPlayer() && u.type.playerControllable);
			// Nothing happens if the player already has a unit or the team has no free unit. The
			// team is changed only when it differs.
			if (player.unit().isNull() && unit != null) {
				if (player.team().id != team.id) player.team(team);
				
				Call.unitControl(player, unit);
				Call.setCameraPosition(player.con, unit.x(), unit.y());
			}
		});
	}
	
	/**
	 * Show info popups to player.
	 * Each of level, unit and data gets its own popup; null or empty values are skipped.
	 * @param level pop-up level
	 * @param unit unit data
	 * @param data other data
	 * @param player target
	 */
	public static void showData(String level, String unit, String data, Player player) {
		final int padTop = player.con.mobile ? 65 : 0; // extra top padding on mobile
		if (level != null && !level.equals("")) Call.infoPopupReliable(player.con, level, 1.04f, 10, 4 + padTop, 120, 0, 0);
		if (unit != null && !unit.equals("")) Call.infoPopupReliable(player.con, unit, 1.04f, 3, 0, 0, 0, 0);
		if (data != null && !data.equals("")) Call.infoPopupReliable(player.con, data, 1.04f, 10, 84 + padTop, 5, 0, 0);
	}
}
