package com.x.taskqueue;

/**
 * Told of a TaskEntity's state change; gets a copy taken when the change was announced.
 */
public interface Observer {
    void update(TaskEntity entity);
}
