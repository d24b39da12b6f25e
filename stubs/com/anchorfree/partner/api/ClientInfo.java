// Stand-in for the VPN SDK's client info (no registry serves the SDK): the backend base URL and
// carrier id that BackendVolley.setupVpnSdk builds, kept for the SDK stand-in (UnifiedSDK) to read.
package com.anchorfree.partner.api;

public final class ClientInfo
{
	private final String baseUrl;
	private final String carrierId;

	private ClientInfo(String baseUrl, String carrierId)
	{
		this.baseUrl = baseUrl;
		this.carrierId = carrierId;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public String getBaseUrl() { return baseUrl; }

	public String getCarrierId() { return carrierId; }

	public static final class Builder
	{
		private String baseUrl;
		private String carrierId;

		/** Sets the backend base URL. */
		public Builder baseUrl(String baseUrl)
		{
			this.baseUrl = baseUrl;
			return this;
		}

		/** Sets the carrier id. */
		public Builder carrierId(String carrierId)
		{
			this.carrierId = carrierId;
			return this;
		}

		public ClientInfo build()
		{
			return new ClientInfo(baseUrl, carrierId);
		}
	}
}
