/*
 * Opens the device calendar's insert screen, prefilled with an event built from string fields, as
 * soon as a CalendarHandler is constructed. The init block calls createCalendarEvent, which
 * resolves an ACTION_INSERT intent for calendar events and copies the non-empty fields into
 * extras. It converts start, end and recurrence through CalendarParser. A malformed start, end or
 * recurrence date is reported to the ad's web view and logged remotely, and the method then
 * returns without launching anything; otherwise safedkStartActivity starts the calendar activity
 * with the manager's context.
 */
package com.zendelia.visx.sdk.mraid.calendar

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import com.safedk.android.utils.Logger
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import java.text.ParseException

/**
 * Each field is read once, during construction. An empty string means the field is left out,
 * except start, whose absence aborts the event.
 */
class CalendarHandler(
    private val manager: VisxAdSDKManager,
    eventID: String,
    private val description: String,
    private val location: String,
    private val summary: String,
    private val start: String,
    private val end: String,
    private val status: String,
    private val transparency: String,
    private val recurrence: String,
    private val reminder: String,
) {

    init {
        // Construction alone launches the calendar screen, so each new instance opens the screen
        // again.
        createCalendarEvent()
    }

    fun createCalendarEvent() {

        // Set by any failed parse or an empty start. Each of the three checks below returns before
        // the intent is started, so a half-filled event is never shown.
        var exceptionFound = false
        val intent = Intent(Intent.ACTION_INSERT)
        intent.data = CalendarContract.Events.CONTENT_URI
        val packageManager = manager.context.packageManager!!
        // Null when no installed app handles inserting calendar events. That case is only logged,
        // with no error sent to the web view.
        val componentName = intent.resolveActivity(packageManager)

        if (componentName != null) {

            if (location.isNotEmpty()) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            }
            if (summary.isNotEmpty()) {
                intent.putExtra(CalendarContract.Events.TITLE, summary)
            }
            if (description.isNotEmpty()) {
                intent.putExtra(CalendarContract.Events.DESCRIPTION, description)
            }
            // Start time is required
            if (start.isNotEmpty()) {
                // Date.time gives the parsed instant in epoch milliseconds, the unit
                // EXTRA_EVENT_BEGIN_TIME takes.
                try {
                    val startDate = CalendarParser.parseDate(start)
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.time)
                } catch (e: ParseException) {
                    manager.webView?.sendError("Date format for start time is invalid.", "createCalendarEvent")
                    val errorMsg = "MraidCreateCalenderFailed " + "Date format for start time is invalid."
                    VISXLog.log(LogType.REMOTE_LOGGING, TAG, errorMsg, VisxLogLevel.INFO, "initCalendarEvent", manager)
                    exceptionFound = true
                }

            } else {
                // An empty start is logged but, unlike a malformed one, not reported to the web
                // view.
                val errorMsg = "MraidCreateCalenderFailed " + "Start time null or empty"
                VISXLog.log(LogType.REMOTE_LOGGING, TAG, errorMsg, VisxLogLevel.INFO, "initCalendarEvent", manager)
                exceptionFound = true
            }

            if (exceptionFound) {
                return
            }

            //End time is optional
            if (end.isNotEmpty()) {
                try {
                    val endDate = CalendarParser.parseDate(end)
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.time)
                } catch (e: ParseException) {
                    manager.webView?.sendError("Date format for end time is invalid.", "createCalendarEvent")
                    val errorMsg = "MraidCreateCalenderFailed " + "Date format for end time is invalid."
                    VISXLog.log(LogType.REMOTE_LOGGING, TAG, errorMsg, VisxLogLevel.INFO, "initCalendarEvent", manager)
                    exceptionFound = true
                }
            }

            if (exceptionFound) {
                return
            }

            // Only the three listed values set a status; "pending" and any other text leave the
            // calendar app's default.
            if (status.isNotEmpty() && status != "pending") {
                if (status == "tentative") {
                    intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_TENTATIVE)
                } else if (status == "confirmed") {
                    intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED)
                } else if (status == "cancelled") {
                    intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED)
                }
            }

            if (transparency.isNotEmpty()) {
                if (transparency == "transparent") {
                    // Only the exact value "transparent" adds an extra, stored as 0 under the
                    // calendar color key; any other value adds nothing.
                    intent.putExtra(CalendarContract.Events.CALENDAR_COLOR, 0)
                }
            }

            if (recurrence.isNotEmpty()) {
                try {
                    // A ParseException here comes from the recurrence's expires date. JSON that
                    // doesn't parse yields a null rule, which is put without any error being
                    // reported.
                    intent.putExtra(CalendarContract.Events.RRULE, CalendarParser.buildRecurrenceRule(recurrence))
                } catch (e: ParseException) {
                    manager.webView?.sendError("Date format for recurrence expiration date is invalid.", "createCalendarEvent")
                    val errorMsg = "MraidCreateCalenderFailed " + "Date format for recurrence expiration date is invalid."
                    VISXLog.log(LogType.REMOTE_LOGGING, TAG, errorMsg, VisxLogLevel.INFO, "initCalendarEvent", manager)
                    exceptionFound = true
                }
            }

            if (exceptionFound) {
                return
            }

            safedkStartActivity(manager.context, intent)
        } else {
            val errorMsg = "MraidCreateCalenderFailed " + "Calendar Application NOT found on device!"
            VISXLog.log(LogType.REMOTE_LOGGING, TAG, errorMsg, VisxLogLevel.INFO, "initCalendarEvent", manager)
        }
    }

    companion object {
        val TAG = "CalendarHandler"

        // Logs the call, then starts the activity if an intent is given
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
