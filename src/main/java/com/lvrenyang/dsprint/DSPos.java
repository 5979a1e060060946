/*
 * Builds printer command byte sequences and writes them to a DSIOCommonInterface connection; the
 * command methods return true only when Write reports the full byte count. Most setters pack fixed
 * prefix bytes with caller parameters cast to one byte, and the int constants are the parameter
 * values those setters expect. The query methods first discard pending input with SkipAvailable,
 * then write a request and read the reply, retrying or polling until a timeout. The image methods
 * run a Bitmap through DSImageProcessing: grayscale conversion, binarization into a
 * boolean-per-pixel array, then conversion to raster command or data bytes.
 */
package com.lvrenyang.dsprint;

import android.graphics.Bitmap;
import android.util.Log;

import com.lvrenyang.dsio.DSIOCommonInterface;

public class DSPos {

	private static final String TAG = "DSPos";
	
	//Query Real-Time Commands
	public static byte[] QueryRTStatus(DSIOCommonInterface dsio, int timeout, int retry)
	{
		byte[] BytesToWrite = new byte[]{};
		// Makes up to retry + 1 attempts, discarding stale input before each write so an old reply
		// is not taken for this one. A full 4-byte reply returns at once and a short read tries
		// again. A failed write or a negative read count stops the loop and yields null.
		for(int i = 0; i <= retry; ++i){
			dsio.SkipAvailable();
			if(dsio.Write(BytesToWrite, 0, 12) != 12)
				break;
			byte[] response = new byte[4];
			int length = 0;
			if((length = dsio.Read(response, 0, response.length, timeout)) == response.length){
				return response;
			}
			if(length < 0)
				break;
		}
		return null;
	}
	
	/**
	 * Asks for the outcome of the job tagged with ticketNumber and polls the reply stream until
	 * the connection closes or timeout milliseconds pass. Returns true only for a matching reply
	 * whose second byte is 0x22. A 0x33 reply, a status byte with bit 0x08 set, a read error, a
	 * failed first write, an exception or running out of time all give false.
	 */
	public static boolean QueryPrintResult(DSIOCommonInterface dsio, int ticketNumber, int timeout)
	{
		boolean result = false;
		try {
			byte[] response = new byte[7];
			byte[] QueryAgainBytes = new byte[]{0x10, 0x04, 0x01};
			// The ticket number goes out little-endian in the last four bytes, e.g. 0x01020304
			// becomes 04 03 02 01; the reply carries it the same way.
			byte[] QueryBytes = new byte[]{0x1D, 0x28, 0x48, 0x06, 0x00, 0x30, 0x30,
					(byte)ticketNumber, (byte)(ticketNumber >> 8), (byte)(ticketNumber >> 16), (byte)(ticketNumber >> 24)};
			dsio.SkipAvailable();
			if(dsio.Write(QueryBytes, 0, 11) == 11)
			{
				long startTime = System.currentTimeMillis();
				while(dsio.IsOpened() && System.currentTimeMillis() - startTime <= timeout)
				{
					// Reads one byte at a time with a fixed one-second wait, so the loop can check
					// IsOpened and the overall deadline again between bytes.
					int length = dsio.Read(response, 0, 1, 1000);
					if(length < 0)
						return result;
					// No byte arrived within the second: send the short follow-up request and keep
					// polling.
					if(length == 0){
						dsio.Write(QueryAgainBytes, 0, 3);
						continue;
					}
					if(length == 1){
						if(response[0] == 0x37){
							// A reply is 7 bytes: marker 0x37, result byte 0x22 or 0x33, four
							// ticket bytes and a final byte that is only logged. If the second
							// byte is anything else the rest is not read, and replies for another
							// ticket are dropped; polling goes on in both cases.
							if(dsio.Read(response, 1, 1, timeout) == 1 && (response[1] == 0x22 || response[1] == 0x33)
									&& dsio.Read(response, 2, 5, timeout) == 5){
								// Ticket number is stored little-endian in bytes 2..5
								int number = (response[2] & 0xFF) | ((response[3] & 0xFF) << 8)
										| ((response[4] & 0xFF) << 16) | ((response[5] & 0xFF) << 24);
								if(number == ticketNumber){
									result = response[1] == 0x22;
									Log.i(TAG, String.format("Ticket Result: %02X %02X %02X %02X %02X %02X %02X",
											response[0], response[1], response[2], response[3],
											response[4], response[5], response[6]));
									return result;
								}
							}
						}else if((response[0] & 0x12) == 0x12){
							// A byte with both 0x12 bits set is handled as a status byte; it ends
							// the wait early only when bit 0x08 is also set.
							Log.i(TAG, String.format("Printer RT Status: %02X ", response[0]));
							if((response[0] & 0x08) != 0)
								return result;
						}
					}
				}
				return result;
			}
		} catch(Throwable e) {
			Log.i(TAG, e.toString());
		}
		return result;
	}
	
