/*
 * Wraps a MethodChannel.Result so that only the first of notImplemented, success or error is
 * delivered, and it is always posted to the main looper. Each method sets replayed, moves the
 * result into a local and clears the field before posting. Later calls then return early, and the
 * wrapper no longer holds the result.
 */
package channel.reply

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SingleReplyResult(
    result: MethodChannel.Result?,
    val call: MethodCall? = null,
) {
    companion object SingleReplyResultCompanion {
        /**
         * All instances share this handler, so a reply can be started from a background thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        private fun notifyNotImplemented(result: MethodChannel.Result?) {
            result?.notImplemented()
        }

        private fun notifySuccess(result: MethodChannel.Result?, success: Any?) {
            // An IllegalStateException thrown by success is dropped. The error and notImplemented
            // paths have no such guard.
            try {
                result?.success(success)
            } catch (_: IllegalStateException) {
            }
        }

        private fun notifyError(
            result: MethodChannel.Result?,
            code: String,
            message: String?,
            details: Any?,
        ) {
            result?.error(code, message, details)
        }
    }

    var result: MethodChannel.Result? = result
        private set

    var replayed: Boolean = false
        private set

    fun notImplemented() {
        if (replayed) {
            return
        }
        replayed = true

        // The posted block keeps its own reference, because the field is already null when it
        // runs.
        val result = this.result
        this.result = null

        mainHandler.post {
            notifyNotImplemented(result)
        }
    }

    fun success(result: Any?) {
        if (replayed) {
            return
        }
        replayed = true

        val methodResult = this.result
        this.result = null

        mainHandler.post {
            notifySuccess(methodResult, result)
        }
    }

    fun error(code: String, message: String? = null, details: Any? = null) {
        if (replayed) {
            return
        }
        replayed = true

        val result = this.result
        this.result = null

        mainHandler.post {
            notifyError(result, code, message, details)
        }
    }
}
