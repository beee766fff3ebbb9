// Stand-in for the maker's image picker library: a small working picker over MediaStore, views built in code.
package com.bigun.image;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bigun.image.model.ImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器：列出 MediaStore 中的图片（新的在前），每张一行 CheckBox（tag 为 ImageModel），
 * 底部“确定”“取消”按钮。根视图 tag 为 {@link #ROOT_TAG}。
 */
public class BigunImage {

    public static final String ROOT_TAG = "bigun_image_root";

    private final Activity activity;
    private int maxSelected = 9;

    public BigunImage(Activity activity) {
        this.activity = activity;
    }

    public void setMaxSelectedPhoto(int max) {
        this.maxSelected = max > 0 ? max : 9;
    }

    public void show(ViewGroup parent, final BigunImageListener listener) {
        final ViewGroup group = parent != null ? parent : (ViewGroup) activity.getWindow().getDecorView();
        final List<ImageModel> selected = new ArrayList<>();

        final LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setTag(ROOT_TAG);
        root.setClickable(true); // 挡住下层页面的点击

        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (final ImageModel model : queryImages()) {
            final CheckBox row = new CheckBox(activity);
            row.setText(new File(model.getPath()).getName());
            row.setTag(model);
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (!isChecked) {
                        selected.remove(model);
                        return;
                    }
                    if (selected.size() >= maxSelected) {
                        button.setChecked(false);
                        Toast.makeText(activity, "最多选择" + maxSelected + "张", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selected.add(model);
                }
            });
            rows.addView(row);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(rows);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button ok = new Button(activity);
        ok.setText("确定");
        Button cancel = new Button(activity);
        cancel.setText("取消");
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group.removeView(root);
                if (listener != null) {
                    listener.onSelectImgResult(new ArrayList<>(selected));
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group.removeView(root);
                if (listener != null) {
                    listener.onSelectImgResult(new ArrayList<ImageModel>());
                }
            }
        });

        group.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 查询 MediaStore 图片（_ID, DATA），新的在前；查询失败时为空列表 */
    private List<ImageModel> queryImages() {
        List<ImageModel> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media._ID + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(1);
                list.add(new ImageModel(c.getLong(0), path == null ? "" : path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public interface BigunImageListener {
        void onSelectImgResult(List<ImageModel> list);
    }
}
