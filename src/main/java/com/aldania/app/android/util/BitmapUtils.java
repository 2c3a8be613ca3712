/*
 * Turns camera frames into upright Bitmaps and draws rounded text placeholders. getBitmap(Image)
 * repacks the three YUV_420_888 planes into one NV21 array, either with a direct copy when
 * areUVPlanesNV21 finds chroma already interleaved as V,U or plane by plane through unpackPlane.
 * The NV21 overload then round-trips through JPEG and has rotateBitmap rotate and mirror the
 * result. Failures on that path are logged and yield null.
 */
package com.aldania.app.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class BitmapUtils {

    public static Bitmap getBitmap(ByteBuffer data,int width,int height, int rotationDegrees) {
        // Rewind makes the copy start at index 0 whatever the caller's position, and it takes
        // every byte up to the limit, e.g. 460800 for a 640x480 NV21 frame.
        data.rewind();
        byte[] imageInBuffer = new byte[data.limit()];
        data.get(imageInBuffer, 0, imageInBuffer.length);
        try {
            YuvImage image =
                    new YuvImage(
                            imageInBuffer, ImageFormat.NV21,width
                            ,height
                             , null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width,height), 80, stream);

            Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());

            stream.close();
            // flipX is true, so the result is also mirrored left to right after rotation.
            return rotateBitmap(bmp, rotationDegrees, true, false);
        } catch (Exception e) {
            Log.e("VisionProcessorBase", "Error: " + e.getMessage());
        }
        return null;
    }

    public static Bitmap getBitmap(Image image, int rotationDegrees){
        if(image == null)   return null;
        ByteBuffer data = yuv420ThreePlanesToNV21(image.getPlanes(), image.getWidth(), image.getHeight());
        return getBitmap(data, image.getWidth(),image.getHeight(), rotationDegrees);
    }

    private static Bitmap rotateBitmap(
            Bitmap original, int rotationDegrees, boolean flipX, boolean flipY) {
        Matrix matrix = new Matrix();

        // Rotation is about the origin; Bitmap.createBitmap sizes the new bitmap to the
        // transformed bounds, so 640x480 at 90 degrees gives 480x640 with no extra translate.
        matrix.postRotate(rotationDegrees);

        matrix.postScale(flipX ? -1.0f : 1.0f, flipY ? -1.0f : 1.0f);

        Bitmap rotatedBitmap =
                Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

        // createBitmap can return the same object, so only a different one is recycled, never the
        // bitmap being returned.
        if (rotatedBitmap != original) {
            original.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * 将YUV_420_888的三个通道数据转换为NV21
     */
    private static ByteBuffer yuv420ThreePlanesToNV21(Image.Plane[] yuv420888planes, int width, int height) {
        int imageSize = width * height;
        // Y takes width*height bytes and V and U a quarter each: 640x480 gives 307200 + 153600 =
        // 460800.
        byte[] out = new byte[imageSize + 2 * (imageSize / 4)];

        if (areUVPlanesNV21(yuv420888planes, width, height)) {
            // U、V已按NV21交错
            // Y plane
            yuv420888planes[0].getBuffer().get(out, 0, imageSize);
            // V plane
            ByteBuffer vBuffer = yuv420888planes[2].getBuffer();
            // The first V byte opens the chroma block; the U buffer then supplies U0, V1, U1, ...
            // for the remaining 2*imageSize/4 - 1 bytes, completing the V,U order.
            vBuffer.get(out, imageSize, 1);
            // U plane
            ByteBuffer uBuffer = yuv420888planes[1].getBuffer();
            uBuffer.get(out, imageSize + 1, 2 * imageSize / 4 - 1);
        } else {
            unpackPlane(yuv420888planes[0], width, height, out, 0, 1);
            // U fills the odd slots after the Y block and V the even ones, both with stride 2,
            // giving NV21's V,U order.
            unpackPlane(yuv420888planes[1], width, height, out, imageSize + 1, 2);
            unpackPlane(yuv420888planes[2], width, height, out, imageSize, 2);
        }

        return ByteBuffer.wrap(out);
    }

    /**
     * 检查U、V通道是否已按NV21交错
     */
    private static boolean areUVPlanesNV21(Image.Plane[] planes, int width, int height) {
        int imageSize = width * height;

        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();

        // 备份buffer位置
        int vBufferPosition = vBuffer.position();
        int uBufferLimit = uBuffer.limit();

        // 向前挪一个字节，看看U、V是否交错
        vBuffer.position(vBufferPosition + 1);
        // Skipping V's first byte and dropping U's last leaves two equal-length views, e.g. 153598
        // bytes each for 640x480, and compareTo returns 0 only when those bytes all match.
        uBuffer.limit(uBufferLimit - 1);

        // 判断是否交错
        boolean areNV21 = (vBuffer.remaining() == (2 * imageSize / 4 - 2)) && (vBuffer.compareTo(uBuffer) == 0);

        // 恢复buffer位置
        vBuffer.position(vBufferPosition);
        uBuffer.limit(uBufferLimit);
        return areNV21;
    }

    private static void unpackPlane(Image.Plane plane, int width, int height, byte[] out, int offset, int pixelStride) {
        ByteBuffer buffer = plane.getBuffer();
        buffer.rewind();

        // Rounds up because the last row can be shorter than rowStride: limit 153599 with stride
        // 640 gives 240 rows.
        int numRow = (buffer.limit() + plane.getRowStride() - 1) / plane.getRowStride();
        if (numRow == 0) {
            return;
        }
        // A 480-high frame with 240 chroma rows gives factor 2, so a 640-wide frame yields 320
        // samples per row; the Y plane gives factor 1.
        int scaleFactor = height / numRow;
        int numCol = width / scaleFactor;

        int outputPos = offset;
        int rowStart = 0;

        for (int row = 0; row < numRow; row++) {
            int inputPos = rowStart;
            for (int col = 0; col < numCol; col++) {
                out[outputPos] = buffer.get(inputPos);
                outputPos += pixelStride;
                // The source advances by the plane's own pixel stride (1 when packed, 2 when
                // chroma is interleaved), and the output by the caller's stride.
                inputPos += plane.getPixelStride();
            }
            rowStart += plane.getRowStride();
        }
    }

    public static Drawable createRoundedPlaceholder(Context context, int cornerRadius, int bgColor, float textSize, int textColor, String text) {
        // 定义占位符的尺寸和圆角半径
        int width = 200;
        int height = 200;
        int radius = cornerRadius;

        // 创建一个空的 Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 设置圆角矩形路径
        Path path = new Path();
        RectF rect = new RectF(0, 0, width, height);
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);

        // 绘制圆角矩形
        canvas.clipPath(path);
        canvas.drawColor(bgColor);

        // 绘制文字
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor); // 设置文字颜色
        paint.setTextSize(textSize); // 设置文字大小
        paint.setTextAlign(Paint.Align.CENTER); // 设置文字居中对齐

        // 计算文字的位置
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float x = width / 2f;
        // top is negative and bottom positive, so subtracting their midpoint centres the glyphs:
        // top -30 and bottom 8 put the baseline at 100 + 11 = 111.
        float y = height / 2f - (fontMetrics.bottom + fontMetrics.top) / 2f;

        // 绘制文字
        canvas.drawText(text, x, y, paint);

        // 将 Bitmap 转换为 Drawable
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
