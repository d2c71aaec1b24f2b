// The gateway area of the home stand-in: the cloud actions of the gateway list and the install
// screens (delete, echo, register, report, reportextras) and the gateway commands they and the
// device lists send (do_allon, do_alloff, list_master; list_door is Doors'). README, "Protocol".
package com.cyvirel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class Gateway {
    /** Fields of a reported gateway that belong to the gateway's reply, not to the gateway. */
    static final List<String> REPLY = Arrays.asList("devices", "cmd", "status", "error");
    /** A device's live readings, which only the gateway reports. */
    static final List<String> LIVE = Arrays.asList("state", "level1", "level2", "level3", "level4",
            "temperature", "humidity", "illuminance", "zonestatus");

    static void register(HomeServer server) {
        server.cloudAction("echo", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                return reply;
            }
        });
        // The app's cloud account: a new one is stored (0), a known one with its password logs in
        // (80); "guest" is reserved (1), an empty one refused (5), a known one with another
        // password is someone else's (2).
        server.cloudAction("register", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                JsonObject request = params.getAsJsonObject("request");
                String account = HomeServer.str(request, "account"), pass = HomeServer.str(request, "pass");
                if (account.isEmpty())
                    return HomeServer.fail(reply, 5, "empty account");
                if (account.equals("guest"))
                    return HomeServer.fail(reply, 1, "reserved");
                if (!home.home().has("accounts"))
                    home.home().add("accounts", new JsonArray());
                for (JsonElement e : home.home().getAsJsonArray("accounts"))
                    if (HomeServer.str(e.getAsJsonObject(), "account").equals(account)) {
                        if (!HomeServer.str(e.getAsJsonObject(), "pass").equals(pass))
                            return HomeServer.fail(reply, 2, "account taken");
                        reply.getAsJsonObject("lumaniResponse").addProperty("result", 80);
                        return reply;
                    }
                JsonObject stored = new JsonObject();
                stored.addProperty("account", account);
                stored.addProperty("pass", pass);
                home.home().getAsJsonArray("accounts").add(stored);
                return reply;
            }
        });
        // report: the gateway as it lists itself; reportextras: what the app sets on it (names,
        // kinds, power...), leaving the devices' live readings as the gateway gave them.
        server.cloudAction("report", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                store(home, params.getAsJsonObject("gwResponse"), false);
                return reply;
            }
        });
        server.cloudAction("reportextras", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                store(home, params.getAsJsonObject("gwResponse"), true);
                return reply;
            }
        });
        // kind 1: the gateways of devicemac and of gwResponseList; kind 2: the devices listed
        // under each gateway of gwResponseList. Nothing removed is a Fail.
        server.cloudAction("delete", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                JsonArray list = params.has("gwResponseList") && params.get("gwResponseList").isJsonArray()
                        ? params.getAsJsonArray("gwResponseList") : new JsonArray();
                int removed = 0;
                if (HomeServer.str(params, "kind").equals("1")) {
                    JsonArray macs = new JsonArray();
                    macs.add(HomeServer.str(params, "devicemac"));
                    for (JsonElement gw : list)
                        macs.add(HomeServer.str(gw.getAsJsonObject(), "devicemac"));
                    for (JsonElement mac : macs) {
                        JsonObject gw = gatewayOfMac(home, mac.getAsString());
                        if (gw != null && home.gateways().remove(gw))
                            removed++;
                    }
                } else {
                    for (JsonElement e : list) {
                        JsonObject gw = gatewayOfMac(home, HomeServer.str(e.getAsJsonObject(), "devicemac"));
                        if (gw == null || !e.getAsJsonObject().has("devices"))
                            continue;
                        for (JsonElement d : e.getAsJsonObject().getAsJsonArray("devices")) {
                            JsonObject device = HomeServer.device(gw, HomeServer.str(d.getAsJsonObject(), "deviceid"));
                            if (device != null && gw.getAsJsonArray("devices").remove(device))
                                removed++;
                        }
                    }
                }
                return removed == 0 ? HomeServer.fail(reply, 8, "nothing to delete") : reply;
            }
        });

        HomeServer.GatewayCommand all = new HomeServer.GatewayCommand() {
            public JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply) {
                String state = HomeServer.str(command, "cmd").equals("do_allon") ? "1" : "0";
                for (JsonElement d : gw.getAsJsonArray("devices"))
                    if (d.getAsJsonObject().has("state"))
                        d.getAsJsonObject().addProperty("state", state);
                return reply;
            }
        };
        server.gatewayCommand("do_allon", all);
        server.gatewayCommand("do_alloff", all);
        // The gateway's masters: its "masters" [{"username", "password"}], in slots 1..10.
        server.gatewayCommand("list_master", new HomeServer.GatewayCommand() {
            public JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply) {
                JsonArray masters = gw.has("masters") ? gw.getAsJsonArray("masters") : new JsonArray();
                for (int i = 0; i < masters.size() && i < 10; i++) {
                    reply.addProperty("username" + (i + 1), HomeServer.str(masters.get(i).getAsJsonObject(), "username"));
                    reply.addProperty("password" + (i + 1), HomeServer.str(masters.get(i).getAsJsonObject(), "password"));
                }
                return reply;
            }
        });
    }

    static JsonObject gatewayOfMac(HomeServer home, String devicemac) {
        for (JsonElement e : home.gateways())
            if (!devicemac.isEmpty() && HomeServer.mac(HomeServer.str(e.getAsJsonObject(), "devicemac")).equals(HomeServer.mac(devicemac)))
                return e.getAsJsonObject();
        return null;
    }

    /** Adds the reported gateway, or updates the known one: its fields, and its devices by id. */
    static void store(HomeServer home, JsonObject reported, boolean extras) {
        JsonObject gw = gatewayOfMac(home, HomeServer.str(reported, "devicemac"));
        if (gw == null) {
            gw = new JsonObject();
            gw.add("devices", new JsonArray());
            home.gateways().add(gw);
        }
        for (Map.Entry<String, JsonElement> field : reported.entrySet())
            if (!REPLY.contains(field.getKey()) && !(gw.has(field.getKey()) && field.getKey().equals("devicemac")))
                gw.add(field.getKey(), field.getValue());
        if (!reported.has("devices"))
            return;
        for (JsonElement e : reported.getAsJsonArray("devices")) {
            JsonObject device = HomeServer.device(gw, HomeServer.str(e.getAsJsonObject(), "deviceid"));
            if (device == null)
                gw.getAsJsonArray("devices").add(e.deepCopy());
            else
                for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet())
                    if (!(extras && LIVE.contains(field.getKey())))
                        device.add(field.getKey(), field.getValue());
        }
    }
}
