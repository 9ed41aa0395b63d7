/*
 * Stand-in for the closed billing library's callback type (not served by any registry): the
 * library hands every request's result and data back through it.
 */
package com.nhnent.common;

public interface INECallback {
    void onCallback(INEResult result, Object data);
}
