// Small working replacement of the Nakama Java client's StorageObjectWrite: one object to write.
package com.heroiclabs.nakama;

import java.util.HashMap;
import java.util.Map;

public class StorageObjectWrite {
    private final Map<String, Object> json = new HashMap<>();

    public StorageObjectWrite(String collection, String key, String value, PermissionRead permissionRead, PermissionWrite permissionWrite) {
        json.put("collection", collection);
        json.put("key", key);
        json.put("value", value);
        json.put("permission_read", permissionRead.value);
        json.put("permission_write", permissionWrite.value);
    }

    Map<String, Object> toJson() {
        return json;
    }
}