	//Set Peripheral Equipment Commands
	public static boolean KickDrawer(DSIOCommonInterface dsio, int PinNumber, int pulseTime, int offTime)
	{
		// Each parameter is cast to one byte, so only the low 8 bits of PinNumber, pulseTime and
		// offTime are sent.
		byte[] BytesToWrite = new byte[]{0x1B, 0x70, (byte)PinNumber, (byte)pulseTime, (byte)offTime};
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;
	}
	
	public static boolean Beep(DSIOCommonInterface dsio, int times, int timeinterval)
	{
		// timeinterval is sent in whole units of 100, truncated: 250 becomes 2 and anything below
		// 100 becomes 0. times keeps only its low 8 bits.
		byte[] BytesToWrite = new byte[]{0x1B, 0x42, (byte)times, (byte)(timeinterval/100)};
		
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;
		
	}
		
	//Cutter Commands	
	public static boolean FeedAndHalfCutPaper(DSIOCommonInterface dsio)
	{
		byte[] BytesToWrite = new byte[]{};	
		return dsio.Write(BytesToWrite, 0, 4) == 4;
	}
	
	public static boolean FullCutPaper(DSIOCommonInterface dsio)
	{
		byte[] BytesToWrite = new byte[]{};
		return dsio.Write(BytesToWrite, 0, 2) == 2;
	}
	
	public static boolean HalfCutPaper(DSIOCommonInterface dsio)
	{
		byte[] BytesToWrite = new byte[]{};
		return dsio.Write(BytesToWrite, 0, 2) == 2;
	}
	

    //Printing Initialization Commands
	public static boolean Reset(DSIOCommonInterface dsio)
	{
		byte[] BytesToWrite = new byte[]{};
		return dsio.Write(BytesToWrite, 0, 2) == 2;
	}
	
	public static boolean PrintSelfTestPage(DSIOCommonInterface dsio) 
	{
		byte[] BytesToWrite = new byte[]{};	
		return dsio.Write(BytesToWrite, 0, 2) == 2;
	}

	
	//Kanji/Kana Commands
	public static boolean SetSingleByteMode(DSIOCommonInterface dsio) 
	{
		byte[] BytesToWrite = new byte[]{};	
		return dsio.Write(BytesToWrite, 0, 2) == 2;
	}
	
	/**
	 * Values for SetCharacterSet, sent unchanged as its single parameter byte.
	 */
	public static final int CharacterSet_USA = 0;
	public static final int CharacterSet_FRANCE = 1;
	public static final int CharacterSet_GERMANY = 2;
	public static final int CharacterSet_UK = 3;
	public static final int CharacterSet_DENMARK_I = 4;
	public static final int CharacterSet_SWEDEN = 5;
	public static final int CharacterSet_ITALY = 6;
	public static final int CharacterSet_SPAIN_I = 7;
	public static final int CharacterSet_JAPAN = 8;
	public static final int CharacterSet_NORWAY = 9;
	public static final int CharacterSet_DENMARK_II = 10;
	public static final int CharacterSet_SPAIN_II = 11;
	public static final int CharacterSet_LATIN = 12;
	public static final int CharacterSet_KOREA = 13;
	public static final int CharacterSet_SLOVENIA = 14;
	public static final int CharacterSet_CHINA = 15;
	
	public static boolean SetCharacterSet(DSIOCommonInterface dsio, int char_set) 
	{
		byte[] BytesToWrite = new byte[]{0x1B, 0x52, (byte)char_set};	
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;
	}
	
