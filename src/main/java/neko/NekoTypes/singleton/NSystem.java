/*
 * Sets up the server's command layer: nsystem holds system subcommands, and master holds top-level
 * commands that forward to nsystem and to the translation handler. init fills both, then waits
 * until the client and server command handlers exist. It then prunes their built-in commands,
 * exposes master's commands as client commands, adds nsystem to the console and installs a
 * menu-driven help. A chat filter also passes every chat line to master, and shutdown removes that
 * filter.
 */
package neko.NekoTypes.singleton;

import arc.util.CommandHandler;
import arc.util.Timer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import mindustry.Vars;
import mindustry.gen.Player;
import mindustry.net.Administration;

import neko.NekoTypes.enums.UserPermisson;
import neko.NekoVars;
import neko.anc.contracts.abstracts.NekoConstructor;
import neko.anc.nstatic.Common;
import neko.anc.nstatic.NekoLog;
import neko.anc.type.CommandExecutor;

public class NSystem extends NekoConstructor {
	public static final String className = "Neko System";
	
	private static final NSystem instance;
	static {
		instance = new NSystem();
	}

	private NSystem() {

	}

	public static NSystem getInstance() {
		return instance;
	}

	/**
	 * Comma-separated aliases; the first and second entries are also registered as console
	 * commands.
	 */
	public static final String keyword = "nsystem, ns";

	public final CommandExecutor master = new CommandExecutor(false);
	public final CommandExecutor nsystem = new CommandExecutor(true);
	/**
	 * Kept so shutdown can remove the same filter instance from the server's list.
	 */
	private Administration.ChatFilter chatFilter;

	@Override
	public void init() {
		NekoLog.info(className, "Init @...", className);

		// Both executors are filled before registerCommandHandlers, because it copies master's
		// commands into the client handler.
		initializeMasterCommands();
		initializeSystemCommands();
		registerCommandHandlers();
		setupChatFilter();
	}

	@Override
	public void shutdown() {
		Vars.netServer.admins.chatFilters.remove(chatFilter);
	}

	private void initializeMasterCommands() {
		master.addCommand(keyword, new CommandExecutor.PCExecute(1, "Neko system command handler", (player, args) -> nsystem.execute(player, args, true)));
		master.addCommand(NekoVars.trans.getCommandKeyword(), new CommandExecutor.PCExecute(1, NekoVars.trans.getCommandDescription(), (p, param) -> NekoVars.trans.getCommandExecutor().execute(p, param, true)));
	}

	private void initializeSystemCommands() {
		nsystem.addCommand("shutdown, sdn", new CommandExecutor.NPCExecute(5, "Shutdown system", (player) -> {
			player.sendMessage("[Neko System]: Server shutting down...");
			NekoVars.shutdown();
		}));

		nsystem.addCommand("propties, pro", new CommandExecutor.NPCExecute(5, "Debug", (player) -> player.sendMessage("[Neko System]: Server running perfectly.")));

		// Asks for the password in a text dialog; on a match the caller's uuid is raised to
		// Administrator, otherwise the player is told it was wrong.
		nsystem.addCommand("nadmin, nad", new CommandExecutor.NPCExecute(1, "Log in admin", (player) -> NekoVars.infoMessage.showInput(player, "Please enter password", "Enter administrator password", true, "meow", (p, message) -> {
			if (matchesPassword(message, NekoVars.serverCollection.getString("account", "admin_password"))) {
				NekoVars.nekoUser.updateUserPermission(player.uuid(), UserPermisson.Administrator);
			} else {
				p.sendMessage("[Neko System]: Wrong password");
			}
		})));

		nsystem.addCommand("nmoderator, nmod", new CommandExecutor.NPCExecute(1, "Log in moderator", (player) -> NekoVars.infoMessage.showInput(player, "Please enter password", "Enter moderator password", true, "meow", (p, message) -> {
			if (matchesPassword(message, NekoVars.serverCollection.getString("account", "mod_password"))) {
				NekoVars.nekoUser.updateUserPermission(player.uuid(), UserPermisson.Moderator);
			} else {
				p.sendMessage("[Neko System]: Wrong password");
			}
		})));

		nsystem.addCommand("world, wld", new CommandExecutor.PCExecute(2, NekoVars.worldManager.getCommandDescription(), (p, param) -> NekoVars.worldManager.getCommandExecutor().execute(p, param, true)));

		nsystem.addCommand("gamemode, gmd", new CommandExecutor.PCExecute(2, "Gamemode command handler", (p, param) -> NekoVars.gamemodeManager.getCommandExecutor().execute(p, param, true)));
	}

