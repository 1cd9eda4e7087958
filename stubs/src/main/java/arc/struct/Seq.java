// Stand-in for Arc's Seq: an ordered list that may be changed while it is walked. Its iterator walks
// the live list by index, as Arc's does, so removing the current item skips the next one.
package arc.struct;

import arc.func.Boolf;
import arc.func.Cons;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class Seq<T> implements Iterable<T>{
    private static final Random random = new Random();
    private final List<T> items = new CopyOnWriteArrayList<>();
    public int size;

    public void add(T value){
        items.add(value);
        size = items.size();
    }

    public boolean remove(T value){
        boolean removed = items.remove(value);
        size = items.size();
        return removed;
    }

    /** Removes the first item that matches. */
    public boolean remove(Boolf<T> predicate){
        T found = find(predicate);
        return found != null && remove(found);
    }

    public void clear(){
        items.clear();
        size = 0;
    }

    public T get(int index){
        return items.get(index);
    }

    public T first(){
        return items.get(0);
    }

    public boolean isEmpty(){
        return items.isEmpty();
    }

    public T find(Boolf<T> predicate){
        for(T item : items) if(predicate.get(item)) return item;
        return null;
    }

    public Seq<T> select(Boolf<T> predicate){
        Seq<T> result = new Seq<>();
        for(T item : items) if(predicate.get(item)) result.add(item);
        return result;
    }

    public void each(Cons<T> consumer){
        for(T item : items) consumer.get(item);
    }

    public Seq<T> copy(){
        return select(item -> true);
    }

    /** A random item, or null when empty. */
    public T random(){
        List<T> snapshot = List.copyOf(items);
        return snapshot.isEmpty() ? null : snapshot.get(random.nextInt(snapshot.size()));
    }

    @Override
    public Iterator<T> iterator(){
        return new Iterator<>(){
            int index;

            @Override
            public boolean hasNext(){
                return index < items.size();
            }

            @Override
            public T next(){
                return items.get(index++);
            }
        };
    }
}
