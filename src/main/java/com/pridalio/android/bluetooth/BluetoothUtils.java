/*
 * Reads the Bluetooth state of the device's default adapter and wraps each bonded device in a
 * DeviceInfo that forwards read-only queries to it. Both static methods call
 * BluetoothAdapter.getDefaultAdapter() on every call and treat a null adapter as no Bluetooth
 * support: isBluetoothEnabled answers false and getBondedDeviceInfos answers null. The class holds
 * no state and cannot be instantiated.
 */
package com.pridalio.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BluetoothUtils {

    /**
     * A read-only view of one bonded device. The private constructor means only
     * getBondedDeviceInfos creates these. Each getter queries the wrapped device live, so values
     * such as bond state or name reflect the moment of the call.
     */
    public static class DeviceInfo {
        private final BluetoothDevice device;

        private DeviceInfo(BluetoothDevice device) {
            this.device = device;
        }

        /**
         * BluetoothDevice.getBluetoothClass().getDeviceClass().
         */
        public int getDeviceClass() {
            return device.getBluetoothClass().getDeviceClass();
        }

        /**
         * BluetoothDevice.getBluetoothClass().getMajorDeviceClass();
         */
        public int getMajorDeviceClass() {
            return device.getBluetoothClass().getMajorDeviceClass();
        }

        /**
         * {@link BluetoothDevice#getUuids()}.
         */
        public ParcelUuid[] getUuids() {
            return device.getUuids();
        }

        /**
         * {@link BluetoothDevice#getName()}.
         */
        public String getName() {
            return device.getName();
        }

        /**
         * {@link BluetoothDevice#getType()}.
         */
        public int getType() {
            // getType exists only from API 18. Older devices report DEVICE_TYPE_UNKNOWN.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return BluetoothDevice.DEVICE_TYPE_UNKNOWN;
            }
            return device.getType();
        }

        /**
         * {@link BluetoothDevice#getAddress()}.
         */
        public String getAddress() {
            return device.getAddress();
        }

        /**
         * {@link BluetoothDevice#getBondState()}.
         */
        public int getBondState() {
            return device.getBondState();
        }
    }

    private BluetoothUtils() {
        // prevent creating instance.
    }

    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is switched
     * off.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return (adapter != null) && adapter.isEnabled();
    }

    public static Set<DeviceInfo> getBondedDeviceInfos() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Bluetooth is not supported.
            return null;
        }

        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        // An empty bond list is reported as null, the same as a missing adapter, so callers get
        // either null or a set with at least one entry.
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            return null;
        }

        // DeviceInfo keeps Object's identity equality, so each bonded device adds its own entry;
        // two bonded devices give a set of size two.
        Set<DeviceInfo> bondedDeviceInfos = new HashSet<>();
        for (BluetoothDevice device : bondedDevices) {
            bondedDeviceInfos.add(new DeviceInfo(device));
        }
        return Collections.unmodifiableSet(bondedDeviceInfos);
    }
}
