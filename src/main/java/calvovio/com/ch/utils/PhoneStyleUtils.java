/*
 * Reports the status bar height and whether the screen has a notch, using three vendors'
 * extensions. The reflective lookups load a vendor class by name and call one of its methods, then
 * fall back to "no notch" or a {0, 0} size when anything fails. That lets callers use them on any
 * device.
 */
package calvovio.com.ch.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 刘海屏和状态栏适配
 */
public class PhoneStyleUtils {

    //状态栏高度
    public static int getStatusBarHeight(Context context) {
        // The status bar dimension is looked up by name among the framework resources; an id of 0
        // means it was not found, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    //华为是否有刘海
    public static boolean hasHuaWeiNotchInScreen(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Any failure, such as a missing class or method, a failed invoke or a bad cast, is
            // caught and reported as no notch.
            return (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            return false;
        }
    }

    //华为刘海尺寸 [宽, 高]
    public static int[] getNotchSize(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            return (int[]) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            // A {width, height} of {0, 0} stands for no notch size being available.
            return new int[]{0, 0};
        }
    }

    //OPPO是否有刘海
    public static boolean hasNotchInScreenAtOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //VIVO是否有刘海
    public static boolean hasNotchInScreenAtVivo(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            return false;
        }
    }
}
