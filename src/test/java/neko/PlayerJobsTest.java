/*
 * Drives players and the console through one shared in-process server: joining, /help menus,
 * choosing a language and falling back to English, password prompts, refused and repeated
 * commands, chat, console nsystem commands, and alias matching in CommandExecutor. A line "name:
 * text" is chat or a command from that player, and "name@lang" joins with a language. A line
 * "name! ..." is a client event such as a menu choice, a text input or leave. Menu button numbers
 * are read from the printed menu with ServerConsole.button and are never fixed.
 */
package neko;

import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;

import java.util.ArrayList;
import java.util.List;

import neko.anc.type.CommandExecutor;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Players and the console on a server started with nstart. Each test has players of its own, as
 * each player's commands have a cooldown.
 */
class PlayerJobsTest {
	/**
	 * Shared by every test and started once in start().
	 */
	static InProcessServer server;

	@BeforeAll
	static void start() throws Exception {
		server = InProcessServer.start();
	}

	/**
	 * Polls the users collection up to 40 times, 50 ms apart (about 2 s), because the record may
	 * not exist yet when the join line is seen.
	 */
	static Document user(String uuid) throws InterruptedException {
		for (int i = 0; i < 40; i++, Thread.sleep(50)) {
			Document user = NekoVars.client.getDatabase("neko").getCollection("users").find(eq("_id", uuid)).first();
			if (user != null) return user;
		}
		throw new AssertionError("No user " + uuid);
	}

	@Test
	void joinStoresTheUserAndLeaveDropsPendingMenus() throws Exception {
		server.run("amy@vi: hi", "[chat] amy: hi");
		Document amy = user("amy");
		// Joining with @vi stores that language together with the name and the default User
		// permission.
		assertEquals(List.of("amy", "User", "vi"), List.of(amy.getString("name"), amy.getString("permission"), amy.getString("language")));

		// Awaiting the close label after the title appends the whole menu, buttons included, so
		// ServerConsole.button can find the one wanted.
		String help = server.run("amy: /help", "[to amy] menu 0: Danh sách lệnh") + server.await("Đóng");
		server.run("amy! leave", "amy has disconnected.");
		// Choosing a button from the old menu after leaving produces no new menu, so the pending
		// menu was dropped. runQuietly is used because no output is expected.
		assertFalse(server.runQuietly("amy! menu 0 " + ServerConsole.button(help, "Lệnh: help")).contains("[to amy] menu"));
	}

	@Test
	void helpRunsTheChosenCommandOrAsksForItsArguments() throws Exception {
		String help = server.run("ben: /help", "[to ben] menu 0: Commands") + server.await("Close");
		// A command that needs no arguments runs as soon as its button is chosen.
		server.run("ben! menu 0 " + ServerConsole.button(help, "Command: cmenu"), "[to ben] menu 0: Available commands");

		help = server.run("cal: /help", "[to cal] menu 0: Commands") + server.await("Close");
		// /language needs an argument, so choosing it opens text input 1000, and the answer
		// "change" runs /language change.
		server.run("cal! menu 0 " + ServerConsole.button(help, "Command: language"), "[to cal] text input 1000: Arguments for /language");
		server.run("cal! input 1000 change", "[to cal] menu 0: Language");
	}

	@Test
	void aChosenLanguageIsUsedInLaterMessages() throws Exception {
		// Choosing Tiếng Việt changes the language of later menus and stores "vi". eva, who joined
		// in Vietnamese, switches back to English the same way.
		String menu = server.run("dan: /language change", "[to dan] menu 0: Language") + server.await("Close");
		server.run("dan! menu 0 " + ServerConsole.button(menu, "Tiếng Việt"), "[to dan] Đã chọn ngôn ngữ Tiếng Việt.");
		server.run("dan: /help", "[to dan] menu 0: Danh sách lệnh");
		assertEquals("vi", user("dan").getString("language"));

		menu = server.run("eva@vi: /lang change", "[to eva] menu 0: Ngôn ngữ") + server.await("Đóng");
		server.run("eva! menu 0 " + ServerConsole.button(menu, "English"), "[to eva] Language set to English.");
		server.run("eva: /help", "[to eva] menu 0: Commands");
	}

	@Test
	void languageCmenuShowsTheLanguageCommands() throws Exception {
		String menu = server.run("fay: /language cmenu", "[to fay] menu 0: Available commands") + server.await("Exit");
		// Each button prints as "[n] label", so the brackets around the labels show that change
		// and cmenu are both listed.
		assertTrue(menu.contains("] change [") && menu.contains("] cmenu"), menu);
	}

