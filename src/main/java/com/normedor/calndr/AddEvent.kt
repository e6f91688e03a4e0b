/*
 * Shows a form that creates or edits one calendar event and writes it through the content resolver
 * at the intent's data URI. onCreate fills three spinners and seeds the date and times with
 * defaults. When an "_id" extra names an existing row, it loads that row and switches to edit
 * mode, and a "date" extra can then replace the date. The picker dialogs write into the shared
 * year/month/day and hour/minute fields and refresh the text fields, and saving reads those fields
 * and the spinner labels back into ContentValues. Each insert, update or delete ends by
 * broadcasting a widget update, and edit mode adds a share/delete popup and menu items.
 */
package com.normedor.calndr

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import com.normedor.calndr.db.EventColumns
import com.normedor.calndr.db.EventTime
import com.normedor.calndr.helper.AdLoader
import java.util.Calendar

/**
 * The activity is also the item-click listener for its own popup list. isEditing is set in
 * onCreate and decides whether saving inserts a new row or updates the loaded one.
 */
class AddEvent : Activity(), AdapterView.OnItemClickListener {

    /**
     * These listener instances are created once and passed to every date or time dialog opened
     * from the fields, so each dialog writes into the same activity fields.
     */
    private val dateSetListener = DateSetListener()
    private val startTimeListener = StartTimeListener()
    private val endTimeListener = EndTimeListener()

    private lateinit var eventTitleField: EditText
    private lateinit var dateField: EditText
    private lateinit var startTimeField: EditText
    private lateinit var endTimeField: EditText
    private lateinit var descriptionField: EditText
    /**
     * Date state. month is 0-based because it comes from Calendar.MONTH and from DatePickerDialog,
     * which is why the share text prints month + 1. Saving reads these fields, not the text
     * fields.
     */
    internal var year: Int = 0
    internal var month: Int = 0
    internal var day: Int = 0
    /**
     * Start and end times in 24-hour form. onCreate sets them to 8:00 and 22:00 before a stored
     * event can replace them.
     */
    internal var startHour: Int = 0
    internal var startMinute: Int = 0
    internal var endHour: Int = 0
    internal var endMinute: Int = 0
    /**
     * True only after onCreate found a row for the "_id" extra. It selects update over insert and
     * enables the share/delete popup and menu items.
     */
    private var isEditing: Boolean = false
    /**
     * Row id of the edited event, appended to intent.data for update and delete. It stays 0 while
     * adding.
     */
    private var eventId: Long = 0
    private lateinit var prioritySpinner: Spinner
    private lateinit var remindBeforeSpinner: Spinner
    private lateinit var statusSpinner: Spinner
    /**
     * Popup entries in the form label::string-resource-id, built only in edit mode.
     * createPopupWindow reads this field, so it must be set first.
     */
    private lateinit var popUpItems: Array<String>
    /**
     * Assigned only in edit mode, so onItemClick and the overflow button depend on isEditing
     * having been true.
     */
    lateinit var popupWindow: PopupWindow
    private lateinit var templateButton: Button
    private lateinit var adView: RelativeLayout
    /**
     * Holds this activity and serves as the Context for toasts and picker dialogs.
     */
    private lateinit var context: Context

    @SuppressLint("ResourceType")
    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        setContentView(R.layout.add_event)

        adView = findViewById<RelativeLayout>(R.id.adView)
        AdLoader.load(this, adView)

        val intent = intent

