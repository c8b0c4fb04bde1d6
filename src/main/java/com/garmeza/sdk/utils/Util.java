package com.garmeza.sdk.utils;

public class Util {

    /**
     * Names the calling thread for log lines, e.g. "main id:1".
     */
    public static String getThreadSignature() {
        Thread t = Thread.currentThread();
        return t.getName() + " id:" + t.getId();
    }
}
