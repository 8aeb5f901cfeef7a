package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Play services vision's Detector (an AAR no reachable registry serves): finds items in
 * each camera frame and hands them to its processor.
 */
public abstract class Detector<T> {
    private Processor<T> processor;

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    /** The items found in an NV21 frame of the given size. */
    protected abstract SparseArray<T> detect(byte[] frame, int width, int height);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    void receiveFrame(byte[] frame, int width, int height) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame, width, height)));
        }
    }
}
