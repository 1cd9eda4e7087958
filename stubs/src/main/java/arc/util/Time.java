// Stand-in for Arc's Time.
package arc.util;

public class Time{
    public static long millis(){
        return System.currentTimeMillis();
    }
}