        // Defaults the data URI to the events content URI, so the query below and every
        // withAppendedId call have a base URI. An intent that already carries data keeps it.
        if (intent.data == null) {
            intent.data = EventColumns.CONTENT_URI
        }
        val dayTitle = findViewById<TextView>(R.id.title)
        dayTitle.setText(R.string.event)
        context = this
        val menuPopUp = findViewById<Button>(R.id.style)
        val addButton = findViewById<Button>(R.id.add)
        // The add and style buttons are hidden here. Edit mode later reuses the add button as the
        // trigger for the overflow popup.
        addButton.visibility = View.GONE
        menuPopUp.visibility = View.GONE
        eventTitleField = findViewById<EditText>(R.id.event_title)
        dateField = findViewById<EditText>(R.id.event_date)
        startTimeField = findViewById<EditText>(R.id.start_time)
        endTimeField = findViewById<EditText>(R.id.end_time)
        descriptionField = findViewById<EditText>(R.id.description)
        templateButton = findViewById<Button>(R.id.template)

        // The default date is today. A loaded row or a "date" extra can replace it further down.
        val now = Calendar.getInstance()
        year = now.get(Calendar.YEAR)
        month = now.get(Calendar.MONTH)
        day = now.get(Calendar.DAY_OF_MONTH)

        prioritySpinner = findViewById<Spinner>(R.id.priority)
        val dropDown = ArrayList<String>()
        dropDown.add(resources.getString(R.string.priority_high))
        dropDown.add(resources.getString(R.string.priority_normal))
        dropDown.add(resources.getString(R.string.priority_low))

        // Colors each dropdown row by position: 0 high, 1 normal, 2 low, matching the order in
        // which the labels were added to dropDown. The cast relies on simple_spinner_dropdown_item
        // being a CheckedTextView.
        val spinnerArrayAdapter = object : ArrayAdapter<String>(
            this, android.R.layout.simple_spinner_item, dropDown
        ) {

            override fun getDropDownView(
                position: Int, convertView: View?,
                parent: ViewGroup
            ): View {
                val v = super.getDropDownView(
                    position, convertView,
                    parent
                )
                val tv = v as CheckedTextView

                when (position) {
                    0 -> tv.setTextColor(resources.getColor(R.color.priority_high))

                    1 -> tv.setTextColor(resources.getColor(R.color.priority_normal))

                    2 -> tv.setTextColor(resources.getColor(R.color.priority_low))
                }
                return v
            }
        }
        spinnerArrayAdapter
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        prioritySpinner.adapter = spinnerArrayAdapter
        // Position 1 is normal priority, the default for new events.
        prioritySpinner.setSelection(1)

        remindBeforeSpinner = findViewById<Spinner>(R.id.remind)
        // The spinner position equals the stored REMIND_BEFORE code, from 0 for no reminder to 6
        // for five days. The order of these adds must match the code tables in insertEvent and
        // updateEvent.
        val dropDown2 = ArrayList<String>()
        dropDown2.add(resources.getString(R.string.remind_before_no_reminder))
        dropDown2.add(resources.getString(R.string.remind_before_same_day))
        dropDown2.add(resources.getString(R.string.remind_before_one_day))
        dropDown2.add(resources.getString(R.string.remind_before_two_days))
        dropDown2.add(resources.getString(R.string.remind_before_three_days))
        dropDown2.add(resources.getString(R.string.remind_before_four_days))
        dropDown2.add(resources.getString(R.string.remind_before_five_days))

