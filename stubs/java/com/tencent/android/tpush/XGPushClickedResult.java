/*
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult (a type the receiver callbacks name; nothing reads it).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
