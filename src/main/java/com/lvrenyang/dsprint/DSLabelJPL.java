package com.lvrenyang.dsprint;

import android.graphics.Bitmap;
import android.util.Log;

import com.lvrenyang.dsio.DSIOCommonInterface;

/**
 * This class <code>DSLabelJPL</code> encapsulates DSLabelJPL commands.
 * With this class, you can program and send label job to label printers that support DSLabelJPL.
 */
public class DSLabelJPL {
	private static final String TAG = "";
	
	/**
	 * Normal Text Style.
	 * */
	public static final int TEXTSTYLE_NORMAL = 0x0000;
	
	/**
	 * The Font Width Enlargement Factor set to 0.
	 * */
	public static final int TEXTSTYLE_WIDTH_ENLARGEMENT_FACTOR_0 = 0x0000;
	
	/**
	 * The Font Width Enlargement Factor set to 1.
	 * */
	public static final int TEXTSTYLE_WIDTH_ENLARGEMENT_FACTOR_1 = 0x0100;
	
	/**
	 * The Font Width Enlargement Factor set to 2.
	 * */
	public static final int TEXTSTYLE_WIDTH_ENLARGEMENT_FACTOR_2 = 0x0200;
	
	/**
	 * The Font Width Enlargement Factor set to 3.
	 * */
	public static final int TEXTSTYLE_WIDTH_ENLARGEMENT_FACTOR_3 = 0x0300;
	
	/**
	 * The Font Width Enlargement Factor set to 4.
	 * */
	public static final int TEXTSTYLE_WIDTH_ENLARGEMENT_FACTOR_4 = 0x0400;
	
	/**
	 * The Font Width Enlargement Factor set to 5.
	 * */
	public static final int TEXTSTYLE_WIDTH_ENLARGEMENT_FACTOR_5 = 0x0500;
	
	/**
	 * The Font Width Enlargement Factor set to 6.
	 * */
	public static final int TEXTSTYLE_WIDTH_ENLARGEMENT_FACTOR_6 = 0x0600;
	
	/**
	 * The Font Width Enlargement Factor set to 7.
	 * */
	public static final int TEXTSTYLE_WIDTH_ENLARGEMENT_FACTOR_7 = 0x0700;
	
	/**
	 * The Font Height Enlargement Factor set to 0.
	 * */
	public static final int TEXTSTYLE_HEIGHT_ENLARGEMENT_FACTOR_0 = 0x0000;
	
	/**
	 * The Font Height Enlargement Factor set to 1.
	 * */
	public static final int TEXTSTYLE_HEIGHT_ENLARGEMENT_FACTOR_1 = 0x1000;
	
	/**
	 * The Font Height Enlargement Factor set to 2.
	 * */
	public static final int TEXTSTYLE_HEIGHT_ENLARGEMENT_FACTOR_2 = 0x2000;
	
	/**
	 * The Font Height Enlargement Factor set to 3.
	 * */
	public static final int TEXTSTYLE_HEIGHT_ENLARGEMENT_FACTOR_3 = 0x3000;
	
	/**
	 * The Font Height Enlargement Factor set to 4.
	 * */
	public static final int TEXTSTYLE_HEIGHT_ENLARGEMENT_FACTOR_4 = 0x4000;
	
	/**
	 * The Font Height Enlargement Factor set to 5.
	 * */
	public static final int TEXTSTYLE_HEIGHT_ENLARGEMENT_FACTOR_5 = 0x5000;
	
	/**
	 * The Font Height Enlargement Factor set to 6.
	 * */
	public static final int TEXTSTYLE_HEIGHT_ENLARGEMENT_FACTOR_6 = 0x6000;
	
	/**
	 * The Font Height Enlargement Factor set to 7.
	 * */
	public static final int TEXTSTYLE_HEIGHT_ENLARGEMENT_FACTOR_7 = 0x7000;
	
