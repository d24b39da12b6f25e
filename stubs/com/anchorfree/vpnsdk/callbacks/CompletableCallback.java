// Stand-in for the VPN SDK's completion callback (no registry serves the SDK); EMPTY does nothing.
package com.anchorfree.vpnsdk.callbacks;

public interface CompletableCallback
{
	CompletableCallback EMPTY = new CompletableCallback()
	{
		public void complete() {}
	};

	void complete();
}
