/*
 * Resolves per-player text by looking up a key in the "translate" local collection under the
 * player's stored language, falling back to "en" and then to the key itself. It is a singleton
 * created eagerly. Until init runs, the allowed-language list is empty, so every lookup resets the
 * player to "en". The "change, c" subcommand shows a menu of those languages and saves the one the
 * player picks.
 */
package neko.NekoTypes.singleton;

import arc.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mindustry.gen.Player;

import neko.NekoTypes.database.LocalCollection;
import neko.NekoVars;
import neko.anc.contracts.abstracts.NekoConstructor;
import neko.anc.contracts.interfaces.ExecutableCommand;
import neko.anc.nstatic.Common;
import neko.anc.nstatic.NekoLog;
import neko.anc.type.CommandExecutor;

public class TranslateSystem extends NekoConstructor implements ExecutableCommand {
	public static final String className = "Translate System";

	private static final TranslateSystem instance = new TranslateSystem();

	/**
	 * Read with getString(section, key). The section is a language code or "avalable", and the key
	 * is a text key or a language code.
	 */
	private final LocalCollection collection = new LocalCollection("translate", false);

	private final CommandExecutor commandExecutor = new CommandExecutor(true);

	/**
	 * Language codes split from the space-separated "avalable"/"list" entry. init fills this list
	 * and shutdown empties it; t and the change menu both read it.
	 */
	private final List<String> avalableLangauges = new ArrayList<>();

	private TranslateSystem() {
		commandExecutor.addCommand("change, c", new CommandExecutor.NPCExecute(1, "Change langauge", this::chooseLangauge));
	}

	public synchronized static TranslateSystem getInstance() {
		return instance;
	}

	@Override
	public void init() {
		NekoLog.info(className, "Init @...", className);
		avalableLangauges.addAll(Arrays.asList(collection.getString("avalable", "list").split(" ")));
	}

	@Override
	public void shutdown() {
		avalableLangauges.clear();
	}

	/**
	 * Uses Java's %-style placeholders, while the t overloads that take args use Strings.format,
	 * so pick the overload that matches the placeholders in the stored text.
	 */
	public String s(String key, Player player, Object... args) {
		return String.format(t(key, player), args);
	}

	public String t(String key, Player player, Object... args) {
		// With only two arguments, Java picks the non-varargs t(String, Player), so this call does
		// not recurse.
		return Strings.format(t(key, player), args);
	}

	public String s(String key, String uuid, Object... args) {
		return String.format(t(key, uuid), args);
	}

	public String t(String key, String uuid, Object... args) {
		return Strings.format(t(key, uuid), args);
	}

	public String t(String key, Player player) {
		return t(key, player.uuid());
	}

	public String t(String key, String uuid) {
		String playerLang = NekoVars.nekoUser.getUserLanguage(uuid);

		// A missing or unsupported code is rewritten to "en" and saved, so later lookups for this
		// uuid skip the reset.
		if (playerLang == null || !avalableLangauges.contains(playerLang)) {
			playerLang = "en";
			NekoVars.nekoUser.updateUserLanguage(uuid, playerLang);
		}

		String data = collection.getString(playerLang, key);
		String original = collection.getString("en", key);

		// A key missing under "en" returns the key itself even when the player's language has an
		// entry, so a key stored only in a translation shows up raw.
		if (original == null) {
			return key;
		}

		if (data == null) {
			return original;
		} else {
			return data;
		}

	}

	public void chooseLangauge(Player player) {
		var playerLang = NekoVars.nekoUser.getUserLanguage(player.uuid());

		if (playerLang == null) {
			playerLang = "en";
			NekoVars.nekoUser.updateUserLanguage(player.uuid(), playerLang);
		}

		// One row per language plus a last row for the close button. The action array lines up
		// with the language rows only; the close row's handler is the doNothing array passed last
		// to showMenu.
		String[][] options = new String[avalableLangauges.size() + 1][];
		InfoMessage.MenuInterface[] action = new InfoMessage.MenuInterface[avalableLangauges.size()];

		for (int i = 0; i < avalableLangauges.size(); i++) {
			final var index = i;
			options[i] = new String[]{collection.getString("avalable", avalableLangauges.get(i))};
			options[avalableLangauges.size()] = new String[]{t("common_close", player.uuid())};
			action[i] = menuPlayer -> {
				NekoVars.nekoUser.updateUserLanguage(player.uuid(), avalableLangauges.get(index));
				// Runs after the language update, so the confirmation is looked up in the newly
				// chosen language.
				menuPlayer.sendMessage(s("translate_choose_langauge_done", menuPlayer.uuid(), collection.getString("avalable", avalableLangauges.get(index))));
			};
		}

		NekoVars.infoMessage.showMenu(player, t("translate_choose_langauge_title", player.uuid()),
				t("translate_choose_langauge_message", player.uuid()), options, action, new InfoMessage.MenuInterface[]{Common::doNothing});
	}


	@Override
	public String getCommandKeyword() {
		return "language, lang";
	}

	@Override
	public String getCommandDescription() {
		return "Change langauge display system.";
	}

	@Override
	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}
}
