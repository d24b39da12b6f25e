// Stand-in for the VPN SDK's Hydra transport config (no registry serves the SDK).
package com.anchorfree.sdk;

public final class HydraTransportConfig extends TransportConfig
{
	private HydraTransportConfig()
	{
		super("hydra");
	}

	public static HydraTransportConfig create()
	{
		return new HydraTransportConfig();
	}
}
