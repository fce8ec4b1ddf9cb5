// Stand-in for the Google Analytics tracker (Play services): reads its settings from the XML config
// it was built from, where ga_trackingId becomes the "&tid" field; it sends nothing.
package com.google.android.gms.analytics;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(Resources resources, int configResId) {
        try (XmlResourceParser parser = resources.getXml(configResId)) {
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && "ga_trackingId".equals(name)) {
                    fields.put("&tid", parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable tracker config " + configResId, e);
        }
    }

    public String get(String key) {
        return fields.get(key);
    }
}
