/*
 * Shows one inmate's details in a WebView. It then fetches that inmate's charges as HTML and
 * appends them, and lets the user step through the inmate list and change the font size. Control
 * flows from onViewInflated, which reads the arguments, fills the views and calls parseCharges.
 * Both the success and error callbacks of parseCharges reload the WebView and then call
 * setupArrowsAndSeekBar. The arrow handlers swap the shared inmate field, write it back into
 * arguments and rerun onViewInflated, so each navigation repeats the whole load cycle.
 */
package com.norvario.core.features.appriss_vine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.features.inmate_search.InmateNotificationsFragment
import com.norvario.core.models.ApprissInmateItem
import com.norvario.core.models.CarouselItem
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.SerialPair
import com.norvario.core.widget.CarouselView

import java.io.Serializable
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialMenuInflater

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

class ApprissVineDetailFragment : OCVFragment()
{
    /**
     * The inmate currently shown; the arrow handlers replace it and store it back into
     * arguments["inmate"] so the next onViewInflated pass reads the new one.
     */
    lateinit var inmate : ApprissInmateItem
    lateinit var inmateContent : WebView
    lateinit var seekBar : org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
    /**
     * Assigned only inside the parseCharges callbacks, before the WebView is reloaded with it; it
     * is an empty string after a failed request.
     */
    lateinit var charges : String
    lateinit var register : Button
    /**
     * The list the arrows cycle through, located by indexOf on the current inmate.
     */
    lateinit var inmatesList : Vector<ApprissInmateItem>
    /**
     * Sent with the charges request and forwarded to the notifications screen.
     */
    lateinit var stage : String

