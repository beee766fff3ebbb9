package com.bg.sdk.common.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.bg.sdk.common.BGLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请：已有权限立即回调，否则通过一个无界面的 Fragment 向 Activity 申请并接收结果
 */
public class BGPermissionsHelper {
    private static final String FRAGMENT_TAG = "BGPermissionsFragment";
    private static final int REQUEST_CODE = 0x42;

    private final Activity activity;
    private final String[] permissions;
    private final BGPermissionListener listener;

    public interface BGPermissionListener {
        /**
         * @param allGranted       是否全部授权
         * @param notAllPermission 未授权的权限，逗号分隔
         */
        void onResult(boolean allGranted, String notAllPermission);
    }

    private BGPermissionsHelper(Builder builder) {
        this.activity = builder.activity;
        this.permissions = builder.permissions;
        this.listener = builder.listener;
    }

    public void request() {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23 && activity != null) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            answer(listener, true, "");
            return;
        }
        try {
            PermissionFragment fragment = new PermissionFragment();
            fragment.permissions = denied.toArray(new String[0]);
            fragment.listener = listener;
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Exception e) {
            BGLog.e("申请权限失败：" + e.getMessage());
            answer(listener, false, join(denied));
        }
    }

    private static void answer(BGPermissionListener listener, boolean allGranted, String notAll) {
        if (listener != null) {
            listener.onResult(allGranted, notAll);
        }
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * 无界面的 Fragment：申请权限并在结果返回后移除自己
     */
    public static class PermissionFragment extends Fragment {
        String[] permissions;
        BGPermissionListener listener;

        public PermissionFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //重建后丢失了申请信息，直接移除
            if (permissions == null || Build.VERSION.SDK_INT < 23) {
                removeSelf();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int index = indexOf(perms, permission);
                if (index < 0 || grantResults == null || index >= grantResults.length
                        || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            removeSelf();
            answer(listener, denied.isEmpty(), join(denied));
        }

        private static int indexOf(String[] array, String value) {
            if (array == null) {
                return -1;
            }
            for (int i = 0; i < array.length; i++) {
                if (value.equals(array[i])) {
                    return i;
                }
            }
            return -1;
        }

        private void removeSelf() {
            try {
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                BGLog.e("移除权限Fragment失败：" + e.getMessage());
            }
        }
    }

    public static class Builder {
        private Activity activity;
        private String[] permissions = new String[0];
        private BGPermissionListener listener;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder need(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions;
            return this;
        }

        public Builder onSubscribe(BGPermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public BGPermissionsHelper creator() {
            return new BGPermissionsHelper(this);
        }
    }
}
