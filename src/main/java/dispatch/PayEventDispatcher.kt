/*
 * Posts each pay event's map to the main looper and invokes onPayEvent there. Events are dropped
 * silently while BrilavanPayPlugin.channel is null, and the channel is read when onEvent runs, not
 * when the post runs.
 */
package dispatch

import android.os.Handler
import android.os.Looper
import brilavan.pay.BrilavanPayPlugin
import event.PayEvent

/**
 * 把支付事件经插件的 MethodChannel 在主线程发给 Dart
 */
object PayEventDispatcher {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun onEvent(event: PayEvent) {
        val channel = BrilavanPayPlugin.channel ?: return
        mainHandler.post { channel.invokeMethod("onPayEvent", event.toMap()) }
    }
}
