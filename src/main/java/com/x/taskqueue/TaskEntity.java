/*
 * Keeps an int state and a set of observers. notifyObservers delivers a shallow copy of the entity
 * to each observer from an AsyncTask, so observers see the state as it was at the call. Observers
 * are held weakly and drop out once nothing else references them.
 */
package com.x.taskqueue;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class TaskEntity implements Cloneable {

    /** 默认状态 */
    public static final int DEFAULT = 0;
    /** 等待中 */
    public static final int WAITING = 1;
    /** 执行中 */
    public static final int RUNNING = 2;
    /** 异常 */
    public static final int ERROR = 3;
    /** 取消 */
    public static final int CANCELED = 4;
    /** 暂停 */
    public static final int PAUSED = 5;
    /** 已完成 */
    public static final int COMPLETED = 6;

    public int state = DEFAULT;

    /**
     * A WeakHashMap-backed set wrapped for synchronized access, so observers are never removed
     * explicitly and adding the same observer twice keeps one entry.
     */
    private Set<Observer> observables = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Observer, Boolean>()));

    /**
     * 添加监听
     * @param o 监听对象
     */
    public void addObserver(Observer o) {
        observables.add(o);
    }

    /**
     * 通知数据变更
     */
    public void notifyObservers() {
        // The copy is taken before the task runs, so later changes to state do not reach this
        // notification. The clone shares this observables set.
        final TaskEntity clone = (TaskEntity) clone();
        new AsyncTask<Void>() {
            @Override
            public Void call() throws Exception {
                // toArray takes a snapshot, so observers added or collected during delivery do not
                // disturb the loop.
                for (Observer observer : observables.toArray(new Observer[0])) {
                    observer.update(clone);
                }
                return null;
            }
        }.execute();
    }

    @Override
    public Object clone() {
        try {
            // Because the class implements Cloneable, Object.clone does not throw here, and this
            // returns a field-by-field copy.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
