/*
 * Re-exposes generated R.id values as properties; findViewById gives null for any of them that is
 * missing from the layout in use.
 */
package core.layout.ids

import com.mhvpnpro.freeprofastvpn.R

/**
 * The ids of the views of the activation screen (layout activity_activate) that both activation
 * activities look up.
 */
object ActivateViewIds {
    val llProgressBar = R.id.llProgressBar
    val btnActivate = R.id.btnActivate
    val et_1 = R.id.et_1
    val et_2 = R.id.et_2
    val et_3 = R.id.et_3
    val cleanButton = R.id.cleanButton
}
