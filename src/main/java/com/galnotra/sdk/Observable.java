/*
 * Keeps a list of listeners and sends a single argument to all of them, with adding and removing
 * guarded by the instance lock. Each listener is stored only once, compared by equals, and can be
 * given a type or a handler when it is added. Notification copies the list under the lock and
 * calls update outside the lock, passing this object as the source.
 */
package com.galnotra.sdk;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 观察者模板类
 * 被观察对象继承这个对象, 观察者继承UpdateListener.
 */
public class Observable<T extends UpdateListener> {

    public List<T> observers = new ArrayList<T>();

    public Observable() {
        super();
    }

    private void addAllObservers(List<T> dest, List<T> list) {

        if (dest != null && list != null) {

            for (T observer : list) {
                if (observer != null) {
                    dest.add(observer);
                }
            }
        }
    }

    /**
     * 获取被观察者数量
     */
    public int countObservers() {
        return observers.size();
    }

    /**
     * 添加观察者(在并发下防止重复添加)
     */
    public void addObserver(T observer) {
        addObserverWithType(observer, 0);
    }

    /**
     * setType runs even when the observer is already registered, so adding it again updates its
     * type without creating a duplicate.
     */
    public void addObserverWithType(T observer, int type) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            observer.setType(type);
            if (!containsObserver(observer))
                observers.add(observer);
        }
    }

    public void addObserverWithHandler(T observer, Handler handler) {

        if (observer == null) {
            throw new NullPointerException("observer == null");
        }

        synchronized (this) {
            observer.setHandler(handler);
            if (!containsObserver(observer)) {
                observers.add(observer);
            }
        }

    }

    /**
     * 通知某事件发送状态变换
     *
     * @param arg 状态值
     */
    public void notifyObservers(Object arg) {

        // The copy lets listeners add or remove observers during update without changing the
        // current round and without holding the lock. Null entries are dropped from the copy.
        List<T> copy;
        synchronized (this) {
            copy = new ArrayList<T>();
            addAllObservers(copy, observers);
        }

        for (T observer : copy) {
            observer.update(this, arg);
        }
    }

    /**
     * 清空所有观察者
     */
    public synchronized void clearObservers() {
        observers.clear();
    }

    /**
     * Synchronized on the same instance, so calls from the add methods re-enter a lock they
     * already hold.
     */
    public synchronized boolean containsObserver(T observer) {

        if (observer == null)
            return false;

        return observers.contains(observer);
    }

    /**
     * 删除某一个观察者
     */
    public synchronized void removeObserver(T observer) {
        if (observer == null) {
            return;
        }
        observers.remove(observer);
    }
}
