/*
 * Callback that returns a value of type T from get.
 */
package com.tordarix.callback;

public interface FuncionGet<T> {
    T get();
}
