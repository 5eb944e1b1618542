/*
 * Reports the number of active subscriptions as a decimal string, and offers a reset that empties
 * TelephonyInfo's static cache so later reads query the system again.
 */
package com.telriren.android.readphone.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;

public class SubscriptionCounter {
    public static String getActiveSimCount(Context context) {
        int count = 0;
        // SubscriptionManager.from and getActiveSubscriptionInfoCount need API 22; below it the
        // count stays 0, so older devices get "0" instead of an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            count = subscriptionManager.getActiveSubscriptionInfoCount();
        }
        return String.valueOf(count);
    }

    public static void resetTelephonyCache() {
        TelephonyInfo.clearCache();
    }
}
