/*
 * Drives JNIConnectorCommonWrapper through two phases against the Java connector compiled into the
 * app. The first phase uses a live connector: init, process, resampling, version, algorithm list
 * and deInit. The second phase follows clear() and expects each call to give a fixed fallback
 * instead of reaching the connector.
 */
package com.zalteza.zapr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalteza.zapr.datasdk.jni.JNIConnectorCommonWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native library wrapper reaches the library and falls back on failure. */
@RunWith(RobolectricTestRunner.class)
public class JNIConnectorCommonWrapperTest {

    @Test
    public void callsReachTheLibraryThenFallBackAfterClear() {
        JNIConnectorCommonWrapper wrapper = new JNIConnectorCommonWrapper();
        // For an unknown ptr the connector's require throws IllegalStateException; the wrapper is
        // expected to turn that into null.
        assertNull("process before init", wrapper.process(new int[]{1, 2}, 2, 9L));
        assertEquals(0, wrapper.getState(9L));

        wrapper.init(8, 2, 9L);
        assertEquals(1, wrapper.getState(9L));
        // init(8, 2) makes two frames of four samples each, so the result is the mean absolute
        // value of each half: (1+3+2+2)/4 = 2 and (10+10+10+10)/4 = 10.
        assertArrayEquals(new int[]{2, 10}, wrapper.process(new int[]{1, -3, 2, 2, 10, -10, 10, 10}, 8, 9L));
        assertEquals(2, wrapper.getState(9L));
        assertEquals(0, wrapper.srcInitialize(16000, 8000, 4, 9L));
        // Halving the rate from 16000 to 8000 gives 4*8000/16000 = 2 outputs with a step of 2.0,
        // so the outputs are the samples at positions 0 and 2, which are 0 and 20.
        assertArrayEquals(new int[]{0, 20}, wrapper.srcProcess(new int[]{0, 10, 20, 30}, 4, 9L));
        assertEquals(-1, wrapper.srcInitialize(0, 8000, 4, 9L));
        assertEquals(6, wrapper.getVersion());
        assertArrayEquals(new int[]{0, 1, 2, 3, 4}, wrapper.getSupportedAlgos());
        wrapper.deInit(9L);
        assertEquals(0, wrapper.getState(9L));

        // With the connector cleared, the expected answers are null for arrays, 20 for getState, 5
        // for getVersion and -1 for srcInitialize, and the void calls must not throw.
        wrapper.clear();
        assertNull(wrapper.process(new int[]{1}, 1, 9L));
        assertEquals(20, wrapper.getState(9L));
        assertEquals(5, wrapper.getVersion());
        assertEquals(-1, wrapper.srcInitialize(16000, 8000, 4, 9L));
        assertNull(wrapper.srcProcess(new int[]{1}, 1, 9L));
        assertNull(wrapper.getSupportedAlgos());
        wrapper.deInit(9L);
        wrapper.srcDeinitialize(9L);
        wrapper.init(8, 2, 9L);
        assertEquals(20, wrapper.getState(9L));

        // a new wrapper makes a new connector for all of them
        new JNIConnectorCommonWrapper();
        // The old wrapper reads 6 again, so the connector behind it is shared with the newly built
        // wrapper rather than held per instance.
        assertEquals(6, wrapper.getVersion());
    }
}
