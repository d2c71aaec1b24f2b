// Stand-in for the cloud's members of a gateway and their door rights (UserManagementFragment,
// UserDoorsFragment, ListDoorUsersActivity). Each gateway keeps its members in "users":
// [{"useraccount", "role" (0 to be approved, 1 master, 2 user, 3 guest), "doors": [{"deviceid",
// "doorAllowStartTimeStr", "doorAllowEndTimeStr"}]}] (README, "Protocol").
package com.cyvirel.stub;

import static com.cyvirel.stub.HomeServer.device;
import static com.cyvirel.stub.HomeServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Users {
    static void register(HomeServer server) {
        // The members of the gateway of devicemac (or of the one holding deviceid).
        server.cloudAction("listdoorusers", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                JsonObject gw = home.gatewayOf(str(params, "devicemac"), str(params, "deviceid"));
                if (gw == null)
                    return HomeServer.fail(reply, 8, "device not found");
                reply.add("miscResponseList", members(gw));
                return reply;
            }
        });
        // flag 1 removes the listed members, otherwise each gets its doorownerrole; the reply
        // lists the members as they are now.
        server.cloudAction("reportdoorusers", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                JsonObject gw = home.gatewayOf(str(params, "devicemac"), "");
                if (gw == null)
                    return HomeServer.fail(reply, 8, "device not found");
                for (JsonElement e : params.getAsJsonArray("miscResponseList"))
                    if (user(gw, str(e.getAsJsonObject(), "useraccount")) == null)
                        return HomeServer.fail(reply, 0, "no member " + str(e.getAsJsonObject(), "useraccount"));
                for (JsonElement e : params.getAsJsonArray("miscResponseList")) {
                    JsonObject user = user(gw, str(e.getAsJsonObject(), "useraccount"));
                    if (str(params, "flag").equals("1"))
                        users(gw).remove(user);
                    else
                        user.addProperty("role", e.getAsJsonObject().get("doorownerrole").getAsInt());
                }
                reply.add("miscResponseList", members(gw));
                return reply;
            }
        });
        server.cloudAction("listuserdoors", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                JsonObject gw = home.gatewayOf(str(params, "devicemac"), "");
                if (gw == null)
                    return HomeServer.fail(reply, 8, "device not found");
                JsonObject user = user(gw, str(params, "useraccount"));
                if (user == null)
                    return HomeServer.fail(reply, 0, "no member " + str(params, "useraccount"));
                reply.add("miscResponseList", doors(gw, user));
                return reply;
            }
        });
        // flag 0 grants the listed doors (with their begin and end times), 1 revokes them; the
        // reply lists the member's doors as they are now.
        server.cloudAction("reportuserdoors", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                JsonObject gw = home.gatewayOf(str(params, "devicemac"), "");
                if (gw == null)
                    return HomeServer.fail(reply, 8, "device not found");
                JsonObject user = user(gw, str(params, "useraccount"));
                if (user == null)
                    return HomeServer.fail(reply, 0, "no member " + str(params, "useraccount"));
                for (JsonElement e : params.getAsJsonArray("miscResponseList"))
                    if (device(gw, str(e.getAsJsonObject(), "deviceid")) == null)
                        return HomeServer.fail(reply, 8, "device not found");
                for (JsonElement e : params.getAsJsonArray("miscResponseList")) {
                    JsonObject report = e.getAsJsonObject();
                    JsonObject door = door(user, str(report, "deviceid"));
                    if (door != null)
                        doorList(user).remove(door);
                    if (str(params, "flag").equals("1"))
                        continue;
                    door = new JsonObject();
                    door.addProperty("deviceid", str(report, "deviceid"));
                    for (String time : new String[]{"doorAllowStartTimeStr", "doorAllowEndTimeStr"})
                        if (report.has(time))
                            door.add(time, report.get(time));
                    doorList(user).add(door);
                }
                reply.add("miscResponseList", doors(gw, user));
                return reply;
            }
        });
    }

    static JsonArray users(JsonObject gw) {
        if (!gw.has("users"))
            gw.add("users", new JsonArray());
        return gw.getAsJsonArray("users");
    }

    static JsonObject user(JsonObject gw, String account) {
        for (JsonElement e : users(gw))
            if (str(e.getAsJsonObject(), "useraccount").equals(account))
                return e.getAsJsonObject();
        return null;
    }

    static JsonArray doorList(JsonObject user) {
        if (!user.has("doors"))
            user.add("doors", new JsonArray());
        return user.getAsJsonArray("doors");
    }

    static JsonObject door(JsonObject user, String deviceid) {
        for (JsonElement e : doorList(user))
            if (str(e.getAsJsonObject(), "deviceid").equals(deviceid))
                return e.getAsJsonObject();
        return null;
    }

    /** The gateway's members as Misc_Responses. */
    private static JsonArray members(JsonObject gw) {
        JsonArray list = new JsonArray();
        for (JsonElement e : users(gw)) {
            JsonObject m = new JsonObject();
            m.addProperty("useraccount", str(e.getAsJsonObject(), "useraccount"));
            m.addProperty("doorownerrole", e.getAsJsonObject().get("role").getAsInt());
            list.add(m);
        }
        return list;
    }

    /** The member's doors as Misc_Responses, named as the gateway names them. */
    private static JsonArray doors(JsonObject gw, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : doorList(user)) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            JsonObject device = device(gw, str(m, "deviceid"));
            m.addProperty("displayname", device == null ? "" : str(device, "displayname"));
            m.addProperty("useraccount", str(user, "useraccount"));
            m.addProperty("doorownerrole", user.get("role").getAsInt());
            list.add(m);
        }
        return list;
    }
}
