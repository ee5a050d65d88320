/*
 * Forwards each call to one shared JNIConnectorCommon instance and catches any Exception or Error,
 * logging it so that callers get a fallback value instead of a crash. Array methods fall back to
 * null, getState to 20, getVersion to 5 and srcInitialize to -1. A wrapper must be constructed
 * before use so that the shared instance exists, and clear discards it for every wrapper.
 */
package com.zalteza.zapr.datasdk.jni;

import com.zalteza.zapr.basesdk.Log;

/*
 * Wraps JNIConnectorCommon so that exceptions and errors raised by the
 * native library calls are caught and logged instead of propagating.
 */
public class JNIConnectorCommonWrapper {

    /**
     * Static, so every wrapper instance uses the same connector; the first constructor creates it
     * and clear sets it back to null.
     */
    private static JNIConnectorCommon jniConnectorCommon;

    public JNIConnectorCommonWrapper() {
        // Later constructors reuse the existing connector; after clear, the next constructor
        // creates a new one.
        if (jniConnectorCommon == null) {
            jniConnectorCommon = new JNIConnectorCommon();
        }
    }

    public void init(int uiInputDataSize, int uiCompressedBufferSize,
            long ptr) {
        try {
            jniConnectorCommon.init(uiInputDataSize, uiCompressedBufferSize,
                    ptr);
        } catch (Exception | Error ex) {
            Log.printStackTrace(ex);
        }
    }

    public void clear() {
        try {
            // Only drops the reference and makes no native call, so deInit or srcDeinitialize must
            // run before this if native teardown is wanted.
            jniConnectorCommon = null;
        }
        catch (Throwable ex) {
            Log.printStackTrace(ex);
        }
    }

    /**
     * this function processes the input buffer
     */
    public int[] process(int[] pInputData, int uiInputSize, long ptr) {
        try {
            // After clear, the field is null and the NullPointerException lands in the catch
            // below, giving null.
            return jniConnectorCommon.process(pInputData, uiInputSize, ptr);
        } catch (Exception | Error ex) {
            Log.printStackTrace(ex);
        }
        return null;
    }

    public void deInit(long ptr) {
        try {
            // The null check lets deInit run after clear without reaching the catch.
            if (jniConnectorCommon != null) {
                jniConnectorCommon.deInit(ptr);
            }
        } catch (Exception | Error ex) {
            Log.printStackTrace(ex);
        }
    }

    /**
     * this function gets the state of the lib
     */
    public int getState(long ptr) {
        // Kept as the result when the native call throws.
        int state = 20;
        try {
            state = jniConnectorCommon.getState(ptr);
        } catch (Exception | Error ex) {
            Log.printStackTrace(ex);
        }
        return state;
    }

    /*
     * this function gets the version of the lib
     */
    public int getVersion() {
        int version = 5;
        try {
            version = jniConnectorCommon.getVersion();
        } catch (Exception | Error ex){
            Log.printStackTrace(ex);
        }
        return version;
    }

    public int srcInitialize(int inputSampleRate, int outputSampleRate,
            int uiInputSize, long ptr) {
        // Stays -1 unless the native call returns normally.
        int resultResponseCode = -1;

        try {
            resultResponseCode = jniConnectorCommon.srcInitialize(
                    inputSampleRate, outputSampleRate, uiInputSize, ptr);
        } catch (Exception | Error ex){
            Log.printStackTrace(ex);
        }

        return resultResponseCode;
    }

    public int[] srcProcess(int[] inputData, int uiInputSize, long ptr) {
        try {
            return jniConnectorCommon.srcProcess(inputData, uiInputSize, ptr);
        } catch (Exception | Error ex) {
            Log.printStackTrace(ex);
        }
        return null;
    }

    public void srcDeinitialize(long ptr) {
        try {
            if (jniConnectorCommon != null) {
                jniConnectorCommon.srcDeInitialize(ptr);
            }
        } catch (Exception | Error ex) {
            Log.printStackTrace(ex);
        }
    }

    public int[] getSupportedAlgos() {
        try {
            // Like process, returns null when the call throws.
            return jniConnectorCommon.getSupportedAlgos();
        } catch (Exception | Error ex){
            Log.printStackTrace(ex);
        }
        return null;
    }
}
