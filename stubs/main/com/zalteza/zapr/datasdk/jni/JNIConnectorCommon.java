/*
 * Keeps one state record per ptr in a synchronized map and computes every answer in Java. process
 * averages absolute sample values per frame, srcProcess resamples by linear interpolation, and
 * process or srcProcess on a ptr with no record throw IllegalStateException.
 */
package com.zalteza.zapr.datasdk.jni;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the SDK's native audio library, which can't be had here. Compiled with the app in
 * place of the class that loads the library, with the members JNIConnectorCommonWrapper calls,
 * computed in Java from their input: a state per ptr, a fingerprint of energies per frame, and
 * linear resampling.
 */
public class JNIConnectorCommon {

    public static final int STATE_NOT_INITIALISED = 0;
    public static final int STATE_INITIALISED = 1;
    public static final int STATE_PROCESSED = 2;
    private static final int VERSION = 6;

    private static class Instance {
        int inputDataSize;
        int compressedBufferSize;
        int state = STATE_INITIALISED;
        int inputSampleRate;
        int outputSampleRate;
    }

    private final Map<Long, Instance> instances = new HashMap<>();

    public synchronized void init(int uiInputDataSize, int uiCompressedBufferSize, long ptr) {
        if (uiInputDataSize <= 0 || uiCompressedBufferSize <= 0) {
            throw new IllegalArgumentException("sizes must be positive");
        }
        Instance instance = new Instance();
        instance.inputDataSize = uiInputDataSize;
        instance.compressedBufferSize = uiCompressedBufferSize;
        instances.put(ptr, instance);
    }

    public synchronized void deInit(long ptr) {
        instances.remove(ptr);
    }

    public synchronized int getState(long ptr) {
        Instance instance = instances.get(ptr);
        return instance == null ? STATE_NOT_INITIALISED : instance.state;
    }

    /**
     * Splits the first uiInputSize samples into compressedBufferSize frames and returns the mean
     * absolute amplitude of each.
     */
    public synchronized int[] process(int[] pInputData, int uiInputSize, long ptr) {
        Instance instance = require(ptr);
        if (uiInputSize > instance.inputDataSize || uiInputSize > pInputData.length) {
            throw new IllegalArgumentException("input larger than the initialised size");
        }
        int frames = instance.compressedBufferSize;
        int[] fingerprint = new int[frames];
        for (int f = 0; f < frames; f++) {
            int from = (int) ((long) f * uiInputSize / frames);
            int to = (int) ((long) (f + 1) * uiInputSize / frames);
            long sum = 0;
            for (int i = from; i < to; i++) {
                sum += Math.abs((long) pInputData[i]);
            }
            fingerprint[f] = to > from ? (int) (sum / (to - from)) : 0;
        }
        instance.state = STATE_PROCESSED;
        return fingerprint;
    }

    public synchronized int getVersion() {
        return VERSION;
    }

    /**
     * Returns 0 once the rates are set, -1 for a rate that is not positive.
     */
    public synchronized int srcInitialize(int inputSampleRate, int outputSampleRate, int uiInputSize, long ptr) {
        if (inputSampleRate <= 0 || outputSampleRate <= 0 || uiInputSize <= 0) {
            return -1;
        }
        Instance instance = instances.get(ptr);
        if (instance == null) {
            instance = new Instance();
            instances.put(ptr, instance);
        }
        instance.inputSampleRate = inputSampleRate;
        instance.outputSampleRate = outputSampleRate;
        return 0;
    }

    /**
     * Resamples the first uiInputSize samples from the input rate to the output rate by linear
     * interpolation.
     */
    public synchronized int[] srcProcess(int[] inputData, int uiInputSize, long ptr) {
        Instance instance = require(ptr);
        if (instance.inputSampleRate <= 0) {
            throw new IllegalStateException("resampler not initialised");
        }
        int outputSize = (int) ((long) uiInputSize * instance.outputSampleRate / instance.inputSampleRate);
        int[] output = new int[outputSize];
        double step = (double) instance.inputSampleRate / instance.outputSampleRate;
        for (int i = 0; i < outputSize; i++) {
            double position = i * step;
            int index = (int) position;
            double fraction = position - index;
            int next = Math.min(index + 1, uiInputSize - 1);
            output[i] = (int) Math.round(inputData[index] * (1 - fraction) + inputData[next] * fraction);
        }
        return output;
    }

    public synchronized void srcDeInitialize(long ptr) {
        Instance instance = instances.get(ptr);
        if (instance != null) {
            instance.inputSampleRate = 0;
            instance.outputSampleRate = 0;
        }
    }

    public int[] getSupportedAlgos() {
        return new int[]{
                BaseDataSDKConst.JniAlgoType.JNITYPE_SC1_CODE,
                BaseDataSDKConst.JniAlgoType.JNITYPE_SC2_CODE,
                BaseDataSDKConst.JniAlgoType.JNITYPE_WL1_CODE,
                BaseDataSDKConst.JniAlgoType.JNITYPE_WL2_CODE,
                BaseDataSDKConst.JniAlgoType.JNITYPE_WL3_CODE
        };
    }

    private Instance require(long ptr) {
        Instance instance = instances.get(ptr);
        if (instance == null) {
            throw new IllegalStateException("no instance at " + ptr);
        }
        return instance;
    }
}
