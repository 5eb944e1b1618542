/*
 * Static helpers for the calling process: a permission check through Context.checkPermission, a
 * shortcut that checks one decoded permission name, an inclusive API-level comparison, and a
 * private string decoder.
 */
package com.telriren.android.readphone.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker {
    public static final String firstValue = decode("",34);
    public static final String secondValue = decode("",18);

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, decode("",13));
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks this process's own pid and uid, and returns true only for PERMISSION_GRANTED.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSdkAtLeast(int version) {
        // Inclusive: isSdkAtLeast(23) is true on API 23 and above.
        return android.os.Build.VERSION.SDK_INT >= version;
    }

    /**
     * Same hex-then-chained-XOR scheme as TelephonyInfo.decode, but with first-byte constant 0x7c
     * and key mask key ^ 1, so one input decodes differently in the two classes.
     */
    private static String decode(String str,int key){
        String decodeStr="";
        try {
            String hex="";
            int len=str.length()/2;
            char[] chars=str.toCharArray();
            byte []bytes=new byte[len];
            for(int i=0;i<len;i++){
                int pos=i*2;
                int temp=(hex.indexOf(chars[pos])<<4|hex.indexOf(chars[pos+1]));
                bytes[i]=(byte)temp;
            }
            byte kp=(byte)(key^1);
            bytes[0]=(byte)(bytes[0]^0x7c);
            byte before=bytes[0];
            for(int i=1;i<bytes.length;i++){
                bytes[i]= (byte) (bytes[i]^before^kp);
                before=bytes[i];
            }
            decodeStr=new String(bytes,"");
        }catch (Exception e){
            e.printStackTrace();
        }
        return decodeStr;
    }
}
