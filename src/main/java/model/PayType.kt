/*
 * Declaration order matters, since Alipay is ordinal 0 and WeChat ordinal 1; each carries its
 * agent's PAYTYPE.
 */
package model

import com.brilavan.pay.agents.AliPayAgent
import com.brilavan.pay.agents.WeChatAgent

/**
 * Dart 侧的支付方式（按序号传入）与 SDK 的支付类型
 */
enum class PayType(val type: Int) {
    Alipay(AliPayAgent.PAYTYPE),
    WeChat(WeChatAgent.PAYTYPE)
}
