/*
 * Adds up time across start and stop pairs. 0 marks a timer that is not running, so a repeated
 * start keeps the first start time and a stop without a start adds nothing.
 */
package com.garrobex.mobile.sdk;

//Measures elapsed time between start and stop.

public class ElapsedTimer {

    private long elapsed;
    private long startTime;

    public ElapsedTimer() {
        reset();
    }

    public void reset() {
        elapsed = 0;
        startTime = 0;
    }

    public void start(long time) {
        if (startTime == 0) {
            startTime = time;
        }

    }

    public long getElapsed() {
        return elapsed;
    }

    public void stop(long time) {
        if (startTime != 0) {
            elapsed += time - startTime;
            startTime = 0;
        }
    }
}
