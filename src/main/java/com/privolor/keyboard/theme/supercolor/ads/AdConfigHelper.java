/*
 * Parses a JSON string from remote config into the placement groups of native ads.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AdConfigHelper {

    /**
     * The native placement groups, from the remote config JSON "native_placement_groups", e.g.
     * [["unit-a", "unit-b"], ["unit-c"]]; empty when it is not set.
     */
    public static List<List<String>> getPlacementGroups() {
        String json = FirebaseRemoteConfig.getInstance().getString("native_placement_groups");
        // TypeToken carries the nested generic type to Gson. An empty remote string parses to
        // null, which the next line turns into an empty list.
        List<List<String>> groups = new Gson().fromJson(json, new TypeToken<List<List<String>>>() {}.getType());
        return groups != null ? groups : new ArrayList<>();
    }
}
