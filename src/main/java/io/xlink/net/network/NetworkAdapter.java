package io.xlink.net.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import io.xlink.net.MyLog;
import io.xlink.net.XTService;
import io.xlink.net.dispatch.NetworkStateDispatcher;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * the adapter for monitoring the network change
 */
public class NetworkAdapter {
	private NetworkInfo.State networkState;
	private int networkType;

	/**
	 * exitCode stays null until waitFor returns, so null means the process has not exited yet.
	 */
	static final class ProcessWaiter extends Thread {
		/** This thread's process. */
		private final Process process;
		/** The exit code. */
		Integer exitCode;

		/**
		 * Creates a new ProcessWaiter thread for a given process.
		 * 
		 * @param process
		 *            the process
		 */
		private ProcessWaiter(Process process) {
			this.process = process;
		}

		/**
		 * Waits for a process to complete and saves its exit code. Run by
		 * Thread.start() so the parent thread can get a timeout.
		 */
		@Override
		public final void run() {
			try {
				exitCode = process.waitFor();
			} catch (InterruptedException ignore) {
			}
		}
	}

	/**
	 * 执行命令并等待其退出，最多等待timeout毫秒，超时则抛出TimeoutException
	 * 
	 * @param command
	 * @param timeout
	 * @return
	 * @throws java.io.IOException
	 * @throws InterruptedException
	 * @throws java.util.concurrent.TimeoutException
	 */
	public static int execWithTimeout(String command, long timeout)
			throws IOException, InterruptedException, TimeoutException {
		// The wait is bounded by the timeout passed to the join below.
		Process process = Runtime.getRuntime().exec(command);
		// Create a new thread that waits for the process to exit.
		ProcessWaiter pw = new ProcessWaiter(process);
		Log.e("", new java.util.Date() + "启动...");
		pw.start();
		try {
			pw.join(timeout);
			Log.e("", new java.util.Date() + "结束..." + pw.exitCode);
			// A null exit code after the join means the process was still running, and this is
			// reported as a TimeoutException.
			if (pw.exitCode == null) {
				throw new TimeoutException();
			} else {
				return pw.exitCode;
			}
		} catch (InterruptedException ex) {
			// Stops the waiter and restores the caller's interrupt flag before rethrowing.
			pw.interrupt();
			Thread.currentThread().interrupt();
			throw ex;
		} finally {
			// The process is destroyed on every path, including after a normal exit.
			process.destroy();
		}
	}

	/**
	 * Registers the receiver for connectivity changes.
	 */
	public NetworkAdapter() {
		Log.i("NetworkAdapter", "Registered for network updates");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// NetRuntime.appContext must be set before this constructor runs.
		NetRuntime.appContext.registerReceiver(receiver, filter);
	}

	/**
	 * Purpose: Receiver for connectivity changes
	 * 
	 * Receive: An Intent for a connectivity change
	 * 
	 * Return: Nothing
	 **/
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) XTService.getInstance()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
				// Only a change of state or type is dispatched. The first broadcast, with no
				// previous state, always dispatches.
				NetworkInfo.State old_network_state = networkState;
				int old_network_type = networkType;
				if (ni != null && ni.isAvailable()) {
					networkType = ni.getType();
					networkState = NetworkInfo.State.CONNECTED;
				} else {
					// networkType keeps its last value on disconnect, so a disconnect is seen
					// through the state alone.
					networkState = NetworkInfo.State.DISCONNECTED;
				}
				if (networkState != old_network_state || networkType != old_network_type) {
					MyLog.d("NetworkAdapter",
							String.format("状态改变%s %s, %d %d", networkState.name(), old_network_state == null ? "" : old_network_state
									.name(), networkType, old_network_type));
					NetworkStateDispatcher.dispatchPhysicsState(networkState);
				}
			}
		}
	};

	/**
	 * Purpose: Check if the device is connected to a network
	 * 
	 * Receive: Nothing
	 * 
	 * Return: True if the device is on a network, otherwise false
	 **/
	public final boolean isConnected() {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) XTService.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		if (ni != null) {
			// This also updates the cached state and type, so the next broadcast compares against
			// them. getState may store values such as CONNECTING here.
			networkType = ni.getType();
			networkState = ni.getState();
			result = ni.isConnected();
		}
		return result;
	}
}