	/**
	 * Text Rotate 0 Degree.
	 * */
	public static final int TEXTSTYLE_ROTATE0 = 0x0000;
	
	/**
	 * Text Rotate 90 Degree.
	 * */
	public static final int TEXTSTYLE_ROTATE90 = 0x0010;
	
	/**
	 * Text Rotate 180 Degree.
	 * */
	public static final int TEXTSTYLE_ROTATE180 = 0x0020;
	
	/**
	 * Text Rotate 270 Degree.
	 * */
	public static final int TEXTSTYLE_ROTATE270 = 0x0030;
	
	/**
	 * Bold Text Style.
	 * */
	public static final int TEXTSTYLE_BOLD = 0x0001;
	
	/**
	 * Underline Text Style.
	 * */
	public static final int TEXTSTYLE_UNDERLINE = 0x0002;
	
	/**
	 * Highlight Text Style.
	 * */
	public static final int TEXTSTYLE_HIGHLIGHT = 0x0004;
	
	/**
	 * Strikethrough Text Style.
	 * */
	public static final int TEXTSTYLE_STRIKETHROUGH = 0x0008;
	
	/**
	 * Use Thresholding Method to Convert Image to Monochrome Bitmap.
	 * */
	public static final int ImageBinarizationMethod_Thresholding = 1;
	
	/**
	 * Use Dithering Method to Convert Image to Monochrome Bitmap.
	 * */
	public static final int ImageBinarizationMethod_Dithering = 0;
	
	/**
	 * Use Error Diffusion Method to Convert Image to Monochrome Bitmap.
	 * */
	public static final int ImageBinarizationMethod_ErrorDiffusion = 2;
	
