// Small working replacement of the Nakama API's Rpc message: an RPC's answer.
package com.heroiclabs.nakama.api;

import org.json.JSONObject;

public class Rpc {
    private final String payload;

    public Rpc(JSONObject json) {
        payload = json.optString("payload");
    }

    public String getPayload() {
        return payload;
    }
}
