/*
 * The program's start on this machine: Robolectric stands in for the Android device. It runs
 * GameExample, which creates MummyApplication and the launcher activity from the manifest and
 * then plays the Unity game's part.
 */
package com.zenviren.mummy.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTestHeader());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
