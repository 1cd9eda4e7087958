/*
 * Exercises the calls a gamemode plugin makes, against one in-process server shared by every test
 * in the class: item storage in each user's inventory, permission checks around actions, and
 * helpers that place blocks, spawn, kill and control units, show data and load maps. Console
 * output is matched with run and await, each search starting after the previous match. Each test
 * uses player names of its own, because the server's state carries over from one test to the next.
 */
package neko;

import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mindustry.Vars;
import mindustry.game.Team;
import mindustry.gen.Building;
import mindustry.gen.Groups;
import mindustry.gen.Player;
import mindustry.gen.Unit;
import mindustry.type.UnitType;
import mindustry.world.Block;

import neko.NekoMindustry.MindustryEntity;
import neko.NekoMindustry.MindustryPlayer;
import neko.NekoMindustry.MindustryWorld;
import neko.NekoTypes.database.UserInventory;
import neko.NekoTypes.enums.UserPermisson;
import neko.anc.type.WorldCoordinates;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What a gamemode plugin calls, on a server started with nstart. */
class GamemodeApiTest {
	/**
	 * Started once in start() and shared by all tests, since the server keeps its state in
	 * statics.
	 */
	static InProcessServer server;

	@BeforeAll
	static void start() throws Exception {
		server = InProcessServer.start();
	}

	@Test
	void inventoryAddsUsesAndChecksItemsAndDropsExpiredOnes() {
		// Two additions of the same item add up: 3 + 2 gives 5 gems. Taking 6 is refused, taking 4
		// leaves 1, so a check for 2 fails and taking the last 1 succeeds.
		NekoVars.nekoUser.addItemToUserStorage("pat", "bag", "gem", 3, false);
		NekoVars.nekoUser.addItemToUserStorage("pat", "bag", "gem", 2, false);
		assertTrue(NekoVars.nekoUser.isEnoughItemsInUserStorage("pat", "bag", "gem", 5));
		assertFalse(NekoVars.nekoUser.useItemFromUserStorage("pat", "bag", "gem", 6));
		assertTrue(NekoVars.nekoUser.useItemFromUserStorage("pat", "bag", "gem", 4));
		assertFalse(NekoVars.nekoUser.isEnoughItemsInUserStorage("pat", "bag", "gem", 2));
		assertTrue(NekoVars.nekoUser.useItemFromUserStorage("pat", "bag", "gem", 1));
		// An unknown user is refused even for a count of zero.
		assertFalse(NekoVars.nekoUser.useItemFromUserStorage("nobody", "bag", "gem", 0));

		// An item whose expiry date is one second in the past does not count toward the check that
		// follows.
		UserInventory.getInstance().addItemToUser("pat", "bag", "ticket", 1, false, new Date(System.currentTimeMillis() - 1000));
		assertFalse(NekoVars.nekoUser.isEnoughItemsInUserStorage("pat", "bag", "ticket", 1));
		NekoVars.nekoUser.addItemToUserStorage("pat", "bag", "coin", 1, true);
		// The stored bag lists only the coin: neither the gems used down to zero nor the expired
		// ticket remain in the inventories document.
		Document inventory = NekoVars.client.getDatabase("neko").getCollection("inventories").find(eq("_id", "pat")).first();
		assertEquals(List.of("coin"), inventory.getList("bag", Document.class).stream().map(item -> item.getString("name")).toList());
	}

	@Test
	void actionsRunOnlyWithTheRightsTheSettingsGive() throws Exception {
		// The chat line makes ray join the server, so findByUUID can find the player by the name
		// used as its uuid.
		server.run("ray: hi", "[chat] ray: hi");
		Player ray = MindustryPlayer.findByUUID("ray");
		List<String> ran = new ArrayList<>();
		// The action runs only when the player's rights allow it: build is allowed and spawn_unit
		// is refused, with a message sent to the player.
		UserPermisson.User.doActionWithPermissonVerifier(ray, "build", () -> ran.add("build"));
		UserPermisson.User.doActionWithPermissonVerifier(ray, "spawn_unit", () -> ran.add("spawn_unit"));
		assertEquals(List.of("build"), ran);
		server.await("[to ray] You are not allowed to spawn_unit.");

		// The same call on UserPermisson.User now runs spawn_unit, so the check follows the
		// player's stored permission rather than the constant it is called on.
		NekoVars.nekoUser.updateUserPermission("ray", UserPermisson.Moderator);
		UserPermisson.User.doActionWithPermissonVerifier(ray, "spawn_unit", () -> ran.add("spawn_unit"));
		assertEquals(List.of("build", "spawn_unit"), ran);
	}

