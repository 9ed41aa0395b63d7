/*
 * Parses an action URI into its segments once, counting its variables, and matches request URIs
 * against it segment by segment. A match needs the same number of segments and equal literal
 * segments, and it yields each variable's value keyed by the variable's name without braces.
 * isMatch and getPathVariables share one private matcher.
 */
package com.pridalio.android.unity.core.uri;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An action URI such as toast://logger/{projectKey}/log: the scheme toast://, then segments, of
 * which those in braces are path variables that match any one non-empty request segment.
 */
public final class ToastUnityUri {
    private static final String SCHEME = "toast://";

    private final List<String> segments;
    private final int variablesCount;

    private ToastUnityUri(List<String> segments) {
        this.segments = segments;
        int count = 0;
        for (String segment : segments) {
            if (isVariable(segment)) {
                count++;
            }
        }
        this.variablesCount = count;
    }

    public static ToastUnityUri parse(String uri) {
        if (uri == null || !uri.startsWith(SCHEME)) {
            throw new IllegalArgumentException("Not a toast URI: " + uri);
        }
        return new ToastUnityUri(split(uri));
    }

    public static ToastUnityUri of(String... segments) {
        return new ToastUnityUri(Arrays.asList(segments));
    }

    public int getVariablesCount() {
        return variablesCount;
    }

    public String toUriString() {
        return SCHEME + TextUtils.join("/", segments);
    }

    public boolean isMatch(String requestUri) {
        return getPathVariables(requestUri, new HashMap<String, String>());
    }

    /** The value of each path variable in the request URI; empty when it does not match. */
    public Map<String, String> getPathVariables(String requestUri) {
        Map<String, String> variables = new HashMap<>();
        // A failed match may already have filled some variables before a later segment differed,
        // so that partly filled map is discarded and an empty map returned.
        return getPathVariables(requestUri, variables) ? variables : Collections.<String, String>emptyMap();
    }

    private boolean getPathVariables(String requestUri, Map<String, String> variables) {
        if (requestUri == null || !requestUri.startsWith(SCHEME)) {
            return false;
        }
        List<String> request = split(requestUri);
        if (request.size() != segments.size()) {
            return false;
        }
        for (int i = 0; i < segments.size(); i++) {
            String segment = segments.get(i);
            if (isVariable(segment)) {
                if (request.get(i).isEmpty()) {
                    return false;
                }
                variables.put(segment.substring(1, segment.length() - 1), request.get(i));
            } else if (!segment.equals(request.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isVariable(String segment) {
        // Longer than two characters, so "{}" is a literal segment rather than a variable with an
        // empty name.
        return segment.length() > 2 && segment.startsWith("{") && segment.endsWith("}");
    }

    private static List<String> split(String uri) {
        return new ArrayList<>(Arrays.asList(uri.substring(SCHEME.length()).split("/", -1)));
    }

    @Override
    public String toString() {
        return toUriString();
    }
}
