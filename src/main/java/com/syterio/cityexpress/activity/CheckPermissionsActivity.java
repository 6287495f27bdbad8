/*
 * Handles runtime permissions on API 23 and later. On each onResume it asks the subclass for its
 * required permissions and requests the ones still missing. On any denial it shows a
 * non-cancellable dialog that describes each missing permission and offers a button into the app's
 * system settings. needPermissionCheck gates the whole flow and is cleared after a denial, so the
 * same instance does not request again or reopen the dialog on later resumes. Results are matched
 * by permissionRequestCode, which is 0.
 */
package com.syterio.cityexpress.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测所需的权限
 */
public class CheckPermissionsActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    protected final int permissionRequestCode;
    protected boolean needPermissionCheck;

    public CheckPermissionsActivity() {
        // Below API 23 permissions are granted at install, so the check starts switched off.
        needPermissionCheck = Build.VERSION.SDK_INT >= 23;
        permissionRequestCode = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system request dialog pauses and resumes this activity, so this runs again after
        // each answer; clearing the flag on denial keeps that from looping.
        if (needPermissionCheck) {
            String[] permissions = getRequiredPermissions();
            if (permissions != null && permissions.length > 0) {
                requestMissingPermissions(permissions);
            }
        }
    }

    /**
     * 子类可以覆盖此方法来提供应用需要的权限
     */
    protected String[] getRequiredPermissions() {
        // Null or an empty array means there is nothing to request.
        return null;
    }

    /**
     * 请求尚未授予的权限
     */
    private void requestMissingPermissions(String... required) {
        List<String> denied = filterDeniedPermissions(required);
        if (denied != null && denied.size() > 0) {
            // An empty list skips the request; filterDeniedPermissions always returns a list,
            // never null.
            ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            List<String> noGrantedList = collectDeniedPermissions(permissions, grantResults);
            if (noGrantedList != null && !noGrantedList.isEmpty()) {
                showPermissionDialog(noGrantedList);

                // The flag is cleared only when something was denied; after a full grant, later
                // resumes simply find nothing missing.
                needPermissionCheck = false;
            }
        }
    }

    /**
     * Lists each permission that is not granted; a granted one is listed too when
     * shouldShowRequestPermissionRationale returns true for it.
     */
    private List<String> filterDeniedPermissions(String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            int ret = ContextCompat.checkSelfPermission(this, permission);
            if (ret == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    denied.add(permission);
                }
                continue;
            }
            denied.add(permission);
        }
        return denied;
    }

    /**
     * 收集没有被允许的权限
     */
    private List<String> collectDeniedPermissions(String[] permissions, int[] grantResults) {
        // Returns null rather than an empty list when nothing was denied, including when
        // grantResults is empty; permissions and grantResults are read at the same index.
        List<String> noGrantedList = null;
        for (int index = 0; index < grantResults.length; ++index) {
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                if (noGrantedList == null) {
                    noGrantedList = new ArrayList<>();
                }
                noGrantedList.add(permissions[index]);
            }
        }
        return noGrantedList;
    }

    private void showPermissionDialog(final List<String> permissions) {
        // Each denied permission becomes one line of description, framed by newlines inside the
        // dialog message.
        StringBuilder sb = new StringBuilder("\n");
        for (String permission : permissions) {
            sb.append(getPermissionDescription(permission)).append("\n");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前应用缺少以下权限：" + sb + "请点击”设置“-”权限“-打开所需权限。");

        // 拒绝
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 无法获取以下权限...
                StringBuilder sb = new StringBuilder("\n");
                // This toast lists the raw permission names, not the descriptions used in the
                // dialog message.
                for (String permission : permissions) {
                    sb.append(permission).append("\n");
                }
                Toast.makeText(getApplicationContext(), "App无法获取以下权限：" + sb + "对应功将受限！", Toast.LENGTH_SHORT).show();
            }
        });

        // 打开权限设置界面
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });

        // Not cancellable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Known permissions map to a user-facing description; any other string is returned unchanged,
     * so the dialog shows its raw name.
     */
    private String getPermissionDescription(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                permission = "照相机，用于拍摄照片";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                permission = "存储，读取外部存储器";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permission = "存储，用于存储临时信息";
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                permission = "定位您的位置，以便将符合要求的订单推送给您";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                permission = "获取您的位置，以便将符合要求的订单推送给您";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                permission = "读取手机状态，用于获取IMEI作为设备唯一标识";
                break;
            default:
                break;
        }
        return permission;
    }

    /**
     * 启动应用的设置
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the details screen at this app; if starting it throws, the
        // exception is printed and nothing opens.
        intent.setData(Uri.parse("package:" + getPackageName()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
