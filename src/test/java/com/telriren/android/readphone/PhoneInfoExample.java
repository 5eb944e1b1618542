package com.telriren.android.readphone;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Stands in for the native caller: looks up PhoneInfo's n0, n1 and n100 by name, as JNI does,
 * calls them in that order and prints what each returns. Run with {@code mvn -B test -Dtest=PhoneInfoExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneInfoExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeclaredMethod matches exact parameter types, so HashMap, not Map, must be named
        // here.
        Method n0 = PhoneInfo.class.getDeclaredMethod("n0", Context.class, HashMap.class, TelephonyManager.class);
        Method n1 = PhoneInfo.class.getDeclaredMethod("n1", Context.class);
        Method n100 = PhoneInfo.class.getDeclaredMethod("n100");
        // Without these, invoking non-public methods throws IllegalAccessException.
        n0.setAccessible(true);
        n1.setAccessible(true);
        n100.setAccessible(true);

        // The null receiver means these are static calls; n100 runs last so its clearing follows
        // both lookups.
        System.out.println("n0: " + n0.invoke(null, context, new HashMap(), telephonyManager));
        System.out.println("n1: " + n1.invoke(null, context));
        n100.invoke(null);
        System.out.println("n100: cache cleared");
    }
}
