/*
 * Runs the notification setup for an AncsClient on its own thread, holding the gatt monitor for
 * the whole run. It bonds the device if needed, then enables the notification-source and
 * data-source characteristics in turn. After each enable it blocks on bondSemaphore until
 * AncsGattCallback reports the descriptor write, and any failure disconnects. When both succeed,
 * it tells the client notifications are on and writes nameRequest to the transfer characteristic.
 */
package com.calvitec.twonav.bluetooth.ancs;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

final class EnableNotificationsThread extends Thread {
    final AncsClient client;

    EnableNotificationsThread(AncsClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        Log.d("Ble Devices", "ANCS  ENABLING ALL NOTIFICATIONS");
        if (client.gatt != null) {
            // Locking gatt keeps two setup runs on the same gatt object from interleaving their
            // steps.
            synchronized (client.gatt) {
                BluetoothDevice device = client.gatt.getDevice();
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // The wait below is on the same bondSemaphore that onDescriptorWrite releases.
                    device.createBond();
                    Log.d("Ble Devices", "Creating bond");
                    try {
                        client.bondSemaphore.acquire();
                    } catch (InterruptedException e) {
                        // An interrupt is only logged, and the setup continues.
                        Log.d("Ble Devices", "Semaphore ERROR");
                    }
                }

                if (client.enableNotification(client.notificationSourceCharacteristic, "mNotificationSourceCharacteristic")) {
                    Log.d("Ble Devices", "ANCS mNotificationSourceCharacteristic notifications enabled");
                    try {
                        // onDescriptorWrite sets descriptorsWritten before it releases, so the
                        // flag read next reflects this write.
                        client.bondSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!client.descriptorsWritten) {
                        client.disconnect();
                    } else {

                        try {
                            // The thread pauses one second before its next GATT request.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (client.enableNotification(client.dataSourceCharacteristic, "mDataSourceCharacteristic")) {
                            Log.d("Ble Devices", "ANCS mDataSourceCharacteristic notifications enabled");
                            // A new parser is installed as soon as data-source notifications are
                            // enabled, dropping any reply that was partly buffered.
                            client.parser = new AncsParser();
                            try {
                                client.bondSemaphore.acquire();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!client.descriptorsWritten) {
                                client.disconnect();
                            } else {

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // onNotificationsEnabled runs only after both descriptor writes
                                // have succeeded.
                                client.onNotificationsEnabled();
                                if (client.transferToYouCharacteristic != null) {
                                    client.transferToYouCharacteristic.setValue(AncsClient.nameRequest);
                                    // The result arrives in onCharacteristicWrite, which only logs
                                    // it.
                                    client.gatt.writeCharacteristic(client.transferToYouCharacteristic);
                                    Log.d("Ble Devices", "ANCS Name to IOS Written");
                                } else {
                                    Log.e("Ble Devices", "ANCS mTransferToYouCharacteristic is NULL");
                                }
                            }
                        } else {
                            client.disconnect();
                        }
                    }
                } else {
                    client.disconnect();
                }
            }
        } else {
            Log.e("Ble Devices", "ANCS Notifications not enabled. ANCS Gatt is null");
            // Without a gatt the setup cannot start, so the client is disconnected, as on each
            // failed enable above.
            client.disconnect();
        }
    }
}
