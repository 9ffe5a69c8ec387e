/*
 * Runs queued entities through tasks made by a TaskFactory, with at most maxRunSimultaneously
 * running at once. entities holds everything queued or running in order, and taskMap holds only
 * the running ones. dispatch starts tasks for the earliest entries not yet running. When a task
 * calls back onDone, afterDone removes its entity and dispatches again. For example, with a limit
 * of 2 and entries A, B, C, tasks for A and B start, and when A finishes C starts.
 */
package com.x.taskqueue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class TaskTool<T> {

    /**
     * Entities act as keys in taskMap through equals and hashCode, so two equal entities share one
     * task.
     */
    private List<T> entities = new Vector<>();

    private Map<T, AsyncTask<Object>> taskMap = new ConcurrentHashMap<>();

    private TaskFactory<T> factory;

    /**
     * A limit of 0 or less means dispatch never starts any task.
     */
    private int maxRunSimultaneously = 1;

    public TaskTool(TaskFactory<T> factory) {
        this.factory = factory;
    }

    public TaskTool(TaskFactory<T> factory, int maxRunSimultaneously) {
        this.factory = factory;
        this.maxRunSimultaneously = maxRunSimultaneously;
    }

    public synchronized void addFirst(T t) {
        entities.add(0, t);
        if(taskMap.size() < maxRunSimultaneously) dispatch();
    }

    public synchronized void addFirst(List<T> entities) {
        // Inserting at the front only affects which waiting entries start next. Tasks already
        // running keep running.
        this.entities.addAll(0, entities);
        if(taskMap.size() < maxRunSimultaneously) dispatch();
    }

    public synchronized void addLast(T t) {
        entities.add(t);
        if(taskMap.size() < maxRunSimultaneously) dispatch();
    }

    public synchronized void addLast(List<T> entities) {
        this.entities.addAll(entities);
        if(taskMap.size() < maxRunSimultaneously) dispatch();
    }

    public synchronized T getEntity(Filter<T> filter) {
        for (T t : entities) {
            if(filter.match(t)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns the live queue rather than a copy, so outside changes alter what dispatch will
     * start.
     */
    public List<T> getEntities() {
        return entities;
    }

    /**
     * Removes only the first matching entity. If it was running, its task is cancelled with
     * interruption and its slot is refilled, and a waiting match is just dropped.
     */
    public synchronized void cancel(Filter<T> filter) {
        Iterator<T> iterator = entities.iterator();
        while (iterator.hasNext()) {
            T t = iterator.next();
            if(filter.match(t)) {
                iterator.remove();
                AsyncTask<Object> task = taskMap.get(t);
                if(task != null) {
                    task.cancel(true);
                    taskMap.remove(t);
                    dispatch();
                }
                break;
            }
        }

    }

    private synchronized void dispatch() {
        for (final T t : entities) {
            if(taskMap.size() >= maxRunSimultaneously) break;
            if(!taskMap.containsKey(t)) {
                // The task is created and started while holding this object's lock, so its
                // callback's afterDone waits for dispatch to return if it runs on another thread.
                AsyncTask<Object> task = factory.createTask(t);
                task.setCallback(new AsyncTask.Callback() {
                    @Override
                    public void onDone() {
                        afterDone(t);
                    }
                });
                task.execute();
                taskMap.put(t, task);
            }
        }
    }

    /**
     * Clears the finished entity from both collections before dispatch, so its slot counts as free
     * and it is not started again.
     */
    private synchronized void afterDone(T t) {
        entities.remove(t);
        taskMap.remove(t);
        dispatch();
    }

}
