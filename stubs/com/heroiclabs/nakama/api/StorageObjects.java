// Small working replacement of the Nakama API's StorageObjects message: the objects a read found.
package com.heroiclabs.nakama.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StorageObjects {
    private final List<StorageObject> objects = new ArrayList<>();

    public StorageObjects(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("objects");
        for (int i = 0; array != null && i < array.length(); i++) {
            objects.add(new StorageObject(array.getJSONObject(i)));
        }
    }

    public List<StorageObject> getObjectsList() {
        return objects;
    }
}
