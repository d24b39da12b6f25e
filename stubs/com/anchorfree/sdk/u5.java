// Stand-in for the VPN SDK's config builder (no registry serves the SDK).
package com.anchorfree.sdk;

public final class u5
{
	private boolean b;

	public u5 b(boolean value)
	{
		this.b = value;
		return this;
	}

	public UnifiedSDKConfig build()
	{
		return new UnifiedSDKConfig(b);
	}
}
