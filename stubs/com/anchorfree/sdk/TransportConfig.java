// Stand-in for the VPN SDK's transport config type (no registry serves the SDK): a named transport
// that UnifiedSDK.update is handed; the tunnel itself is not rebuilt.
package com.anchorfree.sdk;

public class TransportConfig
{
	private final String name;

	protected TransportConfig(String name)
	{
		this.name = name;
	}

	public String getName() { return name; }
}
