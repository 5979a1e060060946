/*
 * Shows and edits the label section of the stored printer parameters, and sends label commands to
 * the printer. onCreate fills the two spinners from the Param_Label lists, copies stored values
 * into the views through loadSettings, registers tvInfo with PrinterFunctionUtils, and gives each
 * button its own click listener. Most buttons have a DSSet method write a command into a
 * DSByteArrayListIO backed by a list, flatten that list, and pass the bytes to
 * PrinterFunctionUtils.setParam. The two set buttons first run saveSettings and then rebuild the
 * bytes from preferences, and onPause saves as well.
 */
package com.bratatix.tools.printersetting.activitys.lp562;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.Param.ParamConfig;
import com.bratatix.tools.printersetting.activitys.Param.ParamPreferencesSettings;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.lvrenyang.dsio.DSByteArrayListIO;
import com.lvrenyang.dsprint.DSSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LP562LabelPositionSettingActivity extends AppCompatActivity {

	/**
	 * Receives status text from PrinterFunctionUtils between the addTextViewInfo call in onCreate
	 * and the removeTextViewInfo call in onDestroy.
	 */
	private TextView tvInfo;
	/**
	 * The selected position is itself the stored LabelCmdType value: saveSettings stores
	 * getSelectedItemPosition, and loadSettings passes the stored value back to setSelection.
	 */
	private Spinner spinnerLabelCmdType;
	/**
	 * saveSettings parses the selected item's text as a float, and loadSettings maps the stored
	 * float back to a position with DPIValueToLabelPositionAdjustmentDPIIndex.
	 */
	private Spinner spinnerLabelPositionAdjustmentDPI;
	/**
	 * Both offset fields hold text that saveSettings parses with Float.parseFloat, so they are not
	 * validated while the user types.
	 */
	private EditText editTextLabelPrintPositionAdjustment;
	private EditText editTextLabelTearPositionAdjustment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lp562_label_position_setting_activity_layout);
		
		tvInfo = (TextView) LP562LabelPositionSettingActivity.this.findViewById(R.id.tvInfo);
		spinnerLabelCmdType = (Spinner) LP562LabelPositionSettingActivity.this.findViewById(R.id.spinnerLabelCmdType);
		spinnerLabelPositionAdjustmentDPI = (Spinner) LP562LabelPositionSettingActivity.this.findViewById(R.id.spinnerLabelPositionAdjustmentDPI);
		editTextLabelPrintPositionAdjustment = (EditText) LP562LabelPositionSettingActivity.this.findViewById(R.id.editTextLabelPrintPositionAdjustment);
		editTextLabelTearPositionAdjustment = (EditText) LP562LabelPositionSettingActivity.this.findViewById(R.id.editTextLabelTearPositionAdjustment);
		
		// The adapters must be in place before loadSettings runs, because setSelection picks a
		// position from these lists.
		spinnerLabelCmdType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Label.GetLabelCmdTypeList()));
		spinnerLabelPositionAdjustmentDPI.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Label.GetLabelPositionAdjustmentDPIList()));

		loadSettings();

		// This registration is paired with the removeTextViewInfo call in onDestroy.
		PrinterFunctionUtils.addTextViewInfo(tvInfo);
		
		// 读取参数
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnReadParam).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The read is left entirely to PrinterFunctionUtils with the button's context, and
				// no value from this screen is used.
				PrinterFunctionUtils.readParam(v.getContext());
			}});
		
		// 开启标签模式
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnEnableLabelMode).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				// DSSet writes the command into io, which collects it in list, and after Close the
				// list is flattened into one array for setParam. The flattening runs whether or
				// not Open succeeded; if it failed, nothing was written to the list.
				List<byte[]> list = new ArrayList<byte[]>();
				DSByteArrayListIO io = new DSByteArrayListIO();
				if (io.Open(list)) {
					DSSet.Setting_Label_EnableLabelMode(io);
					io.Close();
				}
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
		// 关闭标签模式
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnDisableLabelMode).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				// Uses the same build, flatten and send steps as the enable button, with the
				// disable command.
				List<byte[]> list = new ArrayList<byte[]>();
				DSByteArrayListIO io = new DSByteArrayListIO();
				if (io.Open(list)) {
					DSSet.Setting_Label_DisableLabelMode(io);
					io.Close();
				}
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnSetLabelCmdType).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				// The command bytes are built from stored preferences, not from the views, so the
				// current view values must be saved first or the previous values would be sent.
				// The command type is a spinner position, so an offset that failed to parse does
				// not stop it.
				saveSettings();
				ParamConfig paramConfig = new ParamConfig();
				ParamPreferencesSettings.loadParamConfigLabel(context, paramConfig);
				ParamConfig.Param_Label param = paramConfig.label;			
				List<byte[]> list = new ArrayList<byte[]>();
				// Param_Label returns these setting bytes ready-made, so no DSByteArrayListIO is
				// needed, and the list only feeds the shared flattening call.
				list.add(param.GetLabelCmdTypeSettingData());
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnSetLabelPositionAdjustment).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				// Same order as above: save the views, then reload from preferences to build the
				// bytes. If an offset failed to parse, the user has been told and nothing is sent.
				if (!saveSettings()) {
					return;
				}
				ParamConfig paramConfig = new ParamConfig();
				ParamPreferencesSettings.loadParamConfigLabel(context, paramConfig);
				ParamConfig.Param_Label param = paramConfig.label;
				List<byte[]> list = new ArrayList<byte[]>();
				list.add(param.GetLabelPositionAdjustmentSettingData());
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
		// 送纸
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnFeedLabel).setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			// A fixed byte array is sent as it is, without DSSet, so every press sends the same
			// bytes.
			byte[] feedLabelOneLine = new byte[] { 0x1A, 0x0C, 0x30 };
			PrinterFunctionUtils.setParam(v.getContext(), feedLabelOneLine);
		}});
		
		// 开始反射定位
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnStudyLabelSensor_Reflect).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				List<byte[]> list = new ArrayList<byte[]>();
				DSByteArrayListIO io = new DSByteArrayListIO();
				if (io.Open(list)) {
					// Unlike the through-beam study below, this one is sent at once with setParam
					// and needs no confirmation.
					DSSet.Setting_Label_StudyLabelSensor_6CFE(io);
					io.Close();
				}
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
		// 开始对射定位
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnStudyLabelSensor_Through).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				// The user must confirm before anything is sent. The bytes go through
				// studySensorStrength rather than setParam, and Cancel closes the dialog without
				// sending.
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(R.string.dialog_prompt)
						.setMessage(R.string.label_study_label_sensor_through_hint)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								List<byte[]> list = new ArrayList<byte[]>();
								DSByteArrayListIO io = new DSByteArrayListIO();
								if (io.Open(list)) {
									DSSet.Setting_Label_StudyLabelSensor_6C00(io);
									io.Close();
								}
								byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
								PrinterFunctionUtils.studySensorStrength(context, data);
							}
						})
						.setNegativeButton(R.string.dialog_cancel, null)
						.show();
			}});
		
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnSetLabelSensorStrength).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				// The dialog layout is inflated with no parent, and its EditText is kept as final
				// so the OK handler can read it after the dialog is shown.
				View view = LP562LabelPositionSettingActivity.this.getLayoutInflater().inflate(R.layout.dialog_set_label_sensor_strength_layout, null, false);
				final EditText editTextLabelSensorStrength = (EditText) view.findViewById(R.id.editTextLabelSensorStrength);
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(R.string.dialog_prompt)
						.setView(view)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								int strength;
								try {
									// Empty or non-numeric input throws here, so the message is
									// shown and no strength is sent.
									strength = Integer.parseInt(editTextLabelSensorStrength.getText().toString());
								} catch (Throwable th) {
									Toast.makeText(context, th.toString(), Toast.LENGTH_LONG).show();
									return;
								}
								// The value is clamped to 50..90 before the byte cast. For
								// example, 30 becomes 50, 120 becomes 90 and 70 is kept, so every
								// value sent fits in a signed byte.
								strength = strength < 50 ? 50 : strength;
								strength = strength > 90 ? 90 : strength;
								List<byte[]> list = new ArrayList<byte[]>();
								DSByteArrayListIO io = new DSByteArrayListIO();
								if (io.Open(list)) {
									DSSet.Setting_Label_SetLabelSensorStrength(io, (byte)strength);
									io.Close();
								}
								byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
								PrinterFunctionUtils.setParam(context, data);
							}
						})
						.setNegativeButton(R.string.dialog_cancel, null)
						.show();
			}});
		
		// 启用标签模式取走纸卷功能
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnEnableLabelPaperTakeOut).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				List<byte[]> list = new ArrayList<byte[]>();
				DSByteArrayListIO io = new DSByteArrayListIO();
				if (io.Open(list)) {
					// Same build, flatten and send steps as the label mode buttons.
					DSSet.Setting_Label_EnableLabelPaperTakeOutFunction(io);
					io.Close();
				}
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
		// 标签机校准纸张
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnCalibrateLabelPaper).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Another fixed byte array that is sent directly rather than built by DSSet.
				byte[] calibrateLabelPaper = new byte[] { 0x1F, 0x63 };
				PrinterFunctionUtils.setParam(v.getContext(), calibrateLabelPaper);
			}});
		
		// 关闭标签模式取走纸卷功能
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnDisableLabelPaperTakeOut).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				List<byte[]> list = new ArrayList<byte[]>();
				DSByteArrayListIO io = new DSByteArrayListIO();
				if (io.Open(list)) {
					// Same steps as the enable button above, with the matching disable command.
					DSSet.Setting_Label_DisableLabelPaperTakeOutFunction(io);
					io.Close();
				}
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnEnableLabelFeedBackWhenPowerOn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				List<byte[]> list = new ArrayList<byte[]>();
				DSByteArrayListIO io = new DSByteArrayListIO();
				if (io.Open(list)) {
					// Same DSSet, flatten and setParam sequence, with the power-on feed-back
					// command.
					DSSet.Setting_Label_EnableLabelFeedBackWhenPowerOnFunction(io);
					io.Close();
				}
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnDisableLabelFeedBackWhenPowerOn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				List<byte[]> list = new ArrayList<byte[]>();
				DSByteArrayListIO io = new DSByteArrayListIO();
				if (io.Open(list)) {
					// Mirrors the enable button directly above.
					DSSet.Setting_Label_DisableLabelFeedBackWhenPowerOnFunction(io);
					io.Close();
				}
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
		// 启用上盖关闭后自动定位功能
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnEnableLabelStudyWhenCoverClose).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				List<byte[]> list = new ArrayList<byte[]>();
				DSByteArrayListIO io = new DSByteArrayListIO();
				if (io.Open(list)) {
					// Same steps, with the cover-close study command.
					DSSet.Setting_Label_EnableLabelStudyWhenCoverCloseFunction(io);
					io.Close();
				}
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
		LP562LabelPositionSettingActivity.this.findViewById(R.id.btnDisableLabelStudyWhenCoverClose).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				List<byte[]> list = new ArrayList<byte[]>();
				DSByteArrayListIO io = new DSByteArrayListIO();
				if (io.Open(list)) {
					// Mirrors the enable button directly above.
					DSSet.Setting_Label_DisableLabelStudyWhenCoverCloseFunction(io);
					io.Close();
				}
				byte[] data = DSByteArrayListIO.ByteArrayListToByteArray(list);
				PrinterFunctionUtils.setParam(context, data);
			}});
		
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		// Unregisters the same view that onCreate registered, which keeps the add and remove calls
		// balanced.
		PrinterFunctionUtils.removeTextViewInfo(tvInfo);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause keeps preferences current even when the user leaves without pressing a
		// set button. A parse failure here still shows the toast.
		saveSettings();
	}
	
	/**
	 * Copies the stored label section into the views. It is called once from onCreate, after the
	 * adapters are set.
	 */
	private void loadSettings() {
		ParamConfig paramConfig = new ParamConfig();
		ParamPreferencesSettings.loadParamConfigLabel(this, paramConfig);
		ParamConfig.Param_Label param = paramConfig.label;
		
		spinnerLabelCmdType.setSelection(param.LabelCmdType);
		spinnerLabelPositionAdjustmentDPI.setSelection(ParamConfig.Param_Label.DPIValueToLabelPositionAdjustmentDPIIndex(param.LabelPositionAdjustmentDPI));
		// Shown with two decimals and a decimal point, whatever the locale; for example, 1.5
		// appears as "1.50", which Float.parseFloat in saveSettings reads back.
		editTextLabelPrintPositionAdjustment.setText(String.format(Locale.US, "%.2f", param.LabelPrintPositionAdjustment));
		editTextLabelTearPositionAdjustment.setText(String.format(Locale.US, "%.2f", param.LabelTearPositionAdjustment));
	}
	
	/** Stores the screen; returns false, after telling the user, if a field failed to parse. */
	private boolean saveSettings() {
		// Starts from the stored label section. Any field that fails to parse keeps its stored
		// value.
		ParamConfig paramConfig = new ParamConfig();
		ParamPreferencesSettings.loadParamConfigLabel(this, paramConfig);
		ParamConfig.Param_Label param = paramConfig.label;		
		// Only the last failure is kept, so if both the DPI and an offset fail to parse, only the
		// offset error is shown.
		Throwable error = null;
		// A spinner position cannot fail to parse, so the command type is always taken from the
		// view.
		param.LabelCmdType = spinnerLabelCmdType.getSelectedItemPosition();
		
		try {
			// The selected item's text is read back as the DPI value, and loadSettings maps that
			// value back to a position.
			param.LabelPositionAdjustmentDPI = Float.parseFloat(spinnerLabelPositionAdjustmentDPI.getSelectedItem().toString());
		} catch (Throwable th) {
			error = th;
		}		
		
		// Both parses share one try. If the print value fails, the tear value is not parsed
		// either, and both keep their stored values.
		try {
			param.LabelPrintPositionAdjustment = Float.parseFloat(editTextLabelPrintPositionAdjustment.getText().toString());
			param.LabelTearPositionAdjustment = Float.parseFloat(editTextLabelTearPositionAdjustment.getText().toString());
		} catch (Throwable th) {
			error = th;
		}
		if (error != null) {
			Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
		}
		
		// Saves even after a parse failure, so the fields that did parse are still stored.
		ParamPreferencesSettings.saveParamConfigLabel(this, paramConfig);
		return error == null;
	}
}
