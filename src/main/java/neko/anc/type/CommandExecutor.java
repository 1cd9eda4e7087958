/*
 * Routes player text commands to registered handlers. Comma-separated aliases all map to the first
 * one, the primary command, and the handler is kept under that primary in one of two maps, for
 * commands that take an argument string or not. execute first applies a per-player cooldown set by
 * permission level, picks the longest alias the input begins with, checks the handler's required
 * level, and runs it with exceptions caught and reported to the player. An optional menu lists
 * every command as buttons that feed back into execute.
 */
package neko.anc.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mindustry.gen.Player;

import neko.NekoTypes.singleton.InfoMessage;
import neko.NekoVars;
import neko.anc.nstatic.Common;
import neko.anc.nstatic.NekoLog;

@SuppressWarnings("unused")
public class CommandExecutor{
    
    /**
     * Each alias, the primary included, maps to its primary; re-registering an alias replaces its
     * entry.
     */
    private final Map<String, String> aliasToCommandMap = new HashMap<>();
    private final Map<String, PCExecute> commandHandlers = new HashMap<>();
    private final Map<String, NPCExecute> nonParamCommandHandlers = new HashMap<>();
    
    /**
     * Time in milliseconds of each player's last run command, keyed by uuid; a player absent here
     * counts as 0 and passes the cooldown.
     */
    private final Map<String, Long> lastInteract = new ConcurrentHashMap<>();
    
    /**
     * Cooldown per permission level in milliseconds; levels not listed here, such as 0, get 60000
     * in canPlayerInteract.
     */
    private static final Map<Integer, Long> INTERACTION_COOLDOWNS = Map.of(
        1, 20000L,  // Level 1
        2, 5000L,   // Level 2
        3, 2000L,   // Level 3
        4, 0L,      // levels: 4, 5 and 6
        5, 0L,
        6, 0L
    );
    
    /**
     * With menu set, "cmenu" is registered as a level-1 command that shows the command menu.
     */
    public CommandExecutor(boolean menu){
        if(menu){
            addCommand("cmenu", new NPCExecute(1, "Display command menu.",
            this::displayCommandMenu));
        }
    }
    
    /**
     * For "tp, teleport" both aliases map to "tp" and the handler is stored once under "tp"; blank
     * entries are dropped, while the primary is always the first entry trimmed.
     */
    public void addCommand(String aliases, PCExecute handler){
        Arrays.stream(aliases.split(","))
                .map(String::trim)
                .filter(alias -> !alias.isEmpty())
                .forEach(alias -> {
                    String primaryCommand = aliases.split(",")[0].trim();
                    aliasToCommandMap.put(alias, primaryCommand);
                    commandHandlers.put(primaryCommand, handler);
                });
    }
    
    public void addCommand(String aliases, NPCExecute handler){
        Arrays.stream(aliases.split(","))
                .map(String::trim)
                .filter(alias -> !alias.isEmpty())
                .forEach(alias -> {
                    String primaryCommand = aliases.split(",")[0].trim();
                    aliasToCommandMap.put(alias, primaryCommand);
                    nonParamCommandHandlers.put(primaryCommand, handler);
                });
    }
    
    /**
     * Runs the action for every alias of a parameter command, so each alias can be registered.
     */
    public void forEachParam(Runnables.BiConsumerRunnable<String, PCExecute> action){
        // HashMap order, so aliases arrive in no fixed order.
        aliasToCommandMap.forEach((alias, command) -> {
            if(commandHandlers.containsKey(command)) action.execute(alias, commandHandlers.get(command));
        });
    }
    
    public void forEachNonParam(Runnables.BiConsumerRunnable<String, NPCExecute> action){
        aliasToCommandMap.forEach((alias, command) -> {
            if(nonParamCommandHandlers.containsKey(command)) action.execute(alias, nonParamCommandHandlers.get(command));
        });
    }
    
