/*
 * Requests Android runtime permissions for an activity. Builder collects the activity, the
 * permissions and the listener, and creator() wraps them. request() checks each permission and
 * calls the listener at once with (true, "") when none is missing. Otherwise it attaches a
 * headless PermissionFragment that asks only for the missing permissions, then reports whether all
 * were granted and which were refused, as a comma-separated string.
 */
package com.bg.sdk.common.helper;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请：已有权限立即回调，否则通过一个无界面的 Fragment 向 Activity 申请并接收结果
 */
public class BGPermissionsHelper {
    private static final int REQUEST_CODE = 0x42;

    private final Builder builder;

    public interface BGPermissionListener {
        /**
         * @param allGranted       是否全部授权
         * @param notAllPermission 未授权的权限，逗号分隔
         */
        void onResult(boolean allGranted, String notAllPermission);
    }

    private BGPermissionsHelper(Builder builder) {
        this.builder = builder;
    }

    public void request() {
        List<String> denied = new ArrayList<>();
        // Precondition: with, need and onSubscribe must all have been called; a null permissions
        // array or activity throws here.
        for (String permission : builder.permissions) {
            if (builder.activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            builder.listener.onResult(true, "");
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = denied.toArray(new String[0]);
        fragment.listener = builder.listener;
        // commitAllowingStateLoss keeps the add from throwing if the activity has already saved
        // its state. The fragment has no view and is added by tag only.
        builder.activity.getFragmentManager().beginTransaction().add(fragment, "BGPermissionsFragment").commitAllowingStateLoss();
    }

    /**
     * 无界面的 Fragment：申请权限并在结果返回后移除自己
     */
    public static class PermissionFragment extends Fragment {
        String[] permissions;
        BGPermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The request starts once the transaction attaches the fragment, so its permissions
            // and listener must be set before the commit.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            // Walks the two arrays in parallel. Example: perms [CAMERA, RECORD_AUDIO] with results
            // [GRANTED, DENIED] gives onResult(false, "android.permission.RECORD_AUDIO"). An empty
            // array gives onResult(true, "").
            for (int i = 0; i < perms.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(perms[i]);
                }
            }
            // The fragment removes itself before reporting, so it does not stay attached to the
            // activity.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            listener.onResult(denied.isEmpty(), TextUtils.join(",", denied));
        }
    }

    public static class Builder {
        private Activity activity;
        private String[] permissions;
        private BGPermissionListener listener;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder need(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder onSubscribe(BGPermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks nothing; missing builder values only surface when request() runs.
         */
        public BGPermissionsHelper creator() {
            return new BGPermissionsHelper(this);
        }
    }
}
