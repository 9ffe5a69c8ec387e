package com.x.taskqueue;

/**
 * Makes the task that works on one queue entity.
 */
public interface TaskFactory<T> {
    AsyncTask<Object> createTask(T t);
}
