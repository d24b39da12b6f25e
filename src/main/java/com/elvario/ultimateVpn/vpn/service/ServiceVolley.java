/*
 * Sends a POST request with a JSON body to baseUrl plus path through the shared Volley queue in
 * BackendVolley. On success the parsed reply goes to completionHandler. On any Volley error it
 * receives null instead.
 */
package com.elvario.ultimateVpn.vpn.service;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ServiceVolley implements ServiceApi
{
	public void request(String path, JSONObject params, final Function1<? super JSONObject, Unit> completionHandler)
	{
		// The URL is a plain concatenation, so the path must not repeat the slash that ends
		// baseUrl.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.baseUrl + path, params, new Response.Listener<JSONObject>()
		{
			public final void onResponse(JSONObject response)
			{
				Log.d(getTag(), "/post request OK! Response: " + response);

				completionHandler.invoke(response);
			}
		}, new Response.ErrorListener()
		{
			public final void onErrorResponse(VolleyError error)
			{
				VolleyLog.e(getTag(), "/post request fail! Error: " + error.getMessage());

				// Callers must treat a null argument as failure, because no error details are
				// passed on.
				completionHandler.invoke(null);
			}
		})
		{
			public Map<String, String> getHeaders()
			{
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");

				return headers;
			}
		};
		BackendVolley volley = BackendVolley.companion.getApp();
		// If no Application instance exists yet, the request is dropped and the handler is never
		// called.
		if (volley != null)
		{
			volley.addToRequestQueue(request, this.tag);
		}
	}

	private final String tag;

	private final String baseUrl;

	public final String getTag()
	{
		return this.tag;
	}
	public ServiceVolley()
	{
		this.tag = ServiceVolley.class.getSimpleName();
		// The service.base.url system property overrides the built-in default base URL.
		this.baseUrl = System.getProperty("service.base.url", "https://service.example/api/");
	}
}
