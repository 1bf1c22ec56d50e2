/*
 * Stand-in for ML Kit face detection (com.google.mlkit, not served on Maven Central). A face model can't run here:
 * the detector reports the faces that its caller (an example or a test, playing the model) declared for an image
 * file, none otherwise, or the failure declared for it.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.mlkit.common.MlKitException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FaceDetection {
    static final Map<String, List<Face>> declaredFaces = new ConcurrentHashMap<>();
    static final Map<String, MlKitException> declaredFailures = new ConcurrentHashMap<>();

    /** plays the model: the faces in that image file */
    public static void declareFaces(String path, Rect... boxes) {
        List<Face> faces = new ArrayList<>();
        for (Rect box : boxes) {
            faces.add(new Face(box));
        }
        declaredFaces.put(path, faces);
    }

    /** plays the model: detection of that image file fails */
    public static void declareFailure(String path, MlKitException failure) {
        declaredFailures.put(path, failure);
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
