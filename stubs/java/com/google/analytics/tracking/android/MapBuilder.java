// Stand-in for Google Analytics v3 (not served by any registry): builds the fields of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.mMap.put("&t", "event");
        builder.mMap.put("&ec", category);
        builder.mMap.put("&ea", action);
        builder.mMap.put("&el", label);
        builder.mMap.put("&ev", value == null ? null : String.valueOf(value));
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
