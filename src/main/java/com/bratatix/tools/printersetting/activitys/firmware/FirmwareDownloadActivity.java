/*
 * Lets the user pick a firmware file with the system content picker, copies it into the shared
 * printer-firmware directory under its bare file name, and records that name as the selected
 * firmware. The picker result comes back through onActivityResult to
 * HandleSelectPrinterFirmwareResultIntent, and only a successful copy changes the stored
 * selection, which loadSettings then shows in the text field. The download button hands the work
 * to PrinterFunctionUtils.downloadFirmware. tvInfo is registered with PrinterFunctionUtils in
 * onCreate and removed in onDestroy.
 */
package com.bratatix.tools.printersetting.activitys.firmware;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.bratatix.tools.printersetting.common.FileUtils;
import com.bratatix.tools.printersetting.common.UriUtils;
import com.bratatix.tools.printersetting.settings.AppConfigs;
import com.bratatix.tools.printersetting.settings.AppSettings;

import java.io.File;

public class FirmwareDownloadActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = "FirmwareDownload";
    /**
     * Tags the picker launch so onActivityResult can pick out its result.
     */
    private final static int RequestCode_SelectPrinterFirmware = 1;

    private EditText editTextPrinterFirmware;
    private Button buttonSelectPrinterFirmware;
    private Button buttonDownloadPrinterFirmware;

    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_download_activity_layout);

        editTextPrinterFirmware = (EditText)findViewById(R.id.editTextPrinterFirmware);
        buttonSelectPrinterFirmware = (Button)findViewById(R.id.buttonSelectPrinterFirmware);
        buttonDownloadPrinterFirmware = (Button)findViewById(R.id.buttonDownloadPrinterFirmware);

        tvInfo = (TextView)findViewById(R.id.tvInfo);

        buttonSelectPrinterFirmware.setOnClickListener(this);
        buttonDownloadPrinterFirmware.setOnClickListener(this);

        PrinterFunctionUtils.addTextViewInfo(tvInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrinterFunctionUtils.removeTextViewInfo(tvInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the field always shows the stored name, whatever changed it
        // while paused.
        loadSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // A cancelled pick returns another result code and is ignored, leaving the stored
        // selection as it was.
        if(requestCode==RequestCode_SelectPrinterFirmware && resultCode == RESULT_OK){
            HandleSelectPrinterFirmwareResultIntent(resultIntent);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == buttonSelectPrinterFirmware){
            SelectPrinterFirmware();
        }else if(v == buttonDownloadPrinterFirmware){
            DownloadPrinterFirmware();
        }
    }

    private void loadSettings(){
        String current_selected_printer_firmware = AppSettings.getSelectedPrinterFirmware(this);
        editTextPrinterFirmware.setText(current_selected_printer_firmware);
    }

    private void SelectPrinterFirmware(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, so the content is not checked here; CATEGORY_OPENABLE limits
        // the picker to items that can be opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent,RequestCode_SelectPrinterFirmware);
    }

    private void HandleSelectPrinterFirmwareResultIntent(Intent resultIntent){
        if(resultIntent==null) return;

        String action = resultIntent.getAction();
        String intent_type = resultIntent.getType();
        Uri intent_uri = UriUtils.GetIntentDataUri(resultIntent);

        Log.i(TAG, "action: " + action + " type: " + intent_type + " uri:" + intent_uri);

        if(intent_uri == null) return;

        String uri_name = UriUtils.GetUriName(this,intent_uri);

        if(uri_name == null || uri_name.isEmpty()) return;

        // Keeps only the last path segment, e.g. "a/b/fw.bin" becomes "fw.bin", so the copy is
        // written directly in the firmware directory; "." or ".." would name that directory or its
        // parent and is rejected next.
        uri_name = new File(uri_name).getName();

        if(uri_name.isEmpty() || uri_name.equals(".") || uri_name.equals("..")) return;

        String saved_file_path = AppConfigs.shared_printer_firmware_dir_path + "/" + uri_name;
        byte[] file_bytes = UriUtils.ReadFileBytesFromUri(getApplicationContext(),intent_uri);

        // A null or zero-length read stops here, so no empty file is written and the selection is
        // unchanged.
        if(file_bytes == null || file_bytes.length <= 0) return;

        // Only the bare name is stored, not the full path; if the write fails, the previous
        // selection stays.
        if(FileUtils.SaveBytesToFile(saved_file_path,file_bytes)){
            //Save setting
            AppSettings.setSelectedPrinterFirmware(this,uri_name);
            loadSettings();
        }
    }

    private void DownloadPrinterFirmware(){
        PrinterFunctionUtils.downloadFirmware(this);
    }
}
