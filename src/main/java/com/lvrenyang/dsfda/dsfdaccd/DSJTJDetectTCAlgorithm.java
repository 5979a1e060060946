/*
 * Measures a test strip's C and T bands inside a detection box and returns their peak positions
 * and areas. Each entry point crops the box from DSJTJDetectTCPara and turns it into a per-column
 * blackness profile. AutoCT keeps the two largest-area crests and writes them back as line
 * offsets. Caculate refines both offsets and grows a region around each peak. It then fits a
 * parabola to the columns outside both regions and a chord across each region. It sums each band's
 * excess over both baselines into a DSJTJDetectTCResult. AutoCT is optional before Caculate, since
 * Caculate only reads the offsets and widths already in the parameter object.
 */
package com.lvrenyang.dsfda.dsfdaccd;

import android.graphics.Bitmap;

import java.util.List;

/**
 * T/C峰算法
 */

public class DSJTJDetectTCAlgorithm {

    /**
     * 自动确定 T/C 的位置
     * @param para
     * 输入：检测框，以及 line_c_offset、line_t_offset 的先后关系
     *
     * 返回：line_c_offset、line_t_offset，
     * 分别记录 C 峰和 T 峰的横向位置
     */

    //按峰面积筛选出两个峰，再按原有的 C/T 先后关系分配
    public static void AutoCT(DSJTJDetectTCPara para)
    {
        //得到截取区域图像中的每一列的平均灰度值
        double[] averageBlackValues = GetBitmapHorizontalAverageBlackValues(para.cropDetectionBoxBitmap());

        //取得平均灰度向量中所有的峰的位置序列，要求有且只有2个峰
        int[] peaks = FindBlackValuesPeaksFilterByArea(averageBlackValues, 2);
        // Any other outcome, including null, leaves both offsets untouched, so a failed search
        // keeps the previous positions.
        if (peaks != null && peaks.length == 2) {
            //保持原始定位中 C、T 的先后顺序
            if (para.line_c_offset <= para.line_t_offset) {
                // peaks[0] goes to whichever line had the smaller or equal offset before the call,
                // so a tie counts as C first.
                para.line_c_offset = peaks[0];
                para.line_t_offset = peaks[1];
            } else {
                para.line_t_offset = peaks[0];
                para.line_c_offset = peaks[1];
            }
        }
    }

