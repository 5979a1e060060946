/*
 * Holds the source image, the detection box and the C/T line settings that the algorithm reads. It
 * offers one-pixel nudges for the box and lines, each clamped to stay in range. It also renders an
 * annotated preview or the cropped box, which is the image the analysis consumes.
 */
package com.lvrenyang.dsfda.dsfdaccd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DSJTJDetectTCPara {
    public Bitmap bitmap;

    /**
     * Box position and size are in source-bitmap pixels.
     */
    public int box_x;
    public int box_y;
    public int box_width;
    public int box_height;

    /**
     * Line offsets are columns measured from the box's left edge, as the preview draws them at
     * box_x + offset.
     */
    public int line_c_width;
    public int line_c_offset;

    public int line_t_width;
    public int line_t_offset;

    //C线左移
    public void lineCMoveLeft()
    {
        // Every move method does nothing until a bitmap is set.
        if (bitmap == null) {
            return;
        }

        // Keeps the offset at least one line width from the box's left edge.
        if (--line_c_offset < line_c_width) {
            line_c_offset = line_c_width;
        }

        // The right-edge clamp runs last, so it decides the offset when the box is narrower than
        // twice the line width.
        if ((line_c_offset + line_c_width) > box_width) {
            line_c_offset = box_width - line_c_width;
        }
    }

    //C线右移
    public void lineCMoveRight()
    {
        if (bitmap == null) {
            return;
        }

        if (++line_c_offset < line_c_width) {
            line_c_offset = line_c_width;
        }

        if ((line_c_offset + line_c_width) > box_width) {
            line_c_offset = box_width - line_c_width;
        }
    }

    //T线左移
    public void lineTMoveLeft()
    {
        if (bitmap == null) {
            return;
        }

        if (--line_t_offset < line_t_width) {
            line_t_offset = line_t_width;
        }

        if ((line_t_offset + line_t_width) > box_width) {
            line_t_offset = box_width - line_t_width;
        }
    }

    //T线右移
    public void lineTMoveRight()
    {
        if (bitmap == null) {
            return;
        }

        if (++line_t_offset < line_t_width) {
            line_t_offset = line_t_width;
        }

        if ((line_t_offset + line_t_width) > box_width) {
            line_t_offset = box_width - line_t_width;
        }
    }

    //检测框上移
    public void boxMoveUp()
    {
        if (bitmap == null) {
            return;
        }

        // Box moves clamp the top-left corner to 0 first, then keep the far edge within the
        // bitmap; the second clamp takes precedence.
        if (--box_y < 0) {
            box_y = 0;
        }

        if ((box_y + box_height) > bitmap.getHeight()) {
            box_y = bitmap.getHeight() - box_height;
        }
    }

    //检测框下移
    public void boxMoveDown()
    {
        if (bitmap == null) {
            return;
        }

        if (++box_y < 0) {
            box_y = 0;
        }

        if ((box_y + box_height) > bitmap.getHeight()) {
            box_y = bitmap.getHeight() - box_height;
        }
    }

    //检测框左移
    public void boxMoveLeft()
    {
        if (bitmap == null) {
            return;
        }

        if (--box_x < 0) {
            box_x = 0;
        }

        if ((box_x + box_width) > bitmap.getWidth()) {
            box_x = bitmap.getWidth() - box_width;
        }
    }

    //检测框右移
    public void boxMoveRight()
    {
        if (bitmap == null) {
            return;
        }

        if (++box_x < 0) {
            box_x = 0;
        }

        if ((box_x + box_width) > bitmap.getWidth()) {
            box_x = bitmap.getWidth() - box_width;
        }
    }

    /**
     * 查看检测图像预览图
     *
     * 检测图像预览图为原始大图，标注有 T/C 线位置以及检测框用于原始检测用途且尚未自动微调过的图片
     */
    public static Bitmap createDetectionPreviewBitmap(DSJTJDetectTCPara para) {
        Bitmap bitmap = para.bitmap;

        // Draws onto a new ARGB copy, so the source bitmap is not altered.
        Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();

        canvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);

        // The C line is drawn in red and the T line in blue, each spanning the full box height at
        // box_x plus its offset.
        canvas.drawLine(para.box_x + para.line_c_offset, (float) para.box_y, (float) (para.box_x + para.line_c_offset), (float) (para.box_y + para.box_height), paint);

        paint.setColor(Color.BLUE);

        canvas.drawLine(para.box_x + para.line_t_offset, (float) para.box_y, (float) (para.box_x + para.line_t_offset), (float) (para.box_y + para.box_height), paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        // The box outline is drawn white in stroke style so the strip inside stays visible.
        canvas.drawRect(para.box_x, para.box_y, (float) (para.box_x + para.box_width), (float) (para.box_y + para.box_height), paint);

        return dstBitmap;
    }

    public Bitmap createDetectionPreviewBitmap() {
        return createDetectionPreviewBitmap(this);
    }

    /**
     * 查看裁切后 TC 图像
     *
     * 裁切后 TC 图像为原始大图，裁切之后的小图，用于计算过程的小图
     */
    public static Bitmap cropDetectionBoxBitmap(DSJTJDetectTCPara para)
    {
        Bitmap bitmap = para.bitmap;

        // The crop is a fresh box-sized ARGB bitmap, and any part of the box outside the source
        // stays transparent, which the gray conversion treats as white.
        Bitmap dstBitmap = Bitmap.createBitmap(para.box_width, para.box_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();

        // Shifting the source by minus the box origin lands the box's top-left pixel at (0, 0).
        canvas.drawBitmap(bitmap, -para.box_x, -para.box_y, paint);

        return dstBitmap;
    }

    public Bitmap cropDetectionBoxBitmap() {
        return cropDetectionBoxBitmap(this);
    }
}
