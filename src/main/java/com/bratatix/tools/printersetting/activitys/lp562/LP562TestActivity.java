/*
 * Prints a test label using a height and copy count typed by the user, and keeps both numbers in
 * LP562TestPreferencesSettings between visits. onCreate restores the fields through loadSettings
 * and registers textViewInfo with PrinterFunctionUtils. onClick parses both fields and passes them
 * to PrinterFunctionUtils.testPrint, and onDestroy unregisters the view and stores the fields
 * again.
 */
package com.bratatix.tools.printersetting.activitys.lp562;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;

import java.util.Locale;

public class LP562TestActivity extends AppCompatActivity implements View.OnClickListener {
	private final static String TAG = "LP562TestActivity";
	private Button buttonPrintLabel;
	private EditText editTextLabelHeight;
	private EditText editTextLabelCopies;
	private TextView textViewInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lp562_test_activity_layout);
		buttonPrintLabel = (Button) findViewById(R.id.buttonPrintLabel);
		editTextLabelHeight = (EditText) findViewById(R.id.editTextLabelHeight);
		editTextLabelCopies = (EditText) findViewById(R.id.editTextLabelCopies);
		textViewInfo = (TextView) findViewById(R.id.textViewInfo);

		buttonPrintLabel.setOnClickListener(this);

		loadSettings();

		PrinterFunctionUtils.addTextViewInfo(textViewInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PrinterFunctionUtils.removeTextViewInfo(textViewInfo);
		// Saving comes after the view is unregistered, and it still reads the EditTexts, which are
		// held as fields.
		saveSettings();
	}

	@Override
	public void onClick(View v) {
		// This activity is the listener for the print button only, and the check ignores any other
		// view.
		if (v == buttonPrintLabel) {
			try {
				// Non-numeric input throws here, so nothing is printed and the error is shown.
				int height = Integer.parseInt(editTextLabelHeight.getText().toString());
				int copies = Integer.parseInt(editTextLabelCopies.getText().toString());
				PrinterFunctionUtils.testPrint(this, height, copies);
			} catch (Throwable th) {
				th.printStackTrace();
				Toast.makeText(this, th.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void loadSettings() {
		// The stored ints are written as plain decimal text, which the Integer.parseInt calls in
		// onClick and saveSettings read back.
		editTextLabelHeight.setText(String.format(Locale.CHINA, "%d", LP562TestPreferencesSettings.getLabelHeight(this)));
		editTextLabelCopies.setText(String.format(Locale.CHINA, "%d", LP562TestPreferencesSettings.getLabelCopies(this)));
	}

	private void saveSettings() {
		try {
			// Both saves share one try, so if the height does not parse, the copies are not saved
			// either. The failure is only logged, because the screen is going away.
			LP562TestPreferencesSettings.setLabelHeight(this, Integer.parseInt(editTextLabelHeight.getText().toString()));
			LP562TestPreferencesSettings.setLabelCopies(this, Integer.parseInt(editTextLabelCopies.getText().toString()));
		} catch (Throwable th) {
			Log.e(TAG, "", th);
		}
	}
	
}
