// Small working replacement of the Nakama Java client's StorageObjectId: which object to read.
package com.heroiclabs.nakama;

import java.util.HashMap;
import java.util.Map;

public class StorageObjectId {
    private final String collection;
    private String key;
    private String userId;

    public StorageObjectId(String collection) {
        this.collection = collection;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    Map<String, Object> toJson() {
        Map<String, Object> json = new HashMap<>();
        json.put("collection", collection);
        json.put("key", key);
        json.put("user_id", userId);
        return json;
    }
}
