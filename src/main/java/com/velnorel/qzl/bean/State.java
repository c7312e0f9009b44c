/*
 * Timer state codes: 0 not started, 1 running, 2 paused.
 */
package com.velnorel.qzl.bean;

public final class State {
    public static final int TIMER_NOT_START = 0;
    public static final int TIMER_RUNNING = 1;
    public static final int TIMER_PAUSED = 2;
}
