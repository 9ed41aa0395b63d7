/*
 * Static table that maps request URIs to actions. Actions whose URI has no path variables are
 * stored in a hash map keyed by the exact URI string. The rest go into a list that is scanned in
 * registration order.
 */
package com.pridalio.android.unity.core;

import com.pridalio.android.unity.core.uri.ToastUnityUri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityActionRegistry {
    public static void registerAction(UnityAction action) {
        final ToastUnityUri uri = action.getUri();
        final int variableCount = uri.getVariablesCount();
        if (variableCount <= 0) {
            // Registering a second action with the same fixed URI replaces the first.
            sNonVariableActionTable.put(uri.toUriString(), action);
        } else {
            sActionWithPathVariableList.add(action);
        }
    }

    // ================================================================================
    // Package Private Methods
    // ================================================================================

    static UnityAction getAction(String requestUri) {
        // Exact matches are tried first, so a fixed URI wins over a pattern that would also match.
        // Among patterns the earliest registered wins, and null means no action matched.
        UnityAction action = sNonVariableActionTable.get(requestUri);

        if (action == null) {
            for (UnityAction a : sActionWithPathVariableList) {
                if (a.getUri().isMatch(requestUri)) {
                    action = a;
                    break;
                }
            }
        }

        return action;
    }

    // =================================================================
    // Members
    // =================================================================

    private static final Map<String, UnityAction> sNonVariableActionTable = new HashMap<>();
    private static final List<UnityAction> sActionWithPathVariableList = new ArrayList<>();
}
