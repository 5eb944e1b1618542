/*
 * Checks, under Robolectric's simulated Android, what PhoneInfo's entry points n0, n1 and n100 do
 * once the shadows are set up, and that PermissionChecker tells a granted permission from one
 * never granted. Each test sets shadow state first, then calls through callNative, so the results
 * come from the shadows.
 */
package com.telriren.android.readphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.telriren.android.readphone.telephony.TelephonyInfo;
import com.telriren.android.readphone.util.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    /** Calls one of PhoneInfo's private methods by name, as the native caller does. */
    private static Object callNative(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = PhoneInfo.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // The null receiver lets only static methods be called, and an exception thrown inside the
        // target arrives wrapped in InvocationTargetException.
        return method.invoke(null, args);
    }

    private Map n0() throws Exception {
        return (Map) callNative("n0", new Class<?>[]{Context.class, HashMap.class, TelephonyManager.class},
                context, new HashMap(), telephonyManager);
    }

    @Test
    public void n1CountsActiveSubscriptions() throws Exception {
        // Two subscriptions in slots 0 and 1 are active, so n1 should return the count as the
        // string "2".
        SubscriptionInfo first = SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo();
        SubscriptionInfo second = SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo();
        shadowOf(context.getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(first, second);

        assertEquals("2", callNative("n1", new Class<?>[]{Context.class}, context));
    }

    @Test
    public void n0LeavesSoftwareVersionEmptyWithoutPermission() throws Exception {
        // The shadow reports "42", yet this test grants no READ_PHONE_STATE, so key 15 must stay
        // empty with one phone and with two.
        shadowOf(telephonyManager).setDeviceSoftwareVersion("42");

        shadowOf(telephonyManager).setPhoneCount(1);
        assertEquals("", n0().get(TelephonyInfo.dataKeys[15]));

        shadowOf(telephonyManager).setPhoneCount(2);
        assertEquals("", n0().get(TelephonyInfo.dataKeys[15]));
    }

    @Test
    public void n100ClearsTheCacheThatN0Filled() throws Exception {
        Field field = TelephonyInfo.class.getDeclaredField("cache");
        field.setAccessible(true);
        // The map is read once, before n0 runs, so the last assertion passes only if n100 empties
        // this same map rather than replacing the field.
        Map cache = (Map) field.get(null);

        n0();
        assertFalse(cache.isEmpty());

        callNative("n100", new Class<?>[0]);
        assertTrue(cache.isEmpty());
    }

    @Test
    public void hasPermissionTellsGrantedFromNot() {
        // Only READ_PHONE_STATE is granted, so CAMERA serves as the case that was never granted.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        assertTrue(PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE));
        assertFalse(PermissionChecker.hasPermission(context, Manifest.permission.CAMERA));
    }
}
