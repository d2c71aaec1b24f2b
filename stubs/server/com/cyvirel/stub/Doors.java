// The door locks (DoorAccessFragment, DoorLockFragment, DoorAllowFragment, DoorCounterFragment,
// ListDoorHistoryActivity): opening a door, its icon, arming, EW/ATS, the access schedule and the
// timers (doorlockgroup, doorsetting) kept on the home's door devices, the home's "doorhistory",
// and the gateway's own door commands (list_master, list_door, show_door_setting, door_setting,
// open_door) read from and written to the same devices (README, "Protocol").
package com.cyvirel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.cyvirel.stub.HomeServer.device;
import static com.cyvirel.stub.HomeServer.error;
import static com.cyvirel.stub.HomeServer.str;

final class Doors {
    static final String DOORLOCK = "doorlock";
    /** Logic bits of a door setting and the device field each one stands for. */
    private static final String[] LOGIC = {"pushbutton", "pirforarming", "cardreader", "firealarm", "doorarm",
            "doorcrasharm", "dooropentype"};
    /** The timers of a door_setting record (after the deviceid) and the device field of each. */
    private static final String[] TIMERS = {"doortimer", "locktimer", "forcedentrytimer", "alarmtimeout"};

    static void register(HomeServer server) {
        // flag 0x8000 opens, 0x100 sets the icon, 0x40 the access schedule, 8 arms (setflag 8) or
        // disarms, 4 sets ATS (setflag 4) or EW, 2 the input kind (extraflag, with setflag 2), 0x10
        // the kept alarm input (keepPushDIvalue "1" with setflag 0x10); the doors are
        // miscResponseList's, or the one of devicemac and deviceid. The changed doors come back per
        // gateway.
        server.cloudAction("doorlockgroup", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                int flag = params.get("flag").getAsInt(), setflag = params.get("setflag").getAsInt();
                JsonArray doors = new JsonArray();
                if (params.has("miscResponseList") && params.getAsJsonArray("miscResponseList").size() != 0)
                    doors = params.getAsJsonArray("miscResponseList");
                else
                    doors.add(params);
                JsonArray gateways = new JsonArray();
                for (JsonElement e : doors) {
                    JsonObject door = e.getAsJsonObject();
                    JsonObject gw = home.gatewayOf(str(door, "devicemac"), str(door, "deviceid"));
                    JsonObject device = gw == null ? null : device(gw, str(door, "deviceid"));
                    if (device == null)
                        return HomeServer.fail(reply, 8, "device not found");
                    if ((flag & 0x8000) != 0)
                        open(home, device, str(params.getAsJsonObject("request"), "account"));
                    if ((flag & 0x100) != 0)
                        device.addProperty("doorIconId", str(params, "doorIconId"));
                    if ((flag & 0x40) != 0) {
                        device.addProperty("doorAllowStartTimeStr", str(door, "doorAllowStartTimeStr"));
                        device.addProperty("doorAllowEndTimeStr", str(door, "doorAllowEndTimeStr"));
                        device.addProperty("weekdaymask", str(door, "weekdaymask"));
                        device.addProperty("doordisallow", (setflag & 0x40) != 0 ? "1" : "0");
                    }
                    if ((flag & 8) != 0)
                        arm(device, (setflag & 8) != 0);
                    if ((flag & 4) != 0)
                        device.addProperty("doorlockenableDO", (setflag & 4) != 0 ? 1 : 0);
                    if ((flag & 2) != 0 && (setflag & 2) != 0)
                        device.addProperty("doorlockkindDI", params.get("extraflag").getAsInt());
                    if ((flag & 0x10) != 0)
                        device.addProperty("keepPushDIvalue", (setflag & 0x10) != 0 ? "1" : "0");
                    JsonObject answered = device.deepCopy();
                    answered.addProperty("resultcode", 0);
                    listed(gateways, gw).getAsJsonArray("devices").add(answered);
                }
                reply.add("gwResponseList", gateways);
                return reply;
            }
        });
        // The door_setting records sent through the cloud (the same as the gateway's command).
        server.cloudAction("doorsetting", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                String error = setting(home, str(params, "devicemac"), str(params, "setting"));
                return error == null ? reply : HomeServer.fail(reply, 8, error);
            }
        });
        // The home's door events of deviceid, newest last; extraflag 1 clears them first.
        server.cloudAction("listdoorhistory", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                JsonArray history = history(home), listed = new JsonArray();
                for (int i = history.size() - 1; i >= 0; i--)
                    if (str(history.get(i).getAsJsonObject(), "deviceid").equals(str(params, "deviceid"))) {
                        if (str(params, "extraflag").equals("1"))
                            history.remove(i);
                        else
                            listed.add(history.get(i));
                    }
                JsonArray inOrder = new JsonArray();
                for (int i = listed.size() - 1; i >= 0; i--)
                    inOrder.add(listed.get(i));
                reply.add("miscResponseList", inOrder);
                return reply;
            }
        });

        // The gateway's masters ("masters": [{"username", "password"}]) as username1.., password1..
        // The doors with their inputs (DI: 1 LSS, 2 DSS, 4 EW) and lock output (DO 1) as bits; a
        // device that carries its own DI is a door too.
        server.gatewayCommand("list_door", new HomeServer.GatewayCommand() {
            public JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply) {
                JsonArray doors = new JsonArray();
                for (JsonElement e : gw.getAsJsonArray("devices")) {
                    JsonObject d = e.getAsJsonObject();
                    if (!d.has("DI") && !doors(gw).contains(d))
                        continue;
                    JsonObject door = own(d);
                    int di = bit(d, "doorlockLSSDI", 1) | bit(d, "doorlockDSSDI", 2) | bit(d, "doorlockDWDI", 4);
                    door.addProperty("DI", d.has("DI") ? str(d, "DI") : String.valueOf(di));
                    door.addProperty("DO", String.valueOf(bit(d, "DOvalue", 1)));
                    door.addProperty("arming", str(d, "arming"));
                    doors.add(door);
                }
                reply.add("devices", doors);
                return reply;
            }
        });
        // The doors' settings: the timers and the Logic bits.
        server.gatewayCommand("show_door_setting", new HomeServer.GatewayCommand() {
            public JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply) {
                JsonArray doors = new JsonArray();
                for (JsonObject d : doors(gw)) {
                    JsonObject door = own(d);
                    int logic = 0;
                    for (int i = 0; i < LOGIC.length; i++)
                        logic |= bit(d, LOGIC[i], 1 << i);
                    door.addProperty("Logic", String.valueOf(logic));
                    door.addProperty("DSStimeout", str(d, "doortimer"));
                    door.addProperty("LSStimout", str(d, "locktimer"));
                    door.addProperty("DI3protecttime", str(d, "forcedentrytimer"));
                    door.addProperty("Siren", str(d, "alarmtimeout"));
                    door.addProperty("Warning", str(d, "warntimer"));
                    doors.add(door);
                }
                reply.add("devices", doors);
                return reply;
            }
        });
        server.gatewayCommand("door_setting", new HomeServer.GatewayCommand() {
            public JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply) {
                String error = setting(home, str(gw, "devicemac"), str(command, "setting"));
                return error == null ? reply : error(reply, error);
            }
        });
        server.gatewayCommand("open_door", new HomeServer.GatewayCommand() {
            public JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply) {
                JsonObject device = device(gw, str(command, "deviceid"));
                if (device == null)
                    return error(reply, "device not found");
                open(home, device, str(command, "account"));
                return reply;
            }
        });
    }

    /** The lock lets go (LSS and the lock output on) and the opening goes into the door's history. */
    private static void open(HomeServer home, JsonObject device, String account) {
        device.addProperty("doorlockLSSDI", "1");
        device.addProperty("DOvalue", "1");
        JsonObject event = new JsonObject();
        event.addProperty("deviceid", str(device, "deviceid"));
        event.addProperty("useraccount", account);
        event.addProperty("packetTimeStr", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        event.addProperty("eventmessage", "Door opened");
        event.addProperty("eventaction", 1);
        history(home).add(event);
    }

    private static void arm(JsonObject device, boolean armed) {
        device.addProperty("doorarm", armed ? "1" : "0");
        device.addProperty("arming", armed ? "1" : "0");
        device.addProperty("doorlockarmactivate", armed ? 1 : 0);
    }

    /**
     * Applies door_setting records ("|" between doors; deviceid, DSStimeout, LSStimeout,
     * DI3protecttime, Siren, Logic, ...[, the Logic bits that changed]; "255" keeps a timer) to the
     * doors of the gateway of devicemac ("" the first). Null when done, else what went wrong.
     */
    private static String setting(HomeServer home, String devicemac, String setting) {
        JsonObject gw = devicemac.isEmpty() ? home.gateways().get(0).getAsJsonObject() : home.gatewayOf(devicemac, "");
        if (gw == null)
            return "gateway not found";
        for (String record : setting.split("\\|")) {
            String[] field = record.split(",");
            JsonObject device = device(gw, field[0]);
            if (device == null || field.length < 14)
                return "device not found";
            for (int i = 0; i < TIMERS.length; i++)
                if (!field[i + 1].equals("255"))
                    device.addProperty(TIMERS[i], field[i + 1]);
            int logic = Integer.parseInt(field[5]), changed = field.length > 14 ? Integer.parseInt(field[14]) : 0x7f;
            for (int i = 0; i < LOGIC.length; i++)
                if ((changed & (1 << i)) != 0)
                    device.addProperty(LOGIC[i], (logic & (1 << i)) != 0 ? "1" : "0");
            arm(device, str(device, "doorarm").equals("1"));
        }
        return null;
    }

    private static List<JsonObject> doors(JsonObject gw) {
        List<JsonObject> doors = new ArrayList<JsonObject>();
        for (JsonElement e : gw.getAsJsonArray("devices"))
            if (str(e.getAsJsonObject(), "adjustmodel").equals(DOORLOCK))
                doors.add(e.getAsJsonObject());
        return doors;
    }

    /** What the gateway tells of a door besides its state. */
    private static JsonObject own(JsonObject d) {
        JsonObject door = new JsonObject();
        for (String key : new String[]{"deviceid", "alias", "model"})
            door.addProperty(key, str(d, key));
        return door;
    }

    private static int bit(JsonObject d, String key, int bit) {
        return str(d, key).equals("1") ? bit : 0;
    }

    private static JsonArray history(HomeServer home) {
        if (!home.home().has("doorhistory"))
            home.home().add("doorhistory", new JsonArray());
        return home.home().getAsJsonArray("doorhistory");
    }

    /** gw's entry in gateways (added when missing), with its own devices list. */
    private static JsonObject listed(JsonArray gateways, JsonObject gw) {
        for (JsonElement e : gateways)
            if (str(e.getAsJsonObject(), "devicemac").equals(str(gw, "devicemac")))
                return e.getAsJsonObject();
        JsonObject entry = new JsonObject();
        for (String key : new String[]{"devicemac", "displayname", "isMaster", "haveMaster"})
            if (gw.has(key))
                entry.add(key, gw.get(key));
        entry.addProperty("resultcode", 0);
        entry.add("devices", new JsonArray());
        gateways.add(entry);
        return entry;
    }
}
