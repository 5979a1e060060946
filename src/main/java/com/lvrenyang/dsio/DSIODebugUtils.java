/*
 * Appends log text to a file, optionally stamped with date and time, and formats bytes as hex
 * lines. Errors are printed, never thrown.
 */
package com.lvrenyang.dsio;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DSIODebugUtils
{
    protected static void logToFile(String message, String pathOfFileName)
    {
        // A null path, a null message or an empty message writes nothing.
        if (pathOfFileName == null)
        {
            return;
        }
        if (message == null)
        {
            return;
        }
        if ("".equals(message))
        {
            return;
        }
        try
        {
            File fout = new File(pathOfFileName);
            File fileParent = fout.getParentFile();
            // Parent folders and the file are created on demand.
            if (!fileParent.exists())
                fileParent.mkdirs();
            if (!fout.exists())
                fout.createNewFile();
            RandomAccessFile raf = new RandomAccessFile(fout, "rw");
            try
            {
                // Seeking to the current length makes each write an append.
                raf.seek(fout.length());
                raf.write(message.getBytes());
            }
            finally
            {
                raf.close();
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    protected static void logToFileWithDateTimeAndNewLine(String message, String pathOfFileName)
    {
        try
        {
            Date date = new Date();
            // Both parts format the same Date, so the date and time agree; each entry ends with
            // CRLF.
            logToFile(new SimpleDateFormat("yyyy-MM-dd").format(date) + " " + new SimpleDateFormat("HH:mm:ss.SSS").format(date) + ": " + message + "\r\n", pathOfFileName);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    protected static String byteArrayToHexString(byte[] bytes)
    {
        if (bytes == null)
            return "";

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < bytes.length; i++)
        {
            stringBuilder.append(String.format(Locale.CHINA, "%02X ", bytes[i]));
            // Each byte becomes two hex digits and a space, and a line break follows every 16th
            // byte and the last one, so 17 bytes give a line of 16 and a line of 1.
            if (i == bytes.length - 1 || (i % 16) == 15)
                stringBuilder.append("\r\n");
        }
        return stringBuilder.toString();
    }
}