    /**
     * 自动检测
     * @param para
     * 输入：线宽参数、line_c_width、line_t_width
     * 输入：定位参数、line_c_offset、line_t_offset
     *
     * 返回：DSJTJDetectTCResult 实例，含 2 条基线的数据；拟合失败时返回 null
     */
    public static DSJTJDetectTCResult Caculate(DSJTJDetectTCPara para) {
        //得到截取区域图像中的每一列的平均灰度值
        double[] averageBlackValues = GetBitmapHorizontalAverageBlackValues(para.cropDetectionBoxBitmap());

        //基于峰顶点，得到 C 峰的精确位置
        int C = FindBlackValuesPeakWithReferenceOffset(averageBlackValues, para.line_c_offset, para.line_c_width);

        //基于峰顶点，得到 T 峰的精确位置
        int T = FindBlackValuesPeakWithReferenceOffset(averageBlackValues, para.line_t_offset, para.line_t_width);

        //基于峰和线宽的设置，得到C、T峰的影响区域
        CrestRegion c_region = FindBlackValuesCrestRegionWithPeakLineOffset(averageBlackValues, C, para.line_c_width, 20, 50);
        // With search_radius 20 and max_radius 50, each region edge lies between 10 and 25 columns
        // from the peak, clamped to the profile.
        CrestRegion t_region = FindBlackValuesCrestRegionWithPeakLineOffset(averageBlackValues, T, para.line_t_width, 20, 50);

        //精确调整C、T峰的影响区域的边缘
        c_region.lower = FindBlackValuesTroughInRange(averageBlackValues, c_region.lower, C - 1, c_region.lower);
        // The trough search runs from the current edge up to just beside the peak, never on the
        // peak itself; with no trough there, the region edge passed in as the default is kept.
        c_region.upper = FindBlackValuesTroughInRange(averageBlackValues, C + 1, c_region.upper, c_region.upper);

        t_region.lower = FindBlackValuesTroughInRange(averageBlackValues, t_region.lower, T - 1, t_region.lower);
        t_region.upper = FindBlackValuesTroughInRange(averageBlackValues, T + 1, t_region.upper, t_region.upper);

        //利用非 C、T 峰影响区域的数据拟合二阶曲线逼近基线（二阶多项式模拟吸收度曲线）
        int tp = 0;
        // Both arrays are full length, but only the first tp entries hold data: the columns
        // outside both regions, with blackness truncated to int.
        int[] xc = new int[averageBlackValues.length];
        int[] yc = new int[averageBlackValues.length];
        for (int i = 0; i < averageBlackValues.length; i++) {
            if ((i < c_region.lower || i > c_region.upper) && (i < t_region.lower || i > t_region.upper)) {
                xc[tp] = i;
                yc[tp] = (int) averageBlackValues[i];
                tp++;
            }
        }

        // The parabola models the background without either band, so band rows never pull the
        // baseline upward.
        DSCurveFitting.FitParabolaResult fitParabolaResult = DSCurveFitting.FitParabola(tp, xc, yc);

        //求得 C、T 峰影响区域的一阶基线
        DSCurveFitting.FitLineResult fitC = DSCurveFitting.FitLine(c_region.lower, averageBlackValues[c_region.lower], c_region.upper, averageBlackValues[c_region.upper]);
        // A chord between the two edge values of each region gives a local straight baseline for
        // that band alone.
        DSCurveFitting.FitLineResult fitT = DSCurveFitting.FitLine(t_region.lower, averageBlackValues[t_region.lower], t_region.upper, averageBlackValues[t_region.upper]);

        // All three fits are built before this single check; any null fit makes the whole
        // measurement return null.
        if (fitParabolaResult == null || fitC == null || fitT == null) return null;

        //计算曲线的 C、T 峰面积
        double c_area_above_parabola = ComputeLineAreaMinusParabola(averageBlackValues, C, para.line_c_width, fitParabolaResult.a, fitParabolaResult.b, fitParabolaResult.c);
        // Areas are summed over the peak ± width/2 window, not over the wider region found above.
        double t_area_above_parabola = ComputeLineAreaMinusParabola(averageBlackValues, T, para.line_t_width, fitParabolaResult.a, fitParabolaResult.b, fitParabolaResult.c);

        //计算基线的 C、T 峰面积
        double c_area_above_baseline = ComputeLineAreaMinusBaseLine(averageBlackValues, C, para.line_c_width, fitC.s0, fitC.s1);
        double t_area_above_baseline = ComputeLineAreaMinusBaseLine(averageBlackValues, T, para.line_t_width, fitT.s0, fitT.s1);

        {
            DSJTJDetectTCResult result = new DSJTJDetectTCResult();

            // The result holds the same profile array the areas were computed from.
            result.averageBlackValues = averageBlackValues;

            result.line_c_offset = C;
            result.line_t_offset = T;
            result.line_c_width = para.line_c_width;
            result.line_t_width = para.line_t_width;

            result.range_c_lower = c_region.lower;
            result.range_c_upper = c_region.upper;
            result.range_t_lower = t_region.lower;
            result.range_t_upper = t_region.upper;

            result.curve_a = fitParabolaResult.a;
            result.curve_b = fitParabolaResult.b;
            result.curve_c = fitParabolaResult.c;

            result.c_area_above_curve = c_area_above_parabola;
            result.t_area_above_curve = t_area_above_parabola;

            result.line_c_s0 = fitC.s0;
            result.line_c_s1 = fitC.s1;
            result.line_t_s0 = fitT.s0;
            result.line_t_s1 = fitT.s1;

            result.c_area_above_line = c_area_above_baseline;
            result.t_area_above_line = t_area_above_baseline;

            return result;
        }
    }

