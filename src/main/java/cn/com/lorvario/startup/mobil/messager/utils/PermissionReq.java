/*
 * Runtime permission checks for the camera and external-storage write. On Android M and above, a
 * method whose permission is missing asks the system for it and returns false at once. The caller
 * should stop and wait for the result, which arrives later in the activity's permission callback
 * under request code 100. Below M, or when the permission is already granted, the method returns
 * true.
 */
package cn.com.lorvario.startup.mobil.messager.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionReq {

    /**
     * Both request methods share this code, so a result handler cannot tell them apart by code
     * alone and has to read the permission names.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 100;


    public static boolean requestCamera(Activity activity){

        if( afterM() )
        {
            int hasCameraPermission = activity.checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[] {Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_PERMISSIONS);
                // False only means the dialog was requested, not that the user refused.
                return false;
            }
        }

        return true;
    }

    public static boolean requestStorage(Activity activity){

        if( afterM() )
        {
            int hasStoragePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        }

        return true;
    }


    public static boolean afterM(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
