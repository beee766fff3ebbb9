/*
 * Downloads apk files on a thread pool, keyed by package name, and keeps each task's url, target
 * path, progress and status in a shared map. downloadApk creates a task and starts it, and pause
 * sets a flag that the download loop checks between reads. keepOn restarts a paused or failed task
 * with a Range request from the bytes already on disk. Status becomes done, pause or error only
 * after the worker closes the file, and getAllTaskInfo reports a JSON snapshot of all tasks.
 */
package com.bg.sdk.common.download;

import android.content.Context;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bigun.http.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * apk下载管理：下载、暂停、断点续传、安装
 */
public class BGDownloadManager {
    private static BGDownloadManager instance;
    //任务id（包名） -> 任务
    private final Map<String, Task> tasks = new LinkedHashMap<>();

    /**
     * One download's state. The map keeps tasks in the order their package first appeared, and a
     * new download of the same package replaces the entry in place.
     */
    private static class Task {
        String id;
        String url;
        String windowId;
        String path;
        /**
         * Volatile because the worker thread writes progress and status while other threads read
         * them and set paused.
         */
        volatile int progress;
        volatile String status = "downloading";
        volatile boolean paused;
    }

    private BGDownloadManager() {
    }

    public static synchronized BGDownloadManager getInstance() {
        if (instance == null) {
            instance = new BGDownloadManager();
        }
        return instance;
    }

    /**
     * 下载apk，任务id为包名
     */
    public void downloadApk(String url, String windowId, String packageName) {
        Task task;
        synchronized (tasks) {
            Task old = tasks.get(packageName);
            // Only a task that is still downloading blocks a new one; a finished, paused or failed
            // task is replaced and restarted from byte 0.
            if (old != null && "downloading".equals(old.status)) {
                BGLog.d("任务正在下载：" + packageName);
                return;
            }
            Context context = BGSession.getApplicationContext();
            File dir = context.getExternalFilesDir(null);
            // Falls back to internal storage when the external files directory is unavailable; the
            // file goes into a download subfolder named after the package.
            if (dir == null) {
                dir = context.getFilesDir();
            }
            File file = new File(dir, "download/" + packageName + ".apk");
            task = new Task();
            task.id = packageName;
            task.url = url;
            task.windowId = windowId;
            task.path = file.getAbsolutePath();
            tasks.put(packageName, task);
        }
        start(task, false);
    }

    /**
     * 暂停任务，下载在下一块数据时停止
     */
    public void pause(String id) {
        Task task = getTask(id);
        // Only downloading tasks can be paused. The loop checks the flag before each read, so at
        // most one more 8 KB chunk may still be written.
        if (task != null && "downloading".equals(task.status)) {
            task.paused = true;
        }
    }

    /**
     * 继续任务，使用Range从已下载的长度续传
     */
    public void keepOn(String id) {
        Task task = getTask(id);
        if (task == null) {
            BGLog.e("没有此下载任务：" + id);
            return;
        }
        // A done task is left as it is; resuming needs status pause or error.
        if ("pause".equals(task.status) || "error".equals(task.status)) {
            task.paused = false;
            task.status = "downloading";
            start(task, true);
        }
    }

    /**
     * 所有任务信息 [{id, url, windowId, path, progress, status}]
     */
    public JSONArray getAllTaskInfo() {
        List<Task> list;
        synchronized (tasks) {
            list = new ArrayList<>(tasks.values());
        }
        JSONArray array = new JSONArray();
        for (Task t : list) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", t.id);
                obj.put("url", t.url);
                obj.put("windowId", t.windowId);
                obj.put("path", t.path);
                obj.put("progress", t.progress);
                obj.put("status", t.status);
                array.put(obj);
            } catch (Exception e) {
                BGLog.e("任务信息转换异常：" + e);
            }
        }
        return array;
    }

    /**
     * 安装apk
     */
    public void installApk(String path) {
        BGApkHelper.installAPK(path);
    }

    private Task getTask(String id) {
        synchronized (tasks) {
            return tasks.get(id);
        }
    }

    private void start(final Task task, final boolean resume) {
        // Set before the worker runs, so a second downloadApk call for the same package sees
        // downloading and returns.
        task.status = "downloading";
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download(task, resume);
            }
        });
    }

    private void download(Task task, boolean resume) {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        String endStatus = "error";
        try {
            File file = new File(task.path);
            file.getParentFile().mkdirs();
            // Only a resume uses the existing file length; a fresh start counts from 0.
            long done = resume && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // A 206 reply means the server honoured Range, so bytes are appended. A 200 reply
            // sends the whole file, so done resets to 0 and the file is overwritten.
            boolean append = code == 206;
            if (code != 200 && !append) {
                throw new Exception("下载失败，响应码：" + code);
            }
            if (!append) {
                done = 0;
            }
            long length = conn.getContentLengthLong();
            // Example: 40000 bytes on disk and a 60000-byte partial body give a total of 100000.
            // Without a length, total is -1 and progress stays unchanged until the stream ends.
            long total = length > 0 ? done + length : -1;
            in = conn.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buf = new byte[8 * 1024];
            int n;
            // Assumed finished unless the loop sees a pause or an exception replaces it with
            // error.
            endStatus = "done";
            while (true) {
                if (task.paused) {
                    endStatus = "pause";
                    break;
                }
                n = in.read(buf);
                if (n == -1) {
                    break;
                }
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // Capped at 99 while reading, so 100 appears only after the stream ends
                    // normally.
                    task.progress = (int) Math.min(99, done * 100 / total);
                }
            }
            out.flush();
            if ("done".equals(endStatus)) {
                task.progress = 100;
            }
        } catch (Exception e) {
            BGLog.e("下载异常：" + e);
            endStatus = "error";
        } finally {
            close(out);
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        //文件关闭后再更新状态，保证续传时文件长度准确
        task.status = endStatus;
        BGLog.d("下载任务 " + task.id + " 状态：" + endStatus + " 进度：" + task.progress);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
