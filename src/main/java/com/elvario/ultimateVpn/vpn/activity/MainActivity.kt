/*
 * The region button opens RegionChooserDialog under its TAG. When a row is tapped, the dialog
 * casts this activity to RegionChooserInterface and calls onRegionSelected, which writes the name
 * into txtRegion.
 */
package com.elvario.ultimateVpn.vpn.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.elvario.ultimateVpn.vpn.dialog.RegionChooserDialog
import com.mhvpnpro.freeprofastvpn.R

/**
 * The screen behind the activation: chooses the VPN region and shows the chosen one.
 */
class MainActivity : AppCompatActivity(), RegionChooserDialog.RegionChooserInterface {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btnRegion).setOnClickListener {
            // The dialog reaches back through requireActivity(), so it must be shown from this
            // activity for its cast to hold.
            RegionChooserDialog.newInstance().show(supportFragmentManager, RegionChooserDialog.TAG)
        }
    }

    override fun onRegionSelected(region: String) {
        findViewById<TextView>(R.id.txtRegion).text = region
    }
}
