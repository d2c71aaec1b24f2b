/*
 * Lists the device scenes and scene templates fetched from the server in a grid and shows each
 * tile's on/off status as a coloured background. Tapping a scene runs it, and the user can also
 * create, merge and delete scenes and factory templates. Network calls go through the application
 * object on short-lived worker threads, whose parsed results land in lists held by that object
 * (scenes and templates, factory templates, live devices, multi-select and single-select rows)
 * under its mutexes; the grid adapter reads the scene list directly. Work that must start another
 * screen is posted to sceneListHandler so it runs on the main thread, while dialogs, the loading
 * spinner and adapter refreshes go through runOnUiThread. Chooser screens return under request
 * codes 1, 3, 4 and 5, and onActivityResult continues each flow from the rows the user checked,
 * which is why the multi-select and naming launches set skipReloadOnStart so onStart does not wipe
 * the list first.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvirel.lumani.LumaniApp.Lumani_Gw_Response;
import com.cyvirel.lumani.LumaniApp.Scenario_Response;
import com.cyvirel.lumani.LumaniApp.Scene_Response;
import com.cyvirel.lumani.LumaniApp.devices_Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListSceneActivity extends AppCompatActivity implements View.OnClickListener, OnItemSelectedListener,
OnItemClickListener
{
    /**
     * Payload carried in Message.obj to sceneListHandler. For the single-select factory case
     * primitive holds the factory kind (0 to 4); for the report case scenename holds the name the
     * user typed for the new scene.
     */
    private class SceneListIncomingMsg
    {
        /**
         * Also used as the message code by sceneListPutMessage, so a caller of that method selects
         * the handler case through this value.
         */
        int primitive;
        String scenename;
        int flag;
    }

    /**
     * Message codes for sceneListHandler; each is sent by the Send...Message method of the same
     * purpose, so worker threads never start activities themselves.
     */
    private static final int SCENELIST_START_MULTISELECT_ADD = 2;
    private static final int SCENELIST_DO_REPORT_GROUP = 3;
    /**
     * Carries the chosen kind in primitive; see the single-select case of the handler for how
     * kinds map to actions.
     */
    private static final int SCENELIST_SINGLESELECT_FACTORY=7;
    private static final int SCENELIST_MULTISELECT_DELETE_FACTORY=8;
    /**
     * Posted after every delete so the clear and reload start from the main thread.
     */
    private static final int DOCLEAR_LIST_SCENE=6;

    /**
     * Set to 1 in onRetainCustomNonConfigurationInstance just before a configuration-change
     * teardown, so onDestroy can tell a rotation from a real exit and keep
     * alreadyRunListSceneActivity at 1; onCreate and onDestroy put it back to 0.
     */
    public static int isConfigEvent;
    /**
     * Static display switches read by ViewAdapter.getView for every tile; 0 hides the matching
     * text line or image. Being static they apply to every instance of this screen, not just the
     * current one.
     */
    public static int showText1=1;
    public static int showText2=1;
    public static int showimage=0;
    public static int showimage2=0;
    /**
     * Counter appended to the timestamp in every new scene id; it is static and never reset here,
     * so two scenes created within the same second still get different ids, e.g. counts 41 and 42
     * end the ids in 041 and 042.
     */
    public static int idIndex=0;
    /**
     * When 1, both list loaders append each name from lumaniApp.defaultScenes that is not already
     * in the list, as an entry without devices; DoListScene adds them as datatype 0 and
     * DoListSceneTemplate as datatype 1, but the name check stops the second pass from adding a
     * name twice.
     */
    public static int haveDefaultScene=0;

    /**
     * The grid of scene tiles; its adapter reads lumaniApp.scenelist_array directly, so every
     * change to that list must be followed by notifyDataSetChanged on the UI thread.
     */
    private GridView listscene_detail_record;
    private ViewAdapter viewAdapter;
    /**
     * Application object cast in onCreate and kept in a static field, so it is shared by every
     * instance and must be set before any worker thread or adapter method runs.
     */
    static LumaniApp lumaniApp;
    /**
     * 1 while the user is selecting scenes to delete or merge; getView then shows checkboxes that
     * write straight into each entry's check flag.
     */
    public int showCheckBox=0;
    /**
     * 1 shows the normal menu items (minus, factory, merge) and 0 the selection-mode items; change
     * it only through ifShowMenu so the menu is rebuilt.
     */
    public int hidMenu=1;

    /**
     * Grid position of the last tapped tile, used as the index into lumaniApp.scenelist_array.
     */
    private int currentSelectIndex=0;
    /**
     * Chooses how tile status is judged: 0 uses the device states stored in each scene, 1 asks the
     * server for live data in DoListScene and compares against lumaniApp.scenelist_devices_array.
     * It starts at 0 and the shown code never changes it.
     */
    private int showTrueOnOff = 0;

    /**
     * Template id that a tap on a template tile sets; the tap clears currentFactorySceneid, and
     * the factory result clears this one, so normally only one of the two is set when
     * do_report_scene_list_inThread picks the pattern for a new scene.
     */
    public String currentTemplateSceneid=null;
    /**
     * 0xff means no kind chosen; 0 to 4 are positions in the merge kind dialog and match scene
     * actions "1" to "5", limiting which tiles get a checkbox in merge mode.
     */
    public int currentSelectSceneKind=0xff;
    public String currentFactorySceneid=null;
    /**
     * 0 for normal mode, 1 after the minus item (delete selection), 2 after a merge kind is
     * chosen; onCreateOptionsMenu shows save in mode 2 and delete otherwise.
     */
    public int level1menuSelected=0;

    /**
     * Created on the main thread with the activity, so posting to it runs the adapter refresh
     * after the current menu or dialog callback has returned.
     */
    private Handler mRedrawHandler = new Handler();
    /**
     * One-shot flag set just before a chooser or naming screen is started for result; onStart
     * consumes it once and skips the clear and reload that would otherwise empty the rows the
     * result handler is about to read.
     */
    private boolean skipReloadOnStart = false;


    /**
     * Generic way to post a payload: its primitive becomes the message code, so the payload
     * chooses which handler case runs.
     */
    public void sceneListPutMessage(SceneListIncomingMsg s)
    {
        Message mesg = new Message();
        mesg.what = s.primitive;
        mesg.obj = s;
        sceneListHandler.sendMessage(mesg);
    }

    //================================================================================
    protected Handler  sceneListHandler = new Handler()
    {
        // The handler is built while the activity is constructed on the main thread, so every case
        // here runs on the UI thread and may start activities; worker threads reach it through the
        // Send...Message methods.
        public void handleMessage(Message msg)
        {
            boolean refresh = false;
            Integer playIndex = 0;

            switch (msg.what)
            {
                // Clears the shared list and refreshes the grid, then reloads scenes followed by
                // templates in the background. The explicit clear matters because DoListScene only
                // clears when the server returns at least one scene; without it, old templates
                // would be kept and then appended again.
                case DOCLEAR_LIST_SCENE:
                {
                    ClearListScene();
                    DoListSceneAndTemplateinThread();
                }
                break;
                case SCENELIST_START_MULTISELECT_ADD:
                {
                    SceneListIncomingMsg s = (SceneListIncomingMsg) msg.obj;
                    int error = (int) s.primitive;

                    // MultiSelectActivity gets the default group names and images; the device rows
                    // themselves were already put into multiselectlist_array by the device-list
                    // worker that posted this message.
                    lumaniApp.multiselect_edit_select_string = lumaniApp.defaultGroups;
                    lumaniApp.multiselect_edit_select_imageid = lumaniApp.defaultGroupsImage;

                    // Request code 1: onActivityResult turns the typed name and the checked device
                    // rows into a new scene. StartMultiSlectActivity starts nothing unless
                    // alreadyRunListSceneActivity is 1.
                    StartMultiSlectActivity(0, null, null,
                            getString(R.string.CreateScene), 1,
                            getString(R.string.OK), null, getString(R.string.Cancel), null,
                            getString(R.string.Scene), "", null, null, null);

                }
                break;
                case SCENELIST_DO_REPORT_GROUP:
                {
                    SceneListIncomingMsg s = (SceneListIncomingMsg) msg.obj;
                    int error = (int) s.primitive;
                    String s_scenename = (String) s.scenename;
                    int mask = (int) s.flag;

                    // The name typed in the chooser; do_report_scene_list_inThread finds the
                    // template or factory pattern itself from the current ids and starts the save
                    // worker.
                    do_report_scene_list_inThread(s_scenename);
                }
                break;
                case SCENELIST_SINGLESELECT_FACTORY:
                {
                    SceneListIncomingMsg s = (SceneListIncomingMsg) msg.obj;
                    int factoryKind = (int) s.primitive;
                    int i,j;

                    // Rebuilds the single-select rows from factory templates of the chosen kind
                    // only: kind 0 to 4 keeps actions "1" to "5". For example the third dialog
                    // item (kind 2) keeps entries whose action is "3". If none match, the chooser
                    // still opens, with no rows.
                    lumaniApp.singleselectlist_array.clear();
                    j = lumaniApp.scenelist_factory_array.size();
                    for (i = 0; i < j; i++)
                    {
                        boolean addIn = false;
                        if(lumaniApp.scenelist_factory_array.get(i).action.compareTo("1") == 0 && factoryKind == 0)
                            addIn = true;
                        if(lumaniApp.scenelist_factory_array.get(i).action.compareTo("2") == 0 && factoryKind == 1)
                            addIn = true;
                        if(lumaniApp.scenelist_factory_array.get(i).action.compareTo("3") == 0 && factoryKind == 2)
                            addIn = true;
                        if(lumaniApp.scenelist_factory_array.get(i).action.compareTo("4") == 0 && factoryKind == 3)
                            addIn = true;
                        if(lumaniApp.scenelist_factory_array.get(i).action.compareTo("5") == 0 && factoryKind == 4)
                            addIn = true;

                        if(addIn == true)
                        {
                            GwListArray record = new GwListArray();

                            GroupListArray tmp_factory = lumaniApp.scenelist_factory_array.get(i);
                            record.name = tmp_factory.name;
                            // The factory sceneid is kept in keepstring; it comes back as
                            // retItemKeepString under request code 4 and is how the chosen
                            // template is found again.
                            record.description1 = tmp_factory.sceneid;
                            record.keepstring = tmp_factory.sceneid;
                            lumaniApp.singleselectlist_array.add(record);
                        }
                    }

                    // Request code 4. skipReloadOnStart is not set for this launch, so returning
                    // from it lets onStart clear and reload the scene list; the result handler
                    // reads only the factory list, which that reload does not touch.
                    StartSingleSlectActivity(0, null, null,
                        getString(R.string.Factory), 4,
                        getString(R.string.OK), null, getString(R.string.Cancel), null,
                        null, null, null, null, null, 0);
                }
                break;
                case SCENELIST_MULTISELECT_DELETE_FACTORY:
                {
                    SceneListIncomingMsg s = (SceneListIncomingMsg) msg.obj;
                    int factoryKind = (int) s.primitive;
                    int i,j;

                    // Every factory template becomes a row, in the same order and without
                    // filtering by kind. The request-code-5 result handler relies on that order to
                    // map each checked row index back to the same index in
                    // scenelist_factory_array.
                    lumaniApp.multiselectlist_array.clear();
                    j = lumaniApp.scenelist_factory_array.size();
                    for (i = 0; i < j; i++)
                    {
                        GwListArray record = new GwListArray();
                        GroupListArray tmp_factory = lumaniApp.scenelist_factory_array.get(i);
                        record.name = tmp_factory.scenename;
                        record.description1 = tmp_factory.action;
                        record.description2 = tmp_factory.all;
                        record.keepstring = tmp_factory.sceneid;
                        lumaniApp.multiselectlist_array.add(record);
                    }

                    // Request code 5: the checked rows are copied onto the factory entries and
                    // deleted on the server.
                    StartMultiSlectActivity(0, null, null,
                        getString(R.string.DeleteFactorySceneTemplate), 5,
                        getString(R.string.OK), null, getString(R.string.Cancel), null,
                        null, null, null, null, null);
                }
                break;
                default:
                    break;
            } // end of switch
            super.handleMessage(msg);
        }
    };

    /**
     * Lets a worker thread ask for the clear and reload, which then runs on the main thread; every
     * delete path ends with this.
     */
    public void SendDoClearListSceneMessage()
    {
        SceneListIncomingMsg s = new SceneListIncomingMsg();
        s.primitive = 0;

        Message msg = new Message();
        msg.what = DOCLEAR_LIST_SCENE;
        msg.obj = s;
        sceneListHandler.sendMessage(msg);
    }
    /**
     * Called from the device-list workers once multiselectlist_array holds at least one row; the
     * chooser launch itself happens on the main thread.
     */
    public void SendMultiselectAddMessage()
    {
        SceneListIncomingMsg s = new SceneListIncomingMsg();
        s.primitive = 0;

        Message msg = new Message();
        msg.what = SCENELIST_START_MULTISELECT_ADD;
        msg.obj = s;
        sceneListHandler.sendMessage(msg);
    }
    /**
     * Forwards the name typed under request code 1 to the handler, which starts the background
     * save.
     */
    public void SendDoReportSceneMessage(String scenename)
    {
        SceneListIncomingMsg s = new SceneListIncomingMsg();
        s.primitive = 0;
        s.scenename = scenename;

        Message msg = new Message();
        msg.what = SCENELIST_DO_REPORT_GROUP;
        msg.obj = s;
        sceneListHandler.sendMessage(msg);
    }
    /**
     * factoryKind is the 0-based position picked in the factory kind dialog.
     */
    public void SendSingleselectFactoryMessage(int factoryKind)
    {
        SceneListIncomingMsg s = new SceneListIncomingMsg();
        s.primitive = factoryKind;

        Message msg = new Message();
        msg.what = SCENELIST_SINGLESELECT_FACTORY;
        msg.obj = s;
        sceneListHandler.sendMessage(msg);
    }
    /**
     * Posted once the factory list has been reloaded, so the delete chooser lists the current
     * templates.
     */
    public void SendMultiselectFactoryDeleteMessage()
    {
        SceneListIncomingMsg s = new SceneListIncomingMsg();

        Message msg = new Message();
        msg.what = SCENELIST_MULTISELECT_DELETE_FACTORY;
        msg.obj = s;
        sceneListHandler.sendMessage(msg);
    }


    /**
     * True only if some entry has exactly this name (compareTo is case-sensitive) and
     * checkOncondictionOfScene gives it a code other than 0xff. A matching template, a matching
     * entry without devices, or any entry while connectionKind is nonzero does not count. A null
     * or empty list gives false.
     */
    public boolean checkScenenameExistExsiveDefault(String scenename)
    {
        int j;

        if(lumaniApp.scenelist_array == null || lumaniApp.scenelist_array.size()==0)
            return false;

        for(j=0;j<lumaniApp.scenelist_array.size();j++)
            if(scenename.compareTo(lumaniApp.scenelist_array.get(j).scenename)==0)
            {
                if(checkOncondictionOfScene(j) != 0xff)
                    return true;
            }

        return false;
    }

    /**
     * Exact, case-sensitive name match over scenes and templates alike; the loaders use it so a
     * default scene already in the list, from the server or from the previous loader, is not added
     * again.
     */
    public boolean checkScenenameExist(String scenename)
    {
        int j;

        if(lumaniApp.scenelist_array == null || lumaniApp.scenelist_array.size()==0)
            return false;

        for(j=0;j<lumaniApp.scenelist_array.size();j++)
            if(scenename.compareTo(lumaniApp.scenelist_array.get(j).scenename)==0)
            {
                return true;
            }

        return false;
    }

    /**
     * Linear search of the live device list that DoListScene builds when showTrueOnOff is 1.
     * Returns the first entry with an equal deviceid, or null when the list is null, empty or has
     * no match; checkOncondictionOfScene counts null as offline.
     */
    public GwListArray getDeviceFromAllDevices(String deviceid)
    {
        int i,j;
        if(lumaniApp.scenelist_devices_array == null)
            return null;
        if(lumaniApp.scenelist_devices_array.size() == 0)
            return null;
        j = lumaniApp.scenelist_devices_array.size();
        for (i=0;i<j;i++)
        {
            if(lumaniApp.scenelist_devices_array.get(i).deviceid.compareTo(deviceid)==0)
                return lumaniApp.scenelist_devices_array.get(i);
        }
        return null;
    }

    /**
     * Returns the first entry whose sceneid and datatype both match (0 scene, 1 template);
     * do_report_scene_list_inThread asks for datatype 1 so a scene with the same id is passed
     * over.
     */
    public GroupListArray getArrayFromListScene(String sceneid, int datatype)
    {
        int j,i;

        if(lumaniApp.scenelist_array == null || lumaniApp.scenelist_array.size()==0)
            return null;

        j  = lumaniApp.scenelist_array.size();
        for(i=0;i<j;i++)
        {
            if(lumaniApp.scenelist_array.get(i).sceneid.compareTo(sceneid)==0)
                if(lumaniApp.scenelist_array.get(i).datatype == datatype)
                {
                    return lumaniApp.scenelist_array.get(i);
                }
        }

        return null;
    }
    /**
     * Returns the first factory template with this sceneid, or null when the list is null or empty
     * or nothing matches.
     */
    public GroupListArray getArrayFromListFactory(String sceneid)
    {
        int j,i;

        if(lumaniApp.scenelist_factory_array == null || lumaniApp.scenelist_factory_array.size()==0)
            return null;

        j  = lumaniApp.scenelist_factory_array.size();
        for(i=0;i<j;i++)
        {
            if(lumaniApp.scenelist_factory_array.get(i).sceneid.compareTo(sceneid)==0)
            {
                return lumaniApp.scenelist_factory_array.get(i);
            }
        }

        return null;
    }

    /**
     * Summarises the devices of entry pos as a status code: 0 none on, 1 all on, 2 some on, 0xf1
     * no device usable, 0xf0 all offline, and 0xff not applicable (nonzero connectionKind, empty
     * list, null entry, no devices, or a template). getView maps the code to a tile background,
     * and onItemClick refuses to run a scene coded 0xf0 or 0xf1.
     */
    public int checkOncondictionOfScene(int pos)
    {
        int j,i;
        int onCount=0,offCount=0,stmp;
        GwListArray retArray;

        if(lumaniApp.connectionKind != 0)
            return 0xff;

        // Stored-state branch: the scene's own device records are read, and what counts as on
        // depends on the scene's action.
        if(showTrueOnOff == 0) {
            if(lumaniApp.scenelist_array == null || lumaniApp.scenelist_array.size()==0)
                return 0xff;
            if(lumaniApp.scenelist_array.get(pos) == null)
                return 0xff;
            if(lumaniApp.scenelist_array.get(pos).devices == null || lumaniApp.scenelist_array.get(pos).devices.size() == 0)
                return 0xff;
            if(lumaniApp.scenelist_array.get(pos).datatype == 1)
                return 0xff;
            j = lumaniApp.scenelist_array.get(pos).devices.size();
            for (i=0;i<j;i++)
            {
                // Action "1": a device counts as on when its state is "1"; a null state or any
                // value other than "0" and "1" goes to offCount instead. Example: states "1", "0"
                // and "x" give onCount 1 and offCount 1, so the result is 2.
                if(lumaniApp.scenelist_array.get(pos).action.compareTo("1") == 0)
                {
                    if (lumaniApp.scenelist_array.get(pos).devices.get(i).state != null && (lumaniApp.scenelist_array.get(pos).devices.get(i).state.compareTo("0") == 0 || lumaniApp.scenelist_array.get(pos).devices.get(i).state.compareTo("1") == 0))
                    {
                        if (lumaniApp.scenelist_array.get(pos).devices.get(i).state != null && lumaniApp.scenelist_array.get(pos).devices.get(i).state.compareTo("1") == 0)
                            onCount++;
                    }
                    else
                        offCount++;
                }
                else if(lumaniApp.scenelist_array.get(pos).action.compareTo("2") == 0)
                {
                    // Action "2": on means sensorlightactivate equals 1.
                    if(lumaniApp.scenelist_array.get(pos).devices.get(i).sensorlightactivate == 1)
                        onCount++;
                }
                else if(lumaniApp.scenelist_array.get(pos).action.compareTo("3") == 0)
                {
                    // Action "3": on means enablelux is "1".
                    if(lumaniApp.scenelist_array.get(pos).devices.get(i).enablelux.compareTo("1") == 0)
                        onCount++;
                }
                else if(lumaniApp.scenelist_array.get(pos).action.compareTo("4") == 0)
                {
                    // Action "4": on means irenable is "1"; a null irenable counts as not on.
                    if (lumaniApp.scenelist_array.get(pos).devices.get(i).irenable != null && lumaniApp.scenelist_array.get(pos).devices.get(i).irenable.compareTo("1") == 0)
                        onCount++;
                }
                else if(lumaniApp.scenelist_array.get(pos).action.compareTo("5") == 0)
                {
                    // Action "5": either lock flag being "1" counts the device once; the else-if
                    // keeps a device with both flags from being counted twice.
                    if (lumaniApp.scenelist_array.get(pos).devices.get(i).doorlockLSSDI != null && lumaniApp.scenelist_array.get(pos).devices.get(i).doorlockLSSDI.compareTo("1") == 0)
                        onCount++;
                    else if (lumaniApp.scenelist_array.get(pos).devices.get(i).doorlockDSSDI != null && lumaniApp.scenelist_array.get(pos).devices.get(i).doorlockDSSDI.compareTo("1") == 0)
                        onCount++;
                }
            }
            // The all-unusable test comes before the on-count tests, so three devices with unknown
            // states give 0xf1 rather than 0. offCount only grows for action "1"; other actions go
            // straight to 0, 1 or 2, e.g. sensorlightactivate 1, 0, 1 gives onCount 2 of 3 and so
            // 2.
            if (j != 0)
            {
                if (offCount == j)
                    return 0xf1;
                if (onCount == 0)
                    return 0;
                if (onCount == j)
                    return 1;
                return 2;
            }
        }
        else {
            // Live-state branch: each stored device id is looked up in scenelist_devices_array,
            // and the result comes from the live record rather than the stored one.
            if(lumaniApp.scenelist_array == null || lumaniApp.scenelist_array.size()==0)
                return 0xff;
            if(lumaniApp.scenelist_array.get(pos) == null)
                return 0xff;
            if(lumaniApp.scenelist_array.get(pos).devices == null || lumaniApp.scenelist_array.get(pos).devices.size() == 0)
                return 0xff;
            if(lumaniApp.scenelist_array.get(pos).datatype == 1)
                return 0xff;
            int offline = 0;
            int problem = 0;
            j = lumaniApp.scenelist_array.get(pos).devices.size();
            for (i=0;i<j;i++)
            {
                // A device missing from the live list and one whose live resultcode is nonzero
                // both count as offline.
                retArray = getDeviceFromAllDevices(lumaniApp.scenelist_array.get(pos).devices.get(i).deviceid);
                if(retArray == null)
                    offline++;
                else if(retArray.resultcode != 0)
                    offline++;
                else
                {
                    // A live device is on only when its state is "1" and its signalstrength is not
                    // "0"; a state other than "0" and "1" counts as a problem.
                    if (retArray.device.state.compareTo("0") == 0 || retArray.device.state.compareTo("1") == 0)
                    {
                        if (retArray.device.state != null && retArray.device.state.compareTo("1") == 0 && retArray.device.signalstrength.compareTo("0") != 0)
                            onCount++;
                    }
                    else
                        problem++;
                }
            }
            // Offline is tested before problem: all offline gives 0xf0, all problem gives 0xf1,
            // and a mix of failures falls through to the on-count tests. Example: 4 devices with 1
            // offline and 3 on give onCount 3, neither 0 nor 4, so 2.
            if (j != 0)
            {
                if (offline == j)
                    return 0xf0;
                else if (problem == j)
                    return 0xf1;
                if (onCount == 0)
                    return 0;
                if (onCount == j)
                    return 1;
                return 2;
            }
        }
        return 0xf0;
    }

    /**
     * Packs the chooser's labels into extras and starts MultiSelectActivity for result. No rows
     * travel in the intent: this screen fills lumaniApp.multiselectlist_array beforehand and reads
     * its check flags in onActivityResult. showimage here is the parameter, not the static field
     * of the same name.
     */
    public void StartMultiSlectActivity(int showimage, String text1, String text2, String text3,
                                   int initRequestCode, String ok1str, String ok2str, String cancelstr, String labeleditstr,
                                   String buttoneditstr1, String editstr, String labeleditstr2, String buttoneditstr2, String editstr2) {
        Intent show_detail_settingIntent = new Intent(getApplicationContext(), MultiSelectActivity.class);

        show_detail_settingIntent.putExtra("showimage",showimage);
        show_detail_settingIntent.putExtra("text1", text1);
        show_detail_settingIntent.putExtra("text2", text2);
        show_detail_settingIntent.putExtra("text3", text3);
        show_detail_settingIntent.putExtra("result", 0);//none selected
        show_detail_settingIntent.putExtra("ch_id", 0);//none selected
        show_detail_settingIntent.putExtra("ok1str", ok1str);
        show_detail_settingIntent.putExtra("ok2str", ok2str);
        show_detail_settingIntent.putExtra("cancelstr", cancelstr);
        show_detail_settingIntent.putExtra("editstr", editstr);
        show_detail_settingIntent.putExtra("labeleditstr", labeleditstr);
        show_detail_settingIntent.putExtra("editstr2", editstr2);
        show_detail_settingIntent.putExtra("buttoneditstr", buttoneditstr1);
        show_detail_settingIntent.putExtra("buttoneditstr2", buttoneditstr2);
        // CLEAR_TOP with SINGLE_TOP brings back an instance already running in the task, handing
        // it the new intent, instead of stacking a second chooser.
        show_detail_settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Starts only while alreadyRunListSceneActivity is 1, which onCreate sets.
        // skipReloadOnStart is set first so that coming back does not let onStart empty the list
        // before the result is handled.
        if(lumaniApp.alreadyRunListSceneActivity == 1)
        {
            skipReloadOnStart = true;
            startActivityForResult(show_detail_settingIntent, initRequestCode);
        }
    }

    /**
     * Empties scenes and templates under mutexReceiveSceneList, then refreshes the grid on the UI
     * thread; it can be called from a worker thread because the refresh is posted.
     */
    public void ClearListScene() {
        synchronized (lumaniApp.mutexReceiveSceneList) {
            lumaniApp.scenelist_array.clear();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one new scene from every checked entry of datatype 0 and sends it to the server as a
     * create; checked templates are ignored. It blocks on the network, so it runs on a worker
     * thread and reaches the UI only through runOnUiThread.
     */
    public void do_merge_report_scene(String scenename)
    {
        List<Scenario_Response> scenarioResponseList = new ArrayList<Scenario_Response>();
        boolean doMerge = false;

        if(lumaniApp.scenelist_array != null && lumaniApp.scenelist_array.size()!=0)
        {
            int i;
            for(i=0;i<lumaniApp.scenelist_array.size();i++)
            {
                if (lumaniApp.scenelist_array.get(i).check == 1)
                {
                    if(lumaniApp.scenelist_array.get(i).datatype == 0)
                        doMerge = true;
                }
            }
            // doMerge is true only when at least one checked entry is a scene (datatype 0);
            // otherwise no request is built and the failure dialog below is shown.
            if(doMerge == true)
            {
                Scenario_Response scenario_response = lumaniApp.new Scenario_Response();

                List<Scene_Response> sceneResponseList = new ArrayList<Scene_Response>();
                // New id = 14-digit yyyyMMddHHmmss timestamp of now followed by idIndex padded to
                // at least three digits; idIndex 7 adds "007" for 17 characters, while 1000 adds
                // all four digits for 18.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                String sceneid = String.format("%03d", idIndex);
                idIndex++;
                sceneid = dateFormat.format(date) + sceneid;
                Scene_Response scene_response = lumaniApp.new Scene_Response();
                scene_response.sceneid = sceneid;
                scene_response.scenename = scenename;

                int m = 0;
                // The merged scene takes action and all from the first checked scene only; in
                // merge mode checkboxes are limited to one kind, so the other checked scenes
                // normally share that action.
                for(m=0; m < lumaniApp.scenelist_array.size(); m++)
                {
                    if (lumaniApp.scenelist_array.get(m).check == 1 && lumaniApp.scenelist_array.get(m).datatype == 0)
                    {
                        scene_response.action = lumaniApp.scenelist_array.get(m).action;
                        scene_response.all = lumaniApp.scenelist_array.get(m).all;
                        break;
                    }
                }

                List<devices_Response> discoverdevices = new ArrayList<devices_Response>();
                // Device records of every checked scene are appended as the same objects, in list
                // order; a device that belongs to two checked scenes is added twice.
                for (m = 0; m < lumaniApp.scenelist_array.size(); m++)
                {
                    if (lumaniApp.scenelist_array.get(m).check == 1 && lumaniApp.scenelist_array.get(m).datatype == 0)
                    {
                        if(lumaniApp.scenelist_array.get(m) != null && lumaniApp.scenelist_array.get(m).devices != null)
                        {
                            int p,q;
                            q = lumaniApp.scenelist_array.get(m).devices.size();
                            for(p=0;p< q;p++)
                            {
                                devices_Response device = lumaniApp.new devices_Response();
                                discoverdevices.add(lumaniApp.scenelist_array.get(m).devices.get(p));
                            }
                        }
                    }
                }
                scene_response.devices = discoverdevices;
                sceneResponseList.add(scene_response);
                scenario_response.sceneResponseList = sceneResponseList;
                scenarioResponseList.add(scenario_response);

            }
        }

        // Success needs a valid JSON reply whose action is "reportscene" and whose status is
        // "Done"; anything else, including an empty request, shows SaveSceneFail. Success shows
        // nothing; the caller reloads the list.
        boolean ret = false;
        if(scenarioResponseList.size() != 0) {
            // The second argument is 1 on the create paths; the delete paths pass 2 and running a
            // scene passes 3.
            String result = lumaniApp.SendReportSceneActionToServer(scenarioResponseList, 1);

            if(lumaniApp.isJSONValid(result) == true)
            {
                Gson gson = new Gson();
                Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);
                if(line.lumaniResponse.action.compareTo("reportscene") == 0)
                    if(line.lumaniResponse.status.compareTo("Done") == 0)
                        ret = true;
            }
        }

        if(ret == true)
        {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
        else
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                            .setMessage(getString(R.string.SaveSceneFail))
                            .setNegativeButton(getString(R.string.OK), null).show();
                }
            });
        }
    }


    /**
     * Worker that shows the spinner, saves the merge, reloads scenes before templates (DoListScene
     * replaces the list when the server has scenes, DoListSceneTemplate appends), refreshes the
     * grid and hides the spinner. The reload follows the save even when the save failed.
     */
    public void do_merge_report_scene_list_inThread(final String s_scenename)
    {
        Thread u_thread = new Thread(new Runnable() {
            public void run()
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
                    }
                });
                do_merge_report_scene(s_scenename);
                DoListScene();
                DoListSceneTemplate(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        u_thread.start();
    }

    /**
     * Creates one scene from the rows checked in multiselectlist_array, using createArray (a
     * template or factory entry) for action, all and the device settings. createArray must have at
     * least one device; do_report_scene_list_inThread checks that before calling. If no row is
     * checked nothing is sent and SaveSceneFail is shown.
     */
    public void do_report_scene(String scenename, GroupListArray createArray) {
        List<Scenario_Response> scenarioResponseList = new ArrayList<Scenario_Response>();
        boolean doread = false;

        if(lumaniApp.multiselectlist_array !=null && lumaniApp.multiselectlist_array.size()!=0)
        {
            int i;
            for(i=0;i<lumaniApp.multiselectlist_array.size();i++)
            {
                if (lumaniApp.multiselectlist_array.get(i).check == 1)
                {
                    doread = true;
                }
            }
            if(doread == true)
            {
                Scenario_Response scenario_response = lumaniApp.new Scenario_Response();
                List<Scene_Response> sceneResponseList = new ArrayList<Scene_Response>();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                String sceneid = String.format("%03d", idIndex);
                idIndex++;
                sceneid = dateFormat.format(date) + sceneid;
                // The new scene's id is built the same way as a merged scene's: timestamp of now
                // plus the zero-padded idIndex.
                Scene_Response scene_response = lumaniApp.new Scene_Response();
                scene_response.sceneid = sceneid;
                scene_response.scenename = scenename;

                scene_response.action = createArray.action;
                scene_response.all = createArray.all;

                List<devices_Response> discoverdevices = new ArrayList<devices_Response>();
                for (i = 0; i < lumaniApp.multiselectlist_array.size(); i++) {
                    // Rows are used only when checked and carrying a device with a deviceid; the
                    // rest are skipped without a message.
                    if (lumaniApp.multiselectlist_array.get(i).check == 1 && lumaniApp.multiselectlist_array.get(i) != null &&
                        lumaniApp.multiselectlist_array.get(i).device != null && lumaniApp.multiselectlist_array.get(i).device.deviceid != null)
                    {
                            // Each selected device gets its own copy of the pattern's first
                            // device, made by a Gson write-then-read round trip, so the new object
                            // shares no fields with the template; only deviceid is then replaced.
                            // Example: two checked rows give two copies with the same settings and
                            // different ids.
                            devices_Response device = null;
                            devices_Response tmpd1 = createArray.devices.get(0);
                            Gson gson1 = new Gson();
                            String jsonlist = gson1.toJson(tmpd1);
                            device = gson1.fromJson(jsonlist, devices_Response.class);

                            device.deviceid = lumaniApp.multiselectlist_array.get(i).device.deviceid;
                            discoverdevices.add(device);
                    }
                }
                scene_response.devices = discoverdevices;
                sceneResponseList.add(scene_response);
                scenario_response.sceneResponseList = sceneResponseList;
                scenarioResponseList.add(scenario_response);
            }
        }

        boolean ret = false;
        if(scenarioResponseList.size() != 0) {
            // Sent as a create (argument 1), checked the same way as the merge: JSON action
            // "reportscene" with status "Done".
            String result = lumaniApp.SendReportSceneActionToServer(scenarioResponseList,1);

            if(lumaniApp.isJSONValid(result) == true)
            {
                Gson gson = new Gson();
                Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);
                if(line.lumaniResponse.action.compareTo("reportscene") == 0) {
                    if (line.lumaniResponse.status.compareTo("Done") == 0)
                        ret = true;
                }
            }
        }
        if(ret == true)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
        else
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                            .setMessage(getString(R.string.SaveSceneFail))
                            .setNegativeButton(getString(R.string.OK), null).show();
                }
            });
        }
    }

    /**
     * Resolves the pattern entry on the calling (main) thread, then saves and reloads on a worker.
     * If both ids are set the factory one wins because it is looked up last. A missing entry or
     * one without devices returns silently, with no spinner and no message.
     */
    public void do_report_scene_list_inThread(final String s_scenename)
    {
        GroupListArray createArray=null;


        if(currentTemplateSceneid != null)
            createArray = getArrayFromListScene(currentTemplateSceneid,1);
        if(currentFactorySceneid != null)
            createArray = getArrayFromListFactory(currentFactorySceneid);


        if(createArray == null)
            return;

        if(createArray.devices == null)
            return;

        if(createArray.devices.size() == 0)
            return;

        // Copied into a final local so the worker's anonymous class can read it.
        final GroupListArray gotArray = createArray;

        Thread u_thread = new Thread(new Runnable() {
            public void run()
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
                    }
                });
                do_report_scene(s_scenename,gotArray);
                // Reload order as elsewhere: scenes first, because DoListScene may replace the
                // whole list, then templates appended.
                DoListScene();
                DoListSceneTemplate(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        u_thread.start();
    }


    /**
     * Background reload used by onStart and by the clear message. Scenes must come before
     * templates because templates are appended to whatever DoListScene left in the list.
     */
    public void DoListSceneAndTemplateinThread()
    {
        Thread u_thread = new Thread(new Runnable() {
            public void run()
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
                    }
                });
                DoListScene();
                DoListSceneTemplate(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        u_thread.start();
    }

    /**
     * Reloads scenes only, without the spinner; templates already in the list survive only when
     * the server returns no scenes, since DoListScene replaces the list otherwise.
     */
    public void DoListSceneinThread()
    {
        Thread u_thread = new Thread(new Runnable() {
            public void run()
            {
                DoListScene();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        u_thread.start();
    }

    /**
     * Queries the server and rebuilds scenelist_array from the first scenario's scenes as datatype
     * 0 entries. Nothing is parsed unless connectionKind is 0. With showTrueOnOff 1 the query asks
     * for live data and the reply's gateways are flattened into scenelist_devices_array for
     * checkOncondictionOfScene. An empty scene list shows NoDataFound and leaves the existing
     * entries in place, and a reply that is not valid JSON shows NoNetworkConnection.
     */
    public void DoListScene() {
        int i, j;
        String result;

        // valid passes the showTrueOnOff choice to the query, so the live device list is requested
        // only when tiles will be judged by live state.
        int valid=1;
        if(showTrueOnOff == 1)
            valid = 1;
        else
            valid = 0;

        result = lumaniApp.SendQuerySceneActionToServer("list", "", "", "", "", "",valid);

        if (lumaniApp.connectionKind == 0) {
            if (lumaniApp.isJSONValid(result) == true) {
                Gson gson = new Gson();
                Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);
                // A reply for another action is ignored without any message.
                if (line.lumaniResponse.action.compareTo("queryscene") == 0) {
                    Log.d("DEVTEST", "DEVTEST:  server response list - action: " + line.lumaniResponse.action + " cmd: " + line.lumaniResponse.cmd + " status: " + line.lumaniResponse.status);
                    if (line.scenarioResponseList != null && line.scenarioResponseList.size() != 0)
                    {
                        if (line.scenarioResponseList.get(0) != null && line.scenarioResponseList.get(0).sceneResponseList != null && line.scenarioResponseList.get(0).sceneResponseList.size() != 0)
                        {
                            // Clearing and refilling happen in one locked block, so no other
                            // holder of mutexReceiveSceneList sees a half-built list.
                            synchronized (lumaniApp.mutexReceiveSceneList) {
                                lumaniApp.scenelist_array.clear();
                                for (i = 0; i < line.scenarioResponseList.get(0).sceneResponseList.size(); i++)
                                {
                                    GroupListArray record = new GroupListArray();
                                    record.name = line.scenarioResponseList.get(0).sceneResponseList.get(i).scenename;
                                    record.description = "";
                                    record.scenename = line.scenarioResponseList.get(0).sceneResponseList.get(i).scenename;
                                    record.sceneid = line.scenarioResponseList.get(0).sceneResponseList.get(i).sceneid;
                                    record.action = line.scenarioResponseList.get(0).sceneResponseList.get(i).action;
                                    record.all = line.scenarioResponseList.get(0).sceneResponseList.get(i).all;
                                    // The scene keeps the reply's own device list as its devices;
                                    // checkOncondictionOfScene and do_scene_action later read
                                    // these stored records.
                                    record.devices = line.scenarioResponseList.get(0).sceneResponseList.get(i).devices;
                                    record.datatype = 0;
                                    lumaniApp.scenelist_array.add(record);
                                }
                            }
                            if (haveDefaultScene == 0)
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            // The live device list is rebuilt only in live mode and only when the
                            // reply has at least one scene.
                            if(showTrueOnOff == 1)
                            {
                                if(line.gwResponseList != null && line.gwResponseList.size() != 0)
                                {
                                    CharSequence textInfo = getString(R.string.NoDataFound);
                                    int index1, index2;
                                    // Cleared and refilled under its own mutex, separate from the
                                    // scene list lock held earlier.
                                    synchronized (lumaniApp.mutexSceneListDevicesList) {
                                        lumaniApp.scenelist_devices_array.clear();
                                        for (index1 = 0; index1 < line.gwResponseList.size(); index1++)
                                        {
                                            for (index2 = 0; index2 < line.gwResponseList.get(index1).devices.size(); index2++)
                                            {
                                                // Devices without an id are skipped, since
                                                // getDeviceFromAllDevices matches on deviceid.
                                                if (line.gwResponseList.get(index1).devices.get(index2).deviceid != null)
                                                {
                                                    int index = index1;
                                                    int device_index = index2;
                                                    String resultString = "";
                                                    int resultCode=0;

                                                    // When the device's result code is 0xf7 and its
                                                    // gateway's code is nonzero, the gateway's code and
                                                    // status describe the row; otherwise the device's
                                                    // own are used. In both cases the text from
                                                    // ReadStringByResultCodeOfSendCommandToServer is
                                                    // preferred, with the reply's status string as
                                                    // fallback when that text is empty.
                                                    resultCode = line.gwResponseList.get(index).devices.get(device_index).resultcode;
                                                    if(resultCode == 0xf7 && line.gwResponseList.get(index).resultcode != 0)
                                                    {
                                                        resultCode = line.gwResponseList.get(index).resultcode;
                                                        resultString = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultCode);
                                                        if(resultString.compareTo("") == 0)
                                                            resultString = line.gwResponseList.get(index).resultstatus;
                                                    }
                                                    else
                                                    {
                                                        resultString = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultCode);
                                                        if(resultString.compareTo("") == 0)
                                                            resultString = line.gwResponseList.get(index).devices.get(device_index).resultstatus;
                                                    }

                                                    GwListArray record = new GwListArray();
                                                    // The name falls back from displayname to alias to
                                                    // deviceid, skipping values that are null, "N/A" or
                                                    // empty, and ends with a space. For example
                                                    // displayname "N/A" and alias "Hall" give "Hall ".
                                                    // If all three are unusable the name stays empty.
                                                    record.name = "";
                                                    if (line.gwResponseList.get(index).devices.get(device_index).displayname != null && line.gwResponseList.get(index).devices.get(device_index).displayname.compareTo("N/A") != 0 && line.gwResponseList.get(index).devices.get(device_index).displayname.compareTo("") != 0)
                                                        record.name += line.gwResponseList.get(index).devices.get(device_index).displayname + " ";
                                                    if (record.name.compareTo("") == 0 && line.gwResponseList.get(index).devices.get(device_index).alias != null && line.gwResponseList.get(index).devices.get(device_index).alias.compareTo("N/A") != 0 && line.gwResponseList.get(index).devices.get(device_index).alias.compareTo("") != 0)
                                                        record.name += line.gwResponseList.get(index).devices.get(device_index).alias + " ";
                                                    if (record.name.compareTo("") == 0 && line.gwResponseList.get(index).devices.get(device_index).deviceid != null && line.gwResponseList.get(index).devices.get(device_index).deviceid.compareTo("N/A") != 0 && line.gwResponseList.get(index).devices.get(device_index).deviceid.compareTo("") != 0)
                                                        record.name += line.gwResponseList.get(index).devices.get(device_index).deviceid + " ";

                                                    // The description is the gateway's displayname, or
                                                    // failing that its devicemac, under the same null,
                                                    // "N/A" and empty rules.
                                                    record.description = "";
                                                    if (line.gwResponseList.get(index).displayname != null && line.gwResponseList.get(index).displayname.compareTo("N/A") != 0 && line.gwResponseList.get(index).displayname.compareTo("") != 0)
                                                        record.description += line.gwResponseList.get(index).displayname + " ";
                                                    if (record.description.compareTo("") == 0 && line.gwResponseList.get(index).devicemac != null && line.gwResponseList.get(index).devicemac.compareTo("N/A") != 0 && line.gwResponseList.get(index).devicemac.compareTo("") != 0)
                                                        record.description += line.gwResponseList.get(index).devicemac + " ";
                                                    // record.gw is the reply's gateway object itself, so
                                                    // every device row from one gateway shares it.
                                                    record.gw = line.gwResponseList.get(index);
                                                    record.gw.devicemac = line.gwResponseList.get(index).devicemac;
                                                    record.gw.resultcode = line.gwResponseList.get(index).resultcode;
                                                    record.gw.resultstatus = line.gwResponseList.get(index).resultstatus;

                                                    record.deviceid = line.gwResponseList.get(index).devices.get(device_index).deviceid;

                                                    record.device = line.gwResponseList.get(index).devices.get(device_index);
                                                    record.resultcode = line.gwResponseList.get(index).devices.get(device_index).resultcode;
                                                    record.resultstatus = line.gwResponseList.get(index).devices.get(device_index).resultstatus;
                                                    // checkDeviceKind is given the finished record, so
                                                    // it can read device, gateway and result fields set
                                                    // above.
                                                    record.devicekind = lumaniApp.checkDeviceKind(record,"list");
                                                    lumaniApp.scenelist_devices_array.add(record);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A scenario without scenes: the dialog is shown but the list keeps
                            // whatever it held before this call.
                            final String strMsg = getString(R.string.NoDataFound);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                            .setMessage(strMsg)
                                            .setNegativeButton(getString(R.string.OK), null).show();
                                }
                            });
                        }
                    }
                    else
                    {
                        final String strMsg = getString(R.string.NoDataFound);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                        .setMessage(strMsg)
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }

                    // Default scenes not in the list are appended as datatype 0 without devices.
                    // Such entries fail onItemClick's device check, so tapping them does not run
                    // anything.
                    if(haveDefaultScene == 1)
                    {
                        for (j = 0; j < lumaniApp.defaultScenes.length; j++)
                        {
                            boolean inExitScene = checkScenenameExist(lumaniApp.defaultScenes[j]);
                            if (inExitScene == false)
                            {
                                //not in db
                                GroupListArray record = new GroupListArray();
                                record.name = lumaniApp.defaultScenes[j];
                                record.description = "";
                                record.scenename = lumaniApp.defaultScenes[j];
                                record.devices_group = null;
                                record.datatype = 0;
                                // Locked per add rather than for the whole loop; other readers can
                                // see the list between additions.
                                synchronized (lumaniApp.mutexReceiveSceneList) {
                                    lumaniApp.scenelist_array.add(record);
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            } else {
                Log.d("DEVTEST", "DEVTEST:  server result: " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                .setMessage(getString(R.string.NoNetworkConnection))
                                .setNegativeButton(getString(R.string.OK), null).show();
                    }
                });
            }
        }
    }

    /**
     * showErr 1 lets DoListSceneFactory show error dialogs. showSelec 1 opens the single-select
     * for kind sceneKind, 2 opens the delete multi-select, and other values only load. Both menu
     * paths pass showErr 0, so a failed load opens the chooser empty rather than showing a dialog.
     */
    public void DoListSceneFactoryinThread(int s_showErr, int s_showSelec, int s_sceneKind)
    {
        final int showErr = s_showErr;
        final int showSelec = s_showSelec;
        final int sceneKind = s_sceneKind;
        Thread u_thread = new Thread(new Runnable()
        {
            public void run()
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
                    }
                });
                DoListSceneFactory(showErr);
                // The chooser is posted through sceneListHandler, so the spinner below is hidden
                // right after posting, possibly before the chooser appears.
                if(showSelec == 1 )
                    SendSingleselectFactoryMessage(sceneKind);
                else if(showSelec == 2)
                    SendMultiselectFactoryDeleteMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        u_thread.start();
    }

    /**
     * Clears the factory list before querying, so a failed or empty reply leaves it empty. Entries
     * are added as datatype 1 from the first scenario's scenes, one lock per add. Parsing needs
     * connectionKind 0 and a reply action of "queryscenefactory".
     */
    public void DoListSceneFactory(int showErr) {
        String result;

        synchronized (lumaniApp.mutexSceneListFactory) {
            lumaniApp.scenelist_factory_array.clear();
        }

        result = lumaniApp.SendQuerySceneFactoryActionToServer("list", "", "", "", "", "",0);

        if (lumaniApp.connectionKind == 0) {
            if (lumaniApp.isJSONValid(result) == true) {
                Gson gson = new Gson();
                Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);
                if (line.lumaniResponse.action.compareTo("queryscenefactory") == 0) {
                    Log.d("DEVTEST", "DEVTEST:  server response list - action: " + line.lumaniResponse.action + " cmd: " + line.lumaniResponse.cmd + " status: " + line.lumaniResponse.status);
                    if (line.scenarioResponseList != null && line.scenarioResponseList.size() != 0)
                    {
                        if (line.scenarioResponseList.get(0) != null && line.scenarioResponseList.get(0).sceneResponseList != null && line.scenarioResponseList.get(0).sceneResponseList.size() != 0) {
                            int i;
                            for (i = 0; i < line.scenarioResponseList.get(0).sceneResponseList.size(); i++) {
                                GroupListArray record = new GroupListArray();
                                record.name = line.scenarioResponseList.get(0).sceneResponseList.get(i).scenename;
                                record.description = "";
                                record.scenename = line.scenarioResponseList.get(0).sceneResponseList.get(i).scenename;
                                record.sceneid = line.scenarioResponseList.get(0).sceneResponseList.get(i).sceneid;
                                record.action = line.scenarioResponseList.get(0).sceneResponseList.get(i).action;
                                record.all = line.scenarioResponseList.get(0).sceneResponseList.get(i).all;
                                record.devices = line.scenarioResponseList.get(0).sceneResponseList.get(i).devices;
                                record.datatype = 1;
                                synchronized (lumaniApp.mutexSceneListFactory) {
                                    lumaniApp.scenelist_factory_array.add(record);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                        else {
                            // Empty scenario: a dialog only when showErr is 1; the factory list
                            // stays empty either way.
                            if (showErr == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                                .setMessage(getString(R.string.NoDataFound))
                                                .setNegativeButton(getString(R.string.OK), null).show();
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (showErr == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                            .setMessage(getString(R.string.NoDataFound))
                                            .setNegativeButton(getString(R.string.OK), null).show();
                                }
                            });
                        }
                    }
                }
            } else {
                Log.d("DEVTEST", "DEVTEST:  server result: " + result);
                if (showErr == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Reloads templates only and refreshes the grid; since templates are appended, calling it
     * without a preceding clear or scene reload adds them a second time.
     */
    public void DoListSceneTemplateinThread(int s_showErr)
    {
        final int showErr = s_showErr;
        Thread u_thread = new Thread(new Runnable()
        {
            public void run()
            {
                DoListSceneTemplate(showErr);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        u_thread.start();
    }

    /**
     * Appends templates (datatype 1) to scenelist_array without clearing it, relying on a
     * preceding DoListScene or ClearListScene to avoid duplicates. Error dialogs appear only when
     * showErr is 1, and both reload paths in this screen pass 0.
     */
    public void DoListSceneTemplate(int showErr) {
        String result;

        result = lumaniApp.SendQuerySceneTemplateActionToServer("list", "", "", "", "", "",0);

        if (lumaniApp.connectionKind == 0) {
            if (lumaniApp.isJSONValid(result) == true) {
                Gson gson = new Gson();
                Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);
                if (line.lumaniResponse.action.compareTo("queryscenetemplate") == 0) {
                    Log.d("DEVTEST", "DEVTEST:  server response list - action: " + line.lumaniResponse.action + " cmd: " + line.lumaniResponse.cmd + " status: " + line.lumaniResponse.status);
                    if (line.scenarioResponseList != null && line.scenarioResponseList.size() != 0)
                    {
                        if (line.scenarioResponseList.get(0) != null && line.scenarioResponseList.get(0).sceneResponseList != null && line.scenarioResponseList.get(0).sceneResponseList.size() != 0)
                        {
                            int i;
                            for (i = 0; i < line.scenarioResponseList.get(0).sceneResponseList.size(); i++) {
                                GroupListArray record = new GroupListArray();
                                record.name = line.scenarioResponseList.get(0).sceneResponseList.get(i).scenename;
                                record.description = "";
                                record.scenename = line.scenarioResponseList.get(0).sceneResponseList.get(i).scenename;
                                record.sceneid = line.scenarioResponseList.get(0).sceneResponseList.get(i).sceneid;
                                record.action = line.scenarioResponseList.get(0).sceneResponseList.get(i).action;
                                record.all = line.scenarioResponseList.get(0).sceneResponseList.get(i).all;
                                record.devices = line.scenarioResponseList.get(0).sceneResponseList.get(i).devices;
                                record.datatype = 1;
                                // Each template is added under mutexReceiveSceneList, the same
                                // lock DoListScene uses for its rebuild.
                                synchronized (lumaniApp.mutexReceiveSceneList) {
                                    lumaniApp.scenelist_array.add(record);
                                }
                            }

                            if (haveDefaultScene == 0)
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                        else {
                            if (showErr == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                                .setMessage(getString(R.string.NoDataFound))
                                                .setNegativeButton(getString(R.string.OK), null).show();
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (showErr == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                            .setMessage(getString(R.string.NoDataFound))
                                            .setNegativeButton(getString(R.string.OK), null).show();
                                }
                            });
                        }
                    }

                    // Default scene names already added by DoListScene, or sent by the server as
                    // scenes or templates, are found by checkScenenameExist and not added again;
                    // the rest are appended as datatype 1 without devices.
                    if(haveDefaultScene == 1)
                    {
                        int j;
                        for (j = 0; j < lumaniApp.defaultScenes.length; j++) {
                            boolean inExitScene = checkScenenameExist(lumaniApp.defaultScenes[j]);
                            if (inExitScene == false) {
                                //not in db
                                GroupListArray record = new GroupListArray();
                                record.name = lumaniApp.defaultScenes[j];
                                record.description = "";
                                record.scenename = lumaniApp.defaultScenes[j];
                                record.devices_group = null;
                                record.datatype = 1;
                                synchronized (lumaniApp.mutexReceiveSceneList) {
                                    lumaniApp.scenelist_array.add(record);
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }

            } else {
                Log.d("DEVTEST", "DEVTEST:  server result: " + result);
                if (showErr == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends the scene delete and then the template delete with the same id, then posts the clear
     * and reload. With "" each call collects its own checked entries: datatype 0 for scenes, 1 for
     * templates. The spinner is hidden as soon as the reload is posted; the reload shows its own.
     */
    public void do_SceneAndTemplate_delete_inThread(final String sceneid)
    {
        Thread send_thread = new Thread(new Runnable()
        {
            public void run()
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
                    }
                });

                do_scene_delete(sceneid);
                do_scene_template_delete(sceneid);
                SendDoClearListSceneMessage();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        send_thread.start();
    }

    /**
     * Builds a delete request from one id or, when the id is null or empty, from every checked
     * scene (datatype 0) with its name, action and all. Nothing is sent when no id is given and
     * nothing is checked. The reply is parsed but no message is shown either way; callers reload
     * the list afterwards.
     */
    public void do_scene_delete(String sceneid)
    {
        List<Scenario_Response> scenarioResponseList = new ArrayList<Scenario_Response>();
        String result;
        boolean ret = false;

        Scenario_Response scenario_response = lumaniApp.new Scenario_Response();
        List<Scene_Response> sceneResponseList = new ArrayList<Scene_Response>();

        boolean doread = false;
        if(sceneid != null && sceneid.compareTo("") != 0)
        {
            Scene_Response scene_response = lumaniApp.new Scene_Response();
            scene_response.sceneid = sceneid;
            sceneResponseList.add(scene_response);
            doread = true;
        }
        else
        {
            if(lumaniApp.scenelist_array !=null && lumaniApp.scenelist_array.size()!=0)
            {
                int i;
                for(i=0;i<lumaniApp.scenelist_array.size();i++)
                {
                    if (lumaniApp.scenelist_array.get(i).check == 1 && lumaniApp.scenelist_array.get(i).datatype == 0)
                    {
                        doread = true;
                        Scene_Response scene_response = lumaniApp.new Scene_Response();
                        scene_response.sceneid = lumaniApp.scenelist_array.get(i).sceneid;
                        scene_response.scenename = lumaniApp.scenelist_array.get(i).scenename;
                        scene_response.action = lumaniApp.scenelist_array.get(i).action;
                        scene_response.all = lumaniApp.scenelist_array.get(i).all;
                        sceneResponseList.add(scene_response);
                    }
                }
            }
        }

        scenario_response.sceneResponseList = sceneResponseList;
        scenarioResponseList.add(scenario_response);

        if(doread == true && scenarioResponseList.size() != 0) {
            // Sent with 2, the value every delete path uses.
            result = lumaniApp.SendReportSceneActionToServer(scenarioResponseList,2);
            if(lumaniApp.isJSONValid(result) == true)
            {
                Gson gson = new Gson();
                Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);
                if(line.lumaniResponse.action.compareTo("reportscene") == 0) {
                    if (line.lumaniResponse.status.compareTo("Done") == 0)
                        ret = true;
                }
            }
        }
    }

    /**
     * Deletes in the background and then posts the clear and reload, without showing the spinner.
     */
    public void do_scene_delete_inThread(final String sceneid)
    {
        Thread send_thread = new Thread(new Runnable() {
            public void run() {
                do_scene_delete(sceneid);
                SendDoClearListSceneMessage();
            }
        });
        send_thread.start();
    }

    /**
     * Same shape as do_scene_delete but collects checked templates (datatype 1) and uses the
     * template report call, whose reply action is "reportscenetemplate".
     */
    public void do_scene_template_delete(String sceneid)
    {
        List<Scenario_Response> scenarioResponseList = new ArrayList<Scenario_Response>();
        String result;
        boolean ret = false;

        Scenario_Response scenario_response = lumaniApp.new Scenario_Response();
        List<Scene_Response> sceneResponseList = new ArrayList<Scene_Response>();

        boolean doread = false;
        if(sceneid != null && sceneid.compareTo("") != 0)
        {
            Scene_Response scene_response = lumaniApp.new Scene_Response();
            scene_response.sceneid = sceneid;
            sceneResponseList.add(scene_response);
            doread = true;
        }
        else
        {
            if(lumaniApp.scenelist_array !=null && lumaniApp.scenelist_array.size()!=0)
            {
                int i;
                for(i=0;i<lumaniApp.scenelist_array.size();i++)
                {
                    if (lumaniApp.scenelist_array.get(i).check == 1 && lumaniApp.scenelist_array.get(i).datatype == 1)
                    {
                        doread = true;
                        Scene_Response scene_response = lumaniApp.new Scene_Response();
                        scene_response.sceneid = lumaniApp.scenelist_array.get(i).sceneid;
                        scene_response.scenename = lumaniApp.scenelist_array.get(i).scenename;
                        scene_response.action = lumaniApp.scenelist_array.get(i).action;
                        scene_response.all = lumaniApp.scenelist_array.get(i).all;
                        sceneResponseList.add(scene_response);
                    }
                }
            }
        }

        scenario_response.sceneResponseList = sceneResponseList;
        scenarioResponseList.add(scenario_response);

        if(doread == true && scenarioResponseList.size() != 0) {
            result = lumaniApp.SendReportSceneTemplateActionToServer(scenarioResponseList,2);
            if(lumaniApp.isJSONValid(result) == true)
            {
                Gson gson = new Gson();
                Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);
                if(line.lumaniResponse.action.compareTo("reportscenetemplate") == 0) {
                    if (line.lumaniResponse.status.compareTo("Done") == 0)
                        ret = true;
                }
            }
        }
    }

    /**
     * Template-only delete followed by the posted clear and reload.
     */
    public void do_scene_template_delete_inThread(final String sceneid)
    {
        Thread send_thread = new Thread(new Runnable()
        {
            public void run()
            {
                do_scene_template_delete(sceneid);
                SendDoClearListSceneMessage();
            }
        });
        send_thread.start();
    }

    /**
     * Deletes one factory template by id or, with an empty id, every factory entry whose check
     * flag was set from the request-code-5 result. Success shows RemoveSuccess, failure shows
     * nothing, and the factory list is not reloaded here; the next factory menu action reloads it.
     */
    public void do_scene_factory_delete(String sceneid)
    {
        List<Scenario_Response> scenarioResponseList = new ArrayList<Scenario_Response>();
        String result;
        boolean ret = false;

        Scenario_Response scenario_response = lumaniApp.new Scenario_Response();
        List<Scene_Response> sceneResponseList = new ArrayList<Scene_Response>();

        boolean doread = false;
        if(sceneid != null && sceneid.compareTo("") != 0)
        {
            Scene_Response scene_response = lumaniApp.new Scene_Response();
            scene_response.sceneid = sceneid;
            sceneResponseList.add(scene_response);
            doread = true;
        }
        else
        {
            if(lumaniApp.scenelist_factory_array !=null && lumaniApp.scenelist_factory_array.size()!=0)
            {
                int i;
                for(i=0;i<lumaniApp.scenelist_factory_array.size();i++)
                {
                    if (lumaniApp.scenelist_factory_array.get(i).check == 1)
                    {
                        doread = true;
                        Scene_Response scene_response = lumaniApp.new Scene_Response();
                        scene_response.sceneid = lumaniApp.scenelist_factory_array.get(i).sceneid;
                        scene_response.scenename = lumaniApp.scenelist_factory_array.get(i).scenename;
                        scene_response.action = lumaniApp.scenelist_factory_array.get(i).action;
                        scene_response.all = lumaniApp.scenelist_factory_array.get(i).all;
                        sceneResponseList.add(scene_response);
                    }
                }
            }
        }

        scenario_response.sceneResponseList = sceneResponseList;
        scenarioResponseList.add(scenario_response);

        if(doread == true && scenarioResponseList.size() != 0)
        {
            result = lumaniApp.SendReportSceneFactoryActionToServer(scenarioResponseList, 2);
            if(lumaniApp.isJSONValid(result) == true)
            {
                Gson gson = new Gson();
                Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);
                if(line.lumaniResponse.action.compareTo("reportscenefactory") == 0) {
                    if (line.lumaniResponse.status.compareTo("Done") == 0)
                        ret = true;
                }
            }
        }

        if(ret == true)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                            .setMessage(getString(R.string.RemoveSuccess))
                            .setNegativeButton(getString(R.string.OK), null).show();
                }
            });

        }
    }

    /**
     * Runs the factory delete behind the spinner; no scene list reload follows, because factory
     * templates are not shown in the grid.
     */
    public void do_scene_factory_delete_inThread(final String sceneid)
    {
        Thread send_thread = new Thread(new Runnable()
        {
            public void run()
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
                    }
                });
                do_scene_factory_delete(sceneid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        send_thread.start();
    }



    /**
     * Sends entry s_position with its stored devices for execution (argument 3) and shows
     * SceneActionExecuted or SceneActionFail. The entry is read on the worker thread, so the list
     * must still hold that index when the thread runs.
     */
    public void do_scene_action(final int s_position)
    {
        Thread send_thread = new Thread(new Runnable()
        {
            public void run()
            {
                List<Scenario_Response> scenarioResponseList = new ArrayList<Scenario_Response>();
                String result;
                boolean ret = false;
                int position = s_position;

                if(lumaniApp.scenelist_array !=null && lumaniApp.scenelist_array.size()!=0)
                {
                    Scenario_Response scenario_response = lumaniApp.new Scenario_Response();
                    List<Scene_Response> sceneResponseList = new ArrayList<Scene_Response>();

                    Scene_Response scene_response = lumaniApp.new Scene_Response();
                    scene_response.sceneid = lumaniApp.scenelist_array.get(position).sceneid;
                    scene_response.scenename = lumaniApp.scenelist_array.get(position).scenename;
                    scene_response.action = lumaniApp.scenelist_array.get(position).action;
                    scene_response.all = lumaniApp.scenelist_array.get(position).all;
                    scene_response.devices = lumaniApp.scenelist_array.get(position).devices;
                    sceneResponseList.add(scene_response);

                    scenario_response.sceneResponseList = sceneResponseList;
                    scenarioResponseList.add(scenario_response);
                }

                // An empty list means no request was built, which is reported as SceneActionFail.
                if(scenarioResponseList.size() != 0) {
                    result = lumaniApp.SendReportSceneActionToServer(scenarioResponseList, 3);
                    if(lumaniApp.isJSONValid(result) == true)
                    {
                        Gson gson = new Gson();
                        Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);
                        if(line.lumaniResponse.action.compareTo("reportscene") == 0)
                            if(line.lumaniResponse.status.compareTo("Done") == 0)
                                ret = true;
                    }
                }
                if(ret == true)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.SceneActionExecuted))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                else
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.SceneActionFail))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
            }
        });
        send_thread.start();
    }

    /**
     * Starts the AskEdit text-entry screen for result; the typed text comes back as retEdit. In
     * this screen only the merge save uses it, with request code 3. skipReloadOnStart is set
     * unconditionally, so the checked entries survive until the result arrives.
     */
    public void AskIfSetSettingActivity(String username, String labels_ask,
                                        int initRequestCode, String ok1str, String ok2str, String cancelstr, String labeleditstr,
                                        String editstr, String labeleditstr2, String editstr2) {
        Intent show_detail_settingIntent = new Intent(ListSceneActivity.this, AskEdit.class);

        show_detail_settingIntent.putExtra("username", username);
        show_detail_settingIntent.putExtra("useraccount", "");
        show_detail_settingIntent.putExtra("messageid", "");
        show_detail_settingIntent.putExtra("message", labels_ask);
        show_detail_settingIntent.putExtra("result", 0);//none selected
        show_detail_settingIntent.putExtra("ch_id", 0);//none selected
        show_detail_settingIntent.putExtra("ok1str", ok1str);
        show_detail_settingIntent.putExtra("ok2str", ok2str);
        show_detail_settingIntent.putExtra("cancelstr", cancelstr);
        show_detail_settingIntent.putExtra("editstr", editstr);
        show_detail_settingIntent.putExtra("labeleditstr", labeleditstr);
        show_detail_settingIntent.putExtra("editstr2", editstr2);
        show_detail_settingIntent.putExtra("labeleditstr2", labeleditstr2);

        show_detail_settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        skipReloadOnStart = true;
        startActivityForResult(show_detail_settingIntent, initRequestCode);
    }

    /**
     * Starts SingleSelectActivity for result; the rows come from lumaniApp.singleselectlist_array,
     * filled just before by the handler. It does not set skipReloadOnStart.
     */
    public void StartSingleSlectActivity(int showimage, String text1, String text2, String text3,
                                   int initRequestCode, String ok1str, String ok2str, String cancelstr, String labeleditstr,
                                   String buttoneditstr1, String editstr, String labeleditstr2, String buttoneditstr2, String editstr2, int showCheckBox) {
        Intent show_detail_settingIntent = new Intent(ListSceneActivity.this, SingleSelectActivity.class);
        show_detail_settingIntent.putExtra("showimage",showimage);
        show_detail_settingIntent.putExtra("text1", text1);
        show_detail_settingIntent.putExtra("text2", text2);
        show_detail_settingIntent.putExtra("text3", text3);
        show_detail_settingIntent.putExtra("result", 0);//none selected
        show_detail_settingIntent.putExtra("ch_id", 0);//none selected
        show_detail_settingIntent.putExtra("ok1str", ok1str);
        show_detail_settingIntent.putExtra("ok2str", ok2str);
        show_detail_settingIntent.putExtra("cancelstr", cancelstr);
        show_detail_settingIntent.putExtra("editstr", editstr);
        show_detail_settingIntent.putExtra("labeleditstr", labeleditstr);
        show_detail_settingIntent.putExtra("editstr2", editstr2);
        show_detail_settingIntent.putExtra("buttoneditstr", buttoneditstr1);
        show_detail_settingIntent.putExtra("buttoneditstr2", buttoneditstr2);
        show_detail_settingIntent.putExtra("showCheckBox", showCheckBox);
        show_detail_settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(show_detail_settingIntent, initRequestCode);
    }

    /**
     * Continues each chooser flow; only RESULT_OK with the extra result equal to 1 counts as
     * confirmed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            // Request 1, creating a scene from a template or factory entry with the checked
            // devices.
            case 1:
                if (resultCode == RESULT_OK) {
                    String msg1;
                    Bundle bundle = data.getExtras();

                    msg1 = bundle.getString("message");
                    int result1 = bundle.getInt("result", 0);
                    String retEdit = bundle.getString("retEdit");

                    // An empty name, or one equal to the CreateScene string, is ignored, so no
                    // scene is saved under that label.
                    if(result1 == 1)
                        if (retEdit !=  null && retEdit.compareTo("")!= 0 && retEdit.compareTo(getString(R.string.CreateScene)) != 0)
                            SendDoReportSceneMessage(retEdit);
                }
                break;
            // Request 3, naming a merged scene.
            case 3:
                if (resultCode == RESULT_OK)
                {
                    String msg1;
                    Bundle bundle = data.getExtras();

                    msg1 = bundle.getString("message");
                    int result1 = bundle.getInt("result", 0);

                    if(result1 == 1)
                    {
                        String retEdit = bundle.getString("retEdit");
                        // A non-empty name starts the merge; the check flags set in merge mode are
                        // still on the entries because save reset only the mode.
                        if(retEdit.compareTo("") != 0)
                        {
                            do_merge_report_scene_list_inThread(retEdit);
                        }
                    }
                }
                break;
            // Request 4: the chosen factory sceneid comes back as retItemKeepString, and the
            // template id is cleared so the later save uses the factory entry.
            case 4:
                if (resultCode == RESULT_OK)
                {
                    String msg1;
                    Bundle bundle = data.getExtras();

                    msg1 = bundle.getString("message");
                    String retItemName = bundle.getString("retItemName");
                    String retEdit = bundle.getString("retEdit");
                    String retItemKeepString = bundle.getString("retItemKeepString");
                    int result1 = bundle.getInt("result", 0);

                    if(result1==1 && retItemName !=null && retItemName.compareTo("") != 0)
                    {
                        GroupListArray record = null;
                        currentTemplateSceneid = null;
                        currentFactorySceneid = retItemKeepString;

                        if(currentFactorySceneid != null)
                            record = getArrayFromListFactory(currentFactorySceneid);

                        if(record != null)
                        {
                            // The entry's action picks the device list to offer: "5" door locks;
                            // "4" thermostats when the first device's dev_type is 2, 3 or 9,
                            // otherwise IR devices; any other action the general device list.
                            if(record.action != null && record.action.compareTo("5")==0)
                            {
                                DoListAllDoorsShowCreateScene();
                            }
                            else if(record.action != null && record.action.compareTo("4")==0)
                            {
                                if(record.devices == null || record.devices.size() == 0)
                                    DoListAllIRsShowCreateScene();
                                else
                                {
                                    if(record.devices.get(0).dev_type == 3 || record.devices.get(0).dev_type == 2 || record.devices.get(0).dev_type == 9)
                                        DoListAllThermostatsShowCreateScene();
                                    else
                                        DoListAllIRsShowCreateScene();
                                }
                            }
                            else
                                DoListAllDevicesShowCreateScene();
                        }
                    }
                }
                break;
            // Request 5: row i of multiselectlist_array was built from factory entry i, so each
            // checked row's flag is copied across by index before the delete collects checked
            // factory entries.
            case 5:
                if (resultCode == RESULT_OK)
                {
                    String msg1;
                    Bundle bundle = data.getExtras();

                    msg1 = bundle.getString("message");
                    String retItemName = bundle.getString("retItemName");
                    String retEdit = bundle.getString("retEdit");
                    String retItemKeepString = bundle.getString("retItemKeepString");
                    int result1 = bundle.getInt("result", 0);

                    if(result1 == 1)
                    {
                        int i,j;
                        j = lumaniApp.multiselectlist_array.size();
                        for(i=0;i<j;i++)
                        {
                            if (lumaniApp.multiselectlist_array.get(i).check == 1)
                            {
                                lumaniApp.scenelist_factory_array.get(i).check=1;
                            }
                        }
                        do_scene_factory_delete_inThread("");
                    }
                }
                break;
        }
    }


    /**
     * Tapping a template starts the create-scene flow from it; tapping a scene checks its status
     * and runs it. Entries without devices, such as default-scene placeholders, do neither.
     */
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
    {
        currentSelectIndex = position;

        if(lumaniApp.scenelist_array !=null && lumaniApp.scenelist_array.size()!=0 &&
                lumaniApp.scenelist_array.get(currentSelectIndex)!=null &&
                lumaniApp.scenelist_array.get(currentSelectIndex).scenename != null &&
                lumaniApp.scenelist_array.get(currentSelectIndex).devices != null
                && lumaniApp.scenelist_array.get(currentSelectIndex).devices.size() != 0)
        {
            if (lumaniApp.scenelist_array.get(currentSelectIndex).datatype == 1)
            {
                // Remember the template and forget any factory choice, so
                // do_report_scene_list_inThread uses this template as the pattern.
                currentTemplateSceneid = lumaniApp.scenelist_array.get(currentSelectIndex).sceneid;
                currentFactorySceneid = null;

                // Same device-list choice as after a factory pick: "5" doors, "4" thermostats or
                // IR by the first device's dev_type, anything else all devices.
                if(lumaniApp.scenelist_array.get(currentSelectIndex).action != null && lumaniApp.scenelist_array.get(currentSelectIndex).action.compareTo("5")==0)
                {
                    DoListAllDoorsShowCreateScene();
                }
                else if(lumaniApp.scenelist_array.get(currentSelectIndex).action != null && lumaniApp.scenelist_array.get(currentSelectIndex).action.compareTo("4")==0)
                {
                    if(lumaniApp.scenelist_array.get(currentSelectIndex).devices == null || lumaniApp.scenelist_array.get(currentSelectIndex).devices.size() == 0)
                        DoListAllIRsShowCreateScene();
                    else
                    {
                        if(lumaniApp.scenelist_array.get(currentSelectIndex).devices.get(0).dev_type == 3 || lumaniApp.scenelist_array.get(currentSelectIndex).devices.get(0).dev_type == 2 || lumaniApp.scenelist_array.get(currentSelectIndex).devices.get(0).dev_type == 9)
                            DoListAllThermostatsShowCreateScene();
                        else
                            DoListAllIRsShowCreateScene();
                    }
                }
                else
                    DoListAllDevicesShowCreateScene();
            }
            else
            {
                // 0xf0 warns that devices have problems and 0xf1 and 0xf2 warn of no on/off
                // capability; every other code, including 0xff for a nonzero connectionKind, sends
                // the run request.
                int rcode = checkOncondictionOfScene(currentSelectIndex);
                if(rcode == 0xf0)
                {
                    new Builder(ListSceneActivity.this).setTitle(getString(R.string.Warning))
                            .setMessage(getString(R.string.DevicesHaveProblems))
                            .setNegativeButton(getString(R.string.OK), null).show();
                }
                else if(rcode == 0xf1)
                {
                    new Builder(ListSceneActivity.this).setTitle(getString(R.string.Warning))
                            .setMessage(getString(R.string.NoOnOffCapability))
                            .setNegativeButton(getString(R.string.OK), null).show();
                }
                else if(rcode == 0xf2)
                {
                    new Builder(ListSceneActivity.this).setTitle(getString(R.string.Warning))
                            .setMessage(getString(R.string.NoOnOffCapability))
                            .setNegativeButton(getString(R.string.OK), null).show();
                }
                else
                    do_scene_action(currentSelectIndex);
            }
        }
        else
        {
            if (haveDefaultScene == 1 && lumaniApp.scenelist_array != null && lumaniApp.scenelist_array.size() != 0 &&
                lumaniApp.scenelist_array.get(currentSelectIndex) != null)
            {
                lumaniApp.scenelist_array.get(currentSelectIndex).scenename.compareTo(getString(R.string.CreateScene));
            }
        }
    }

    /**
     * Worker that fetches door locks and fills multiselectlist_array, then posts the chooser
     * launch. No device rows gives NoDataFound and a reply that is not valid JSON gives
     * NoNetworkConnection.
     */
    public void DoListAllDoorsShowCreateScene() {
        Thread u_thread = new Thread(new Runnable() {
            public void run() {
                String result;
                String message;

                message = lumaniApp.DOORLOCK_ADJUSTMODEL;
                result = lumaniApp.SendListDoorLockActionToServer("list_door", "", "", "", 0, message, 0, 1,"");

                if (lumaniApp.isJSONValid(result) == true) {
                    Gson gson = new Gson();
                    Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);

                    boolean ret_code = false;
                    // The reply must be a "listdoorlock" answer; every link up to action is
                    // null-checked because a parsed reply can lack any of them.
                    if (line != null && line.lumaniResponse != null && line.lumaniResponse.action != null &&
                            line.lumaniResponse.action.compareTo("listdoorlock") == 0)
                    {
                        if (line.gwResponseList != null && line.gwResponseList.size() != 0) {
                            int gw_index = 0, devices_index = 0;
                            synchronized (lumaniApp.mutexMultiselectlist) {
                                // Cleared and refilled under mutexMultiselectlist. The clear
                                // happens only when the reply has gateways, so a reply without
                                // them leaves earlier rows in place but still shows NoDataFound.
                                lumaniApp.multiselectlist_array.clear();
                                for (gw_index = 0; gw_index < line.gwResponseList.size(); gw_index++)
                                    for (devices_index = 0; devices_index < line.gwResponseList.get(gw_index).devices.size(); devices_index++) {
                                        GwListArray record = new GwListArray();
                                        // Row name is displayname then a line break, then deviceid
                                        // and a space, each skipped when null, "N/A" or empty;
                                        // e.g. "Lamp" and "A1" give "Lamp\nA1 ".
                                        record.name = "";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).displayname != null && line.gwResponseList.get(gw_index).devices.get(devices_index).displayname.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).displayname.compareTo("") != 0)
                                            record.name += line.gwResponseList.get(gw_index).devices.get(devices_index).displayname + "\n";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid != null && line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid.compareTo("") != 0)
                                            record.name += line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid + " ";

                                        // Description joins alias, model and adjustmodel, each
                                        // followed by a space and skipped under the same rules;
                                        // e.g. alias "N/A" and model "M2" with no adjustmodel give
                                        // "M2 ".
                                        record.description = "";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).alias != null && line.gwResponseList.get(gw_index).devices.get(devices_index).alias.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).alias.compareTo("") != 0)
                                            record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).alias + " ";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).model != null && line.gwResponseList.get(gw_index).devices.get(devices_index).model.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).model.compareTo("") != 0)
                                            record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).model + " ";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel != null && line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel.compareTo("") != 0)
                                            record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel + " ";

                                        // Only the gateway MAC is carried, in a fresh Gw_Response;
                                        // the device record is the reply's own object, and
                                        // do_report_scene later reads its deviceid.
                                        record.gw = lumaniApp.new Gw_Response();
                                        record.gw.devicemac = line.gwResponseList.get(gw_index).devicemac;

                                        record.device = line.gwResponseList.get(gw_index).devices.get(devices_index);

                                        lumaniApp.multiselectlist_array.add(record);
                                        // Set once any device row is added; a gateway list whose
                                        // gateways hold no devices still ends in NoDataFound.
                                        ret_code = true;
                                    }
                            }
                        }
                    }
                    if(ret_code == true)
                    {
                        SendMultiselectAddMessage();
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoDataFound))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                } else {
                    Log.d("DEVTEST", "DEVTEST:  server result: " + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            }
        });
        u_thread.start();
    }

    /**
     * Same flow as the door list but for IR devices, expecting a "listir" reply.
     */
    public void DoListAllIRsShowCreateScene() {
        Thread u_thread = new Thread(new Runnable() {
            public void run() {
                String result;
                String message;

                message = lumaniApp.IRC_ADJUSTMODEL;
                // IRC_ADJUSTMODEL is passed as the message, as each list method passes its own
                // adjust-model constant.
                result = lumaniApp.SendListIRActionToServer("listir", "", "", "", 0, message, 0, 0, "");

                if (lumaniApp.isJSONValid(result) == true) {
                    Gson gson = new Gson();
                    Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);

                    boolean ret_code = false;
                    if (line != null && line.lumaniResponse != null && line.lumaniResponse.action != null &&
                            line.lumaniResponse.action.compareTo("listir") == 0)
                    {
                        if (line.gwResponseList != null && line.gwResponseList.size() != 0) {
                            int gw_index = 0, devices_index = 0;
                            synchronized (lumaniApp.mutexMultiselectlist) {
                                lumaniApp.multiselectlist_array.clear();
                                for (gw_index = 0; gw_index < line.gwResponseList.size(); gw_index++)
                                    for (devices_index = 0; devices_index < line.gwResponseList.get(gw_index).devices.size(); devices_index++) {
                                        GwListArray record = new GwListArray();
                                        record.name = "";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).displayname != null && line.gwResponseList.get(gw_index).devices.get(devices_index).displayname.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).displayname.compareTo("") != 0)
                                            record.name += line.gwResponseList.get(gw_index).devices.get(devices_index).displayname + "\n";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid != null && line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid.compareTo("") != 0)
                                            record.name += line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid + " ";

                                        record.description = "";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).alias != null && line.gwResponseList.get(gw_index).devices.get(devices_index).alias.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).alias.compareTo("") != 0)
                                            record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).alias + " ";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).model != null && line.gwResponseList.get(gw_index).devices.get(devices_index).model.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).model.compareTo("") != 0)
                                            record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).model + " ";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel != null && line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel.compareTo("") != 0)
                                            record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel + " ";

                                        record.gw = lumaniApp.new Gw_Response();
                                        record.gw.devicemac = line.gwResponseList.get(gw_index).devicemac;

                                        record.device = line.gwResponseList.get(gw_index).devices.get(devices_index);

                                        lumaniApp.multiselectlist_array.add(record);
                                        ret_code = true;
                                    }
                            }
                        }
                    }
                    if(ret_code == true)
                    {
                        SendMultiselectAddMessage();
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoDataFound))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                } else {
                    Log.d("DEVTEST", "DEVTEST:  server result: " + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            }
        });
        u_thread.start();
    }
    /**
     * Same flow as the door list but for thermostats, expecting a "listthermostat" reply.
     */
    public void DoListAllThermostatsShowCreateScene() {
        Thread u_thread = new Thread(new Runnable() {
            public void run() {
                String result;
                String message;

                message = lumaniApp.THERMOSTAT_ADJUSTMODEL;
                result = lumaniApp.SendListThermostatActionToServer("listthermostat", "", "", "", 0, message, 0, 0, "");

                if (lumaniApp.isJSONValid(result) == true) {
                    Gson gson = new Gson();
                    Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);

                    boolean ret_code = false;
                    if (line != null && line.lumaniResponse != null && line.lumaniResponse.action != null &&
                            line.lumaniResponse.action.compareTo("listthermostat") == 0)
                    {
                        if (line.gwResponseList != null && line.gwResponseList.size() != 0) {
                            int gw_index = 0, devices_index = 0;
                            synchronized (lumaniApp.mutexMultiselectlist) {
                                lumaniApp.multiselectlist_array.clear();
                                for (gw_index = 0; gw_index < line.gwResponseList.size(); gw_index++)
                                    for (devices_index = 0; devices_index < line.gwResponseList.get(gw_index).devices.size(); devices_index++) {
                                        GwListArray record = new GwListArray();
                                        record.name = "";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).displayname != null && line.gwResponseList.get(gw_index).devices.get(devices_index).displayname.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).displayname.compareTo("") != 0)
                                            record.name += line.gwResponseList.get(gw_index).devices.get(devices_index).displayname + "\n";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid != null && line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid.compareTo("") != 0)
                                            record.name += line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid + " ";

                                        record.description = "";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).alias != null && line.gwResponseList.get(gw_index).devices.get(devices_index).alias.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).alias.compareTo("") != 0)
                                            record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).alias + " ";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).model != null && line.gwResponseList.get(gw_index).devices.get(devices_index).model.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).model.compareTo("") != 0)
                                            record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).model + " ";
                                        if (line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel != null && line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel.compareTo("") != 0)
                                            record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel + " ";

                                        record.gw = lumaniApp.new Gw_Response();
                                        record.gw.devicemac = line.gwResponseList.get(gw_index).devicemac;

                                        record.device = line.gwResponseList.get(gw_index).devices.get(devices_index);

                                        lumaniApp.multiselectlist_array.add(record);
                                        ret_code = true;
                                    }
                            }
                        }
                    }
                    if(ret_code == true)
                    {
                        SendMultiselectAddMessage();
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoDataFound))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                } else {
                    Log.d("DEVTEST", "DEVTEST:  server result: " + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            }
        });
        u_thread.start();
    }

    /**
     * Same flow as the door list for the general device query, whose reply action is "query".
     */
    public void DoListAllDevicesShowCreateScene() {
        // call web service
                Thread u_thread = new Thread(new Runnable() {
                    public void run() {
                        String result;

                        // "list_dimming" selects the query; the rows are built exactly as in the
                        // other list methods.
                        result = lumaniApp.SendQueryActionToServer("list_dimming", "", 0.0, 0.0, "", "",  "", 0,0,"");

                        if(lumaniApp.isJSONValid(result) == true)
                        {
                            Gson gson = new Gson();
                            Lumani_Gw_Response line = gson.fromJson(result, Lumani_Gw_Response.class);

                            boolean ret_code=false;
                            if (line != null && line.lumaniResponse != null && line.lumaniResponse.action != null &&
                                    line.lumaniResponse.action.compareTo("query")==0) {
                                if (line.gwResponseList != null && line.gwResponseList.size() != 0 )
                                {
                                    int gw_index=0,devices_index=0;
                                        synchronized (lumaniApp.mutexMultiselectlist) {
                                            lumaniApp.multiselectlist_array.clear();
                                            for (gw_index = 0; gw_index< line.gwResponseList.size();gw_index++)
                                                for (devices_index = 0; devices_index < line.gwResponseList.get(gw_index).devices.size(); devices_index++) {
                                                    GwListArray record = new GwListArray();
                                                    record.name = "";
                                                    if (line.gwResponseList.get(gw_index).devices.get(devices_index).displayname != null && line.gwResponseList.get(gw_index).devices.get(devices_index).displayname.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).displayname.compareTo("") != 0)
                                                        record.name += line.gwResponseList.get(gw_index).devices.get(devices_index).displayname + "\n";
                                                    if (line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid != null && line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid.compareTo("") != 0)
                                                        record.name += line.gwResponseList.get(gw_index).devices.get(devices_index).deviceid + " ";

                                                    record.description = "";
                                                    if (line.gwResponseList.get(gw_index).devices.get(devices_index).alias != null && line.gwResponseList.get(gw_index).devices.get(devices_index).alias.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).alias.compareTo("") != 0)
                                                        record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).alias + " ";
                                                    if (line.gwResponseList.get(gw_index).devices.get(devices_index).model != null && line.gwResponseList.get(gw_index).devices.get(devices_index).model.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).model.compareTo("") != 0)
                                                        record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).model + " ";
                                                    if (line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel != null && line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel.compareTo("N/A") != 0 && line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel.compareTo("") != 0)
                                                        record.description += line.gwResponseList.get(gw_index).devices.get(devices_index).adjustmodel + " ";

                                                    record.gw = lumaniApp.new Gw_Response();
                                                    record.gw.devicemac = line.gwResponseList.get(gw_index).devicemac;

                                                    record.device = line.gwResponseList.get(gw_index).devices.get(devices_index);

                                                    lumaniApp.multiselectlist_array.add(record);
                                                    ret_code = true;
                                                }
                                        }
                                }
                            }
                            if(ret_code == true)
                            {
                                SendMultiselectAddMessage();
                            }
                            else
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                                .setMessage(getString(R.string.NoDataFound))
                                                .setNegativeButton(getString(R.string.OK), null).show();
                                    }
                                });
                            }
                        }
                        else
                        {
                            Log.d("DEVTEST","DEVTEST:  server result: " + result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Builder(ListSceneActivity.this).setTitle(getString(R.string.Info))
                                            .setMessage(getString(R.string.NoNetworkConnection))
                                            .setNegativeButton(getString(R.string.OK), null).show();
                                }
                            });
                        }
                    }
                });
                u_thread.start();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_scene);
        // Sets the static application reference that every other method and the adapter use.
        lumaniApp = (LumaniApp)getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true); //title show
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        String mTitleUncolored = "<font color='#FFFFFF'><b>"+ getString(R.string.SceneList) +"</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(mTitleUncolored));
        // The header colour comes from lumaniApp.pageHeaderColor, parsed by Color.parseColor,
        // which needs a form such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor))); //background color
        mTitleUncolored = "<font color='"+ "#93F5FF" +"'>"+ "" +"</font>";
        getSupportActionBar().setSubtitle(Html.fromHtml(mTitleUncolored));

        RelativeLayout RelativeLayout1 = (RelativeLayout) findViewById(R.id.listscene_relativeLayout);
        RelativeLayout1.setBackgroundResource(R.drawable.cyancrystal);

        // The spinner starts hidden; each background task shows and hides it through
        // runOnUiThread.
        findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);

        listscene_detail_record = (GridView) findViewById(R.id.listscene_detail_record);

        viewAdapter = new ViewAdapter(this);

        listscene_detail_record.setAdapter(viewAdapter);
        listscene_detail_record.setOnItemSelectedListener(this);
        listscene_detail_record.setOnItemClickListener(this);
        listscene_detail_record.setOnItemLongClickListener(new OnItemLongClickListener()
        {
                                                               public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3)
                                                               {
                                                                   if(lumaniApp.scenelist_array.size()!=0)
                                                                   {
                                                                       position = lumaniApp.scenelist_array.size();
                                                                   }
                                                                   return true;
                                                               }
                                                           }
        );

        // Start in normal mode: no kind, normal menu, no checkboxes, and no configuration change
        // pending.
        level1menuSelected = 0;
        currentSelectSceneKind=0xff;
        ifShowMenu(0);
        showCheckBox=0;
        isConfigEvent = 0;

        // Both branches leave alreadyRunListSceneActivity at 1; onDestroy clears it only on a real
        // exit, and StartMultiSlectActivity starts nothing while it is 0.
        if(lumaniApp.alreadyRunListSceneActivity == 1)
        {
            return;
        }

        lumaniApp.alreadyRunListSceneActivity = 1;

    }

    /**
     * Maps 1 to the selection-mode menu and anything else to the normal menu, then invalidates so
     * onCreateOptionsMenu runs again.
     */
    public void ifShowMenu(int canShow)
    {
        if(canShow == 1)
            hidMenu = 0;
        else
            hidMenu = 1;

        invalidateOptionsMenu();
    }

    /**
     * Reloads every time the activity becomes visible, except on return from a multi-select or
     * naming screen, whose result handling reads the current list and reloads afterwards.
     */
    public void onStart() {
        super.onStart();
        Log.e("DEVTEST", "ListSceneActivity onStart");

        // The flag is cleared as it is read, so only the first onStart after such a launch is
        // skipped.
        if(skipReloadOnStart)
        {
            skipReloadOnStart = false;
            return;
        }
        // The clear runs first because the background reload only replaces the list when the
        // server returns scenes.
        ClearListScene();
        DoListSceneAndTemplateinThread();
    }

    public synchronized void onResume() {
        super.onResume();

        Log.e("DEVTEST", "ListSceneActivity onResume");
    }

    public void onNewIntent(Intent intent) {
        Log.e("DEVTEST", "ListSceneActivity onNewIntent");
    }

    public synchronized void onPause() {
        super.onPause();

        Log.e("DEVTEST", "ListSceneActivity onPause");
    }

    public void onStop() {
        super.onStop();

        Log.e("DEVTEST", "ListSceneActivity onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("DEVTEST","ListSceneActivity onDestroy");

        // After a configuration change the new instance keeps alreadyRunListSceneActivity at 1; on
        // a real exit it is reset so the next onCreate starts fresh.
        if(isConfigEvent== 0)
        {
            lumaniApp.alreadyRunListSceneActivity = 0;
        }
        isConfigEvent = 0;
    }

    /**
     * Returns null; the framework calls this only when the activity is torn down for a
     * configuration change, before onDestroy, which is why the flag set here lets onDestroy keep
     * alreadyRunListSceneActivity.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        isConfigEvent = 1;
        Log.e("DEVTEST","ListSceneActivity onRetainNonConfigurationInstance");
        return null;
    }

    /**
     * Adapter over lumaniApp.scenelist_array with no copy of its own; every change to that list
     * must be followed by notifyDataSetChanged on the UI thread.
     */
    private class ViewAdapter extends BaseAdapter
    {
        private Context context;

        public ViewAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            // A null list shows an empty grid.
            if(lumaniApp.scenelist_array == null)
                return 0;
            else
                return lumaniApp.scenelist_array.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            if(lumaniApp.scenelist_array == null)
                return null;
            else {
                // An index past the end returns an empty string rather than throwing.
                if(arg0 >= lumaniApp.scenelist_array.size())
                    return "";
                else
                    return lumaniApp.scenelist_array.get(arg0);
            }
        }

        @Override
        public long getItemId(int id)
        {
            return id;
        }

        @Override
        public View getView(final int pos, View views, ViewGroup arg2)
        {
            String action;
            int i, j;
            boolean found = false;

            // A new tile is inflated on every call and the recycled views argument is ignored, so
            // no checkbox listener carries over from another position.
            LinearLayout linears = (LinearLayout) LinearLayout.inflate(this.context, R.layout.listdetailitem, null);

            TextView text1 = (TextView) linears.findViewById(R.id.listdetailitem_text1);
            TextView text2 = (TextView) linears.findViewById(R.id.listdetailitem_text2);

            if (showText1 == 0)
                text1.setVisibility(View.GONE);
            if (showText2 == 0)
                text2.setVisibility(View.GONE);

            CheckBox checkboxs = (CheckBox) linears.findViewById(R.id.listdetailitem_checkBox);
            // Checkbox mode: with no kind chosen (delete mode) every tile gets a checkbox; with a
            // merge kind k only scenes of datatype 0 whose action is k plus 1 get one, e.g. kind 2
            // shows checkboxes on action "3" scenes only.
            if (showCheckBox == 0)
                checkboxs.setVisibility(View.GONE);
            else
            {
                // a checkbox is shown only for scenes of the kind being merged (or for any scene when no kind is selected)
                if(currentSelectSceneKind == 0xff ||
                        (lumaniApp.scenelist_array != null && lumaniApp.scenelist_array.size()!=0 && lumaniApp.scenelist_array.get(pos)!=null &&
                                (((lumaniApp.scenelist_array.get(pos).action != null) && (lumaniApp.scenelist_array.get(pos).action.compareTo("1") == 0)&&(lumaniApp.scenelist_array.get(pos).datatype ==0)&&(currentSelectSceneKind==0)) ||
                                ((lumaniApp.scenelist_array.get(pos).action != null) && (lumaniApp.scenelist_array.get(pos).action.compareTo("2") == 0)&&(lumaniApp.scenelist_array.get(pos).datatype ==0)&&(currentSelectSceneKind==1)) ||
                                ((lumaniApp.scenelist_array.get(pos).action != null) && (lumaniApp.scenelist_array.get(pos).action.compareTo("3") == 0)&&(lumaniApp.scenelist_array.get(pos).datatype ==0)&&(currentSelectSceneKind==2)) ||
                                ((lumaniApp.scenelist_array.get(pos).action != null) && (lumaniApp.scenelist_array.get(pos).action.compareTo("4") == 0)&&(lumaniApp.scenelist_array.get(pos).datatype ==0)&&(currentSelectSceneKind==3)) ||
                                ((lumaniApp.scenelist_array.get(pos).action != null) && (lumaniApp.scenelist_array.get(pos).action.compareTo("5") == 0)&&(lumaniApp.scenelist_array.get(pos).datatype ==0)&&(currentSelectSceneKind==4))))
                        )
                {
                    // The listener writes the checkbox state straight into the entry's check flag,
                    // which the delete and merge workers read later.
                    checkboxs.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                            if (arg0.isChecked())
                                lumaniApp.scenelist_array.get(pos).check = 1;
                            else
                                lumaniApp.scenelist_array.get(pos).check = 0;
                        }
                    });

                    // setChecked after the listener is attached fires it with the value already
                    // stored, so the check flag is left unchanged.
                    if (lumaniApp.scenelist_array.get(pos).check == 1)
                        ((CheckBox) checkboxs).setChecked(true);
                    else
                        ((CheckBox) checkboxs).setChecked(false);
                }
                else
                    checkboxs.setVisibility(View.GONE);

            }

            ImageView image = (ImageView) linears.findViewById(R.id.listdetailitemimage);
            if (showimage == 0)
                image.setVisibility(View.GONE);
            ImageView image2 = (ImageView) linears.findViewById(R.id.listdetailitemimage_2);
            if (showimage2 == 0)
                image2.setVisibility(View.GONE);

            // A position beyond the list, possible after a clear from another thread, gets a blank
            // tile.
            if (pos >= lumaniApp.scenelist_array.size())
            {
                Log.d("DEVTEST","DEVTEST: ?????ListScenario getView, position error  ");
                ((TextView) text1).setText("");
                ((TextView) text2).setText("");
                return linears;
            }
            if (lumaniApp.scenelist_array != null)
            {
                ((TextView) text1).setText(lumaniApp.scenelist_array.get(pos).name);
                ((TextView) text1).setTextColor(Color.WHITE);
                ((TextView) text2).setText(lumaniApp.scenelist_array.get(pos).description);
                ((TextView) text2).setTextColor(Color.BLUE);

                LinearLayout linear = (LinearLayout) linears.findViewById(R.id.listdetailitem_linearLayout_1);

                // The first default action that is a prefix of the entry's action picks index i in
                // the default image arrays; if "1" were listed before "12", an action "12" would
                // match "1". An action shorter than every default uses the device images below.
                action = lumaniApp.scenelist_array.get(pos).action;
                j = lumaniApp.defaultScenesAction.length;
                found=false;
                for(i=0;i<j;i++)
                {
                    String tmpDefaultString = lumaniApp.defaultScenesAction[i];
                    int tmpStringLength = tmpDefaultString.length();
                    if(action.length() >= tmpStringLength)
                    {
                        if (action.substring(0,tmpStringLength).compareTo(tmpDefaultString)==0)
                        {
                            Resources res = getResources();
                            Drawable[] layers = new Drawable[2];
                            layers[0] = res.getDrawable(R.drawable.back4);//back-ground
                            // With a nonzero connectionKind the gateway images are used, and the
                            // last default index always gets the plain gateway background.
                            if(lumaniApp.connectionKind != 0)
                            {
                                if(i==lumaniApp.defaultScenes.length - 1)
                                {
                                    linears.setBackgroundResource(R.drawable.gateway);
                                }
                                else {
                                    int rcode = checkOncondictionOfScene(pos);
                                    if (rcode == 1)
                                        linears.setBackgroundResource(R.drawable.gateway_r);
                                    else if (rcode == 0)
                                        linears.setBackgroundResource(R.drawable.gateway_g);
                                    else if (rcode == 0xf0)
                                    {
                                        layers[1] = res.getDrawable(R.drawable.gateway_g);
                                        LayerDrawable layerDrawable = new LayerDrawable(layers);
                                        linears.setBackgroundDrawable(layerDrawable);
                                    }
                                    else if (rcode == 0xf1)
                                        linears.setBackgroundResource(R.drawable.gateway_g);
                                    else
                                        linears.setBackgroundResource(R.drawable.gateway);
                                }
                            }
                            else
                            {
                                // Status to image: 1 the _r image, 2 the _y image, 0 the _g image,
                                // 0xf0 the _g image layered over back4, 0xf1 the _g image, and any
                                // other code the plain default image.
                                int rcode = checkOncondictionOfScene(pos);
                                if (rcode == 1)
                                    linears.setBackgroundResource(lumaniApp.defaultScenesImage_r[i]);
                                else if (rcode == 2)
                                    linears.setBackgroundResource(lumaniApp.defaultScenesImage_y[i]);
                                else if (rcode == 0)
                                    linears.setBackgroundResource(lumaniApp.defaultScenesImage_g[i]);
                                else if (rcode == 0xf0)
                                {
                                    layers[1] = res.getDrawable(lumaniApp.defaultScenesImage_g[i]);
                                    LayerDrawable layerDrawable = new LayerDrawable(layers);
                                    linears.setBackgroundDrawable(layerDrawable);
                                }
                                else if (rcode == 0xf1)
                                    linears.setBackgroundResource(lumaniApp.defaultScenesImage_g[i]);
                                else
                                    linears.setBackgroundResource(lumaniApp.defaultScenesImage[i]);
                            }
                            found = true;
                            break;
                        }
                    }
                }
                // No default action matched: the same status mapping with the generic device or
                // gateway images.
                if(found==false)
                {
                    Resources res = getResources();
                    Drawable[] layers = new Drawable[2];
                    layers[0] = res.getDrawable(R.drawable.back4);//back-ground
                    if(lumaniApp.connectionKind != 0)
                    {
                        int rcode = checkOncondictionOfScene(pos);
                        if (rcode == 1)
                            linears.setBackgroundResource(R.drawable.gateway_r);
                        else if (rcode == 0)
                            linears.setBackgroundResource(R.drawable.gateway_g);
                        else if (rcode == 0xf0)
                        {
                            layers[1] = res.getDrawable(R.drawable.gateway_g);
                            LayerDrawable layerDrawable = new LayerDrawable(layers);
                            linears.setBackgroundDrawable(layerDrawable);
                        }
                        else if (rcode == 0xf1)
                            linears.setBackgroundResource(R.drawable.gateway_g);
                        else
                            linears.setBackgroundResource(R.drawable.gateway);
                    }
                    else
                    {
                        int rcode = checkOncondictionOfScene(pos);
                        if (rcode == 1)
                            linears.setBackgroundResource(R.drawable.device_r);
                        else if (rcode == 2)
                            linears.setBackgroundResource(R.drawable.device_y);
                        else if (rcode == 0)
                            linears.setBackgroundResource(R.drawable.device_g);
                        else if (rcode == 0xf0)
                        {
                            layers[1] = res.getDrawable(R.drawable.device_g);
                            LayerDrawable layerDrawable = new LayerDrawable(layers);
                            linears.setBackgroundDrawable(layerDrawable);
                        }
                        else if (rcode == 0xf1)
                            linears.setBackgroundResource(R.drawable.device_g);
                        else
                            linears.setBackgroundResource(R.drawable.device);
                    }
                }

                // An active entry gets its title in the light cyan used for the header subtitle;
                // others stay white.
                if (lumaniApp.scenelist_array.get(pos).activate == 1)
                    text1.setTextColor(Color.parseColor("#93F5FF"));
                else
                    text1.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else
            {
                ((TextView) text1).setText("");
                ((TextView) text2).setText("");
            }
            return linears;
        }

        public void addImage(int resId)
        {
        }

        public void addText(String text)
        {
        }

        public void remove(int position)
        {
        }

        public void removeAll()
        {
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Inflated afresh each time ifShowMenu invalidates the menu. Normal mode shows minus, factory
     * and merge; merge selection (level1menuSelected 2) shows save and cancel; delete selection
     * shows delete and cancel.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.listscene, menu);
        int i, j;

        if(hidMenu == 0)
        {
            if(level1menuSelected == 2)
            {
                j = menu.size();
                for (i = 0; i < j; i++)
                {
                    if (menu.getItem(i).getItemId() == R.id.group_edit_save || menu.getItem(i).getItemId() == R.id.group_edit_cancel)
                    {
                        menu.getItem(i).setVisible(true);
                    }
                    else
                        menu.getItem(i).setVisible(false);
                }
            }
            else
            {
                j = menu.size();
                for (i = 0; i < j; i++)
                {
                    if (menu.getItem(i).getItemId() == R.id.group_edit_delete || menu.getItem(i).getItemId() == R.id.group_edit_cancel)
                    {
                        menu.getItem(i).setVisible(true);
                    }
                    else
                        menu.getItem(i).setVisible(false);
                }
            }
        }
        else
        {
            j = menu.size();
            for (i = 0; i < j; i++)
            {
                if (menu.getItem(i).getItemId() == R.id.group_edit_minus || menu.getItem(i).getItemId() == R.id.group_edit_factory|| menu.getItem(i).getItemId() == R.id.group_edit_merge)
                {
                    menu.getItem(i).setVisible(true);
                }
                else
                    menu.getItem(i).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i;


        switch (item.getItemId())
        {
            // Leaves selection mode; check flags on the entries are left as they are, and the next
            // minus or merge clears them before use.
            case R.id.group_edit_cancel:
                level1menuSelected = 0;
                currentSelectSceneKind=0xff;
                ifShowMenu(0);
                showCheckBox=0;

                Runnable renotify = new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                };
                // Posted so the refresh runs after this callback, with showCheckBox already 0.
                mRedrawHandler.post(renotify);
                return true;
            case R.id.group_edit_delete:
                // Deletion runs only after the user confirms in this dialog.
                AlertDialog alert5 = new AlertDialog.Builder(ListSceneActivity.this).create();
                alert5.setTitle(getString(R.string.Notice));
                alert5.setMessage(getString(R.string.IfDeleteSelect));
                alert5.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The mode is reset before the delete starts, but the entries' check flags
                        // stay set, so the delete worker still collects the checked scenes and
                        // templates.
                        level1menuSelected = 0;
                        currentSelectSceneKind=0xff;
                        ifShowMenu(0);
                        showCheckBox=0;
                        Runnable renotify = new Runnable() {
                            @Override
                            public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }
                        };
                        mRedrawHandler.post(renotify);

                        do_SceneAndTemplate_delete_inThread("");
                        dialog.cancel();
                    }
                });
                alert5.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert5.show();
                return true;
            case R.id.group_edit_factory:
                level1menuSelected = 0;
                currentSelectSceneKind=0xff;
                // Supervisors (iamSupervisor 1 or isSupervisor 8 or 9) may choose between creating
                // from a factory template and deleting templates; others go straight to the kind
                // list.
                if(lumaniApp.iamSupervisor == 1 || lumaniApp.isSupervisor == 8 || lumaniApp.isSupervisor == 9 )
                {
                    new AlertDialog.Builder(ListSceneActivity.this)
                            .setIcon(android.R.drawable.ic_menu_help)
                            .setTitle("Create Action From Factory Or Delete Factory?")
                            .setPositiveButton("Action", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Item position 0 to 4 becomes the factory kind, matching
                                    // actions "1" to "5".
                                    String[] singlesceneitem = {"On Off Dim","Sensor Light","Lux Setting","Aircon Setting","Door Setting"};
                                    AlertDialog.Builder singlesceneBuilder = new AlertDialog.Builder(ListSceneActivity.this);
                                    singlesceneBuilder.setIcon(android.R.drawable.ic_menu_help);
                                    singlesceneBuilder.setTitle(getString(R.string.SelectFactorySceneKind));
                                    singlesceneBuilder.setItems(singlesceneitem, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichs)
                                        {
                                            // Reload the factory list without error dialogs, then
                                            // open the single-select for the chosen kind.
                                            DoListSceneFactoryinThread(0,1,whichs);
                                        }
                                    });
                                    singlesceneBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            currentSelectSceneKind=0xff;
                                        }
                                    });
                                    singlesceneBuilder.show();
                                }
                            })
                            .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reload the factory list, then open the multi-select delete
                                    // chooser with every template.
                                    DoListSceneFactoryinThread(0,2,0);
                                }
                            })
                            .show();
                }
                else
                {
                    String[] singlesceneitem = {"On Off Dim","Sensor Light","Lux Setting","Aircon Setting","Door Setting"};
                    AlertDialog.Builder singlesceneBuilder = new AlertDialog.Builder(ListSceneActivity.this);
                    singlesceneBuilder.setIcon(android.R.drawable.ic_menu_help);
                    singlesceneBuilder.setTitle(getString(R.string.SelectFactorySceneKind));
                    singlesceneBuilder.setItems(singlesceneitem, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichs)
                        {
                            DoListSceneFactoryinThread(0,1,whichs);
                        }
                    });
                    singlesceneBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            currentSelectSceneKind=0xff;
                        }
                    });
                    singlesceneBuilder.show();
                }
                return true;
            // Merge starts by choosing a kind; only scenes of that kind can then be checked.
            case R.id.group_edit_merge:
                level1menuSelected = 0;
                currentSelectSceneKind=0xff;

                String[] singlelistitem = {"On Off Dim","Sensor Light","Lux Setting","Aircon Setting","Door Setting"};

                AlertDialog.Builder singlelistBuilder = new AlertDialog.Builder(ListSceneActivity.this);
                singlelistBuilder.setIcon(android.R.drawable.ic_menu_help);
                singlelistBuilder.setTitle(getString(R.string.SelectMergeSceneKind));
                singlelistBuilder.setItems(singlelistitem, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichs)
                    {
                        // Enter merge selection: all check flags are cleared so only new ticks
                        // count, and the save item replaces delete.
                        level1menuSelected = 2;
                        currentSelectSceneKind=whichs;

                        if(lumaniApp.scenelist_array.size()!=0)
                        {
                            for(int k=0;k<lumaniApp.scenelist_array.size();k++)
                                lumaniApp.scenelist_array.get(k).check=0;
                        }
                        ifShowMenu(1);
                        showCheckBox=1;
                        Runnable renotify = new Runnable() {
                            @Override
                            public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }
                        };
                        mRedrawHandler.post(renotify);
                    }
                });
                singlelistBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        currentSelectSceneKind=0xff;
                    }
                });
                singlelistBuilder.show();
                return true;
            // Enter delete selection: check flags cleared, checkboxes on every tile, and the
            // delete item shown.
            case R.id.group_edit_minus:
                level1menuSelected = 1;
                currentSelectSceneKind=0xff;

                if(lumaniApp.scenelist_array.size()!=0)
                {
                    for(i=0;i<lumaniApp.scenelist_array.size();i++)
                        lumaniApp.scenelist_array.get(i).check=0;
                }
                ifShowMenu(1);
                showCheckBox=1;
                Runnable renotify2 = new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                };
                mRedrawHandler.post(renotify2);
                return true;
            // The mode is reset but check flags are kept, because do_merge_report_scene reads them
            // once AskEdit (request code 3) returns a name.
            case R.id.group_edit_save:
                level1menuSelected = 0;
                currentSelectSceneKind=0xff;

                ifShowMenu(0);
                showCheckBox=0;

                Runnable renotify3 = new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                };
                mRedrawHandler.post(renotify3);

                AskIfSetSettingActivity(getString(R.string.KeyinScene), null, 3, getString(R.string.OK), null,
                        getString(R.string.Cancel), getString(R.string.Scene), "", null, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
    }

}