        val spinnerArrayAdapter2 = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, dropDown2
        )
        spinnerArrayAdapter2
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        remindBeforeSpinner.adapter = spinnerArrayAdapter2
        // Defaults to position 1, the same-day reminder.
        remindBeforeSpinner.setSelection(1)

        statusSpinner = findViewById<Spinner>(R.id.task_status)
        // Position p corresponds to stored status code p + 1, so the order of these adds matters.
        val dropDown3 = ArrayList<String>()
        dropDown3.add(resources.getString(R.string.status_not_started))
        dropDown3.add(resources.getString(R.string.status_started))
        dropDown3.add(resources.getString(R.string.status_waiting))
        dropDown3.add(resources.getString(R.string.status_completed))

        val spinnerArrayAdapter3 = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, dropDown3
        )
        spinnerArrayAdapter3
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        statusSpinner.adapter = spinnerArrayAdapter3
        statusSpinner.setSelection(0)

        startHour = 8
        startMinute = 0
        endHour = 22
        endMinute = 0

        // Edit mode loads the row whose _id matches the extra, and a null extra value becomes an
        // empty string. If no row matches, the form stays in add mode with the defaults.
        if (intent.hasExtra("_id")) {
            val intent = intent
            val cursor = managedQuery(
                intent.data, CalendarStyle.projection, "_id = ?",
                arrayOf(getIntent().getStringExtra("_id").orEmpty()),
                EventColumns.DEFAULT_SORT_ORDER
            )
            if (cursor.count > 0) {
                cursor.moveToFirst()
                isEditing = true
                eventId = cursor.getLong(cursor.getColumnIndex("_id"))
                eventTitleField.setText(
                    cursor.getString(cursor.getColumnIndex(EventColumns.TITLE))
                )
                val day = EventTime(
                    cursor.getLong(
                        cursor.getColumnIndex(EventColumns.DAY)
                    )
                )
                val start = EventTime(
                    cursor.getLong(
                        cursor.getColumnIndex(EventColumns.START)
                    )
                )
                val end = EventTime(
                    cursor.getLong(
                        cursor.getColumnIndex(EventColumns.END)
                    )
                )

                // The shown date comes from the END column, and the hour/minute pairs come from
                // START and END. The local val day shadows the field, so the field is written as
                // this.day.
                year = end.year
                month = end.month
                this.day = end.day
                startHour = start.hour
                startMinute = start.minute
                endHour = end.hour
                endMinute = end.minute

                val priority = cursor.getInt(
                    cursor.getColumnIndex(EventColumns.PRIORITY)
                )
                val status = cursor.getInt(
                    cursor.getColumnIndex(EventColumns.STATUS)
                )

                // Stored priority 3, 2 and 1 map to positions 0, 1 and 2. Any other value shows
                // normal, at position 1.
                if (priority == 3) {
                    prioritySpinner.setSelection(0)
                } else if (priority == 2) {
                    prioritySpinner.setSelection(1)

                } else if (priority == 1) {
                    prioritySpinner.setSelection(2)
                } else {
                    prioritySpinner.setSelection(1)
                }

                // Stored status 1 to 4 maps to positions 0 to 3. Any other value shows not
                // started.
                if (status == 1) {
                    statusSpinner.setSelection(0)
                } else if (status == 2) {
                    statusSpinner.setSelection(1)

                } else if (status == 3) {
                    statusSpinner.setSelection(2)
                } else if (status == 4) {
                    statusSpinner.setSelection(3)

                } else {
                    statusSpinner.setSelection(0)

                }
                descriptionField
                    .setText(
                        cursor.getString(
                            cursor
                                .getColumnIndex(EventColumns.DESCRIPTION)
                        )
                    )

                val remindBefore = cursor.getInt(
                    cursor
                        .getColumnIndex(EventColumns.REMIND_BEFORE)
                )
                // REMIND_BEFORE codes 1 to 6 map straight to the same position. A code of 0 shows
                // same day when REMIND_ENABLED is 1, and no reminder otherwise. Any other code
                // leaves the default position 1 set earlier.
                if (remindBefore == 0) {
                    val remindEnabled = cursor
                        .getInt(
                            cursor
                                .getColumnIndex(EventColumns.REMIND_ENABLED)
                        )

                    if (remindEnabled != 1) {
                        remindBeforeSpinner.setSelection(0)
                    } else {
                        remindBeforeSpinner.setSelection(1)
                    }
                } else if (remindBefore == 1) {
                    remindBeforeSpinner.setSelection(1)
                } else if (remindBefore == 2) {
                    remindBeforeSpinner.setSelection(2)
                } else if (remindBefore == 3) {
                    remindBeforeSpinner.setSelection(3)
                } else if (remindBefore == 4) {
                    remindBeforeSpinner.setSelection(4)
                } else if (remindBefore == 5) {
                    remindBeforeSpinner.setSelection(5)
                } else if (remindBefore == 6) {
                    remindBeforeSpinner.setSelection(6)
                }
                // In edit mode the save button reads update. Its click listener is attached
                // further down in both modes.
                val saveButton = findViewById<Button>(R.id.save)
                saveButton.text = resources.getString(R.string.update)
            }
        }

        // This runs after the row load, so a "date" extra replaces the stored date even when
        // editing. The extra must hold a number string: toLong throws otherwise, and !! throws if
        // the string value is null.
        if (intent.hasExtra("date")) {
            val time = EventTime(
                getIntent().getStringExtra(
                    "date"
                )!!.toLong()
            )
            year = time.year
            month = time.month
            day = time.day
        }
        dateField.setOnClickListener(DateClickListener())
        startTimeField.setOnClickListener(StartTimeClickListener())
        endTimeField.setOnClickListener(EndTimeClickListener())

        val saveButton = findViewById<Button>(R.id.save)
        saveButton.setOnClickListener(SaveClickListener())

        val cancelButton = findViewById<Button>(R.id.cancel)
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        // The template button gets a listener that ignores clicks.
        templateButton.setOnClickListener(NoOpClickListener)

        // The text fields are filled only now, after the defaults, the row load and the date extra
        // have all had their chance to set the fields.
        setDateText()
        setStartTimeText()
        setEndTimeText()

        if (isEditing) {

            // Each entry joins the visible label and the string resource id with "::".
            // buildPopUpAdapter splits it apart, and onItemClick compares the id with
            // R.string.menu_share and R.string.menu_delete.
            val popUpArray = ArrayList<String>()
            popUpArray.add(
                getString(R.string.menu_share) + "::"
                        + R.string.menu_share
            )

            popUpArray.add(
                (getString(R.string.menu_delete) + "::"
                        + R.string.menu_delete)
            )
            popUpItems = popUpArray.toTypedArray()

            // Needs popUpItems, which is assigned just above.
            popupWindow = createPopupWindow()
            val menu = findViewById<Button>(R.id.add)
            val drawable = R.drawable.ic_action_overflow
            menu.setBackgroundResource(drawable)
            menu.visibility = View.VISIBLE
            menu.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {

                    // Opens the list just below the button, shifted one pixel to the left.
                    popupWindow.showAsDropDown(v, -1, 0)
                }
            })
        }

        // Calls refresh on MainActivity's helper only when getHelper returns one.
        if (MainActivity.getHelper() != null) {
            MainActivity.getHelper()?.refresh()
        }
    }

    /**
     * Checks the title, builds ContentValues from the date/time fields and spinner labels, inserts
     * the row and broadcasts a widget update. It returns false, leaving the activity open, only
     * when the title is blank.
     */
    private fun insertEvent(): Boolean {
        // The trim with it <= ' ' strips spaces and control characters at both ends, so a title
        // made only of whitespace counts as empty.
        val title = eventTitleField.text.toString().trim { it <= ' ' }
        if (title.isEmpty()) {
            Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT)
                .show()
            return false
        }
        // time is used only for the LAST_MODIFIED value below.
        val time = EventTime()
        val values = ContentValues()
        values.put(EventColumns.TITLE, title)
        // All three timestamps share the picked date. DAY is that date at 0:00, while START and
        // END add the picked hours and minutes.
        val day = EventTime(year, month, this.day, 0, 0)
        val start = EventTime(
            year, month, this.day, startHour, startMinute
        )
        val end = EventTime(year, month, this.day, endHour, endMinute)
        values.put(EventColumns.DAY, day.toMillis())
        values.put(EventColumns.START, start.toMillis())
        values.put(EventColumns.END, end.toMillis())

        // Codes are chosen by comparing the selected label with the same string resources the
        // spinner was filled from: high gives 3, normal 2, low 1, and anything else 2.
        val priority = this.prioritySpinner.selectedItem.toString()
        val priorityCode = if (priority == resources.getString(R.string.priority_high)) {
            3
        } else if (priority == resources.getString(R.string.priority_normal)) {
            2
        } else if (priority == resources.getString(R.string.priority_low)) {
            1
        } else {
            2
        }
        values.put(EventColumns.PRIORITY, priorityCode)
        // Not started gives 1, started 2, waiting 3, completed 4, and anything else 1. This is the
        // inverse of the mapping in onCreate.
        val status = this.statusSpinner.selectedItem.toString()
        val statusCode = if (status == resources.getString(R.string.status_not_started)) {
            1
        } else if (status == resources.getString(R.string.status_started)) {
            2
        } else if (status == resources.getString(R.string.status_waiting)) {
            3
        } else if (status == resources.getString(R.string.status_completed)) {
            4
        } else {
            1
        }
        values.put(EventColumns.STATUS, statusCode)

        values.put(EventColumns.DESCRIPTION, descriptionField.text.toString().trim { it <= ' ' })

        val remindBefore = this.remindBeforeSpinner.selectedItem
            .toString()
        // Starts at 0, so an unmatched label means no reminder. Each matched label gets its
        // spinner position; for example, two days gives 3.
        var remindBeforeCode = 0
        if (remindBefore == resources
                .getString(R.string.remind_before_no_reminder)
        ) {
            remindBeforeCode = 0
        } else if (remindBefore == resources.getString(R.string.remind_before_same_day)) {
            remindBeforeCode = 1
        } else if (remindBefore == resources
                .getString(R.string.remind_before_one_day)
        ) {
            remindBeforeCode = 2
        } else if (remindBefore == resources
                .getString(R.string.remind_before_two_days)
        ) {
            remindBeforeCode = 3
        } else if (remindBefore == resources
                .getString(R.string.remind_before_three_days)
        ) {
            remindBeforeCode = 4
        } else if (remindBefore == resources
                .getString(R.string.remind_before_four_days)
        ) {
            remindBeforeCode = 5
        } else if (remindBefore == resources
                .getString(R.string.remind_before_five_days)
        ) {
            remindBeforeCode = 6
        }
        values.put(EventColumns.REMIND_BEFORE, remindBeforeCode)
        // REMIND_ENABLED is written as 0 on every save from this form.
        values.put(EventColumns.REMIND_ENABLED, 0)
        // The offset is read back from values, so it equals remindBeforeCode.
        // CalendarUtils.applyReminderOffset combines it with the day's midnight timestamp to give
        // REMIND_TIME.
        val localOffset = values.getAsInteger(EventColumns.REMIND_BEFORE)
        val remindTime = CalendarUtils.applyReminderOffset(
            localOffset,
            day.toMillis()
        )
        values.put(EventColumns.REMIND_TIME, remindTime)
        values.put(EventColumns.LAST_MODIFIED, time.toMillis())
        // Inserts at EventColumns.CONTENT_URI directly, not at intent.data.
        getContentResolver().insert(EventColumns.CONTENT_URI, values)
        notifyWidgetUpdate()
        return true
    }

    /**
     * Uses the same validation and field mapping as insertEvent, but writes to the row at
     * intent.data with eventId appended. It returns false only for a blank title.
     */
    private fun updateEvent(): Boolean {
        val title = eventTitleField.text.toString().trim { it <= ' ' }
        if (title.isEmpty()) {
            Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT)
                .show()
            return false
        }
        val time = EventTime()
        val values = ContentValues()
        values.put(EventColumns.TITLE, title)

        val day = EventTime(year, month, this.day, 0, 0)
        val start = EventTime(
            year, month, this.day, startHour, startMinute
        )
        val end = EventTime(year, month, this.day, endHour, endMinute)
        values.put(EventColumns.DAY, day.toMillis())
        values.put(EventColumns.START, start.toMillis())
        values.put(EventColumns.END, end.toMillis())

        val priority = this.prioritySpinner.selectedItem.toString()
        val priorityCode = if (priority == resources.getString(R.string.priority_high)) {
            3
        } else if (priority == resources.getString(R.string.priority_normal)) {
            2
        } else if (priority == resources.getString(R.string.priority_low)) {
            1
        } else {
            2
        }
        values.put(EventColumns.PRIORITY, priorityCode)
        val status = this.statusSpinner.selectedItem.toString()
        val statusCode = if (status == resources.getString(R.string.status_not_started)) {
            1
        } else if (status == resources.getString(R.string.status_started)) {
            2
        } else if (status == resources.getString(R.string.status_waiting)) {
            3
        } else if (status == resources.getString(R.string.status_completed)) {
            4
        } else {
            1
        }
        values.put(EventColumns.STATUS, statusCode)
        values.put(EventColumns.DESCRIPTION, descriptionField.text.toString().trim { it <= ' ' })

        val remindBefore = this.remindBeforeSpinner.selectedItem
            .toString()
        // An unmatched label keeps 0, which means no reminder, as in insertEvent.
        var remindBeforeCode = 0
        if (remindBefore == resources
                .getString(R.string.remind_before_no_reminder)
        ) {
            remindBeforeCode = 0
        } else if (remindBefore == resources
                .getString(R.string.remind_before_same_day)
        ) {
            remindBeforeCode = 1

        } else if (remindBefore == resources
                .getString(R.string.remind_before_one_day)
        ) {
            remindBeforeCode = 2
        } else if (remindBefore == resources
                .getString(R.string.remind_before_two_days)
        ) {
            remindBeforeCode = 3
        } else if (remindBefore == resources
                .getString(R.string.remind_before_three_days)
        ) {
            remindBeforeCode = 4
        } else if (remindBefore == resources
                .getString(R.string.remind_before_four_days)
        ) {
            remindBeforeCode = 5
        } else if (remindBefore == resources
                .getString(R.string.remind_before_five_days)
        ) {
            remindBeforeCode = 6
        }

        values.put(EventColumns.REMIND_BEFORE, remindBeforeCode)
        // As in insertEvent, REMIND_ENABLED is reset to 0 and REMIND_TIME is recomputed from the
        // day and the offset.
        values.put(EventColumns.REMIND_ENABLED, 0)
        val localOffset = values.getAsInteger(EventColumns.REMIND_BEFORE)
        val remindTime = CalendarUtils.applyReminderOffset(
            localOffset,
            day.toMillis()
        )
        values.put(EventColumns.REMIND_TIME, remindTime)
        values.put(EventColumns.LAST_MODIFIED, time.toMillis())
        // With a null selection and null arguments, the appended id alone decides which row
        // changes.
        getContentResolver().update(
            ContentUris
                .withAppendedId(intent.data, eventId), values,
            null, null
        )
        notifyWidgetUpdate()
        return true
    }

    /**
     * Formats from the fields, so it must run after each change to year, month or day.
     */
    private fun setDateText() {
        dateField.setText(CalendarUtils.formatShortDate(day, month, year))
    }

    /**
     * Called at the end of onCreate and after each end-time pick.
     */
    private fun setEndTimeText() {
        endTimeField.setText(CalendarUtils.formatTime(this, endHour, endMinute))
    }

    private fun setStartTimeText() {
        startTimeField.setText(CalendarUtils.formatTime(this, startHour, startMinute))
    }

    /**
     * Receives the picked date, and DatePickerDialog passes a 0-based month that matches the month
     * field. The year parameter shadows the field, hence the this@AddEvent qualifier.
     */
    inner class DateSetListener : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(
            view: DatePicker, year: Int, monthOfYear: Int,
            dayOfMonth: Int
        ) {
            this@AddEvent.year = year
            this@AddEvent.month = monthOfYear
            day = dayOfMonth
            setDateText()
        }
    }

    /**
     * Stores the picked start time and redraws the start field. The end fields are left unchanged.
     */
    inner class StartTimeListener : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(tp: TimePicker, hourOfDay: Int, minute: Int) {
            startHour = hourOfDay
            startMinute = minute
            setStartTimeText()
        }
    }

    inner class EndTimeListener : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(tp: TimePicker, hourOfDay: Int, minute: Int) {
            endHour = hourOfDay
            endMinute = minute
            setEndTimeText()
        }
    }

    /**
     * Opens a date dialog seeded from the fields, so it reopens on the last chosen or loaded date.
     */
    inner class DateClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            DatePickerDialog(
                context, dateSetListener, year, month,
                day
            ).show()
        }
    }

    /**
     * The false argument selects the 12-hour picker. The stored hour is still 0 to 23.
     */
    inner class StartTimeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            TimePickerDialog(
                context, startTimeListener, startHour, startMinute,
                false
            ).show()
        }
    }

    inner class EndTimeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            TimePickerDialog(
                context, endTimeListener, endHour, endMinute,
                false
            ).show()
        }
    }

    /**
     * Inserts or updates depending on isEditing, and closes the activity only on success. A blank
     * title keeps the form open after the toast.
     */
    inner class SaveClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val succeeded: Boolean
            succeeded = if (isEditing) {
                updateEvent()
            } else {
                insertEvent()
            }
            if (succeeded) {
                finish()
            }
        }
    }

    /**
     * Each item string is split on "::": index 0 becomes the shown text and index 1 becomes the
     * view's tag, which onItemClick parses as an int. Labels must not contain "::". Each call
     * builds a new TextView with white 20sp text and 10px padding, ignoring convertView.
     */
    private fun buildPopUpAdapter(strs: Array<String>): ArrayAdapter<String> {
        return object : ArrayAdapter<String>(
            this, android.R.layout.simple_list_item_1,
            strs
        ) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val currentItem = getItem(position)
                val strsItem = currentItem!!.split("::".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val item = strsItem[0]
                val id = strsItem[1]
                val holder = TextView(this@AddEvent)
                holder.text = item
                holder.tag = id
                holder.textSize = 20f
                holder.setPadding(10, 10, 10, 10)
                holder.setTextColor(Color.WHITE)
                return holder
            }
        }
    }

    /**
     * Wraps a ListView of popUpItems in a focusable popup and sends taps to this activity's
     * onItemClick. The height wraps its content, and the width is CalendarStyle.dpToPx of 160.
     */
    fun createPopupWindow(): PopupWindow {
        val popupWindow = PopupWindow(this)
        val list = ListView(this)
        val adapter = buildPopUpAdapter(
            popUpItems
        )
        list.adapter = adapter
        list.isScrollingCacheEnabled = false
        list.onItemClickListener = this
        popupWindow.isFocusable = true
        popupWindow.width = CalendarStyle.dpToPx(
            160,
            resources
        )
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.contentView = list
        return popupWindow
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE to WidgetProvider along with the ids of all its placed
     * widgets, so they redraw after an insert, update or delete. An empty id array is still sent.
     */
    fun notifyWidgetUpdate() {
        val intent = Intent(this, WidgetProvider::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        val ids = AppWidgetManager.getInstance(application)
            .getAppWidgetIds(
                ComponentName(
                    application,
                    WidgetProvider::class.java
                )
            )
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        sendBroadcast(intent)
    }

    /**
     * Rebuilds the menu from event_option_menu on each call and adds alternative actions
     * registered for the event URI. In add mode it hides and disables delete and share, since
     * there is no stored row yet.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        val inflater = menuInflater
        inflater.inflate(R.menu.event_option_menu, menu)
        val intent = intent
        val data = intent.data
        val specifics = Intent(null, data)
        specifics.addCategory(Intent.CATEGORY_ALTERNATIVE)
        menu.addIntentOptions(
            Menu.CATEGORY_ALTERNATIVE,

            0,
            0,
            ComponentName(this, AddEvent::class.java),

            null,
            specifics,

            0,
            null
        )

        if (!isEditing) {
            val menuItem = menu.findItem(R.id.menu_delete)
            menuItem.isEnabled = false
            menuItem.isVisible = false
            val menuItemShare = menu.findItem(R.id.menu_share)
            menuItemShare.isEnabled = false
            menuItemShare.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The clicked view is a TextView created with this activity as its context, so the cast yields
     * this activity. Its tag holds the R.string id from popUpItems: delete removes the row and
     * closes the activity, and share sends the event as plain text.
     */
    override fun onItemClick(adapterView: AdapterView<*>, v: View, position: Int, id: Long) {
        val addEvent = v.context as AddEvent
        val fadeIn = AnimationUtils.loadAnimation(
            v.context,
            android.R.anim.fade_in
        )
        // A 10 ms fade-in gives brief feedback just before the popup is dismissed.
        fadeIn.duration = 10
        v.startAnimation(fadeIn)
        addEvent.popupWindow.dismiss()
        val index = Integer.parseInt(v.tag.toString())
        if (index == R.string.menu_delete) {
            getContentResolver().delete(
                ContentUris.withAppendedId(intent.data, eventId),
                null, null
            )
            notifyWidgetUpdate()
            finish()
        } else if (index == R.string.menu_share) {
            // Built from the current fields and views, so unsaved edits are shared too. Minutes
            // are not zero-padded; for example, startHour 8 and startMinute 5 print as 8:5.
            val infoText = ("Title : "
                    + eventTitleField.text.toString() + "\n" + "Date : " + day
                    + "-" + (month + 1) + "-" + year + "\n" + "Time : "
                    + startHour + ":" + startMinute + " - " + endHour + ":"
                    + endMinute + "\n" + "Status : "
                    + statusSpinner.selectedItem.toString() + "\n"
                    + "Priority : "
                    + prioritySpinner.selectedItem.toString() + "\n"
                    + descriptionField.text.toString())
            val sharingTitle = eventTitleField.text.toString()
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, infoText)
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sharingTitle)
            startActivity(
                Intent.createChooser(
                    sharingIntent, resources
                        .getString(R.string.share_via)
                )
            )
        }
    }

    /**
     * The uri is built for every item. In add mode eventId is 0, but delete and share are hidden
     * then.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val uri = ContentUris.withAppendedId(intent.data, eventId)
        when (item.itemId) {
            // Goes through the save button's click, so the same validate-then-finish path runs.
            R.id.menu_save -> {
                val save = findViewById<Button>(R.id.save)
                save.performClick()
                return true
            }
            R.id.menu_cancel -> {
                finish()
                return true
            }
            R.id.menu_delete -> {
                getContentResolver().delete(uri, null, null)
                notifyWidgetUpdate()
                finish()
                return true
            }
            R.id.menu_share -> {
                // Same text as the popup share in onItemClick, so both must be changed together.
                val infoText = ("Title : "
                        + eventTitleField.text.toString() + "\n" + "Date : " + day
                        + "-" + (month + 1) + "-" + year + "\n" + "Time : "
                        + startHour + ":" + startMinute + " - " + endHour + ":"
                        + endMinute + "\n" + "Status : "
                        + statusSpinner.selectedItem.toString() + "\n"
                        + "Priority : "
                        + prioritySpinner.selectedItem.toString() + "\n"
                        + descriptionField.text.toString())
                val sharingTitle = eventTitleField.text.toString()
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, infoText)
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sharingTitle)
                startActivity(
                    Intent.createChooser(
                        sharingIntent,
                        resources
                            .getString(R.string.share_via)
                    )
                )
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
