/*
 * Shows one device's 40 numbered segments in a grid plus a speed seekbar, sends a segment command
 * when a cell is clicked and a speed command when a seekbar drag ends, and reads the device's
 * current segment and speed back to highlight a cell and place the seekbar. Device id, MAC, group
 * and display name come from the host activity's intent extras in onCreateView and sit in static
 * fields that worker threads read. onActivityCreated builds the views, disables the grid and
 * seekbar when useGetView is 1, and starts DoListInThread, which runs DoList and, only when it
 * returns 1, DoListArc, the one place that re-enables both controls. Network calls block on plain
 * threads, and view changes return to the main thread through mRedrawHandler or runOnUiThread.
 * Replies are parsed as a Gson gateway response when lumaniApp.connectionKind is 0 and searched
 * for marker strings otherwise.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself in onActivityCreated as the grid's click and selection listener and as the
 * seekbar's change listener; only grid clicks and the end of a seekbar drag send commands.
 */
public class ArcLightFragment extends Fragment  implements View.OnClickListener,AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener,SeekBar.OnSeekBarChangeListener {

    /**
     * Set from the application context in onCreateView; every command builder, server call and hex
     * helper below goes through it, so none of them may run before onCreateView.
     */
    static LumaniApp lumaniApp;

    /**
     * Filled from intent extras in onCreateView; indeviceid picks this device out of list replies
     * and is passed to every command builder, and indevicemac goes with it on each server call.
     */
    public static String indeviceid;
    public static String indevicemac;
    public static String ingroupname;
    public static String indisplayname;

    /**
     * Grid index of the highlighted cell; 255 lies outside the cell range 0..39, so no cell is
     * highlighted until a click or DoListArc sets it.
     */
    private int currentSelectIndex=255;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment, so Runnables posted from the worker threads run the adapter and seekbar changes on
     * that thread.
     */
    private Handler mRedrawHandler = new Handler();

    /**
     * Mode switch read throughout: 1 uses ViewAdapter with background highlighting and reads the
     * device state through DoListArc; 0 uses ColorSimpleAdapter, marks clicks with the view's
     * selected state and makes DoListArc return 0 at once.
     */
    public static int useGetView = 1;

    private GridView arclight_gridview;

    private ViewAdapter viewAdapter;


    static SeekBar arclight_seekbar;


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i,long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds each grid cell from the outer applicationNames array and, in mode 1, gives the cell
     * at currentSelectIndex a different background; calling notifyDataSetChanged after changing
     * currentSelectIndex moves the highlight.
     */
    private class ViewAdapter extends BaseAdapter {


        private Context context;


        public void addImage(int newImage){
        }

        public void addText(String newText){
        }

        public void remove(int position){
        }

        public void removeAll(){

        }

        @Override
        public int getCount(){
            // Reads the outer array on each call, so the count is 0 before onActivityCreated fills
            // it and 40 afterwards.
            if (applicationNames == null)
                return 0;
            else
                return applicationNames.length;
        }

        @Override
        public Object getItem(int position){
            if (applicationNames == null)
                return null;
            else {
                // A position past the end yields an empty string instead of throwing.
                if (position >= applicationNames.length)
                    return "";
                else
                    return applicationNames[position];
            }
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // A new celltext layout is inflated on every call and convertView is not reused, so
            // each notifyDataSetChanged rebuilds every visible cell from scratch.
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout cell_linearLayout = (LinearLayout) li.inflate(R.layout.celltext, null);

            TextView celltext_textview1 = (TextView) cell_linearLayout.findViewById(R.id.celltext_textview1);


            // Positions past the array get a blank cell and a debug log entry instead of an index
            // exception.
            if (position >= applicationNames.length) {
                Log.d("MARKTEST", "MARKTEST: ?????applicationNames getView, position error  ");

                celltext_textview1.setText("");
                return cell_linearLayout;
            }

            if (applicationNames == null)
                celltext_textview1.setText("");
            else {


                // In mode 0 the grid's own selected state marks the clicked cell (see
                // onItemClick), so backgrounds are set here only in mode 1: arc_ch_b for the
                // selected cell and arc_ch for every other one.
                if (useGetView == 1) {
                    LinearLayout celltext_linearLayout = (LinearLayout) cell_linearLayout.findViewById(R.id.celltext_linearLayout);

                    // Highlight the currently selected cell
                    if (position == currentSelectIndex) {
                        celltext_linearLayout.setBackgroundResource(R.drawable.arc_ch_b);
                    } else {
                        celltext_linearLayout.setBackgroundResource(R.drawable.arc_ch);
                    }
                }

                celltext_textview1.setText(applicationNames[position]);
                celltext_textview1.setTextColor(Color.WHITE);

            }

            return cell_linearLayout;

        }

