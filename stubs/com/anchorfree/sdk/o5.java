// Stand-in for the VPN SDK's transport config type (no registry serves the SDK): a named transport
// that p5.n is handed; the tunnel itself is not rebuilt.
package com.anchorfree.sdk;

public class o5
{
	private final String name;

	protected o5(String name)
	{
		this.name = name;
	}

	public String getName() { return name; }
}