	/**
	 * Values for SetCharacterCodepage, sent as its parameter byte. The numbering has gaps, so only
	 * the listed values have names here.
	 */
	public static final int CharacterCodepage_CP437 = 0;
	public static final int CharacterCodepage_KATAKANA = 1;
	public static final int CharacterCodepage_CP850 = 2;
	public static final int CharacterCodepage_CP860 = 3;
	public static final int CharacterCodepage_CP863 = 4;
	public static final int CharacterCodepage_CP865 = 5;
	public static final int CharacterCodepage_WCP1251 = 6;
	public static final int CharacterCodepage_CP866 = 7;
	public static final int CharacterCodepage_MIK = 8;
	public static final int CharacterCodepage_CP755 = 9;
	public static final int CharacterCodepage_IRAN = 10;
	public static final int CharacterCodepage_CP862 = 15;
	public static final int CharacterCodepage_WCP1252 = 16;
	public static final int CharacterCodepage_WCP1253 = 17;
	public static final int CharacterCodepage_CP852 = 18;
	public static final int CharacterCodepage_CP858 = 19;
	public static final int CharacterCodepage_IRAN_II = 20;
	public static final int CharacterCodepage_LATVIAN = 21;
	public static final int CharacterCodepage_CP864 = 22;
	public static final int CharacterCodepage_ISO_8859_1 = 23;
	public static final int CharacterCodepage_CP737 = 24;
	public static final int CharacterCodepage_WCP1257 = 25;
	public static final int CharacterCodepage_THAI = 26;
	public static final int CharacterCodepage_CP720 = 27;
	public static final int CharacterCodepage_CP855 = 28;
	public static final int CharacterCodepage_CP857 = 29;
	public static final int CharacterCodepage_WCP1250 = 30;
	public static final int CharacterCodepage_CP775 = 31;
	public static final int CharacterCodepage_WCP1254 = 32;
	public static final int CharacterCodepage_WCP1255 = 33;
	public static final int CharacterCodepage_WCP1256 = 34;
	public static final int CharacterCodepage_WCP1258 = 35;
	public static final int CharacterCodepage_ISO_8859_2 = 36;
	public static final int CharacterCodepage_ISO_8859_3 = 37;
	public static final int CharacterCodepage_ISO_8859_4 = 38;
	public static final int CharacterCodepage_ISO_8859_5 = 39;
	public static final int CharacterCodepage_ISO_8859_6 = 40;
	public static final int CharacterCodepage_ISO_8859_7 = 41;
	public static final int CharacterCodepage_ISO_8859_8 = 42;
	public static final int CharacterCodepage_ISO_8859_9 = 43;
	public static final int CharacterCodepage_ISO_8859_15 = 44;
	public static final int CharacterCodepage_THAI_2 = 45;
	public static final int CharacterCodepage_CP856 = 46;
	public static final int CharacterCodepage_CP874 = 47;
	public static final int CharacterCodepage_TCVN3 = 48;
	
	public static boolean SetCharacterCodepage(DSIOCommonInterface dsio, int char_codepage) 
	{
		byte[] BytesToWrite = new byte[]{0x1B, 0x74, (byte)char_codepage};	
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;

	}
	
	//Multi-byte Commands
	public static boolean SetMultiByteMode(DSIOCommonInterface dsio) 
	{
		byte[] BytesToWrite = new byte[]{0x1C, 0x26};
		return dsio.Write(BytesToWrite, 0, 2) == 2;
	}
	
	/**
	 * Values for SetMultiByteEncoding, sent as its parameter byte; 2 has no named constant.
	 */
	public static final int MultiByteEncoding_GBK = 0;
	public static final int MultiByteEncoding_UTF8 = 1;
	public static final int MultiByteEncoding_BIG5 = 3;
	public static final int MultiByteEncoding_ShiftJIS = 4;
	public static final int MultiByteEncoding_EUCKR = 5;
	
	public static boolean SetMultiByteEncoding(DSIOCommonInterface dsio, int Encoding) 
	{
		byte[] BytesToWrite = new byte[]{0x1B, 0x39, (byte)Encoding};
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;
	}
	
	//Text Printing Commands
	public static boolean SetAlignment(DSIOCommonInterface dsio, int alignment) 
	{	
		byte[] BytesToWrite = new byte[]{0x1B, 0x61, (byte)alignment};
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;
	}
	
	public static boolean FeedLines(DSIOCommonInterface dsio, int lines) 
	{	
		byte[] BytesToWrite = new byte[]{0x1B, 0x64, (byte)lines};
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;

	}

	public static boolean FeedDots(DSIOCommonInterface dsio, int dots) 
	{
		// The feed amount fits in one byte, so larger values are split into 255-dot commands plus
		// one remainder command. Example: 600 dots gives full 2 and part 90, so three 3-byte
		// commands (255, 255, 90) and total 9. An exact multiple such as 510 still ends with a
		// 0-dot command.
		int full = dots / 255;
		int part = dots % 255;
		
		int total = 3 * (full + 1);
		
		byte[] BytesToWrite = new byte[total];
		int offset = 0;
		
		for(int i = 0; i < full; i++){
			BytesToWrite[offset++] = 0x1B;
			BytesToWrite[offset++] = 0x4A;
			BytesToWrite[offset++] = (byte)0xFF;		
		}
		
		BytesToWrite[offset++] = 0x1B;
		BytesToWrite[offset++] = 0x4A;
		BytesToWrite[offset++] = (byte)part;
		
		return dsio.Write(BytesToWrite, 0, total) == total;
	}
	
