// Stand-in for the VPN SDK's config (no registry serves the SDK): built by its Builder, handed to
// UnifiedSDK.getInstance.
package com.anchorfree.sdk;

public final class UnifiedSDKConfig
{
	final boolean idfaEnabled;

	UnifiedSDKConfig(boolean idfaEnabled)
	{
		this.idfaEnabled = idfaEnabled;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private boolean idfaEnabled;

		public Builder idfaEnabled(boolean value)
		{
			this.idfaEnabled = value;
			return this;
		}

		public UnifiedSDKConfig build()
		{
			return new UnifiedSDKConfig(idfaEnabled);
		}
	}
}
