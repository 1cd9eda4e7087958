/*
 * Runs the survival game mode. handleWorldLoaded records a start time. Each game-over check then
 * shows every player how long has passed since that time. Once the default team has no cores left,
 * the check also opens a closing menu with that time for each player and returns true. The mode
 * also supplies its own command executor and command keywords.
 */
package neko.NekoGamemode.survival;

import arc.util.Time;

import mindustry.Vars;
import mindustry.game.Gamemode;
import mindustry.gen.Call;
import mindustry.gen.Groups;
import mindustry.gen.Player;

import neko.NekoTypes.singleton.InfoMessage;
import neko.NekoVars;
import neko.anc.contracts.abstracts.GamemodeHandler;
import neko.anc.nstatic.Common;
import neko.anc.type.CommandExecutor;

public class SurvivalMode extends GamemodeHandler {
	private final CommandExecutor commandExecutor = new CommandExecutor(true);
	
	/**
	 * Milliseconds from Time.millis() when the world finished loading; checkGameover measures
	 * elapsed time from it, so it only means something after handleWorldLoaded has run.
	 */
	private long startTime;
	
	public SurvivalMode() {
		super("Survival");
	}
	
	@Override
	public void handleWorldLoaded() {
		startTime = Time.millis();
	}
	
	@Override
	public boolean checkGameover() {
		String formattedTime = Common.formatTime(Time.millis() - startTime);
		Groups.player.each(p -> {
			if (p == null || p.isNull()) return;
			
			// Mobile clients get a larger offset in this popup, 160 instead of 90.
			Call.infoPopupReliable(p.con, NekoVars.trans.t("survival_time_elapsed", p, formattedTime), 1.01f, 10, p.con.mobile ? 160 : 90, 5, 0, 0);
		});
		// True only once the default team has lost every core; until then the elapsed-time popup
		// is the only effect of the check.
		if (Vars.state.rules.defaultTeam.cores().isEmpty()) {
			Groups.player.each(p -> {
				if (p == null || p.isNull()) return;
				
				NekoVars.infoMessage.showMenu(p,
						NekoVars.trans.t("survival_gameover_title", p),
						NekoVars.trans.t("survival_gameover_message", p, formattedTime),
						
						new String[][] {
								{NekoVars.trans.t("common_close", p)}
						},
						
						new InfoMessage.MenuInterface[] {
								button -> Common.doNothing(button)
						}
				);
			});
			
			return true;
		}
		return false;
	}
	
	@Override
	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}
	
	@Override
	public String getCommandKeyword() {
		return "survival, sur";
	}
	
	@Override
	public Gamemode getDefaultGamemode() {
		return Gamemode.survival;
	}
	
	@Override
	public String getCommandDescription() {
		return "Survival gamemode command handler";
	}
}
