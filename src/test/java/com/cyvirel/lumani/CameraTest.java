package com.cyvirel.lumani;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirel.goodcommlibrary.MjpegSurfaceView;
import com.cyvirel.stub.HomeServer;
import com.cyvirel.stub.MjpegServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

/** The remote camera, the gallery, the MJPEG test, picking and uploading a file, the sample screens. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends Home {
    private MjpegServer mjpeg;

    @Override
    protected String homeFile() {
        return "/camera.json";
    }

    @After
    public void stopMjpeg() throws Exception {
        if (mjpeg != null)
            mjpeg.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static File pictures() {
        return new File(Environment.getExternalStorageDirectory(), LumaniApp.USERFILESDIRECTORY);
    }

    /** The screen that the General tab's tile at position opens. */
    private Intent generalTile(int position) {
        MainActivity main = launch(MainActivity.class, null);
        idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, position, position);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The screen that the Setting tab's tile at position opens, as a supervisor sees the tab. */
    private Intent setupTile(int position) {
        app.isSupervisor = 9;
        MainActivity main = launch(MainActivity.class, null);
        ActionBar bar = main.getSupportActionBar();
        bar.selectTab(bar.getTabAt(1));
        idle();
        ((GridView) main.findViewById(R.id.gridview_setupcontrol)).performItemClick(null, position, position);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private RemoteCameraActivity remoteCamera() {
        Intent started = generalTile(17);
        assertEquals(RemoteCameraActivity.class.getName(), started.getComponent().getClassName());
        RemoteCameraActivity screen = launch(RemoteCameraActivity.class, started);
        idle();
        return screen;
    }

    private static void ask(Activity screen, String account, String pass) {
        ((EditText) screen.findViewById(R.id.remotecamera_edit_useraccount)).setText(account);
        ((EditText) screen.findViewById(R.id.remotecamera_edit_pass)).setText(pass);
        screen.findViewById(R.id.remotecamera_button_start).performClick();
        idle();
    }

    private static AlertDialog waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && shown.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog's message; the dialog is closed. */
    private static String message(AlertDialog dialog) {
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    /** The messages that the cloud has to push. */
    private JsonArray pushes() {
        synchronized (server) {
            JsonObject home = server.home();
            return home.has("pushes") ? home.getAsJsonArray("pushes").deepCopy() : new JsonArray();
        }
    }

    /**
     * Waits for the cloud's push and delivers it as FCM does, the app's only registration
     * (MyFirebaseMessagingService), then runs the job that it schedules (FcmJobService).
     */
    private JsonObject deliverPush() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pushes().size() > 0;
            }
        });
        JsonObject push = pushes().get(0).getAsJsonObject();
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (String key : push.keySet())
            fcm.putExtra(key, push.get(key).getAsString());
        Robolectric.buildService(MyFirebaseMessagingService.class, fcm).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Robolectric.buildService(FcmJobService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return push;
    }

    // ------------------------------------------------------------------ remote camera

    @Test
    public void remoteCameraAsksAnotherPhoneForAPictureAndShowsIt() throws Exception {
        app.myUserAccount.replace(0, app.myUserAccount.length(), "ann");
        RemoteCameraActivity screen = remoteCamera();
        final Button start = (Button) screen.findViewById(R.id.remotecamera_button_start);
        ask(screen, "mary", "5678");
        assertFalse(start.isEnabled());

        JsonObject push = deliverPush();
        assertEquals("ann", HomeServer.str(push, "to"));
        final String file = HomeServer.str(push, "extrastring3");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.isEnabled();
            }
        });
        byte[] picture = Base64.getDecoder().decode(HomeServer.str(server.home().getAsJsonObject("files"), file));
        assertArrayEquals(picture, FileUtils.readFileToByteArray(new File(pictures(), file)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.showimage)).getDrawable()).getBitmap();
        assertEquals(32, shown.getWidth());
        assertEquals(24, shown.getHeight());
        // The push also shows its alert.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewMain.class.getName(), alert.getComponent().getClassName());
    }

    @Test
    public void remoteCameraTellsAtOnceWhenThePictureCannotBeFetched() throws Exception {
        app.myUserAccount.replace(0, app.myUserAccount.length(), "ann");
        RemoteCameraActivity screen = remoteCamera();
        ask(screen, "mary", "5678");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pushes().size() > 0;
            }
        });
        synchronized (server) {
            server.home().getAsJsonObject("files").remove(HomeServer.str(pushes().get(0).getAsJsonObject(), "extrastring3"));
        }
        deliverPush();
        waitForDialog().dismiss();
        assertTrue(screen.findViewById(R.id.remotecamera_button_start).isEnabled());
    }

    @Test
    public void remoteCameraLongPressSendsATextPushToTheOtherPhone() throws Exception {
        app.myUserAccount.replace(0, app.myUserAccount.length(), "ann");
        RemoteCameraActivity screen = remoteCamera();
        screen.findViewById(R.id.remotecamera_button_start).performLongClick();
        assertEquals(app.getString(R.string.Send), text(screen, R.id.remotecamera_button_start));
        assertEquals(app.getString(R.string.Message), text(screen, R.id.remotecamera_textview_pass));
        ask(screen, "mary", "coming home");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pushes().size() > 0;
            }
        });
        JsonObject push = pushes().get(0).getAsJsonObject();
        assertEquals("mary", HomeServer.str(push, "to"));
        assertEquals("PUSH", HomeServer.str(push, "messageKind"));
        assertEquals("coming home\nann", HomeServer.str(push, "message"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void remoteCameraShowsTheTextThatComesBack() throws Exception {
        RemoteCameraActivity screen = remoteCamera();
        ask(screen, "john", "1111");
        deliverPush();
        AlertDialog shown = waitForDialog();
        assertEquals("john: remote camera not allowed", message(shown));
        assertTrue(screen.findViewById(R.id.remotecamera_button_start).isEnabled());
        assertFalse(pictures().exists());
    }

    @Test
    public void remoteCameraChecksItsInputAndShowsRefusals() throws Exception {
        RemoteCameraActivity screen = remoteCamera();
        ask(screen, "", "5678");
        assertEquals(app.getString(R.string.PleaseInput) + app.getString(R.string.Account), message(waitForDialog()));
        ask(screen, "mary", "");
        assertEquals(app.getString(R.string.PleaseInput) + app.getString(R.string.Password), message(waitForDialog()));
        // A wrong password: the cloud's Fail, read by its result code.
        ask(screen, "mary", "0000");
        assertEquals(app.getString(R.string.AccountPassWrong), message(waitForDialog()));
        assertTrue(screen.findViewById(R.id.remotecamera_button_start).isEnabled());
        // No cloud.
        server.stop();
        ask(screen, "mary", "5678");
        assertEquals(app.getString(R.string.ActionFail), message(waitForDialog()));
        assertTrue(pushes().size() == 0);

        // Straight to the gateway: the General tile refuses, the supervisor's tile opens a screen that refuses.
        app.connectionKind = 1;
        assertNull(generalTile(17));
        assertEquals(app.getString(R.string.OnlySupportInThroughCloud), message(ShadowAlertDialog.getLatestAlertDialog()));
        Intent started = setupTile(5);
        RemoteCameraActivity supervisor = launch(RemoteCameraActivity.class, started);
        idle();
        ask(supervisor, "mary", "5678");
        assertEquals(app.getString(R.string.OnlySupportInThroughCloud), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    // ------------------------------------------------------------------ gallery

    private static void savePictures(String... names) throws Exception {
        for (int i = 0; i < names.length; i++)
            FileUtils.writeByteArrayToFile(new File(pictures(), names[i]), MjpegServer.jpeg(i));
    }

    private GalleryViewActivity gallery() {
        RemoteCameraActivity camera = remoteCamera();
        camera.findViewById(R.id.showimage).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryViewActivity.class.getName(), started.getComponent().getClassName());
        GalleryViewActivity screen = launch(GalleryViewActivity.class, started);
        idle();
        return screen;
    }

    private static int arrow(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void galleryBrowsesTheSavedPictures() throws Exception {
        savePictures("a.jpg", "b.png", "c.jpg", "notes.txt");
        GalleryViewActivity screen = gallery();
        Gallery strip = (Gallery) screen.findViewById(R.id.gallery);
        assertEquals(3, strip.getAdapter().getCount());
        assertEquals(2, strip.getSelectedItemPosition());
        screen.findViewById(R.id.left_arrow_imageview).performClick();
        idle();
        assertEquals(1, strip.getSelectedItemPosition());
        screen.findViewById(R.id.selected_imageview).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(pictures(), "b.png")), view.getData());
    }

    @Test
    public void galleryDeletesTheTickedPictures() throws Exception {
        savePictures("a.jpg", "b.jpg", "c.jpg");
        GalleryViewActivity screen = gallery();
        CheckBox tick = (CheckBox) screen.findViewById(R.id.gallery_checkBox);
        shadowOf(screen).clickMenuItem(R.id.group_edit_minus);
        assertEquals(View.VISIBLE, tick.getVisibility());
        screen.findViewById(R.id.selected_imageview).performClick();
        assertTrue(tick.isChecked());
        screen.findViewById(R.id.left_arrow_imageview).performClick();
        idle();
        assertFalse(tick.isChecked());
        shadowOf(screen).clickMenuItem(R.id.group_edit_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.IfDeleteSelect), message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(pictures(), "c.jpg").exists());
        assertEquals(2, ((Gallery) screen.findViewById(R.id.gallery)).getAdapter().getCount());
        assertEquals(View.GONE, tick.getVisibility());
    }

    @Test
    public void galleryWithNoPicturesAndAtItsEnds() throws Exception {
        // No picture saved yet: no folder.
        GalleryViewActivity screen = gallery();
        assertEquals(0, ((Gallery) screen.findViewById(R.id.gallery)).getAdapter().getCount());
        screen.findViewById(R.id.selected_imageview).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Two pictures, on the last one; left goes to the first.
        savePictures("a.jpg", "b.jpg");
        screen = gallery();
        Gallery strip = (Gallery) screen.findViewById(R.id.gallery);
        assertEquals(R.drawable.rightarrow_disable, arrow(screen, R.id.right_arrow_imageview));
        screen.findViewById(R.id.left_arrow_imageview).performClick();
        idle();
        assertEquals(0, strip.getSelectedItemPosition());
        assertEquals(R.drawable.leftarrow_disable, arrow(screen, R.id.left_arrow_imageview));
        assertEquals(R.drawable.rightarrow_enable, arrow(screen, R.id.right_arrow_imageview));
        screen.findViewById(R.id.right_arrow_imageview).performClick();
        idle();
        assertEquals(R.drawable.leftarrow_enable, arrow(screen, R.id.left_arrow_imageview));
        assertEquals(R.drawable.rightarrow_disable, arrow(screen, R.id.right_arrow_imageview));

        // Both deleted: the blank preview opens nothing.
        shadowOf(screen).clickMenuItem(R.id.group_edit_minus);
        screen.findViewById(R.id.selected_imageview).performClick();
        screen.findViewById(R.id.left_arrow_imageview).performClick();
        idle();
        screen.findViewById(R.id.selected_imageview).performClick();
        shadowOf(screen).clickMenuItem(R.id.group_edit_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, pictures().list().length);
        assertEquals(0, ((Gallery) screen.findViewById(R.id.gallery)).getAdapter().getCount());
        screen.findViewById(R.id.selected_imageview).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ MJPEG test

    private static Camera opened(MjpegTestActivity screen) throws Exception {
        Field camera = VideoCamera.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(screen.videoCamera);
    }

    @Test
    @Config(shadows = ShadowYuvImage.class)
    public void mjpegTestPlaysTheStreamAndSendsTheCamerasFrames() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        mjpeg = new MjpegServer(0, 0);
        app.getSharedPreferences("lumanisetting", Activity.MODE_PRIVATE).edit().putString("mjpegtestip", "127.0.0.1").commit();
        Intent started = setupTile(6);
        ActivityController<MjpegTestActivity> controller = Robolectric.buildActivity(MjpegTestActivity.class, started);
        controller.get().testMjpegsFromServerPort = mjpeg.streamPort();
        controller.get().testMjpegsToServerPort = mjpeg.framesPort();
        final MjpegTestActivity screen = controller.setup().get();
        // The window's surface is made.
        final MjpegSurfaceView view = (MjpegSurfaceView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, 480, 320);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getFrame() != null;
            }
        });
        assertEquals(32, view.getFrame().getWidth());

        // The front camera's preview frames go out as JPEG parts.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = opened(screen);
        for (int i = 0; i < 4; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
            Thread.sleep(300);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mjpeg.received().size() >= 3;
            }
        });
        List<byte[]> frames = mjpeg.received();
        assertEquals(3, frames.size());
        assertEquals((byte) 0xFF, frames.get(0)[0]);
        assertEquals((byte) 0xD8, frames.get(0)[1]);

        // The host goes away: the camera's frames are no longer queued for it.
        mjpeg.stop();
        for (int i = 0; i < 10 && MjpegTestActivity.mjpegsRunning; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
            Thread.sleep(300);
        }
        assertFalse(MjpegTestActivity.mjpegsRunning);

        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void mjpegTestWithoutItsHostShowsNothingAndFreesTheCamera() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        mjpeg = new MjpegServer(0, 0);
        int stream = mjpeg.streamPort(), frames = mjpeg.framesPort();
        mjpeg.stop();
        mjpeg = null;
        app.getSharedPreferences("lumanisetting", Activity.MODE_PRIVATE).edit().putString("mjpegtestip", "127.0.0.1").commit();
        ActivityController<MjpegTestActivity> controller = Robolectric.buildActivity(MjpegTestActivity.class, setupTile(6));
        controller.get().testMjpegsFromServerPort = stream;
        controller.get().testMjpegsToServerPort = frames;
        MjpegTestActivity screen = controller.setup().get();
        final MjpegSurfaceView view = (MjpegSurfaceView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Camera camera = opened(screen);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        Thread.sleep(500);
        idle();
        assertNull(view.getFrame());
        // Turned, the screen opens a new stream and stops its old one.
        Field playback = MjpegTestActivity.class.getDeclaredField("mv");
        playback.setAccessible(true);
        controller.recreate();
        assertNull(playback.get(screen));
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());

        // A screen closed while its stream request still waits for an answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            controller = Robolectric.buildActivity(MjpegTestActivity.class, setupTile(6));
            controller.get().testMjpegsFromServerPort = silent.getLocalPort();
            controller.get().testMjpegsToServerPort = frames;
            controller.setup().pause().stop().destroy();
        }
        Thread.sleep(500);
        idle();
    }

    // ------------------------------------------------------------------ file picker and upload

    private UploadActivity upload() {
        Intent started = setupTile(4);
        assertEquals(UploadActivity.class.getName(), started.getComponent().getClassName());
        UploadActivity screen = launch(UploadActivity.class, started);
        idle();
        return screen;
    }

    private static void tapRow(ListView list, String row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (row.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        throw new AssertionError(row + " is not listed");
    }

    /** Picks folder/file in UploadActivity's file picker and returns the path that the picker gave back. */
    private String pick(UploadActivity upload, String folder, String file) {
        upload.findViewById(R.id.upload_button_pick).performClick();
        Intent started = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowseActivity.class.getName(), started.getComponent().getClassName());
        FileBrowseActivity browse = launch(FileBrowseActivity.class, started);
        idle();
        ListView list = (ListView) browse.findViewById(R.id.filebrowser);
        tapRow(list, folder + "/");
        assertEquals("", text(browse, R.id.select_file));
        tapRow(list, file);
        browse.findViewById(R.id.filebrowse_button_choose).performClick();
        assertTrue(browse.isFinishing());
        shadowOf(upload).receiveResult(started, shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
        return shadowOf(browse).getResultIntent().getStringExtra("gotfile");
    }

    @Test
    public void filePickerPicksAFileInAFolderForTheUpload() throws Exception {
        File note = new File(Environment.getExternalStorageDirectory(), "docs/note.txt");
        FileUtils.writeStringToFile(note, "hello", "UTF-8");
        UploadActivity upload = upload();
        assertEquals(note.getAbsolutePath(), pick(upload, "docs", "note.txt"));
        assertEquals(note.getAbsolutePath(), text(upload, R.id.upload_text_file));
    }

    @Test
    public void uploadSendsThePickedFileToTheCloud() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "docs/photo.jpg");
        byte[] bytes = MjpegServer.jpeg(3);
        FileUtils.writeByteArrayToFile(photo, bytes);
        UploadActivity upload = upload();
        pick(upload, "docs", "photo.jpg");
        upload.findViewById(R.id.upload_button_send).performClick();
        assertEquals(app.getString(R.string.SendDataToCloudOK), message(waitForDialog()));
        assertArrayEquals(bytes, Base64.getDecoder().decode(HomeServer.str(server.home().getAsJsonObject("files"), "photo.jpg")));
        assertEquals(photo.getAbsolutePath() + "\n" + app.getString(R.string.SendDataToCloudOK), text(upload, R.id.upload_text_file));
    }

    @Test
    public void uploadSendsNothingUnpickedAndTellsWhenTheCloudFails() throws Exception {
        UploadActivity upload = upload();
        upload.findViewById(R.id.upload_button_send).performClick();
        idle();
        assertTrue(upload.findViewById(R.id.upload_button_send).isEnabled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory(), "docs/a.txt"), "a", "UTF-8");
        pick(upload, "docs", "a.txt");
        server.stop();
        upload.findViewById(R.id.upload_button_send).performClick();
        assertEquals(app.getString(R.string.ActionFail), message(waitForDialog()));
        assertTrue(upload.findViewById(R.id.upload_button_send).isEnabled());
    }

    // ------------------------------------------------------------------ sample screens

    private static Intent sample(Class<?> screen) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("indevicemac", "AA:BB:CC:DD:EE:01")
                .putExtra("indeviceid", "0001").putExtra("ingroupname", "Living").putExtra("indisplayname", "Hall");
    }

    @Test
    public void sampleScreenOneShowsItsDeviceAndSwitchesToEditing() throws Exception {
        MySample1Activity screen = launch(MySample1Activity.class, sample(MySample1Activity.class));
        idle();
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(app.getString(R.string.Setting), bar.getTitle().toString());
        assertEquals("Hall AA:BB:CC:DD:EE:01 Living ", bar.getSubtitle().toString());
        assertTrue(visible(screen, R.id.editsavemenu_edit) && !visible(screen, R.id.editsavemenu_save));
        shadowOf(screen).clickMenuItem(R.id.editsavemenu_edit);
        idle();
        assertTrue(!visible(screen, R.id.editsavemenu_edit) && visible(screen, R.id.editsavemenu_save));
        shadowOf(screen).clickMenuItem(R.id.editsavemenu_save);
        idle();
        assertTrue(visible(screen, R.id.editsavemenu_edit) && !visible(screen, R.id.editsavemenu_save));
    }

    /** Whether the screen's menu, as the window builds it, shows item. */
    private static boolean visible(Activity screen, int item) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu.findItem(item).isVisible();
    }

    @Test
    public void sampleScreenTwoShowsItsDevice() throws Exception {
        Intent started = sample(MySample2Activity.class).putExtra("indisplayname", "");
        MySample2Activity screen = launch(MySample2Activity.class, started);
        idle();
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(app.getString(R.string.Setting), bar.getTitle().toString());
        assertEquals("0001 AA:BB:CC:DD:EE:01 Living ", bar.getSubtitle().toString());
        assertTrue(visible(screen, R.id.action_settings) && !visible(screen, R.id.action_test1) && !visible(screen, R.id.action_test2));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_settings));
    }
}
