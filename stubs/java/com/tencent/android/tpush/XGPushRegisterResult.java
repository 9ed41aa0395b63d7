/*
 * Stand-in for the Tencent XG push SDK's XGPushRegisterResult (a type the receiver callbacks name; nothing reads it).
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
