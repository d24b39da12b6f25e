// Small working replacement for the preferences helper that BackendVolley.onCreate builds (no
// registry serves it): a_3 opens the SharedPreferences it describes and a_2 keeps them.
package c.j.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class a_2
{
	private static SharedPreferences preferences;

	private a_2() {}

	/** The preferences that the last a_3.a() opened. */
	public static SharedPreferences getPreferences() { return preferences; }

	public static final class a_3
	{
		private Context context;
		private int mode;
		private String name;
		private boolean useDefault;

		public a_3 b(Context context)
		{
			this.context = context;
			return this;
		}

		public a_3 c(int mode)
		{
			this.mode = mode;
			return this;
		}

		public a_3 d(String name)
		{
			this.name = name;
			return this;
		}

		public a_3 e(boolean useDefault)
		{
			this.useDefault = useDefault;
			return this;
		}

		/** Opens the preferences: the default ones, or those of the given name and mode. */
		public void a()
		{
			preferences = useDefault ? PreferenceManager.getDefaultSharedPreferences(context)
				: context.getSharedPreferences(name, mode);
		}
	}
}
