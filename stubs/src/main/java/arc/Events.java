// Stand-in for Arc's Events: delivers each fired event to the listeners of its class.
package arc;

import arc.func.Cons;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Events{
    private static final Map<Class<?>, List<Cons<?>>> listeners = new ConcurrentHashMap<>();

    public static <T> void on(Class<T> type, Cons<T> listener){
        listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @SuppressWarnings("unchecked")
    public static <T> void fire(T event){
        for(Cons<?> listener : listeners.getOrDefault(event.getClass(), List.of())){
            ((Cons<T>)listener).get(event);
        }
    }
}
