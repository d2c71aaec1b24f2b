// Stand-in for what the cloud server and the gateway do for one light's screens: on/off and
// dimming, the arc light's BSCP frames and the sensor-light settings. A lux sensor with "daylight" and "lights" ({deviceid: lux at full level}) reads the
// daylight plus the light of those devices that are on (README, "Protocol").
package com.cyvirel.stub;

import static com.cyvirel.stub.HomeServer.error;
import static com.cyvirel.stub.HomeServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Lights {
    static void register(HomeServer server) {
        for (JsonElement gw : server.gateways())
            relight(gw.getAsJsonObject());
        server.cloudAction("dimminggroup", (home, cmd, params, reply) -> {
            JsonObject gw = home.gatewayOf(str(params, "devicemac"), str(params, "deviceid"));
            JsonObject device = gw == null ? null : HomeServer.device(gw, str(params, "deviceid"));
            if (device == null || !str(device, "dimming").equals("true"))
                return HomeServer.fail(reply, 8, "no such dimmable device");
            if (answers(device))
                dim(device, params);
            return done(reply, gw, device);
        });
        server.cloudAction("reportsensorlight", (home, cmd, params, reply) -> {
            JsonObject reported = params.getAsJsonObject("gwResponse").getAsJsonArray("devices").get(0).getAsJsonObject();
            JsonObject gw = home.gatewayOf(str(params.getAsJsonObject("gwResponse"), "devicemac"), str(reported, "deviceid"));
            JsonObject device = gw == null ? null : HomeServer.device(gw, str(reported, "deviceid"));
            if (device == null)
                return HomeServer.fail(reply, 8, "device not found");
            if (answers(device))
                store(device, reported);
            return done(reply, gw, device);
        });

        server.gatewayCommand("do_dimming", (home, gw, command, reply) -> {
            JsonObject device = HomeServer.device(gw, str(command, "deviceid"));
            if (device == null || !str(device, "dimming").equals("true"))
                return error(reply, "no such dimmable device");
            dim(device, command);
            relight(gw);
            reply.add("devices", list(device));
            return reply;
        });
        server.gatewayCommand("set_sensorlight", (home, gw, command, reply) -> {
            JsonObject reported = command.getAsJsonObject("gwResponse").getAsJsonArray("devices").get(0).getAsJsonObject();
            JsonObject device = HomeServer.device(gw, str(reported, "deviceid"));
            if (device == null)
                return error(reply, "device not found");
            store(device, reported);
            reply.add("devices", list(device));
            return reply;
        });
        // A frame is the device id, ENQ (05), the ASCII of "00", a command letter and its value,
        // then ETX (03). "A" asks for the segment and speed, "S" and "V" set them; only an arc
        // light answers: "00A" with both values, "00Y" to a setting, "00N" to a bad value.
        server.gatewayCommand("bscp", (home, gw, command, reply) -> {
            String frame = str(command, "frame");
            JsonObject device = null;
            for (JsonElement e : gw.getAsJsonArray("devices"))
                if (frame.startsWith(str(e.getAsJsonObject(), "deviceid")))
                    device = e.getAsJsonObject();
            if (device == null)
                return error(reply, "device not found");
            if (!str(device, "adjustmodel").equals("arclight"))
                return reply;
            String body = frame.substring(str(device, "deviceid").length());
            String ascii = ascii(body.substring(2, body.length() - 2));
            char letter = ascii.length() > 2 ? ascii.charAt(2) : ' ';
            int value = ascii.length() > 3 ? Integer.parseInt(ascii.substring(3), 16) : -1;
            if (letter == 'A')
                reply.addProperty("frame", "05" + hex("00A" + String.format("%02X%02X",
                        Integer.parseInt(str(device, "segment")), Integer.parseInt(str(device, "speed")))) + "03");
            else if ((letter == 'S' && value >= 0 && value < 40) || (letter == 'V' && value >= 0 && value < 20)) {
                device.addProperty(letter == 'S' ? "segment" : "speed", String.valueOf(value));
                reply.addProperty("frame", "05" + hex("00Y") + "0C");
            } else
                reply.addProperty("frame", "05" + hex("00N"));
            return reply;
        });
    }

    /** onoffgroup for one device (Groups' onoffgroup hands it on). */
    static JsonObject onoff(HomeServer home, JsonObject params, JsonObject reply) {
        JsonObject gw = home.gatewayOf(str(params, "devicemac"), str(params, "deviceid"));
        JsonObject device = gw == null ? null : HomeServer.device(gw, str(params, "deviceid"));
        if (device == null || !device.has("state"))
            return HomeServer.fail(reply, 8, "no such on/off device");
        if (answers(device))
            device.addProperty("state", str(params, "onoff").equals("on") ? "1" : "0");
        return done(reply, gw, device);
    }

    /** A device whose signal strength is "0" does not answer. */
    private static boolean answers(JsonObject device) {
        return !str(device, "signalstrength").equals("0");
    }

    /** The cloud's Done reply: the gateway with the device, or its time-out when it did not answer. */
    private static JsonObject done(JsonObject reply, JsonObject gw, JsonObject device) {
        relight(gw);
        JsonObject answer = device.deepCopy();
        answer.addProperty("resultcode", answers(device) ? 0 : 9);
        answer.addProperty("resultstatus", answers(device) ? "success" : "the device did not answer");
        JsonObject gateway = new JsonObject();
        gateway.addProperty("devicemac", str(gw, "devicemac"));
        gateway.addProperty("displayname", str(gw, "displayname"));
        gateway.addProperty("resultcode", 0);
        gateway.add("devices", list(answer));
        JsonArray gateways = new JsonArray();
        gateways.add(gateway);
        reply.add("gwResponseList", gateways);
        return reply;
    }

    private static void dim(JsonObject device, JsonObject levels) {
        for (String level : new String[]{"level1", "level2", "level3", "level4"})
            if (levels.has(level))
                device.addProperty(level, str(levels, level));
    }

    /** Keeps every reported sensor-light field on the device. */
    private static void store(JsonObject device, JsonObject reported) {
        for (Map.Entry<String, JsonElement> field : reported.entrySet())
            if (!field.getKey().equals("deviceid") && !field.getValue().isJsonNull())
                device.add(field.getKey(), field.getValue());
    }

    /** Sets the illuminance of the gateway's lux sensors from the daylight and their lights. */
    static void relight(JsonObject gw) {
        for (JsonElement e : gw.getAsJsonArray("devices")) {
            JsonObject sensor = e.getAsJsonObject();
            if (!sensor.has("lights"))
                continue;
            int lux = Integer.parseInt(str(sensor, "daylight"));
            for (Map.Entry<String, JsonElement> light : sensor.getAsJsonObject("lights").entrySet()) {
                JsonObject device = HomeServer.device(gw, light.getKey());
                if (device != null && str(device, "state").equals("1"))
                    lux += light.getValue().getAsInt() * (str(device, "dimming").equals("true")
                            ? Integer.parseInt(str(device, "level1")) : 100) / 100;
            }
            sensor.addProperty("illuminance", String.valueOf(lux));
        }
    }

    private static JsonArray list(JsonObject device) {
        JsonArray devices = new JsonArray();
        devices.add(device.deepCopy());
        return devices;
    }

    private static String hex(String ascii) {
        StringBuilder s = new StringBuilder();
        for (char c : ascii.toCharArray())
            s.append(String.format("%02X", (int) c));
        return s.toString();
    }

    private static String ascii(String hex) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2)
            s.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        return s.toString();
    }
}