	/**
	 * Compares the UTF-8 bytes of both strings with MessageDigest.isEqual; a null input, or a null
	 * or empty stored password, never matches.
	 */
	private static boolean matchesPassword(String input, String expected) {
		if (input == null || expected == null || expected.isEmpty()) return false;
		return MessageDigest.isEqual(input.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8));
	}

	private void registerCommandHandlers() {
		Runnable registerCommands = new Runnable() {
				@Override
				public void run() {
					// The handlers may not exist yet at init, so this runnable reschedules itself
					// every 5 seconds until both do, then registers everything once.
					if (NekoVars.serverHandler != null && NekoVars.clientHandler != null) {
						// Copies of the command lists are iterated because commands are removed
						// while looping; only the listed names survive in each handler.
						NekoVars.clientHandler.getCommandList().copy().forEach(c -> {
							if (!List.of("help", "t", "votekick", "sync", "maps", "server", "hud").contains(c.text))
								NekoVars.clientHandler.removeCommand(c.text);
						});

						NekoVars.serverHandler.getCommandList().copy().forEach(c -> {
							if (!List.of("help", "version", "maps", "reloadmaps", "status", "mods", "say", "playerlimit", "kick", "ban", "unban", "pardon", "js", "admin", "admins", "players", "yes", "config", "trigger_update").contains(c.text))
								NekoVars.serverHandler.removeCommand(c.text);
						});

						// The console gets nsystem and ns, each joining its arguments back into
						// one line and running it as the console player.
						NekoVars.serverHandler.register(keyword.split(",")[0].trim(), "[param...]", "neko system level 5", (args) -> nsystem.execute(NekoVars.console, String.join(" ", args), true));

						NekoVars.serverHandler.register(keyword.split(",")[1].trim(), "[param...]", "neko system level 5", (args) -> nsystem.execute(NekoVars.console, String.join(" ", args), true));

						// Each master command becomes a client command with spaces turned into
						// underscores; the handler rebuilds the line from the original name plus
						// the arguments, so a command named a b, typed as /a_b x, runs master with
						// a b x.
						master.forEachParam((param, executor) -> {
							NekoVars.clientHandler.register(param.replace(" ", "_"), "[args...]", executor.description, (String[] args, Object p) -> {
								master.execute((Player) p, param + " " + String.join(" ", args), false);
							});
						});

						master.forEachNonParam((param, executor) -> {
							NekoVars.clientHandler.register(param.replace(" ", "_"), executor.description, (String[] args, Object p) -> {
								master.execute((Player) p, param + " " + String.join(" ", args), false);
							});
						});

						registerClientCommands(NekoVars.clientHandler);

					} else Timer.schedule(this, 5);
				}
			};

		registerCommands.run();
	}

	private static void registerClientCommands(CommandHandler h) {
		// The stock help is replaced by a menu built from the handler's command list each time
		// help is called, so commands registered later are included.
		h.removeCommand("help");

		h.register("help", "New help method", (String[] args, Object sender) -> {
			Player player = (Player) sender;

			List<InfoMessage.MenuInterface> actions = new ArrayList<>();
			// Each command takes two one-button rows, its name and its description, so command i
			// answers options 2i and 2i+1, and the close row sits at twice the command count.
			String[][] options = new String[h.getCommandList().size * 2 + 1][];
			options[h.getCommandList().size * 2] = new String[] {NekoVars.trans.t("common_close", player)};

			for (int i = 0; i < h.getCommandList().size; i++) {
				CommandHandler.Command data = h.getCommandList().get(i);

				options[i * 2] = new String[] {NekoVars.trans.t("chelp_command", player) + (data.paramText.isBlank() ? data.text : (data.text + " - [grey]" + data.paramText))};
				options[i * 2 + 1] = new String[] {String.format("[#93FC92]%s", data.description)};

				// Commands without parameters run straight away; others first open a dialog asking
				// for the arguments.
				if (data.paramText.trim().isBlank()) {
					actions.addAll(Common.copyDataToList((p) -> runCommandWithHandler(h, data.text,p), 2));
				} else {
					actions.addAll(Common.copyDataToList((p) -> showCommandInputDialog(h, data.text,p), 2));
				}
			}

			// The do-nothing action goes after the per-command actions so that it lines up with
			// the close row as the last option.
			NekoVars.infoMessage.showMenu(player, NekoVars.trans.t("chelp_title", player), NekoVars.trans.t("chelp_message", player), options, 
				actions.toArray(new InfoMessage.MenuInterface[0]),
				new InfoMessage.MenuInterface[]{
				(p) -> {
					Common.doNothing(p);
				}
			});
		});
	}

	private static void showCommandInputDialog(CommandHandler handler, String cname, Player player) {
		NekoVars.infoMessage.showInput(player, NekoVars.trans.t("chelp_action_title", player, cname), "", false, "", (p, m) -> runCommandWithHandler(handler, String.format("%s %s", cname, m.trim()), p));
	}

	private static void runCommandWithHandler(CommandHandler handler, String cname, Player player) {
		try {
			// The handler expects a leading slash; each error response type sends its translated
			// message, and any other response sends nothing.
			CommandHandler.CommandResponse commandResponse = handler.handleMessage("/" + cname, player);

			if (commandResponse.type == CommandHandler.ResponseType.unknownCommand) player.sendMessage(NekoVars.trans.t("chelp_response_unknownCommand", player));
			else if (commandResponse.type == CommandHandler.ResponseType.fewArguments) player.sendMessage(NekoVars.trans.t("chelp_response_fewArguments", player));
			else if (commandResponse.type == CommandHandler.ResponseType.manyArguments) player.sendMessage(NekoVars.trans.t("chelp_response_manyArguments", player));
			else if (commandResponse.type == CommandHandler.ResponseType.noCommand) player.sendMessage(NekoVars.trans.t("chelp_response_noCommand", player));

		} catch (Exception e) {
			NekoLog.error(className, "User interacting with command error", e);
			player.sendMessage(NekoVars.trans.t("chelp_action_error", player));
		}
	}

	private void setupChatFilter() {
		// Every chat line is offered to master, and the text is returned unchanged so the message
		// is still shown.
		Vars.netServer.admins.addChatFilter(chatFilter = (player, text) -> {
			master.execute(player, text, false);
			return text;
		});
	}
}
