// Stand-in for the schedules of the cloud server and of the gateway. The cloud keeps the app's
// scenarios (Scenario_Response, as reported) in the home's "scenarios"; the gateway keeps its own
// schedules (Schedule_Response: schedule_id, schedule_name, dev_id, ctrl, freq, hoursmin in GMT,
// level1..4) in its "schedules" (README, "Protocol").
package com.cyvirel.stub;

import static com.cyvirel.stub.HomeServer.error;
import static com.cyvirel.stub.HomeServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Schedules {
    static void register(HomeServer server) {
        server.cloudAction("queryscenario", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                JsonArray scenarios = new JsonArray();
                for (JsonElement s : list(home.home(), "scenarios"))
                    if (str(params, "scenarioname").isEmpty()
                            || str(s.getAsJsonObject(), "scenarioname").equals(str(params, "scenarioname")))
                        scenarios.add(s);
                reply.add("scenarioResponseList", scenarios);
                return reply;
            }
        });
        server.cloudAction("reportscenario", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                int flag = params.get("flag").getAsInt();
                reply.getAsJsonObject("lumaniResponse").addProperty("flag", flag);
                JsonArray scenarios = list(home.home(), "scenarios");
                for (JsonElement e : params.getAsJsonArray("scenarioResponseList")) {
                    JsonObject scenario = e.getAsJsonObject();
                    if (flag == 1 && !str(scenario, "action").equals("Scene") && !hasGroup(home, str(scenario, "groupname")))
                        return HomeServer.fail(reply, 0, "group " + str(scenario, "groupname") + " not found");
                    for (int i = scenarios.size() - 1; i >= 0; i--)
                        if (str(scenarios.get(i).getAsJsonObject(), "scenarioname").equals(str(scenario, "scenarioname")))
                            scenarios.remove(i);
                    if (flag == 1)
                        scenarios.add(scenario);
                }
                return reply;
            }
        });
        server.gatewayCommand("list_local_schedule", new HomeServer.GatewayCommand() {
            public JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply) {
                reply.add("schedules", list(gw, "schedules"));
                return reply;
            }
        });
        server.gatewayCommand("add_local_schedule", new HomeServer.GatewayCommand() {
            public JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply) {
                JsonArray schedules = list(gw, "schedules");
                for (JsonElement e : command.getAsJsonArray("scenarioResponseList")) {
                    JsonObject scenario = e.getAsJsonObject();
                    if (HomeServer.device(gw, str(scenario, "groupname")) == null)
                        return error(reply, "device " + str(scenario, "groupname") + " not found");
                    int id = 0;
                    for (JsonElement s : schedules)
                        id = Math.max(id, Integer.parseInt(str(s.getAsJsonObject(), "schedule_id")));
                    String action = str(scenario, "action");
                    JsonObject schedule = new JsonObject();
                    schedule.addProperty("schedule_id", String.valueOf(id + 1));
                    schedule.addProperty("schedule_name", str(scenario, "scenarioname"));
                    schedule.addProperty("dev_id", str(scenario, "groupname"));
                    schedule.addProperty("ctrl", action.equals("Dim") ? "dimming" : action.toLowerCase());
                    schedule.addProperty("freq", "w_" + str(scenario, "weekdaymask"));
                    schedule.addProperty("hoursmin", str(scenario, "gmteachdaytime").substring(11, 16));
                    schedule.addProperty("level1", str(scenario, "dimmlevel"));
                    for (String level : new String[]{"level2", "level3", "level4"})
                        schedule.addProperty(level, "");
                    schedules.add(schedule);
                }
                return reply;
            }
        });
        server.gatewayCommand("del_local_schedule", new HomeServer.GatewayCommand() {
            public JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply) {
                JsonArray schedules = list(gw, "schedules");
                for (JsonElement e : command.getAsJsonArray("scenarioResponseList")) {
                    String id = str(e.getAsJsonObject(), "lux");
                    int before = schedules.size();
                    for (int i = schedules.size() - 1; i >= 0; i--)
                        if (str(schedules.get(i).getAsJsonObject(), "schedule_id").equals(id))
                            schedules.remove(i);
                    if (schedules.size() == before)
                        return error(reply, "schedule " + id + " not found");
                }
                return reply;
            }
        });
    }

    /** The array of the object, made empty when it has none. */
    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key))
            o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static boolean hasGroup(HomeServer home, String groupname) {
        for (JsonElement g : list(home.home(), "groups"))
            if (str(g.getAsJsonObject(), "groupname").equals(groupname))
                return true;
        return false;
    }
}
