/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package com.google.android.gms.tasks;

/** A finished task: it holds either a result or the exception that replaced it. */
public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Returns the result, or throws the exception: as itself when it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null) {
            return result;
        }
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        // The library throws RuntimeExecutionException for an exception of another type; this stub
        // throws IllegalStateException.
        throw new IllegalStateException(exception);
    }
}
