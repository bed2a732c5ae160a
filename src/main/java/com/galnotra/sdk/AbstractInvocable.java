/*
 * A base Invocable whose default invoke ignores its arguments and returns null, so subclasses must
 * override it to do any work.
 */
package com.galnotra.sdk;

/**
 * 抽象调用类
 */
public abstract class AbstractInvocable implements Invocable {

    /**
     * 调用
     *
     * @param method 方法名
     * @param args   参数
     * @return 返回值
     */
    public Object invoke(String method, Object... args) {
        return null;
    }
}
