/*
 * Runs a survey or quiz one question at a time. A background thread passes the feed string to
 * SurveyQuizParser, and the delegate it returns prepares the questions before build binds the
 * first one and wires up the Next button and the text fields. Each bind hides every input view,
 * then shows only the one that fits the question type; for choice questions handleMulti fills the
 * RecyclerView with the answers in shuffled order. Pressing Next goes through nextButton, which
 * grades choice answers and may stay on the same question so the colors can be seen, and then
 * through progressNextQuestion, which either binds the next question title or replaces this
 * fragment with SurveyQuizResultFragment. The shared state (currentQuestion, list, nextQuestion,
 * clicked and questionCount) is changed both by these methods and by the adapter's click
 * listeners, so bind must run before anything reads currentQuestion or list.
 */
package com.norvario.core.features.survey_quiz

import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.PermissionCoordinator
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.SurveyQuiz
import com.norvario.core.parsers.SurveyQuizParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView

import kotlin.math.roundToInt

/**
 * A simple [BaseFragment] subclass.
 * Use the [SurveyQuizFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class SurveyQuizFragment : OCVFragment() {

    /**
     * The first parsed survey. When randomizing, randomizeQuestions replaces its questions map
     * with a chosen subset and sets its firstQuestion.
     */
    private lateinit var surveyquiz: SurveyQuiz
    private lateinit var recyclerView: RecyclerView
    /**
     * While true, the option click listeners in handleMulti ignore taps. handleMulti resets it to
     * false for each choice question, and nextButton sets it to true once grading starts.
     */
    var clicked = false
    private lateinit var next: Button
    private lateinit var shortAnswer: EditText
    private lateinit var longAnswer: EditText
    /**
     * Question lookup keyed by title. The delegate copies each map key into the question's title,
     * so bind, nextQuestion and defaultResultQuestion all use the same keys.
     */
    private lateinit var questions: HashMap<String, SurveyQuiz.Question>
    private lateinit var subtypes: ArrayList<String>
    private lateinit var currentQuestion: SurveyQuiz.Question
    /**
     * One-based number of the question about to be bound. bind shows it and then increments it, so
     * with 5 questions the first bind shows "1 of 5" and leaves the value at 2.
     */
    private var questionCount: Int = 1
    private lateinit var fadeInAnim: Animation
    private lateinit var fadeOutAnim: Animation
    /**
     * Title of the question to bind after this one. An empty string leads to the results screen,
     * and bind resets it for every question.
     */
    private lateinit var nextQuestion: String
    private lateinit var progressBar: ProgressBar
    private lateinit var scrollview: NestedScrollView
    private lateinit var progressBox: RelativeLayout
     /**
      * Answers of the current choice question in shuffled adapter order. nextButton reads entries
      * and view holders at the same positions, so the two must stay aligned.
      */
     lateinit var list: Vector<SurveyQuiz.Answer>
    private lateinit var linearlayout: LinearLayout

    /**
     * Called when the view is inflated and ready to begin.
     */
    override fun onViewInflated() {
        // Loading starts here and is stopped only at the end of build. The parse error paths pop
        // the fragment instead.
        mAct.permissionCoordinator.requestPermission(PermissionCoordinator.WRITE_STORAGE)
        mAct.startLoading()

        recyclerView = findViewById(R.id.button_box)
        next = findViewById(R.id.next)
        shortAnswer = findViewById(R.id.section_text_field_small)
        longAnswer = findViewById(R.id.section_text_field_large)
        progressBar = findViewById(R.id.progress_bar)
        progressBox = findViewById(R.id.progress_box)
        scrollview = findViewById(R.id.surveyquiz_scrollview)
        linearlayout = findViewById(R.id.linear_layout)
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        // Parsing runs off the main thread at background priority. The thread is handed to the
        // network coordinator after it starts.
        val thread = Thread(Runnable {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            parseSurveyQuiz()
        })
        thread.start()
        mAct.networkCoordinator.addThread(thread)
    }

    /**
     * Parses the [String] feed which results in a surveyquiz object [SurveyQuizParser]
     */
    private fun parseSurveyQuiz() {
        val returnDelegate = object : ReturnDelegate<Vector<SurveyQuiz>> {
            override fun receive(value: Vector<SurveyQuiz>) {
                // An empty result vector, or a first survey with no questions, goes to error,
                // which pops this fragment and shows a toast.
                if (value.size > 0) {
                    surveyquiz = value.firstElement()
                    if (surveyquiz.questions.size > 0) {
                        subtypes = arguments["subtypes"] as ArrayList<String>
                        // Based on the subtype, change the answer type
                        if (subtypes.contains("quizSocial")) {
                            // quizSocial is checked first, so it wins when both subtypes are
                            // present. Both grading modes drop free-text questions before the map
                            // is copied into questionList.
                            surveyquiz.answerType = SurveyQuiz.AnswerType.SHOWEACHANSWER
                            removeFreeResponse(surveyquiz.questions)
                        } else if (subtypes.contains("quizSubmission")) {
                            surveyquiz.answerType = SurveyQuiz.AnswerType.SHOWRESULTS
                            removeFreeResponse(surveyquiz.questions)
                        }
                        if (value.size > 0) {
                            val questionList = Vector<SurveyQuiz.Question>()
                            // For every question, the destructured value shadows the delegate's
                            // value. Choice questions get their answers at each correctIndex
                            // flagged as correct; for example, correctIndex [0, 2] flags answers 0
                            // and 2.
                            for ((key, value) in surveyquiz.questions) {
                                if (value.type == SurveyQuiz.QuestionType.MULTICHOICE || value.type == SurveyQuiz.QuestionType.MULTISELECTION) {
                                    for (correctIndex in value.correctIndex) {
                                        value.answers[correctIndex].correct = true
                                    }
                                }
                                value.title = key
                                questionList.add(value)
                            }

                            // Shuffling needs at least two questions. When it runs,
                            // randomizeQuestions also rewrites firstQuestion and every answer's
                            // resultQuestion.
                            if (surveyquiz.randomizeQuestions && questionList.size > 1) {
                                surveyquiz.questions = randomizeQuestions(questionList, surveyquiz.randomQuestionCount)
                            } else {
                                progressBox.visibility = View.GONE // No header title needed if not randomizing
                            }
                            // Assigned after any replacement, so bind's counter and lookups see
                            // only the questions that were kept.
                            questions = surveyquiz.questions
                            build()
                        } else {
                            error("App - Feed", "No questions found!", "This feature had an issue, please leave a developer feedback!")
                        }
                    } else {
                        error("App - Feed", "No questions found!", "This feature had an issue, please leave a developer feedback!")
                    }
                } else {
                    error("App - Feed", "Error in parsing data or no data found!", "This feature had an issue, please leave a developer feedback!")
                }
            }

            // A parser failure leaves this screen and shows the parser's message as a toast.
            override fun error(error: String) {
                mAct.fragmentCoordinator.popBackStack()
                mAct.displayToast(error)
            }
        }
        // The raw feed string comes from the fragment arguments under the key "feed".
        SurveyQuizParser.parse(returnDelegate, arguments["feed"] as String)
    }

    /**
     * Method to initialize views and setup components
     */
     fun build() {
        // The start text is shown in a dialog unless it is exactly an empty string.
        popupDialog(surveyquiz.startText)
        // The first question is either the one named in the feed or the first pick made by
        // randomizeQuestions.
        bind(surveyquiz.firstQuestion)
        if (!surveyquiz.randomizeQuestions) progressBox.visibility = View.GONE
        next.setOnClickListener { nextButton() }
        // One watcher serves both text fields. Only one field is visible per question, so every
        // edit lands on currentQuestion.
        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The typed text is stored on the question so that bind can put it back into the
                // field if the same question is bound again.
                currentQuestion.content = s.toString()
                // Non-empty text counts as answered. Setting result to true makes nextButton skip
                // grading and move straight on. Clearing the text resets result to null and hides
                // Next again.
                if (s.toString() != "") {
                    nextQuestion = currentQuestion.defaultResultQuestion
                    if (next.visibility == View.GONE) displayNext()
                    currentQuestion.result = true
                } else {
                    hideNext()
                    currentQuestion.result = null
                }
                clicked = true
            }
        }

        // On Done, only the keyboard is hidden. Returning false lets the field's default action
        // handling continue.
        shortAnswer.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mAct.hideKeyboard()
            }
            false
        })

        // The watchers are attached after the first bind, so restoring text during that bind does
        // not fire them.
        shortAnswer.addTextChangedListener(watcher)
        longAnswer.addTextChangedListener(watcher)
        // Ends the loading state begun in onViewInflated, once the first question is on screen.
        mAct.stopLoading()
    }

    /**
     * The global bind of the question.
     */
    fun bind(questionString: String) {
        recyclerView.isFocusable = false
        // The progress bar is animated only when randomizing. It uses questionCount before the
        // increment at the end of bind, so the first of 4 questions animates to 25.
        if (surveyquiz.randomizeQuestions) {
            val progressAnim = ObjectAnimator.ofInt(progressBar, "progress", calculateProgress())
            progressAnim.duration = 300
            progressAnim.start()
        }

        /*
            Dereferencing views
         */
        val image: ImageView = findViewById(R.id.imageHolder)
        val imageCard: CardView = findViewById(R.id.imageCardView)
        val multiSelectMessage: TextView = findViewById(R.id.multiSelectMessage)
        val questionBox: TextView = findViewById(R.id.question)
        val questionCounter: TextView = findViewById(R.id.questionCounter)
        // The counter shows the running number against the size of the final questions map, not
        // the original feed.
        questionCounter.text = "${questionCount} of ${questions.size}"
        // Validate that the question in the feed can be bound
        if (questions.containsKey(questionString)) {
            // Cleared so that a target chosen for the previous question cannot carry over to this
            // one.
            nextQuestion = ""
            currentQuestion = questions.getValue(questionString)
            if (currentQuestion.isRequired) {
                questionBox.text = currentQuestion.text
            } else {
                questionBox.text = currentQuestion.text
            }
            // An empty image URL hides the image card; any other value is loaded into it with
            // Glide.
            if (currentQuestion.imageURL != "") {
                Glide.with(mAct).load(currentQuestion.imageURL).into(image)
                imageCard.visibility = View.VISIBLE
            } else {
                imageCard.visibility = View.GONE
            }

            // All views must me first hidden and the viewIsNeeded
            multiSelectMessage.visibility = View.GONE
            recyclerView.visibility = View.GONE
            shortAnswer.visibility = View.GONE
            longAnswer.visibility = View.GONE
            // Next stays hidden until an answer is chosen or text is entered.
            next.visibility = View.GONE

            val appColor = CoordinatorActivity.appColor

            // Binds the input response type to the question with a switch case
            when (currentQuestion.type) {

                /**
                 * TODO
                 * Replace RecyclerView array adapter with a custom local one inside this case
                 */
                SurveyQuiz.QuestionType.MULTICHOICE, SurveyQuiz.QuestionType.MULTISELECTION -> {
                    // Only multi-selection questions show the hint that several answers may be
                    // picked.
                    if (currentQuestion.type == SurveyQuiz.QuestionType.MULTISELECTION) multiSelectMessage.visibility =
                        View.VISIBLE
                    handleMulti()
                }
                SurveyQuiz.QuestionType.SHORTANSWER -> {
                    // Putting back the stored content fires the shared watcher once it is
                    // attached, so non-empty restored text shows Next again, and an empty field
                    // resets result to null.
                    shortAnswer.text = SpannableStringBuilder(currentQuestion.content)
                    shortAnswer.visibility = View.VISIBLE
                }
                SurveyQuiz.QuestionType.LONGANSWER -> {
                    longAnswer.text = SpannableStringBuilder(currentQuestion.content)
                    longAnswer.visibility = View.VISIBLE
                }
                else -> error("App - Feed", "Survey/Quiz Has an invalid QuestionType", "This feature had an issue, please leave a developer feedback!")
            }
        } else {
            // A title that is not in the map, such as a stale target, ends the screen through
            // error.
            error("App - Feed", "Survey/Quiz Could not reach the next question in the feed", "This feature had an issue, please leave a developer feedback!")
        }
        // The counter advances on every bind, including the error paths.
        questionCount++
        scrollview.fullScroll(ScrollView.FOCUS_UP)
    }

