/*
 * Stand-in for the closed billing library's server phases.
 */
package com.nhnent.mobill.api.core;

public enum InAppServer {
    ALPHA,
    BETA,
    REAL
}
