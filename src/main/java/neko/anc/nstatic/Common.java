/*
 * Static helpers used across the code: a bounded random pick that retries until a predicate
 * accepts the value, an id picker built on it, a duration formatter, list and array copying and
 * joining, a pairing of a list into rows of two, and a length trim that ignores bracketed text.
 * Bad input to random is logged through NekoLog and answered with 0 instead of an exception.
 */
package neko.anc.nstatic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import neko.NekoVars;
import neko.anc.type.Runnables;

public class Common{
    public static final String className = "Common Function";
    
    /**
     * Draws from from to to inclusive, since nextInt gets to - from + 1 (random(0, 999, ...) has
     * 1000 values). Each of up to retries draws goes to checkers and the first accepted one is
     * returned; a bad range or running out of tries both return 0.
     */
    public static int random(int from, int to, Runnables.BoolfConsumer<Integer> checkers, int retries){
        if(from >= to){
            NekoLog.warn(className, "Random input from (@) >= to (@). Return 0", from, to);
            NekoLog.warn(className, "Stack trace: @", NekoLog.getStackTrace(false));
            return 0;
        }
        
        for(int retry = 0; retry < retries; retry++){
            int nextInt = from + NekoVars.random.nextInt(to - from + 1);
            if(checkers.execute(nextInt)){
                return nextInt;
            }
        }
        
        NekoLog.warn(className, "Failed to random valid random int after @ retries. Return 0", retries);
        return 0;
    }
    
    public static int random(int from, int to, Runnables.BoolfConsumer<Integer> checkers){
        return random(from, to, checkers, 10);
    }
    
    public static void doNothing(Object... args){}
    
    /**
     * Picks an id in 0..999 that is not in existingIds, with the default 10 tries and random's
     * fallback of 0.
     */
    public static int generateSortId(Collection<Integer> existingIds){
        return random(0, 999, id -> !existingIds.contains(id));
    }
    
    /**
     * Each unit is truncated by integer division and then reduced by modulo: 3,725,000 ms prints
     * 01:02:05, 125,000 ms prints 02m 05s, and under a minute only seconds.
     */
    public static String formatTime(long waitTimeMillis){
        long seconds = waitTimeMillis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        minutes %= 60;
        seconds %= 60;
        if(hours > 0){
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }else if(minutes > 0){
            return String.format("%02dm %02ds", minutes, seconds);
        }else{
            return String.format("%02ds", seconds);
        }
    }
    
    public static <T> T[] copyArray(T[] a){
        return Arrays.copyOf(a, a.length);
    }
    
    /**
     * Rows hold two items in list order, an odd last item gets its own row, and lastIndex is added
     * as the final row: [a, b, c] with "x" gives [[a, b], [c], [x]].
     */
    public static String[][] create2DArray(List<String> inputList, String... lastIndex){
        List<String[]> result = new ArrayList<>();
        
        while(true){
            int remaining = inputList.size() - result.size() * 2;
            
            if(remaining == 0){
                break;
            }else if(remaining == 1){
                result.add(new String[]{inputList.get(result.size() * 2)});
                break;
            }else{
                result.add(new String[]{
                    inputList.get(result.size() * 2),
                    inputList.get(result.size() * 2 + 1)
                });
            }
        }
        
        result.add(lastIndex);
        return result.toArray(new String[0][]);
    }
    
    @SafeVarargs
    public static <T> List<T> quickCollect(List<T>... list){
        List<T> result = new ArrayList<>();
        for(List<T> l : list){
            result.addAll(l);
        }
        return result;
    }
    
    /**
     * Only characters outside [ ] count, so bracketed tags are copied whole; the check runs before
     * appending, so "abcdef" with 3 keeps four characters and gives "abcd...".
     */
    public static String trimToMaxLength(String input, int maxLength){
        StringBuilder result = new StringBuilder();
        boolean insideBrackets = false;
        int count = 0;
        
        for(int i = 0; i < input.length(); i++){
            char c = input.charAt(i);
            
            if(c == '['){
                insideBrackets = true;
            }
            
            if(!insideBrackets && count > maxLength){
                result.append("...");
                break;
            }
            
            result.append(c);
            if(!insideBrackets){
                count++;
            }else if(c == ']'){
                insideBrackets = false;
            }
        }
        
        return result.toString();
    }
    
    /**
     * The same data reference is added amount times; zero or a negative amount gives an empty
     * list.
     */
    public static <T> List<T> copyDataToList(T data, int amount){
        List<T> result = new ArrayList<>();
        for(int i = 0; i < amount; i++){
            result.add(data);
        }
        return result;
    }
}
