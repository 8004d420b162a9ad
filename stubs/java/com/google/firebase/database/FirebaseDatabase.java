// Stand-in for the Firebase Realtime Database, a Google backend that is not rebuilt here. The
// whole tree is read from the JSON file that the system property firebase.database.file names
// (an empty tree when it is unset), each time a reference is taken.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    public static final String FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The node at path ("a/b"), as Firebase gives it: a Map for an object, null when absent. */
    public DatabaseReference getReference(String path) {
        Object node = readTree();
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DatabaseReference(node);
    }

    private static Object readTree() {
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null) return new LinkedHashMap<String, Object>();
        try {
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return toValue(new JSONObject(json));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the database file " + file, e);
        }
    }

    private static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toValue(array.get(i)));
            return list;
        }
        // Numbers stay as org.json parses them, often Integer, where a real snapshot gives Long or
        // Double.
        return json == JSONObject.NULL ? null : json;
    }
}
