// Stand-in for the cloud's air conditioners (IR controllers) and thermostats: their settings are
// reported and listed from the home's devices; the IR codes a controller has learned are kept on
// the device as irId1..irIdN (the ids, as listir sends them), and the home's "irtemplates" hold
// named copies of them. Each listed device carries its result: resultstatus "OK".
package com.cyvirel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Climate {
    /** What a device is, not what a report sets on it. */
    private static final List<String> OWN = Arrays.asList("deviceid", "displayname", "alias", "model", "adjustmodel",
            "resultcode", "resultstatus", "signalstrength");

    static void register(HomeServer server) {
        for (String action : new String[]{"listir", "listthermostat"})
            server.cloudAction(action, new HomeServer.CloudAction() {
                public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                    JsonArray list = home.gatewayList(HomeServer.str(params, "devicemac"), "list",
                            HomeServer.str(params, "adjustmodel"));
                    for (JsonElement gw : list)
                        for (JsonElement d : gw.getAsJsonObject().getAsJsonArray("devices"))
                            d.getAsJsonObject().addProperty("resultstatus", "OK");
                    reply.add("gwResponseList", list);
                    return reply;
                }
            });
        for (String action : new String[]{"reportir", "reportthermostat"})
            server.cloudAction(action, new HomeServer.CloudAction() {
                public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                    JsonObject gw = params.getAsJsonObject("gwResponse");
                    JsonArray list = new JsonArray();
                    for (JsonElement d : gw.getAsJsonArray("devices")) {
                        JsonObject device = deviceOf(home, HomeServer.str(gw, "devicemac"), d.getAsJsonObject());
                        if (device == null)
                            return HomeServer.fail(reply, 8, "device not found");
                        for (Map.Entry<String, JsonElement> field : d.getAsJsonObject().entrySet())
                            if (!OWN.contains(field.getKey()) && field.getValue().isJsonPrimitive())
                                device.add(field.getKey(), field.getValue());
                        list.add(listed(home, device));
                    }
                    reply.add("gwResponseList", list);
                    return reply;
                }
            });
        server.cloudAction("ircontrol", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                JsonObject device = deviceOf(home, HomeServer.str(params, "devicemac"), params);
                if (device == null)
                    return HomeServer.fail(reply, 8, "device not found");
                String irId = HomeServer.str(params, "irId");
                List<String> ids = ids(device);
                JsonObject gw = listed(home, device);
                JsonObject echo = gw.getAsJsonArray("devices").get(0).getAsJsonObject();
                if (HomeServer.str(params, "act").equals("len")) {
                    if (!ids.contains(irId))
                        ids.add(irId);
                    setIds(device, ids);
                } else if (!ids.contains(irId)) {
                    echo.addProperty("resultcode", 20);
                    echo.addProperty("resultstatus", "IR code " + irId + " not learned");
                }
                echo.addProperty("irId", irId);
                echo.addProperty("act", HomeServer.str(params, "act"));
                reply.add("gwResponseList", array(gw));
                return reply;
            }
        });
        server.cloudAction("ircode", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                return ircode(home, params, reply);
            }
        });
    }

    /** flag 2 lists the templates, 3 saves the device's codes as one, 4 loads one, 5 deletes one,
     *  6 clears the device's codes, 7 copies them to deviceid2. */
    private static JsonObject ircode(HomeServer home, JsonObject params, JsonObject reply) {
        int flag = params.get("flag").getAsInt();
        String name = HomeServer.str(params, "templatename");
        JsonArray templates = templates(home);
        JsonObject template = null;
        for (JsonElement t : templates)
            if (HomeServer.str(t.getAsJsonObject(), "templatename").equals(name))
                template = t.getAsJsonObject();
        if (flag == 2) {
            JsonArray list = new JsonArray();
            for (JsonElement t : templates)
                if (HomeServer.str(params, "iraccessrole").equals("0")
                        || HomeServer.str(t.getAsJsonObject(), "iraccessrole").equals(HomeServer.str(params, "iraccessrole"))) {
                    JsonObject misc = new JsonObject();
                    for (String key : new String[]{"templatename", "templateindex", "iraccessrole", "irkind"})
                        misc.add(key, t.getAsJsonObject().get(key));
                    list.add(misc);
                }
            reply.add("miscResponseList", list);
            return reply;
        }
        if (flag == 5) {
            if (template == null)
                return HomeServer.fail(reply, 0, "no template " + name);
            templates.remove(template);
            return reply;
        }
        JsonObject device = deviceOf(home, HomeServer.str(params, "devicemac"), params);
        if (device == null)
            return HomeServer.fail(reply, 8, "device not found");
        if (flag == 3) {
            if (template == null) {
                template = new JsonObject();
                template.addProperty("templatename", name);
                template.addProperty("templateindex", String.valueOf(templates.size() + 1));
                template.addProperty("iraccessrole", HomeServer.str(params, "iraccessrole"));
                template.addProperty("irkind", HomeServer.str(params, "irkind"));
                templates.add(template);
            }
            copy(device, template);
        } else if (flag == 4) {
            if (template == null)
                return HomeServer.fail(reply, 0, "no template " + name);
            copy(template, device);
        } else if (flag == 6) {
            setIds(device, new ArrayList<String>());
        } else if (flag == 7) {
            JsonObject target = deviceOf(home, "", HomeServer.str(params, "deviceid2"));
            if (target == null)
                return HomeServer.fail(reply, 8, "device not found");
            copy(device, target);
        }
        return reply;
    }

    private static JsonObject deviceOf(HomeServer home, String devicemac, JsonObject request) {
        return deviceOf(home, devicemac, HomeServer.str(request, "deviceid"));
    }

    private static JsonObject deviceOf(HomeServer home, String devicemac, String deviceid) {
        JsonObject gw = home.gatewayOf(devicemac, deviceid);
        return gw == null ? null : HomeServer.device(gw, deviceid);
    }

    /** The device's gateway (without its credentials) listing only the device, as stored. */
    private static JsonObject listed(HomeServer home, JsonObject device) {
        JsonObject gw = home.gatewayOf("", HomeServer.str(device, "deviceid")).deepCopy();
        gw.remove("account");
        gw.remove("password");
        gw.add("devices", array(device.deepCopy()));
        gw.getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("resultstatus", "OK");
        return gw;
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonArray templates(HomeServer home) {
        if (!home.home().has("irtemplates"))
            home.home().add("irtemplates", new JsonArray());
        return home.home().getAsJsonArray("irtemplates");
    }

    /** The learned IR ids: irId1, irId2... in order. */
    private static List<String> ids(JsonObject o) {
        List<String> ids = new ArrayList<String>();
        for (int i = 1; o.has("irId" + i); i++)
            ids.add(HomeServer.str(o, "irId" + i));
        return ids;
    }

    /** Writes the ids as irId1..irIdN; irsetdone tells whether any is learned. */
    private static void setIds(JsonObject o, List<String> ids) {
        for (int i = 1; o.has("irId" + i); i++)
            o.remove("irId" + i);
        for (int i = 0; i < ids.size(); i++)
            o.addProperty("irId" + (i + 1), ids.get(i));
        o.addProperty("irsetdone", ids.isEmpty() ? "0" : "1");
    }

    /** Copies the learned codes and the single/combined mode. */
    private static void copy(JsonObject from, JsonObject to) {
        setIds(to, ids(from));
        to.addProperty("irsingle", HomeServer.str(from, "irsingle"));
    }
}
