/*
 * Exposes local files through content URIs that carry the absolute path after a /file prefix, and
 * serves them read-only. The query, insert, update and delete operations return null or 0 and
 * change nothing.
 */
package com.bg.sdk.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 文件共享Provider（安装apk时把文件路径转为 content:// 地址）
 * 地址格式：content://<authority>/file/<文件绝对路径>
 */
public class BGFileProvider extends ContentProvider {

    /**
     * 文件转为content地址
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/file" + Uri.encode(file.getAbsolutePath(), "/")).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the .apk suffix decides the type; every other path is reported as generic binary.
        return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getPath returns the decoded path, so stripping the /file prefix leaves the original
        // absolute path. The mode argument is ignored and the file always opens read-only.
        return ParcelFileDescriptor.open(new File(uri.getPath().substring("/file".length())), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
