/*
 * Base activity that resets the process VM policy on creation and offers a 1/0 permission check;
 * MainActivity extends it.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用空的 VmPolicy，允许直接使用 file:// Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * MainActivity.onCreate calls this per permission and requests all of them at the first 0.
     */
    public int verifyPermissions(Activity activity,String premission) {
        // 已授予返回 1，否则返回 0
        int permission = ActivityCompat.checkSelfPermission(activity,premission);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return 1;
        } else {
            return 0;
        }
    }
}
