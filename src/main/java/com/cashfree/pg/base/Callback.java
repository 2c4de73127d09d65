package com.cashfree.pg.base;

/**
 * Receives the result of an operation, typically one run on another thread.
 *
 * @param <T> type of the result
 */
public interface Callback<T> {
    /**
     * Implementations should not assume which thread delivers the result.
     */
    void onResult(T response);
}
