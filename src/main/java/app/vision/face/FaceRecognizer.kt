/*
 * Detects faces in an image file with ML Kit and reports the result through callbacks rather than
 * a return value. detectFaces loads the file and passes it to an asynchronous detector. On success
 * it reports either the largest face's bounding box as a map of edges or just true. When no usable
 * face is found or detection fails, callBack gets null. Exceptions thrown during setup go to
 * errorCallback instead.
 */
package app.vision.face

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.io.File
import kotlin.math.max

class FaceRecognizer {

    companion object {

        /**
         * 人脸识别
         */
        fun detectFaces(
            path: String,
            onlyMaxRect: Boolean,
            context: Context,
            errorCallback: (Exception) -> Unit,
            callBack: (Any?) -> Unit
        ) {
            val recognizerTime = System.currentTimeMillis()

            val faceOptions = FaceDetectorOptions.Builder()
                .setPerformanceMode(1)
                .setLandmarkMode(1)
                .setContourMode(1)
                .setClassificationMode(1)
                .setMinFaceSize(0.1f)
                .build()



            // The client is closed in the completion listener on the asynchronous path, or in the
            // catch block when setup throws.
            val detector = FaceDetection.getClient(faceOptions)
            try {
                // Loading from the file URI can throw, for example for an unreadable file; that
                // goes to the catch block, not the failure listener.
                val inputImage = InputImage.fromFilePath(context, Uri.fromFile(File(path)))
                detector.process(inputImage)
                    .addOnSuccessListener { faces ->
                        val recognizerEndTime = System.currentTimeMillis()
                        val recognizerCostTime = recognizerEndTime - recognizerTime
                        Log.d("MLKit", "MLKit Success face size:${faces.size}")
                        Log.d("MLKit", "MLKit Recognition time:${recognizerCostTime}ms")
                        if (faces.isNotEmpty()) {
                            // Starts true when any face counts, so the check below returns after
                            // callBack(true). With onlyMaxRect it becomes true only once a box is
                            // reported.
                            var isContainsBiggerFaceArea = !onlyMaxRect
                            if (onlyMaxRect) {
                                //人脸最大面积人脸
                                var maxRect: Rect? = null
                                var maxArea = 0
                                faces.forEach { face ->
                                    val tempRect: Rect = face.boundingBox
                                    val width = tempRect.width()
                                    val height = tempRect.height()
                                    val tempArea = width * height
                                    // The strict comparison keeps the first face on a tie and
                                    // skips zero-area boxes. For boxes of 100x100 (10000) and
                                    // 50x300 (15000), the second is chosen. If every box has zero
                                    // area, maxRect stays null and null is reported.
                                    if (tempArea > maxArea) {
                                        maxRect = tempRect
                                        maxArea = tempArea
                                    }
                                }
                                val maxFaceRect = maxRect
                                if (maxFaceRect != null) {
                                    isContainsBiggerFaceArea = true
                                    val resultMap = HashMap<String, Int>()
                                    // Negative edges, from a box reaching past the image border,
                                    // are clamped to 0, so left -12 becomes 0.
                                    resultMap["left"] = max(maxFaceRect.left, 0)
                                    resultMap["top"] = max(maxFaceRect.top, 0)
                                    resultMap["right"] = max(maxFaceRect.right, 0)
                                    resultMap["bottom"] = max(maxFaceRect.bottom, 0)
                                    Log.d("MLKit", "MLKit resultMap:$resultMap")
                                    callBack.invoke(resultMap)
                                }
                            } else {
                                callBack.invoke(true)
                            }
                            if (isContainsBiggerFaceArea) {
                                return@addOnSuccessListener
                            }
                        }
                        callBack.invoke(null)
                    }
                    .addOnFailureListener { err ->
                        Log.e("MLKit", "MLKit Failure:$err")
                        if (err is MlKitException) {
                            Log.e("MLKit", "MLKit ErrorCode:${err.errorCode}")
                        }
                        // Callers get the same null for a failure as for finding no face.
                        callBack.invoke(null)
                    }
                    .addOnCompleteListener {
                        Log.e("MLKit", "MLKit OnComplete")
                        detector.close()
                    }
            } catch (e: Exception) {
                detector.close()
                errorCallback.invoke(e)
                e.printStackTrace()
            }
        }
    }
}