    override fun onViewInflated()
    {
        // This indicator is stopped only inside the parseCharges callbacks, after the charges
        // request finishes or fails.
        mAct.startLoading()
        setHasOptionsMenu(true)

        // A missing "usePhotos" argument counts as false, which hides the carousel.
        val usePhotos = if (arguments["usePhotos"] != null) arguments["usePhotos"] as Boolean else false
        // Read from arguments on every pass, so arrow navigation, which rewrites this key before
        // calling onViewInflated, shows the newly chosen inmate.
        inmate = arguments["inmate"] as ApprissInmateItem
        inmatesList = arguments["inmates"] as Vector<ApprissInmateItem>
        val inmateName = findViewById<TextView>(R.id.inmate_name)

        inmateName.text = inmate.title

        inmateContent = findViewById(R.id.inmate_detail)
        seekBar = findViewById(R.id.font_slider)

        stage = arguments["apprissStage"] as String

        // The first render holds only the inmate content; the charges are appended once
        // parseCharges receives them.
        inmateContent.loadData(inmate.content!!, "text/html; charset=utf-8", "utf-8")

        val carousel = findViewById<CarouselView>(R.id.inmate_carousel)
        mAct.setCarouselRatio(carousel, 0.3)
        if (!usePhotos)
            carousel.visibility = View.GONE
        else
        {
            val list = ArrayList<CarouselItem>()
            // Each image becomes one carousel item built from its large and small URLs.
            for (photo in inmate.images)
                list.add(CarouselItem(photo.large, photo.small))
            carousel.setList(list)
        }

        inmateContent.setBackgroundColor(Color.TRANSPARENT)

        // Button for registering for Appriss notifications
        register = findViewById(R.id.extra_button)
        mAct.updateBGToAppColor(register)
        register.text = "Notify Me of Status Change"

        // A new listener is attached on each onViewInflated pass, replacing the previous one.
        register.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View)
            {
                // Checks run in order: no connection shows a toast, then a custody status
                // containing "OUT" or "TRANSFERRED" shows a denial dialog, and otherwise the
                // notifications screen opens. A null status falls through to the last case.
                if (!mAct.networkCoordinator.checkInternet())
                    // No current internet connection
                    mAct.displayToast("There seems to be a problem with your internet connection")
                else if (inmate.custodyStatus?.contains("OUT") == true || inmate.custodyStatus?.contains("TRANSFERRED") == true)
                    OCVDialog.createAlertDialog(mAct, resources.getString(R.string.deny_notifications_title), resources.getString(R.string.deny_notifications_desc))
                else
                {
                    // Mostly forwards this fragment's own arguments; "inmate" reflects the latest
                    // arrow navigation because the handlers write it back.
                    val frag = InmateNotificationsFragment.newInstance(mAct, OCVArgs(SerialPair("inmate", arguments["inmate"] as Serializable?), SerialPair("apiKey", arguments["apiKey"] as Serializable?),
                            SerialPair("useSMS", arguments["useSMS"] as Serializable?), SerialPair("appriss",true as Serializable), SerialPair("classic", arguments["classic"] as Serializable?),
                            SerialPair("apprissStage", stage as Serializable), SerialPair("ads", extend as Serializable), SerialPair("extend", extend as Serializable)))

                    // When the notifications screen is popped, onViewInflated runs again, which
                    // restarts loading and refetches the charges.
                    mAct.fragmentCoordinator.addOnFragmentPoppedListener(object : Delegate
                    {
                        override fun execute()
                        {
                            onViewInflated()
                        }

                    }, frag)

                    mAct.fragmentCoordinator.newFragment(frag)
                }
            }

        })

        val detailBtn = findViewById<Button>(R.id.detail_button)
        detailBtn.visibility = View.GONE

        // Starts the asynchronous charges request; the rest of the screen is finished in its
        // callbacks.
        parseCharges()
    }

    fun parseCharges()
    {
        // Pairs for any Get parameters
        val pairs = arrayListOf(Pair("page", "1"))
        // Pair for api key override if key exists
        val xAPIOverride : String = if (arguments["apiKey"] != null) arguments["apiKey"] as String else ""

        // Create the network request
        mAct.apiCoordinator.GET("https://charges-api.example/dev/charges/" + inmate.entryID!!.id + "?agencyId=" +
            inmate.agencyID + "&siteId=" + inmate.siteID + "&stage=" + stage + "&appId=", object : ReturnDelegate<String>
        {
            // Receive the response from the request
            override fun receive(v: String?)
            {
                // A null reply or a reply of exactly "{}" takes the error path.
                if (v == null || v.equals("{}"))
                {
                    error(v)
                    return
                }

                // Keeps only the span from the first '<' to the last '>', dropping anything around
                // the HTML. A reply with no such span is handled like a failed request.
                if (v.indexOf("<") < 0 || v.lastIndexOf(">") < v.indexOf("<"))
                {
                    error(v)
                    return
                }
                // IntRange makes both ends inclusive: for "x<p>a</p>y", the first '<' is at 1 and
                // the last '>' at 8, giving "<p>a</p>".
                charges = v!!.substring(IntRange(v.indexOf("<"), v.lastIndexOf(">")))

                // Cache the charges
                mAct.transactionCoordinator.cache("charges", "inmate " + inmate.inmateID, charges)

                // Display interface elements
                mAct.runOnUiThread(object : Runnable{
                    override fun run()
                    {
                        // View changes are posted with runOnUiThread; arrows and slider are set up
                        // only after content plus charges are shown.
                        inmateContent.loadData(inmate.content + charges, "text/html; charset=utf-8", "utf-8")
                        mAct.stopLoading()
                        setupArrowsAndSeekBar()
                    }
                })
            }

            // Receive the error from the request
            override fun error(v: String?)
            {
                // On error the charges are set to empty, so the WebView shows the inmate content
                // alone. If that path itself throws, loading stops and a snackbar offers a retry.
                try
                {
                    charges = ""

                    mAct.displayToast("Error getting charges")
                    mAct.runOnUiThread(object : Runnable{
                        override fun run()
                        {
                            inmateContent.loadData(inmate.content + charges, "text/html; charset=utf-8", "utf-8")
                            mAct.stopLoading()
                            setupArrowsAndSeekBar()
                        }
                    })
                }
                catch (e : Exception)
                {
                    mAct.runOnUiThread(object : Runnable{
                        override fun run()
                        {
                            mAct.stopLoading()
                        }
                    })

                    mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", OCVSnackbarPackage("Retry", object : Delegate
                    {
                        override fun execute()
                        {
                            // Retry restarts the indicator before calling parseCharges again,
                            // because the callbacks are what stop it.
                            mAct.startLoading()
                            parseCharges()
                        }
                    }))

                    // Logs the raw reply or error text that led here.
                    OCVLog.e("OCV - Critical Error", v)
                }
            }
        }, Pair("x-api-key", xAPIOverride), pairs, arguments["appIDOverride"] as String?)
    }

    fun setupArrowsAndSeekBar()
    {
        // Re-enables the controls that the arrow handlers disable.
        seekBar.isClickable = true
        register.isClickable = true

        // Set click listeners for advancing the list
        val last = findViewById<RelativeLayout>(R.id.last_container)
        val next = findViewById<RelativeLayout>(R.id.next_container)

        last.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                // Blanks the WebView and calls cancelTasks before switching inmates.
                inmateContent.loadData("", "text/html; charset=utf-8", "utf-8")
                mAct.networkCoordinator.cancelTasks()

                // Adding size keeps the index non-negative so it wraps: with 5 inmates and index
                // 0, (5 + 0 - 1) % 5 = 4.
                inmate = inmatesList[(inmatesList.size + inmatesList.indexOf(inmate) - 1) % inmatesList.size]
                arguments["inmate"] = inmate
                arguments["title"] = (arguments["inmate"] as ApprissInmateItem).title
                mAct.setToolbar((arguments["inmate"] as ApprissInmateItem).title, null)

                onViewInflated()

                // Both arrows are cleared and the register button and slider disabled, so taps do
                // nothing until setupArrowsAndSeekBar runs again after the new load.
                next.setOnClickListener(null)
                last.setOnClickListener(null)

                register.isClickable = false
                seekBar.isClickable = false
            }
        })

        next.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                inmateContent.loadData("", "text/html; charset=utf-8", "utf-8")
                mAct.networkCoordinator.cancelTasks()

                // Wraps forward: with 5 inmates and index 4, (5 + 4 + 1) % 5 = 0.
                inmate = inmatesList[(inmatesList.size + inmatesList.indexOf(inmate) + 1) % inmatesList.size]
                arguments["inmate"] = inmate
                arguments["title"] = (arguments["inmate"] as ApprissInmateItem).title
                mAct.setToolbar((arguments["inmate"] as ApprissInmateItem).title, null)

                onViewInflated()

                next.setOnClickListener(null)
                last.setOnClickListener(null)

                register.isClickable = false
                seekBar.isClickable = false
            }
        })


        // Set the seek bar to change the font size
        seekBar.min = 12
        // The slider spans 12 to 36 and starts from the saved "textSize", or 14 if none is saved.
        seekBar.max = 36
        seekBar.progress = mAct.getPreferences().getInt("textSize", 14)
        seekBar.setOnProgressChangeListener(object : org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener
        {
            override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser : Boolean)
            {
                // Each change applies to the WebView at once and is saved under "textSize", so
                // later visits start at the same size.
                inmateContent.settings.defaultFontSize = value
                mAct.getPreferences().edit().putInt("textSize", value).apply()
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) { }

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) { }

        })
    }

    override fun onClick(view: View?)
    {
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Cancels both threads and tasks through the network coordinator when the fragment is
        // destroyed.
        mAct.networkCoordinator.cancelThreads()
        mAct.networkCoordinator.cancelTasks()
    }

    override fun setLayoutID()
    {
        layoutID = R.layout.inmate_detail
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        super.onCreateOptionsMenu(menu, inflater)
        val value = TypedValue()
        // Resolves the theme's foregroundColor so the menu icons are tinted to match.
        mAct.theme.resolveAttribute(R.attr.foregroundColor, value, true)
        val color = value.data
        MaterialMenuInflater.with(context).setDefaultColor(color).inflate(R.menu.menu_inmates, menu)

        menu.findItem(R.id.menu_inmates_share).setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener
        {
            override fun onMenuItemClick(item: MenuItem): Boolean
            {
                if (item.itemId == R.id.menu_inmates_share)
                {
                    // The format writes the full English month name, day and year, then "at" and a
                    // 24-hour time.
                    val formatter = SimpleDateFormat("MMMM dd, yyyy 'at' HH:mm:ss", Locale.ENGLISH)

                    if (!mAct.isNullOrEmpty(inmate.title))
                    {
                        val timeStamp = Calendar.getInstance()
                        // date.sec is in seconds and is multiplied by 1000 for milliseconds; a
                        // missing date throws here.
                        timeStamp.timeInMillis = inmate.date!!.sec!! * 1000
                        val date = formatter.format(timeStamp.time)
                        // The share text is the date, a blank line, then the inmate content with
                        // its HTML converted to plain text.
                        mAct.share(inmate.title, date + "\n" + "\n" + Html.fromHtml(inmate.content).toString())

                        // A one-slot array lets the download delegate hand its bitmap to the
                        // second delegate, which reads bitmap[0].
                        val bitmap = arrayOfNulls<Bitmap>(1)
                        mAct.networkCoordinator.runAsync(null, object : Delegate
                        {
                            override fun execute()
                            {
                                try
                                {
                                    // With no images, indexing [0] throws; the catch only logs it.
                                    val url = URL(inmate.images[0].large)
                                    bitmap[0] = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                                    Log.d("Image Download Success", "Inmate Search image saved")
                                }
                                catch (e: Exception)
                                {
                                    Log.e("Image Download Failed", e.toString());
                                }
                            }
                        }, object : Delegate
                        {
                            override fun execute()
                            {
                                // Returns with no toast and no save when the inmate has no images.
                                if (inmate.images.isEmpty())
                                    return
                                mAct.displayToast("Image saved successfully.")
                                // Saves to the device gallery, using the trimmed large-image URL
                                // as the title.
                                MediaStore.Images.Media.insertImage(
                                    mAct.getContentResolver(),
                                    bitmap[0],
                                    inmate.images[0].large!!.trim(),
                                    "Downloaded from inmateSearch"
                                )
                            }
                        })
                    }
                    else
                        mAct.displayToast("Nothing to share")
                }
                // Returns true for every click, so the click counts as handled.
                return true
            }
        })
    }

    companion object
    {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment
        {
            val fragment: BaseFragment = ApprissVineDetailFragment()
            fragment.setCoordinatorAct(activity)

            // The OCVArgs are stored serialized in the Bundle under the key "args".
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)

            return fragment
        }
    }
}
