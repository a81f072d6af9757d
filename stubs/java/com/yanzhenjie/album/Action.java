package com.yanzhenjie.album;

/**
 * Stand-in for the Album library (served only as an old support-library build): result callback.
 */
public interface Action<T> {
    void onAction(T result);
}
