/*
 * Runs a step-by-step overdose response guide inside one fragment, swapping a layout into
 * frameLayout for each step and wiring that layout's buttons to the next setup method.
 * onViewInflated must run first: it reads the NarcanFeed colors, creates the metronome and alarm
 * players, and starts the text-to-speech engine, and every step method relies on all three. Three
 * CPR steps share one two-minute CountDownTimer budget by passing the remaining minutes and
 * seconds forward, keeping the running timer in currentCountDownTimer. When a timer finishes, the
 * sounds stop, the alarm loops, and the reevaluate step is shown. The silenceBack flag on the
 * activity is set true while the guide is open and cleared just before the fragment asks the
 * activity to go back.
 */
package com.norvario.core.features.narcan

import android.graphics.Color
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.features.form.FormFragment
import com.norvario.core.features.page.PageFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.Manifest
import com.norvario.core.models.NarcanFeed
import com.norvario.core.runners.ManifestActionRunner
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

import java.io.Serializable
import java.util.Locale

/**
 * Clicks are handled by lambdas set in each setup method; the interface method onClick is empty.
 */
class NarcanHelpFragment : OCVFragment(), View.OnClickListener {

    /**
     * Found lazily on first access, so it must not be read before the fragment layout is inflated.
     * It is tinted with the manifest's primary color in onViewInflated.
     */
    val constraintLayout: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.narcan_help_toolbar) }
    /**
     * Host for the current step: each setup method clears it and inflates its own layout into it.
     * Because only one step's views exist at a time, every step can look up shared IDs such as
     * narcan_help_title without clashing.
     */
    val frameLayout: FrameLayout by lazy { findViewById<FrameLayout>(R.id.narcan_help_frame) }
    /**
     * Supplies backgroundHex and textHex for every step; each setup method dereferences it with
     * !!, so it must be set before the first step is built.
     */
    var data: NarcanFeed? = null
    /**
     * Created once and shared by both CPR steps; it is paused rather than stopped, so the next
     * start resumes from the same spot.
     */
    private var mPlayerMetronome: MediaPlayer? = null
    private var mPlayerAlert: MediaPlayer? = null
    /**
     * Holds the most recently started CPR timer so the exit dialog and onDestroy can cancel it.
     * Step handlers cancel their own timer before building the next step, so only one timer counts
     * down at a time.
     */
    var currentCountDownTimer: CountDownTimer? = null
    /**
     * Assigned in onViewInflated; only onDestroy checks isInitialized, so every other use assumes
     * onViewInflated has already run.
     */
    lateinit var textToSpeech: TextToSpeech

    /**
     * Shows loading, fills the shared fields, sets up the toolbar and colors, builds the first
     * step, then hides loading. The text-to-speech engine initializes asynchronously, so the first
     * step can appear before the engine is ready.
     */
    override fun onViewInflated() {
        mAct.startLoading()

        // Set required fields
        data = arguments!!["data"] as NarcanFeed?
        mPlayerMetronome = MediaPlayer.create(context, R.raw.cpr_metronome)
        // MediaPlayer.create returns a prepared player, so later code can call start directly
        // without prepare.
        mPlayerAlert = MediaPlayer.create(context, R.raw.narcan_alarm)
        (activity as ManifestActivity).silenceBack = true

        // Setup text to speech
        textToSpeech = TextToSpeech(
            context
        ) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // The language is set only inside the init callback and only on SUCCESS, because
                // the engine takes no settings before it reports ready.
                val result = textToSpeech.setLanguage(Locale.ENGLISH)
                // An unsupported or missing language is only logged; later speak calls are still
                // made.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "The language is not supported!")
                } else {
                    Log.i("TTS", "Language supported")
                }
                Log.i("TTS", "Initialization success")
            } else {
                // On failure the user sees a toast, and the guide keeps working without speech.
                Toast.makeText(context, "Test to speech initialization failed!", Toast.LENGTH_SHORT).show()
            }
        }

        // Setup listeners for toolbar
        val homeIcon = findViewById<ImageView>(R.id.narcan_home_icon)
        val infoIcon = findViewById<ImageView>(R.id.narcan_info_icon)
        // Both icons take the activity's nav bar text color so they contrast with the toolbar
        // background set below.
        val textColor: Int = mAct.navBarTextColor
        // SRC_ATOP paints the color only where the icon has pixels, so the icon's shape is kept.
        homeIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
        infoIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
        // Home goes through the same confirm-exit path as the system back button; the Boolean
        // result is ignored.
        homeIcon.setOnClickListener { onBackPressed() }
        infoIcon.setOnClickListener {
            // Opens the disclaimer as a PageFragment pushed on top of this one, giving it a title
            // and a JSON feed URL.
            val args = OCVArgs(
                Pair<String, Serializable>("title", "Disclaimer"),
                Pair<String, Serializable>("feed", "https://cdn.example/apps/public/page_narcanDisclaimer.json"))
            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, args))
        }

        // Set the activity colors
        val manifest: Manifest = (mAct as ManifestActivity).getManifest()
        // Color.parseColor throws IllegalArgumentException for a malformed hex string, so the
        // manifest must provide one such as "#RRGGBB" or "#AARRGGBB".
        constraintLayout.setBackgroundColor(Color.parseColor(manifest.getPrimaryHex()))

        // Go to first screen
        setupPersonResponsive()
        // Hidden only after the first step is built, so a parse failure in that step would leave
        // loading shown.
        mAct.stopLoading()
    }

    /**
     * Empty; all clicks go to per-view lambdas.
     */
    override fun onClick(view: View?) {}

    /**
     * Always returns true, whatever the user chooses in the dialog. A confirmed exit cancels any
     * running CPR timer, so its onFinish cannot later start the alarm or rebuild the view.
     */
    override fun onBackPressed(): Boolean {
        OCVDialog.createConfirmExitDialog(mAct, object : ReturnDelegate<Boolean> {
            override fun receive(value: Boolean) {
                if (value) {
                    if (currentCountDownTimer != null) {
                        currentCountDownTimer?.cancel()
                    }
                }
            }
            override fun error(error: String) {}
        })
        return true
    }

    /**
     * First step. The top card leads to the get-EMS step, and the bottom card leads to monitoring
     * with the 911 button kept.
     */
    private fun setupPersonResponsive() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_person_responsive, frameLayout, true)
        val linearLayout = findViewById<LinearLayout>(R.id.narcan_help_linear)
        val topTextView = findViewById<AppCompatTextView>(R.id.narcan_button_top_text)
        val bottomTextView = findViewById<AppCompatTextView>(R.id.narcan_button_bottom_text)
        val topCardView = findViewById<CardView>(R.id.narcan_button_top)
        val bottomCardView = findViewById<CardView>(R.id.narcan_button_bottom)
        val title = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        topTextView.setBackgroundResource(R.color.narcan_red)
        bottomTextView.setBackgroundResource(R.color.narcan_red)
        title.setTextColor(Color.parseColor(data!!.textHex))
        topCardView.setOnClickListener() { view: View? -> setupGetEMS() }
        bottomCardView.setOnClickListener() { view: View? -> setupMonitor911(true) }
    }

    /**
     * call911 decides whether button 1 is wired to dial 911 or hidden. It is true only from the
     * first step and false from the breathing and reevaluate steps. The local constraintLayout
     * shadows the toolbar field.
     */
    private fun setupMonitor911(call911: Boolean) {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_monitor_911, frameLayout, true)
        val constraintLayout = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val oneButton = findViewById<Button>(R.id.narcan_button1)
        val twoButton = findViewById<Button>(R.id.narcan_button2)
        val threeButton = findViewById<Button>(R.id.narcan_button3)
        val title = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        constraintLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        title.setTextColor(Color.parseColor(data!!.textHex))
        if (call911) {
            oneButton.setOnClickListener() {view: View? ->  mAct.transactionCoordinator.call("911") }
        }
        else {
            // GONE rather than INVISIBLE, so the layout closes the gap left by the hidden button.
            oneButton.visibility = View.GONE
        }
        // Button 2 goes to the naloxone choice, and button 3 goes to location reporting.
        twoButton.setOnClickListener() { view: View? -> setupAdministerNaloxone() }
        threeButton.setOnClickListener() { view: View? -> setupReportLocation() }
    }

    /**
     * Both the top button and bottom button 2 go to the breathing check. Bottom button 1 dials 911
     * and stays on this step, so the user can continue afterwards.
     */
    private fun setupGetEMS() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_get_ems, frameLayout, true)
        val linearLayout = findViewById<LinearLayout>(R.id.narcan_help_linear)
        val topButton = findViewById<Button>(R.id.narcan_card_top_button)
        val bOneButton = findViewById<Button>(R.id.narcan_card_bottom_button1)
        val bTwoButton = findViewById<Button>(R.id.narcan_card_bottom_button2)
        val smallButton = findViewById<Button>(R.id.narcan_button1)
        val title = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        title.setTextColor(Color.parseColor(data!!.textHex))
        topButton.setOnClickListener() { view: View? -> setupPersonBreathing() }
        bOneButton.setOnClickListener() { view: View? -> mAct.transactionCoordinator.call("911") }
        bTwoButton.setOnClickListener() { view: View? -> setupPersonBreathing() }
        smallButton.setOnClickListener() { view: View? -> setupReportLocation() }
    }

    /**
     * Top card leads to the naloxone choice; the bottom card leads to monitoring with the 911
     * button hidden.
     */
    private fun setupPersonBreathing() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_person_breathing, frameLayout, true)
        val linearLayout = findViewById<LinearLayout>(R.id.narcan_help_linear)
        val topTextView = findViewById<AppCompatTextView>(R.id.narcan_button_top_text)
        val bottomTextView = findViewById<AppCompatTextView>(R.id.narcan_button_bottom_text)
        val topCardView = findViewById<CardView>(R.id.narcan_button_top)
        val bottomCardView = findViewById<CardView>(R.id.narcan_button_bottom)
        val smallButton = findViewById<Button>(R.id.narcan_button1)
        val title = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        topTextView.setBackgroundResource(R.color.narcan_red)
        bottomTextView.setBackgroundResource(R.color.narcan_red)
        title.setTextColor(Color.parseColor(data!!.textHex))
        topCardView.setOnClickListener() { view: View? -> setupAdministerNaloxone() }
        bottomCardView.setOnClickListener() { view: View? -> setupMonitor911(false) }
        smallButton.setOnClickListener() { view: View? -> setupReportLocation() }
    }

    /**
     * Offers nasal spray, auto-injector, or straight to CPR. Passing false to setupStartCPR
     * replaces its title to ask whether the user knows CPR.
     */
    private fun setupAdministerNaloxone() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_administer_naloxone, frameLayout, true)
        val linearLayout = findViewById<LinearLayout>(R.id.narcan_help_linear)
        val topTextView = findViewById<AppCompatTextView>(R.id.narcan_button_top_text)
        val middleTextView = findViewById<AppCompatTextView>(R.id.narcan_button_middle_text)
        val bottomTextView = findViewById<AppCompatTextView>(R.id.narcan_button_bottom_text)
        val topCardView = findViewById<CardView>(R.id.narcan_button_top)
        val middleCardView = findViewById<CardView>(R.id.narcan_button_middle)
        val bottomCardView = findViewById<CardView>(R.id.narcan_button_bottom)
        val smallButton = findViewById<Button>(R.id.narcan_button1)
        val title = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        topTextView.setBackgroundResource(R.color.narcan_red)
        middleTextView.setBackgroundResource(R.color.narcan_red)
        bottomTextView.setBackgroundResource(R.color.narcan_red)
        title.setTextColor(Color.parseColor(data!!.textHex))
        topCardView.setOnClickListener() { view: View? -> setupAdministerNasalSpray() }
        middleCardView.setOnClickListener() { view: View? -> setupAdministerAutoInjector() }
        bottomCardView.setOnClickListener() { view: View? -> setupStartCPR(false) }
        smallButton.setOnClickListener() { view: View? -> setupReportLocation() }
    }

    /**
     * Read-aloud step for nasal spray. isPlaying is a local captured by the click lambda, so it
     * starts false each time the step is built and is not shared with other steps.
     */
    private fun setupAdministerNasalSpray() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_administer_nasal_spray, frameLayout, true)
        val linearLayout = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val oneButton = findViewById<Button>(R.id.narcan_button1)
        val twoButton = findViewById<Button>(R.id.narcan_button2)
        val playButton = findViewById<ImageView>(R.id.narcan_play_button)
        val audioCard = findViewById<CardView>(R.id.narcan_audio_card)
        val textView1 = findViewById<TextView>(R.id.narcan_help_text1)
        val textView2 = findViewById<TextView>(R.id.narcan_help_text2)
        val textView3 = findViewById<TextView>(R.id.narcan_help_text3)
        val textView4 = findViewById<TextView>(R.id.narcan_help_text4)
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        textView1.setTextColor(Color.parseColor(data!!.textHex))
        textView2.setTextColor(Color.parseColor(data!!.textHex))
        textView3.setTextColor(Color.parseColor(data!!.textHex))
        textView4.setTextColor(Color.parseColor(data!!.textHex))
        playButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        var isPlaying = false
        audioCard.setOnClickListener() { v: View? ->
            if (!isPlaying) {
                isPlaying = true
                playButton.setImageResource(R.drawable.ic_baseline_stop_24px)
                // TextUtils.concat keeps any spans in the texts, and the blank lines between
                // paragraphs separate them when read aloud.
                val textToSpeechToSpeak = TextUtils.concat(textView1.getText(), "\n\n", textView2.getText(), "\n\n", textView3.getText(), "\n\n", textView4.getText())
                // QUEUE_FLUSH drops anything still queued, so a fresh tap always starts from the
                // first paragraph. ERROR means only that the request could not be queued.
                if (textToSpeech.speak(textToSpeechToSpeak, TextToSpeech.QUEUE_FLUSH, null, "Read Screen") == TextToSpeech.ERROR) {
                    Log.e("TTS", "Error converting text to speech!")
                }
            }
            else {
                isPlaying = false
                playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24px)
                textToSpeech.stop()
            }
        }
        // Speech is stopped before leaving so it does not keep reading over the next step. Passing
        // true keeps the CPR step's default title.
        oneButton.setOnClickListener() { view: View? -> textToSpeech.stop(); setupStartCPR(true) }
        twoButton.setOnClickListener() { view: View? -> textToSpeech.stop(); setupReportLocation() }
    }

    /**
     * Same read-aloud and navigation behavior as the nasal spray step, using the auto-injector
     * layout.
     */
    private fun setupAdministerAutoInjector() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_administer_injector, frameLayout, true)
        val linearLayout = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val oneButton = findViewById<Button>(R.id.narcan_button1)
        val twoButton = findViewById<Button>(R.id.narcan_button2)
        val playButton = findViewById<ImageView>(R.id.narcan_play_button)
        val audioCard = findViewById<CardView>(R.id.narcan_audio_card)
        val textView1 = findViewById<TextView>(R.id.narcan_help_text1)
        val textView2 = findViewById<TextView>(R.id.narcan_help_text2)
        val textView3 = findViewById<TextView>(R.id.narcan_help_text3)
        val textView4 = findViewById<TextView>(R.id.narcan_help_text4)
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        textView1.setTextColor(Color.parseColor(data!!.textHex))
        textView2.setTextColor(Color.parseColor(data!!.textHex))
        textView3.setTextColor(Color.parseColor(data!!.textHex))
        textView4.setTextColor(Color.parseColor(data!!.textHex))
        playButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        var isPlaying = false
        audioCard.setOnClickListener() { v: View? ->
            if (!isPlaying) {
                isPlaying = true
                playButton.setImageResource(R.drawable.ic_baseline_stop_24px)
                val textToSpeechToSpeak = TextUtils.concat(textView1.getText(), "\n\n", textView2.getText(), "\n\n", textView3.getText(), "\n\n", textView4.getText())
                if (textToSpeech.speak(textToSpeechToSpeak, TextToSpeech.QUEUE_FLUSH, null, "Read Screen") == TextToSpeech.ERROR) {
                    Log.e("TTS", "Error converting text to speech!")
                }
            }
            else {
                isPlaying = false
                playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24px)
                textToSpeech.stop()
            }
        }
        oneButton.setOnClickListener() { view: View? -> textToSpeech.stop(); setupStartCPR(true) }
        twoButton.setOnClickListener() { view: View? -> textToSpeech.stop(); setupReportLocation() }
    }

    /**
     * Starts a 120000 ms countdown that ticks each second. minutesLeft and secondsLeft are
     * captured vars updated on each tick, so the card handlers can pass the time left to the next
     * CPR step. Before the first tick they hold 2 and 0.
     */
    private fun setupStartCPR(administeredNaloxone: Boolean) {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_start_cpr, frameLayout, true)
        val linearLayout = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val title = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        val topTextView = findViewById<AppCompatTextView>(R.id.narcan_button_top_text)
        val bottomTextView = findViewById<AppCompatTextView>(R.id.narcan_button_bottom_text)
        val topCardView = findViewById<CardView>(R.id.narcan_button_top)
        val bottomCardView = findViewById<CardView>(R.id.narcan_button_bottom)
        val progressBar = findViewById<CircleProgressBar>(R.id.narcan_timer)
        val timerTextView = findViewById<AppCompatTextView>(R.id.narcan_timer_text)
        val smallButton = findViewById<Button>(R.id.narcan_button1)
        var minutesLeft = 2
        var secondsLeft = 0
        val countDownTimer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, 95400 ms left gives 95400 / 60000 = 1 minute and 95400 / 1000 % 60
                // = 35 seconds, shown as "1:35" (%02d pads 5 seconds to "05").
                minutesLeft = (millisUntilFinished / 60000).toInt()
                secondsLeft = (millisUntilFinished / 1000 % 60).toInt()
                timerTextView.text = String.format(Locale.US, "%d:%02d", minutesLeft, secondsLeft)
                // Remaining share of the two-minute cycle, in percent
                progressBar.setProgressAmount((millisUntilFinished / 1200).toFloat())
            }

            // Runs only if no handler cancelled this timer first. It stops the metronome and
            // speech, then loops the alarm while the reevaluate step is shown.
            override fun onFinish() {
                stopMetronome()
                stopTextToSpeech()
                startAlarm()
                setupReevaluate()
            }
        }.start()
        // Stored so a confirmed exit or onDestroy can cancel it after this step is replaced.
        currentCountDownTimer = countDownTimer
        // With true, the layout's own title is kept.
        if (!administeredNaloxone) {
            title.text = "It is time to start CPR.\n\nDo you know CPR?"
        }
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        topTextView.setBackgroundResource(R.color.narcan_red)
        bottomTextView.setBackgroundResource(R.color.narcan_red)
        title.setTextColor(Color.parseColor(data!!.textHex))
        // Each handler cancels this timer before the next step starts its own, so two timers never
        // run at once. Tapping at "1:35" passes 1 and 35, and the next step counts down 95000 ms.
        topCardView.setOnClickListener() { v: View? -> countDownTimer.cancel(); setupCPRHands(minutesLeft, secondsLeft) }
        bottomCardView.setOnClickListener() { v: View? -> countDownTimer.cancel(); setupCPRFull(minutesLeft, secondsLeft) }
        // Leaving for location reporting cancels the countdown, so the alarm will not fire from
        // this step.
        smallButton.setOnClickListener() { view: View? -> countDownTimer.cancel(); setupReportLocation() }
    }

    /**
     * Continues the CPR countdown from the time handed over by setupStartCPR. The duration is
     * (minutes * 60 + seconds) * 1000, so 1 and 35 give 95000 ms. The arithmetic is Int, which
     * holds this comfortably for values up to 2:00.
     */
    fun setupCPRHands(minutesRemaining: Int, secondsRemaining: Int) {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_cpr_hands, frameLayout, true)
        val linearLayout = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val oneButton = findViewById<Button>(R.id.narcan_button1)
        val twoButton = findViewById<Button>(R.id.narcan_button2)
        val playButton = findViewById<ImageView>(R.id.narcan_play_button)
        val audioCard = findViewById<CardView>(R.id.narcan_audio_card)
        val progressBar = findViewById<CircleProgressBar>(R.id.narcan_timer)
        val timerTextView = findViewById<AppCompatTextView>(R.id.narcan_timer_text)
        val title = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        val textView1 = findViewById<AppCompatTextView>(R.id.narcan_help_text1)
        val textView2 = findViewById<AppCompatTextView>(R.id.narcan_help_text2)
        val textView3 = findViewById<AppCompatTextView>(R.id.narcan_help_text3)
        val textView4 = findViewById<AppCompatTextView>(R.id.narcan_help_text4)
        val textView5 = findViewById<AppCompatTextView>(R.id.narcan_help_text5)
        val textView6 = findViewById<AppCompatTextView>(R.id.narcan_help_text6)
        val countDownTimer = object : CountDownTimer(((minutesRemaining * 60 + secondsRemaining) * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // These are locals, unlike in setupStartCPR, because this step hands no time
                // forward.
                val minutesLeft = (millisUntilFinished / 60000).toInt()
                val secondsLeft = (millisUntilFinished / 1000 % 60).toInt()
                timerTextView.text = String.format(Locale.US, "%d:%02d", minutesLeft, secondsLeft)
                // Remaining share of the two-minute cycle, in percent
                progressBar.setProgressAmount((millisUntilFinished / 1200).toFloat())
            }

            // Like setupStartCPR, this stops the metronome and speech and shows reevaluate with
            // the alarm looping.
            override fun onFinish() {
                stopMetronome()
                stopTextToSpeech()
                startAlarm()
                setupReevaluate()
            }
        }.start()
        currentCountDownTimer = countDownTimer
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        title.setTextColor(Color.parseColor(data!!.textHex))
        textView1.setTextColor(Color.parseColor(data!!.textHex))
        textView2.setTextColor(Color.parseColor(data!!.textHex))
        textView3.setTextColor(Color.parseColor(data!!.textHex))
        textView4.setTextColor(Color.parseColor(data!!.textHex))
        textView5.setTextColor(Color.parseColor(data!!.textHex))
        textView6.setTextColor(Color.parseColor(data!!.textHex))
        playButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        var isPlaying = false
        audioCard.setOnClickListener() { v: View? ->
            if (!isPlaying) {
                isPlaying = true
                playButton.setImageResource(R.drawable.ic_baseline_stop_24px)
                // The spoken text begins with the title. The last part comes from textView6's
                // contentDescription, not its visible text, so the layout's description is what
                // gets read.
                val textToSpeechToSpeak = TextUtils.concat(title.text,
                    "\n\n", textView1.text,
                    "\n\n", textView2.text,
                    "\n\n", textView3.text,
                    "\n\n", textView4.text,
                    "\n\n", textView5.text,
                    "\n\n", textView6.contentDescription)
                if (textToSpeech.speak(textToSpeechToSpeak, TextToSpeech.QUEUE_FLUSH, null, "Read Screen") == TextToSpeech.ERROR) {
                    Log.e("TTS", "Error converting text to speech!")
                }
            }
            else {
                isPlaying = false
                playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24px)
                textToSpeech.stop()
            }
        }
        // Toggles the metronome only; the countdown keeps running either way.
        oneButton.setOnClickListener() { view: View? -> playPauseMetronome() }
        // Cancels the countdown and silences all three sound sources before leaving. Each stop
        // helper checks isPlaying first, so calling it when nothing plays does nothing.
        twoButton.setOnClickListener() { view: View? -> countDownTimer.cancel(); stopMetronome(); stopAlarm(); stopTextToSpeech(); setupReportLocation() }
    }

    /**
     * Full-CPR version of setupCPRHands, with seven paragraphs and no title read aloud. It takes
     * the same remaining-time arguments and follows the same timer rules.
     */
    private fun setupCPRFull(minutesRemaining: Int, secondsRemaining: Int) {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_cpr_full, frameLayout, true)
        val linearLayout = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val oneButton = findViewById<Button>(R.id.narcan_button1)
        val twoButton = findViewById<Button>(R.id.narcan_button2)
        val playButton = findViewById<ImageView>(R.id.narcan_play_button)
        val audioCard = findViewById<CardView>(R.id.narcan_audio_card)
        val progressBar = findViewById<CircleProgressBar>(R.id.narcan_timer)
        val timerTextView = findViewById<AppCompatTextView>(R.id.narcan_timer_text)
        val textView1 = findViewById<AppCompatTextView>(R.id.narcan_help_text1)
        val textView2 = findViewById<AppCompatTextView>(R.id.narcan_help_text2)
        val textView3 = findViewById<AppCompatTextView>(R.id.narcan_help_text3)
        val textView4 = findViewById<AppCompatTextView>(R.id.narcan_help_text4)
        val textView5 = findViewById<AppCompatTextView>(R.id.narcan_help_text5)
        val textView6 = findViewById<AppCompatTextView>(R.id.narcan_help_text6)
        val textView7 = findViewById<AppCompatTextView>(R.id.narcan_help_text7)
        // For example, 0 and 40 give 40000 ms, so the timer shows "0:40" and the bar starts at
        // 40000 / 1200 = 33.
        val countDownTimer = object : CountDownTimer(((minutesRemaining * 60 + secondsRemaining) * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val minutesLeft = (millisUntilFinished / 60000).toInt()
                val secondsLeft = (millisUntilFinished / 1000 % 60).toInt()
                timerTextView.text = String.format(Locale.US, "%d:%02d", minutesLeft, secondsLeft)
                // Remaining share of the two-minute cycle, in percent
                progressBar.setProgressAmount((millisUntilFinished / 1200).toFloat())
            }

            override fun onFinish() {
                stopMetronome()
                stopTextToSpeech()
                startAlarm()
                setupReevaluate()
            }
        }.start()
        currentCountDownTimer = countDownTimer
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        textView1.setTextColor(Color.parseColor(data!!.textHex))
        textView2.setTextColor(Color.parseColor(data!!.textHex))
        textView3.setTextColor(Color.parseColor(data!!.textHex))
        textView4.setTextColor(Color.parseColor(data!!.textHex))
        textView5.setTextColor(Color.parseColor(data!!.textHex))
        textView6.setTextColor(Color.parseColor(data!!.textHex))
        textView7.setTextColor(Color.parseColor(data!!.textHex))
        playButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        var isPlaying = false
        audioCard.setOnClickListener() { v: View? ->
            if (!isPlaying) {
                isPlaying = true
                playButton.setImageResource(R.drawable.ic_baseline_stop_24px)
                // As in the hands step, the last paragraph is taken from textView7's
                // contentDescription, not its text.
                val textToSpeechToSpeak = TextUtils.concat(textView1.text,
                    "\n\n", textView2.text,
                    "\n\n", textView3.text,
                    "\n\n", textView4.text,
                    "\n\n", textView5.text,
                    "\n\n", textView6.text,
                    "\n\n", textView7.contentDescription)
                if (textToSpeech.speak(textToSpeechToSpeak, TextToSpeech.QUEUE_FLUSH, null, "Read Screen") == TextToSpeech.ERROR) {
                    Log.e("TTS", "Error converting text to speech!")
                }
            }
            else {
                isPlaying = false
                playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24px)
                textToSpeech.stop()
            }
        }
        oneButton.setOnClickListener() { view: View? -> playPauseMetronome() }
        twoButton.setOnClickListener() { view: View? -> countDownTimer.cancel(); stopMetronome(); stopAlarm(); stopTextToSpeech(); setupReportLocation() }
    }

    /**
     * Reached when any CPR countdown finishes, while the alarm is looping. Every exit stops the
     * alarm before building the next step.
     */
    fun setupReevaluate() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_reevaluate, frameLayout, true)
        val linearLayout = findViewById<LinearLayout>(R.id.narcan_help_linear)
        val topTextView = findViewById<AppCompatTextView>(R.id.narcan_button_top_text)
        val bottomTextView = findViewById<AppCompatTextView>(R.id.narcan_button_bottom_text)
        val topCardView = findViewById<CardView>(R.id.narcan_button_top)
        val bottomCardView = findViewById<CardView>(R.id.narcan_button_bottom)
        val smallButton = findViewById<Button>(R.id.narcan_button1)
        val title = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        topTextView.setBackgroundResource(R.color.narcan_red)
        bottomTextView.setBackgroundResource(R.color.narcan_red)
        title.setTextColor(Color.parseColor(data!!.textHex))
        topCardView.setOnClickListener() { view: View? -> stopAlarm(); setupAdministerNaloxone() }
        // Passing false hides the 911 button on the monitoring step.
        bottomCardView.setOnClickListener() { view: View? -> stopAlarm(); setupMonitor911(false) }
        smallButton.setOnClickListener() { view: View? -> stopAlarm(); setupReportLocation() }
    }

    /**
     * Button 1 opens the location form. Button 2 clears silenceBack and asks the activity to go
     * back, which leaves the guide.
     */
    private fun setupReportLocation() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_report_location, frameLayout, true)
        val linearLayout = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val oneButton = findViewById<Button>(R.id.narcan_button1)
        val twoButton = findViewById<Button>(R.id.narcan_button2)
        val title = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        title.setTextColor(Color.parseColor(data!!.textHex))
        oneButton.setOnClickListener() { view: View? -> reportLocationForm() }
        twoButton.setOnClickListener() { view: View? ->
            (mAct as ManifestActivity).silenceBack = false
            mAct.onBackPressed()
        }
    }

    /**
     * Builds a FormFragment from the manifest feature named by the feed's formID. It throws if the
     * manifest is null or has no such feature, because both are dereferenced with !!.
     */
    private fun reportLocationForm() {
        ManifestActionRunner.getInstance(mAct)
        val manifest: Manifest? = (mAct as ManifestActivity).getManifest()
        // Read again from arguments rather than from the data field, so this cast is non-null and
        // throws if the entry is missing.
        val feed: NarcanFeed = arguments!!["data"] as NarcanFeed
        val featureObject: FeatureObject? = manifest!!.getFeatures()[feed.formID]
        (mAct as ManifestActivity).silenceBack = true
        val args = OCVArgs(
            SerialPair("title", arguments!!["title"]),
            SerialPair("data", data as Serializable?),
            SerialPair("analyticsID", featureObject!!.analyticsName as Serializable?),
            SerialPair("form", featureObject.url as Serializable?),
            SerialPair("analyticsID", arguments!!["analyticsID"]),
            SerialPair("feed", arguments!!["feed"]))
        val formFragment: BaseFragment = FormFragment.newInstance(mAct, args)
        // The pop listener is registered before the form is pushed, so closing the form always
        // triggers returnToNarcanFragment.
        mAct.fragmentCoordinator.addOnFragmentPoppedListener(object : Delegate {
            override fun execute() {
                returnToNarcanFragment()
            }
        }, formFragment)
        mAct.fragmentCoordinator.newFragment(formFragment)
    }

    /**
     * Runs when the form is popped: it clears silenceBack, then calls the activity's back
     * handling.
     */
    private fun returnToNarcanFragment() {
        (mAct as ManifestActivity).silenceBack = false
        mAct.onBackPressed()
    }

    /**
     * Pausing keeps the playback position, so toggling again resumes mid-beat. Looping is set on
     * every start, which has no extra effect after the first time.
     */
    private fun playPauseMetronome() {
        if (mPlayerMetronome!!.isPlaying) {
            mPlayerMetronome!!.pause()
        }
        else {
            mPlayerMetronome!!.start()
            mPlayerMetronome!!.isLooping = true
        }
    }

    /**
     * Pauses rather than stops, so the player stays prepared for the next start without
     * re-preparing.
     */
    fun stopMetronome() {
        if (mPlayerMetronome!!.isPlaying) {
            mPlayerMetronome!!.pause()
        }
    }

    /**
     * Loops until stopAlarm pauses it. After a pause, the next start resumes from the paused
     * position.
     */
    fun startAlarm() {
        mPlayerAlert!!.start()
        mPlayerAlert!!.isLooping = true
    }

    /**
     * Called when leaving reevaluate, from the CPR exit buttons, and from lifecycle callbacks. It
     * does nothing if the alarm is silent.
     */
    private fun stopAlarm() {
        if (mPlayerAlert!!.isPlaying) {
            mPlayerAlert!!.pause()
        }
    }

    /**
     * The container layout holds the toolbar and frame that the lazy fields look up.
     */
    override fun setLayoutID() {
        layoutID = R.layout.narcan_help_frag
    }

    /**
     * Called from the timer finish paths, the CPR exit buttons, and onPause and onStop.
     */
    fun stopTextToSpeech() {
        // The engine is stopped only while it is speaking.
        if (textToSpeech.isSpeaking) {
            textToSpeech.stop()
        }
    }

    /**
     * Silences speech and both players when the fragment pauses. Running timers are not cancelled
     * here, so a countdown can still finish later and start the alarm.
     */
    override fun onPause() {
        stopTextToSpeech()
        stopMetronome()
        stopAlarm()
        super.onPause()
    }

    /**
     * Repeats the onPause silencing; each helper checks isPlaying first, so calling it twice does
     * no harm.
     */
    override fun onStop() {
        stopTextToSpeech()
        stopMetronome()
        stopAlarm()
        super.onStop()
    }

    /**
     * Cancelling the timer keeps onFinish from touching sounds or views after destruction. The
     * isInitialized check covers a fragment destroyed before onViewInflated assigned the engine.
     */
    override fun onDestroy() {
        currentCountDownTimer?.cancel()
        if (::textToSpeech.isInitialized) {
            textToSpeech.shutdown()
        }
        super.onDestroy()
    }

    companion object {

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val baseFragment: BaseFragment = NarcanHelpFragment()
            baseFragment.setCoordinatorAct(activity)
            val fragArgs = Bundle()
            fragArgs.putSerializable("args", args)
            baseFragment.setArguments(fragArgs)
            return baseFragment
        }
    }
}
