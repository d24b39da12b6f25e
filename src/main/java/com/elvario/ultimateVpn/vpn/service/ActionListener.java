/*
 * A callback with no arguments, which ExtensionEditText fires after a paste.
 */
package com.elvario.ultimateVpn.vpn.service;

public interface ActionListener
{
	void onAction();
}
