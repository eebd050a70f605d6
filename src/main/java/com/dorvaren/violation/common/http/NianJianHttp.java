/*
 * Lazily creates one NianJianHttp with double-checked locking and hands it to HttpManager.Infozr
 * on every registerInstance call.
 */
package com.dorvaren.violation.common.http;

/**
 * 年检
 *
 */
public class NianJianHttp extends Http {
    /**
     * volatile lets the unlocked first check see a fully built instance.
     */
    private static volatile NianJianHttp instance = null;
    private static final Object lock = new Object();

    private NianJianHttp() {
    }

    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NianJianHttp();
                }
            }
        }
        HttpManager.Infozr.setNianJianHttp(instance);
    }
}
