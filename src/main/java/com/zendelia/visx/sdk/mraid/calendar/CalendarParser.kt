/*
 * Turns date strings that carry a numeric UTC offset into Date instants, and turns a JSON
 * recurrence description into an iCalendar RRULE string. buildRecurrenceRule replaces the shared
 * jsonObject and recurrence builder, then calls setFrequency, appendRuleParts and
 * appendUntilAndMonths in that order, all appending to the same builder. Later parts get a ";"
 * prefix only when the builder is already non-empty, so a missing frequency leaves no leading
 * separator. Because this state lives in the singleton, the helpers depend on buildRecurrenceRule
 * having set it first.
 */
package com.zendelia.visx.sdk.mraid.calendar

import app.logging.VisxWarnLog
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.util.Util
import org.json.JSONException
import org.json.JSONObject
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object CalendarParser {

    /**
     * Set only by buildRecurrenceRule; a helper called before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var jsonObject: JSONObject

    /**
     * Indexed by the JSON weekday number, 0 for Sunday through 6 for Saturday, giving the BYDAY
     * codes.
     */
    val weekdayCodes = arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")

    lateinit var recurrence: StringBuilder

    /**
     * Example: "2024-05-01T10:00+02:00" splits into "2024-05-01T10:00", sign '+' and "+02:00". The
     * second format matches, and the result is the instant 2024-05-01 08:00 UTC.
     */
    @Throws(ParseException::class)
    fun parseDate(input: String): Date {
        // Input must end with a sign and "HH:mm" offset, e.g. "2024-05-01T10:00+02:00". Strings
        // shorter than 6 characters throw StringIndexOutOfBoundsException, not ParseException.
        val date = input.substring(0, input.length - 6)
        val timezoneSign = input[input.length - 6]
        val timezone = input.substring(input.length - 6)
        val formats: Array<DateFormat>

        formats = arrayOf(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()),
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault()),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        )

        val formatTime = SimpleDateFormat("HH:mm", Locale.getDefault())
        var parsedDate: Date? = null
        for (i in 0..3) {
            try {
                parsedDate = formats[i].parse(date)
                break
            } catch (e: ParseException) {
                if (i == 3) {
                    throw e
                }
            }
        }

        // The plus sign is dropped so "HH:mm" can read the hours; a minus-signed offset is passed
        // unchanged.
        val pureTimezones = if (timezone.contains("+")) timezone.replace("+", "")
        else timezone

        // Only the hour of this parsed offset is used below, so the minutes of an offset such as
        // "+05:30" do not affect the result.
        val parsedTimezone = formatTime.parse(pureTimezones)
        val calendarDate = Calendar.getInstance()
        if (parsedDate != null) {
            calendarDate.time = parsedDate
        }
        val calendarTimezone = Calendar.getInstance()
        if (parsedTimezone != null) {
            calendarTimezone.time = parsedTimezone
        }

        // For timezones be like -00:00, +00:00
        val timezoneInMillis = if (timezoneSign == '+') -1 else 1

        // Adjust date with timezone difference, and make it pure date
        calendarDate.add(
            Calendar.HOUR_OF_DAY,
            timezoneInMillis * calendarTimezone.get(Calendar.HOUR_OF_DAY)
        )
        // Calendar read the fields in the default zone. Adding its rawOffset turns that local
        // reading into the UTC instant, which rawOffset leaves off by the daylight saving amount
        // when daylight saving applies.
        return Date(calendarDate.timeInMillis + calendarDate.timeZone.rawOffset)
    }

    /**
     * Writes the first rule part; for example, "daily" becomes "FREQ=DAILY". A missing key only
     * logs a warning and leaves the builder empty.
     */
    fun setFrequency() {
        try {
            val frequency = jsonObject.getString("frequency").uppercase(Locale.ROOT)
            recurrence.append("FREQ=").append(frequency)
        } catch (e: JSONException) {
            val message = e.message ?: "setFrequency JSONException message null"
            VisxWarnLog.warn(VISXLog.instance, message, "msg", "VISX_SDK --->", message)
        }

    }

    /**
     * For {"frequency":"weekly","interval":2,"daysInWeek":[1,3]} this adds
     * ";INTERVAL=2;BYDAY=MO,WE" after "FREQ=WEEKLY". Each absent key is skipped.
     */
    fun appendRuleParts() {
        try {
            val interval = jsonObject.getInt("interval")
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }
            recurrence.append("INTERVAL=").append(interval)
        } catch (e: JSONException) {
            val message = e.message ?: "setInterval JSONException message null"
            VisxWarnLog.warn(VISXLog.instance, message, "msg", "VISX_SDK --->", message)

        }

        val daysInMonth = buildListParam(jsonObject, "daysInMonth", "BYMONTHDAY")
        if (daysInMonth != "") {
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }
            recurrence.append(daysInMonth)
        }

        try {
            val daysInWeek = jsonObject.getJSONArray("daysInWeek")
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }
            recurrence.append("BYDAY=")

            val length = daysInWeek.length()
            for (i in 0 until length) {
                if (i > 0) {
                    recurrence.append(",")
                }
                val weekday = daysInWeek.getInt(i)
                recurrence.append(if (weekday >= 0 && weekday <= weekdayCodes.size - 1) weekdayCodes[weekday] else null)
            }
        } catch (ignore: JSONException) {
        }

        val daysInYear = buildListParam(jsonObject, "daysInYear", "BYYEARDAY")
        if (daysInYear != "") {
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }
            recurrence.append(daysInYear)
        }
    }

    /**
     * Returns the rule, or an empty string when no known keys are present, or null when the text
     * doesn't parse as a JSON object. A malformed expires date propagates as ParseException.
     */
    @Throws(ParseException::class)
    fun buildRecurrenceRule(jsonRecurrence: String): String? {
        val result: String?

        try {
            jsonObject = JSONObject(Util.instance.formatForProperParse(jsonRecurrence))
            recurrence = StringBuilder()

            setFrequency()
            appendRuleParts()
            appendUntilAndMonths()

            result = recurrence.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }

        return result
    }

    /**
     * Returns, for example, "BYMONTHDAY=1,15" for prop "daysInMonth" holding [1,15], or an empty
     * string when prop is absent or not an array, which callers test to skip the part.
     */
    fun buildListParam(obj: JSONObject, prop: String, name: String): String {
        val result = StringBuilder()

        try {
            val list = obj.getJSONArray(prop)
            result.append(name)
            result.append("=")

            val length = list.length()
            for (i in 0 until length) {
                if (i > 0) {
                    result.append(",")
                }
                result.append(list.getInt(i))
            }
        } catch (ignore: JSONException) {
        }
        return result.toString()
    }

    /**
     * Only the JSON lookup is caught here, so a ParseException from parseDate on expires reaches
     * buildRecurrenceRule's caller, where CalendarHandler reports it.
     */
    @Throws(ParseException::class)
    fun appendUntilAndMonths() {
        try {
            val end = jsonObject.getString("expires")

            if (recurrence.toString() != "") {
                recurrence.append(";")
            }
            // UNTIL is formatted with ASCII digits from a UTC-adjusted Date,
            // without a trailing 'Z'.
            recurrence.append("UNTIL=").append(
                SimpleDateFormat(
                    "yyyyMMdd'T'HHmmss",
                    Locale.US
                ).format(parseDate(end))
            )
        } catch (ignore: JSONException) {
        }

        val monthsInYear = buildListParam(jsonObject, "monthsInYear", "BYMONTH")
        if (monthsInYear != "") {
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }
            recurrence.append(monthsInYear)
        }
    }
}