	public static boolean FeedBackToPrintPosition(DSIOCommonInterface dsio) 
	{
		byte[] BytesToWrite = new byte[]{};
		return dsio.Write(BytesToWrite, 0, 3) == 3;
    }
	
	public static boolean FeedPaperToTearPosition(DSIOCommonInterface dsio) 
	{
		byte[] BytesToWrite = new byte[]{};			
		return dsio.Write(BytesToWrite, 0, 3) == 3;
	}
	
	public static boolean PrintText(DSIOCommonInterface dsio, String text)
	{
		// Uses the platform default charset with no command prefix, so the bytes sent depend on
		// that charset, not on the code page or multi-byte encoding set on the printer.
		byte[] BytesToWrite = text.getBytes();			
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;

	}

	//Barcode Printing Commands
	public static boolean SetBarcodeUnitWidth(DSIOCommonInterface dsio, int unit) 
	{
		byte[] BytesToWrite = new byte[]{0x1D, 0x77, (byte)unit};			
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;

	}
	
	public static boolean SetBarcodeHeight(DSIOCommonInterface dsio, int height) 
	{
		byte[] BytesToWrite = new byte[]{0x1D, 0x68, (byte)height};			
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;
		
	}
	
	public static boolean SetBarcodeReadableTextFontType(DSIOCommonInterface dsio, int font) 
	{
		byte[] BytesToWrite = new byte[]{0x1D, 0x66, (byte)font};			
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;

	}
	
	/**
	 * Values for SetBarcodeReadableTextPosition.
	 */
	public static final int BarcodeTextPrintPosition_None = 0;
	public static final int BarcodeTextPrintPosition_AboveBarcode = 1;
	public static final int BarcodeTextPrintPosition_BelowBarcode = 2;
	public static final int BarcodeTextPrintPosition_AboveAndBelowBarcode = 3;
	
	public static boolean SetBarcodeReadableTextPosition(DSIOCommonInterface dsio, int position) 
	{
		byte[] BytesToWrite = new byte[]{0x1D, 0x48, (byte)position};			
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;
	}
	
	/**
	 * Barcode type values for PrintBarcode, sent as the third command byte.
	 */
	public static final int BarcodeType_UPCA = 65;
	public static final int BarcodeType_UPCE = 66;
	public static final int BarcodeType_EAN13 = 67;
	public static final int BarcodeType_EAN8 = 68;
	public static final int BarcodeType_CODE39 = 69;
	public static final int BarcodeType_ITF = 70;
	public static final int BarcodeType_CODEBAR = 71;
	public static final int BarcodeType_CODE93 = 72;
	public static final int BarcodeType_CODE128 = 73;

	public static boolean PrintBarcode(DSIOCommonInterface dsio, int type, String data) 
	{
		// The frame is a 4-byte header (two prefix bytes, type, data length as one byte) followed
		// by the data bytes in the platform default charset. For example "12345678" with EAN8
		// yields 12 bytes with length byte 8.
		byte[] BytesToWrite = new byte[4 + data.getBytes().length];	
		
		byte[] BytesToWrite0 = new byte[]{0x1D, 0x6B, (byte)type, (byte)data.getBytes().length}; 
		
		System.arraycopy(BytesToWrite0, 0, BytesToWrite, 0, BytesToWrite0.length);
		System.arraycopy(data.getBytes(), 0, BytesToWrite, BytesToWrite0.length, data.getBytes().length);
		
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;		
	}

	/**
	 * ecc values for PrintQrcode, sent unchanged as the fifth header byte.
	 */
	public static final int QRCodeECC_L = 1;
	public static final int QRCodeECC_M = 2;
	public static final int QRCodeECC_Q = 3;
	public static final int QRCodeECC_H = 4;
	
