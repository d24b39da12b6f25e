/*
 * The shadow takes ShadowToast's own toast and adds the device text-toast view only when the app
 * targets SDK 29 or lower.
 */
package com.elvario.ultimateVpn.vpn;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText makes no view; a device gives a text toast its view up to
 * targetSdk 29, which the activities' large toasts read. This gives it the device's view.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast
{
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration)
	{
		Toast toast = ShadowToast.makeText(context, text, duration);
		// For target SDK 30 and above the view stays null, matching what getView() gives for text
		// toasts on a device.
		if (context.getApplicationInfo().targetSdkVersion <= 29)
		{
			toast.setView(ToastPresenter.getTextToastView(context, text));
		}
		return toast;
	}
}
