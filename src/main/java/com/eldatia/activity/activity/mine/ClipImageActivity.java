/*
 * Decodes the picture once in onCreate, shows it, and writes a file only when the confirm button
 * is pressed; the back arrow leaves with no result set. The decoded bitmap in clipped is the state
 * that clip and save share. onCreate finishes before wiring any button when it is null, so save
 * always runs with a bitmap. A picture that cannot be opened or decoded ends the screen after a
 * toast.
 */
package com.eldatia.activity.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the picture of getData(): type 1 (round avatar) takes the centred square, type 2 keeps the
 * whole picture; scales it to at most 480 px, saves it as JPEG and returns its file Uri.
 */
public class ClipImageActivity extends BaseActivity {
    private static final int MAX_SIDE = 480;
    private Bitmap clipped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        // Without a "type" extra the square avatar crop is used.
        clipped = clip(getIntent().getData(), getIntent().getIntExtra("type", 1));
        if (clipped == null) {
            showToast("无法读取图片");
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_clip)).setImageBitmap(clipped);
        findViewById(R.id.iv_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_clip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private Bitmap clip(Uri uri, int type) {
        if (uri == null) return null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap src = BitmapFactory.decodeStream(in);
            if (src == null) return null;
            int w = src.getWidth(), h = src.getHeight();
            if (type == 1) {
                int side = Math.min(w, h);
                // For a 1200x800 picture side is 800, and the crop starts at x=(1200-800)/2=200,
                // y=0.
                src = Bitmap.createBitmap(src, (w - side) / 2, (h - side) / 2, side, side);
                w = h = side;
            }
            // Scale never exceeds 1, so small pictures are not enlarged: 800x800 gives 480/800=0.6
            // and a 480x480 result, while 300x200 stays as it is. Math.max(1, …) keeps a very thin
            // picture from rounding to a zero width or height.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
            return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        } catch (Exception e) {
            Logger2.getInstance().error("ClipImageActivity", "decode failed: " + e);
            return null;
        }
    }

    private void save() {
        File dir = getExternalFilesDir("image");
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is the fallback; the millisecond timestamp gives each save its own file name.
        if (dir == null) dir = getFilesDir();
        File out = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            clipped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            Logger2.getInstance().error("ClipImageActivity", "save failed: " + e);
            showToast("图片保存失败");
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        finish();
    }
}
