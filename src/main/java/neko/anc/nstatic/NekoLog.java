/*
 * Writes log lines through arc's Log, each prefixed as "[className]: " and sent at info, warn,
 * error or debug level. The overloads that take args first run the message through Strings.format
 * with @ placeholders; the ones without args pass it as a value, so an @ in it is printed as is.
 */
package neko.anc.nstatic;

import arc.util.Log;
import arc.util.Strings;

import java.util.Arrays;

/**
 * Neko's Core logging system for static non-player usage
 * <p>
 * Utility class providing logging functionality for Mindustry server.
 * <p>
 * Features:
 * <ul>
 *   <li>Class-name prefixed log messages</li>
 *   <li>Optional stack traces</li>
 *   <li>Multiple log levels (info, warning, error, debug)</li>
 *   <li>Formatted message support</li>
 * </ul>
 *
 * @see arc.util.Log
 */
@SuppressWarnings("unused")
public class NekoLog{

    public static void info(String className, String message){
        Log.info("[@]: @", className, message);
    }
    
    public static void info(String className, String message, Object... args){
        Log.info("[@]: @", className, Strings.format(message, args));
    }
    
    public static void warn(String className, String message){
        Log.warn("[@]: @", className, message);
    }
    
    public static void warn(String className, String message, Object... args){
        Log.warn("[@]: @", className, Strings.format(message, args));
    }
    
    public static void error(String className, String message, boolean printStackTrace){
        Log.err("[@]: @", className, message);
        if(printStackTrace) Log.err(getStackTrace(true));
    }
    
    public static void error(String className, String message, boolean printStackTrace, Object... args){
        Log.err("[@]: @", className, Strings.format(message, args));
        if(printStackTrace) Log.err(getStackTrace(true));
    }
    
    /**
     * The cause is logged as text, which prints null when the exception has none, and the full
     * stack trace goes to standard error through printStackTrace rather than through Log.
     */
    public static void error(String className, String message, Exception exception){
        Log.err("[@]: @", className, message);
        Log.err("Cause by: " + exception.getCause());
        exception.printStackTrace();
    }
    
    public static void error(String className, String message, Exception exception, Object... args){
        Log.err("[@]: @", className, Strings.format(message, args));
        Log.err("Cause by: @", exception.getCause());
        exception.printStackTrace();
    }
    
    public static void debug(String className, String message){
        Log.debug("[@]: @", className, message);
    }
    
    public static void debug(String className, String message, Object... args){
        Log.debug("[@]: @", className, Strings.format(message, args));
    }
    
    /**
     * Frames from Thread.getStackTrace start with that call, then this method, then its caller;
     * skip(3) drops those three and skipMore drops one more, and the rest are joined one per line.
     */
    public static String getStackTrace(boolean skipMore){
        return String.join("\n    at", Arrays.stream(Thread.currentThread().getStackTrace())
            .skip(skipMore ? 4 : 3) // Skip the internal calls to getStackTrace and error
            .map(StackTraceElement::toString)
            .toArray(String[]::new));
    }
}
