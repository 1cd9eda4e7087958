/*
 * Single entry point for user data: permission and language calls go to UserDatabase and storage
 * calls go to UserInventory, both obtained when the instance is built. init starts both stores and
 * hooks player joins and leaves. A join records the player in the database and gives the uuid a
 * session id for as long as the player stays online. shutdown stops both stores and forgets all
 * session ids.
 */
package neko.NekoTypes.singleton;

import arc.Events;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mindustry.game.EventType;

import neko.NekoTypes.database.UserDatabase;
import neko.NekoTypes.database.UserInventory;
import neko.NekoTypes.enums.UserPermisson;
import neko.anc.contracts.abstracts.NekoConstructor;
import neko.anc.nstatic.Common;
import neko.anc.nstatic.NekoLog;

public class NekoUser extends NekoConstructor {
	public static final String className = "Neko User";
	
	private final UserDatabase userDatabase;
	private final UserInventory userInventory;

	/**
	 * Session ids of online players by uuid; filled on join and cleared on leave or shutdown.
	 */
	private final Map<String, Integer> sessionUID = new ConcurrentHashMap<>();
	private static final NekoUser instance;
	static {
		instance = new NekoUser();
	}

	private NekoUser() {
		userDatabase = UserDatabase.getInstance();
		userInventory = UserInventory.getInstance();
	}

	public static NekoUser getInstance() {
		return instance;
	}

	public boolean isValidUser(String uuid) {
		return userDatabase.isValidUser(uuid);
	}

	public void updateUserPermission(String uuid, UserPermisson newPermission) {
		userDatabase.updatePermission(uuid, newPermission);
	}

	public UserPermisson getUserPermission(String uuid) {
		return userDatabase.getPermission(uuid);
	}

	public void updateUserLanguage(String uuid, String locale) {
		userDatabase.updateLanguage(uuid, locale);
	}

	public String getUserLanguage(String uuid) {
		return userDatabase.getLanguage(uuid);
	}

	public void addItemToUserStorage(String uuid, String storage, String item, int amount, boolean hidden) {
		userInventory.addItemToUser(uuid, storage, item, amount, hidden);
	}

	public boolean useItemFromUserStorage(String uuid, String storage, String item, int amount) {
		return userInventory.useItemFromUser(uuid, storage, item, amount);
	}

	public boolean isEnoughItemsInUserStorage(String uuid, String storage, String item, int amount) {
		return userInventory.hasEnoughItems(uuid, storage, item, amount);
	}

	@Override
	public void init() {
		NekoLog.info(className,"Init @...", className);
		userDatabase.init();
		userInventory.init();

		Events.on(EventType.PlayerJoin.class, event -> {
			userDatabase.checkingUser(event.player.uuid(),event.player.name(), event.player.locale);
			// The new id is generated from the ids currently held by online players, so it depends
			// on who is online at join time.
			sessionUID.put(event.player.uuid(), Common.generateSortId(sessionUID.values()));
		});

		// Removing the entry keeps the map limited to players who are online.
		Events.on(EventType.PlayerLeave.class, event -> sessionUID.remove(event.player.uuid()));
	}

	@Override
	public void shutdown() {
		NekoLog.info(className,"Shutdown @...", className);
		userDatabase.shutdown();
		userInventory.shutdown();
		sessionUID.clear();
	}
}
