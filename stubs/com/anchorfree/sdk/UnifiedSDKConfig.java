// Stand-in for the VPN SDK's config (no registry serves the SDK): built by u5, handed to p5.d.
package com.anchorfree.sdk;

public final class UnifiedSDKConfig
{
	final boolean b;

	UnifiedSDKConfig(boolean b)
	{
		this.b = b;
	}

	public static u5 newBuilder()
	{
		return new u5();
	}
}
