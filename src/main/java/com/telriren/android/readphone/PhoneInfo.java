/*
 * Exposes three private static entry points that only forward to the telephony package: n0 returns
 * the collected telephony map, n1 returns the active subscription count as text, and n100 empties
 * the value cache that TelephonyInfo shares across calls.
 */
package com.telriren.android.readphone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telriren.android.readphone.telephony.SubscriptionCounter;
import com.telriren.android.readphone.telephony.TelephonyInfo;

import java.util.HashMap;
import java.util.Map;

public class PhoneInfo {
    private static Map n0(Context context, HashMap cache, TelephonyManager telephonyManager) {
        return TelephonyInfo.collectTelephonyInfo(context, cache, telephonyManager);
    }

    private static String n1(Context context) {
        return SubscriptionCounter.getActiveSimCount(context);
    }

    private static void n100() {
        SubscriptionCounter.resetTelephonyCache();
    }
}
