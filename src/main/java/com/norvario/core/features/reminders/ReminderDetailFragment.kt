/*
 * Shows a reminder as an editable form and hands it to the calendar app as a new event.
 * onViewInflated gets the Reminder either by decoding a JSON argument or by downloading a feed,
 * and both paths end in bind. bind adds a title row and then one row per layout entry to
 * form_container. Pickers, dropdowns and text fields write straight into the shared reminder
 * object, which the save button reads to build an insert intent before it pops this fragment. bind
 * must only run after reminder has been assigned.
 */
package com.norvario.core.features.reminders

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.error.OCVLog
import com.norvario.core.models.Reminder
import com.norvario.core.parsers.ReminderController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ReminderDetailFragment : OCVFragment() {
    /**
     * Set once, either in onViewInflated or by the download callback, and then changed in place by
     * every picker and field listener that bind attaches; reading it before assignment throws
     * because it is lateinit.
     */
    lateinit var reminder: Reminder
    /**
     * Becomes true only when the save button is tapped.
     */
    var update: Boolean = false
    /**
     * KotlinJsonAdapterFactory lets Moshi build Kotlin classes by reflection, and the
     * Rfc3339DateJsonAdapter makes Date fields parse from RFC 3339 strings.
     */
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).add(Date::class.java, Rfc3339DateJsonAdapter()).build()

    fun download() {
        // The "feed" argument must be a String here, or the cast throws; a null result is ignored,
        // and an error is only logged.
        ReminderController(mAct).download(arguments["feed"] as String, object : ReturnDelegate<Reminder> {
            override fun receive(value: Reminder?) {
                if (value != null) {
                    reminder = value
                    bind()
                }
            }

            override fun error(error: String?) {
                OCVLog.e("OCV - Parse Error", error)
            }
        })
    }

    override fun onViewInflated() {
        if (arguments["reminder"] != null) {
            // The "reminder" argument is decoded from its string form, and the !! throws if the
            // JSON decodes to null.
            reminder = moshi.adapter(Reminder::class.java).fromJson(arguments["reminder"].toString())!!
            bind()
        } else {
            // The loading state started here is ended by bind once the download returns a
            // reminder.
            mAct.startLoading()
            download()
        }
    }

    fun bind() {
        mAct.stopLoading()
        // Both formats use 12-hour clocks with an English AM/PM marker, so a time of 14:05 shows
        // as "02:05 PM".
        val reminderDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
        val reminderTimeFormat = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)

        // The title row always comes first and is filled from reminder.title, ahead of any layout
        // entries.
        val formElement = LayoutInflater.from(mAct).inflate(R.layout.section_item_textfield, null, false)
        formElement.findViewById<AppCompatTextView>(R.id.section_text).text = "Title"
        formElement.findViewById<TextView>(R.id.section_text_field).text = reminder.title
        view.findViewById<LinearLayout>(R.id.form_container).addView(formElement)

        reminder.layout.forEach {
            // Each layout entry gets its own view; unknown entries get an empty placeholder view
            val itemElement: View = when (it) {
                "date" -> {
                    val element = LayoutInflater.from(mAct).inflate(R.layout.section_item_textfield, null, false)
                    element.findViewById<AppCompatTextView>(R.id.section_text).text = "Date"
                    element.findViewById<TextView>(R.id.section_text_field).text = reminderDateFormat.format(reminder.date)
                    element.findViewById<EditText>(R.id.section_text_field).setOnClickListener {
                        // The calendar is seeded from reminder.date, so only the year, month and
                        // day change while the time of day is kept; monthOfYear is zero-based,
                        // like Calendar.MONTH.
                        val datePickDialog = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener{
                            override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                                val cal = Calendar.getInstance()
                                cal.time = reminder.date
                                cal.set(Calendar.MONTH, monthOfYear)
                                cal.set(Calendar.YEAR, year)
                                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                reminder.date = cal.time
                                element.findViewById<TextView>(R.id.section_text_field).text = reminderDateFormat.format(reminder.date)
                            }
                        })
                        datePickDialog.show(mAct.fragmentManager,"date")
                    }
                    // TYPE_NULL keeps the soft keyboard from opening, so tapping the field only
                    // opens the picker.
                    element.findViewById<EditText>(R.id.section_text_field).inputType = InputType.TYPE_NULL
                    element
                }
                "time" -> {
                    val element = LayoutInflater.from(mAct).inflate(R.layout.section_item_textfield, null, false)
                    element.findViewById<AppCompatTextView>(R.id.section_text).text = "Time"
                    element.findViewById<TextView>(R.id.section_text_field).text = reminderTimeFormat.format(reminder.date)
                    element.findViewById<EditText>(R.id.section_text_field).setOnClickListener {
                        val timePickDialog = TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                            // Only hour, minute and second are replaced, so the date chosen in the
                            // date row stays as it was.
                            override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
                                val cal = Calendar.getInstance()
                                cal.time = reminder.date
                                cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
                                cal.set(Calendar.MINUTE, minute)
                                cal.set(Calendar.SECOND, second)
                                reminder.date = cal.time
                                element.findViewById<TextView>(R.id.section_text_field).text = reminderTimeFormat.format(reminder.date)
                            }
                        }, false)
                        timePickDialog.show(mAct.fragmentManager,"time")
                    }
                    element.findViewById<EditText>(R.id.section_text_field).inputType = InputType.TYPE_NULL
                    element
                }
                else -> {
                    // A layout entry with no matching custom item, or a custom item whose type is
                    // neither dropdown nor freeText, gets a blank View, so the layout order stays
                    // the same.
                    if (reminder.customItems.keys.contains(it)) {
                        when (reminder.customItems[it]!!.type) {
                            "dropdown" -> {
                                val element = LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, null, false)
                                element.findViewById<AppCompatTextView>(R.id.section_text).text = reminder.customItems[it]!!.label
                                // The spinner lists the choice titles in order, so a spinner
                                // position indexes straight into choices; a dropdown with null
                                // choices throws here.
                                element.findViewById<AppCompatSpinner>(R.id.section_spinner).adapter = ArrayAdapter<String>(
                                    mAct, R.layout.spinner_item, reminder.customItems[it]!!.choices!!.map { it.title })
                                element.findViewById<AppCompatSpinner>(R.id.section_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                                        // Stores the selected title as the item's value and shows
                                        // that choice's note in the single reminder_fill_text
                                        // view, so when there are several dropdowns the latest
                                        // selection's note replaces the earlier one.
                                        reminder.customItems[it]!!.value = reminder.customItems[it]!!.choices?.get(position)?.title!!
                                        view.findViewById<TextView>(R.id.reminder_fill_text).text = reminder.customItems[it]!!.choices!![position].note
                                        view.findViewById<TextView>(R.id.reminder_fill_text).visibility = View.VISIBLE
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {

                                    }

                                }
                                element
                            }
                            "freeText" -> {
                                val element = LayoutInflater.from(mAct).inflate(R.layout.section_item_textarea, null, false)
                                element.findViewById<AppCompatTextView>(R.id.section_text).text = reminder.customItems[it]!!.label
                                // Falls back to "Enter text here" when the item has no
                                // placeholder.
                                element.findViewById<EditText>(R.id.section_text_field).hint = reminder.customItems[it]!!.placeholder?: "Enter text here"
                                element.findViewById<EditText>(R.id.section_text_field).addTextChangedListener(object : QuickTextWatcher() {
                                    override fun onTextUpdated(s: String?) {
                                        // Each text change replaces the stored value, and null
                                        // text is stored as an empty string.
                                        reminder.customItems[it]!!.value = s?: ""
                                    }
                                })
                                element
                            }
                            else -> View(mAct)
                        }

                    } else {
                        View(mAct)
                    }
                }
            }
            // Rows are added in the order the layout list gives them, directly below the title
            // row.
            view.findViewById<LinearLayout>(R.id.form_container).addView(itemElement)
        }
        // Tints the save button with the app colour before its click handler is attached.
        mAct.updateBGToAppColor(view.findViewById<Button>(R.id.form_save))
        view.findViewById<Button>(R.id.form_save).setOnClickListener {
            update  = true
            // This is an insert intent for a calendar event item, so the calendar app opens its
            // new-event screen already filled with these values instead of saving the event
            // itself.
            val calIntent = Intent(Intent.ACTION_INSERT)
            calIntent.type = "vnd.android.cursor.item/event"
            calIntent.putExtra(CalendarContract.Events.TITLE, reminder.title)
            // Each custom item becomes one "label: value" line joined by newlines; a dropdown
            // shows the note of its own chosen choice.
            calIntent.putExtra(CalendarContract.Events.DESCRIPTION, reminder.customItems.map { "${it.value.label}: ${if (view.findViewById<TextView>(R.id.reminder_fill_text).visibility == View.VISIBLE && it.value.type == "dropdown") it.value.choices?.firstOrNull { c -> c.title == it.value.value }?.note else it.value.value}" }.joinToString("\n"))
            // The begin time is reminder.date in epoch milliseconds, carrying whatever date and
            // time the pickers last set.
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, reminder.date.time)
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, 1)
            mAct.startActivity(calIntent)
            // The form is popped right after the calendar activity is launched, so returning from
            // the calendar does not land back on this form.
            mAct.fragmentCoordinator.popBackStack(this)
        }
    }

    /**
     * Supplies the layout that contains form_container, form_save and reminder_fill_text, which
     * bind looks up.
     */
    override fun setLayoutID() { layoutID = R.layout.reminder_detail_frag }

    override fun onClick(p0: View?) { }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, mAct: CoordinatorActivity): ReminderDetailFragment {
            val instance = ReminderDetailFragment()
            instance.setCoordinatorAct(mAct)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            instance.setArguments(bundle)
            return instance
        }
    }
}
