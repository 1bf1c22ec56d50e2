/*
 * Bridges a Flutter method channel named brilavan_pay to the native PayManager. An orderPay call
 * registers a PayCallbackListener, checks the arguments, forwards them as a map to orderPay and
 * answers true at once. The real outcome arrives later in the listener, which turns it into a
 * PayEvent for PayEventDispatcher. A setPayInventory call registers onPayInventory with
 * PayManagerImpl, whose results take the same route as a PayInventoryEvent. Both paths turn any
 * unknown result code into -2.
 */
package brilavan.pay

import android.util.Log
import com.brilavan.pay.agents.AliPayAgent
import com.brilavan.pay.manager.BasePayAgent
import com.brilavan.pay.manager.PayManager
import com.brilavan.pay.manager.PayManagerImpl
import com.brilavan.pay.manager.PayParams
import dispatch.PayEventDispatcher
import event.PayEvent
import event.PayInventoryEvent
import event.SpecialPayEvent
import event.StandardPayEvent
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import model.PayType

/**
 * 维米效果云相关支付组件
 */
class BrilavanPayPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set when the plugin attaches to the engine. It shadows the companion channel, which gets
     * this value only when a method call comes in.
     */
    private var channel: MethodChannel? = null

    companion object BrilavanPayPluginCompanion {
        /**
         * Stays null until the first method call reaches onMethodCall, even after the engine has
         * attached.
         */
        var channel: MethodChannel? = null
            private set
        val tag: String = "BrilavanPayPlugin"
    }

    /**
     * 监听充值回调
     *
     * @see PayManager.setPayResultCallback
     */
    private fun registerPayCallback() {
        // Runs on every orderPay call, before the order is sent. When getInstance returns null, no
        // listener is set.
        PayManager.getInstance()?.setPayResultCallback(PayCallbackListener())
    }

    /**
     * 监听查询游戏内商品价格
     *
     * @see PayManagerImpl.setInventoryCallback
     */
    private fun registerInventoryCallback() {
        PayManagerImpl.getInstance().setInventoryCallback { params -> onPayInventory(params) }
    }

    /**
     * 发起支付
     */
    private fun handleOrderPay(call: MethodCall, result: MethodChannel.Result) {
        registerPayCallback()
        val payId = call.argument<Int>("payId")
        val price = call.argument<Int>("price")
        // A missing type means index 0. The value must be a valid index into PayType.values(), or
        // the lookup throws instead of replying.
        val payType = call.argument<Int>("type") ?: 0
        val userdata = call.argument<String>("userdata")
        val payDesc = call.argument<String>("payDesc")
        val payCycleType = call.argument<String>("payCycleType")
        val agreementId = call.argument<String>("agreementId")
        // Only payId and price are required. When userdata or payCycleType is missing, it is sent
        // as an empty string.
        if (payId == null || price == null) {
            result.error("-1", "'PayId' or 'Price' must be no null", null)
        } else {
            PayManager.getInstance()?.orderPay(
                mapOf(
                    "id" to payId,
                    "price" to price,
                    "payType" to PayType.values()[payType].type,
                    "payDesc" to payDesc,
                    "userdata" to (userdata ?: ""),
                    "payCycleType" to (payCycleType ?: ""),
                    "agreementId" to agreementId
                )
            )
            // The reply true only means the request was handed on, even when getInstance returned
            // null. The payment outcome comes later as an event.
            result.success(true)
        }
    }

    class PayCallbackListener : PayManagerImpl.PayCallback {
        override fun onInitPayAgentFinish(agent: BasePayAgent?) {
            // 初始化结果回调,仅打印日志
            Log.d(
                tag,
                "onPayCallback ---> onInitPayAgentFinish: ${agent?.isInited}"
            )
        }

        override fun onPayFinish(params: PayParams?) {
            // 充值结果回调,转为支付事件分发
            Log.d(
                tag,
                "onPayCallback ---> onPayFinish: ${params?.payCode} ${params?.payResult} ${params?.payType}"
            )
            // An AliPayAgent payment type becomes a SpecialPayEvent. Any other type, and null
            // params, become a StandardPayEvent with possibly null fields.
            val result: PayEvent = if (params != null && params.payType == AliPayAgent.PAYTYPE) {
                SpecialPayEvent(payId = params.payId, reason = params.reason)
            } else {
                StandardPayEvent(payId = params?.payId, reason = params?.reason)
            }
            // 未知的结果统一为-2
            result.setPayResult(
                when (params?.payResult) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    -1 -> -1
                    else -> -2
                }
            )
            PayEventDispatcher.onEvent(result)
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "brilavan_pay")
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Copies the instance channel into the companion on every call.
        BrilavanPayPlugin.channel = channel
        when (call.method) {
            "orderPay" -> handleOrderPay(call, result)
            "setPayInventory" -> {
                // The reply is sent right away. Inventory results arrive later through
                // onPayInventory.
                registerInventoryCallback()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }


    /**
     * 查询游戏内商品价格回调
     */
    private fun onPayInventory(params: PayParams?) {
        Log.d(
            tag,
            "onPayInventoryCallback ---> onPayInventory: ${params?.payCode} ${params?.payResult} ${params?.payResult}"
        )
        // Inventory results always become a PayInventoryEvent and use the same code mapping as
        // payments.
        val result: PayEvent = PayInventoryEvent(payId = params?.payId, reason = params?.reason)
        // 未知的结果统一为-2
        result.setPayResult(
            when (params?.payResult) {
                0 -> 0
                1 -> 1
                2 -> 2
                -1 -> -1
                else -> -2
            }
        )
        PayEventDispatcher.onEvent(result)
    }
}
