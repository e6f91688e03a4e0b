/*
 * Gates entry to the app behind a stored password. With no saved password it schedules alarms and
 * forwards to a calendar or list screen; otherwise it shows a password dialog that cannot be
 * cancelled. A wrong entry dismisses the dialog, sets wrongPassword and reruns onCreate, so the
 * dialog comes back with an error message and a hint toast. The flags dialogShown and
 * downloadDialogShown are shared by the listeners and the lifecycle callbacks, and they decide
 * when onResume and onNewIntent may show the download prompt.
 */
package com.normedor.calndr

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.normedor.calndr.helper.AdLoader
import com.normedor.calndr.reminder.AlarmScheduler

class Main : Activity() {
    lateinit var context: Context

    /**
     * Set by PasswordOkListener before onCreate is rerun, and used to choose the
     * incorrect-password message and the hint toast; it is cleared on success and when onResume
     * recovers from an exception.
     */
    private var wrongPassword = false
    /**
     * True while the password dialog is up; it stops onCreate from building a second dialog and
     * stops onResume from putting the download prompt over it.
     */
    private var dialogShown = false
    lateinit var adView: RelativeLayout
    lateinit var passDialog: Dialog
    lateinit var passwordText: EditText
    /**
     * Set on the first showDownloadDialog call and never cleared here, so
     * showDownloadDialogIfNeeded opens the prompt at most once per activity instance.
     */
    private var downloadDialogShown = false


    /* Called when the activity is first created. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.list_view)
        // Lookup and loading sit inside the try, so a missing ad view or a loader failure does not
        // stop the rest of onCreate.
        try {
            adView = this.findViewById(R.id.adView)

            AdLoader.load(this, adView)
        } catch (e: Exception) {
            // ad loading failures are ignored
        }
        // This screen uses the list_view layout but hides its calendar header, hook, style button
        // and add control.
        val calendarHeader = this.findViewById<FrameLayout>(R.id.calendar_header)
        val calendarHook = this.findViewById<View>(R.id.calendar_hook)
        calendarHook.visibility = View.GONE
        calendarHeader.visibility = View.GONE
        val bStyle = this.findViewById<Button>(R.id.style)
        val add = this.findViewById<View>(R.id.add)
        add.visibility = View.GONE
        bStyle.visibility = View.GONE

        // A null stored password means there is no gate, so control goes straight to the start
        // screen; otherwise a dialog is built only when none is already shown.
        if (Preferences.getPassword(baseContext) == null) {
            launchStartScreen()
        } else if (!dialogShown) {
            passDialog = Dialog(context, R.style.FullHeightDialog)
            passDialog.setContentView(R.layout.password_dialog)
            // With cancelling off, only the OK button or the back key (handled by
            // PasswordKeyListener) closes the dialog.
            passDialog.setCancelable(false)
            val title = passDialog.findViewById<TextView>(R.id.title)
            title.setText(R.string.security)
            val text = passDialog.findViewById<TextView>(R.id.tvmessagedialogtext)
            passwordText = passDialog.findViewById<EditText>(R.id.passwordtext)
            val ok = passDialog.findViewById<Button>(R.id.bmessageDialogYes)
            text.setText(if (wrongPassword) R.string.incorrect_password else R.string.enter_password)
            passwordText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            passDialog.setOnKeyListener(PasswordKeyListener())
            ok.setOnClickListener(PasswordOkListener())
            passDialog.show()
            dialogShown = true
            // After a wrong attempt, a non-empty stored hint is shown as a toast in the form
            // "<hint label> : <hint>".
            if (wrongPassword) {
                val hint = Preferences.getPasswordHint(context)
                if (hint != null && hint.length > 0) {
                    val message = resources.getString(R.string.hint) + " : " + hint
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            }
        }
        // Runs on both branches, so the helper is loaded whenever one is available.
        if (MainActivity.getHelper() != null) {
            MainActivity.getHelper()!!.load()
        }
    }

    /**
     * The back key dismisses the dialog if it is shown and finishes the activity; returning false
     * leaves the event unconsumed.
     */
    inner class PasswordKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (dialogShown) passDialog.dismiss()
                finish()
            }
            return false
        }
    }

    inner class PasswordOkListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Exact string match against the stored password; on success launchStartScreen
            // finishes this activity, and afterwards both flags are reset to false.
            if (passwordText.text.toString() == Preferences.getPassword(baseContext)) {
                passDialog.dismiss()
                launchStartScreen()
                wrongPassword = false
                dialogShown = wrongPassword
            } else {
                // dialogShown is reset so that the rerun of onCreate(null) passes its !dialogShown
                // check and builds a fresh dialog showing the incorrect-password message.
                passDialog.dismiss()
                wrongPassword = true
                dialogShown = false
                onCreate(null)
            }
        }
    }

    /**
     * Schedules two alarms at the stored hour and minute, first with false and then with true. It
     * then picks the screen from the view preference: 1 gives CalendarStyle, 2 gives ListStyle,
     * and any other value (for example 0) gives CalendarStyle. Main finishes so that back does not
     * return to it.
     */
    private fun launchStartScreen() {
        val hour = Preferences.getAlarmHours(context)
        val min = Preferences.getAlarmMinutes(context)
        AlarmScheduler.scheduleAlarm(context, false, hour, min)
        AlarmScheduler.scheduleAlarm(context, true, hour, min)
        val style = Preferences.getView(context)
        val intent = if (style == 1) {
            Intent(context, CalendarStyle::class.java)
        } else if (style == 2) {
            Intent(context, ListStyle::class.java)
        } else Intent(context, CalendarStyle::class.java)
        startActivity(intent)
        finish()
    }

    fun showDownloadDialog(context: Context) {
        // The flag is set before the dialog is built. Yes opens the store listing through
        // ACTION_VIEW and leaves this activity running; No dismisses the dialog and goes on to the
        // start screen.
        downloadDialogShown = true

        val downloadDialog = Dialog(context, R.style.FullHeightDialog)
        downloadDialog.setContentView(R.layout.dialog)
        downloadDialog.setCancelable(true)
        val resources = context.resources
        val title = downloadDialog.findViewById<TextView>(R.id.title)
        title.setText(R.string.download_message)
        val text = downloadDialog.findViewById<TextView>(R.id.tvmessagedialogtext)
        val yes = downloadDialog.findViewById<Button>(R.id.bmessageDialogYes)
        val no = downloadDialog.findViewById<Button>(R.id.bmessageDialogNo)
        text.setText(resources.getString(R.string.download_message_text))
        yes.setText(resources.getString(R.string.yes))
        no.setText(resources.getString(R.string.no))
        yes.setOnClickListener {
            downloadDialog.dismiss()
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.normedor.calndr")
            )
            startActivity(intent)
        }
        no.setOnClickListener {
            downloadDialog.dismiss()
            launchStartScreen()
        }
        downloadDialog.show()
    }

    fun showDownloadDialogIfNeeded() {
        if (!downloadDialogShown) {
            showDownloadDialog(context)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets later getIntent calls see the new one.
        setIntent(intent)
        showDownloadDialogIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        // The download prompt is offered only when the password dialog is not up; any exception
        // clears wrongPassword and rebuilds the screen through onCreate(null).
        try {
            if (!dialogShown) {
                showDownloadDialogIfNeeded()
            }
        } catch (e: Exception) {
            wrongPassword = false
            onCreate(null)
        }
    }
}
