// Stand-in for Arc's Cons.
package arc.func;

public interface Cons<T>{
    void get(T t);
}
