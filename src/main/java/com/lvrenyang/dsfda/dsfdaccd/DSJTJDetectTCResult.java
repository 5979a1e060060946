/*
 * Carries what Caculate measured: the smoothed column profile, refined C/T columns and widths, and
 * each band's region. It also holds the background parabola and per-band chord lines, with areas
 * above each. createDetectionResultBitmap plots the profile with the peaks and chords and flips it
 * vertically, so higher blackness appears higher on screen.
 */
package com.lvrenyang.dsfda.dsfdaccd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class DSJTJDetectTCResult {
    //输出整列灰度值向量
    public double[] averageBlackValues;

    //C、T 线位置与线宽
    public int line_c_offset;
    /**
     * Peak columns as refined by Caculate, indexed into averageBlackValues.
     */
    public int line_t_offset;
    public int line_c_width;
    public int line_t_width;

    //C、T 峰影响区域与二阶曲线（抛物线）
    public int range_c_lower;
    public int range_c_upper;
    public int range_t_lower;
    public int range_t_upper;
    /**
     * Parabola coefficients, evaluated as curve_a + curve_b·i + curve_c·i², so curve_a is the
     * constant term.
     */
    public double curve_a;
    public double curve_b;
    public double curve_c;
    public double c_area_above_curve;
    public double t_area_above_curve;

    //一阶线（直线）
    public double line_c_s0;
    /**
     * Each chord is s0 + s1·i, so s0 is the intercept and s1 the slope.
     */
    public double line_c_s1;
    public double line_t_s0;
    public double line_t_s1;
    public double c_area_above_line;
    public double t_area_above_line;

    /**
     * 查看检测图像
     */
    public static Bitmap createDetectionResultBitmap(DSJTJDetectTCResult result) {
        // The plot is one pixel per column and 256 rows high, matching the 0..255 blackness range.
        Bitmap bitmap = Bitmap.createBitmap(result.averageBlackValues.length, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

        paint.setStrokeWidth(1);
        paint.setColor(Color.GRAY);

        // Joins neighbouring profile values with gray segments to form the curve.
        for (int i = 0; i < (result.averageBlackValues.length-1); i++) {
            canvas.drawLine(i, (float)result.averageBlackValues[i], i + 1, (float)result.averageBlackValues[i + 1], paint);
        }

        paint.setColor(Color.BLACK);
        // Vertical black markers run from the axis up to each peak's blackness.
        canvas.drawLine(result.line_t_offset, 0, result.line_t_offset, (float)result.averageBlackValues[result.line_t_offset], paint);
        canvas.drawLine(result.line_c_offset, 0, result.line_c_offset, (float)result.averageBlackValues[result.line_c_offset], paint);

        // Each region's chord is drawn between its edge values, showing the straight baseline used
        // for the line areas.
        canvas.drawLine(result.range_t_lower, (float)result.averageBlackValues[result.range_t_lower], result.range_t_upper, (float)result.averageBlackValues[result.range_t_upper], paint);
        canvas.drawLine(result.range_c_lower, (float)result.averageBlackValues[result.range_c_lower], result.range_c_upper, (float)result.averageBlackValues[result.range_c_upper], paint);

        // Canvas y grows downward, so the vertical flip puts zero blackness at the bottom.
        return invertBitmap(bitmap, false, true);
    }

    public Bitmap createDetectionResultBitmap() {
        return createDetectionResultBitmap(this);
    }

    //内部工具方法
    private static Bitmap invertBitmap(Bitmap bitmap, boolean flipLeftRight, boolean flipTopBottom) {
        Matrix m = new Matrix();
        // Scaling by -1 on an axis mirrors the image along it.
        m.postScale(flipLeftRight ? -1 : 1, flipTopBottom ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }
}
