/*
 * Builds futures completed by hand: already succeeded, already failed, or settable later, all
 * backed by FutureTask.
 */
package csdk.gluads.util;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class Futures {
    public static <T> Future<T> successful(T value) {
        SettableFuture<T> ret = settable();
        ret.set(value);
        return ret;
    }

    public static <T> Future<T> failed(Throwable error) {
        SettableFuture<T> ret = settable();
        ret.setException(error);
        return ret;
    }

    public static <T> SettableFuture<T> settable() {
        return new SettableFuture<T>();
    }

    /**
     * A future completed from outside by set or setException; the first completion wins.
     */
    public static class SettableFuture<T> extends FutureTask<T> {
        public SettableFuture() {
            // The empty task only satisfies FutureTask's constructor; if run were called, it would
            // complete the future with null.
            super(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
        }

        @Override
        public void set(T value) {
            // Overridden only to widen FutureTask's protected set and setException to public.
            super.set(value);
        }

        @Override
        public void setException(Throwable error) {
            super.setException(error);
        }
    }
}
