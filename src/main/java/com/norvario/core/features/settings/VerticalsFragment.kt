/*
 * Shows a fixed set of six logo tiles, each of which opens its own web address when tapped.
 * newInstance builds the fragment with the coordinator activity and the serialized arguments. Once
 * the layout named in setLayoutID is inflated, onViewInflated adds one inflated row per entry to a
 * single container.
 */
package com.norvario.core.features.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

class VerticalsFragment : OCVFragment() {

    override fun setLayoutID() { layoutID = R.layout.verticals_frag }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, mAct: CoordinatorActivity): BaseFragment {
            return VerticalsFragment().apply {
                setCoordinatorAct(mAct)
                val b = Bundle()
                b.putSerializable("args", args)
                setArguments(b)
            }
        }
    }


    override fun onViewInflated() {
        // The tiles are added to the container in the order of this list.
        val items: List<VerticalsItem> = listOf(
            VerticalsItem(R.drawable.ocv_logo_sheriff, "https://www.countywatch.example", "County Watch.example"),
            VerticalsItem(R.drawable.ocv_logo_police, "https://www.citypatrol.example", "City Patrol.example"),
            VerticalsItem(R.drawable.ocv_logo_public_health, "https://www.wellnessdesk.example", "Wellness Desk.example"),
            VerticalsItem(R.drawable.ocv_logo_fire, "https://www.emberline.example", "Ember Line.example"),
            VerticalsItem(R.drawable.ocv_logo_ema, "https://www.readyhub.example", "Ready Hub.example"),
            VerticalsItem(R.drawable.ocv_logo_apps, "https://www.civicsuite.example", "Civic Suite"),
        )

        val container = findViewById(R.id.vertical_container) as LinearLayout
        for (item in items) {
            // The row is inflated with no parent, so layout attributes on its root are ignored.
            // addView then gives it the container's default layout parameters.
            val itemView = layoutInflater.inflate(R.layout.verticals_item, null)

            val img = itemView.findViewById<ImageView>(R.id.vertical_image)
            img.setImageDrawable(resources.getDrawable(item.imageRes))

            itemView.setOnClickListener { mAct.transactionCoordinator.openLink(item.link) }
            // The description is the tile's only text and serves as its accessibility label.
            itemView.contentDescription = item.description

            container.addView(itemView)
        }
    }

    /**
     * Holds one tile's drawable resource, the address to open and the spoken label.
     */
    inner class VerticalsItem(
        val imageRes: Int,
        val link: String,
        val description: String
    )
    override fun onClick(v: View?) {

    }
}
