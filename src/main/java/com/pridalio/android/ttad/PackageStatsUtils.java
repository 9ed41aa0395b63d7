/*
 * Fetches size statistics for one installed package by calling PackageManager's getPackageSizeInfo
 * through reflection and blocking until its asynchronous observer reports back. The observer
 * callback and the waiting thread share a lock and a one-element array that holds the result. Any
 * reflection failure or interruption is printed, and the method then returns null.
 */
package com.pridalio.android.ttad;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PackageStatsUtils {

    public static PackageStats getPackageStats(Context context, String packageName) {
        PackageStats stats = null;
        PackageManager pm = context.getPackageManager();
        Method getPackageSizeInfo;
        try {
            // A one-element array lets the anonymous observer write the result, because captured
            // locals must be effectively final.
            final PackageStats[] arr = {null};
            final Object lock = new Object();

            getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);

            getPackageSizeInfo.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) throws RemoteException {
                    synchronized (lock) {
                        arr[0] = packageStats;
                        lock.notify();
                    }
                }
            });
            synchronized (lock) {
                // Waits at most 1000 ms; if the callback has not arrived by then, arr[0] is still
                // null and null is returned.
                lock.wait(1000);
            }
            stats = arr[0];
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return stats;
    }

}
