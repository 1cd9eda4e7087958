package neko.NekoTypes.singleton;

import arc.util.Nullable;
import arc.util.Timer;

import java.util.Arrays;

import mindustry.Vars;
import mindustry.core.GameState;
import mindustry.gen.Player;
import mindustry.net.WorldReloader;

import neko.NekoMindustry.MindustryWorld;
import neko.NekoTypes.enums.WorldState;
import neko.NekoVars;
import neko.anc.contracts.abstracts.GamemodeHandler;
import neko.anc.contracts.abstracts.NekoConstructor;
import neko.anc.contracts.interfaces.ExecutableCommand;
import neko.anc.nstatic.HttpFunction;
import neko.anc.nstatic.NekoLog;
import neko.anc.type.CommandExecutor;

/**
 * Class to handle game start end..
 * Including the world in and out, the map loading
 * and maybe world command..
 */
public class WorldManager extends NekoConstructor implements ExecutableCommand {
	/**
	 * Drives the world through WorldState and relays gamemode handler callbacks; refresh runs once
	 * a second.
	 */
	public static final String className = "World Manager";
	private static final WorldManager instance = new WorldManager();

	private final CommandExecutor commandExecutor = new CommandExecutor(true);

	// World variables
	public WorldState worldState = WorldState.shutdown;

	// Gamemode system
	@Nullable
	public GamemodeHandler gamemodeType;

	// region public method

	/**
	 * Singleton style
	 */
	private WorldManager() {
		initializeCommands();
	}

	public static WorldManager getInstance() {
		return instance;
	}

	private void initializeCommands() {
		// Initialize the command executor
		commandExecutor.addCommand("change gamemode, cgm", new CommandExecutor.PCExecute(4, "Change current gamemode", (player, args) -> {
			var specific = NekoVars.gamemodeManager.getGamemode(args);

			NekoLog.info(className, "Gamemode restart by admin");
			if (specific != null) {
				changeGamemode(args, specific);
			} else {
				player.sendMessage("[World Manager]: Invalid gamemode. Available gamemodes: " + Arrays.toString(NekoVars.gamemodeManager.getAllGamemodeName()));
			}
		}));
		commandExecutor.addCommand("pause, pau", new CommandExecutor.NPCExecute(4, "Pause the game", player -> pause()));
		commandExecutor.addCommand("resume, rsm", new CommandExecutor.NPCExecute(4, "Resuming the game", player -> resume()));
		commandExecutor.addCommand("restart, rst", new CommandExecutor.NPCExecute(4, "Restart current gamemode", player -> restart()));
		commandExecutor.addCommand("shutdown, sdn", new CommandExecutor.NPCExecute(4, "Shutdown current gamemode", player -> shutdown()));
		commandExecutor.addCommand("list all gamemode, lag", new CommandExecutor.NPCExecute(4, "List all gamemode", player -> {
			player.sendMessage("-- List all gamemode --");
			player.sendMessage(Arrays.toString(NekoVars.gamemodeManager.getAllGamemodeName()));
		}));
	}

	/**
	 * Order matters. The old handler's commands are removed while gamemodeType still points to it;
	 * start then replaces it.
	 */
	public void changeGamemode(String name, GamemodeHandler gm) {
		if (gamemodeType != null) {
			gamemodeType.shutdown();
		}

		removeCommands();

		start(name, gm);
	}

	@Override
	public void init() {
		NekoLog.info(className, "Init @...", className);
	}

	/**
	 * Start the world for the mode selected
	 */
	public synchronized void start(String modeName, GamemodeHandler gamemode) {
		// Set the gamemode handler
		gamemodeType = gamemode;

		// The refresh acts only with a gamemode, so it is scheduled here, once a second. The cancel
		// keeps a single task when a gamemode changes; a world shutdown cancels it too.
		NekoVars.taskManager.cancelTask("World manager refresh");
		NekoVars.taskManager.scheduleTask("World manager refresh", this::refresh, 1000, 1000);

		// Maps are downloaded before restart so the random pick comes from this mode's set.
		loadingModeMap(modeName);

		restart();

		// initializeMap sets shutdown when loading fails, which skips the mode start and command
		// registration.
		if (!worldState.isWorldAlive()) {
			return;
		}

		if (gamemodeType != null) {
			// Start the mode
			gamemodeType.handleModeStart();

			// Logs only the first alias of a "name, alias" keyword.
			NekoLog.info(className, "Gamemode start - Name: @", gamemode.getCommandKeyword().split(", ")[0]);

			// Register command for this gamemode
			registerCommands();

			NekoLog.info(className, "Gamemode command initialized");
		}
	}

	private synchronized void loadingModeMap(String modeName) {
		// Clear the preloaded map
		for (var file : Vars.customMapDirectory.list()) {
			file.delete();
		}

		final var mapIds = NekoVars.serverCollection.getString("map", modeName).split(" ");

		if (mapIds.length == 0 || mapIds[0].isEmpty()) return;

		// Download the map
		for (var mapId : mapIds) {
			HttpFunction.downloadMapById(mapId);
		}

		// Reload the new map
		Vars.maps.reload();
	}

