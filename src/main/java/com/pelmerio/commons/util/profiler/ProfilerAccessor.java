package com.pelmerio.commons.util.profiler;

/**
 * Reads what the profiler measured.
 */
public class ProfilerAccessor {

    /**
     * The measured time, in nanoseconds.
     */
    public static long readData() {
        return Profiler.elapsedTime;
    }
}
