/*
 * Stand-in for ML Kit's face detector options (com.google.mlkit, not served on Maven Central). The stand-in
 * detector reports declared faces (see FaceDetection), so no mode changes what it finds and none is kept.
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    public static class Builder {
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder setMinFaceSize(float size) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
