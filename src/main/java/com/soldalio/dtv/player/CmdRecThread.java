package com.soldalio.dtv.player;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Receives remote commands as UDP datagrams on CMD_PORT. A command is the last part of one of the
 * remote actions below, e.g. "channelup" or "TURN_OFF_TV" (case is ignored), and is sent as that
 * broadcast; "changechannel 3" sends the number as the int extra servicePosition (without a number
 * the broadcast has no extra). Other datagrams are logged and dropped.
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
	private DatagramSocket mSocket = null;

	public CmdRecThread(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Opens the port here, so that commands sent once this returns are received, and starts the thread.
	 */
	public void startThread() {
		try {
			mSocket = new DatagramSocket(CMD_PORT);
		} catch (SocketException e) {
			Log.e(TAG, "cannot open port " + CMD_PORT + ": " + e);
			return;
		}
		// Daemon, so a thread blocked in receive does not keep the process alive.
		setDaemon(true);
		start();
	}

	/**
	 * Closes the port; the thread ends.
	 */
	public void stopThread() {
		if (mSocket != null) {
			mSocket.close();
		}
	}

	@Override
	public void run() {
		// The socket is closed on every way out of the loop; the close in stopThread makes receive
		// throw, which ends the thread.
		try (DatagramSocket socket = mSocket) {
			// A datagram longer than 256 bytes is cut to the buffer, and only what fits is read as
			// the command.
			byte[] buffer = new byte[256];
			while (true) {
				// A new packet for each receive starts at the full buffer length; a reused one
				// would keep the previous datagram's length.
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String cmd = new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim();
				Log.i(TAG, "command: " + cmd);
				// An empty datagram gives one empty word, which matches no action.
				String[] words = cmd.split("\\s+");
				for (String action : ACTIONS) {
					// Every matching action is broadcast, not only the first.
					if (action.substring(action.lastIndexOf('.') + 1).equalsIgnoreCase(words[0])) {
						Intent intent = new Intent(action);
						if (action.equals(CiBaseActivity.BROADACTION_CHANGE_CHANNEL) && words.length > 1) {
							try {
								intent.putExtra("servicePosition", Integer.parseInt(words[1]));
							} catch (NumberFormatException e) {
								Log.w(TAG, "not a channel position: " + words[1]);
							}
						}
						mContext.sendBroadcast(intent);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "command receiver stopped: " + e);
		}
	}
}
