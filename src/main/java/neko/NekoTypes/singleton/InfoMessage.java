/*
 * Drives per-player menus and text-input dialogs and routes each reply back to the callback that
 * opened it. showMenu stores one array of callbacks per player uuid, and the registered menu
 * listener runs the entry matching the chosen button; showInput stores callbacks under input ids
 * from 1000 upward, and handlerTextInputEvent runs them and drops them. init must run for text
 * replies and player departures to be handled, and a player leaving or shutdown discards pending
 * callbacks.
 */
package neko.NekoTypes.singleton;

import arc.Events;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mindustry.game.EventType;
import mindustry.gen.Call;
import mindustry.gen.Player;
import mindustry.ui.Menus;

import neko.anc.contracts.abstracts.NekoConstructor;
import neko.anc.nstatic.NekoLog;

public class InfoMessage extends NekoConstructor {

  public static final String className = "Info Message";
  /**
   * Pending menu callbacks by player uuid; at most one menu per player, indexed by button
   * position.
   */
  private final Map<String, MenuInterface[]> saveOptionRunner = new HashMap<>();
  /**
   * Pending text-input callbacks by player uuid, then by the input id sent to that client.
   */
  private final Map<String, Map<Integer, TextInputInterface>> saveInputRunner = new HashMap<>();
  private final int menuId;
  {
    // The menu id is registered once in this initializer and shared by every menu this class
    // shows, so replies are told apart only by player uuid.
    menuId = Menus.registerMenu(new Menus.MenuListener(){
      @Override
      public void get(Player player, int option) {
      	try {
	        // A reply of -1 removes nothing, so the stored callbacks stay until a real choice, a
	        // newer menu or the player leaving.
	        if(option != -1 && saveOptionRunner.containsKey(player.uuid())) {
	          MenuInterface[] runner = saveOptionRunner.get(player.uuid());
	          // Callbacks are removed and the menu hidden before the chosen one runs, so a
	          // callback can open a new menu without that menu being cleared afterwards.
	          saveOptionRunner.remove(player.uuid());

	          Call.hideFollowUpMenu(player.con, menuId);
	          // The option is the button's position counted across all rows; with three runners,
	          // an option of 3 logs an error and runs nothing.
	          if(option >= runner.length) {
	          	NekoLog.error(className, "Invalid menu option. Please check.", false);
	          } else {
	          	runner[option].execute(player);
	          }
	        }
	      } catch (Exception e) {
	   			NekoLog.error(className, "Error while receiving package", e);
	   			e.printStackTrace();
	    	}
      }
    });
  }
  private static final InfoMessage instance;
  static {
    instance = new InfoMessage();
  }

  private InfoMessage() {
  }

  public static InfoMessage getInstance() {
    return instance;
  }

  @Override
  public void init() {
    NekoLog.info(className, "Init @...", className);
    Events.on(EventType.TextInputEvent.class, this::handlerTextInputEvent);
    Events.on(EventType.PlayerLeave.class, this::handlePlayerLeave);
  }

  @Override
  public void shutdown() {
    saveOptionRunner.clear();
    saveInputRunner.clear();
  }

  public void showMenu(Player player, String title, String message, String[][] options, MenuInterface... runners) {
    if(player == null) return;

    // Console senders have no connection, so the menu is written to the log line by line and no
    // callbacks are stored.
    if(List.of("server", "console").contains(player.uuid())) {
      NekoLog.info(className, title);
      NekoLog.info(className, message);
      NekoLog.info(className, "");
      for(String[] option : options) {
        NekoLog.info(className, String.join(", ", option));
      }
      return;
    }

    // A newer menu replaces the older one: its callbacks are dropped and the old dialog hidden
    // before the new one is sent.
    if(saveOptionRunner.containsKey(player.uuid())) {
      saveOptionRunner.remove(player.uuid());
      Call.hideFollowUpMenu(player.con, menuId);
    }

    Call.followUpMenu(player.con, menuId, title, message, options);
    saveOptionRunner.put(player.uuid(), runners);
  }


  /**
 * Show menu with [MenuInterface]
 * @param player : The player
 * @param title : Menu tittle shown on top
 * @param message : Menu message, you can describe something here
 * @param options : Options string [[option 1.1, option 1.2][option 2.1, option 2.2]]
 * @param actions : Runner of each element in options
 * @param lastActions : Runners appended after actions
 */
  public void showMenu(Player player, String title, String message, String[][] options, InfoMessage.MenuInterface[] actions, InfoMessage.MenuInterface... lastActions) {
    // Appends lastActions after actions so their indexes follow on: with 4 actions and 1 last
    // action, the last action answers option 4.
    InfoMessage.MenuInterface[] combinedActions = new InfoMessage.MenuInterface[actions.length + lastActions.length];
    System.arraycopy(actions, 0, combinedActions, 0, actions.length);
    System.arraycopy(lastActions, 0, combinedActions, actions.length, lastActions.length);
    
    showMenu(player, title, message, options, combinedActions);
  }

  @FunctionalInterface
  public interface MenuInterface {
    void execute(Player player);
  }

  @FunctionalInterface
  public interface TextInputInterface {
    void execute(Player player, String message);
  }
  
  public void showInput(Player player, String title, String message, boolean isNumber, String holder, TextInputInterface runner) {
    if((player == null) || List.of("console", "server").contains(player.uuid())) return;
    
    // With inputs already pending, the lowest free id from 1000 to 1999 is used; for example, ids
    // 1000 and 1001 pending gives 1002. If every id in that range is taken, no dialog is sent and
    // the runner is not stored.
    if(saveInputRunner.get(player.uuid()) != null) {
      Map<Integer, TextInputInterface> map = saveInputRunner.get(player.uuid());

      for (int i = 1000; i < 2000; i++) {
        if(!map.containsKey(i)) {
          map.put(i, runner);

          Call.textInput(player.con, i, title, message, 1024, holder, isNumber);
          saveInputRunner.put(player.uuid(), map);
          return;
        }
      }
    } else {
      // No inputs are pending, so the dialog starts at id 1000 with a fresh map.
      saveInputRunner.remove(player.uuid());
      Call.textInput(player.con, 1000, title, message, 1024, holder, isNumber);
      Map<Integer, TextInputInterface> map = new HashMap<>();
      map.put(1000, runner);
      saveInputRunner.put(player.uuid(), map);
    }
  }

  /**
   * Drops both kinds of pending callbacks, so the same uuid joining again starts with none.
   */
  public void handlePlayerLeave(EventType.PlayerLeave event) {
    saveOptionRunner.remove(event.player.uuid());
    saveInputRunner.remove(event.player.uuid());
  }

  public void handlerTextInputEvent(EventType.TextInputEvent event) {
  	try {
	    if(saveInputRunner.containsKey(event.player.uuid())) {
	      Map<Integer, TextInputInterface> runner = saveInputRunner.get(event.player.uuid());

	      if(runner.containsKey(event.textInputId)) {
	        // A null reply is passed on as an empty string; the callback runs before its id is
	        // freed.
	        runner.get(event.textInputId).execute(event.player, event.text == null ? "" : event.text);

	        runner.remove(event.textInputId);
	        // The player's entry is removed once their last pending input is answered, so the next
	        // showInput starts again at id 1000.
	        if(runner.isEmpty()) {
	       		saveInputRunner.remove(event.player.uuid());
	        } else {
	          saveInputRunner.put(event.player.uuid(), runner);
	        }
	      }
	    }
	 	} catch (Exception e) {
			NekoLog.error(className, "Error while receiving package", e);
			e.printStackTrace();
		}
  }

}
