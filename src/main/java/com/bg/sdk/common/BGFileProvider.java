package com.bg.sdk.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件共享Provider（安装apk时把文件路径转为 content:// 地址）
 * 地址格式：content://<authority>/<根目录名>/<相对路径>
 */
public class BGFileProvider extends ContentProvider {

    /**
     * 文件转为content地址
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("无法获取文件路径：" + file);
        }
        String bestName = null;
        String bestRoot = null;
        for (Map.Entry<String, File> entry : roots(context).entrySet()) {
            String root = canonical(entry.getValue());
            if (root != null && (path.equals(root) || path.startsWith(root + "/"))
                    && (bestRoot == null || root.length() > bestRoot.length())) {
                bestName = entry.getKey();
                bestRoot = root;
            }
        }
        if (bestName == null) {
            throw new IllegalArgumentException("文件不在可共享的目录中：" + path);
        }
        String rel = path.length() > bestRoot.length() ? path.substring(bestRoot.length() + 1) : "";
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + Uri.encode(bestName) + "/" + Uri.encode(rel, "/")).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = getFileForUri(uri).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String ext = name.substring(dot + 1).toLowerCase();
            if ("apk".equals(ext)) {
                return "application/vnd.android.package-archive";
            }
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("不支持插入");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("不支持修改");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("不支持删除");
    }

    //content地址转为文件，只允许根目录内的文件
    private File getFileForUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("无效地址：" + uri);
        }
        File root = roots(getContext()).get(segments.get(0));
        String rootPath = canonical(root);
        if (rootPath == null) {
            throw new IllegalArgumentException("无效地址：" + uri);
        }
        File file = new File(root, joinPath(segments.subList(1, segments.size())));
        String path = canonical(file);
        if (path == null || !(path.equals(rootPath) || path.startsWith(rootPath + "/"))) {
            throw new SecurityException("文件不在可共享的目录中：" + uri);
        }
        return new File(path);
    }

    private static String joinPath(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(p);
        }
        return sb.toString();
    }

    private static Map<String, File> roots(Context context) {
        Map<String, File> map = new LinkedHashMap<>();
        map.put("files", context.getFilesDir());
        map.put("cache", context.getCacheDir());
        map.put("external_files", context.getExternalFilesDir(null));
        map.put("external", Environment.getExternalStorageDirectory());
        return map;
    }

    private static String canonical(File f) {
        if (f == null) {
            return null;
        }
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }
}