	public static boolean PrintQrcode(DSIOCommonInterface dsio, int size, int ecc, String data)
	{
		byte[] ds = data.getBytes();
		int len = ds.length;
		// A seven-byte header comes before the data. The length takes two bytes, low byte first,
		// so 300 data bytes are encoded as 0x2C 0x01.
		byte[] BytesToWrite = new byte[len + 7];
		
		byte[] BytesToWrite0 = new byte[]{0x1D, 0x6B, 0x61, (byte)size, (byte)ecc, (byte)(len & 0xFF), (byte)((len & 0xFF00) >> 8)};
		
		System.arraycopy(BytesToWrite0, 0, BytesToWrite, 0, BytesToWrite0.length);
		System.arraycopy(ds, 0, BytesToWrite, BytesToWrite0.length, ds.length);
		
		return dsio.Write(BytesToWrite, 0, BytesToWrite.length) == BytesToWrite.length;		
	}
	
	/**
	 * Binarization choices. The image methods handle Thresholding on its own path and send every
	 * other value, ErrorDiffusion included, down the dithering path.
	 */
	public static final int ImageBinarizationMethod_Dithering = 0;
	public static final int ImageBinarizationMethod_Thresholding = 1;
	public static final int ImageBinarizationMethod_ErrorDiffusion = 2;
	
	/**
	 * Compression choices. PrintRasterImage compresses only for Level1; any other value produces
	 * uncompressed raster commands.
	 */
	public static final int ImageCompressionMethod_None = 0;
	public static final int ImageCompressionMethod_Level1 = 1;
	public static final int ImageCompressionMethod_Level2 = 2;
	
	//Image Printing Commands
	
	public static boolean PrintRasterImage(DSIOCommonInterface dsio, Bitmap bitmap, int binarize_method, int compress_method)
	{
		try{
			// Converts the bitmap to printer raster commands and sends them in one Write. Any
			// exception, such as a null bitmap, is logged and yields false.
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			
			// Width is rounded up to a multiple of 8 so each row packs into whole bytes, e.g. 385
			// becomes 392. getPixels uses the padded width as its stride, so the extra columns of
			// each row keep the zero a new int array starts with.
			w = (w + 7) / 8 * 8;
			
			int[] PixelsRGB;
			
			PixelsRGB = new int[w * h];
			
			bitmap.getPixels(PixelsRGB, 0, w, 0, 0, bitmap.getWidth(), bitmap.getHeight());
			
			// Grayscale comes first, then each pixel becomes a boolean in the same row-major w * h
			// layout that the raster converters read.
			byte[] PixelsGray = DSImageProcessing.GrayImage(PixelsRGB);
			boolean[] pixels = new boolean[w * h];
			byte[] imageResult;
			
			switch(binarize_method)
			{
				case ImageBinarizationMethod_Dithering:
				default:
				{
					DSImageProcessing.format_K_dither16x16(w, h, PixelsGray, pixels);
					break;
				}
				case ImageBinarizationMethod_Thresholding:
				{
					DSImageProcessing.format_K_threshold(w, h, PixelsGray, pixels);
					break;
				}
			}
				
			switch(compress_method)
			{
				case ImageCompressionMethod_None:
				default:
				{
					imageResult = DSImageProcessing.Image1ToRasterCmd(w, h, pixels);
					break;
				}
				case ImageCompressionMethod_Level1:
				{
					imageResult = DSImageProcessing.eachLinePixToCompressCmd(pixels, w);
					break;
				}
			}
						
			// The whole image goes out in a single Write, so success means every byte of the
			// command stream was accepted.
			return dsio.Write(imageResult, 0, imageResult.length) == imageResult.length;
			
		} catch(Throwable e) {
			Log.e(TAG, e.toString());
			return false;
		}

	}
	
	public static byte[] GetRasterData(Bitmap bitmap, int binarize_method)
	{
		// Same conversion as PrintRasterImage up to binarization, but it returns raster data from
		// Image1ToRasterData instead of sending commands, and null on any exception.
		try{
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			
			w = (w + 7) / 8 * 8;
			
			int[] PixelsRGB;
			
			PixelsRGB = new int[w * h];
			
			bitmap.getPixels(PixelsRGB, 0, w, 0, 0, bitmap.getWidth(), bitmap.getHeight());
			
			byte[] PixelsGray = DSImageProcessing.GrayImage(PixelsRGB);
			boolean[] pixels = new boolean[w * h];
			
			switch(binarize_method)
			{
				case ImageBinarizationMethod_Dithering:
				default:
				{
					DSImageProcessing.format_K_dither16x16(w, h, PixelsGray, pixels);
					break;
				}
				case ImageBinarizationMethod_Thresholding:
				{
					DSImageProcessing.format_K_threshold(w, h, PixelsGray, pixels);
					break;
				}
			}
			
			return DSImageProcessing.Image1ToRasterData(w, h, pixels);
			
		} catch(Throwable e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

}
