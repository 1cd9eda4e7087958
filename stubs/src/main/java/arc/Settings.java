// Stand-in for Arc's Settings: values kept in memory for the life of the server.
package arc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Settings{
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /**
     * Stores any object, unlike Arc, which accepts only booleans, numbers, strings and byte arrays
     * and throws for anything else.
     */
    public void put(String name, Object value){
        values.put(name, value);
    }

    public boolean has(String name){
        return values.containsKey(name);
    }

    public void remove(String name){
        values.remove(name);
    }

    public String getString(String name, String def){
        Object value = values.get(name);
        return value == null ? def : String.valueOf(value);
    }

    public int getInt(String name, int def){
        return values.containsKey(name) ? ((Number)values.get(name)).intValue() : def;
    }

    public float getFloat(String name, float def){
        return values.containsKey(name) ? ((Number)values.get(name)).floatValue() : def;
    }

    public long getLong(String name, long def){
        return values.containsKey(name) ? ((Number)values.get(name)).longValue() : def;
    }

    public boolean getBool(String name, boolean def){
        return values.containsKey(name) ? (Boolean)values.get(name) : def;
    }
}
