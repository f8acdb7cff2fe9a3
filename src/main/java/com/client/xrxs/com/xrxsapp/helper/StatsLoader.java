/*
 * Reads the stats.json asset on a new background thread and keeps its top-level entries as a
 * static String map. loadStats returns at once; the map appears in stats only after the thread
 * finishes.
 */
package com.client.xrxs.com.xrxsapp.helper;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsLoader {

    /**
     * Null until the first load finishes, and left as it was if the asset is missing or not valid
     * JSON; each load replaces the whole map.
     */
    public static Map<String, String> stats;
    public static void loadStats(Context context) {
        new Thread() {
            @Override
            public void run() {
                try {

                    InputStream is = context.getAssets().open("stats.json");

                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    is.close();

                    stats = parseStats(new JSONObject(new String(buffer)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static Map<String, String> parseStats(JSONObject stats) throws JSONException {
        Iterator iterator = stats.keys();
        Map<String, String> parsedStats = new HashMap<>();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // getString turns non-string values into text, so numbers arrive as their string form.
            parsedStats.put(key, stats.getString(key));
        }
        return parsedStats;
    }

}
