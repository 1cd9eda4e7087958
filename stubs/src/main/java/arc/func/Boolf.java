// Stand-in for Arc's Boolf.
package arc.func;

public interface Boolf<T>{
    boolean get(T t);
}
