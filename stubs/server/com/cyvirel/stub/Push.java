// The home stand-in's part for the push messages: the phone's push token, and the distance push's
// group on/off (FcmJobService.ProcessDistancePushFromServer) for the devices of a gateway.
package com.cyvirel.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Push {
    static void register(HomeServer server) {
        server.cloudAction("devicetoken", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                home.home().addProperty("devicetoken", HomeServer.str(params, "devicetoken"));
                return reply;
            }
        });
        // The on/off devices of the gateway of devicemac (or only the device deviceid) are switched.
        server.cloudAction("onoffgroup", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                String devicemac = HomeServer.str(params, "devicemac"), deviceid = HomeServer.str(params, "deviceid");
                JsonObject gw = home.gatewayOf(devicemac, deviceid);
                if (gw == null)
                    return HomeServer.fail(reply, 8, "device not found");
                for (JsonElement e : gw.getAsJsonArray("devices")) {
                    JsonObject d = e.getAsJsonObject();
                    if (d.has("state") && (deviceid.isEmpty() || deviceid.equals(HomeServer.str(d, "deviceid"))))
                        d.addProperty("state", HomeServer.str(params, "onoff").equals("on") ? "1" : "0");
                }
                reply.add("gwResponseList", home.gatewayList(HomeServer.str(gw, "devicemac"), "list_onoff", ""));
                return reply;
            }
        });
    }
}
