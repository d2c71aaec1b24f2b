package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Supervisor tool: picks a file with FileBrowseActivity and uploads it to the server as
 * multipart/form-data, with the same parts as MjpegTestActivity's upload: a "Lumani_Gw_Request"
 * JSON part with action "asyncupload", then the file as "uploadedfile".
 */
public class UploadActivity extends AppCompatActivity implements View.OnClickListener {

    static LumaniApp lumaniApp;
    private static final int PICK_FILE = 1;
    private static final String LINE_FEED = "\r\n";
    /**
     * MjpegTestActivity takes its upload URL from its caller, so no path is given there; this is
     * the server's files path that RemoteCameraFragment posts to.
     */
    private static final String UPLOAD_PATH = "/files/camera";

    private String chosenFile = "";
    private TextView upload_text_file;
    private Button upload_button_pick, upload_button_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        lumaniApp = (LumaniApp) getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        // Same literal as the SetupControl tile.
        String s = "<font color='#FFFFFF'><b>" + "Upload" + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(s));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        LinearLayout lLayout = (LinearLayout) findViewById(R.id.upload_linearLayout);
        lLayout.setBackgroundResource(R.drawable.cyancrystal);

        upload_text_file = (TextView) findViewById(R.id.upload_text_file);
        upload_button_pick = (Button) findViewById(R.id.upload_button_pick);
        upload_button_send = (Button) findViewById(R.id.upload_button_send);
        upload_button_pick.setOnClickListener(this);
        upload_button_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upload_button_pick) {
            // browsePath 0 = pick a file; any file name is accepted.
            Intent intent = new Intent(this, FileBrowseActivity.class);
            intent.putExtra("browsePath", 0);
            intent.putExtra("wildcardStr", "*");
            startActivityForResult(intent, PICK_FILE);
        }
        else if (v.getId() == R.id.upload_button_send) {
            // Nothing to send until a file has been chosen.
            if (chosenFile.compareTo("") == 0)
                return;
            upload_button_send.setEnabled(false);
            upload_button_pick.setEnabled(false);
            threadUploadFile(chosenFile);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE && resultCode == RESULT_OK) {
            chosenFile = data.getStringExtra("gotfile");
            upload_text_file.setText(chosenFile);
        }
    }

    /**
     * Posts the file on a worker thread. Success needs a 200 reply that parses as
     * Lumani_Gw_Response with action "asyncupload" and status "Done".
     */
    private void threadUploadFile(final String path) {
        final String okMessage = getString(R.string.SendDataToCloudOK);
        final String failMessage = getString(R.string.ActionFail);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://" + lumaniApp.serverAddress.toString();
                if (lumaniApp.serverPort != 0)
                    url += ":" + lumaniApp.serverPort;
                url += UPLOAD_PATH;

                String ret_string = null;
                HttpURLConnection conn = null;
                try {
                    File file = new File(path);
                    conn = (HttpURLConnection) new URL(url).openConnection();

                    String boundary = "*****";
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes("--" + boundary + LINE_FEED);

                    LumaniApp.Lumani_Gw_Request up = new LumaniApp.Lumani_Gw_Request();
                    up.lumaniRequest = new LumaniApp.Lumani_Request();
                    up.lumaniRequest.account = lumaniApp.myUserAccount.toString();
                    up.lumaniRequest.pass = lumaniApp.myUserPass.toString();
                    up.lumaniRequest.iPhoneUDID = lumaniApp.uniqueID.toString();
                    up.lumaniRequest.cmd = "";
                    up.lumaniRequest.action = "asyncupload";
                    String data2send = new Gson().toJson(up);

                    dos.writeBytes("Content-Disposition: form-data; name=\"" + "Lumani_Gw_Request" + "\"" + LINE_FEED);
                    dos.writeBytes("Content-Type: application/json" + LINE_FEED);
                    dos.writeBytes(LINE_FEED);
                    dos.write(data2send.getBytes("UTF-8"));
                    dos.writeBytes(LINE_FEED);
                    dos.writeBytes("--" + boundary + LINE_FEED);

                    dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"");
                    dos.write(file.getName().getBytes("UTF-8"));
                    dos.writeBytes("\"" + LINE_FEED);
                    dos.writeBytes("Content-Type: application/octet-stream" + LINE_FEED);
                    dos.writeBytes("Content-Transfer-Encoding: binary" + LINE_FEED);
                    dos.writeBytes(LINE_FEED);

                    FileUtils.copyFile(file, dos);

                    dos.writeBytes(LINE_FEED);
                    dos.writeBytes("--" + boundary + "--" + LINE_FEED);
                    dos.flush();
                    dos.close();

                    int responseCode = conn.getResponseCode();
                    Log.d("Debug", "POST Response Code :: " + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream instream = conn.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(instream, "utf8"));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            response.append(line + "\n");
                        }
                        instream.close();
                        ret_string = response.toString();
                    }
                } catch (IOException e) {
                    Log.d("Debug", "error: " + e.getMessage(), e);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }

                boolean bCheckStatus = false;
                if (ret_string != null && lumaniApp.isJSONValid(ret_string)) {
                    LumaniApp.Lumani_Gw_Response ls = new Gson().fromJson(ret_string, LumaniApp.Lumani_Gw_Response.class);
                    if (ls.lumaniResponse.action.compareTo("asyncupload") == 0 && ls.lumaniResponse.status.compareTo("Done") == 0) {
                        bCheckStatus = true;
                    }
                }

                final String msg = bCheckStatus ? okMessage : failMessage;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload_text_file.setText(path + "\n" + msg);
                        upload_button_send.setEnabled(true);
                        upload_button_pick.setEnabled(true);
                        if (isFinishing() || isDestroyed()) return;
                        new AlertDialog.Builder(UploadActivity.this).setTitle(getString(R.string.Info)).setMessage(msg).setNegativeButton(getString(R.string.OK), null).show();
                    }
                });
            }
        }).start();
    }
}
