/*
 * Sends JSON params to a path and reports the reply through completionHandler.
 */
package com.elvario.ultimateVpn.vpn.service;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public interface ServiceApi
{
    void request(String path, JSONObject params, Function1<? super JSONObject,
			Unit> completionHandler);
}
