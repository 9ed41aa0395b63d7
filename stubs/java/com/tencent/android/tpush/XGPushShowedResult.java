/*
 * Stand-in for the Tencent XG push SDK's XGPushShowedResult (a type the receiver callbacks name; nothing reads it).
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
