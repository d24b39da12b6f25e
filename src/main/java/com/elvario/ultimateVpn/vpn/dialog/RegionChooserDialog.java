/*
 * Once the view exists, the dialog binds the list and progress bar with ButterKnife, then asks
 * UnifiedSDK.regions for the region names. The callback hides the progress bar and fills the list
 * with a RegionsAdapter. Each row's click casts the host activity to RegionChooserInterface, so
 * the host must implement it.
 */
package com.elvario.ultimateVpn.vpn.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anchorfree.sdk.UnifiedSDK;
import com.mhvpnpro.freeprofastvpn.R;

import java.util.List;

/**
 * Lists the regions that the VPN SDK offers; a tap hands the region to the activity that opened
 * the dialog, which implements {@link RegionChooserInterface}, and closes the dialog.
 */
public class RegionChooserDialog extends DialogFragment
{
	/**
	 * The fragment tag that MainActivity shows the dialog under and that MainActivityTest looks it
	 * up by.
	 */
	public static final String TAG = RegionChooserDialog.class.getSimpleName();

	/**
	 * Both views stay null until ButterKnife.bind runs in onViewCreated.
	 */
	@BindView(R.id.regions_recycler_view)
	RecyclerView regionsRecyclerView;

	@BindView(R.id.regions_progress)
	ProgressBar regionsProgressBar;

	public static RegionChooserDialog newInstance()
	{
		return new RegionChooserDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_region_chooser, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Binding has to come before the uses below, or both fields are still null.
		ButterKnife.bind(this, view);
		regionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The progress bar shows until the SDK answers with the regions.
		regionsProgressBar.setVisibility(View.VISIBLE);
		// The answer comes later through the callback, so the dialog may already be gone when it
		// arrives.
		UnifiedSDK.regions(new UnifiedSDK.Callback<List<String>>()
		{
			public void success(List<String> regions)
			{
				// A dialog dismissed before the regions came is no longer added, and its views
				// must not be touched.
				if (!isAdded())
				{
					return;
				}
				regionsProgressBar.setVisibility(View.GONE);
				// The adapter keeps the list it is handed by reference and builds one row per
				// entry.
				regionsRecyclerView.setAdapter(new RegionsAdapter(regions));
			}
		});
	}

	public interface RegionChooserInterface
	{
		void onRegionSelected(String region);
	}

	private final class RegionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private final List<String> regions;

		RegionsAdapter(List<String> regions)
		{
			this.regions = regions;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View item = LayoutInflater.from(parent.getContext())
				.inflate(android.R.layout.simple_list_item_1, parent, false);
			// RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the root of
			// simple_list_item_1 is a TextView, which onBindViewHolder casts.
			return new RecyclerView.ViewHolder(item) {};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			final String region = regions.get(position);
			((TextView) holder.itemView).setText(region);
			// A new listener on every bind captures that row's region, so a recycled row reports
			// the region it currently shows.
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					((RegionChooserInterface) requireActivity()).onRegionSelected(region);
					dismiss();
				}
			});
		}

		@Override
		public int getItemCount()
		{
			return regions.size();
		}
	}
}