	@Test
	void gameHelpersSpawnKillPlaceAndControl() throws Exception {
		server.run("sue: hi", "[chat] sue: hi");
		Player sue = MindustryPlayer.findByUUID("sue");
		assertNull(MindustryPlayer.findByUUID("nobody"));

		Block wall = new Block("wall");
		List<Building> placed = new ArrayList<>();
		MindustryEntity.spawnBlock(wall, Team.crux, new WorldCoordinates(20, 20), placed::add);
		// The empty task runs after everything already posted, so once it returns the block has
		// been placed on the main loop.
		InProcessServer.onMainLoop(() -> {});
		assertSame(wall, Vars.world.tile(20, 20).build.block);

		UnitType dagger = new UnitType("dagger");
		List<Unit> spawned = new ArrayList<>();
		MindustryEntity.spawnUnit(dagger, Team.crux, new WorldCoordinates(20, 20), spawned::add);
		MindustryEntity.bulkSpawnUnit(dagger, Team.crux, new WorldCoordinates(30, 30), spawned::add);
		InProcessServer.onMainLoop(() -> {});
		// Spawning a unit on tile 20, 20 leaves that tile with no building, even though the wall
		// was placed there.
		assertNull(Vars.world.tile(20, 20).build);
		// Tile 20 times 8 world units per tile gives x = 160.
		assertEquals(160f, spawned.get(0).x());
		assertTrue(dagger.useUnitCap);

		// Moves sue to the crux team and gives her the first unit spawned; the camera message
		// reports its position of 160, 160.
		MindustryPlayer.controlUnit(sue, Team.crux);
		server.await("[to sue] camera at 160.0, 160.0");
		assertSame(Team.crux, sue.team());
		assertSame(spawned.get(0), sue.unit());

		// killUnit returns null and leaves the unit dead.
		assertNull(MindustryEntity.killUnit(spawned.get(1)));
		assertTrue(spawned.get(1).dead());
		// The first and third texts are each awaited as their own popup.
		MindustryPlayer.showData("Level 2", "", "Gold 5", sue);
		server.await("[to sue] popup: Level 2");
		server.await("[to sue] popup: Gold 5");
	}

	@Test
	void worldHelpersLoadMapsAndFindFreeSpace() throws Exception {
		// The loaded map is one of the staged maps, named "1" or "2", and loading turns off
		// canGameOver. A null map is refused.
		assertTrue(MindustryWorld.loadMap(MindustryWorld.getRandomMap()));
		assertTrue(List.of("1", "2").contains(Vars.state.map.plainName()));
		assertFalse(Vars.state.rules.canGameOver);
		assertFalse(MindustryWorld.loadMap(null));

		// With no units at all, the free-space search returns the map centre, tile 50, 50.
		Groups.unit.clear();
		WorldCoordinates centre = MindustryWorld.getFreeSpaceToSpawn(0.1f, 20);
		assertEquals(List.of(50, 50), List.of(centre.x, centre.y));

		// A flare at 50 * 8 world units sits on tile 50, 50, so the next result must lie at least
		// 20 tiles from it. Asking for 200 tiles finds no place and returns null.
		new UnitType("flare").spawn(Team.crux, 50 * 8, 50 * 8);
		WorldCoordinates free = MindustryWorld.getFreeSpaceToSpawn(0.1f, 20);
		assertNotNull(free);
		assertTrue(Math.hypot(free.x - 50, free.y - 50) >= 20);
		assertNull(MindustryWorld.getFreeSpaceToSpawn(0.1f, 200));
	}
}
