package com.pelmerio.commons.util.profiler;

/**
 * Measures the time spent between startProfiler and stopProfiler, adding up each period until
 * resetProfiler clears it.
 */
public class Profiler {

    static long startTime;
    static long elapsedTime;

    public static void resetProfiler() {
        startTime = 0;
        elapsedTime = 0;
    }

    public static void startProfiler() {
        startTime = System.nanoTime();
    }

    public static void stopProfiler() {
        elapsedTime += System.nanoTime()-startTime;
    }
}
