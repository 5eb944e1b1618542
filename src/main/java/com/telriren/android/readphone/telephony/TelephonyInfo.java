/*
 * Builds a map of telephony attributes for up to two SIM slots by trying sources in a fixed order:
 * a class loaded by name and built from the Context, then TelephonyManager itself on API 23+ with
 * two or more phones, then a system service or static factory, and finally single-SIM
 * TelephonyManager reads. Each reflective source goes through collectReflectedInfo, which calls
 * per-subscription methods named by dataKeys and joins slot values with combineValues. Slot ids,
 * names and operator codes come from getSimInfo. TelephonyManager reads pass through getCached,
 * whose static map persists until clearCache.
 */
package com.telriren.android.readphone.telephony;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telriren.android.readphone.util.PermissionChecker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TelephonyInfo {
    private static final String unusedValue = decode("",102);
    private static final String secondUnusedValue = decode("",12);

    /**
     * Keys for the static cache, matched by the suppliers that use them: 0 phone count, 4 network
     * country ISO, 5 network operator name, 6 network operator, 7 SIM operator name, 8 phone type,
     * 9 network type.
     */
    public static final String[] cacheKeys = new String[]{
            decode("",60),
            decode("",37),
            decode("",71),
            decode("",59),
            decode("",40),
            decode("",65),
            decode("",95),
            decode("",103),
            decode("",71),
            decode("",7),
            decode("",11),
            decode("",29),
            decode("",25)
    };
    /**
     * Shared by every getCached call, so once a non-null reading is stored, later collections
     * return it until clearCache runs.
     */
    private static HashMap cache = new HashMap();

    /**
     * One subscription row from getSimInfo: its id, display name and an operator code made of MCC
     * followed by formatted MNC; getSimInfo passes null for label.
     */
    public static class SimSlotInfo {
        int subscriptionId;
        String label;
        String displayName;
        String operator;

        public SimSlotInfo(int subId, String label, String displayName, String operator) {
            this.subscriptionId = subId;
            this.label = label;
            this.displayName = displayName;
            this.operator = operator;
        }

        int getSubscriptionId() {
            return subscriptionId;
        }

        String getDisplayName() {
            return displayName;
        }

        String getOperator() {
            return operator;
        }
    }

    /**
     * Used as keys in the returned map and, for indexes 6 to 11, also as names of methods looked
     * up reflectively with one int parameter; index 15 keys the device software version.
     */
    public static final String[] dataKeys = new String[]{
            decode("",42),
            decode("",66),
            decode("",41),
            decode("",6),
            decode("",115),
            decode("",114),
            decode("",125),
            decode("",23),
            decode("",56),
            decode("",59),
            decode("",7),
            decode("",17),
            decode("",30),
            decode("",116),
            decode("",42),
            decode("",122)
    };


    /**
     * Returns null when the query finds no row, when the id is 0 or negative, or when anything
     * throws, such as a missing column or a security error; the cursor is closed in finally on
     * every path.
     */
    public static SimSlotInfo getSimInfo(int slotIndex, Context context) {
        Uri uri = Uri.parse(decode("",87));
        Cursor cursor = null;
        SimSlotInfo simSlotInfo = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, new String[]{decode("",2),
                            decode("",10), decode("",82),
                            decode("",38), decode("",12)},
                    decode("",54), new String[]{String.valueOf(slotIndex)}, null);
            if (null != cursor && cursor.moveToFirst()) {
                int subscriptionId = cursor.getInt(cursor.getColumnIndex(decode("",82)));
                String displayName = cursor.getString(cursor.getColumnIndex(decode("",52)));
                int mcc = cursor.getInt(cursor.getColumnIndex(decode("",15)));
                int mnc = cursor.getInt(cursor.getColumnIndex(decode("",105)));
                // Locale.US keeps the MNC text independent of the device locale; the MCC is
                // concatenated as a plain int ahead of it.
                String operator = (mcc + String.format(Locale.US, decode("",73), mnc));
                // A non-positive id counts as no usable subscription, so callers fall back to
                // reflective or TelephonyManager reads.
                if (subscriptionId > 0) {
                    simSlotInfo = new SimSlotInfo(subscriptionId, null, displayName, operator);
                }
            }
        } catch (Throwable t) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return simSlotInfo;
    }


    public static Map collectTelephonyInfo(Context context, HashMap cache, final TelephonyManager telephonyManager) {
        // Records which source yielded a non-empty map: 1 for the Context-built class, 2 for
        // TelephonyManager, 3 for the system service; 0 means keep trying.
        int resolutionMethod = 0;
        Map telephonyInfo = new HashMap();
        try {
            Class<?> clazz = Class.forName(decode("",5));
            Constructor<?> constructor = clazz.getConstructor(new Class[]{Context.class});
            Object telephonyProvider = constructor.newInstance(context);
            telephonyInfo = collectReflectedInfo(context, telephonyManager, telephonyProvider, clazz);
            // collectReflectedInfo puts entries for six keys before returning, so the map is
            // non-empty whenever it returns normally; only a thrown Exception, swallowed below,
            // leaves resolutionMethod at 0.
            if (telephonyInfo.size() > 0) {
                resolutionMethod = 1;
            }
        } catch (Exception exception) {

        }
        // getPhoneCount needs API 23, and a device reporting fewer than two phones skips to the
        // next source.
        if (resolutionMethod == 0 && PermissionChecker.isSdkAtLeast(Build.VERSION_CODES.M)) {
            int phoneCount = (Integer) getCached(cacheKeys[0], new ValueSupplier() {
                @Override
                public Object get() {
                    return telephonyManager.getPhoneCount();
                }
            });
            if (phoneCount >= 2) {
                // The manager is both the reflective target and the fallback source;
                // getDeclaredMethod searches only its runtime class, so methods declared in a
                // superclass come back as invokeReflect's failure marker.
                telephonyInfo = collectReflectedInfo(context, telephonyManager, telephonyManager, telephonyManager.getClass());
                if (telephonyInfo.size() > 0) {
                    resolutionMethod = 2;
                }
            }
        }
        if (resolutionMethod == 0) {
            try {
                Class<?> clazz = Class.forName(decode("",123));
                Object telephonyProvider = context.getSystemService(decode("",121));
                if (telephonyProvider == null) {
                    // Used only when the service lookup gives null; invokeNoArg returns null on
                    // failure, and instance methods then invoked on a null receiver end in
                    // invokeReflect's failure marker.
                    telephonyProvider = invokeNoArg(null, clazz, decode("",9));
                }
                telephonyInfo = collectReflectedInfo(context, telephonyManager, telephonyProvider, clazz);
                if (telephonyInfo.size() > 0) {
                    resolutionMethod = 3;
                }
            } catch (ClassNotFoundException e) {

            }
        }
        if (resolutionMethod == 0) {
            // Single-SIM fallback: values come from slot 0 and TelephonyManager with no
            // second-slot half.
            telephonyInfo = collectBasicInfo(context, telephonyManager);
        }
        // Added on every path; it stays empty without the checked permission or when the call
        // throws.
        String softwareVersion = "";
        if (PermissionChecker.hasPhoneStatePermission(context)) {
            try {
                softwareVersion = telephonyManager.getDeviceSoftwareVersion();
            } catch (Throwable t) {

            }
        }
        telephonyInfo.put(dataKeys[15], softwareVersion);

        return telephonyInfo;
    }

    /**
     * Fills the single-SIM entries for dataKeys 6 to 11 without per-subscription reflection;
     * operator name and code come from slot 0 when getSimInfo finds a row and from
     * TelephonyManager otherwise, and skipped or missing readings are stored as empty strings
     * rather than left out.
     */
    public static Map collectBasicInfo(Context context, final TelephonyManager telephonyManager) {
        String iso = "";
        String operatorName = "";
        String operator = "";
        String simOp = "";
        int phoneType = 0;
        String networkType = "";

        Map info = new HashMap();
        final SimSlotInfo simSlotInfo = getSimInfo(0, context);

        iso = (String) getCached(cacheKeys[4], new ValueSupplier() {

            public String readCountryIso() {
                return telephonyManager.getNetworkCountryIso();
            }


            @Override
            public Object get() {
                return readCountryIso();
            }
        });

        info.put(dataKeys[6], iso);
        if (simSlotInfo != null) {
            operatorName = simSlotInfo.getDisplayName();
            operator = simSlotInfo.getOperator();
        } else {
            operatorName = (String) getCached(cacheKeys[5], new ValueSupplier() {

                public String readOperatorName() {
                    return telephonyManager.getNetworkOperatorName();
                }


                @Override
                public Object get() {
                    return readOperatorName();
                }
            });

            operator = (String) getCached(cacheKeys[6], new ValueSupplier() {

                public String readOperator() {
                    return telephonyManager.getNetworkOperator();
                }


                @Override
                public Object get() {
                    return readOperator();
                }
            });
        }

        info.put(dataKeys[7], operatorName);
        info.put(dataKeys[8], operator);

        // The SIM operator name is read only when the SIM is READY; otherwise the entry stays
        // empty.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simOp = (String) getCached(cacheKeys[7], new ValueSupplier() {

                public String readSimOperatorName() {
                    return telephonyManager.getSimOperatorName();
                }


                @Override
                public Object get() {
                    return readSimOperatorName();
                }
            });
        }
        info.put(dataKeys[9], simOp);

        phoneType = (Integer) getCached(cacheKeys[8], new ValueSupplier() {

            @Override
            public Object get() {
                return telephonyManager.getPhoneType();
            }
        });
        try {
            // Hands the phone type to a static method on a class loaded by name; invoke ignores
            // the receiver for a static method, and any failure is discarded so the map is built
            // either way.
            Class<?> reflectedClass = Class.forName(decode("",110));
            Method reflectedMethod = reflectedClass.getDeclaredMethod(decode("",64), new Class[]{int.class, Object.class});
            reflectedMethod.invoke(reflectedClass, new Object[]{Integer.valueOf(46), new Object[]{Integer.valueOf(phoneType)}});
        } catch (Throwable t) {

        }
        // Stored as decimal text, e.g. phone type 1 becomes "1".
        info.put(dataKeys[10], (phoneType + ""));

        if (PermissionChecker.hasPhoneStatePermission(context)) {
            // String.valueOf turns the cached Integer into its decimal code; without the
            // permission the entry stays empty.
            networkType = String.valueOf(getCached(cacheKeys[9], new ValueSupplier() {

                @Override
                public Object get() {
                    int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                    try {
                        networkType = telephonyManager.getNetworkType();
                    } catch (Throwable t) {

                    }
                    return networkType;
                }
            }));
        }
        info.put(dataKeys[11], networkType);

        return info;
    }

    /**
     * For six attributes, calls the method named by a dataKeys entry once per slot, swaps a slot-1
     * marker result for a cached TelephonyManager read, and stores both halves through
     * combineValues. Ids default to 0 and 1 when getSimInfo finds no row, so the int passed may be
     * a slot index rather than a real id.
     */
    static Map collectReflectedInfo(Context context, final TelephonyManager telephonyManager, Object telephonyProvider, final Class<?> targetClass) {
        Map info = new HashMap();

        if (decode("",75).equals(targetClass.getName())
                && PermissionChecker.isSdkAtLeast(Build.VERSION_CODES.M)) {
            // Null check on the manager
            telephonyManager.getClass();
        }
        SimSlotInfo simSlotInfo1 = getSimInfo(0, context);
        SimSlotInfo simSlotInfo2 = getSimInfo(1, context);
        int subscriptionId1 = 0;
        int subscriptionId2 = 1;

        if (simSlotInfo1 != null) {
            subscriptionId1 = simSlotInfo1.getSubscriptionId();
        }
        if (simSlotInfo2 != null) {
            subscriptionId2 = simSlotInfo2.getSubscriptionId();
        }

        String result = invokeReflect(telephonyProvider, targetClass, dataKeys[6], new Class[]{int.class}, Integer.valueOf(subscriptionId1));
        // When slot 1's result equals the decoded comparison string or is empty, it is replaced by
        // the cached network country ISO.
        if (decode("",88).equals(result) || "".equals(result)) {
            result = (String) getCached(cacheKeys[4], new ValueSupplier() {
                @Override
                public Object get() {
                    return telephonyManager.getNetworkCountryIso();
                }
            });
        }
        // Slot 2 has no fallback, so its marker or empty value goes straight into combineValues.
        String result2 = invokeReflect(telephonyProvider, targetClass, dataKeys[6], new Class[]{int.class}, Integer.valueOf(subscriptionId2));
        info.put(dataKeys[6], combineValues(result, result2));

        decode("",122);
        // Slot 1 takes the display name from getSimInfo when it has a row, else from the
        // reflective method; slot 2 uses only getSimInfo and is empty without a row.
        if (simSlotInfo1 != null) {
            result = simSlotInfo1.getDisplayName();
        } else {
            result = invokeReflect(telephonyProvider, targetClass, dataKeys[7], new Class[]{int.class}, Integer.valueOf(subscriptionId1));
        }
        if (decode("",104).equals(result)) {
            result = (String) getCached(cacheKeys[5], new ValueSupplier() {
                @Override
                public Object get() {
                    return telephonyManager.getNetworkOperatorName();
                }
            });
        }

        result2 = "";
        if (simSlotInfo2 != null) {
            result2 = simSlotInfo2.getDisplayName();
        }
        info.put(dataKeys[7], combineValues(result, result2));

        decode("",104);
        if (simSlotInfo1 != null) {
            result = simSlotInfo1.getOperator();
        } else {
            result = invokeReflect(telephonyProvider, targetClass, dataKeys[8], new Class[]{int.class}, Integer.valueOf(subscriptionId1));
        }
        if (decode("",121).equals(result)) {
            result = (String) getCached(cacheKeys[6], new ValueSupplier() {
                @Override
                public Object get() {
                    return telephonyManager.getNetworkOperator();
                }
            });
        }

        result2 = "";
        if (simSlotInfo2 != null) {
            result2 = simSlotInfo2.getOperator();
        }
        info.put(dataKeys[8], combineValues(result, result2));
        String secondSimValue = "";
        // Unlike the other attributes, the SIM operator name is queried with literal 0 and 1
        // rather than the subscription ids.
        String simOperatorName = invokeReflect(telephonyProvider, targetClass, dataKeys[9], new Class[]{int.class}, Integer.valueOf(0));
        if (decode("",56).equals(simOperatorName)) {
            simOperatorName = (String) getCached(cacheKeys[7], new ValueSupplier() {
                @Override
                public Object get() {
                    return telephonyManager.getSimOperatorName();
                }
            });
        }

        secondSimValue = invokeReflect(telephonyProvider, targetClass, dataKeys[9], new Class[]{int.class}, Integer.valueOf(1));
        info.put(dataKeys[9], combineValues(simOperatorName, secondSimValue));

        String phoneType = invokeReflect(telephonyProvider, targetClass, dataKeys[10], new Class[]{int.class}, Integer.valueOf(subscriptionId1));
        if (decode("",20).equals(phoneType)) {
            // Concatenating "" turns the cached Integer into decimal text so it matches the string
            // halves.
            phoneType = getCached(cacheKeys[8], new ValueSupplier() {
                @Override
                public Object get() {
                    return Integer.valueOf(telephonyManager.getPhoneType());
                }
            }) + "";
        }

        secondSimValue = invokeReflect(telephonyProvider, targetClass, dataKeys[10], new Class[]{int.class}, Integer.valueOf(subscriptionId2));
        info.put(dataKeys[10], combineValues(phoneType, secondSimValue));
        String networkType = "";
        secondSimValue = "";
        // Without the permission both network-type halves stay empty, so combineValues substitutes
        // its placeholders for both.
        if (PermissionChecker.hasPhoneStatePermission(context)) {
            networkType = invokeReflect(telephonyProvider, targetClass, dataKeys[11], new Class[]{int.class}, Integer.valueOf(subscriptionId1));
            if (decode("",7).equals(networkType)) {
                networkType = getCached(cacheKeys[9], new ValueSupplier() {
                    @Override
                    public Object get() {
                        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                        try {
                            networkType = telephonyManager.getNetworkType();
                        } catch (Throwable th) {
                        }
                        return Integer.valueOf(networkType);
                    }
                }) + "";
            }
            secondSimValue = invokeReflect(telephonyProvider, targetClass, dataKeys[11], new Class[]{int.class}, Integer.valueOf(subscriptionId2));
        }
        info.put(dataKeys[11], combineValues(networkType, secondSimValue));
        return info;
    }

    /**
     * Passes provider as the receiver, which a static method ignores; any Throwable, including a
     * missing method, yields null.
     */
    private static Object invokeNoArg(Object provider, Class<?> targetClass, String methodName) {
        try {
            return targetClass.getDeclaredMethod(methodName, new Class[0]).invoke(provider, new Object[0]);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Finds only methods declared directly on clazz, invokes them and returns toString of the
     * result; a null result maps to one decoded marker and any Throwable to another, while an
     * empty result stays empty.
     */
    private static String invokeReflect(Object obj, Class clazz, String method, Class[] argtype, Object... args) {
        try {
            Object data = clazz.getDeclaredMethod(method, argtype).invoke(obj, args);
            if (data == null) {
                return decode("",82);
            } else {
                return data.toString().isEmpty() ? "" : data.toString();
            }
        } catch (Throwable t) {
            return decode("",34);
        }
    }

    /**
     * Every result has both halves: a null or empty half is replaced by its own decoded
     * placeholder before the decoded separator joins them, e.g. "a" and "" give "a", separator,
     * second placeholder.
     */
    private static String combineValues(String val1, String val2) {
        if (val1 == null || "".equals(val1)) {
            val1 = decode("",6);
        }

        if (val2 == null || "".equals(val2)) {
            val2 = decode("",101);
        }

        return val1 + decode("",111) + val2;
    }

    /**
     * On a miss or an empty key the supplier runs and only a non-null result is stored, so a null
     * reading is retried next call; an empty key is never served from the cache, though its value
     * is still written.
     */
    private static Object getCached(String key, ValueSupplier valueSupplier) {
        if (!cache.containsKey(key) || TextUtils.isEmpty(key)) {
            Object value = null;
            if (valueSupplier != null) {
                value = valueSupplier.get();
            }

            if (value != null) {
                cache.put(key, value);
            }

            return value;
        } else {
            return cache.get(key);
        }
    }

    private interface ValueSupplier {
        Object get();
    }

    /**
     * After this, every getCached call misses and queries TelephonyManager again.
     */
    public static void clearCache() {
        cache.clear();
    }

    /**
     * Each pair of characters becomes one byte from their indexes in the hex string; the first
     * byte is XORed with a constant, and each later byte with the previous decoded byte and key ^
     * 0x36, so every byte depends on all before it. Any exception is printed and the empty result
     * returned.
     */
    private static String decode(String str, int key) {
        String decodeStr = "";
        try {
            String hex = "";
            int len = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                int pos = i * 2;
                int temp = (hex.indexOf(chars[pos]) << 4 | hex.indexOf(chars[pos + 1]));
                bytes[i] = (byte) temp;
            }
            byte kp = (byte) (key ^ 0x36);
            bytes[0] = (byte) (bytes[0] ^ 0x51);
            byte before = bytes[0];
            for (int i = 1; i < bytes.length; i++) {
                bytes[i] = (byte) (bytes[i] ^ before ^ kp);
                before = bytes[i];
            }
            decodeStr = new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeStr;
    }
}
