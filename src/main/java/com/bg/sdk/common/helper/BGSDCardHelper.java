/*
 * Holds the SDK folder name and its path under the external storage root, computed once at class
 * load.
 */
package com.bg.sdk.common.helper;

import android.os.Environment;

/**
 * SD卡目录
 */
public class BGSDCardHelper {
    public static final String SDK_NAME = "示例乐园";
    public static final String FOLDER_PATH = Environment.getExternalStorageDirectory() + "/" + SDK_NAME;
}
