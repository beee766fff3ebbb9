/*
 * Provides device-side helpers for the SDK: installing a downloaded APK through a view intent,
 * checking whether a package is installed, pinning a home-screen shortcut built from a remote
 * icon, rendering the login account and password into a JPEG, and downloading a remote image into
 * the DCIM folder. Each method reads the host activity, application context or main-thread handler
 * from BGSession, so the session must be set up before any call. Network work runs off the main
 * thread, and anything that shows UI or talks to the launcher is posted back to the main handler.
 */
package com.bg.sdk.common.helper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bg.sdk.common.BGFileProvider;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGReceiver;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGUtil;
import com.bg.sdk.common.shortcut.BGShortcutManager;
import com.bg.sdk.common.shortcut.bean.BGShortcutModel;
import com.bigun.http.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * 如果 Build.VERSION.SDK_INT >= 24 ，使用FileProvider共享
 * 如果 Build.VERSION.SDK_INT <= 23 ，使用传统Uri方式获取
 */
public class BGApkHelper {

    public static final int REQUEST_CODE_APP_INSTALL = 1001;

    /**
     * Android安装
     *
     * @param path 下载文件目录
     */
    public static void installAPK(String path) {
        // 授予读权限
        setPermission(path);
        // Android 7.0 需要对intent 设置 Flags
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces every existing flag, so it must come before the N branch, which adds
        // the read-grant flag on top with addFlags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = androidNInstallApk(intent, path);
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            }
            // 启动安装
            BGSession.getMainActivity().startActivity(intent);
        } catch (Exception e) {
            // Any exception from building the URI or starting the installer ends here; it is shown
            // as a toast and reported, not rethrown.
            BGLog.toast("安装失败，获取文件路径异常");
            BGUtil.formatCrashMsgAndReport(new Exception("安装失败，获取文件路径异常", e), "EXCEPTION");
        }
    }

    /**
     * Android 7.0 安装
     */
    private static Intent androidNInstallApk(Intent intent, String path) {
        // The authority is the host package name plus ".bg.fileprovider" and has to match the
        // provider declared in the manifest, or the URI lookup fails. The read-grant flag added
        // below lets the installer open the content URI.
        File file = new File(path);
        //虽然已经在清单文件注册过这个ContentProvider,但是需要将它的协议换为content://___.android.fileProvider
        Uri uriForFile = BGFileProvider.getUriForFile(BGSession.getMainActivity(), BGSession.getMainActivity().getPackageName() + ".bg.fileprovider", file);
        //进行对读写权限的加持(Android 7.0权限认证)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //自动安装apk
        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        return intent;
    }

    //授予其他应用读权限（安装器要读），不给写权限
    private static void setPermission(String filePath) {
        // Mode 644 gives the owner read/write and everyone else read only, so the installer can
        // read the file on the file-URI path.
        String[] command = {"chmod", "644", filePath};
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            // A failed exec is only logged; installation goes on regardless.
            e.printStackTrace();
            BGLog.d("setPermission：" + e.toString());
        }
    }

    /**
     * 检查包是否存在
     *
     * @return
     */
    public static boolean checkPackInfo(String packName) {
        // Flag 0 asks for no extra package details, since only existence matters. A missing
        // package throws NameNotFoundException, which is swallowed, so packageInfo stays null and
        // the method returns false.
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = BGSession.getApplicationContext().getPackageManager();
            packageInfo = packageManager.getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    /**
     * 创建快捷方式
     *
     * @param shortcutModel
     */
    public static void createShortcut(final Context context, final BGShortcutModel shortcutModel) {
        // A null model falls back to the shortcut settings in the session's init model.
        final BGShortcutModel finalModel = shortcutModel == null ? BGSession.getInitModel().getShortcutModel() : shortcutModel;
        // Runs on the pool because the icon is fetched over the network; the launcher work is
        // handed back to the main handler.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String icon = finalModel.getIcon();
                final String shortcutId = finalModel.getPackage_name();
                final String shortcutName = finalModel.getApp_name();
                String url = finalModel.getUrl();
                // 去掉末尾的 "/"
                String tempUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
                final String shortcutUrl = tempUrl + "?tx_id=" + BGSession.getLoginInfo().getUserId()
                        + "&ad_position_id=" + BGSession.getLoginInfo().getAdPositionId();
                try {
                    // 把网络访问的代码放在这里
                    URL iconUrl = new URL(icon);
                    InputStream iconStream = iconUrl.openStream();
                    // Decodes whatever the URL returns; a body that is not an image gives null,
                    // and the shortcut is abandoned with only a log line.
                    Drawable drawable = Drawable.createFromStream(iconStream, "icon.png");
                    iconStream.close();
                    if (drawable == null) {
                        BGLog.e("快捷方式图标无法解析：" + icon);
                        return;
                    }
                    // The bitmap takes the drawable's intrinsic size. Non-opaque drawables get
                    // ARGB_8888 to keep alpha, and opaque ones get the smaller RGB_565.
                    final Bitmap finalBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(finalBitmap);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    drawable.draw(canvas);
                    // The tip UI and all ShortcutManager and launcher calls run on the main
                    // thread.
                    BGSession.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // 展示添加快捷方式提示框
                            BGShortcutManager.showAddShortcutTip();

                            // API 26 and later use pinned shortcuts; older versions fall back to
                            // the launcher's INSTALL_SHORTCUT broadcast.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ShortcutManager manager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                                // If the launcher does not support pinning, nothing is requested,
                                // although the tip has already been shown.
                                if (manager.isRequestPinShortcutSupported()) {
                                    Uri uri = Uri.parse(shortcutUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // The package name is the shortcut id, so repeated calls
                                    // target the same shortcut. createWithAdaptiveBitmap treats
                                    // the image as an adaptive icon, so the launcher masks and
                                    // crops its edges.
                                    ShortcutInfo shortcutInfo = new ShortcutInfo
                                            .Builder(context, shortcutId)
                                            .setIcon(Icon.createWithAdaptiveBitmap(finalBitmap))
                                            .setShortLabel(shortcutName)
                                            .setIntent(intent)
                                            .build();

                                    // A pin request goes out only when no pinned shortcut with
                                    // this id exists; an existing one is refreshed in place with
                                    // the new label, icon and intent.
                                    if (!isExistShortcut(shortcutId)) {
                                        // The launcher sends this broadcast to BGReceiver with
                                        // action "shortcut" once the shortcut is pinned. Request
                                        // code 0 with FLAG_UPDATE_CURRENT reuses a single
                                        // PendingIntent across calls.
                                        Intent shortcutCallbackIntent = new Intent(context, BGReceiver.class).setAction("shortcut");
                                        // 增加获取快捷方式结果的回调
                                        manager.requestPinShortcut(shortcutInfo,
                                                PendingIntent.getBroadcast(
                                                        context,
                                                        0,
                                                        shortcutCallbackIntent,
                                                        PendingIntent.FLAG_UPDATE_CURRENT
                                                ).getIntentSender());
                                    } else {
                                        manager.updateShortcuts(Arrays.asList(shortcutInfo));
                                    }
                                }


                            } else {
                                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                                // 快捷方式名称
                                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
                                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, finalBitmap);
                                // "duplicate" false asks the launcher not to add a second icon
                                // with the same name; whether it does so is up to the launcher.
                                shortcut.putExtra("duplicate", false);// 不允许重复创建

                                // The launched intent carries only the target URI as its data.
                                Intent shortCutIntent = new Intent();
                                shortCutIntent.setData(Uri.parse(shortcutUrl));
                                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
                                context.sendBroadcast(shortcut);
                            }

                            // Runs after either branch, so the bitmap is released whether or not a
                            // request was made.
                            if (finalBitmap != null && !finalBitmap.isRecycled()) {
                                finalBitmap.recycle();
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean isExistShortcut(String shortcutId) {
        // Pinned shortcuts can only be queried from API 25; on older devices this returns false.
        // shortcutId must be non-null, since equals is called on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = (ShortcutManager) BGSession.getApplicationContext().getSystemService(Context.SHORTCUT_SERVICE);
            List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
            for (ShortcutInfo info : pinnedShortcuts) {
                String id = info.getId();
                if (shortcutId.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 保存登录帐号图片
     *
     * @param username
     * @param pwd
     */
    public static boolean createAccountBitmap(String username, String pwd) {
        // The app name is used both as the title inside the image and as the prefix of each file
        // name.
        String gameName = BGDeviceHelper.getAppName(BGSession.getMainActivity());
        //定义一个View，此布局就是我们要保存成图片的布局
        final View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_account_view"), null);
        ((TextView) view.findViewById(BGUIHelper.ID("bg_game_name")))
                .setText(gameName);
        ((TextView) view.findViewById(BGUIHelper.ID("bg_game_account")))
                .setText("您的账号：" + username);
        ((TextView) view.findViewById(BGUIHelper.ID("bg_game_pwd")))
                .setText("账号密码：" + pwd);
        //以下操作是为了解决：布局中的控件大小为0
        int widthMeasureSpec = View.MeasureSpec
                .makeMeasureSpec(BGDeviceHelper.deviceWidth(BGSession.getMainActivity()),
                        View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec
                .makeMeasureSpec(BGDeviceHelper.deviceHeight(BGSession.getMainActivity()),
                        View.MeasureSpec.EXACTLY);
        // EXACTLY specs at the device width and height force the root view to full-screen size.
        // Without measure and layout, the inflated view would be 0×0 and createBitmap would reject
        // it.
        view.measure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        view.layout(0, 0, measuredWidth, measuredHeight);
        // getWidth and getHeight only become valid after the layout call above, and here they
        // equal the measured size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha channel, so the canvas is filled white first to give transparent areas
        // a white background.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try {
            /** 保存Bitmap*/
            // 1.保存在 bg 目录
            String sdkRootPath = BGSDCardHelper.FOLDER_PATH;
            // The first copy goes to the SDK folder from BGSDCardHelper. mkdirs returns false when
            // the folder already exists, and that result is ignored.
            File sdkRootFile = new File(sdkRootPath);
            sdkRootFile.mkdirs();
            // Each name is the app name plus the current time in milliseconds, as in "<app
            // name>_<millis>.jpg".
            final String sdkFilePath = sdkRootPath + "/" + gameName + "_" + System.currentTimeMillis() + ".jpg";
            File sdkFile = new File(sdkFilePath);
            sdkFile.createNewFile();
            FileOutputStream sdkOut = new FileOutputStream(sdkFilePath);
            // Quality 100 applies the least JPEG compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, sdkOut);
            sdkOut.flush();
            sdkOut.close();
            // 2.保存在 DCIM 目录
            String mediaRootPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM;
            File mediaRootFile = new File(mediaRootPath);
            mediaRootFile.mkdirs();
            // This makes a second currentTimeMillis call, so the DCIM copy may carry a later
            // timestamp than the SDK copy.
            final String mediaFilePath = mediaRootPath + "/" + gameName + "_" + System.currentTimeMillis() + ".jpg";
            File mediaFile = new File(mediaFilePath);
            mediaFile.createNewFile();
            FileOutputStream mediaOut = new FileOutputStream(mediaFilePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mediaOut);
            mediaOut.flush();
            mediaOut.close();
            // 通知相册更新
            BGSession.getMainActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mediaFilePath)));
        } catch (Exception e) {
            // A failure in either save returns false; the SDK copy may already be on disk if only
            // the DCIM step failed.
            e.printStackTrace();
            BGLog.e(e.toString());
            return false;
        } finally {
            // Runs on both success and failure, so the bitmap is freed before either return value
            // is delivered.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return true;
    }

    /**
     * 读取asset中的图片
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        // Stays null if the asset cannot be opened or decoded; callers must handle a null result.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 保存网络图片
     *
     * @param url 图片地址
     */
    public static void saveNetImage(final String url) {
        // 动态权限申请
        if (!BGDeviceHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Without the storage permission nothing is downloaded. The user is asked, and after
            // granting, saveNetImage has to be called again. Below API 23 the positive button does
            // nothing.
            new AlertDialog.Builder(BGSession.getMainActivity())
                    .setMessage("保存图片，需您开启存储权限，是否开启？")
                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                BGSession.getMainActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        }
                    }).
                    setNegativeButton("取消", null).create().show();
        } else {
            // Network and file I/O run on a fresh thread, and toasts are posted back to the main
            // handler.
            new Thread(new Runnable() {//开启一个新的线程
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        URL file = new URL(url);//创建一个URL
                        conn = (HttpURLConnection) file.openConnection();//打开网络连接
                        conn.setRequestMethod("GET");//设置请求的方式
                        // Allows 3000 ms each for connecting and reading; a timeout throws and
                        // lands in the outer catch, which only logs.
                        conn.setConnectTimeout(3000);//设置连接超时
                        conn.setReadTimeout(3000);//设置读取超时
                        conn.connect();
                        int responseCode = conn.getResponseCode();
                        // Any status other than 200 is logged, and the save is dropped without a
                        // toast.
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            BGLog.e("保存图片失败：" + responseCode);
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                        // An undecodable body returns silently, with no log or toast.
                        if (bitmap == null) {
                            return;
                        }
                        // This inner catch covers only file writing and reports failures to the
                        // user as a permission problem; network errors reach the outer catch
                        // instead.
                        try {
                            String gameName = BGDeviceHelper.getAppName(BGSession.getMainActivity());
                            String mediaRootPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM;
                            File mediaRootFile = new File(mediaRootPath);
                            mediaRootFile.mkdirs();
                            String mediaFilePath = mediaRootPath + "/" + gameName + "_" + System.currentTimeMillis() + ".jpg";
                            File mediaFile = new File(mediaFilePath);
                            mediaFile.createNewFile();
                            FileOutputStream mediaOut = new FileOutputStream(mediaFilePath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mediaOut);
                            mediaOut.flush();
                            mediaOut.close();
                            // 通知相册更新
                            BGSession.getMainActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mediaFilePath)));
                            BGLog.e("保存图片成功：" + mediaFilePath);
                            BGSession.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    BGLog.toast("图片保存成功！");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            BGSession.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    BGLog.toast("保存失败，检查权限");
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        BGLog.e("保存图片失败：" + e.toString());
                    } finally {
                        // Disconnecting in finally releases the connection on every exit,
                        // including the early returns above.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }).start();
        }
    }
}
