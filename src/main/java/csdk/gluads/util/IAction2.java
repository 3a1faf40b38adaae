/*
 * A two-argument callback with no result, the pair form of IAction1.
 */
package csdk.gluads.util;

public interface IAction2<T1, T2> {
    void apply(T1 t1, T2 t2);
}
