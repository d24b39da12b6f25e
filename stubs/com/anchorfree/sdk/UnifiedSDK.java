// Plain stand-in for the VPN SDK itself (no registry serves it; the tunnel, device and backend are
// not rebuilt). It keeps what the app hands it, so that code and tests can read it, and answers the
// region list from the short list of its stand-in backend, on the main thread as the SDK does.
package com.anchorfree.sdk;

import android.os.Handler;
import android.os.Looper;

import com.anchorfree.partner.api.ClientInfo;
import com.anchorfree.vpnsdk.callbacks.CompletableCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class UnifiedSDK
{
	private static final List<String> REGIONS = Arrays.asList("us", "de", "jp", "gb");

	public static ClientInfo clientInfo;
	public static UnifiedSDKConfig config;
	public static List<TransportConfig> transports = new ArrayList<>();
	public static NotificationConfig notificationConfig;
	public static int logLevel;

	private static final UnifiedSDK INSTANCE = new UnifiedSDK();

	private UnifiedSDK() {}

	/** Sets up the SDK with the backend client info and its config. */
	public static UnifiedSDK getInstance(ClientInfo info, UnifiedSDKConfig sdkConfig)
	{
		clientInfo = info;
		config = sdkConfig;
		return INSTANCE;
	}

	/** Replaces the transports, in the order they are tried, then completes the callback. */
	public static void update(List<? extends TransportConfig> list, CompletableCallback callback)
	{
		transports = new ArrayList<>(list);
		callback.complete();
	}

	public static void update(NotificationConfig notification)
	{
		notificationConfig = notification;
	}

	public static void setLoggingLevel(int level)
	{
		logLevel = level;
	}

	/** Asks the backend for the regions a connection can be made to. */
	public static void regions(final Callback<List<String>> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.success(new ArrayList<>(REGIONS));
			}
		});
	}

	public interface Callback<T>
	{
		void success(T value);
	}
}
