// The cloud's group actions (ListGroupFragment, ListGroupDevicesFragment): a group's devices with
// their state now, switching a group or one device on or off, deleting groups, removing devices
// from a group, and keeping a group's levels as a scene (README, "Protocol").
package com.cyvirel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.cyvirel.stub.HomeServer.device;
import static com.cyvirel.stub.HomeServer.mac;
import static com.cyvirel.stub.HomeServer.str;

class Groups {
    static void register(HomeServer server) {
        // Storing a group (flag 1) is HomeServer's own; 2 deletes the named groups, 3 removes
        // the listed devices from the named group.
        server.cloudAction("reportgroup", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                String flag = str(params, "flag");
                for (JsonElement e : params.getAsJsonArray("groupResponseList")) {
                    JsonObject report = e.getAsJsonObject();
                    JsonObject group = group(home, str(report, "groupname"));
                    if (flag.equals("2") && group != null) {
                        home.home().getAsJsonArray("groups").remove(group);
                    } else if (flag.equals("3") && group != null && report.has("devices_group")) {
                        JsonArray members = group.getAsJsonArray("devices_group");
                        for (JsonElement gone : report.getAsJsonArray("devices_group"))
                            for (int i = members.size() - 1; i >= 0; i--)
                                if (same(members.get(i).getAsJsonObject(), gone.getAsJsonObject()))
                                    members.remove(i);
                    }
                }
                return reply;
            }
        });
        // A group (groupname) or one device (devicemac, deviceid) on or off: the switched devices
        // come back per gateway in gwResponseList, and the group with its devices' state in
        // groupResponseList.
        server.cloudAction("onoffgroup", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                String state = str(params, "onoff").equals("on") ? "1" : "0";
                JsonArray targets = new JsonArray();
                JsonArray groups = new JsonArray();
                if (!str(params, "groupname").isEmpty()) {
                    JsonObject group = group(home, str(params, "groupname"));
                    if (group == null)
                        return HomeServer.fail(reply, 0, "group not found");
                    for (JsonElement member : group.getAsJsonArray("devices_group"))
                        targets.add(member);
                    groups.add(group);
                } else if (str(params, "deviceid").isEmpty()) {
                    // No device: every device of the gateway of devicemac (the distance push).
                    JsonObject gw = home.gatewayOf(str(params, "devicemac"), "");
                    if (gw == null)
                        return HomeServer.fail(reply, 8, "device not found");
                    for (JsonElement d : gw.getAsJsonArray("devices"))
                        targets.add(member(str(gw, "devicemac"), str(d.getAsJsonObject(), "deviceid")));
                } else {
                    return Lights.onoff(home, params, reply);
                }
                JsonArray gateways = new JsonArray();
                for (JsonElement e : targets) {
                    JsonObject member = e.getAsJsonObject();
                    String deviceid = str(member.getAsJsonObject("devices"), "deviceid");
                    JsonObject gw = home.gatewayOf(str(member, "devicemac"), deviceid);
                    JsonObject device = gw == null ? null : device(gw, deviceid);
                    if (device == null && groups.size() == 0)
                        return HomeServer.fail(reply, 8, "device not found");
                    if (device == null || !device.has("state"))
                        continue;
                    device.addProperty("state", state);
                    listed(gateways, gw).getAsJsonArray("devices").add(device.deepCopy());
                }
                reply.add("gwResponseList", gateways);
                JsonArray answered = new JsonArray();
                for (JsonElement group : groups)
                    answered.add(withState(home, group.getAsJsonObject()));
                reply.add("groupResponseList", answered);
                return reply;
            }
        });
    }

    /**
     * The group with each device as the home has it now (state "N/A" when it has no on/off); a
     * device that the home no longer has keeps what was reported, with result code 8.
     */
    static JsonObject withState(HomeServer home, JsonObject group) {
        JsonObject copy = group.deepCopy();
        if (!copy.has("devices_group"))
            return copy;
        for (JsonElement e : copy.getAsJsonArray("devices_group")) {
            JsonObject member = e.getAsJsonObject();
            String deviceid = str(member.getAsJsonObject("devices"), "deviceid");
            JsonObject gw = home.gatewayOf(str(member, "devicemac"), deviceid);
            JsonObject device = gw == null ? null : device(gw, deviceid);
            if (device == null) {
                for (JsonObject o : new JsonObject[]{member, member.getAsJsonObject("devices")}) {
                    o.addProperty("resultcode", 8);
                    o.addProperty("resultstatus", "device not found");
                }
                continue;
            }
            JsonObject now = device.deepCopy();
            if (!now.has("state"))
                now.addProperty("state", "N/A");
            member.add("devices", now);
            member.addProperty("devicemac", str(gw, "devicemac"));
            member.addProperty("resultcode", 0);
        }
        return copy;
    }

    private static JsonObject group(HomeServer home, String groupname) {
        for (JsonElement group : home.home().getAsJsonArray("groups"))
            if (str(group.getAsJsonObject(), "groupname").equals(groupname))
                return group.getAsJsonObject();
        return null;
    }

    /** The same device: its id, and its gateway when the report names one. */
    private static boolean same(JsonObject member, JsonObject report) {
        return str(member.getAsJsonObject("devices"), "deviceid").equals(str(report.getAsJsonObject("devices"), "deviceid"))
                && (str(report, "devicemac").isEmpty() || mac(str(report, "devicemac")).equals(mac(str(member, "devicemac"))));
    }

    /** The gateway's entry in list (added with no devices when missing). */
    private static JsonObject listed(JsonArray list, JsonObject gw) {
        for (JsonElement e : list)
            if (str(e.getAsJsonObject(), "devicemac").equals(str(gw, "devicemac")))
                return e.getAsJsonObject();
        JsonObject entry = new JsonObject();
        entry.addProperty("devicemac", str(gw, "devicemac"));
        entry.addProperty("resultcode", 0);
        entry.add("devices", new JsonArray());
        list.add(entry);
        return entry;
    }

    private static JsonObject member(String devicemac, String deviceid) {
        JsonObject member = new JsonObject();
        member.addProperty("devicemac", devicemac);
        JsonObject id = new JsonObject();
        id.addProperty("deviceid", deviceid);
        member.add("devices", id);
        return member;
    }
}
