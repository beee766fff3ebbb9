/*
 * A floating ImageView hint whose size and place come from the screen dimensions. It shows a
 * looping frame animation built from the files in the assets folder res, or a single drawable when
 * that folder is empty or cannot be listed. Only the one-argument constructor runs init, so views
 * built through the other constructors get no size, position or image.
 */
package com.prisara.extend.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.io.IOException;
import java.io.InputStream;

/**
 * 浮标提示
 */
public class ITXTipView extends ImageView {
    /**
     * Decor view size, read once in initDisplaySize to place the view.
     */
    private int screenWidth, screenHeight;
    /**
     * Starts at 0 and advances with the loop index in getImageDrawableList, so file k goes into
     * slot k.
     */
    private int mImageIndex = 0;
    private String[] mImages;

    public ITXTipView(Context context) {
        super(context);
        init(context);
    }

    public ITXTipView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ITXTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context) {
        int width = BGDeviceHelper.deviceWidth(context);
        int height = BGDeviceHelper.deviceHeight(context);
        int minSide = Math.min(width, height);

        // The square side is 16.7% of the shorter screen side: 1080 x 1920 gives 1080 * 167 / 1000
        // = 180 pixels in integer arithmetic.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(minSide * 167 / 1000, minSide * 167 / 1000);

        this.setLayoutParams(layoutParams);

        // Places the view 20% across and 10% down the decor view; if the decor view has not been
        // laid out yet, its size reads 0 and the view sits at the top-left.
        initDisplaySize();

        setBackground(context);
    }

    private void setBackground(Context context) {
        try {
            // If listing throws, mImages stays null and the fallback image below is used.
            mImages = context.getAssets().list("res");
        } catch (IOException e) {
            ITXLog.e(e.toString());
        }

        if(mImages == null || mImages.length <= 0) {
            this.setImageResource(BGUIHelper.drawableID("ibiguo_float_check_icon"));
            return;
        }

        Drawable[] drawables = getImageDrawableList();

        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);
        // 1000 / 40 = 25 ms per frame, about 40 frames per second, looping without end because
        // one-shot is off.
        int frameIntervalMS = 1000 / 40;

        // A file that could not be opened or decoded left a null slot and is skipped.
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                animationDrawable.addFrame(drawable, frameIntervalMS);
            }
        }

        // If every file failed to load there are no frames, and the view is left without an image.
        if (animationDrawable.getNumberOfFrames() > 0) {
            this.setImageDrawable(animationDrawable);
            // Stopping first makes start begin the loop afresh.
            animationDrawable.stop();
            animationDrawable.start();
        }
    }

    private Drawable[] getImageDrawableList() {
        // Slots line up with the listed file names, and a slot stays null when its file cannot be
        // opened or decoded.
        Drawable[] drawables = new Drawable[mImages.length];
        for (int i = 0; i < mImages.length; ++i) {
            InputStream in = null;
            try {
                in = getContext().getAssets().open("res/" + mImages[mImageIndex++]);
                drawables[i] = Drawable.createFromStream(in, null);
            } catch (IOException e) {
                ITXLog.e("open tip view error: " + e.getMessage());
            } finally {
                // The stream is closed whether or not decoding succeeded.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return drawables;
    }

    private void initDisplaySize() {
        ViewGroup decorView = (ViewGroup) ITXSession.getCurrentActivity().getWindow().getDecorView();
        screenWidth = decorView.getWidth();
        screenHeight = decorView.getHeight();

        this.setX((float) (screenWidth * 0.2));
        this.setY((float) (screenHeight * 0.1));
    }
}
