/*
 * Shrinks a photo for upload. compressImage decodes the file at a reduced size, using the sample
 * size from calculateInSampleSize with a 720x1080 target. It turns the image upright by the EXIF
 * orientation angle and writes it as a JPEG at quality 50 into the feedback image folder, then
 * returns that new path. If decoding or writing fails, it returns the original path instead. Sizes
 * before and after are logged through Logger2 under logTag.
 */
package com.eldatia.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 */

public class BitmapUtil {
    private static String photoFolderName = "PMSManagerPhoto";
    private static String logTag = "BitmapUtil";

    /*
    获取要压缩图片的角度
    */
    public static int getExifRotation(String imgpath) {
        // Converts the EXIF orientation tag into a clockwise angle in degrees. A missing tag is
        // read as normal and gives 0; any other value, such as a mirrored orientation, also gives
        // 0; a file that cannot be read returns 0 after printing the stack trace.
        try {
            ExifInterface exif = new ExifInterface(imgpath);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int digree = 0;
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
            return digree;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /*
    按角度旋转图片
    */
    public static Bitmap rotateBitmap(int digree, Bitmap mbitmap) {
        if (mbitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(digree);
            // createBitmap with a rotation matrix returns a new bitmap whose width and height swap
            // for 90 and 270 degrees; the filter flag smooths the resampling. A null input is
            // returned unchanged.
            mbitmap = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(), mbitmap.getHeight(), m, true);
        }
        return mbitmap;
    }

    /*
    返回压缩后图片文件路径
    */
    public static String compressImage(Context context, String imgpath){
        // The output name is the hex form of the source path's hashCode; for example, a hash of
        // 255 gives "ff.jpg". Source paths with equal hashes share one output file.
        String imgpath_Result = new File(FileManager.getInstance().getFeedbackImgDir(context),
                Integer.toHexString(imgpath.hashCode()) + ".jpg").getPath();

        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(imgpath);
        if (bitmap == null) {
            return imgpath;
        }
        // The angle is read from the source file, because the decoded bitmap carries no EXIF data.
        int digree = BitmapUtil.getExifRotation(imgpath);
        Logger2.getInstance().log(logTag, "等比例缩放文件大小：" + bitmap.getByteCount());
        if (digree != 0) {
            bitmap = BitmapUtil.rotateBitmap(digree, bitmap);
        }
        File imgfile = new File(imgpath_Result);
        try {
            // Each source path has its own file in the feedback folder; a second compression of it
            // replaces the first.
            if (!imgfile.exists()) {
                imgfile.getParentFile().mkdirs();
            } else {
                imgfile.delete();
            }
            FileOutputStream fos;
            fos = new FileOutputStream(imgfile);
            // getByteCount logged after this is the in-memory bitmap size, not the file size; the
            // file's length is logged once the stream is closed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();
            Logger2.getInstance().log(logTag, "压缩后文件大小bm：" + bitmap.getByteCount());
        } catch (Exception e) {
            e.printStackTrace();
            return imgpath;
        }
        Logger2.getInstance().log(logTag, "压缩后文件大小：" + new File(imgpath_Result).length());
        return new File(imgpath_Result).getPath();

    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, fills only outWidth and
     * outHeight. The sample size is computed from those, and the second pass decodes the pixels at
     * that reduction. It returns null when the file cannot be decoded, and compressImage checks
     * for that.
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, 720, 1080);
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(pathName, options);
        return bm;
    }

    /**
     * Example: a 4000x3000 source gives heightRatio round(3000/1080)=3 and widthRatio
     * round(4000/720)=6. The smaller, 3, is returned. An image within 720x1080 on both sides keeps
     * 1. A ratio below 1.5 rounds to 1, so no reduction happens.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