	/**
	 * This method will send a PageBegin(0x1A 0x5B) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param PageWidth - Page Width
	 * @param PageHeight - Page Height
	 * @param GapWidth - Gap Width
	 * @param GapHeight - Gap Height
	 * @param DensityAdjustment - Density Adjustment
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean PageBegin(DSIOCommonInterface dsioci,int PageWidth, int PageHeight, int GapWidth,int GapHeight, int DensityAdjustment)
	{
		byte[] cmd = new byte[] { 0x1A, 0x5B, 0x01, (byte)(PageWidth & 0xFF), (byte)((PageWidth >> 8) & 0xFF),
				(byte)(PageHeight & 0xFF), (byte)((PageHeight >> 8) & 0xFF),(byte)(GapWidth & 0xFF), (byte)((GapWidth >> 8) & 0xFF), (byte)(GapHeight & 0xFF), (byte)((GapHeight >> 8) & 0xFF), (byte)(DensityAdjustment & 0xFF) };
		return dsioci.Write(cmd, 0, cmd.length) == cmd.length;
	}
	
	/**
	 * This method will send a PageEnd command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean PageEnd(DSIOCommonInterface dsioci)
	{
		byte[] cmd = new byte[] {};
		return dsioci.Write(cmd, 0, 3) == 3;
	}
	
	/**
	 * This method will send a PagePrint command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param Count - Page Quantity
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean PagePrint(DSIOCommonInterface dsioci,int Count)
	{
		byte[] cmd = new byte[] {0x1A, 0x50, 0x00, 0x00};
		cmd[3] = (byte)(Count & 0xFF);
		return dsioci.Write(cmd, 0, 4) == 4;
	}
	
	/**
	 * This method will send a FeedLabelPaper command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean FeedLabelPaper(DSIOCommonInterface dsioci)
	{
		byte[] cmd = new byte[] {};
		return dsioci.Write(cmd, 0, 3) == 3;
	}
	
	/**
	 * This method will send a CalibrateLabelPaper command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean CalibrateLabelPaper(DSIOCommonInterface dsioci)
	{
		byte[] cmd = new byte[] {};
		return dsioci.Write(cmd, 0, 2) == 2;
	}
	
	/**
	 * This method will send a DrawPlainText(0x1A 0x54) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param X - X Coordinate
	 * @param Y - Y Coordinate
	 * @param Font - Font
	 * @param Style - Text Style
	 * @param data - Plain Text to Print
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawPlainText(DSIOCommonInterface dsioci, int X, int Y, int Font, int Style, byte[] data)
	{
		byte[] cmd = new byte[11 + data.length + 1];
		cmd[0] = 0x1A;
		cmd[1] = 0x54;
		cmd[2] = 0x01;
		cmd[3] = (byte)( X & 0xFF);
		cmd[4] = (byte)((X >> 8) & 0xFF);
		cmd[5] = (byte)( Y & 0xFF);
		cmd[6] = (byte)((Y >> 8) & 0xFF);
		cmd[7] = (byte)( Font & 0xFF);
		cmd[8] = (byte)((Font >> 8) & 0xFF);
		cmd[9] = (byte)( Style & 0xFF);
		cmd[10] = (byte)((Style >> 8) & 0xFF);
		System.arraycopy(data, 0, cmd, 11, data.length);
		cmd[cmd.length - 1] = (byte)0x00;
		return dsioci.Write(cmd, 0, cmd.length) == cmd.length;
	}
	
	/**
	 * This method will send a DrawPlainText(0x1A 0x54) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param X - X Coordinate
	 * @param Y - Y Coordinate
	 * @param Font - Font
	 * @param Style - Text Style
	 * @param str - Plain Text to Print
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawPlainText(DSIOCommonInterface dsioci, int X, int Y, int Font, int Style, String str)
	{
		dsioci.Write(new byte[]{}, 0, 5);
		return DrawPlainText(dsioci,X,Y,Font,Style,str.getBytes());
	}

	/**
	 * This method will send a DrawPlainText(0x1A 0x54) command with encoded text to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param X - X Coordinate
	 * @param Y - Y Coordinate
	 * @param Font - Font
	 * @param Style - Text Style
	 * @param str - Plain Text to Print
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawGBKText(DSIOCommonInterface dsioci, int X, int Y, int Font, int Style, String str)
	{
		dsioci.Write(new byte[]{0x1C, 0x26, 0x1B, 0x39, 0x00}, 0, 5);
		byte[] bytes = new byte[] {};
		try {
			 bytes = str.getBytes("GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DrawPlainText(dsioci,X,Y,Font,Style,bytes);
	}
	
	/**
	 * This method will send a DrawLine(0x1A 0x5C) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param X0 - X0
	 * @param Y0 - Y0
	 * @param X1 - X1
	 * @param Y1 - Y1
	 * @param LineWidth - Line Width
	 * @param LineStyle - Line Style
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawLine(DSIOCommonInterface dsioci, int X0,int Y0,int X1,int Y1,int LineWidth,int LineStyle)
	{
		byte[] cmd = new byte[] { 0x1A, 0x5C, 0x01,
				(byte)( X0 & 0xFF),
				(byte)((X0 >> 8) & 0xFF),
				(byte)( Y0 & 0xFF),
				(byte)((Y0 >> 8) & 0xFF),
				
				(byte)( X1 & 0xFF),
				(byte)((X1 >> 8) & 0xFF),
				(byte)( Y1 & 0xFF),
				(byte)((Y1 >> 8) & 0xFF),
				
				(byte)( LineWidth & 0xFF), //Line Width
				(byte)((LineWidth >> 8) & 0xFF),
				(byte)( LineStyle & 0xFF) };//Line Style
		
		return dsioci.Write(cmd, 0, cmd.length) == cmd.length;
	}
	
	/**
	 * This method will send a DrawBox(0x1A 0x26) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param X0 - left
	 * @param Y0 - top
	 * @param X1 - right
	 * @param Y1 - bottom
	 * @param Weight - Weight 
	 * @param Angle - Angle
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawBox(DSIOCommonInterface dsioci, int X0,int Y0,int X1,int Y1,int Weight,int Angle)
	{
		byte[] cmd = new byte[] { 0x1A, 0x26, 0x01,
				(byte)( X0 & 0xFF), // left
				(byte)((X0 >> 8) & 0xFF),
				(byte)( Y0 & 0xFF), // top
				(byte)((Y0 >> 8) & 0xFF),
				
				(byte)( X1 & 0xFF),	//right
				(byte)((X1 >> 8) & 0xFF),
				(byte)( Y1 & 0xFF),	//bottom
				(byte)((Y1 >> 8) & 0xFF),
				
				(byte)( Weight & 0xFF), //Weight
				(byte)((Weight >> 8) & 0xFF),
				(byte)( Angle & 0xFF) };//Angle
		
		return dsioci.Write(cmd, 0, cmd.length) == cmd.length;
	}
	
	/**
	 * This method will send a DrawRectangel(0x1A 0x2A) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param X0 - left
	 * @param Y0 - top
	 * @param X1 - right
	 * @param Y1 - bottom
	 * @param Weight - Weight
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawRectangel(DSIOCommonInterface dsioci, int X0,int Y0,int X1,int Y1,int Weight)
	{
		byte[] cmd = new byte[] { 0x1A, 0x2A, 0x00,
				(byte)( X0 & 0xFF), // left
				(byte)((X0 >> 8) & 0xFF),
				(byte)( Y0 & 0xFF), // top
				(byte)((Y0 >> 8) & 0xFF),
				
				(byte)( X1 & 0xFF),	//right
				(byte)((X1 >> 8) & 0xFF),
				(byte)( Y1 & 0xFF),	//bottom
				(byte)((Y1 >> 8) & 0xFF),
				
				(byte)( Weight & 0xFF), };//Weight
		return dsioci.Write(cmd, 0, cmd.length) == cmd.length;
	}
	
	/**
	 * This method will send a DrawBarcode(0x1A 0x30) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param X - X Coordinate
	 * @param Y - Y Coordinate
	 * @param CodeType - CodeType
	 * @param Barwidth - Barwidth
	 * @param Ratio - Ratio
	 * @param Hri - HRI Location
	 * @param data - Barcode
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawBarcode(DSIOCommonInterface dsioci, int X, int Y, int CodeType, int Barwidth, int Ratio, int Hri,byte[] data)
	{
		byte[] cmd = new byte[11 + data.length + 1];
		cmd[0] = 0x1A;
		cmd[1] = 0x30;
		cmd[2] = 0x00;
		cmd[3] = (byte)( X        & 0xFF);
		cmd[4] = (byte)((X >> 8)  & 0xFF);
		cmd[5] = (byte)( Y        & 0xFF);
		cmd[6] = (byte)((Y >> 8)  & 0xFF);
		cmd[7] = (byte)( CodeType & 0xFF);
		cmd[8] = (byte)( Barwidth & 0xFF);
		cmd[9] = (byte)( Ratio    & 0xFF);
		cmd[10] = (byte)( Hri      & 0xFF);
		System.arraycopy(data, 0, cmd, 11, data.length);
		cmd[cmd.length - 1] = (byte)0x00;
		return dsioci.Write(cmd, 0, cmd.length) == cmd.length;
	}
	
	/**
	 * This method will send a code table selection (0x1D 0x48) followed by a DrawBarcode(0x1A 0x30) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param X - X Coordinate
	 * @param Y - Y Coordinate
	 * @param CodeType - CodeType
	 * @param Barwidth - Barwidth
	 * @param Ratio - Ratio
	 * @param Hri - HRI Location
	 * @param Table - Code Table
	 * @param data - Barcode
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawBarcode(DSIOCommonInterface dsioci, int X, int Y, int CodeType, int Barwidth, int Ratio, int Hri, int Table, byte[] data)
	{
		dsioci.Write(new byte[]{0x1D,0x48,(byte)Table}, 0, 3);
		return DrawBarcode(dsioci,X,Y,CodeType,Barwidth,Ratio,Hri,data);
	}
	
	/**
	 * This method will send a DrawQRCode(0x1A 0x31) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param CodeWidth - Code Width
	 * @param CodeHeight - Code Height
	 * @param BarcodeModel - QRCode Model
	 * @param ErrorCorrectionCapacity - ECC
	 * @param Version - Version
	 * @param Mask - Mask
	 * @param data - QRCode
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawQRCode(DSIOCommonInterface dsioci, int CodeWidth,int CodeHeight,int BarcodeModel,int ErrorCorrectionCapacity,int Version,int Mask,byte[] data)
	{
		byte[] cmd = new byte[11 + data.length + 1];
		cmd[0] = 0x1A;
		cmd[1] = 0x31;
		cmd[2] = 0x00;
		cmd[3] = (byte)( BarcodeModel            & 0xFF); //BarcodeModel
		cmd[4] = (byte)( ErrorCorrectionCapacity & 0xFF); //ErrorCorrectionCapacity
		cmd[5] = (byte)( CodeWidth               & 0xFF); //CodeWidth
		cmd[6] = (byte)((CodeWidth     >> 8)     & 0xFF); //CodeWidth
		cmd[7] = (byte)( CodeHeight              & 0xFF); //CodeHeight
		cmd[8] = (byte)((CodeHeight     >> 8)    & 0xFF); //CodeHeight
		cmd[9] = (byte)( Version                 & 0xFF); //Version
		cmd[10] = (byte)( Mask                    & 0xFF);
		System.arraycopy(data, 0, cmd, 11, data.length);
		cmd[cmd.length - 1] = (byte)0x00;
		
		return dsioci.Write(cmd, 0, cmd.length) == cmd.length;
	}
	
	/**
	 * This method will send a DrawPDF417(0x1A 0x31) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param CodeWidth - Code Width
	 * @param CodeHeight - Code Height
	 * @param BarcodeModel - PDF417 Model
	 * @param ErrorCorrectionCapacity - ECC
	 * @param Column - Column
	 * @param Line - Line
	 * @param Mask - Mask
	 * @param data - PDF417
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawPDF417(DSIOCommonInterface dsioci, int CodeWidth,int CodeHeight,int BarcodeModel,int ErrorCorrectionCapacity,int Column,int Line,int Mask,byte[] data)
	{
		byte[] cmd = new byte[12 + data.length + 1];
		cmd[0] = 0x1A;
		cmd[1] = 0x31;
		cmd[2] = 0x01;
		cmd[3] = (byte)( BarcodeModel            & 0xFF); //BarcodeModel
		cmd[4] = (byte)( Column                  & 0xFF); //Column
		cmd[5] = (byte)( ErrorCorrectionCapacity & 0xFF); //ErrorCorrectionCapacity
		cmd[6] = (byte)( CodeWidth               & 0xFF); //CodeWidth
		cmd[7] = (byte)((CodeWidth     >> 8)     & 0xFF); //CodeWidth
		cmd[8] = (byte)( CodeHeight              & 0xFF); //CodeHeight
		cmd[9] = (byte)((CodeHeight     >> 8)    & 0xFF); //CodeHeight
		
		cmd[10] = (byte)( Line                  & 0xFF);
		cmd[11] = (byte)( Mask                    & 0xFF);
		System.arraycopy(data, 0, cmd, 12, data.length);
		cmd[cmd.length - 1] = (byte)0x00;
		
		return dsioci.Write(cmd, 0, cmd.length) == cmd.length;
	}

	/**
	 * This method will send a DrawBitmap(0x1A 0x21) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param X - X Coordinate
	 * @param Y - Y Coordinate
	 * @param width - Image Width
	 * @param height - Image Height
	 * @param bitmodel - Image BitModel
	 * @param data - Monochrome Bitmap Data(Raster)
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawBitmap(DSIOCommonInterface dsioci,int X, int Y, int width,int height, int bitmodel, byte[] data) {
		final int len = 13 + width * height / 8;
		byte[] cmd = new byte[len];
		cmd[0] = 0x1A;
		cmd[1] = 0x21;
		cmd[2] = 0x01;
		cmd[3] = (byte)( X         & 0xFF); //Bitmap Location X
		cmd[4] = (byte)((X >> 8)   & 0xFF); //Bitmap Location X
		cmd[5] = (byte)( Y         & 0xFF); //Bitmap Location Y
		cmd[6] = (byte)((Y >> 8)   & 0xFF); //Bitmap Location Y
		cmd[7] = (byte)( width     & 0xFF); //Bitmap Width Pixels
		cmd[8] = (byte)((width >> 8)  & 0xFF); //Bitmap Width Pixels
		cmd[9] = (byte)( height    & 0xFF); //Bitmap Height Pixels
		cmd[10] = (byte)((height >> 8) & 0xFF); //Bitmap Height Pixels
		cmd[11] = (byte)( bitmodel & 0xFF); //Bitmap Model
		cmd[12] = (byte)((bitmodel >> 8) & 0xFF); //Bitmap Model
		System.arraycopy(data, 0, cmd, 13, data.length);
		return dsioci.Write(cmd, 0, cmd.length) == cmd.length;
	}

	/**
	 * This method will send a DrawBitmap(0x1A 0x21) command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @param sx - X Coordinate
	 * @param sy - Y Coordinate
	 * @param bitmodel - Bitmap BitModel
	 * @param MonoBmp - Bitmap to print
	 * @param ImageBinarizationMethod - Binarization method; anything other than thresholding uses dithering
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DrawBitmap(DSIOCommonInterface dsioci,int sx,int sy, int bitmodel, Bitmap MonoBmp, int ImageBinarizationMethod)
	{
		Bitmap bmp = MonoBmp;
		try
		{
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// row width rounded up to a multiple of 8 pixels
			int len = bmp.getWidth() + 7;
			len = ( len / 8) * 8;
			int[] pixels = new int[len * height];
			bmp.getPixels(pixels, 0, len, 0, 0, width, height);
			byte[] k_pixels = DSImageProcessing.GrayImage(pixels);
			boolean[] SrcMatrix = new boolean[len * height];
			switch (ImageBinarizationMethod)
			{
				case ImageBinarizationMethod_Dithering: DSImageProcessing.format_K_dither16x16(len, height, k_pixels, SrcMatrix); break;
				case ImageBinarizationMethod_Thresholding: DSImageProcessing.format_K_threshold(len, height, k_pixels, SrcMatrix); break;
				default: DSImageProcessing.format_K_dither16x16(len, height, k_pixels, SrcMatrix); break;
			}
			byte[] data = DSImageProcessing.Image1ToRasterData(len, height, SrcMatrix);
			return DrawBitmap(dsioci,sx,sy,len,height,bitmodel,data);
		}
		catch(Throwable tr)
		{
			Log.e(TAG,tr.toString());
		}
		
		return false;
	}
	
	/**
	 * This method will send a EnableLabelMode command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean EnableLabelMode(DSIOCommonInterface dsioci)
	{
		byte[] cmd = new byte[] {};
		return dsioci.Write(cmd, 0, 6) == 6;
	}

	/**
	 * This method will send a DisableLabelMode command to the printer.
	 * @param dsioci - DSIOCommonInterface
	 * @return If the function succeeds, the return value is true. If the function fails, the return value is false. 
	 */
	public static boolean DisableLabelMode(DSIOCommonInterface dsioci)
	{
		byte[] cmd = new byte[] {};
		return dsioci.Write(cmd, 0, 6) == 6;
	}
}
