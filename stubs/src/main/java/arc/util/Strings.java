// Stand-in for Arc's Strings: fills each "@" of the text with the next argument.
package arc.util;

public class Strings{
    public static String format(String text, Object... args){
        StringBuilder result = new StringBuilder();
        int next = 0;
        for(char c : text.toCharArray()){
            if(c == '@' && next < args.length) result.append(args[next++]);
            else result.append(c);
        }
        return result.toString();
    }
}
