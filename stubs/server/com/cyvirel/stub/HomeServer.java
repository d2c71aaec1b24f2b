// Stand-in for the cloud server and the gateway, which cannot be reached here. One in-memory home
// (gateways with their devices, and what the app reports: groups, scenes, schedules...) answers
// the app's cloud requests (POST /api, a Lumani_Gw_Request) and one gateway's commands (POST /gw),
// each on a loopback port. Run: java com.cyvirel.stub.HomeServer home.json cloudPort gatewayPort
// (README, "Protocol").
package com.cyvirel.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.commons.io.IOUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class HomeServer {
    /** A cloud action: fills reply (its lumaniResponse says Done) from params, or calls fail. */
    public interface CloudAction {
        JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply);
    }

    /** A gateway command: fills reply (cmd and status "success" set) for the gateway. */
    public interface GatewayCommand {
        JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply);
    }

    private final JsonObject home;
    private final Map<String, CloudAction> actions = new HashMap<String, CloudAction>();
    private final Map<String, GatewayCommand> commands = new HashMap<String, GatewayCommand>();
    private final Map<String, HttpHandler> paths = new HashMap<String, HttpHandler>();
    private HttpServer cloud, gateway;

    public HomeServer(JsonObject home) {
        this.home = home;
        for (String list : new String[]{"gateways", "groups"})
            if (!home.has(list))
                home.add(list, new JsonArray());
        // Each area of the app adds its own actions and commands here.
        Scenes.register(this);
        Push.register(this);
        Groups.register(this);
        Schedules.register(this);
        Gateway.register(this);
        Lights.register(this);
        Users.register(this);
        Climate.register(this);
        Metering.register(this);
        Camera.register(this);
        Doors.register(this);
    }

    public void cloudAction(String action, CloudAction answer) {
        actions.put(action, answer);
    }

    public void gatewayCommand(String cmd, GatewayCommand answer) {
        commands.put(cmd, answer);
    }

    /** A path of the cloud other than /api, served by handler. */
    public void cloudPath(String path, HttpHandler handler) {
        paths.put(path, handler);
    }

    public static HomeServer fromJson(String json) {
        return new HomeServer(JsonParser.parseString(json).getAsJsonObject());
    }

    public static void main(String[] args) throws IOException {
        HomeServer server = fromJson(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        server.start(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("cloud 127.0.0.1:" + server.cloudPort() + " gateway 127.0.0.1:" + server.gatewayPort());
    }

    /** Starts both servers on 127.0.0.1; port 0 takes a free one. */
    public void start(int cloudPort, int gatewayPort) throws IOException {
        cloud = serve(cloudPort, "/api", new Handler() {
            public JsonObject answer(JsonObject request) {
                return cloud(request.getAsJsonObject("lumaniRequest"));
            }
        });
        for (Map.Entry<String, HttpHandler> path : paths.entrySet())
            cloud.createContext(path.getKey(), path.getValue());
        gateway = serve(gatewayPort, "/gw", new Handler() {
            public JsonObject answer(JsonObject request) {
                return gateway(gateways().get(0).getAsJsonObject(), request);
            }
        });
    }

    public void stop() {
        cloud.stop(0);
        gateway.stop(0);
    }

    public int cloudPort() {
        return cloud.getAddress().getPort();
    }

    public int gatewayPort() {
        return gateway.getAddress().getPort();
    }

    public synchronized JsonObject home() {
        return home;
    }

    private abstract class Handler implements HttpHandler {
        abstract JsonObject answer(JsonObject request);

        public void handle(HttpExchange exchange) throws IOException {
            String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            JsonObject reply;
            synchronized (HomeServer.this) {
                reply = answer(JsonParser.parseString(body).getAsJsonObject());
            }
            byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        }
    }

    private static HttpServer serve(int port, String path, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    // ------------------------------------------------------------------ cloud

    private JsonObject cloud(JsonObject request) {
        String action = str(request, "action"), cmd = str(request, "cmd");
        JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
        JsonObject reply = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("action", action);
        header.addProperty("cmd", cmd);
        header.addProperty("status", "Done");
        header.addProperty("result", 0);
        reply.add("lumaniResponse", header);
        if (action.startsWith("redirect")) {
            JsonObject gw = gatewayOf(str(params, "devicemac"), str(params, "deviceid"));
            if (gw == null)
                return fail(reply, 8, "device not found");
            JsonObject command = params.deepCopy();
            command.addProperty("cmd", cmd);
            command.addProperty("account", str(params, "gwaccount"));
            command.addProperty("password", str(params, "gwpass"));
            reply.add("gwResponse", gateway(gw, command));
            if (reply.getAsJsonObject("gwResponse").has("frame")) // a BSCP reply comes back as the message
                header.add("message", reply.getAsJsonObject("gwResponse").get("frame"));
        } else if (action.equals("query")) {
            // cmdindex 2 lists the alarm sensors; otherwise cmd names the list (list, list_dimming...)
            reply.add("gwResponseList", gatewayList(str(params, "devicemac"),
                    str(params, "cmdindex").equals("2") ? "list_alarm" : cmd, str(params, "adjustmodel")));
        } else if (action.equals("listgroup")) {
            JsonArray list = gatewayList(str(params, "devicemac"), cmd, "");
            onlyDevice(list, str(params, "deviceid"));
            reply.add("gwResponseList", Metering.gatewaysWithEnergy(list));
        } else if (action.equals("reportgroup") && !str(params, "flag").matches("[23]")) {
            for (JsonElement group : params.getAsJsonArray("groupResponseList")) {
                JsonArray groups = home.getAsJsonArray("groups");
                for (int i = groups.size() - 1; i >= 0; i--)
                    if (str(groups.get(i).getAsJsonObject(), "groupname").equals(str(group.getAsJsonObject(), "groupname")))
                        groups.remove(i);
                groups.add(group);
            }
        } else if (action.equals("querygroup")) {
            JsonArray groups = new JsonArray();
            for (JsonElement group : home.getAsJsonArray("groups"))
                if (str(params, "groupname").isEmpty()
                        || str(group.getAsJsonObject(), "groupname").equals(str(params, "groupname")))
                    groups.add(Groups.withState(this, group.getAsJsonObject()));
            reply.add("groupResponseList", groups);
        } else if (actions.containsKey(action)) {
            params.add("request", request); // the caller's account and pass, for the actions that need them
            return actions.get(action).answer(this, cmd, params, reply);
        } else {
            return fail(reply, 0, "unknown action " + action);
        }
        return reply;
    }

    public static JsonObject fail(JsonObject reply, int result, String message) {
        JsonObject header = reply.getAsJsonObject("lumaniResponse");
        header.addProperty("status", "Fail");
        header.addProperty("result", result);
        header.addProperty("message", message);
        return reply;
    }

    /** A gateway's refusal: status "error" with the message. */
    public static JsonObject error(JsonObject reply, String msg) {
        reply.addProperty("status", "error");
        JsonObject error = new JsonObject();
        error.addProperty("msg", msg);
        reply.add("error", error);
        return reply;
    }

    /** The gateways (all, or the one of devicemac) with the devices that cmd lists. */
    public JsonArray gatewayList(String devicemac, String cmd, String adjustmodel) {
        JsonArray list = new JsonArray();
        for (JsonElement e : gateways()) {
            JsonObject gw = e.getAsJsonObject();
            if (!devicemac.isEmpty() && !mac(str(gw, "devicemac")).equals(mac(devicemac)))
                continue;
            JsonObject copy = gw.deepCopy();
            copy.remove("account");
            copy.remove("password");
            copy.add("devices", devices(gw, cmd));
            if (!adjustmodel.isEmpty())
                for (int i = copy.getAsJsonArray("devices").size() - 1; i >= 0; i--)
                    if (!adjustmodel.equals(str(copy.getAsJsonArray("devices").get(i).getAsJsonObject(), "adjustmodel")))
                        copy.getAsJsonArray("devices").remove(i);
            list.add(copy);
        }
        return list;
    }

    private static void onlyDevice(JsonArray gateways, String deviceid) {
        if (deviceid.isEmpty())
            return;
        for (JsonElement gw : gateways) {
            JsonArray devices = gw.getAsJsonObject().getAsJsonArray("devices");
            for (int i = devices.size() - 1; i >= 0; i--)
                if (!deviceid.equals(str(devices.get(i).getAsJsonObject(), "deviceid")))
                    devices.remove(i);
        }
    }

    public JsonObject gatewayOf(String devicemac, String deviceid) {
        for (JsonElement e : gateways()) {
            JsonObject gw = e.getAsJsonObject();
            if (!devicemac.isEmpty() && mac(str(gw, "devicemac")).equals(mac(devicemac)))
                return gw;
            if (device(gw, deviceid) != null)
                return gw;
        }
        return null;
    }

    // ------------------------------------------------------------------ gateway

    public JsonObject gateway(JsonObject gw, JsonObject command) {
        String cmd = str(command, "cmd");
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", cmd);
        if (gw.has("account") && (!str(gw, "account").equals(str(command, "account"))
                || !str(gw, "password").equals(str(command, "password")))) {
            error(reply, "account or password is wrong");
            // The app reads an "info" reply as naming its gateway: a refused one carries no cmd.
            if (cmd.equals("info"))
                reply.remove("cmd");
            return reply;
        }
        reply.addProperty("status", "success");
        JsonObject device = device(gw, str(command, "deviceid"));
        if (cmd.equals("info")) {
            for (String key : new String[]{"devicemac", "devicemodelname", "internet"})
                if (gw.has(key))
                    reply.add(key, gw.get(key));
        } else if (commands.containsKey(cmd)) {
            return commands.get(cmd).answer(this, gw, command, reply);
        } else if (cmd.startsWith("list")) {
            reply.addProperty("devicemac", str(gw, "devicemac"));
            reply.add("devices", devices(gw, cmd));
        } else if (device == null) {
            error(reply, "device not found");
        } else if (cmd.equals("do_onoff")) {
            device.addProperty("state", str(command, "onoff").equals("on") ? "1" : "0");
            reply.add("devices", JsonParser.parseString("[" + device + "]"));
        } else if (cmd.equals("zonestatus")) {
            reply.addProperty("status", str(device, "zonestatus"));
        } else {
            reply.addProperty("status", "error");
        }
        return reply;
    }

    /** The devices of the gateway that a list command names. */
    public static JsonArray devices(JsonObject gw, String cmd) {
        JsonArray list = new JsonArray();
        for (JsonElement e : gw.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            boolean listed;
            if (cmd.equals("list_sense"))
                listed = str(d, "sense").equals("true");
            else if (cmd.equals("list_onoff"))
                listed = d.has("state");
            else if (cmd.equals("list_dimming"))
                listed = str(d, "dimming").equals("true");
            else if (cmd.equals("list_alarm"))
                listed = d.has("zonestatus");
            else if (cmd.equals("list_metering"))
                listed = str(d, "metering").equals("true") || str(d, "metering3phase").equals("true");
            else
                listed = true;
            if (listed)
                list.add(d.deepCopy());
        }
        return list;
    }

    public static JsonObject device(JsonObject gw, String deviceid) {
        for (JsonElement e : gw.getAsJsonArray("devices"))
            if (!deviceid.isEmpty() && deviceid.equals(str(e.getAsJsonObject(), "deviceid")))
                return e.getAsJsonObject();
        return null;
    }

    public JsonArray gateways() {
        return home.getAsJsonArray("gateways");
    }

    public static String mac(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    public static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
