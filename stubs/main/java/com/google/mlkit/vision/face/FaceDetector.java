/* Stand-in for ML Kit's face detector (com.google.mlkit, not served on Maven Central); see FaceDetection. */
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives faces declared in FaceDetection per image path instead of detecting them, unlike ML Kit.
 */
public class FaceDetector {
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Task.forException(new MlKitException("detector closed", MlKitException.UNAVAILABLE));
        }
        MlKitException failure = FaceDetection.declaredFailures.get(image.getPath());
        if (failure != null) {
            return Task.forException(failure);
        }
        List<Face> faces = FaceDetection.declaredFaces.get(image.getPath());
        return Task.forResult(faces == null ? new ArrayList<Face>() : new ArrayList<>(faces));
    }

    public void close() {
        closed = true;
    }
}