// **
    // Handles the questions that have multiple choice with the ability to select multiple
    // or multiple single selection
    // */
    private fun handleMulti() {
        recyclerView.visibility = View.VISIBLE
        // Taps are unlocked for the new question, and the answers are reshuffled on each bind.
        clicked = false
        list = randomizeAnswers()
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The anonymous adapter reads the shared list, currentQuestion and nextQuestion directly
        // instead of holding its own copies.
        recyclerView .setAdapter(object : RecyclerView.Adapter<MultiChoiceViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewTypeInt: Int
            ): MultiChoiceViewHolder {
                // The view type is an ordinal of AnswerViewType, so it is turned back into the
                // enum to choose the rounded or square row layout.
                val viewType = AnswerViewType.values()[viewTypeInt]
                val layout: Int

                when (viewType) {
                    AnswerViewType.ROUND_TOP -> layout = R.layout.survey_quiz_multiple_choice_rounded_top
                    AnswerViewType.ROUND_BOTTOM -> layout = R.layout.survey_quiz_multiple_choice_rounded_bottom
                    else -> layout = R.layout.survey_quiz_multiple_choice
                }

                val itemView = LayoutInflater.from(mAct).inflate(layout, parent, false)
                return MultiChoiceViewHolder(itemView)
            }

            override fun getItemCount(): Int {
                return list.size
            }

            override fun onBindViewHolder(holder: MultiChoiceViewHolder, position: Int) {
                // The button label becomes Submit whenever a row is bound; nextButton changes it
                // back to Next when pressed.
                next.text = "Submit"
                // Re-applies the tint saved in this holder's status field.
                holder.colorBackground(holder.status)
                var answerSelected = list[position]
                holder.option.setOnClickListener {
                    if (!clicked) {
                        // Single choice: the target comes from the tapped answer. Every other
                        // marked answer is unmarked and reset to the plain tint before the tapped
                        // one is toggled. For example, with A marked, tapping B unmarks A and
                        // marks B; tapping B again leaves nothing marked and hides Next.
                        if (currentQuestion.type == SurveyQuiz.QuestionType.MULTICHOICE) {
                            nextQuestion = answerSelected.resultQuestion
                            for (index in 0 until itemCount) {
                                val answer = list[index]
                                if (answer.marked && answer != answerSelected) {
                                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(index)
                                    (viewHolder as MultiChoiceViewHolder).colorBackground("unshow")
                                    answer.marked = false
                                }
                            }

                            answerSelected.marked = !answerSelected.marked
                            if (answerSelected.marked) {
                                holder.colorBackground("selected")
                            } else {
                                holder.colorBackground("unshow")
                            }

                            if (answerSelected.marked) {
                                if (next.visibility == View.GONE) displayNext()
                            } else {
                                if (next.visibility == View.VISIBLE) hideNext()
                            }
                        } else {
                            // Multi selection always targets the default next question. allFalse
                            // checks the other answers only, so Next is shown or hidden only when
                            // this tap changes whether any answer is marked. For example, with A
                            // and B marked, unmarking A leaves Next visible.
                            nextQuestion = currentQuestion.defaultResultQuestion
                            var allFalse = true
                            for (answer in list) {
                                if (answer.marked && answer != answerSelected) {
                                    allFalse = false
                                }
                            }
                            answerSelected.marked = !answerSelected.marked
                            if (allFalse && answerSelected.marked) {
                                displayNext()
                            } else if (allFalse && !answerSelected.marked) hideNext()
                            if (answerSelected.marked) {
                                holder.colorBackground("selected")
                            } else {
                                holder.colorBackground("unshow")
                            }
                        }
                    }
                }
                // The row label is always refreshed from the answer at this position.
                holder.option.text = answerSelected.answerTitle
            }

            // The first row is ROUND_TOP, the last is ROUND_BOTTOM and the rows in between are
            // SQUARE. A single answer matches position 0 first and gets ROUND_TOP.
            override fun getItemViewType(position: Int): Int {
                return when (position) {
                    0 -> AnswerViewType.ROUND_TOP.ordinal
                    itemCount - 1 -> AnswerViewType.ROUND_BOTTOM.ordinal
                    else -> AnswerViewType.SQUARE.ordinal
                }
            }
        })
    }

    private fun calculateProgress(): Int {
        // Percentage rounded to the nearest whole number; for example, question 2 of 3 gives
        // 66.67, which rounds to 67.
        return ((questionCount * 100.0) / questions.size).roundToInt()
    }

    private fun popupDialog(text: String?) {
        if (text != "") {
            // The text is inflated into the survey dialog layout and shown with an empty title.
            val scrollView: ScrollView = LayoutInflater.from(mAct)
                .inflate(R.layout.dialog_layout_survey_quiz, null, false) as ScrollView
            val textView: AppCompatTextView = scrollView.findViewById(R.id.dialog_text)
            textView.text = text
            OCVDialog.createDialog(mAct, "", scrollView)
        }
    }

    /**
     * Copies the answers, then repeatedly moves a random remaining entry into the output until
     * none are left. With 3 answers it picks from 3, then from 2, then takes the last. The
     * question's own answers list keeps its order, but the Answer objects are shared, so marked
     * flags set through list show on the question.
     */
    private fun randomizeAnswers(): Vector<SurveyQuiz.Answer> {
        val inputList: Vector<SurveyQuiz.Answer> = Vector()
        inputList.addAll(currentQuestion.answers)
        val outputList: Vector<SurveyQuiz.Answer> = Vector()

        var count = inputList.size - 1
        while (count >= 0) {
            var choice = 0
            if (count != 0) {
                // Math.random() falls in [0, 1), so scaling by count + 1 and truncating gives an
                // index from 0 to count.
                choice = ((Math.random() * (count + 1))).toInt()
            }
            outputList.add(inputList.elementAt(choice))
            inputList.removeAt(choice)
            count--
        }
        return outputList
    }


    /**
     * Accepts a question list
     * And it pairs the questions with each other
     * With a default result question on what is the next question
     */
    private fun randomizeQuestions(
        questionList: Vector<SurveyQuiz.Question>,
        randomQuestionCount: Int
    ): HashMap<String, SurveyQuiz.Question> {
        // Creates a work amount and a result amount
        val inputList: Vector<SurveyQuiz.Question> = Vector()
        inputList.addAll(questionList)
        val outputList: Vector<SurveyQuiz.Question> = Vector()

        val result: HashMap<String, SurveyQuiz.Question> = HashMap()


        // A count between 1 and the list size picks that many questions; zero, a negative number
        // or anything too large keeps them all.
        val questionAmount = if (randomQuestionCount > 0 && randomQuestionCount <= questionList.size)
            randomQuestionCount else questionList.size

        var count = inputList.size - 1
        // The loop runs questionAmount times. For example, with 10 questions and a count of 4,
        // limit is 6 and count runs from 9 down to 6.
        val limit = inputList.size - questionAmount

        /**
         * Randomized based on the amount of question that will be included
         */
        while (count >= limit) {
            // Picks uniformly among the count + 1 questions still in inputList.
            var choice = 0
            if (count != 0) {
                choice = ((Math.random() * (count + 1))).toInt()
            }
            // Remove the chosen one and adds it to the result list
            outputList.add(inputList.elementAt(choice))
            inputList.removeAt(choice)
            count--
        }

        // Adds the default result question that way the known order is linked to the questions
        surveyquiz.firstQuestion = outputList.firstElement().title

        // Chains the shuffled order: each question points to the next title and the last points to
        // an empty string, which leads to results. Every answer's resultQuestion is overwritten as
        // well. For example, the order C, A, B gives C to A, A to B, and B to results.
        for (q in 0 until outputList.size) {
            val currentQuestion = outputList[q]
            if (q != outputList.size - 1) {
                currentQuestion.defaultResultQuestion = outputList[q + 1].title
            } else {
                currentQuestion.defaultResultQuestion = ""
            }
            for (answer in currentQuestion.answers) {
                answer.resultQuestion = currentQuestion.defaultResultQuestion
            }
            // Questions that were not picked are left out of the returned map, so questions.size
            // then counts only the chosen ones.
            result[currentQuestion.title] = currentQuestion
        }
        return result
    }


    /**
     * Removes the short and long answer when present (questions that can not be graded)
     */
    private fun removeFreeResponse(questions: HashMap<String, SurveyQuiz.Question>) {
        // Removing entries through the iterator allows deletion during the walk, where removing
        // from the map directly would throw ConcurrentModificationException.
        val iterator = questions.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value.type == SurveyQuiz.QuestionType.SHORTANSWER || entry.value.type == SurveyQuiz.QuestionType.LONGANSWER)
                iterator.remove()
        }
    }


    /**
     * Methods to display or hide the next button with an animation
     */
    fun displayNext() {
        // No visibility check is made here; callers decide when fading in is needed.
        next.startAnimation(fadeInAnim)
        next.visibility = View.VISIBLE
    }

    fun hideNext() {
        // Fading out happens only from the visible state, so repeated calls do nothing.
        if (next.visibility == View.VISIBLE) {
            next.startAnimation(fadeOutAnim)
            next.visibility = View.GONE
        }
    }

    private fun nextButton() {
        next.text = "Next"
        // A null result means a choice question that has not been graded yet. Text questions
        // already have a result from the watcher and go straight to progressNextQuestion.
        if (currentQuestion.result == null) {
            // Locks the answer rows so the graded selection cannot change.
            clicked = true
            when (currentQuestion.type) {
                SurveyQuiz.QuestionType.MULTICHOICE -> {
                    // The result starts true and becomes false if any wrong answer is marked; such
                    // an answer also shows its popup in every mode. With SHOWEACHANSWER, correct
                    // rows are tinted and the screen stays put, so the next press finds a non-null
                    // result and moves on.
                    currentQuestion.result = true
                    for (position in list.indices) {
                        val answer = list[position]
                        val viewHolder =
                            recyclerView.findViewHolderForAdapterPosition(position) as MultiChoiceViewHolder
                        var color = ""
                        if (answer.correct) {
                            if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER) {
                                color = "correct"
                                if (answer.marked) popupDialog(answer.answerPopup)
                            }
                        } else if (!answer.correct && answer.marked) {
                            popupDialog(answer.answerPopup)
                            color = "incorrect"
                            currentQuestion.result = false
                        }
                        if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER && color != "") {
                            viewHolder.colorBackground(color)
                        }
                    }
                    if (surveyquiz.answerType != SurveyQuiz.AnswerType.SHOWEACHANSWER) progressNextQuestion()
                }
                SurveyQuiz.QuestionType.MULTISELECTION -> {
                    // The result is false if a wrong answer is marked or a correct one is missed.
                    // For example, with correct answers {A, C} and marked answers {A, B}, B is
                    // wrong and C is missed. No popups are shown for multi selection.
                    currentQuestion.result = true
                    for (position in list.indices) {
                        val answer = list[position]
                        val viewHolder =
                            recyclerView.findViewHolderForAdapterPosition(position) as MultiChoiceViewHolder
                        if (answer.correct && answer.marked) {
                            if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER) viewHolder.colorBackground(
                                "correct"
                            )
                        } else if (!answer.correct && answer.marked || answer.correct && !answer.marked) {
                            if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER) viewHolder.colorBackground(
                                "incorrect"
                            )
                            currentQuestion.result = false
                        }
                    }
                    if (surveyquiz.answerType != SurveyQuiz.AnswerType.SHOWEACHANSWER) progressNextQuestion()
                }
                else -> {}
            }
        } else progressNextQuestion()
    }


    /**
     * Error handling
     */
    private fun error(logType: String, logcatMessage: String, toastMessage: String) {
        // Logs the message, leaves this screen and shows the user-facing toast.
        OCVLog.e(logType, logcatMessage)
        mAct.fragmentCoordinator.popBackStack()
        mAct.displayToast(toastMessage)
    }

    /**
     * Moves to the next question or leads to the results
     */
    private fun progressNextQuestion() {
        // The local copy is replaced by the chained default when randomizing. An empty target
        // means the last question has been answered.
        var nextQuestion = nextQuestion
        if (surveyquiz.randomizeQuestions) nextQuestion = currentQuestion.defaultResultQuestion
        if (nextQuestion != "") {
            bind(this.nextQuestion)
        } else {
            // This fragment is popped before the result fragment is pushed. The survey goes with
            // it, carrying each question's result flag, along with the original title, analytics
            // id, subtypes and feed.
            mAct.fragmentCoordinator.popBackStack()
            mAct.fragmentCoordinator.newFragment(
                SurveyQuizResultFragment.newInstance(
                    OCVArgs(
                        Pair("surveyquiz", surveyquiz),
                        Pair("title", arguments["title"]),
                        Pair("analyticsID", arguments["analyticsID"]),
                        Pair("subtypes", subtypes),
                        Pair("feed", arguments["feed"])
                    ), mAct
                )
            )
        }
    }

    /**
     * Initializes the layout to be used when the fragment is being loaded and created.
     */
    override fun setLayoutID() {
        layoutID = R.layout.survey_quiz_frag
    }

    /**
     * Method when the fragment allows a click to trigger and action
     * Not used
     */
    override fun onClick(v: View?) {
    }


    /**
     * A custom Array Adapter that binds and configures the multi button choice dynamic types
     */
    inner class MultiChoiceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var option: Button
        /**
         * The last status string applied, which onBindViewHolder re-applies when a row is bound
         * again.
         */
        var status = "unshow"
        lateinit var icon: MaterialIconView
        lateinit var container: ViewGroup

        override fun bindViews() {
            option = findViewById(R.id.option)
            icon = findViewById(R.id.material_icon)
            container = findViewById(R.id.container)
        }


        /**
         * Changes the colors based on the type of status
         *
         * @param statusIn selected - when selected but not submitted
         *                 unshow - default button template
         *                 correct - correct answer
         *                 incorrect - incorrect answer
         */
        fun colorBackground(statusIn: String) {
            /**
             * TODO
             * Change color with a union function for that specid color (from CoordinatorActivity)
             */
            status = statusIn
            // The status is saved before the switch, so an unrecognized string is kept without
            // changing the tint or icon.
            when (statusIn) {
                "selected" -> {
                    option.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#DCDFE4"))
                    icon.visibility = View.VISIBLE
                    icon.icon = MaterialDrawableBuilder.IconValue.CHECK
                }
                "unshow" -> {
                    // These are the fragment's resources, reachable because the holder is an inner
                    // class.
                    option.backgroundTintList = resources.getColorStateList(R.color.white)
                    icon.visibility = View.INVISIBLE
                }
                "correct" -> {
                    option.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#88DE85"))
                    icon.visibility = View.VISIBLE
                    icon.icon = MaterialDrawableBuilder.IconValue.CHECK
                }
                "incorrect" -> {
                    option.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FF8585"))
                    icon.visibility = View.VISIBLE
                    icon.icon = MaterialDrawableBuilder.IconValue.CLOSE
                }
                else -> {
                }
            }
        }
    }


    /**
     * The ordinal types of the custom view adapter when inflating the layout
     */
    enum class AnswerViewType {
        /**
         * The order matters because each entry's ordinal is the adapter view type, and values()
         * maps it back.
         */
        ROUND_TOP, SQUARE, ROUND_BOTTOM
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment [SurveyQuizFragment].
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment =
            SurveyQuizFragment().apply {
                setCoordinatorAct(activity)
                val bundle = Bundle()
                // The arguments are stored serialized under the key "args", which needs OCVArgs to
                // be Serializable for putSerializable to accept it.
                bundle.putSerializable("args", args)
                setArguments(bundle)
            }
    }
}
