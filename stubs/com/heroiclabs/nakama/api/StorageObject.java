// Small working replacement of the Nakama API's StorageObject message: one stored object.
package com.heroiclabs.nakama.api;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageObject {
    private final String value;

    public StorageObject(JSONObject json) throws JSONException {
        value = json.getString("value");
    }

    public String getValue() {
        return value;
    }
}
