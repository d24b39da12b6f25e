// Stand-in for the VPN SDK's completion callback (no registry serves the SDK); `a` does nothing.
package c.a.i.j;

public interface c_2
{
	c_2 a = new c_2()
	{
		public void complete() {}
	};

	void complete();
}
