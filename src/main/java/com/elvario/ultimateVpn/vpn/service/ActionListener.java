package com.elvario.ultimateVpn.vpn.service;

/**
 * Callback that ExtensionEditText invokes after a paste.
 */
public abstract interface ActionListener
{
	public abstract void onAction();
}
