/*
 * Static accessors that keep the LP562 test label height and copy count as ints through
 * PreferencesSettings. Every getter and setter passes the fixed name from
 * GetDefaultPreferencesName together with the section "LP562Test" and its own key, so each setter
 * and its getter reach the same stored value.
 */
package com.bratatix.tools.printersetting.activitys.lp562;

import android.content.Context;

import com.bratatix.tools.printersetting.common.PreferencesSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LP562TestPreferencesSettings {
	private final static String TAG = "PreferencesSettings";

	private static String GetCurrentDatePreferencesName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date mDate = new Date();
		return "LP562.LP562TestPreferencesSettings." + format.format(mDate);
	}
	
	public static void setLabelHeight(Context context, int value) {
		// The setter and getLabelHeight share the name, section and key "LabelHeight", so a saved
		// value is what the next read returns.
		PreferencesSettings.SaveInt(context, GetDefaultPreferencesName(), "LP562Test", "LabelHeight", value);
	}
	
	public static int getLabelHeight(Context context) {
		return PreferencesSettings.ReadInt(context, GetDefaultPreferencesName(), "LP562Test", "LabelHeight", 40);
	}
	
	public static void setLabelCopies(Context context, int value) {
		PreferencesSettings.SaveInt(context, GetDefaultPreferencesName(), "LP562Test", "LabelCopies", value);
	}
	
	public static int getLabelCopies(Context context) {
		return PreferencesSettings.ReadInt(context, GetDefaultPreferencesName(), "LP562Test", "LabelCopies", 1);
	}
	
	/**
	 * The name is constant, so every accessor reads and writes the same store whenever it is
	 * called.
	 */
	private static String GetDefaultPreferencesName() {
		return "LP562.LP562TestPreferencesSettings.Default";
	}
}
