// Stand-in for Arc's CommandHandler: registers commands and runs a line against their parameters.
package arc.util;

import arc.func.Cons;
import arc.struct.Seq;

import java.util.ArrayList;
import java.util.List;

public class CommandHandler{
    private final String prefix;
    private final Seq<Command> commands = new Seq<>();

    public CommandHandler(String prefix){
        this.prefix = prefix;
    }

    public <T> Command register(String text, String params, String description, CommandRunner<T> runner){
        removeCommand(text);
        Command command = new Command(text, params, description, runner);
        commands.add(command);
        return command;
    }

    public Command register(String text, String params, String description, Cons<String[]> runner){
        return register(text, params, description, (args, player) -> runner.get(args));
    }

    public <T> Command register(String text, String description, CommandRunner<T> runner){
        return register(text, "", description, runner);
    }

    public Command register(String text, String description, Cons<String[]> runner){
        return register(text, "", description, runner);
    }

    public void removeCommand(String text){
        commands.remove(c -> c.text.equals(text));
    }

    public Seq<Command> getCommandList(){
        return commands;
    }

    public CommandResponse handleMessage(String message){
        return handleMessage(message, null);
    }

    /**
     * Splits the line into words, one per parameter; a variadic parameter ("[rest...]") takes the
     * rest of the line as one argument. Runs the command only when the count fits.
     */
    @SuppressWarnings("unchecked")
    public CommandResponse handleMessage(String message, Object player){
        if(message == null || !message.startsWith(prefix) || message.length() == prefix.length()) return new CommandResponse(ResponseType.noCommand);

        String[] split = message.substring(prefix.length()).trim().split(" +", 2);
        Command command = commands.find(c -> c.text.equals(split[0]));
        if(command == null) return new CommandResponse(ResponseType.unknownCommand);

        String rest = split.length > 1 ? split[1].trim() : "";
        List<String> args = new ArrayList<>();
        int required = 0;
        for(String param : command.params){
            if(param.startsWith("<")) required++;
            if(rest.isEmpty()) continue;
            if(param.endsWith("...]") || param.endsWith("...>")){
                args.add(rest);
                rest = "";
            }else{
                String[] next = rest.split(" +", 2);
                args.add(next[0]);
                rest = next.length > 1 ? next[1] : "";
            }
        }
        if(!rest.isEmpty()) return new CommandResponse(ResponseType.manyArguments);
        if(args.size() < required) return new CommandResponse(ResponseType.fewArguments);

        ((CommandRunner<Object>)command.runner).accept(args.toArray(new String[0]), player);
        return new CommandResponse(ResponseType.valid);
    }

    public interface CommandRunner<T>{
        void accept(String[] args, T parameter);
    }

    public static class Command{
        public final String text, paramText, description;
        final String[] params;
        final CommandRunner<?> runner;

        Command(String text, String paramText, String description, CommandRunner<?> runner){
            this.text = text;
            this.paramText = paramText;
            this.description = description;
            this.runner = runner;
            // Splits the parameter text on spaces without checking its brackets, where Arc's
            // Command throws IllegalArgumentException for a malformed parameter.
            this.params = paramText.isBlank() ? new String[0] : paramText.trim().split(" +");
        }
    }

    public static class CommandResponse{
        /**
         * Holds only the response type; Arc's CommandResponse also carries the matched command and
         * the command text.
         */
        public final ResponseType type;

        CommandResponse(ResponseType type){
            this.type = type;
        }
    }

    public enum ResponseType{
        noCommand, unknownCommand, fewArguments, manyArguments, valid
    }
}
