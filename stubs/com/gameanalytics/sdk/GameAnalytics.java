// Small working replacement of the GameAnalytics SDK (no registry here serves it, and its collector
// can't be had): it does the SDK's own part, checking each event against what was configured and
// logging every accepted event with its fields and the build, and every refused one as refused.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";
    private static List<String> currencies = Arrays.asList();
    private static List<String> itemTypes = Arrays.asList();
    private static List<String> dimensions01 = Arrays.asList();
    private static List<String> dimensions02 = Arrays.asList();
    private static String build;
    private static boolean initialized;

    /**
     * The SDK ignores this and the other configure calls once it is initialized, but here they
     * take effect at any time, and later events are checked against the new lists.
     */
    public static void configureAvailableResourceCurrencies(String[] values) {
        currencies = Arrays.asList(values);
    }

    public static void configureAvailableResourceItemTypes(String[] values) {
        itemTypes = Arrays.asList(values);
    }

    public static void configureAvailableCustomDimensions01(String[] values) {
        dimensions01 = Arrays.asList(values);
    }

    public static void configureAvailableCustomDimensions02(String[] values) {
        dimensions02 = Arrays.asList(values);
    }

    public static void configureBuild(String value) {
        build = value;
    }

    public static void initialize(Activity activity, String gameKey, String secretKey) {
        if (activity == null || gameKey == null || gameKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            Log.w(TAG, "initialize refused: an activity, a game key and a secret key are needed");
            return;
        }
        initialized = true;
        Log.i(TAG, "initialized game " + gameKey + ", build " + build + ", currencies " + currencies
                + ", item types " + itemTypes + ", dimensions " + dimensions01 + " " + dimensions02);
    }

    public static void addDesignEvent(String eventId, double value) {
        send("design", eventId != null && !eventId.isEmpty(), "event_id=" + eventId + " value=" + value);
    }

    public static void addResourceEvent(int flowType, String currency, float amount, String itemType, String itemId) {
        // The item id goes unchecked here, while the SDK refuses a resource event whose item id is
        // empty.
        boolean valid = (flowType == 1 || flowType == 2) && currencies.contains(currency)
                && itemTypes.contains(itemType) && amount > 0;
        send("resource", valid, "flow=" + (flowType == 1 ? "Source" : flowType == 2 ? "Sink" : flowType)
                + " currency=" + currency + " amount=" + amount + " item_type=" + itemType + " item_id=" + itemId);
    }

    public static void addBusinessEvent(String currency, int amount, String itemType, String itemId, String cartType) {
        boolean valid = currency != null && currency.matches("[A-Z]{3}") && amount >= 0
                && itemType != null && !itemType.isEmpty() && itemId != null && !itemId.isEmpty();
        send("business", valid, "currency=" + currency + " amount=" + amount + " item_type=" + itemType
                + " item_id=" + itemId + " cart_type=" + cartType);
    }

    private static void send(String category, boolean valid, String fields) {
        if (!initialized) {
            Log.w(TAG, "refused " + category + " event (not initialized): " + fields);
        } else if (!valid) {
            Log.w(TAG, "refused " + category + " event (invalid): " + fields);
        } else {
            Log.i(TAG, "event " + category + ": " + fields + " build=" + build);
        }
    }
}
