/*
 * An edit text that keeps a list of ActionListeners and calls each one in order whenever a paste
 * comes from the text context menu. Cut and copy go to empty hooks.
 */
package com.elvario.ultimateVpn.vpn.service;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public final class ExtensionEditText extends AppCompatEditText
{
	private ArrayList<ActionListener> listeners = new ArrayList<>();

	public ExtensionEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public final void addListener(ActionListener listener)
	{
		try
		{
			this.listeners.add(listener);
			return;
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	public final void onCopy() {}

	public final void onCut() {}

	public final void notifyListeners()
	{
		for (ActionListener listener : this.listeners)
		{
			listener.onAction();
		}
	}

	public boolean onTextContextMenuItem(int id)
	{
		// The default handling runs first, so listeners see the text after the paste has been
		// applied, and the original result is returned unchanged.
		boolean handled = super.onTextContextMenuItem(id);
		switch (id)
		{
			case android.R.id.cut:
			{
				onCut();
				break;
			}
			case android.R.id.copy:
			{
				onCopy();
				break;
			}
			case android.R.id.paste:
			{
				notifyListeners();
				break;
			}
			default:
				break;
		}
		return handled;
	}

	/**
	 * This returns the live list, not a copy, so changes made by callers affect later
	 * notifications.
	 */
	public final ArrayList<ActionListener> getListeners() { return this.listeners;}

	public final void setListeners(ArrayList<ActionListener> listeners)
	{
		// The list is kept by reference, so later addListener calls add to the caller's list.
		this.listeners = listeners;
	}

}
