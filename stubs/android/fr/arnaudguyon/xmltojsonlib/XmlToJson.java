/*
 * Stand-in for the XML-to-JSON library (fr.arnaudguyon.xmltojsonlib), which no registry here
 * serves. A small working converter: each element becomes an object keyed by its tag name,
 * its attributes become keys of that object, repeated child tags become an array, and text
 * content goes under "content" (or is the value itself for an element with text alone).
 */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class XmlToJson {
    private final String xml;

    private XmlToJson(String xml) {
        this.xml = xml;
    }

    /** The JSON form of the XML (an empty object when it holds no element), or null when it can't be read. */
    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        boolean inElement = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) return root;
            }
            inElement = true;
            put(root, parser.getName(), readElement(parser));
            return root;
        } catch (XmlPullParserException | IOException | JSONException e) {
            return inElement ? null : root;
        }
    }

    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) put(element, parser.getName(), readElement(parser));
            else if (event == XmlPullParser.TEXT) text.append(parser.getText());
        }
        String content = text.toString().trim();
        if (content.isEmpty()) return element;
        if (element.length() == 0) return content;
        element.put("content", content);
        return element;
    }

    private static void put(JSONObject parent, String name, Object value) throws JSONException {
        Object existing = parent.opt(name);
        if (existing == null) {
            parent.put(name, value);
        } else if (existing instanceof JSONArray) {
            ((JSONArray) existing).put(value);
        } else {
            parent.put(name, new JSONArray().put(existing).put(value));
        }
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            return new XmlToJson(xml);
        }
    }
}
