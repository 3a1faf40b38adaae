/*
 * A one-argument callback with no result, such as a privacy status listener.
 */
package csdk.gluads.util;

public interface IAction1<T> {
    void apply(T t);
}
