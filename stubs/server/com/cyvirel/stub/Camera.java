// The cloud's remote camera and files (RemoteCameraFragment, LumaniApp's REMOTECAMERA push,
// UploadActivity): POST /files/camera asks another phone of the home for a picture (takepicture)
// or stores an uploaded file (multipart, asyncupload); GET /files/camera/<name> gives a stored
// file; userpush keeps a text for another phone. What the cloud would push is kept in the home's
// "pushes" for a test to deliver (README, "Protocol").
package com.cyvirel.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static com.cyvirel.stub.HomeServer.str;

class Camera {
    static void register(final HomeServer server) {
        server.cloudAction("userpush", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                push(home, str(params, "useraccount"), "PUSH", "", str(params, "message"), "", "");
                return reply;
            }
        });
        server.cloudPath("/files/camera", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                byte[] out;
                synchronized (server) {
                    JsonObject files = object(server.home(), "files");
                    if (exchange.getRequestMethod().equals("GET")) {
                        String name = exchange.getRequestURI().getPath().substring("/files/camera/".length());
                        if (!files.has(name)) {
                            exchange.sendResponseHeaders(404, -1);
                            exchange.close();
                            return;
                        }
                        out = Base64.getDecoder().decode(str(files, name));
                    } else if (type.startsWith("multipart/form-data")) {
                        out = upload(files, body, type.substring(type.indexOf("boundary=") + 9));
                    } else {
                        out = takePicture(server, JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                                .getAsJsonObject().getAsJsonObject("lumaniRequest"));
                    }
                }
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
    }

    private static JsonObject object(JsonObject home, String key) {
        if (!home.has(key))
            home.add(key, new JsonObject());
        return home.getAsJsonObject(key);
    }

    private static byte[] reply(String action, int result, String message) {
        JsonObject reply = new JsonObject(), header = new JsonObject();
        header.addProperty("action", action);
        header.addProperty("status", "Done");
        header.addProperty("result", 0);
        reply.add("lumaniResponse", header);
        if (message != null)
            HomeServer.fail(reply, result, message);
        return new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    /** The home's phone of account with this password, or null. */
    private static JsonObject phone(HomeServer home, String account, String password) {
        if (home.home().has("phones"))
            for (JsonElement e : home.home().getAsJsonArray("phones"))
                if (str(e.getAsJsonObject(), "account").equals(account) && str(e.getAsJsonObject(), "password").equals(password))
                    return e.getAsJsonObject();
        return null;
    }

    /** The phone asked takes a picture (stored as messageid.jpg) or, if it allows no camera, answers a text. */
    private static byte[] takePicture(HomeServer home, JsonObject request) {
        JsonObject phone = phone(home, str(request, "gwaccount"), str(request, "gwpass"));
        if (!str(request, "action").equals("takepicture") || phone == null)
            return reply(str(request, "action"), 6, "no such phone");
        String to = str(request, "account"), from = str(phone, "account"), file = str(request, "messageid") + ".jpg";
        if (!str(phone, "allowcamera").equals("true")) {
            push(home, to, "REMOTECAMERA", from, from + ": remote camera not allowed", str(request, "messageid"), "");
        } else {
            object(home.home(), "files").addProperty(file, Base64.getEncoder().encodeToString(MjpegServer.jpeg(object(home.home(), "files").size())));
            push(home, to, "REMOTECAMERA", from, "", str(request, "messageid"), file);
        }
        return reply("takepicture", 0, null);
    }

    /** Keeps the message that the cloud pushes to the phone of account to, as the push service carries it. */
    private static void push(HomeServer home, String to, String kind, String from, String message, String messageid, String file) {
        if (!home.home().has("pushes"))
            home.home().add("pushes", new JsonArray());
        JsonObject push = new JsonObject();
        push.addProperty("to", to);
        push.addProperty("messageKind", kind);
        push.addProperty("username", from);
        push.addProperty("useraccount", from);
        push.addProperty("messageid", messageid);
        push.addProperty("message", message);
        if (kind.equals("REMOTECAMERA")) {
            push.addProperty("extrastring1", "takepicture");
            push.addProperty("extrastring3", file);
        }
        home.home().getAsJsonArray("pushes").add(push);
    }

    /** Stores the part "uploadedfile" under its file name; the JSON part must ask for asyncupload. */
    private static byte[] upload(JsonObject files, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1), action = "";
        String file = null;
        byte[] data = null;
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0)
                continue;
            String headers = part.substring(0, start), content = part.substring(start + 4, Math.max(start + 4, part.length() - 2));
            if (headers.contains("name=\"Lumani_Gw_Request\""))
                action = str(JsonParser.parseString(content).getAsJsonObject().getAsJsonObject("lumaniRequest"), "action");
            else if (headers.contains("name=\"uploadedfile\"") && headers.contains("filename=\"")) {
                file = new String(headers.substring(headers.indexOf("filename=\"") + 10).split("\"")[0]
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (!action.equals("asyncupload") || file == null)
            return reply("asyncupload", 0, "no file");
        files.addProperty(file, Base64.getEncoder().encodeToString(data));
        return reply("asyncupload", 0, null);
    }
}
