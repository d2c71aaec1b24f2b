// Stand-in for the cloud's scenes: the home's "scenes", "scenetemplates" and "scenefactory" (lists
// of Scene_Response) are reported, listed and deleted; running a scene sets what it carries on the
// home's devices. Also the device lists that a template's kind picks from (door locks, IR, thermostats).
package com.cyvirel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Scenes {
    /** What a device is, not what a scene sets on it. */
    private static final List<String> OWN = Arrays.asList("deviceid", "displayname", "alias", "model", "adjustmodel",
            "whatkind", "mac", "sense", "dimming", "metering", "metering3phase", "resultstatus", "signalstrength");

    static void register(HomeServer server) {
        store(server, "scene", "scenes");
        store(server, "scenetemplate", "scenetemplates");
        store(server, "scenefactory", "scenefactory");
        for (String action : new String[]{"listdoorlock", "listir", "listthermostat"})
            server.cloudAction(action, new HomeServer.CloudAction() {
                public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                    reply.add("gwResponseList", home.gatewayList(HomeServer.str(params, "devicemac"), "list",
                            HomeServer.str(params, "adjustmodel")));
                    return reply;
                }
            });
    }

    /** query<kind> lists the home's list; report<kind> adds (flag 1), deletes (2) or runs (3) by sceneid. */
    private static void store(HomeServer server, String kind, final String list) {
        server.cloudAction("query" + kind, new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                JsonObject scenario = new JsonObject();
                scenario.add("sceneResponseList", list(home, list));
                JsonArray scenarios = new JsonArray();
                scenarios.add(scenario);
                reply.add("scenarioResponseList", scenarios);
                return reply;
            }
        });
        server.cloudAction("report" + kind, new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                int flag = params.get("flag").getAsInt();
                JsonArray sent = params.getAsJsonArray("scenarioResponseList").get(0).getAsJsonObject()
                        .getAsJsonArray("sceneResponseList");
                if (flag == 3)
                    return run(home, sent, reply);
                JsonArray stored = list(home, list);
                for (JsonElement scene : sent) {
                    String sceneid = HomeServer.str(scene.getAsJsonObject(), "sceneid");
                    for (int i = stored.size() - 1; i >= 0; i--)
                        if (HomeServer.str(stored.get(i).getAsJsonObject(), "sceneid").equals(sceneid))
                            stored.remove(i);
                    if (flag == 1)
                        stored.add(scene);
                }
                return reply;
            }
        });
    }

    private static JsonArray list(HomeServer home, String list) {
        if (!home.home().has(list))
            home.home().add(list, new JsonArray());
        return home.home().getAsJsonArray(list);
    }

    /** Sets on each device of the scenes the texts the scene carries for it (and a sensor light's activation). */
    private static JsonObject run(HomeServer home, JsonArray scenes, JsonObject reply) {
        for (JsonElement scene : scenes)
            for (JsonElement d : scene.getAsJsonObject().getAsJsonArray("devices")) {
                JsonObject gw = home.gatewayOf("", HomeServer.str(d.getAsJsonObject(), "deviceid"));
                if (gw == null)
                    return HomeServer.fail(reply, 8, "device not found");
            }
        for (JsonElement scene : scenes) {
            boolean sensorLight = HomeServer.str(scene.getAsJsonObject(), "action").equals("2");
            for (JsonElement d : scene.getAsJsonObject().getAsJsonArray("devices")) {
                String deviceid = HomeServer.str(d.getAsJsonObject(), "deviceid");
                JsonObject device = HomeServer.device(home.gatewayOf("", deviceid), deviceid);
                for (Map.Entry<String, JsonElement> field : d.getAsJsonObject().entrySet())
                    if (!OWN.contains(field.getKey()) && field.getValue().isJsonPrimitive() && (field.getValue().getAsJsonPrimitive().isString()
                            || sensorLight && field.getKey().equals("sensorlightactivate")))
                        device.add(field.getKey(), field.getValue());
            }
        }
        return reply;
    }
}
