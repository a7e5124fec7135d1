package com.soldalio.dtv.player;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Receives remote commands as UDP datagrams on CMD_PORT. A command is the last part of one of the
 * remote actions below, e.g. "channelup" or "TURN_OFF_TV" (case is ignored), and is sent as that
 * broadcast. Other datagrams are logged and dropped.
 */
public class CmdRecThread extends Thread {
	private static final String TAG = "CmdRecThread";
	public static final int CMD_PORT = 6868;
	private static final String[] ACTIONS = {
			CiBaseActivity.BROADACTION_SHOW_VIDEO,
			CiBaseActivity.BROADACTION_SHOW_CHANNELLIST,
			CiBaseActivity.BROADACTION_CHANNEL_UP,
			CiBaseActivity.BROADACTION_CHANNEL_DOWN,
			CiBaseActivity.BROADACTION_CHANGE_CHANNEL,
			CiBaseActivity.BROADACTION_AUTO_SCAN,
			CiBaseActivity.BROADACTION_TURN_OFF_TV };
	private Context mContext;

	public CmdRecThread(Context context) {
		mContext = context.getApplicationContext();
	}

	public void startThread() {
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		try (DatagramSocket socket = new DatagramSocket(CMD_PORT)) {
			byte[] buffer = new byte[256];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String cmd = new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim();
				Log.i(TAG, "command: " + cmd);
				for (String action : ACTIONS) {
					if (action.substring(action.lastIndexOf('.') + 1).equalsIgnoreCase(cmd)) {
						mContext.sendBroadcast(new Intent(action));
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "command receiver stopped: " + e);
		}
	}
}
