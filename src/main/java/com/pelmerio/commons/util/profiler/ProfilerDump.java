package com.pelmerio.commons.util.profiler;

import com.pelmerio.commons.Platform;
import com.pelmerio.commons.util.StringUtil;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Prints profiler data on the platform output stream.
 */
public class ProfilerDump {

    /**
     * @param data the measured time in nanoseconds, as given by ProfilerAccessor.readData
     */
    public void dump(long data) throws IOException {
        PrintStream out = Platform.getOutputStream();
        out.println(StringUtil.format("Profiler: {0} ms",data/1000000.0));
        if(out.checkError()) {
            throw new IOException("Cannot print the profiler data");
        }
    }
}
