/*
 * Holds fixed smoothing kernels, stored as one half: a center weight followed by the side weights.
 * Each kernel is normalized when it is built, and PRESETS is indexed in the same order as
 * KernelType.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import junit.framework.Assert;

public class Kernel {
    protected final KernelType type;
    protected final int size;
    protected final float[] weights;

    public enum KernelType {
        KERNEL_NONE,
        KERNEL_GAUSSIAN_5,
        KERNEL_GAUSSIAN_11,
        KERNEL_SAVITZKY_GOLAY_5,
        KERNEL_SAVITZKY_GOLAY_11
    }

    public static final Kernel[] PRESETS = {
            new Kernel(KernelType.KERNEL_NONE, new float[] {
                    1.0f
            }),
            new Kernel(KernelType.KERNEL_GAUSSIAN_5, new float[] {
                    0.5351392f, 0.19155316f, 0.035877228f
            }),
            new Kernel(KernelType.KERNEL_GAUSSIAN_11, new float[] {
                    0.19795297f, 0.1733138f, 0.11814154f, 0.064504854f, 0.02902761f, 0.011035718f
            }),
            new Kernel(KernelType.KERNEL_SAVITZKY_GOLAY_5, new float[] {
                    17.0f, 12.0f, -3.0f
            }),
            new Kernel(KernelType.KERNEL_SAVITZKY_GOLAY_11, new float[] {
                    89.0f, 84.0f, 69.0f, 44.0f, 9.0f, -36.0f
            })
    };

    /**
     * Scales the given array in place so that the center weight plus twice each side weight sums
     * to 1. For example, SAVITZKY_GOLAY_5 sums to 17 + 2*12 + 2*(-3) = 35, so its center becomes
     * 17/35.
     */
    private Kernel(KernelType type, float[] weights) {
        this.type = type;
        this.size = weights.length;
        this.weights = weights;
        Assert.assertTrue(weights.length == this.size);

        float sum = weights[0];
        for (int i = 1; i < this.size; i++) {
            sum += weights[i] * 2;
        }

        final float invSum = 1.0f / sum;
        for (int i = 0; i < this.size; i++) {
            this.weights[i] *= invSum;
        }
    }
}
