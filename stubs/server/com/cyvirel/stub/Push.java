// The home stand-in's part for the push messages: the phone's push token. The distance push's
// on/off of a gateway's devices is Groups' onoffgroup.
package com.cyvirel.stub;

import com.google.gson.JsonObject;

class Push {
    static void register(HomeServer server) {
        server.cloudAction("devicetoken", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                home.home().addProperty("devicetoken", HomeServer.str(params, "devicetoken"));
                return reply;
            }
        });
    }
}
