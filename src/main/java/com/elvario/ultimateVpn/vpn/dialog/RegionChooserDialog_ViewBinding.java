/*
 * Binds the region dialog's RecyclerView and ProgressBar by finding them in the source view and
 * assigning them directly to the target's fields.
 */
package com.elvario.ultimateVpn.vpn.dialog;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mhvpnpro.freeprofastvpn.R;

public class RegionChooserDialog_ViewBinding implements Unbinder
{
    public RegionChooserDialog_ViewBinding(RegionChooserDialog target, View source)
	{
        // If either id is missing from the layout or points to a view of another type, binding
        // throws at once.
        target.regionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.regions_recycler_view, "field 'regionsRecyclerView'", RecyclerView.class);
        target.regionsProgressBar = Utils.findRequiredViewAsType(source, R.id.regions_progress, "field 'regionsProgressBar'", ProgressBar.class);
    }

    public void unbind()
	{
    }
}
