/*
 * Static helpers over plain int billing response codes: 0 counts as OK, and codes 4, -2, 8 and 1
 * count as recoverable.
 */
package com.peldavio.someday.billing.billingrepo;

import kotlin.collections.CollectionsKt;

abstract class BillingResponseUtil {

    public static int unwrap(int wrapped) {
        return wrapped;
    }

    public static final boolean isOk(int code) {
        return code == 0;
    }

    public static final boolean isRecoverable(int code) {
        return CollectionsKt.listOf(new Integer[]{4, -2, 8, 1}).contains(code);
    }

    public static String describe(int code) {
        return "BillingResponse(code=" + code + ")";
    }
}
