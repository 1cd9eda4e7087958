// Stand-in for Arc's Log: writes to the console; debug lines are hidden, as at the default level.
package arc.util;

public class Log{
    public static void info(String text, Object... args){
        System.out.println("[I] " + Strings.format(text, args));
    }

    public static void warn(String text, Object... args){
        System.out.println("[W] " + Strings.format(text, args));
    }

    public static void err(String text, Object... args){
        System.out.println("[E] " + Strings.format(text, args));
    }

    public static void debug(String text, Object... args){
    }
}
