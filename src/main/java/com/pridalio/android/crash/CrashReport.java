/*
 * Collects a plain-text crash report of device and build properties, memory, disk and display
 * figures, followed by the stack trace, as UTF-8 bytes. reportBytes is the entry point used by the
 * log builders. Each helper returns one line of the report. Helpers that need a system service
 * print a No Information text when the service is missing.
 */
package com.pridalio.android.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;

class CrashReport {

    static byte[] reportBytes(Context context, final Throwable exception) {
        // The device block ends with a newline, so the stack trace starts on a fresh line.
        String report = deviceInfo(context) + Log.getStackTraceString(exception);
        // If UTF-8 encoding is refused, the empty array is returned instead of an exception being
        // thrown.
        byte[] data = new byte[0];
        try {
            data = report.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    private static String deviceInfo(Context context) {
        String newLine = "\n";

        StringBuilder info = new StringBuilder();
        // Each property is joined to its newline before it is appended, so every entry takes one
        // line in the fixed order below.
        info.append("Product: ").append(Build.PRODUCT + newLine);
        info.append("CPU_ABI: ").append(Build.CPU_ABI + newLine);
        info.append("TAGS: ").append(Build.TAGS + newLine);
        info.append("VERSION_CODES.BASE: ").append(Build.VERSION_CODES.BASE + newLine);
        info.append("MODEL: ").append(Build.MODEL + newLine);
        info.append("SDK: ").append(Build.VERSION.SDK_INT + newLine);
        info.append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE + newLine);
        info.append("DEVICE: ").append(Build.DEVICE + newLine);
        info.append("DISPLAY: ").append(Build.DISPLAY + newLine);
        info.append("BRAND: ").append(Build.BRAND + newLine);
        info.append("BOARD: ").append(Build.BOARD + newLine);
        info.append("FINGERPRINT: ").append(Build.FINGERPRINT + newLine);
        info.append("ID: ").append(Build.ID + newLine);
        info.append("MANUFACTURER: ").append(Build.MANUFACTURER + newLine);
        info.append("USER: ").append(Build.USER + newLine);
        info.append(runtimeMemory() + newLine);
        info.append(activityMemory(context) + newLine);
        info.append(debugMemory() + newLine);
        info.append(diskInfo() + newLine);
        info.append(displayInfo(context) + newLine);

        return info.toString();
    }

    private static String runtimeMemory() {
        // Runtime figures are in bytes and are cut to whole kilobytes. Used is total minus free,
        // so 8192 kB total with 2048 kB free reports 6144 kB used.
        final long total = Runtime.getRuntime().totalMemory() / 1024;
        final long free = Runtime.getRuntime().freeMemory() / 1024;
        long used = total - free;
        return "[Runtime memory] " + "total: " + total + "kB, used: " + used + "kB, free: " + free + "kB";
    }

    private static String activityMemory(Context context) {
        String info = "[MemoryInfo] ";

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // availMem is in bytes and is divided down to kilobytes, while lowMemory prints as
            // true or false.
            info += "availMem: " + memoryInfo.availMem / 1024 + "kB, lowMemory: " + memoryInfo.lowMemory;
        } else {
            info += "No Information";
        }

        return info;
    }

    private static String debugMemory() {
        final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // The platform reports these fields in kilobytes, so they are printed without conversion.
        return "[Debug.MemoryInfo] "
                + "dalvikPss: " + memoryInfo.dalvikPss + "kB, "
                + "dalvikPrivateDirty: " + memoryInfo.dalvikPrivateDirty + "kB, "
                + "dalvikSharedDirty: " + memoryInfo.dalvikSharedDirty + "kB, "
                + "nativePss: " + memoryInfo.nativePss + "kB, "
                + "nativePrivateDirty: " + memoryInfo.nativePrivateDirty + "kB, "
                + "nativeSharedDirty: " + memoryInfo.nativeSharedDirty + "kB, "
                + "otherPss: " + memoryInfo.otherPss + "kB, "
                + "otherPrivateDirty: " + memoryInfo.otherPrivateDirty + "kB, "
                + "otherSharedDirty: " + memoryInfo.otherSharedDirty + "kB";
    }

    private static String diskInfo() {
        // The internal data directory is measured. A null result gives a No information line
        // instead of figures.
        File file = Environment.getDataDirectory();
        String desc = "Internal Disk";

        String info;
        if (file != null) {
            final StatFs statFs = new StatFs(file.getPath());
            // Block figures are multiplied as longs before the division by 1024. With 4096-byte
            // blocks, 1000 in all and 250 free, this prints total 4000 kB, used 3000 kB and free
            // 1000 kB.
            final long blockSize = statFs.getBlockSize();
            final long blockCount = statFs.getBlockCount();
            final long freeBlocks = statFs.getAvailableBlocks();
            long usedBlocks = blockCount - freeBlocks;

            info = "[DiskInfo." + desc + "]"
                    + " total: " + (blockCount * blockSize) / 1024 + "kB,"
                    + " used: " + (usedBlocks * blockSize) / 1024 + "kB,"
                    + " free: " + (freeBlocks * blockSize) / 1024 + "kB";
        } else {
            info = "[DiskInfo] " + desc + " No information";
        }

        return info;
    }

    private static String displayInfo(Context context) {
        String info = "[Display] ";
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            final Display display = windowManager.getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            int displayId = display.getDisplayId();
            // Every key is prefixed with the display id, giving for example 0.height: 1920,
            // 0.width: 1080, 0.rotation: ROTATION_0 on display 0.
            info += displayId + ".height: " + size.y + ", "
                + displayId + ".width: " + size.x + ", "
                + displayId + ".rotation: " + rotationName(display);
        } else {
            info += "No Information";
        }

        return info;
    }

    private static String rotationName(Display display) {
        int rotation = display.getRotation();
        String rotationString;
        // Known Surface rotations map to their constant names, and any other value is printed as
        // its bare number.
        switch (rotation) {
            case Surface.ROTATION_0:
                rotationString = "ROTATION_0";
                break;
            case Surface.ROTATION_90:
                rotationString = "ROTATION_90";
                break;
            case Surface.ROTATION_270:
                rotationString = "ROTATION_270";
                break;
            case Surface.ROTATION_180:
                rotationString = "ROTATION_180";
                break;
            default:
                rotationString = String.valueOf(rotation);
        }

        return rotationString;
    }
}
