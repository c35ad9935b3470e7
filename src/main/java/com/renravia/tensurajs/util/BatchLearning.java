package com.renravia.tensurajs.util;

/**
 * Batch learning: while it is on, learning a skill does not sync the skills to the client at
 * once; whoever turns it on syncs once at the end.
 */
public final class BatchLearning {
    private static volatile boolean batchLearningMode;

    private BatchLearning() {
    }

    public static void setBatchLearningMode(boolean on) {
        batchLearningMode = on;
    }

    public static boolean isBatchLearningMode() {
        return batchLearningMode;
    }
}
