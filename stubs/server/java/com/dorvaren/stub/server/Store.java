// Stands in for the backend's database and configuration: users, cars, licences, all orders and
// manual queries, uploaded files (in memory, rows of string fields; keys starting with "_" are
// internal and never sent), the server settings (settings.properties) and the data the backend
// gets from outside services (data.json: violations by plate, licence points by name, gas
// stations, VIN-suffix length by plate prefix).
package com.dorvaren.stub.server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class Store {
    static class Data {
        Map<String, Plate> violations = new HashMap<>();
        Map<String, Map<String, String>> licences = new HashMap<>();
        List<Map<String, Object>> stations = new ArrayList<>();
        Map<String, String> vinlen = new HashMap<>();
    }

    static class Plate {
        String vin = "", engine = "";
        List<Map<String, String>> records = new ArrayList<>();
        /** Set when the violation service reports only how many (local/other province), not which. */
        Integer local, other;
    }

    final Properties settings = new Properties();
    final Data data;
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private int seq = 1000;

    Store() throws Exception {
        try (Reader in = resource("settings.properties")) {
            settings.load(in);
        }
        try (Reader in = resource("data.json")) {
            data = new Gson().fromJson(in, Data.class);
        }
    }

    private static Reader resource(String name) {
        InputStream in = Store.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException(name + " is not on the class path");
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    String set(String key) {
        return settings.getProperty(key, "");
    }

    String next() {
        return String.valueOf(++seq);
    }

    List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = tables.get(name);
        if (t == null) {
            tables.put(name, t = new ArrayList<>());
        }
        return t;
    }

    Map<String, String> insert(String table, String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", next());
        for (int i = 0; i < kv.length; i += 2) {
            row.put(kv[i], kv[i + 1]);
        }
        table(table).add(row);
        return row;
    }

    /** Rows whose fields equal the given key/value pairs, newest first. */
    List<Map<String, String>> list(String table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            boolean match = true;
            for (int i = 0; i < kv.length; i += 2) {
                match &= kv[i + 1].equals(row.get(kv[i]));
            }
            if (match) {
                out.add(0, row);
            }
        }
        return out;
    }

    Map<String, String> find(String table, String... kv) {
        List<Map<String, String>> rows = list(table, kv);
        return rows.isEmpty() ? null : rows.get(0);
    }

    Plate plate(String plateNumber) {
        return data.violations.get(plateNumber.trim().toUpperCase());
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String fmt(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /** yyyy-MM-dd to epoch seconds, 0 when empty or unreadable. */
    static long day(String ymd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(ymd.trim()).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    static long plusYears(long seconds, int years) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.add(Calendar.YEAR, years);
        return c.getTimeInMillis() / 1000;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
