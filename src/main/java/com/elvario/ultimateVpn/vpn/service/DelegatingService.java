/*
 * Forwards each request unchanged to the ServiceApi passed to its constructor, so callers depend
 * only on the interface, whatever the underlying implementation.
 */
package com.elvario.ultimateVpn.vpn.service;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class DelegatingService implements ServiceApi
{
	private final ServiceApi service;

	public void request(String path, JSONObject params, Function1<? super JSONObject, Unit> completionHandler)
	{
		this.service.request(path, params, completionHandler);
	}

	public DelegatingService(ServiceApi serviceInjection)
	{
		this.service = serviceInjection;
	}
}
