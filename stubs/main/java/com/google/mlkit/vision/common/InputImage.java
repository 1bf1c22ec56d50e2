/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit, not served on Maven Central): an image file the detector is
 * given. A file that can't be read throws IOException, as ML Kit does.
 */
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class InputImage {
    final String path;

    private InputImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        File file = new File(uri.getPath());
        if (!file.canRead()) {
            throw new IOException("can't read image " + uri);
        }
        return new InputImage(file.getPath());
    }
}