    //内部工具方法[
    private static byte[] ARGBPixelsToGRAYPixels(int[] argbPixels) {
        // Each ARGB int becomes one unsigned gray byte; values above 127 read back negative until
        // masked with 0xff.
        byte[] grayPixels = new byte[argbPixels.length];

        for (int i = 0; i < argbPixels.length; i++) {
            int p = argbPixels[i];

            // Alpha scales to 0..1, and the luma is blended over white. A fully transparent pixel
            // gives 255, while opaque pure red gives round(0.299 × 255) = 76.
            double a = (double) (((long) p >> 24) & 0xFF) / 255;
            double r = (double) ((long) p >> 16 & 0xFF);
            double g = (double) ((long) p >> 8 & 0xFF);
            double b = (double) ((long) p & 0xFF);

            //透明部分按白色处理
            grayPixels[i] = (byte) Math.round((1 - a) * 255 + ((r * 0.299 + g * 0.587 + b * 0.114) * a));
        }

        return grayPixels;
    }

    private static int[] GetBitmapARGBPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

        // Pixels are stored row by row with stride equal to the width, so pixel (x, y) sits at x +
        // y × width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        return pixels;
    }

    private static byte[] GetBitmapGRAYPixels(Bitmap bitmap) {
        return ARGBPixelsToGRAYPixels(GetBitmapARGBPixels(bitmap));
    }

    /**
     * Builds one blackness value per column, so vertical bands become peaks along the x axis.
     */
    private static double[] GetBitmapHorizontalAverageBlackValues(Bitmap bitmap) {
        double[] averageBlackValues = new double[bitmap.getWidth()];
        byte[] pixels = GetBitmapGRAYPixels(bitmap);

        for (int i = 0; i < bitmap.getWidth(); i++) {
            double sum = 0.0;

            for (int j = 0; j < bitmap.getHeight(); j++) {
                sum += pixels[i + j * bitmap.getWidth()] & 0xff;
            }

            // Blackness is 255 minus the column's mean gray: an all-white column gives 0 and an
            // all-black column gives 255.
            averageBlackValues[i] = 255 - (sum / bitmap.getHeight());
        }

        //5 点滑动平均
        for (int i = 2; i < averageBlackValues.length - 2; i++) {
            // The smoothing runs in place, so positions i-1 and i-2 already hold smoothed values;
            // the first two and last two columns are left unsmoothed.
            averageBlackValues[i] += averageBlackValues[i - 2] + averageBlackValues[i - 1] + averageBlackValues[i + 1] + averageBlackValues[i + 2];
            averageBlackValues[i] /= 5;
        }

        return averageBlackValues;
    }

    /**
     * Climbs from the reference column toward a higher neighbour on each side, checking at most
     * width/2 steps per side, and moves only when exactly one side rises.
     */
    private static int FindBlackValuesPeakWithReferenceOffset(double[] averageBlackValues, int reference_offset, int peak_line_width) {
        //向前扫描峰到下降为止是否在范围内
        int L = reference_offset;
        double L_max = averageBlackValues[L];

        // With width 10, this checks columns ref-1 down to ref-5. The climb stops at the first
        // column that is not strictly higher, and indices outside the array or on the last column
        // are skipped.
        for (int i = reference_offset - 1; i > reference_offset - 1 - peak_line_width / 2; i--) {
            if (i < 0 || i >= averageBlackValues.length - 1) continue;
            if (averageBlackValues[i] > L_max) {
                L_max = averageBlackValues[i];
                L = i;
            } else {
                break;
            }
        }

        //向后扫描峰到下降为止是否在范围内
        int R = reference_offset;
        double R_max = averageBlackValues[R];

        for (int i = reference_offset + 1; i < reference_offset + 1 + peak_line_width / 2; i++) {
            if (i < 0 || i >= averageBlackValues.length - 1) continue;
            if (averageBlackValues[i] > R_max) {
                R_max = averageBlackValues[i];
                R = i;
            } else {
                break;
            }
        }

        // If the right climb used all width/2 steps, or both sides climbed, or neither did, the
        // reference column is kept. For example, with width 10 the right result must lie between
        // ref+1 and ref+4.
        if (L == reference_offset && R > reference_offset && R < reference_offset + peak_line_width / 2) {
            return R;
        } else if (L > reference_offset - peak_line_width / 2 && L < reference_offset && R == reference_offset) {
            return L;
        } else {
            return reference_offset;
        }
    }

    /**
     * Returns the peak columns of the `limit` largest-area crests, or null when fewer crests exist
     * or a crest yields no peak.
     */
    private static int[] FindBlackValuesPeaksFilterByArea(double[] averageBlackValues, int limit) {
        double[] slops = DSPointUtils.slops_of_series_y(averageBlackValues);
        if (slops == null || slops.length <= 0) return null;

        int start_index = 0;
        int after_end_index = slops.length;

        List<DSPointUtils.crest_range> crests = DSPointUtils.find_crests_by_slops(slops, start_index, after_end_index);
        if (crests == null) return null;

        // Drops the smallest-area crest repeatedly until only `limit` remain.
        while (crests.size() > limit) {
            DSPointUtils.remove_minimalarea_crest_in_crests(averageBlackValues, crests);
        }

        if (crests.size() == limit) {
            int[] peaks = new int[limit];
            int count = 0;

            for (int i = 0; i < limit; i++) {
                int peak = DSPointUtils.find_peak_by_crest(slops, crests.get(i));

                // A single crest without a peak discards the whole result.
                if (peak == -1) break;

                peaks[i] = peak;
                count++;
            }

            if (count == limit) {
                return peaks;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A mutable pair of edge columns, so Caculate can tighten each edge after the first estimate.
     */
    private static final class CrestRegion {
        public int lower;
        public int upper;

        public CrestRegion(int lower, int upper) {
            this.lower = lower;
            this.upper = upper;
        }
    }

    /**
     * Walks outward from the line edges (peak ± width/2) while the profile keeps falling, stopping
     * at the first rise. The result is bounded by an inner radius (t/b) and an outer one (T/B).
     */
    private static CrestRegion FindBlackValuesCrestRegionWithPeakLineOffset(double[] averageBlackValues, int peak_line_offset, int peak_line_width, int search_radius, int max_radius) {
        int t = peak_line_offset + search_radius / 2;
        int b = peak_line_offset - search_radius / 2;

        int T = peak_line_offset + max_radius / 2;
        int B = peak_line_offset - max_radius / 2;

        if (b < 0) b = 0;
        if (B < 0) B = 0;

        if (t > averageBlackValues.length - 1) t = averageBlackValues.length - 1;
        if (T > averageBlackValues.length - 1) T = averageBlackValues.length - 1;

        //峰右侧向外寻找下降结束的位置，找不到就是 t
        int upper;
        // Stops at the first column whose right neighbour is higher, at the end of the array, or
        // on reaching T.
        for (upper = peak_line_offset + peak_line_width / 2; upper < T; upper++) {
            if ((upper + 1) > averageBlackValues.length - 1) break;
            if (averageBlackValues[upper] < averageBlackValues[upper + 1]) break;
        }

        // Reaching T, or stopping inside the inner radius, counts as "no edge found" and falls
        // back to t.
        if (upper == T || upper < t) {
            upper = t;
        }

        //峰左侧向外寻找下降结束的位置，找不到就是 b
        int lower;
        for (lower = peak_line_offset - peak_line_width / 2; lower > B; lower--) {
            if ((lower - 1) < 0) break;
            if (averageBlackValues[lower] < averageBlackValues[lower - 1]) break;
        }

        // Likewise, reaching B or stopping inside the inner radius falls back to b.
        if (lower == B || lower > b) {
            lower = b;
        }

        // When only one side found a real edge, the other side is mirrored. Example: peak 100,
        // width 10, upper edge found at 115 and lower defaulted to 90 gives lower = 100 - 15 = 85.
        if (lower != b && upper == t) {
            upper = peak_line_offset + (peak_line_offset - lower);
        } else if (upper != t && lower == b) {
            lower = peak_line_offset - (upper - peak_line_offset);
        }

        // Mirroring can overshoot the outer radius, so both edges are clamped back to B..T.
        if (lower < B) lower = B;
        if (upper > T) upper = T;

        return new CrestRegion(lower, upper);
    }

    /**
     * Returns the first valley, in DSPointUtils order, lying inside the inclusive range, or -1.
     * The slopes are recomputed from the profile on each call.
     */
    private static int FindBlackValuesTroughInRange(double[] averageBlackValues, int range_lower_inclusive, int range_upper_inclusive) {
        //利用平均灰度值的斜率序列寻找谷底
        double[] slops = DSPointUtils.slops_of_series_y(averageBlackValues);
        if (slops == null || slops.length <= 0) return -1;

        int start_index = 0;
        int after_end_index = slops.length;

        List<DSPointUtils.trough_range> troughs = DSPointUtils.find_troughs_by_slops(slops, start_index, after_end_index);
        if (troughs == null || troughs.size() <= 0) return -1;

        for (int i = 0; i < troughs.size(); i++) {
            int valley = DSPointUtils.find_valley_by_trough(slops, troughs.get(i));
            if (valley != -1 && (valley >= range_lower_inclusive && valley <= range_upper_inclusive) && (valley >= 0 && valley < averageBlackValues.length)) {
                return valley;
            }
        }

        return -1;
    }

    /**
     * Same search, but returns def instead of -1, so callers can keep their previous edge.
     */
    private static int FindBlackValuesTroughInRange(double[] averageBlackValues, int range_lower_inclusive, int range_upper_inclusive, int def) {
        int trough = FindBlackValuesTroughInRange(averageBlackValues, range_lower_inclusive, range_upper_inclusive);
        if (trough != -1) {
            return trough;
        } else {
            return def;
        }
    }

    /**
     * Sums how far each column in peak ± width/2 rises above a + b·i + c·i². With width 10, that
     * is 11 columns. Columns below the curve add 0, and indices outside the profile are skipped.
     */
    private static double ComputeLineAreaMinusParabola(double[] averageBlackValues, int LineOffset, int LineWidth, double a, double b, double c) {
        double histogramSum = 0;

        for (int i = LineOffset - LineWidth / 2; i <= LineOffset + LineWidth / 2; i++) {
            if (i < 0 || i >= averageBlackValues.length) continue;

            //计算出曲线的基线的像素点灰度并视为一行（此处是列，因为水平平均为竖直方向的图像灰度序列）多个像素点的高，而 1 个像素点的宽设为 1，那么其面积即为点的灰度
            histogramSum += Math.max(0, averageBlackValues[i] - (a + b * i + c * i * i));
        }

        return histogramSum;
    }

    /**
     * Same window as the parabola version, with a straight baseline s0 + s1·i.
     */
    private static double ComputeLineAreaMinusBaseLine(double[] averageBlackValues, int LineOffset, int LineWidth, double s0, double s1) {
        double histogramSum = 0;

        for (int i = LineOffset - LineWidth / 2; i <= LineOffset + LineWidth / 2; i++) {
            if (i < 0 || i >= averageBlackValues.length) continue;

            //计算出拟合线的像素点灰度并视为一行（此处是列，因为水平平均为竖直方向的图像灰度序列）多个像素点的高，而 1 个像素点的宽设为 1，那么其面积即为点的灰度
            histogramSum += Math.max(0, averageBlackValues[i] - (s0 + i * s1));
        }

        return histogramSum;
    }

    /**
     * Sums the excess over the straight line across an explicit inclusive column range instead of
     * a peak-centred window.
     */
    private static double ComputeRangeAreaMinusBaseLine(double[] averageBlackValues, int LowerOffset, int UpperOffset, double s0, double s1) {
        double histogramSum = 0;

        for (int i = LowerOffset; i <= UpperOffset; i++) {
            if (i < 0 || i >= averageBlackValues.length) continue;

            //计算出拟合线的像素点灰度并视为一行（此处是列，因为水平平均为竖直方向的图像灰度序列）多个像素点的高，而 1 个像素点的宽设为 1，那么其面积即为点的灰度
            histogramSum += Math.max(0, averageBlackValues[i] - (s0 + i * s1));
        }

        return histogramSum;
    }
    //内部工具方法]
}
