/*
 * Saves and reads typed values in a private SharedPreferences file named by prefFile. The key is
 * basePath + "/" + path, so one file can hold several groups of settings. Each Save method writes
 * with commit, and each Read method falls back to defValue when the key is absent. Any Throwable
 * is logged and swallowed, so a failed save is silent and a failed read returns defValue. For
 * example, SaveInt(ctx, "cfg", "printer", "width", 80) followed by ReadInt(ctx, "cfg", "printer",
 * "width", 0) returns 80.
 */
package com.bratatix.tools.printersetting.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferencesSettings {
    /**
     * Log tag used by every catch block in this class.
     */
    private static final String TAG = "PreferencesSettings";

    /**
     * Stores a String under the combined key; a null value is passed straight to putString.
     */
    public static void SaveString(Context context, String prefFile, String basePath, String path, String value){
        try{
            SharedPreferences sp = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Joining "printer" and "density" gives the key "printer/density"; a null basePath
            // becomes the text "null" in the key, for example "null/density".
            editor.putString((basePath+"/"+path), value);
            // commit writes synchronously and returns whether the write succeeded; that result is
            // ignored here, so callers cannot detect a failed save.
            editor.commit();
        }catch (Throwable ex){
            Log.e(TAG,ex.toString());
        }
    }
    /**
     * Reads the String saved by SaveString under the same prefFile, basePath and path.
     */
    public static String ReadString(Context context, String prefFile, String basePath, String path, String defValue){
        try{
            SharedPreferences sf = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
            // getString returns defValue when no entry exists for the combined key.
            return sf.getString((basePath+"/"+path),defValue);
        }catch (Throwable ex){
            Log.e(TAG,ex.toString());
        }
        return defValue;
    }

    /**
     * Stores an int under the combined key and commits it in the same call.
     */
    public static void SaveInt(Context context, String prefFile, String basePath, String path, int value){
        try{
            SharedPreferences sp = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt((basePath+"/"+path), value);
            editor.commit();
        }catch (Throwable ex){
            Log.e(TAG,ex.toString());
        }
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException; it is
     * caught here and defValue is returned.
     */
    public static int ReadInt(Context context, String prefFile, String basePath, String path, int defValue){
        try{
            SharedPreferences sf = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
            return sf.getInt((basePath+"/"+path),defValue);
        }catch (Throwable ex){
            Log.e(TAG,ex.toString());
        }
        return defValue;
    }

    /**
     * Stores a long, so large values such as millisecond timestamps keep their full range.
     */
    public static void SaveLong(Context context, String prefFile, String basePath, String path, long value){
        try{
            SharedPreferences sp = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong((basePath+"/"+path), value);
            editor.commit();
        }catch (Throwable ex){
            Log.e(TAG,ex.toString());
        }
    }

    /**
     * The reader and writer must agree on the type: a value saved with SaveInt is not returned by
     * ReadLong, which falls back to defValue instead.
     */
    public static long ReadLong(Context context, String prefFile, String basePath, String path, long defValue){
        try{
            SharedPreferences sf = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
            return sf.getLong((basePath+"/"+path),defValue);
        }catch (Throwable ex){
            Log.e(TAG,ex.toString());
        }
        return defValue;
    }

    /**
     * Stores a float; a double must be narrowed to float before this call.
     */
    public static void SaveFloat(Context context, String prefFile, String basePath, String path, float value){
        try{
            SharedPreferences sp = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat((basePath+"/"+path), value);
            editor.commit();
        }catch (Throwable ex){
            Log.e(TAG,ex.toString());
        }
    }

    /**
     * Returns the stored float, or defValue when the entry is missing or has the wrong type.
     */
    public static float ReadFloat(Context context, String prefFile, String basePath, String path, float defValue){
        try{
            SharedPreferences sf = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
            return sf.getFloat((basePath+"/"+path),defValue);
        }catch (Throwable ex){
            Log.e(TAG,ex.toString());
        }
        return defValue;
    }

    /**
     * Stores a boolean flag under the combined key.
     */
    public static void SaveBoolean(Context context, String prefFile, String basePath, String path, boolean value){
        try{
            SharedPreferences sp = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean((basePath+"/"+path), value);
            editor.commit();
        }catch (Throwable ex){
            Log.e(TAG,ex.toString());
        }
    }
    /**
     * Returns the stored flag, or defValue on a missing key, a type mismatch or any other failure.
     */
    public static boolean ReadBoolean(Context context, String prefFile, String basePath, String path, boolean defValue){
        try{
            SharedPreferences sf = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
            return sf.getBoolean((basePath+"/"+path),defValue);
        }catch (Throwable ex){
            Log.e(TAG,ex.toString());
        }
        return defValue;
    }



}
