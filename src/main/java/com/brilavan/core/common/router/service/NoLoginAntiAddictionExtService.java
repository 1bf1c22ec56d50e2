/*
 * Declares context setup, a fee event taking payAmount, and an int getMonPrice query.
 */
package com.brilavan.core.common.router.service;

import android.content.Context;

public interface NoLoginAntiAddictionExtService {

    void eventFee(int payAmount);

    int getMonPrice();

    void init(Context context);
}