        /**
         * The context is kept only to fetch the layout inflater service in getView.
         */
        public ViewAdapter(Context c) {
            context = c;
        }

    }



    /**
     * Cell labels "1" to "40" set in onActivityCreated; index i is shown as i+1 but sent as i, so
     * the cell labelled "1" sends segment 0.
     */
    String[] applicationNames;

    /**
     * Records the clicked index before any reply arrives, starts the segment command on its own
     * thread through DoArcLight, and in mode 1 posts a redraw so the new highlight shows.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i,long l) {
        currentSelectIndex = i;

        if (useGetView == 0)
            view.setSelected(true);
        // Only clicks from the arclight_gridview grid send a command; 0 as the second argument
        // picks the segment command over the speed command.
        if (adapterView.getId() ==R.id.arclight_gridview ) {

            DoArcLight(i,0);
        }
        // The redraw is posted to mRedrawHandler, so it runs after this click callback returns
        // rather than inside it.
        if (useGetView == 1) {
            Runnable r = new Runnable() {
                public void run() {
                    viewAdapter.notifyDataSetChanged();
                }
            };
            mRedrawHandler.post(r);
        }

    }


    /**
     * Runs blocking on the caller's thread (from DoListInThread, a worker thread): asks the device
     * for its segment and speed report, and when the reply carries the marker "05303041" it parses
     * both values, posts them to the views and returns 1; otherwise it returns 0 and the controls
     * stay disabled.
     */
    public int DoListArc(int enablePostMsg)
    {


        if (useGetView == 0) {
            return 0;
        }


        String result = "";

        // The report command is built for indeviceid and then redirected through the server, and
        // the reply text is what the rest of the method parses.
        result = lumaniApp.setBillionBscpAndArc3010ReportStr(indeviceid);
        String sendcommandresult = "";

        sendcommandresult = lumaniApp.RedirectBscpCommandToServer(result, indevicemac,indeviceid,0);

        boolean mflag = false;

        // In mode 0 the reply must be valid JSON with action "redirectbscp" and status "Done", and
        // only its message text is searched for markers; invalid JSON returns 0 at once.
        if (lumaniApp.connectionKind == 0) {

            if (lumaniApp.isJSONValid(sendcommandresult) == false) {
                return 0;
            }

            Gson gson = new Gson();

            LumaniApp.Lumani_Gw_Response gw_Response = gson.fromJson(sendcommandresult, LumaniApp.Lumani_Gw_Response.class);

            mflag = false;

            if  (gw_Response != null && gw_Response.lumaniResponse != null && gw_Response.lumaniResponse.action != null
                    && gw_Response.lumaniResponse.action.compareTo("redirectbscp") == 0) {
                if (gw_Response.lumaniResponse.status.compareTo("Done") == 0  ) {


                    if (gw_Response.lumaniResponse.message != null) {

                        String sendXX  = gw_Response.lumaniResponse.message;
                        if (sendXX.contains("05303041")) {
                            mflag = true;
                        }
                        else if (sendXX.contains("0530304E")) {
                            mflag = false;
                        }
                    }


                }
            }

        }
        else {
            // In other modes the raw reply is searched directly, and any reply without the first
            // marker leaves mflag false.
            mflag = false;


            if (sendcommandresult.contains("05303041")) {
                mflag = true;
            }
            else if (sendcommandresult.contains("0530304E")) {
                mflag = false;
            }
            else {
                mflag = false;
            }
        }
        if (mflag == true) {


            // The whole reply, including its JSON text in mode 0, is split on commas and newlines,
            // and each piece holding the marker is parsed: the next 4 characters are the segment
            // and the 4 after them the speed; fewer than 8 characters after the marker make
            // substring throw on this worker thread.
            String[] ssValue = sendcommandresult.split("[,\\n]+");

            for (int ii = 0; ii < ssValue.length; ii++) {
                if (ssValue[ii].contains("05303041")) {
                    // Segment and speed follow the marker as hex-encoded ASCII, 4 characters each
                    String beforeString = ssValue[ii].substring(0, ssValue[ii].indexOf("05303041"));
                    String afterString = ssValue[ii].substring(ssValue[ii].indexOf("05303041") + "05303041".length());
                    String seg = afterString.substring(0, 4);
                    String val = afterString.substring(4, 8);
                    // Each 4-character field goes through lumaniApp.hexToASCII and then
                    // fromHexString, and the first resulting byte is the value; Java bytes are
                    // signed, so a byte of 0xC8 reads as -56.
                    String segAscii = lumaniApp.hexToASCII(seg);
                    byte[] segBuf = lumaniApp.fromHexString(segAscii, 0, segAscii.length());
                    byte segV = segBuf[0];


                    // Clamped to 0..39 so it always names one of the 40 cells; 45 becomes 39 and
                    // -56 becomes 0.
                    if (segV > 39)
                    {
                        segV = 39;
                    }
                    if (segV < 0)
                    {
                        segV = 0;
                    }


                    String valAscii = lumaniApp.hexToASCII(val);
                    byte[] valBuf = lumaniApp.fromHexString(valAscii, 0, valAscii.length());
                    byte valV = valBuf[0];


                    // Clamped to 0..19 so that 19 - valV below also stays within 0..19.
                    if (valV > 19)
                    {
                        valV = 19;
                    }
                    if (valV < 0)
                    {
                        valV = 0;
                    }


                    // Written on this worker thread and read by getView on the main thread once
                    // the posted redraw runs.
                    currentSelectIndex = segV;

                    // Speed and seekbar run opposite ways: speed 0 gives progress 19 and speed 4
                    // gives progress 15, the same inversion onStopTrackingTouch applies when
                    // sending.
                    int progess = 19 - valV;
                    final int finalProgess = progess;
                    // One Runnable redraws the grid, places the seekbar and enables both controls
                    // that onActivityCreated disabled; these setEnabled(true) calls are the only
                    // ones in the class.
                    Runnable r = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();

                            arclight_seekbar.setProgress(finalProgess);

                            arclight_gridview.setEnabled(true);
                            arclight_seekbar.setEnabled(true);
                        }
                    };
                    mRedrawHandler.post(r);

                }


            }

        }

        // Returns 1 exactly when the first marker was found, whether or not any piece could be
        // parsed.
        return (mflag == true)?1:0;
    }




    /**
     * Runs blocking on the caller's thread: lists the device group from the server, finds the
     * entry for indeviceid and returns 1 when the device is usable; with enablePostMsg set to 1 it
     * also shows dialogs on the UI thread for no connection, no signal or the error text.
     */
    public int DoList(int enablePostMsg)
    {

        String result = "";

        result = lumaniApp.SendListGroupActionToServer("list", "", indevicemac,indeviceid,0 );

        boolean mflag = false;

        String mmsg = "";
        if (lumaniApp.connectionKind == 0) {

            // Invalid JSON is treated as a lost network connection: one dialog when messages are
            // enabled, then 0.
            if (lumaniApp.isJSONValid(result) == false ) {
                if (enablePostMsg == 1) {
                    Log.d("MARKTEST", "MARKTEST:  server result: " + result);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoNetworkConnection))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }

                        });
                    }
                }
                return 0;
            }

            // Default message shown when no matching device or failure status replaces it.
            mmsg = getString(R.string.NoDataFound);

            Gson gson = new Gson();

            LumaniApp.Lumani_Gw_Response gw_Response = gson.fromJson(result, LumaniApp.Lumani_Gw_Response.class);

            // mflag marks a device without signal, findResult a device that answered with result code 0
            mflag = false;

            int findResult = 0;

            // The reply must have action "listgroup"; with status "Done" the multi-gateway
            // gwResponseList shape is searched first, and the single gwResponse shape only when
            // that list is null or empty.
            if  (gw_Response != null && gw_Response.lumaniResponse != null && gw_Response.lumaniResponse.action != null) {
                if (gw_Response.lumaniResponse.action.compareTo("listgroup") == 0) {
                    if (gw_Response.lumaniResponse.status.compareTo("Done") == 0  ) {

                        if (gw_Response.gwResponseList != null && gw_Response.gwResponseList.size() != 0) {
                            for (int j =0;j < gw_Response.gwResponseList.size();j++) {
                                for (int k =0;k < gw_Response.gwResponseList.get(j).devices.size();k++)
                                {
                                    if (gw_Response.gwResponseList.get(j).devices.get(k).deviceid.compareTo(indeviceid) == 0) {
                                        int paramResultcode = gw_Response.gwResponseList.get(j).devices.get(k).resultcode;
                                        // Result code 247 on a device defers to a nonzero gateway
                                        // code: device 247 with gateway 5 makes paramResultcode 5
                                        // and the message comes from code 5; device 247 with
                                        // gateway 0 keeps 247, so findResult stays 0.
                                        if (paramResultcode == 247 && gw_Response.gwResponseList.get(j).resultcode  != 0) {
                                            paramResultcode = gw_Response.gwResponseList.get(j).resultcode;
                                            mmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(paramResultcode);

                                            // An empty string from the lookup means the code has
                                            // no stored text, so the reply's own resultstatus is
                                            // shown instead.
                                            if (mmsg.compareTo("") == 0) {
                                                mmsg = gw_Response.gwResponseList.get(j).resultstatus;
                                            }
                                        }
                                        else
                                        {
                                            mmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(paramResultcode);

                                            if (mmsg.compareTo("") == 0) {
                                                mmsg = gw_Response.gwResponseList.get(j).devices.get(k).resultstatus;
                                            }
                                        }

                                        // findResult becomes 1 if any matching entry ends with
                                        // code 0, while mmsg keeps the text of the last matching
                                        // entry.
                                        if (paramResultcode == 0) {
                                            findResult = 1;
                                        }

                                        // A signal strength of exactly "0" sets mflag, which
                                        // triggers the no-signal dialog below.
                                        if (gw_Response.gwResponseList.get(j).devices.get(k).signalstrength.compareTo("0") == 0) {
                                            mflag = true;

                                        }
                                    }
                                }
                            }
                        }
                        else if (gw_Response.gwResponse != null && gw_Response.gwResponse.devices != null
                                && gw_Response.gwResponse.devices.size() != 0)
                        {
                            for (int j =0;j < gw_Response.gwResponse.devices.size();j++)
                            {
                                if (gw_Response.gwResponse.devices.get(j).deviceid.compareTo(indeviceid) == 0) {
                                    int paramResultcode = gw_Response.gwResponse.devices.get(j).resultcode;
                                    if (paramResultcode == 247 && gw_Response.gwResponse.resultcode  != 0) {
                                        paramResultcode = gw_Response.gwResponse.resultcode;
                                        mmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(paramResultcode);

                                        if (mmsg.compareTo("") == 0) {
                                            mmsg = gw_Response.gwResponse.resultstatus;
                                        }
                                    }
                                    else
                                    {
                                        mmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(paramResultcode);

                                        if (mmsg.compareTo("") == 0) {
                                            mmsg = gw_Response.gwResponse.devices.get(j).resultstatus;
                                        }
                                    }

                                    if (paramResultcode == 0) {
                                        findResult = 1;
                                    }

                                    if (gw_Response.gwResponse.devices.get(j).signalstrength.compareTo("0") == 0) {
                                        mflag = true;

                                    }
                                }
                            }
                        }


                    } else {

                        // With status "Fail" the message comes from lumaniResponse.result, falling
                        // back to the reply's message text; any other status keeps the NoDataFound
                        // text.
                        if (gw_Response.lumaniResponse.status.compareTo("Fail") == 0) {
                            int paramResultcode = gw_Response.lumaniResponse.result;
                            mmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(paramResultcode);

                            if (mmsg.compareTo("") == 0) {
                                mmsg = gw_Response.lumaniResponse.message;
                            }

                        }
                    }
                }

            }


            // The no-signal and result dialogs are independent, so a device with signal "0" and a
            // nonzero code gets both.
            if (mflag == true)
            {
                if ((enablePostMsg == 1) ) {
                    if (getActivity() != null) {

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info)).setMessage(getString(R.string.DeviceNoSignal))
                                        .setNegativeButton(getString(R.string.OK), null).show();


                            }

                        });

                    }
                }
            }

            if (findResult == 0)
            {
                if (enablePostMsg == 1) {
                    if (getActivity() != null) {
                        final String finalMmsg = mmsg;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(finalMmsg)
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }

                        });

                    }

                }
            }

            // DoListInThread moves on to DoListArc only when this is 1.
            return findResult;

        }
        else {
            // Other connection modes parse a Gw_Response whose cmd must be "list", and a matching
            // device id alone sets mflag.
            mmsg = getString(R.string.NoDataFound);

            if (lumaniApp.isJSONValid(result)) {

                Gson gson = new Gson();

                LumaniApp.Gw_Response gw_Response = gson.fromJson(result, LumaniApp.Gw_Response.class);

                if (gw_Response != null && gw_Response.cmd.compareTo("list") == 0) {
                    // Status "error" replaces the default message with the reply's error text.
                    if (gw_Response.status.compareTo("error") == 0) {
                        mmsg = gw_Response.error.msg;
                    }
                    else if (gw_Response.devices != null) {
                        for (int j =0;j < gw_Response.devices.size();j++) {
                            if (gw_Response.devices.get(j).deviceid.compareTo(indeviceid) == 0) {
                                gw_Response.devices.get(j).signalstrength.compareTo("0");
                                mflag = true;
                            }
                        }
                    }
                }

                // No matching device shows the current message, either NoDataFound or the error
                // text.
                if (mflag == false)
                {
                    if (enablePostMsg == 1) {
                        if (getActivity() != null) {
                            final String finalMmsg = mmsg;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.Info))
                                            .setMessage(finalMmsg)
                                            .setNegativeButton(getString(R.string.OK), null).show();
                                }

                            });

                        }

                    }
                }
            }
            else {
                // Invalid JSON here is also reported as no network connection and returns 0.
                if (enablePostMsg == 1) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoNetworkConnection))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }

                        });

                    }
                }
            }

            return (mflag == true)?1:0;
        }

    }



    /**
     * Runs DoList and then, in mode 1 and only when DoList returns 1, DoListArc on one new thread,
     * so the device query follows the list check without blocking the caller.
     */
    public void DoListInThread(final int enablePostMsg) {
        new Thread(new Runnable() {
            public void run() {

                int doListResult = 0;

                doListResult = DoList(enablePostMsg);

                if (doListResult == 1) {
                    if (useGetView == 1) {
                        doListResult = DoListArc(0);
                    }
                }


            }
        }).start();

    }


    /**
     * Sends one command on a new thread: needchecklumaniApp 1 builds a speed command with
     * selectedItem as the speed, 0 a segment command with selectedItem as the cell index. The
     * reply is checked for markers the same way as in DoListArc, but no view is updated from here.
     */
    public void DoArcLight(final int selectedItem,final int needchecklumaniApp)
    {

        new Thread(new Runnable() {
            public void run() {

                String result = "";
                String command = "";
                if (needchecklumaniApp == 1) {
                    command = lumaniApp.setBillionBscpAndArc3010SpeedStr(indeviceid,selectedItem);
                }
                else {
                    command = lumaniApp.setBillionBscpAndArc3010SegmentStr(indeviceid,selectedItem);
                }

                // Blocks this worker thread until the server answers.
                result = lumaniApp.RedirectBscpCommandToServer(command, indevicemac,indeviceid,0);

                boolean mflag = false;

                if (lumaniApp.connectionKind == 0) {

                    if (lumaniApp.isJSONValid(result) == false ) {
                        mflag = false;
                    }
                    else {

                        Gson gson = new Gson();

                        LumaniApp.Lumani_Gw_Response gw_Response = gson.fromJson(result, LumaniApp.Lumani_Gw_Response.class);

                        mflag = false;

                        if  (gw_Response != null && gw_Response.lumaniResponse != null && gw_Response.lumaniResponse.action != null
                                && gw_Response.lumaniResponse.action.compareTo("redirectbscp") == 0) {
                            if (gw_Response.lumaniResponse.status.compareTo("Done") == 0  ) {


                                if (gw_Response.lumaniResponse.message != null) {
                                    String sendXX = gw_Response.lumaniResponse.message;
                                    if (sendXX.contains("053030590C")) {
                                        mflag = true;
                                    }
                                    else if (sendXX.contains("0530304E")) {
                                            mflag = true;
                                    }
                                }
                            }
                        }

                    }
                }
                else {
                    mflag = false;

                    if (result.contains("053030590C")) {
                        mflag = true;
                    }
                    else if (result.contains("0530304E")) {
                        mflag = true;
                    }
                    else {
                        mflag = false;
                    }
                }

    }
}).start();

    }



    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
    }
    /**
     * Progress changes during a drag send nothing; the command goes out once in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

    }

    /**
     * Sends the speed when the user lifts the finger, so one drag produces one command.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        if (id == R.id.arclight_seekbar)
        {
            // Progress is read from the static seekbar and inverted before sending: progress 5
            // sends speed 14, progress 19 sends speed 0.
            String value =  String.valueOf(arclight_seekbar.getProgress());
            // The seekbar runs opposite to the device speed value
            DoArcLight(19 - Integer.valueOf(value),1);
        }
    }


    @Override
    public void onClick(View view) {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment ArcLightFragment", "onAttach");
    }

    /**
     * Sets lumaniApp and the device fields that every later method reads, so this must run before
     * onActivityCreated and before any thread starts; the activity's intent must carry extras,
     * because getExtras returns null without them and the reads below would throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("Fragment ArcLightFragment", "onCreateView");
        lumaniApp = (LumaniApp)getActivity().getApplicationContext();
        Intent intent = getActivity().getIntent();
        final Bundle extras = intent.getExtras();
        indeviceid = extras.getString("deviceid");
        indevicemac = extras.getString("devicemac");
        ingroupname = extras.getString("groupname");
        indisplayname = extras.getString("displayname");

        // Locks the host activity to portrait while this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        return inflater.inflate(R.layout.fragment_arc_light, container, false);
    }

    /**
     * Depends on onCreateView having set lumaniApp and the device fields, since the header color
     * and subtitle read them before the worker thread starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d("Fragment ArcLightFragment", "onActivityCreated");
        String displayname = "";

        String sheadtitle = "";
        super.onActivityCreated(savedInstanceState);
        sheadtitle = "<font color='#FFFFFF'><b>" + getString(R.string.ARCLight) + "</b></font>";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(sheadtitle));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        // The subtitle uses the display name or, failing that, the device id, then the group name,
        // each followed by a space; display "Lamp" with group "Hall" gives "Lamp Hall ".
        displayname = "";
        if (indisplayname != null && indisplayname.compareTo("") != 0)
            displayname = indisplayname + " ";
        else if (indeviceid != null && indeviceid.compareTo("") != 0)
            displayname = indeviceid + " ";


        if (ingroupname != null)
            if (ingroupname.compareTo("") != 0)
                displayname = displayname + ingroupname + " ";


        sheadtitle = "<font color='#93F5FF'>" + displayname + "</font>";

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(sheadtitle));

        // Layout and text views are looked up through the activity, while the seekbar below is
        // looked up in this fragment's own view.
        LinearLayout linearLayout = (LinearLayout)getActivity().findViewById(R.id.arclight_linearLayout);
        linearLayout.setBackgroundResource(R.drawable.cyancrystal);

        TextView xText = (TextView)getActivity().findViewById(R.id.arclight_textview1);
        xText.setTextSize(20);
        xText.setTextColor(Color.RED);
        xText.setText("");
        TextView yText = (TextView)getActivity().findViewById(R.id.arclight_textview2);
        yText.setTextSize(20);
        yText.setTextColor(Color.RED);
        yText.setText("");


        arclight_seekbar = (SeekBar)getView().findViewById(R.id.arclight_seekbar);
        arclight_seekbar.setOnSeekBarChangeListener(this);

        // Mode 1 attaches ViewAdapter; mode 0 attaches only the listeners here and sets
        // ColorSimpleAdapter further down.
        if (useGetView == 1) {
            arclight_gridview          = (GridView) getActivity().findViewById(R.id.arclight_gridview);


            viewAdapter = new ViewAdapter(getActivity());
            arclight_gridview.setAdapter(viewAdapter);
            arclight_gridview.setOnItemSelectedListener(this);
            arclight_gridview.setOnItemClickListener(this);
        }
        else {
            arclight_gridview          = (GridView) getActivity().findViewById(R.id.arclight_gridview);

            arclight_gridview.setOnItemSelectedListener(this);
            arclight_gridview.setOnItemClickListener(this);
        }

        // Filled after ViewAdapter is attached; getCount reads the field on each call, so the 40
        // cells appear on the grid's next layout pass.
        applicationNames = new String[40];
        for (int i = 0;  i <40; i++){
            applicationNames[i] = String.valueOf(i+1);
        }

        // One map per label, used only by ColorSimpleAdapter in mode 0; the "imageview" key is
        // bound to view id 0 and the label to celltext_textview1.
        List<Map<String, Object>> menus = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < applicationNames.length; i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("imageview", 0);
            map.put("celltext_textview1", applicationNames[i]);
            menus.add(map);
        }

        if (useGetView == 0) {
             ColorSimpleAdapter simpleAdapter = new ColorSimpleAdapter(getActivity(),
                    menus,
                    R.layout.celltext,
                    new String[] {"imageview", "celltext_textview1"},
                    new int[] { 0,R.id.celltext_textview1 });
            arclight_gridview.setAdapter(simpleAdapter);


        }


        // Make the grid square
        ViewGroup.LayoutParams lp = arclight_gridview.getLayoutParams();
        // Copies the layout width into the height, which makes a square only when the layout gives
        // a fixed pixel width; a MATCH_PARENT or WRAP_CONTENT width is copied as that same
        // constant.
        lp.height = lp.width;

        arclight_gridview.setLayoutParams(lp);

        arclight_gridview.requestLayout();

        // Both controls stay disabled until DoListArc parses the device's report and its posted
        // Runnable re-enables them.
        if (useGetView == 1) {
            arclight_gridview.setEnabled(false);
            arclight_seekbar.setEnabled(false);
        }

        // Passing 1 lets connection and device errors surface as dialogs.
        DoListInThread(1);
    }

    /**
     * This and the remaining lifecycle callbacks only call the superclass and log under the tag
     * "Fragment ArcLightFragment".
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.d("Fragment ArcLightFragment", "onStart");

}

    @Override
    public void onResume() {
        super.onResume();

        Log.d("Fragment ArcLightFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment ArcLightFragment", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment ArcLightFragment", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment ArcLightFragment", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Fragment ArcLightFragment", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment ArcLightFragment", "onDetach");
    }


}
