// Stand-in for the VPN SDK's OpenVPN transport config (no registry serves the SDK): TCP or UDP.
package com.northghost.caketube;

import com.anchorfree.sdk.TransportConfig;

public final class OpenVpnTransportConfig extends TransportConfig
{
	private OpenVpnTransportConfig(String name)
	{
		super(name);
	}

	public static OpenVpnTransportConfig tcp()
	{
		return new OpenVpnTransportConfig("openvpn_tcp");
	}

	public static OpenVpnTransportConfig udp()
	{
		return new OpenVpnTransportConfig("openvpn_udp");
	}
}
