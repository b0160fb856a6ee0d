/*
 * Runs a question-by-question wellness quiz from a feed passed in the arguments. For each
 * question, bind() shows the text and a list of choice cards, and the click handlers set each
 * choice's checked flag and whether the Next button is unlocked. The Next (top) button sums the
 * scores of the checked choices into that question's slot and records the chosen titles as a
 * response. The Back (bottom) button clears the current slot and goes back one question. After the
 * last question, showResults() compares the total score with the feed's threshold, caches the
 * finished item at the front of the stored history and opens the detail screen in place of this
 * fragment.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.Html
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.WellnessCheckChoice
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.models.WellnessCheckQuestion
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import net.steamcrafted.materialiconlib.MaterialIconView
import java.io.Serializable
import java.util.Date
import java.util.Vector

class WellnessCheckQuizFragment : OCVFragment() {

    lateinit var data: WellnessCheckFeed
    lateinit var questions: List<WellnessCheckQuestion>
    var choices: Vector<WellnessCheckChoice> = Vector()
    private var adapter: BaseAdapter<WellnessCheckQuizHolder, WellnessCheckChoice>? = null
    var currentIndex = 0
    /**
     * Finished item handed to showResults(); its responses field points at
     * currentQuizItemResponses from onViewInflated() on.
     */
    val currentQuizItem = WellnessCheckFragment.WellnessCheckItem()
    /**
     * Holds one slot per question, indexed like questions; each slot stays null until that
     * question is submitted.
     */
    val currentQuizItemResponses = Vector<WellnessCheckFragment.WellnessCheckResponse?>()
    val questionTitle by lazy { findViewById<AppCompatTextView>(R.id.wellness_quiz_title) }
    val questionContent by lazy { findViewById<AppCompatTextView>(R.id.wellness_quiz_content) }
    /**
     * Defaults to true, so questions before the first one that sets multi use checkboxes.
     */
    var questionMulti = true
    val recyclerView by lazy { findViewById<RecyclerView>(R.id.wellness_quiz_choices) }
    val scrollView by lazy { findViewById<NestedScrollView>(R.id.wellness_quiz_text_scrollview) }
    lateinit var topButton: Button
    lateinit var bottomButton: Button
    /**
     * Gates the top button; the checkbox and checkmark handlers change it along with the button's
     * alpha.
     */
    var unlocked = true
    /**
     * Holds one score per question, so going back and resubmitting replaces a slot instead of
     * adding to the total.
     */
    lateinit var scoreArray: Vector<Double>
    val twoButtons by lazy { findViewById<LinearLayout>(R.id.wellness_check_buttons) }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_quiz_frag
    }

    override fun onViewInflated() {
        // Reads "data" from arguments; a missing or wrongly typed value throws here.
        data = this.arguments.get("data") as WellnessCheckFeed
        questions = data.questions as List<WellnessCheckQuestion>
        // Pre-fills nulls so currentQuizItemResponses.set(currentIndex, …) in the top button
        // handler has a slot to replace.
        for (i in 0 until questions.size) {
            currentQuizItemResponses.add(null)
        }
        // This cast does not copy, so responses stored later through currentQuizItemResponses also
        // show up in currentQuizItem.
        currentQuizItem.responses = currentQuizItemResponses as Vector<WellnessCheckFragment.WellnessCheckResponse>
        // The constructor argument is only a capacity; the size stays 0, which is why the loop
        // below adds a 0.0 per question before set() is used.
        scoreArray = Vector<Double>(questions.size)
        for (i in 0 until questions.size) {
            scoreArray.add(0.0)
        }
        // Both buttons must be assigned before bind(), which reads and wires them.
        bottomButton = twoButtons.findViewById<Button>(R.id.wellness_check_bottom_button) as Button
        topButton = twoButtons.findViewById<Button>(R.id.wellness_check_top_button) as Button

        bind()
    }

    /**
     * Redraws the screen for questions[currentIndex]; callers must keep currentIndex in range,
     * since the top button handler only calls it while the index is below questions.size.
     */
    fun bind() {
        // Back is hidden on the first question, so currentIndex never goes below 0.
        if (currentIndex == 0) {
            bottomButton.visibility = View.GONE
        } else {
            bottomButton.visibility = View.VISIBLE
        }
        questionTitle.setText(Html.fromHtml(questions[currentIndex].question))
        questionContent.setText(Html.fromHtml(questions[currentIndex].content))
        // When multi is null, the previous question's value carries over; null choices mean none.
        if (questions[currentIndex].multi != null) {
            questionMulti = questions[currentIndex].multi!!
        }
        if (questions[currentIndex].choices != null) {
            // The new Vector holds the same choice objects, so checked flags written through
            // choices stay on the question and are still set when the user comes back to it.
            choices = Vector(questions[currentIndex].choices!!)
        } else {
            choices = Vector()
        }
        scrollView.smoothScrollTo(0, 0)
        // A question with choices starts locked unless one is already checked. One with none can
        // be passed straight away.
        if (choices.size != 0 && choices.none { it.checked == true }) {
            topButton.alpha = 0.5f
            unlocked = false
        } else {
            topButton.alpha = 1.0f
            unlocked = true
        }
        // A fresh layout manager and adapter are built on every call, based on the new choices
        // vector.
        val layoutManager = LinearLayoutManager(mAct)
        layoutManager.isSmoothScrollbarEnabled = true
        recyclerView.setLayoutManager(layoutManager)
        this.adapter =
                object: BaseAdapter<WellnessCheckQuizHolder, WellnessCheckChoice>(mAct, recyclerView, choices, R.layout.wellness_check_quiz_item) {
                    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): WellnessCheckQuizHolder {
                        return WellnessCheckQuizHolder(
                            getView(parent)
                        )
                    }

                    override fun onBind(
                        holder: WellnessCheckQuizHolder,
                        item: WellnessCheckChoice,
                        position: Int
                    ) {
                        // Rebuilds every row from the choice's own checked flag, so a recycled row
                        // shows the state of its current item.
                        holder.answer!!.setText(Html.fromHtml(item.title))
                        holder.checkbox!!.isChecked = item.checked == true
                        holder.card!!.setBackgroundResource(if (item.checked == true) R.drawable.wellness_cardview_border_green else R.drawable.wellness_cardview_border_white)
                        if (!questionMulti) {
                            holder.checkmark!!.visibility = if (item.checked == true) View.VISIBLE else View.GONE
                        }
                        // Multi-select puts the answer text to the left of the checkbox,
                        // start-aligned; single-select hides the checkbox and centres the text
                        // across the row (bias 0.5).
                        if (questionMulti) {
                            val constraintSet = ConstraintSet()
                            constraintSet.clone(holder.constraintLayout)
                            constraintSet.connect(
                                R.id.wellness_quiz_answer, ConstraintSet.END,
                                R.id.wellness_quiz_checkbox, ConstraintSet.START
                            )
                            constraintSet.setHorizontalBias(R.id.wellness_quiz_answer, 0f)
                            constraintSet.applyTo(holder.constraintLayout)
                            holder.answer!!.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
                        } else {
                            holder.checkbox!!.visibility = View.GONE
                            val constraintSet = ConstraintSet()
                            constraintSet.clone(holder.constraintLayout)
                            constraintSet.connect(
                                R.id.wellness_quiz_answer, ConstraintSet.END,
                                R.id.wellness_quiz_item_constraint, ConstraintSet.END
                            )
                            constraintSet.setHorizontalBias(R.id.wellness_quiz_answer, 0.5f)
                            constraintSet.applyTo(holder.constraintLayout)
                        }
                        // The listener keeps the position it was bound with and passes it to the
                        // handler.
                        holder.card!!.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) { // if multi choice
                                if (questionMulti) {
                                    // The checkbox is flipped first because onCheckboxClicked
                                    // reads the new state from the checkbox rather than from the
                                    // choice.
                                    holder.checkbox!!.isChecked = !holder.checkbox!!.isChecked
                                    onCheckboxClicked(recyclerView, position)

                                    // else single choice
                                } else {
                                    onCheckmarkClicked(recyclerView, position)
                                }
                            }
                        })
                    }
                } as BaseAdapter<WellnessCheckQuizHolder, WellnessCheckChoice>
                        // These button listeners are reassigned on every bind(). All of them
                        // close over the same fragment state, so the last one set behaves the
                        // same.
                        bottomButton.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                // this line removes the score from that page
                                scoreArray.set(currentIndex, 0.0)
                                // Going back leaves the earlier question's response and checked
                                // flags in place, so it reopens unlocked with its old answer.
                                currentIndex = currentIndex - 1
                                bind()
                            }
                        })
                        topButton.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) { // only unlocked if choice was selected
                                if (unlocked) {
                                    var k: Int
                                    var responseHolder: Vector<String>? = null
                                    responseHolder = Vector()
                                    // reset the score of the current question before recounting it
                                    scoreArray.set(currentIndex, 0.0)
                                    k = 0
                                    // Example: if two checked choices score 2.0 and 1.5, this slot
                                    // ends at 3.5; unchecked choices add nothing.
                                    while (k < choices.size) {
                                        if (choices[k].checked == true) {
                                            scoreArray.set(
                                                currentIndex,
                                                scoreArray[currentIndex] + choices[k].healthProviderScore!!
                                            )

                                            // accumulate answers
                                            responseHolder.add(choices[k].title)
                                        }
                                        k++
                                    }
                                    // A question with no choices gets a response with an empty
                                    // list here; showResults() drops those later.
                                    val response = WellnessCheckFragment.WellnessCheckResponse(
                                        questions[currentIndex].question!!,
                                        responseHolder
                                    )
                                    currentQuizItemResponses.set(currentIndex, response)

                                    // move on to next question
                                    currentIndex = currentIndex + 1
                                    // Past the last question, the quiz ends; currentIndex then
                                    // equals questions.size and bind() is not called.
                                    if (currentIndex < questions.size) {
                                        bind()
                                    } else {
                                        showResults(currentQuizItem)
                                    }
                                } else {
                                    OCVDialog.createAlertDialog(
                                        mAct, "No Answer Selected",
                                        "You must select an answer before continuing"
                                    )
                                }
                            }
                        })
    }

    /**
     * Handles a tap on a multi-select card. The view holder must be attached at adapterPos,
     * because the cast does not allow null.
     */
    fun onCheckboxClicked(
        mRecycler: RecyclerView,
        adapterPos: Int
    ) {
        val holder: WellnessCheckQuizHolder =
            mRecycler.findViewHolderForAdapterPosition(adapterPos) as WellnessCheckQuizHolder
        // Ticking any box unlocks Next straight away; unticking it means scanning the others.
        if (holder.checkbox!!.isChecked) {
            holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_green)
            choices[adapterPos].checked = true
            topButton.alpha = 1.0f
            unlocked = true
        } else {
            holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_white)
            choices[adapterPos].checked = false
            var i = 0
            var needsDefault = true
            // Stops at the first other choice still checked; if none is found, Next is locked
            // again. Example: with A and B ticked, unticking A finds B and Next stays unlocked.
            while (i < choices.size) {
                if (choices[i].checked == true && needsDefault == true) {
                    needsDefault = false
                    break
                }
                i++
            }
            if (needsDefault) {
                topButton.alpha = 0.5f
                unlocked = false
            } else {
                topButton.alpha = 1.0f
                unlocked = true
            }
        }
    }

    /**
     * Handles a tap on a single-select card so that at most one choice stays checked; tapping the
     * checked one again clears it.
     */
    fun onCheckmarkClicked(
        mRecycler: RecyclerView,
        adapterPos: Int
    ) {
        var holder: WellnessCheckQuizHolder?
        val checked = questions[currentIndex].choices!![adapterPos].checked
        for (u in 0 until choices.size) {
            // Position u has no bound holder when it is scrolled off screen. Only attached rows
            // return a holder; others just get their flag set and show it when bound.
            holder = mRecycler.findViewHolderForAdapterPosition(u) as WellnessCheckQuizHolder?
            if (u == adapterPos) {
                if (checked) {
                    holder?.card?.setBackgroundResource(R.drawable.wellness_cardview_border_white)
                    holder?.checkmark?.visibility = View.GONE
                    choices[u].checked = false
                    // Clearing the only selection leaves nothing checked, so Next is locked.
                    topButton.alpha = 0.5f
                    unlocked = false
                } else {
                    holder?.card?.setBackgroundResource(R.drawable.wellness_cardview_border_green)
                    holder?.checkmark?.visibility = View.VISIBLE
                    choices[adapterPos].checked = true
                    topButton.alpha = 1.0f
                    unlocked = true
                }
            } else if (!checked) {
                holder?.card?.setBackgroundResource(R.drawable.wellness_cardview_border_white)
                holder?.checkmark?.visibility = View.GONE
                choices[u].checked = false
            }
        }
    }

    /**
     * Completes the quiz. It needs every response slot filled, which the top button handler
     * ensures by storing a response before each step forward.
     */
    internal fun showResults(quizItem: WellnessCheckFragment.WellnessCheckItem?) {
        var totalScore = 0.0
        quizItem!!.date = Date()
        for (i in 0 until scoreArray.size) {
            totalScore += scoreArray[i]
        }
        // Example: slots 3.5, 0.0 and 1.0 total 4.5; with a threshold of 4 the result is true and
        // the contact-provider text is used. A total equal to the threshold also counts.
        quizItem.result = totalScore >= data.healthProviderSum
        if (quizItem.result) {
            quizItem.summary = data.content!!.contactHealthcareProvider_Summary!!
            quizItem.secondaryTitle = data.content!!.contactHealthcareProvider_SecondaryTitle!!
            quizItem.secondary = data.content!!.contactHealthcareProvider_Secondary!!
        } else {
            quizItem.summary = data.content!!.noTestNeeded_Summary!!
            quizItem.secondaryTitle = data.content!!.noTestNeeded_SecondaryTitle!!
            quizItem.secondary = data.content!!.noTestNeeded_Secondary!!
        }
        // Walks backwards so that removeAt() does not shift entries not yet checked; responses
        // with no chosen titles are dropped.
        for (i in quizItem.responses.size - 1 downTo 0) {
            if ((quizItem.responses[i] as WellnessCheckFragment.WellnessCheckResponse).choices
                    .size == 0
            ) {
                quizItem.responses.removeAt(i)
            }
        }
        val transactionCoordinator = mAct.transactionCoordinator
        val feedID = this.arguments.get("feed") as String
        // This local shadows the data field; from here on, data means the cached history, not the
        // feed.
        var data =
                transactionCoordinator.load(
                    "WellnessCheck",
                    feedID
                ) as Vector<WellnessCheckFragment.WellnessCheckItem>?
        if (data == null || data!!.isEmpty()) {
            data = Vector()
        }
        // Index 0 puts the newest result first in the history cached for this feed.
        data.add(0, quizItem)
        val t = mAct.transactionCoordinator
        t.cache("WellnessCheck", feedID, data)
        // This quiz is popped before the detail fragment is pushed, so the detail screen takes its
        // place.
        mAct.fragmentCoordinator.popBackStack(this)
        // Forwards title, analyticsID and feed from this fragment's arguments, plus the finished
        // item.
        val args = OCVArgs(
            SerialPair("title", this.arguments.get("title")) as Pair<String, Serializable>,
            SerialPair(
                "item",
                quizItem
            ) as Pair<String, Serializable>, SerialPair(
                "analyticsID",
                this.arguments.get("analyticsID")
            ) as Pair<String, Serializable>, SerialPair("feed", this.arguments.get("feed")) as Pair<String, Serializable>)
        val detail = WellnessCheckDetailFragment.newInstance(args, mAct)
        mAct.fragmentCoordinator.newFragment(detail)
    }

    override fun onClick(view: View) {}

    /**
     * Row holder for one choice card; its fields stay null until bindViews() runs, and onBind and
     * the click handlers dereference them with !!.
     */
    class WellnessCheckQuizHolder(itemView: View) :
        BaseViewHolder(itemView) {
        var answer: AppCompatTextView? = null
        var checkbox: CheckBox? = null
        var checkmark: MaterialIconView? = null
        var constraintLayout: ConstraintLayout? = null
        var card: CardView? = null

        override fun bindViews() {
            answer = itemView.findViewById(R.id.wellness_quiz_answer)
            checkbox = itemView.findViewById(R.id.wellness_quiz_checkbox)
            checkmark = itemView.findViewById(R.id.wellness_quiz_checkmark)
            constraintLayout = itemView.findViewById(R.id.wellness_quiz_item_constraint)
            card = itemView.findViewById(R.id.wellness_check_quiz_item)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessCheckQuizFragment()
            fragment.setCoordinatorAct(activity)
            val data = Bundle()
            data.putSerializable("args", args)
            fragment.setArguments(data)
            return fragment
        }
    }
}
