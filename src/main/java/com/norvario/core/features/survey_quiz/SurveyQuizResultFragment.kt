/*
 * Shows the score screen after a survey quiz and lets the user exit, retake or share a screenshot
 * of it. onViewInflated binds the views, reads the SurveyQuiz passed in the arguments and calls
 * build, which counts answered and correct questions, wires the three buttons and hands the counts
 * to bind. Sharing first checks the storage write permission, then captures the window, saves it
 * to the media store and sends it with an ACTION_SEND intent. Retaking pops this fragment and
 * opens a new SurveyQuizFragment with the same quiz and forwarded arguments.
 */
package com.norvario.core.features.survey_quiz

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.SurveyQuiz
import com.norvario.core.utility.OCVArgs

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.core.content.ContextCompat

import java.io.File
import java.util.Calendar

class SurveyQuizResultFragment : OCVFragment() {

    /**
     * Set from the "surveyquiz" argument in onViewInflated and passed again, unchanged, when the
     * quiz is retaken.
     */
    private lateinit var surveyquiz : SurveyQuiz
    private lateinit var resultsTextView : AppCompatTextView
    private lateinit var exitquizButton : Button
    private lateinit var retakequizButton : Button
    private lateinit var shareButton : Button
    private lateinit var circularProgress : CircularProgressIndicator
    /**
     * fileName is rebuilt on every screenshot; dirPath is set once in onViewInflated and only
     * feeds the fallback file path.
     */
    private var fileName = ""
    private var dirPath = ""

    /**
     * Passed to takeScreenshot, which captures its root view, so the image is the whole window
     * rather than just this layout.
     */
    internal lateinit var holder : ConstraintLayout

    override fun onViewInflated() {
        // Loading starts here and is stopped at the end of build, once the buttons and score are
        // set.
        mAct.startLoading()
        mAct.hideKeyboard()
        holder = findViewById(R.id.holder)
        resultsTextView = findViewById(R.id.result_text)
        exitquizButton = findViewById(R.id.exit_quiz_button)
        // The span runs from 0 to 4, the length of "Exit"; changing the label means changing the
        // end index too.
        val content = SpannableString("Exit")
        content.setSpan(UnderlineSpan(), 0, 4, 0)
        exitquizButton.text = content
        retakequizButton = findViewById(R.id.retake_quiz_button)
        shareButton = findViewById(R.id.share_button)
        circularProgress = findViewById(R.id.result_progress_bar)
        // With a maximum of 100, the percentage from bind can be set as the progress directly.
        circularProgress.setMaxProgress(100.0)

        (arguments.get("surveyquiz") as SurveyQuiz).let {
            surveyquiz = it
        }

        dirPath = Environment.getExternalStorageDirectory().absolutePath + "/Pictures"

        // Installs a VM policy built with no checks, replacing whatever policy was in place
        // before.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        // Must run after the views and surveyquiz above are assigned, since build and bind read
        // them.
        build()
    }

    private fun build() {
        var total = 0
        var correct = 0
        for (entry in surveyquiz.questions.entries){
            val question = entry.value as SurveyQuiz.Question
            // Questions with a null result are left out of both counts; for 5 questions with one
            // unanswered and 3 right, total is 4 and correct is 3.
            if (question.result != null){
                total++
                if (question.result == true){
                    correct++
                }
            }
        }

        // Without the write permission, a dialog offers to ask for it; with it, the screenshot is
        // taken at once.
        shareButton.setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    mAct,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_DENIED
            ) {
                MaterialAlertDialogBuilder(mAct).setTitle(resources.getString(R.string.app_name))
                    .setMessage(resources.getString(R.string.app_name) + " " + resources.getString(R.string.survey_quiz_permissions))
                    .setPositiveButton("ALLOW"
                    ) { dialog, _ ->
                        dialog.dismiss()
                        // ALLOW asks for both write and read storage with request code 0; DENY
                        // only closes the dialog.
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ), 0
                        )
                    }.setNegativeButton("DENY"
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }.show()
            } else {
                takeScreenshot(holder)
            }
        }

        exitquizButton.setOnClickListener {
            mAct.fragmentCoordinator.popBackStack()
        }

        retakequizButton.setOnClickListener {
            // Popping first removes this result screen, so the new quiz fragment takes its place
            // instead of stacking above it.
            mAct.fragmentCoordinator.popBackStack()
            mAct.fragmentCoordinator.newFragment(SurveyQuizFragment.newInstance(
                OCVArgs(
                    Pair("surveyquiz", surveyquiz),
                    Pair("title", arguments.get("title")),
                    Pair("analyticsID", arguments.get("analyticsID")),
                    Pair("subtypes", arguments.get("subtypes")),
                    Pair("feed", arguments.get("feed")),
                ),
                mAct
            ))
        }

        bind(total, correct)
        mAct.stopLoading()
    }

    private fun bind(total : Int, correct : Int) {

        val completionText = findViewById<TextView>(R.id.completionText)
        completionText.text = surveyquiz.completionText

        // With NOSHOW the ring and the "correct/total" text are left as the layout has them; only
        // the completion text is set.
        if (surveyquiz.answerType != SurveyQuiz.AnswerType.NOSHOW) {
            // For 3 correct of 4 answered, progress is 3 * 100.0 / 4 = 75.0.
            val progress = (correct * 100.0) / total

            circularProgress.setCurrentProgress(progress)
            resultsTextView.text = "$correct/$total"
        }
    }

    internal fun takeScreenshot(v: View) {
        val now: Calendar = Calendar.getInstance()
        // The name joins the app_id string with the date and time fields read from the current
        // Calendar.
        fileName = "${resources.getString(R.string.app_id)}_" +
                "${now.get(Calendar.YEAR)}-${now.get(Calendar.MONTH)}-" +
                "${now.get(Calendar.DATE)}-${now.get(Calendar.HOUR_OF_DAY)}" +
                "${now.get(Calendar.MINUTE)}${now.get(Calendar.SECOND)}"
        val rootView = v.rootView
        // The cache is enabled only long enough to copy it; createBitmap makes a separate bitmap,
        // so turning the cache off afterwards leaves the copy intact.
        rootView.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(rootView.drawingCache)
        rootView.isDrawingCacheEnabled = false
        // insertImage returns the stored image's URI as a string, or null if the insert did not
        // succeed.
        val savedUrl = MediaStore.Images.Media.insertImage(mAct.getContentResolver(), bitmap, fileName, "screenshot of score for surveyquiz")

        // The link returned by insertImage is shared. This path, built from the same fileName, is
        // used only when no link is returned.
        val path = "$dirPath/$fileName.jpg"
        val imageURI = savedUrl?.let { Uri.parse(it) } ?: Uri.fromFile(File(path))

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI)
        shareIntent.type = "image/*"
        // The intent is started directly, without a chooser, so the system picks how to present
        // the share targets.
        startActivity(shareIntent)
    }

    override fun setLayoutID() {
        layoutID = R.layout.survey_quiz_result_frag
    }

    /**
     * Left empty because every button gets its own listener in build.
     */
    override fun onClick(v: View) {}

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs,
                        activity: CoordinatorActivity
        ): BaseFragment {
            // The OCVArgs are stored as a serializable under the key "args", and the coordinator
            // activity is attached before the fragment is returned.
            val baseFragment: BaseFragment = SurveyQuizResultFragment()
            baseFragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            baseFragment.setArguments(bundle)
            return baseFragment
        }
    }
}