    /**
     * A blank input opens the menu but returns false and does not start a cooldown.
     */
    public boolean execute(Player player, String input, boolean notFoundLog){
        if(player == null) return false;
        
        if(!canPlayerInteract(player)) return false;
        
        if(input.isBlank()){
            displayCommandMenu(player);
            return false;
        }
        
        // The alias is the longest one that the input is or starts with followed by a space, so
        // "cmenu" is not taken for the alias "c". primaryCommand is the command of that alias.
        String matchedAlias = aliasToCommandMap.keySet().stream()
                .filter(alias -> input.equals(alias) || input.startsWith(alias + " "))
                .max(Comparator.comparingInt(String::length))
                .orElse(null);
        // With no matching alias the lookup key is null, which HashMap answers with null, so the
        // unrecognized branch handles it.
        String primaryCommand = aliasToCommandMap.get(matchedAlias);
        
        if(primaryCommand == null){
            if(notFoundLog) player.sendMessage(NekoVars.trans.t("command_not_recognized", player));
            return false;
        }
        
        // Argument commands are checked before no-argument ones for the same primary.
        if(commandHandlers.containsKey(primaryCommand)){
            executeCommandWithParams(player, input, primaryCommand, matchedAlias);
            // The cooldown starts once a handler was found, even if the level check then refuses
            // or the handler throws.
            lastInteract.put(player.uuid(), System.currentTimeMillis());
            return true;
        }
        
        if(nonParamCommandHandlers.containsKey(primaryCommand)){
            executeCommandWithoutParams(player, primaryCommand);
            lastInteract.put(player.uuid(), System.currentTimeMillis());
            return true;
        }
        
        if(notFoundLog) player.sendMessage(NekoVars.trans.t("command_not_recognized", player));
        return false;
    }
    
    private boolean canPlayerInteract(Player player){
        int permissionLevel = NekoVars.nekoUser.getUserPermission(player.uuid()).level;
        long currentTime = System.currentTimeMillis();
        long lastCommandTime = lastInteract.getOrDefault(player.uuid(), 0L);
        long cooldown = INTERACTION_COOLDOWNS.getOrDefault(permissionLevel, 60000L);
        
        // Level 2 has 5000 ms; 3000 ms after the last command the player is told 2 seconds, and
        // integer division turns 1500 ms left into 1.
        if(cooldown > 0 && (currentTime - lastCommandTime) < cooldown){
            player.sendMessage(
                    NekoVars.trans.t(
                            "command_wait_message", player,
                            (cooldown - (currentTime - lastCommandTime)) / 1000));
            return false;
        }
        return true;
    }
    
    private void executeCommandWithParams(Player player, String input, String primaryCommand, String alias){
        int permissionLevel = NekoVars.nekoUser.getUserPermission(player.uuid()).level;
        PCExecute handler = commandHandlers.get(primaryCommand);
        // A handler runs only when the player's level is at least its reqLevel.
        if(permissionLevel >= handler.reqLevel){
            try{
                // The matched alias is cut off and the rest trimmed: "tp 10 20" passes "10 20",
                // and a bare "tp" passes an empty string.
                String arguments = input.substring(alias.length()).trim();
                handler.executor.execute(player, arguments);
            }catch(Exception e){
                player.sendMessage(NekoVars.trans.t("command_error_with_params", player));
                NekoLog.error("Neko Vars", "Command failed with exception", e);
            }
        }else{
            player.sendMessage(NekoVars.trans.t("command_insufficient_permission", player));
        }
    }
    
    private void executeCommandWithoutParams(Player player, String primaryCommand){
        int permissionLevel = NekoVars.nekoUser.getUserPermission(player.uuid()).level;
        NPCExecute handler = nonParamCommandHandlers.get(primaryCommand);
        if(permissionLevel >= handler.reqLevel){
            try{
                handler.executor.execute(player);
            }catch(Exception e){
                player.sendMessage(NekoVars.trans.t("command_error_executing", player));
                NekoLog.error("Neko Vars", "Command failed with exception", e);
            }
        }else{
            player.sendMessage(NekoVars.trans.t("command_insufficient_permission", player));
        }
    }
    