	/**
	 * Initialize the map
	 */
	public synchronized void initializeMap() {
		setWorldState(WorldState.start);

		// With no handler, a null default gamemode is passed.
		if (MindustryWorld.loadMap(MindustryWorld.getRandomMap(), gamemodeType != null ? gamemodeType.getDefaultGamemode() : null)) {
			setWorldState(WorldState.playing);
			if (gamemodeType != null) {
				gamemodeType.handleWorldLoaded();
			}
		} else {
//			Gamemode start fail
			setWorldState(WorldState.shutdown);
			NekoLog.error(className, "Load map failed. World shutdown", true);
		}
	}

	/**
	 * Sync pause the game
	 */
	public synchronized void pause() {
		// Only acts from playing; resume below only acts from pause. Otherwise both do nothing.
		if (worldState.isPlaying()) {
			Vars.state.set(GameState.State.paused);
			setWorldState(WorldState.pause);

			if (gamemodeType != null) {
				gamemodeType.handlePause();
			}
		}
	}

	/**
	 * Resume the game
	 */
	public synchronized void resume() {
		if (worldState.isPause()) {
			Vars.state.set(GameState.State.playing);
			setWorldState(WorldState.playing);

			if (gamemodeType != null) {
				gamemodeType.handleResume();
			}
		}

	}

	/**
	 * Checking if the world need to restart
	 */
	@Override
	public synchronized void refresh() {
		// The game-over check runs only while playing. Switching to gameover stops it firing again
		// during the 10-second wait before restart.
		if (worldState.isPlaying() && gamemodeType != null && gamemodeType.checkGameover()) {
			// On game over
			setWorldState(WorldState.gameover);

			gamemodeType.handleGameover();

			// Schedule restart after 10 seconds
			Timer.schedule(this::restart, 10);
		} else if (worldState.isWorldAlive() && gamemodeType != null) {
			gamemodeType.handlePlayingRefresh();
		}
	}

	/**
	 * Restart the game
	 */
	public synchronized void restart() {
		var worldReloader = new WorldReloader();

		// A live world is reloaded inside begin/end, keeping connected players across the reload.
		// On a first load the server is opened instead.
		if (worldState.isWorldAlive()) {
			worldReloader.begin();
			initializeMap();
			worldReloader.end();
		} else {
			initializeMap();

			Vars.netServer.openServer();
		}
	}

	/**
	 * Shutdown the world and close the server
	 */
	@Override
	public synchronized void shutdown() {
		NekoLog.info(className, "Shutdown @...", className);

		// gamemodeType is not cleared here, so removeCommands still sees the current handler.
		setWorldState(WorldState.shutdown);

		if (gamemodeType != null) {
			gamemodeType.shutdown();
		}

		NekoVars.taskManager.cancelTask("World manager refresh");
		removeCommands();
		Vars.net.closeServer();
		Vars.state.set(GameState.State.menu);
		NekoLog.info(className, "World control shutdown successfully");
	}

	public void setWorldState(WorldState worldState) {
		this.worldState = worldState;
	}

	@Override
	public String getCommandKeyword() {
		return "world, wld";
	}

	@Override
	public String getCommandDescription() {
		return "World manager command handler";
	}

	@Override
	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}

	// endregion
	// region private method

	private void registerCommands() {
		// Spaces in aliases become underscores for client command names, e.g. "change gamemode" is
		// registered as "change_gamemode". The executor gets the spaced alias plus the arguments.
		// The handler reads gamemodeType when called, not when registered.
		if (gamemodeType != null) {
			// Register parameterized commands
			gamemodeType.getCommandExecutor().forEachParam((alias, command) -> NekoVars.clientHandler.register(alias.replace(" ", "_"), "[args...]",
					command.description,
					(args, player) -> gamemodeType.getCommandExecutor().execute((Player) player, alias + " " + String.join(" ", args), true)));

			// Register no-parameter commands
			gamemodeType.getCommandExecutor().forEachNonParam((alias, command) -> NekoVars.clientHandler.register(alias.replace(" ", "_"),
					command.description,
					(args, player) -> gamemodeType.getCommandExecutor().execute((Player) player, alias + " " + String.join(" ", args), true)));
		}
	}


	/**
	 * Must build names the same way as registerCommands, or the commands stay registered.
	 */
	private void removeCommands() {
		if (gamemodeType != null) {
			// Unregister parameterized commands
			gamemodeType.getCommandExecutor().forEachParam((alias, command) -> NekoVars.clientHandler.removeCommand(alias.replace(" ", "_")));

			// Unregister no-parameter commands
			gamemodeType.getCommandExecutor().forEachNonParam((alias, command) -> NekoVars.clientHandler.removeCommand(alias.replace(" ", "_")));
		}
	}

	// endregion
}
