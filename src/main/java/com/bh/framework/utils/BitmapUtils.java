/*
 * Static helpers that convert Android bitmaps to and from JPEG bytes and streams, write a bitmap
 * to external storage, and return transformed copies by mirroring, rotating, cropping to a
 * width-to-height ratio or scaling. Saving runs bitmap to JPEG bytes to an in-memory stream, which
 * is then copied in 1024-byte chunks into the target file. Each transform leaves its input
 * unchanged and builds its result with Bitmap.createBitmap. No state is shared between calls.
 */
package com.bh.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {


    /**
     * 将bitmap保存到外部存储根目录下的fileName路径，返回完整路径
     */

    public static String saveBitmapSD(Bitmap bitmap, String fileName) {
        // Stays null if an exception occurs before the path is built; once built, the path is
        // returned even when a later step fails, since exceptions are only printed.
        String imageFileName = null;
        try {
            InputStream is = bitmap2is(bitmap);
            long currTime = System.currentTimeMillis();
            // The name is appended to the storage root with no separator added, so fileName must
            // begin with one, for example "/pics/a.jpg".
            imageFileName = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + fileName;
            File fileDst = new File(imageFileName);
            // Creates any missing parent folders so createNewFile and the output stream can open
            // the file.
            fileDst.getParentFile().mkdirs();
            fileDst.createNewFile();
            OutputStream os = new FileOutputStream(fileDst);
            byte[] buffer = new byte[1024];
            int length = 0;
            // Copies until read signals end of stream with -1.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFileName;
    }

    /**
     * byte转bitmap
     */
    public static Bitmap byte2Bitmap(byte[] data,
                                     BitmapFactory.Options options) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // Decoding closes this stream, which wraps only the given array.
        return is2Bitmap(bais, options);
    }

    /**
     * inputStream转bitmap
     */
    public static Bitmap is2Bitmap(InputStream is,
                                   BitmapFactory.Options options) {
        Bitmap bitmap = null;
        // Options, when given, can steer decoding such as sample size or bounds-only reads; either
        // branch yields null if the data cannot be decoded.
        if (options != null) {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            bitmap = BitmapFactory.decodeStream(is);
        }
        try {
            // The stream is closed here, so callers must not reuse it afterwards.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * bitmap转inputStream
     */
    public static InputStream bitmap2is(Bitmap bitmap) {
        InputStream is = new ByteArrayInputStream(
                BitmapUtils.bitemap2byte(bitmap));
        return is;
    }

    /**
     * bitmap转byte
     */
    public static byte[] bitemap2byte(Bitmap bm) {
        byte[] bytes = null;
        // 初始化一个流对象
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // 把bitmap100%高质量压缩 到 output对象里
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            // The bytes are JPEG, so any transparency in the source bitmap is lost.
            bytes = bao.toByteArray();
            bao.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static Bitmap flipMirrorBitmap(Bitmap bitmap, int type) {
        Matrix matrix = new Matrix();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 0 水平镜像 其他 垂直镜像
        if (type == 0) {
            // Negating one axis mirrors across the other; the filtered createBitmap returns a new
            // bitmap of the same size.
            matrix.postScale(-1, 1);
        } else {
            matrix.postScale(1, -1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * 旋转Bitmap
     */
    public static Bitmap degreeBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        // The returned bitmap takes the rotated bounds, so a 90-degree turn swaps width and
        // height.
        matrix.postRotate(degree);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * * Bitmap缩放裁剪
     *
     * @param bitmap 原图
     * @param rateWH 裁剪比例(w/h)
     * @return 裁剪后的图像
     */

    public static Bitmap ImageCrop(Bitmap bitmap, float rateWH) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int clipW = w, clipH = h;
        float curRate = (float) w / h;
        // Narrower than the source's own ratio, the full height is kept and the width is narrowed.
        // Otherwise the full width is kept and the height is derived.
        if (rateWH < curRate) {
            clipW = (int) (h * rateWH);
        } else {
            clipH = (int) (w / rateWH);
        }
        Log.e("w===" + w + "    h===" + h + "   clipW=" + clipW + "   clipH="
                + clipH);
        // Both clamps keep the crop window inside the source even if the ratio arithmetic
        // overshoots.
        clipW = clipW > w ? w : clipW;
        clipH = clipH > h ? h : clipH;
        Log.w("w===" + w + "    h===" + h + "   clipW=" + clipW + "   clipH="
                + clipH);
        // Centers the window: with w=400, h=200 and rateWH=1, clipW=200 and clipH=200, so the crop
        // starts at x=100, y=0; with rateWH=4, clipH=100 and the crop starts at x=0, y=50.
        return Bitmap.createBitmap(bitmap, (w - clipW) / 2, (h - clipH) / 2,
                clipW, clipH, null, false);
    }

    /**
     * 按比例缩放图片
     *
     * @param origin 原图
     * @param ratioX 缩放比例
     * @param ratioY 缩放比例
     * @param type   Bitmap.Config图片品质
     */
    public static Bitmap small(Bitmap origin, float ratioX, float ratioY,
                               Bitmap.Config type) {
        Matrix matrix = new Matrix();
        matrix.postScale(ratioX, ratioY);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
                origin.getHeight(), matrix, true);
        // copy converts the scaled bitmap to the requested Config and returns an immutable bitmap;
        // the intermediate itself is not returned.
        return newBM.copy(type, false);

    }
}
