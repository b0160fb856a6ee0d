/*
 * Shows one gallery item full size with its title, above a strip with the current item in the
 * centre and its neighbours on either side. onViewInflated reads the item list and start index
 * from the fragment arguments, then either pops the fragment or enables the menu and calls bind.
 * bind redraws every view from items and currentIndex. The thumbnail and arrow click handlers
 * change currentIndex by one and call bind again, so navigating only means changing that shared
 * index. The options menu shares the current item's title and large image.
 */
package com.norvario.core.features.gallery

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.GalleryItem
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class GalleryDetailFragment : OCVFragment() {

    lateinit var test: TextView

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // Hands the fragment its coordinator activity and stores args as a Serializable under
            // the "args" key.
            val fragment = GalleryDetailFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun onClick(view: View) {
    }

    override fun onViewInflated() {

        // Whether or not the list is empty, items.size is 0 in that case, so the range check below
        // pops the fragment for any index.
        items = arguments?.get("items") as Vector<GalleryItem>
        if (items.isEmpty())
            items = Vector()

        currentIndex = arguments?.get("index") as Int
        // Example: with 5 items, an index of 5 gives 5 <= 5 and pops the fragment, while an index
        // of 4 is shown.
        if (items.size <= currentIndex || currentIndex < 0)
            mAct.fragmentCoordinator.popBackStack(this)
        else {
            // The menu is enabled only when currentIndex points into items.
            setHasOptionsMenu(true)
            bind()
        }

    }

    override fun setLayoutID() {
        layoutID = R.layout.gallery_detail_frag
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        try {
            val typedValue = TypedValue()
            // Resolves the theme's foregroundColor attribute to tint the menu icons; an exception
            // during inflation is only logged.
            mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
            val color = typedValue.data

            MaterialMenuInflater.with(context).setDefaultColor(color).inflate(R.menu.menu_gallery, menu)
        } catch (ex: Exception) {
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected menu item shares the current item, whatever its id.
        mAct.share(items[currentIndex].title, items[currentIndex].image!!.large)

        return super.onOptionsItemSelected(item)
    }


    lateinit var items: Vector<GalleryItem>
    /**
     * Position in items of the item on screen; bind reads it and the click handlers move it one
     * step at a time.
     */
    var currentIndex: Int = 0

    /**
     * Each view is looked up on first access, so it must not be touched before the layout is
     * inflated.
     */
    val galleryImage: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.gallery_detail_image) }
    val galleryTitle: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.gallery_detail_title) }

    val galleryPreviewCenter: LinearLayout by lazy { findViewById<LinearLayout>(R.id.gallery_preview_center) }
    val galleryPreviewLeft: LinearLayout by lazy { findViewById<LinearLayout>(R.id.gallery_preview_left) }
    val galleryPreviewRight: LinearLayout by lazy { findViewById<LinearLayout>(R.id.gallery_preview_right) }

    val galleryLeft: MaterialIconView by lazy { findViewById<MaterialIconView>(R.id.gallery_detail_left) }
    val galleryRight: MaterialIconView by lazy { findViewById<MaterialIconView>(R.id.gallery_detail_right) }    
    /**
     * These flags gate the arrow icons. They are false at the ends of the list, where the arrows
     * are also dimmed to 0.25 alpha.
     */
    var leftClickable: Boolean = true
    var rightClickable: Boolean = true

    fun bind() {
        // The main image and the centre preview both load the current item's large image.
        Glide.with(mAct).load(items[currentIndex].image!!.large).into(galleryImage)
        galleryTitle.text = items[currentIndex].title

        // Middle Preview Section
        val centerImage = galleryPreviewCenter.findViewById<AppCompatImageView>(R.id.gallery_image)
        val centerTitle = galleryPreviewCenter.findViewById<AppCompatTextView>(R.id.gallery_title)
        Glide.with(mAct).load(items[currentIndex].image!!.large).into(centerImage)
        centerTitle.text = items[currentIndex].title


        // Left Preview Section
        if (currentIndex != 0) {
            galleryPreviewLeft.visibility = View.VISIBLE
            leftClickable = true
            galleryLeft.alpha = 1f

            val leftImage = galleryPreviewLeft.findViewById<AppCompatImageView>(R.id.gallery_image)
            val leftTitle = galleryPreviewLeft.findViewById<AppCompatTextView>(R.id.gallery_title)

            // Thumbnails are forced to a 65dp square, and the title below is given the same width.
            val params = leftImage.layoutParams
            params.width = mAct.getDP(65)
            params.height = mAct.getDP(65)

            Glide.with(mAct).load(items[currentIndex - 1].image!!.large).into(leftImage)
            leftTitle.text = items[currentIndex - 1].title
            leftTitle.width = mAct.getDP(65)

            // Listeners are set again on every bind, and each handler reads currentIndex when it
            // is clicked. The thumbnail needs no flag check because an INVISIBLE view receives no
            // clicks.
            leftImage.setOnClickListener {
                currentIndex--
                bind()
            }
            galleryLeft.setOnClickListener {
                if (leftClickable) {
                    currentIndex--
                    bind()
                }
            }
        } else {
            galleryPreviewLeft.visibility = View.INVISIBLE
            leftClickable = false
            galleryLeft.alpha = 0.25f
        }

        // Right Preview Section
        if (currentIndex < items.size-1) {
            galleryPreviewRight.visibility = View.VISIBLE
            rightClickable = true
            galleryRight.alpha = 1f

            val rightImage = galleryPreviewRight.findViewById<AppCompatImageView>(R.id.gallery_image)
            val rightTitle = galleryPreviewRight.findViewById<AppCompatTextView>(R.id.gallery_title)

            val params = rightImage.layoutParams
            params.width = mAct.getDP(65)
            params.height = mAct.getDP(65)

            Glide.with(mAct).load(items[currentIndex + 1].image!!.large).into(rightImage)
            rightTitle.text = items[currentIndex + 1].title
            rightTitle.width = mAct.getDP(65)

            rightImage.setOnClickListener {
                currentIndex++
                bind()
            }
            // Steps forward only while rightClickable is true, so the arrow does nothing at the
            // last item.
            galleryRight.setOnClickListener {
                if (rightClickable) {
                    currentIndex++
                    bind()
                }
            }
        } else {
            galleryPreviewRight.visibility = View.INVISIBLE
            rightClickable = false
            galleryRight.alpha = 0.25f
        }
    }

}