	@Test
	void missingTextsFallBackToEnglish() throws Exception {
		server.run("gil@vi: hi", "[chat] gil: hi");
		// With this Vietnamese text removed, t gives the English text. A key that still has
		// Vietnamese text gives Vietnamese, and an unknown key comes back as the key itself.
		Core.settings.remove("translatevichelp_action_error");
		assertEquals("Could not run that command.", NekoVars.trans.t("chelp_action_error", "gil"));
		assertEquals("Thoát", NekoVars.trans.t("common_exit", "gil"));
		assertEquals("no_such_text", NekoVars.trans.t("no_such_text", "gil"));

		// A player joining with the unknown language xx is given English, and "en" is stored.
		server.run("hal@xx: hi", "[chat] hal: hi");
		assertEquals("Exit", NekoVars.trans.t("common_exit", "hal"));
		assertEquals("en", user("hal").getString("language"));
	}

	@Test
	void passwordPromptsRaiseRightsOnlyWithTheRightPassword() throws Exception {
		server.run("ian: /nsystem nadmin", "[to ian] text input 1000: Please enter password");
		// Both a wrong password and an empty input are refused, and the player stays a User.
		server.run("ian! input 1000 1111", "[to ian] [Neko System]: Wrong password");
		server.run("jo: /ns nadmin", "[to jo] text input 1000");
		server.run("jo! input 1000", "[to jo] [Neko System]: Wrong password");
		assertEquals("User", user("ian").getString("permission"));

		server.run("kay: /nsystem nadmin", "[to kay] text input 1000");
		// Inputs sent without waiting are handled in order on the main loop. Kay's later chat line
		// can only appear after both inputs have run, so it makes sure the stored permissions are
		// final before they are read.
		server.send("kay! input 1000 2468");
		server.run("lou: /nsystem nmoderator", "[to lou] text input 1000: Please enter password | Enter moderator password");
		server.send("lou! input 1000 1357");
		server.run("kay: ok", "[chat] kay: ok");
		assertEquals("Administrator", user("kay").getString("permission"));
		assertEquals("Moderator", user("lou").getString("permission"));
	}

	@Test
	void commandsAboveAPlayersRightsAreRefusedAndRepeatsWait() throws Exception {
		server.run("max: /nsystem shutdown", "[to max] You do not have permission to use this command.");
		// A second command from the same player right after the first is told to wait, and the
		// refused shutdown left the server running.
		server.run("max: /nsystem propties", "[to max] Please wait ");
		assertTrue(NekoVars.isRunning());
	}

	@Test
	void chatRunsCommandWordsAndPassesOtherChat() throws Exception {
		// A command word typed without a slash runs the command and still shows as chat, while
		// other chat gets no command reply.
		server.run("ned: language change", "[to ned] menu 0: Language");
		server.await("[chat] ned: language change");
		String chat = server.runQuietly("oli: hello there");
		assertTrue(chat.contains("[chat] oli: hello there") && !chat.contains("[to oli] Command"), chat);
	}

	@Test
	void consoleRunsNsystemCommandsAsAdministrator() throws Exception {
		// Console commands run as the Console User with full rights. Aliases such as ns and lag
		// reach the same commands as their long forms.
		server.run("ns propties", "[Console User]: [Neko System]: Server running perfectly.");
		server.run("nsystem gamemode list all gamemode", "-- List all gamemodes --");
		server.await("[Console User]: survival");
		server.run("ns world lag", "[Console User]: [survival]");
		server.run("ns cmenu", "[Info Message]: Available commands");
	}

	@Test
	void anInputRunsTheCommandItsAliasNames() {
		List<String> ran = new ArrayList<>();
		CommandExecutor executor = new CommandExecutor(false);
		executor.addCommand("c, change", new CommandExecutor.PCExecute(1, "", (p, args) -> ran.add("change:" + args)));
		executor.addCommand("cmenu", new CommandExecutor.NPCExecute(1, "", p -> ran.add("cmenu")));
		executor.addCommand("change all, ca", new CommandExecutor.PCExecute(1, "", (p, args) -> ran.add("change all:" + args)));

		// Trace of the inputs: "cmenu" runs cmenu; "c  x " runs change with args "x"; "change all
		// y" matches the longer alias "change all" with args "y"; "change" runs change with empty
		// args. "cx" matches no alias and runs nothing.
		for (String input : List.of("cmenu", "c  x ", "change all y", "change", "cx")) executor.execute(NekoVars.console, input, true);
		assertEquals(List.of("cmenu", "change:x", "change all:y", "change:"), ran);
	}
}
