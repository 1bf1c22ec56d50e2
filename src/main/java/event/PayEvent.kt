/*
 * Base for the pay events sent to Dart. Each subclass fixes kind, and the constructor fixes payId
 * and reason. toMap packs those with result under the four keys.
 */
package event

/**
 * 发给 Dart 的支付事件
 */
abstract class PayEvent(val payId: Int?, val reason: String?) {
    /** 事件种类，Dart 按它区分 */
    abstract val kind: String

    /**
     * Stays -2 in toMap's output unless setPayResult is called first.
     */
    var result: Int = -2
        private set

    fun setPayResult(payResult: Int) {
        result = payResult
    }

    fun toMap(): Map<String, Any?> =
        mapOf("kind" to kind, "payId" to payId, "result" to result, "reason" to reason)
}

/** 普通支付结果 */
class StandardPayEvent(payId: Int?, reason: String?) : PayEvent(payId, reason) {
    override val kind = "standard"
}

/** 支付宝（支付类型 10）的支付结果 */
class SpecialPayEvent(payId: Int?, reason: String?) : PayEvent(payId, reason) {
    override val kind = "special"
}

/** 订单查询结果 */
class PayInventoryEvent(payId: Int?, reason: String?) : PayEvent(payId, reason) {
    override val kind = "inventory"
}
