/*
 * Follows one world through ordered tests on a shared in-process server: a survival game lost and
 * reloaded, the world commands, then a reload whose config breaks init. That last test closes the
 * server, so it has to run last.
 */
package neko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import mindustry.Vars;
import mindustry.core.GameState;

import neko.NekoTypes.enums.WorldState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The world and its gamemodes, in order; the last test closes the server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldJobsTest {
	static InProcessServer server;

	@BeforeAll
	static void start() throws Exception {
		server = InProcessServer.start();
	}

	@Test
	@Order(1)
	void survivalShowsTheTimeAndEndsWhenTheCoreIsLost() throws Exception {
		// Joining in survival shows the player the survived-time popup.
		server.run("sam: hi", "[to sam] popup: Survived: ");
		// Losing the default team's core moves the state to gameover. The next map load returns it
		// to playing with a core in place.
		Vars.state.rules.defaultTeam.cores().first().kill();
		server.await("[to sam] menu 0: Game over");
		assertEquals(WorldState.gameover, NekoVars.worldManager.worldState);
		server.await("Map loaded.");
		assertEquals(WorldState.playing, NekoVars.worldManager.worldState);
		assertFalse(Vars.state.rules.defaultTeam.cores().isEmpty());
	}

	@Test
	@Order(2)
	void worldCommandsPauseResumeRestartChangeAndShutDown() throws Exception {
		// runNow returns only after the command has run on the main loop, so the state can be
		// checked at once without awaiting output.
		server.runNow("ns world pause");
		assertEquals(GameState.State.paused, Vars.state.getState());
		assertEquals(WorldState.pause, NekoVars.worldManager.worldState);
		server.runNow("ns world resume");
		assertEquals(GameState.State.playing, Vars.state.getState());

		server.run("ns world restart", "Map loaded.");
		// An unknown gamemode is refused. Changing to survival downloads map 1 before the gamemode
		// starts.
		server.run("ns world change gamemode nothing", "Invalid gamemode. Available gamemodes:");
		server.run("ns world change gamemode survival", "Map 1 downloaded");
		server.await("Gamemode start - Name: survival");

		// World shutdown leaves the game in the menu state. Changing gamemode afterwards starts
		// play again, and sam, still connected, gets the popup.
		server.run("ns world shutdown", "World control shutdown successfully");
		assertEquals(WorldState.shutdown, NekoVars.worldManager.worldState);
		assertEquals(GameState.State.menu, Vars.state.getState());

		server.run("ns world change gamemode survival", "Gamemode start - Name: survival");
		server.await("[to sam] popup: Survived: ");
	}

	@Test
	@Order(3)
	void anInitThatFailsOnAReloadClosesTheServer() throws Exception {
		server.run("sam! leave", "sam has disconnected.");
		// The updated flag makes trigger_update take this config. Its unusable connection string
		// makes init fail, and the server closes without starting a gamemode.
		Files.writeString(server.data.resolve("repos/example-owner/nekocfg/gamemode/survival.json"), "{\"updated\": true, \"serverdatabaseconnection_string\": \"no-connection\"}");
		server.run("trigger_update", "Error while server init. Server closing");
		assertFalse(server.await("Server shutdown complete").contains("Gamemode start"));
	}
}
