/*
 * Turns each broadcast it receives into one of four app-level broadcasts about the connection
 * type. It asks NetWorkUtils.getConnectedType for a code and stores it in the static
 * NETWORK_STATE. Codes 1, 2 and 3 are logged and rebroadcast as the 2G, 3G and WiFi actions. Every
 * other code is stored as -1 and announced as ACTION_NO_NETWORK.
 */
package com.pribelio.ebag.teacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.NetWorkUtils;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
	public static String ACTION_2G_NETWORK = "ACTION_2G_NETWORK";
	public static String  ACTION_3G_NETWORK = "ACTION_3G_NETWORK";
	public static String ACTION_WIFI_NETWORK = "ACTION_WIFI_NETWORK";
	public static String ACTION_NO_NETWORK = "ACTION_NO_NETWORK";
	/**
	 * Holds the last code handled by onReceive. It is 0 until the first broadcast and -1 after any
	 * code outside 1 to 3.
	 */
	public static int NETWORK_STATE=0;
	public static double _2G=0;
	public static double _3G=0;
	public static double _WIFI=0;
	private final String TAG = "NetworkBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		int networkState = NetWorkUtils.getConnectedType(context);
		NETWORK_STATE=networkState;
		if (networkState == 1) {
			LogApi.e(TAG, "当前网络为2G");
			Intent in = new Intent(ACTION_2G_NETWORK);
			context.sendBroadcast(in);
		} else if (networkState == 2) {
			LogApi.e(TAG, "当前网络为3G");
			Intent in = new Intent(ACTION_3G_NETWORK);
			context.sendBroadcast(in);
		}  else if (networkState == 3) {
			LogApi.e(TAG, "当前网络为WIFI");
			Intent in = new Intent(ACTION_WIFI_NETWORK);
			context.sendBroadcast(in);
		} else {
			// Overwrites the raw code set above, so that 0, 4 or a negative value all read back as
			// -1.
			NETWORK_STATE=-1;
			LogApi.e(TAG, "当前网络已中断");
			Intent in = new Intent(ACTION_NO_NETWORK);
			context.sendBroadcast(in);
		}

	}
}
