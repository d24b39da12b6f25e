/*
 * Application subclass that, on process start, stores itself as a static instance, configures the
 * Prefs helper and sets up the VPN SDK. The SDK setup reads a host and a carrier id from a private
 * SharedPreferences file, registers three transports and builds a notification config.
 * storeHostAndCarrier rewrites those two keys and runs setupVpnSdk again, so the SDK picks up the
 * new values. The class also owns a lazily created Volley RequestQueue, which ServiceVolley
 * reaches through companion.getApp(). getInstance returns null until onCreate has run.
 */
package com.elvario.ultimateVpn.vpn.service;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import androidx.multidex.MultiDex;

import com.anchorfree.partner.api.ClientInfo;
import com.anchorfree.sdk.HydraTransportConfig;
import com.anchorfree.sdk.NotificationConfig;
import com.anchorfree.sdk.UnifiedSDKConfig;
import com.anchorfree.sdk.TransportConfig;
import com.anchorfree.sdk.UnifiedSDK;
import com.anchorfree.vpnsdk.callbacks.CompletableCallback;
import com.mhvpnpro.freeprofastvpn.R;
import com.northghost.caketube.OpenVpnTransportConfig;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

public final class BackendVolley extends Application
{
	/**
	 * Static access point to the running Application; its methods only read the static instance
	 * field.
	 */
	public static final Companion companion = new Companion();

	/**
	 * Created on the first getRequestQueue call and then reused, so every request shares one
	 * queue.
	 */
	private RequestQueue requestQueue;

	private static BackendVolley instance;

	private final String channelId = "vpn";

	private static final String logTag = BackendVolley.class.getSimpleName();

	/**
	 * Creates the notification channel.
	 */
	private void createNotificationChannel()
	{
		// NotificationChannel exists only from API 26, and older versions need no channel, so
		// there is nothing to create.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}
		// The channel id must match the one given to NotificationConfig in setupVpnSdk.
		NotificationChannel channel = new NotificationChannel(channelId, "Sample VPN", NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("VPN notification");


		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		notificationManager.createNotificationChannel(channel);
	}

	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// Installed here because attachBaseContext runs before onCreate, so secondary dex classes
		// are loadable before any setup code needs them.
		MultiDex.install(this);
	}

	public final <T> void addToRequestQueue(Request<T> req, String tag)
	{
		// A null or empty tag falls back to the class name, so every queued request carries some
		// tag.
		req.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
		RequestQueue queue = getRequestQueue();
		if (queue != null)
		{
			queue.add(req);
		}
	}

	public final SharedPreferences getPreferences()
	{
		// This is a separate named file from the one the Prefs helper uses, and it holds only the
		// SDK host and carrier keys.
		return getSharedPreferences("NORTHGHOST_SHAREDPREFS", MODE_PRIVATE);
	}

	public final RequestQueue getRequestQueue()
	{
		if (this.requestQueue == null)
		{
			this.requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return this.requestQueue;
	}

	/**
	 * Configures the VPN SDK with our params.
	 */
	public final void setupVpnSdk()
	{
		createNotificationChannel();
		SharedPreferences preferences = getPreferences();
		ClientInfo.Builder clientInfoBuilder = ClientInfo.newBuilder();
		// If the key is absent, for example after storeHostAndCarrier was given an empty host, the
		// built-in default is used.
		clientInfoBuilder.baseUrl(preferences.getString("com.northghost.afvclient.STORED_HOST_KEY", "https://backend.northghost.com/"));
		clientInfoBuilder.carrierId(preferences.getString("com.northghost.afvclient.CARRIER_ID_KEY", "YOUR_CARRIER_ID"));
		ClientInfo clientVPNConfig = clientInfoBuilder.build();
		// The transport list holds Hydra first, then OpenVPN over TCP, then OpenVPN over UDP.
		List<TransportConfig> transports = new ArrayList<>();
		transports.add(HydraTransportConfig.create());
		transports.add(OpenVpnTransportConfig.tcp());
		transports.add(OpenVpnTransportConfig.udp());

		UnifiedSDK.update(transports, CompletableCallback.EMPTY);

		UnifiedSDKConfig.Builder configBuilder = UnifiedSDKConfig.newBuilder();
		configBuilder.idfaEnabled(false);
		UnifiedSDKConfig config = configBuilder.build();
		// The client info built above, holding the host and carrier id, is passed in here.
		UnifiedSDK.getInstance(clientVPNConfig, config);

		// The title comes from the app_name string, and channelId reuses the field so it matches
		// the channel created above.
		NotificationConfig notificationConfig = NotificationConfig.newBuilder().title(getResources().getString(R.string.app_name)).channelId(channelId).build();
		UnifiedSDK.update(notificationConfig);

		UnifiedSDK.setLoggingLevel(Log.VERBOSE);
	}

	/**
	 * Saves the host and carrier id to {@link SharedPreferences}, then sets up the SDK again.
	 * @param host host
	 * @param carrierId carrierId
	 */
	public final void storeHostAndCarrier(String host, String carrierId)
	{
		SharedPreferences preferences = getPreferences();

		// An empty value removes the key instead of storing "", so setupVpnSdk falls back to its
		// default.
		if (TextUtils.isEmpty(host))
		{
			preferences.edit().remove("com.northghost.afvclient.STORED_HOST_KEY").apply();
		}
		else
		{
			preferences.edit().putString("com.northghost.afvclient.STORED_HOST_KEY", host).apply();
		}

		if (TextUtils.isEmpty(carrierId))
		{
			preferences.edit().remove("com.northghost.afvclient.CARRIER_ID_KEY").apply();
		}
		else
		{
			preferences.edit().putString("com.northghost.afvclient.CARRIER_ID_KEY", carrierId).apply();
		}
		// The SDK reads its values only during setup, so a rerun is needed to apply the new host
		// and carrier.
		setupVpnSdk();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// The instance is set before SDK setup, so getApp already returns it while setupVpnSdk
		// runs.
		instance = this;
		Prefs.Builder configBuilder = new Prefs.Builder();
		configBuilder.setContext(this);
		configBuilder.setMode(MODE_PRIVATE);
		configBuilder.setPrefsName(getPackageName());
		configBuilder.setUseDefaultSharedPreference(true);
		configBuilder.build();

		// The notification channel is created inside this call, before the SDK receives its
		// notification config.
		setupVpnSdk();
	}

	public static final class Companion
	{
		private Companion()
		{
		}

		/**
		 * This returns the static instance, which is null if onCreate has not run yet.
		 */
		public final synchronized BackendVolley getApp()
		{
			return BackendVolley.getInstance();
		}
		public final Context getAppContext()
		{
			BackendVolley app = getApp();
			if (app != null)
			{
				return app.getApplicationContext();
			}
			// This throws when no Application instance has been recorded, and never returns null.
			throw new NullPointerException();
		}
	}

	public static final BackendVolley getInstance() { return instance; }
}
