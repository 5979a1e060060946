package com.lvrenyang.dsprint;

/**
 * Image helpers for DSPos and DSLabelJPL. Pixel arrays are row-major, width w, height h. In the
 * boolean arrays true means a black dot.
 */
public class DSImageProcessing {

	/**
	 * ARGB to 8-bit luminance (0.299R + 0.587G + 0.114B), blended over white by alpha, so the
	 * transparent padding that Bitmap.getPixels leaves beyond the image width comes out white.
	 */
	public static byte[] GrayImage(int[] argb)
	{
		byte[] gray = new byte[argb.length];
		for (int i = 0; i < argb.length; ++i) {
			int c = argb[i];
			int a = (c >>> 24) & 0xFF;
			int lum = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF) + 500) / 1000;
			gray[i] = (byte)((lum * a + 255 * (255 - a) + 127) / 255);
		}
		return gray;
	}

	private static final int[][] Bayer16x16 = Bayer(16);

	// Standard recursive construction: M(2n)[y][x] = 4 * M(n)[y % n][x % n] + M(2)[y / n][x / n],
	// with M(2) = {{0, 2}, {3, 1}}. M(16) holds 0..255 once each.
	private static int[][] Bayer(int size)
	{
		final int[][] base = {{0, 2}, {3, 1}};
		int[][] m = {{0}};
		for (int n = 1; n < size; n *= 2) {
			int[][] next = new int[2 * n][2 * n];
			for (int y = 0; y < 2 * n; ++y)
				for (int x = 0; x < 2 * n; ++x)
					next[y][x] = 4 * m[y % n][x % n] + base[y / n][x / n];
			m = next;
		}
		return m;
	}

	/**
	 * Ordered dithering. A dot is black when gray < (M + 0.5) * 255 / 256, so 0 is all black and
	 * 255 all white.
	 */
	public static void format_K_dither16x16(int w, int h, byte[] gray, boolean[] pixels)
	{
		for (int y = 0; y < h; ++y)
			for (int x = 0; x < w; ++x)
				pixels[y * w + x] = 512 * (gray[y * w + x] & 0xFF) < 255 * (2 * Bayer16x16[y & 15][x & 15] + 1);
	}

	/**
	 * A dot is black when gray < 128.
	 */
	public static void format_K_threshold(int w, int h, byte[] gray, boolean[] pixels)
	{
		for (int i = 0; i < w * h; ++i)
			pixels[i] = (gray[i] & 0xFF) < 128;
	}

	/**
	 * Rows of (w + 7) / 8 bytes, MSB first, 1 = black.
	 */
	public static byte[] Image1ToRasterData(int w, int h, boolean[] pixels)
	{
		int bw = (w + 7) / 8;
		byte[] data = new byte[bw * h];
		for (int y = 0; y < h; ++y)
			for (int x = 0; x < w; ++x)
				if (pixels[y * w + x])
					data[y * bw + x / 8] |= (byte)(0x80 >> (x & 7));
		return data;
	}

	/**
	 * GS v 0 (1D 76 30 00 xL xH yL yH) followed by the raster data, x in bytes, y in dots.
	 */
	public static byte[] Image1ToRasterCmd(int w, int h, boolean[] pixels)
	{
		int bw = (w + 7) / 8;
		byte[] data = Image1ToRasterData(w, h, pixels);
		byte[] cmd = new byte[8 + data.length];
		byte[] head = new byte[]{0x1D, 0x76, 0x30, 0x00, (byte)(bw & 0xFF), (byte)((bw >> 8) & 0xFF), (byte)(h & 0xFF), (byte)((h >> 8) & 0xFF)};
		System.arraycopy(head, 0, cmd, 0, head.length);
		System.arraycopy(data, 0, cmd, head.length, data.length);
		return cmd;
	}

	/**
	 * One GS v 0 command per line (height 1), so each line stands alone. The image height is
	 * pixels.length / w.
	 */
	public static byte[] eachLinePixToCompressCmd(boolean[] pixels, int w)
	{
		int h = pixels.length / w;
		int bw = (w + 7) / 8;
		byte[] cmd = new byte[(8 + bw) * h];
		boolean[] line = new boolean[w];
		for (int y = 0; y < h; ++y) {
			System.arraycopy(pixels, y * w, line, 0, w);
			byte[] one = Image1ToRasterCmd(w, 1, line);
			System.arraycopy(one, 0, cmd, y * one.length, one.length);
		}
		return cmd;
	}
}