    /**
     * Aliases are grouped by primary command into one button row each, longest first, plus a final
     * exit row. One action is added per alias in the same order as the buttons, so button and
     * action lines up across rows. A press goes back through execute with the primary, so cooldown
     * and level checks run again; argument commands first ask for input and append it after a
     * space.
     */
    private void displayCommandMenu(Player player){
        try{
            Map<String, List<String>> groupedCommands = new LinkedHashMap<>();
            aliasToCommandMap.forEach((alias, command) -> groupedCommands.computeIfAbsent(command, k -> new ArrayList<>()).add(alias));
            
            String[][] menuOptions = new String[groupedCommands.size() + 1][];
            List<InfoMessage.MenuInterface> menuActions = new ArrayList<>();
            
            int index = 0;
            for(Map.Entry<String, List<String>> entry : groupedCommands.entrySet()){
                String primaryCommand = entry.getKey().trim();
                List<String> aliases = entry.getValue();
                aliases.sort((s1, s2) -> Integer.compare(s2.length(), s1.length()));
                
                menuOptions[index] = aliases.toArray(new String[0]);
                
                aliases.forEach(alias -> menuActions.add(p -> {
                    if(commandHandlers.containsKey(primaryCommand)){
                        NekoVars.infoMessage.showInput(p, NekoVars.trans.t("command_enter_parameters", p),
                        NekoVars.trans.t("command_provide_input", p), false, "",
                        (user, input) -> execute(user, primaryCommand + " " + input, true));
                    }else if(nonParamCommandHandlers.containsKey(primaryCommand)){
                        execute(p, primaryCommand, true);
                    }
                }));
                
                index++;
            }
            
            StringBuilder sb = new StringBuilder();
            // The text lists no-argument commands first, then argument commands, one per line,
            // each in HashMap order.
            nonParamCommandHandlers.forEach((command, handler) -> sb.append(handler.getCommandInfo(player, command)).append("\n"));
            commandHandlers.forEach((command, handler) -> sb.append(handler.getCommandInfo(player, command)).append("\n"));
            
            menuOptions[groupedCommands.size()] = new String[]{NekoVars.trans.t("common_exit", player)};
            
            NekoVars.infoMessage.showMenu(
                    player,
                    NekoVars.trans.t("command_available", player),
                    NekoVars.trans.t("command_select", player, sb.toString()),
                    menuOptions,
                    menuActions.toArray(new InfoMessage.MenuInterface[0]),
                    new InfoMessage.MenuInterface[]{p -> Common.doNothing(p)}
            );
        }catch(Exception e){
            player.sendMessage(NekoVars.trans.t("command_error_displaying_menu", player));
            NekoLog.error("Neko Vars", "Command failed with exception", e);
        }
    }
    
    /**
     * A no-argument command: the lowest permission level allowed, a description used by the menu
     * text, and the action run with the player.
     */
    public static class NPCExecute{
        public final int reqLevel;
        public final String description;
        public final Runnables.ConsumerRunnable<Player> executor;
        
        public NPCExecute(int reqLevel, String description, Runnables.ConsumerRunnable<Player> executor){
            this.reqLevel = reqLevel;
            this.description = description;
            this.executor = executor;
        }
        
        public String getCommandInfo(Player player, String cname){
            return NekoVars.trans.t("command_info", player, cname, description);
        }
    }
    
    /**
     * Same as NPCExecute, but the action also receives the text that follows the alias.
     */
    public static class PCExecute{
        public final int reqLevel;
        public final String description;
        public final Runnables.BiConsumerRunnable<Player, String> executor;
        
        public PCExecute(int reqLevel, String description, Runnables.BiConsumerRunnable<Player, String> executor){
            this.reqLevel = reqLevel;
            this.description = description;
            this.executor = executor;
        }
        
        public String getCommandInfo(Player player, String cname){
            return NekoVars.trans.t("command_info", player, cname, description);
        }
    }
}
