package com.x.taskqueue;

/**
 * Picks queue entities, e.g. by url.
 */
public interface Filter<T> {
    boolean match(T t);
}
