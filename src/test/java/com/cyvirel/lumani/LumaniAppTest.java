package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/** LumaniApp's calls to the cloud and the gateway, against the home stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LumaniAppTest extends Home {

    private LumaniApp.Lumani_Gw_Response cloudReply(String json) {
        assertTrue(json, app.isJSONValid(json));
        return new Gson().fromJson(json, LumaniApp.Lumani_Gw_Response.class);
    }

    @Test
    public void cloudDeviceQueryReturnsTheDevicesOfTheHome() {
        LumaniApp.Lumani_Gw_Response r = cloudReply(app.SendQueryActionToServer("list", "", 0.0, 0.0, "", "", "", 0, 0, ""));
        assertEquals("query", r.lumaniResponse.action);
        assertEquals("AA:BB:CC:DD:EE:01", r.gwResponseList.get(0).devicemac);
        assertEquals(4, r.gwResponseList.get(0).devices.size());
        assertEquals("Hall", r.gwResponseList.get(0).devices.get(0).displayname);
    }

    @Test
    public void aReportedGroupComesBackFromTheGroupQuery() {
        LumaniApp.Group_Response group = app.new Group_Response();
        group.groupname = "Downstairs";
        LumaniApp.Devices_Group_Response member = app.new Devices_Group_Response();
        member.devicemac = "AABBCCDDEE01";
        member.devices = app.new devices_Response();
        member.devices.deviceid = "0001";
        group.devices_group = new ArrayList<LumaniApp.Devices_Group_Response>(Collections.singletonList(member));
        assertEquals("Done", cloudReply(app.SendReportGroupActionToServer(Collections.singletonList(group), 0)).lumaniResponse.status);

        LumaniApp.Lumani_Gw_Response r = cloudReply(app.SendQueryGroupActionToServer("list", "", "", ""));
        assertEquals("querygroup", r.lumaniResponse.action);
        assertEquals("Downstairs", r.groupResponseList.get(0).groupname);
        assertEquals("0001", r.groupResponseList.get(0).devices_group.get(0).devices.deviceid);
    }

    @Test
    public void directInfoReturnsTheGatewayMacAndAWrongAccountAnError() {
        LumaniApp.Gw_Response info = app.SendSingleCommandToGateway("info", app.gatewayAddress.toString(), "admin", "1234");
        assertEquals("info", info.cmd);
        assertEquals("AA:BB:CC:DD:EE:01", info.devicemac);
        assertEquals("error", app.SendSingleCommandToGateway("info", app.gatewayAddress.toString(), "admin", "x").status);
        assertNull(app.SendSingleCommandToGateway("info", "127.0.0.1:1", "admin", "1234"));
    }

    @Test
    public void directModeSendsListsToTheGatewayInItsShape() {
        app.connectionKind = Integer.valueOf(1);
        LumaniApp.Gw_Response gw = new Gson().fromJson(app.SendListGroupActionToServer("list_sense", "", "", "", 130), LumaniApp.Gw_Response.class);
        assertEquals("list_sense", gw.cmd);
        assertEquals(2, gw.devices.size());
    }

    @Test
    public void settingsSavedByWriteSettingAreReadByANewApp() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        app.myUserAccount.replace(0, app.myUserAccount.length(), "mary");
        app.writeSetting();

        LumaniApp fresh = new LumaniApp();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(fresh, app.getBaseContext());
        fresh.onCreate();
        assertEquals(1, fresh.connectionKind.intValue());
        assertEquals("mary", fresh.myUserAccount.toString());
        assertEquals(app.serverAddress.toString(), fresh.serverAddress.toString());
        assertEquals("0", app.getSharedPreferences("lumanisetting", Context.MODE_PRIVATE).getString("serveripkind", null));
    }

    @Test
    public void jsonValidityAcceptsOnlyObjects() {
        assertTrue(app.isJSONValid("{\"a\":1}"));
        assertFalse(app.isJSONValid(null));
        assertFalse(app.isJSONValid("[1]"));
        assertFalse(app.isJSONValid("not json"));
    }
}
