/*
 * Callback that hands one value of type T to get.
 */
package com.tordarix.callback;

public interface FunctionSet<T> {
    void get(T object);
}
