package com.cyvirel.lumani;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridView;

import com.cyvirel.stub.HomeServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the home stand-in on loopback and points the app's settings at it. */
public abstract class Home {
    protected HomeServer server;
    protected LumaniApp app;
    /** The activity that waitStarted() returned last. */
    protected static Intent started;

    @Before
    public void startHome() throws Exception {
        server = HomeServer.fromJson(IOUtils.toString(Home.class.getResourceAsStream(homeFile()), StandardCharsets.UTF_8));
        server.start(0, 0);
        app = (LumaniApp) RuntimeEnvironment.getApplication();
        app.serverAddress.replace(0, app.serverAddress.length(), "127.0.0.1:" + server.cloudPort());
        app.gatewayAddress.replace(0, app.gatewayAddress.length(), "127.0.0.1:" + server.gatewayPort());
        app.myUserAccountGateway.replace(0, app.myUserAccountGateway.length(), "admin");
        app.myUserPassGateway.replace(0, app.myUserPassGateway.length(), "1234");
        app.writeSetting();
        // A phone on which the app's permissions were granted before: the start asks for none.
        shadowOf(app).grantPermissions(new PermissionsUtil().multiple_permissions);
    }

    /** The home that the stand-in starts with. */
    protected String homeFile() {
        return "/home.json";
    }

    @After
    public void stopHome() {
        server.stop();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** Runs the main looper. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a screen as the system does (Robolectric's setup). */
    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A fix of the phone's position from provider, a while after the last one (the app asks for one each ten seconds at most). */
    protected void place(String provider, double latitude, double longitude) {
        Location here = new Location(provider);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that the app starts (screens start some from worker threads). */
    protected static Intent waitStarted() throws Exception {
        started = null;
        waitFor(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started);
        return started;
    }

    /** Opens MainActivity, clicks the General tab's tile at position and returns the intent it started. */
    protected static Intent openTile(int position) {
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, position, position);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
