package com.lannonia.droidbridge.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

/**
 * Opens btspp:// client connections over Android's Bluetooth RFCOMM sockets.
 * ConnectionFactory finds sCreateBluetoothConnection by reflection.
 */
@SuppressWarnings("deprecation")
public class AndroidBluetoothManager {
	private static final String PREFIX = "btspp://";
	/** the Bluetooth base UUID that a short (16 or 32 bit) UUID is put into */
	private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805F9B34FB";

	/**
	 * Connects to btspp://address:uuid[;params], where address is 12 hex digits
	 * and uuid is the service's UUID in short (up to 8) or long (32) hex digits.
	 */
	public static Connection sCreateBluetoothConnection(String url) throws IOException {
		String target = url.substring(PREFIX.length());
		int params = target.indexOf(';');
		if (params >= 0) {
			target = target.substring(0, params);
		}
		int sep = target.indexOf(':');
		if (sep < 0) {
			throw new IllegalArgumentException("btspp URL needs address:uuid: " + url);
		}
		String address = target.substring(0, sep);
		if (!address.matches("[0-9A-Fa-f]{12}")) {
			throw new ConnectionNotFoundException("btspp needs a 12-hex-digit device address (servers are not supported): " + url);
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new ConnectionNotFoundException("no Bluetooth on this device");
		}
		StringBuilder mac = new StringBuilder();
		for (int i = 0; i < 12; i += 2) {
			mac.append(i > 0 ? ":" : "").append(address, i, i + 2);
		}
		BluetoothSocket socket = adapter.getRemoteDevice(mac.toString().toUpperCase())
				.createRfcommSocketToServiceRecord(toUUID(target.substring(sep + 1)));
		socket.connect();
		return new AndroidBluetoothConnection(socket);
	}

	private static UUID toUUID(String hex) {
		if (hex.matches("[0-9A-Fa-f]{1,8}")) {
			return UUID.fromString(String.format("%08X", Long.parseLong(hex, 16)) + BASE_UUID_TAIL);
		}
		if (hex.matches("[0-9A-Fa-f]{32}")) {
			return UUID.fromString(hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
					+ "-" + hex.substring(16, 20) + "-" + hex.substring(20));
		}
		throw new IllegalArgumentException("bad UUID: " + hex);
	}
}
