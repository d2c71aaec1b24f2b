// The home stand-in's part for the meters. A meter (or an on/off device that the virtual meter
// counts) keeps its readings, "readings": [{"time": "yyyy/MM/dd HH:mm:ss", "mainenergy" (the kWh
// counter), "activepower", "voltage", "current"}], in local time. A listing gives each such device
// the latest reading's values, its energy this year, month and day, and, when a record day is set
// (metergroup), the counter at the last record moment (recordmainenergy). The metering history is
// the readings after the first, each with the energy since the reading before it.
package com.cyvirel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class Metering {
    static void register(HomeServer server) {
        // Sets the record method ("0" month, "1" day, "2" hour, "3" minute) and time of the listed meters.
        server.cloudAction("metergroup", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                List<JsonObject> meters = new ArrayList<JsonObject>();
                for (JsonElement e : params.getAsJsonArray("miscResponseList")) {
                    JsonObject misc = e.getAsJsonObject();
                    JsonObject gw = home.gatewayOf(HomeServer.str(misc, "devicemac"), HomeServer.str(misc, "deviceid"));
                    if (gw == null || HomeServer.device(gw, HomeServer.str(misc, "deviceid")) == null
                            || time(HomeServer.str(misc, "meterrecordtime")) == null)
                        return HomeServer.fail(reply, 8, "no meter " + HomeServer.str(misc, "deviceid"));
                    meters.add(misc);
                }
                Set<String> set = new HashSet<String>();
                for (JsonObject misc : meters) {
                    JsonObject device = HomeServer.device(home.gatewayOf(HomeServer.str(misc, "devicemac"),
                            HomeServer.str(misc, "deviceid")), HomeServer.str(misc, "deviceid"));
                    device.addProperty("meterrecordmethod", HomeServer.str(misc, "meterrecordmethod"));
                    device.addProperty("meterrecordtime", HomeServer.str(misc, "meterrecordtime"));
                    set.add(HomeServer.str(device, "deviceid"));
                }
                JsonArray list = home.gatewayList("", "list_metering", "");
                for (JsonElement gw : list) {
                    JsonArray devices = gw.getAsJsonObject().getAsJsonArray("devices");
                    for (int i = devices.size() - 1; i >= 0; i--)
                        if (!set.contains(HomeServer.str(devices.get(i).getAsJsonObject(), "deviceid")))
                            devices.remove(i);
                }
                reply.add("gwResponseList", gatewaysWithEnergy(list));
                return reply;
            }
        });
        // Lists (flag 0: the latest maxcount) or removes (flag 1) the history records of deviceid
        // (or of all meters) between fromtime and totime ("" for no bound).
        server.cloudAction("listmeterhistory", new HomeServer.CloudAction() {
            public JsonObject answer(HomeServer home, String cmd, JsonObject params, JsonObject reply) {
                String deviceid = HomeServer.str(params, "deviceid");
                String from = HomeServer.str(params, "fromtime"), to = HomeServer.str(params, "totime");
                List<JsonObject[]> records = new ArrayList<JsonObject[]>();
                for (JsonElement gw : home.gateways())
                    for (JsonElement e : HomeServer.devices(gw.getAsJsonObject(), "list_metering")) {
                        String id = HomeServer.str(e.getAsJsonObject(), "deviceid");
                        if (!deviceid.isEmpty() && !deviceid.equals(id))
                            continue;
                        List<JsonObject> readings = readings(HomeServer.device(gw.getAsJsonObject(), id));
                        for (int i = 1; i < readings.size(); i++) {
                            String time = HomeServer.str(readings.get(i), "time");
                            if (!readings.get(i).has("removed") && (from.isEmpty() || time.compareTo(from) >= 0)
                                    && (to.isEmpty() || time.compareTo(to) <= 0))
                                records.add(new JsonObject[]{e.getAsJsonObject(), readings.get(i - 1), readings.get(i)});
                        }
                    }
                if (HomeServer.str(params, "flag").equals("1")) {
                    if (records.isEmpty())
                        return HomeServer.fail(reply, 8, "no records");
                    for (JsonObject[] record : records)
                        record[2].addProperty("removed", "true");
                    return reply;
                }
                Collections.sort(records, new Comparator<JsonObject[]>() {
                    public int compare(JsonObject[] a, JsonObject[] b) {
                        return HomeServer.str(a[2], "time").compareTo(HomeServer.str(b[2], "time"));
                    }
                });
                int max = HomeServer.str(params, "maxcount").isEmpty() ? records.size() : params.get("maxcount").getAsInt();
                JsonArray list = new JsonArray();
                for (JsonObject[] record : records.subList(Math.max(0, records.size() - max), records.size())) {
                    JsonObject misc = new JsonObject();
                    misc.addProperty("deviceid", HomeServer.str(record[0], "deviceid"));
                    misc.addProperty("meterthisrecordtime", HomeServer.str(record[2], "time"));
                    misc.addProperty("diffmainenergy", energy(record[2]).subtract(energy(record[1])).toPlainString());
                    list.add(misc);
                }
                reply.add("miscResponseList", list);
                return reply;
            }
        });
        server.gatewayCommand("list_metering", new HomeServer.GatewayCommand() {
            public JsonObject answer(HomeServer home, JsonObject gw, JsonObject command, JsonObject reply) {
                reply.addProperty("devicemac", HomeServer.str(gw, "devicemac"));
                reply.add("devices", withEnergy(HomeServer.devices(gw, "list_metering")));
                return reply;
            }
        });
    }

    /** The listed gateways, their devices given their figures. */
    static JsonArray gatewaysWithEnergy(JsonArray gateways) {
        for (JsonElement gw : gateways)
            withEnergy(gw.getAsJsonObject().getAsJsonArray("devices"));
        return gateways;
    }

    /** Gives the listed devices (copies) that have readings their figures from them. */
    static JsonArray withEnergy(JsonArray devices) {
        for (JsonElement e : devices) {
            JsonObject device = e.getAsJsonObject();
            List<JsonObject> readings = readings(device);
            device.remove("readings");
            if (readings.isEmpty())
                continue;
            JsonObject last = readings.get(readings.size() - 1);
            for (String key : new String[]{"mainenergy", "activepower", "voltage", "current"})
                if (last.has(key))
                    device.add(key, last.get(key));
            Calendar now = Calendar.getInstance();
            Calendar start = (Calendar) now.clone();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            device.addProperty("daypower", energy(last).subtract(energyAt(readings, start)));
            start.set(Calendar.DAY_OF_MONTH, 1);
            device.addProperty("monthpower", energy(last).subtract(energyAt(readings, start)));
            start.set(Calendar.MONTH, Calendar.JANUARY);
            device.addProperty("yearpower", energy(last).subtract(energyAt(readings, start)));
            Calendar record = time(HomeServer.str(device, "meterrecordtime"));
            if (record != null)
                device.addProperty("recordmainenergy", energyAt(readings, lastRecord(HomeServer.str(device, "meterrecordmethod"), record, now)).toPlainString());
        }
        return devices;
    }

    /** The last moment, not after now, at which the method records: monthly on the record time's day, daily, hourly or each minute. */
    private static Calendar lastRecord(String method, Calendar record, Calendar now) {
        Calendar moment = (Calendar) now.clone();
        moment.set(Calendar.SECOND, 0);
        int period = Calendar.MINUTE;
        if (!method.equals("3")) {
            moment.set(Calendar.MINUTE, record.get(Calendar.MINUTE));
            period = Calendar.HOUR_OF_DAY;
        }
        if (method.equals("1") || method.equals("0")) {
            moment.set(Calendar.HOUR_OF_DAY, record.get(Calendar.HOUR_OF_DAY));
            period = Calendar.DAY_OF_MONTH;
        }
        if (method.equals("0")) {
            moment.set(Calendar.DAY_OF_MONTH, record.get(Calendar.DAY_OF_MONTH));
            period = Calendar.MONTH;
        }
        if (moment.after(now))
            moment.add(period, -1);
        return moment;
    }

    /** The counter at time: the last reading not after it, or the first reading. */
    private static BigDecimal energyAt(List<JsonObject> readings, Calendar time) {
        String at = format().format(time.getTime());
        JsonObject found = readings.get(0);
        for (JsonObject reading : readings)
            if (HomeServer.str(reading, "time").compareTo(at) <= 0)
                found = reading;
        return energy(found);
    }

    private static BigDecimal energy(JsonObject reading) {
        return new BigDecimal(HomeServer.str(reading, "mainenergy"));
    }

    /** The device's readings by time. */
    private static List<JsonObject> readings(JsonObject device) {
        List<JsonObject> readings = new ArrayList<JsonObject>();
        if (device.has("readings"))
            for (JsonElement e : device.getAsJsonArray("readings"))
                readings.add(e.getAsJsonObject());
        Collections.sort(readings, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return HomeServer.str(a, "time").compareTo(HomeServer.str(b, "time"));
            }
        });
        return readings;
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        format.setLenient(false);
        return format;
    }

    private static Calendar time(String text) {
        try {
            Calendar time = Calendar.getInstance();
            time.setTime(format().parse(text));
            return time;
        } catch (ParseException e) {
            return null;
        }
    }
}
