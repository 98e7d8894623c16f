// Stand-in written for this project: a small replacement of the PermissionGen library the app calls, built on the support library's ActivityCompat.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Asks the system for the permissions not granted yet; when none is missing, runs the success method at once. */
    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            invokeAnnotated(activity, requestCode, true);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /** Call from Activity.onRequestPermissionsResult: runs the @PermissionSuccess or @PermissionFail method of that code. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // A null or empty result array counts as refused here, whereas the library finds nothing
        // denied in an empty array and runs the success method.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        invokeAnnotated(activity, requestCode, granted);
    }

    private static void invokeAnnotated(Activity activity, int requestCode, boolean success) {
        // getMethods finds only public methods, inherited ones included, whereas the library
        // searches the class's own declared methods, private ones too.
        for (Method method : activity.getClass().getMethods()) {
            int code;
            if (success) {
                PermissionSuccess mark = method.getAnnotation(PermissionSuccess.class);
                if (mark == null) {
                    continue;
                }
                code = mark.requestCode();
            } else {
                PermissionFail mark = method.getAnnotation(PermissionFail.class);
                if (mark == null) {
                    continue;
                }
                code = mark.requestCode();
            }
            if (code != requestCode) {
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(activity);
            } catch (IllegalAccessException e) {
                // Exceptions from the marked method are rethrown here, whereas the library only
                // prints them.
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
            return;
        }
    }
}
