/*
 * Groups functional interfaces for actions that take one to four arguments and return nothing,
 * plus a one-argument predicate that returns a boolean.
 */
package neko.anc.type;

public class Runnables{
    
    @FunctionalInterface
    public interface ConsumerRunnable<T>{
        void execute(T t);
    }
    
    @FunctionalInterface
    public interface BiConsumerRunnable<T, E>{
        void execute(T t, E e);
    }
    
    @FunctionalInterface
    public interface TriConsumerRunnable<T1, T2, T3>{
        void execute(T1 t1, T2 t2, T3 t3);
    }
    
    @FunctionalInterface
    public interface QuadConsumerRunnable<T1, T2, T3, T4>{
        void execute(T1 t1, T2 t2, T3 t3, T4 t4);
    }
    
    @FunctionalInterface
    public interface BoolfConsumer<T>{
        boolean execute(T t);
    }
}
