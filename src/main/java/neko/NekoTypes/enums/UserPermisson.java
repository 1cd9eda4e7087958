/*
 * Ordered permission tiers, each with a numeric level from 1 to 6 and a display name, plus one
 * shared collection of per-action grants that decides whether a player may run a named action.
 */
package neko.NekoTypes.enums;

import mindustry.gen.Player;

import neko.NekoTypes.database.LocalCollection;
import neko.NekoVars;

public enum UserPermisson {
	Restricted(1, "Restricted"),
	User(2, "Common User"),
	VIPUser(3, "VIP User"),
	Moderator(4, "Moderator"),
	Administrator(5, "Administrator"),
	System(6, "System User"),;

	public static final LocalCollection collection = new LocalCollection("permisson", true);
	public final int level;
	public final String displayName;

	UserPermisson(int level, String displayName) {
		this.level = level;
		this.displayName = displayName;
	}

	/**
	 * Runs the action only if the collection grants it to the permission stored for this player's
	 * uuid, otherwise tells the player in their language; the lookup key is the enum name, such as
	 * Moderator, not the display name.
	 */
	public void doActionWithPermissonVerifier(Player player, String action, Runnable running) {
		if(actionVerifier(NekoVars.nekoUser.getUserPermission(player.uuid()), action)) {
			running.run();
		} else {
			player.sendMessage(NekoVars.trans.t("user_action_insucffcient_perm", player, action));
		}
	}

	private boolean actionVerifier(UserPermisson permisson, String action) {
		return collection.getBool(action, permisson.name());
	}
}
