/*
 * Converts between Quartz-style cron strings of seven space-separated fields (second, minute,
 * hour, day, month, weekday, year) and the values a timing screen shows or edits. getWeekCycle,
 * getTime, cronToWeek, cronToHour and cronToMinute read fields back out of a cron string by index.
 * getCronTime builds a cron string from an hour, a minute and a list of WeekEntity selections.
 * Weekdays are the numbers 1 to 7, matched against positions 0 to 6 of the R.array.weeks resource.
 * The object keeps no state between calls.
 */
package com.velrivik.base.utils

import android.content.Context
import android.text.TextUtils
import com.velrivik.base.R
import com.velrivik.base.bean.WeekEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object CronUtil {

    /**
     * @param cron : 秒 分 时 日 月 星期 年
     * @param separator 星期之间的连接符
     * @return 星期
     */
    fun getWeekCycle(context: Context, cron: String, separator: String = "，"): String {
        val weeks: Array<out String> = context.resources.getStringArray(R.array.weeks)
        var weekCycle = ""
        val parts = cron.split(" ")
        // A string with fewer than six fields yields the empty string.
        if (parts.size > 5) {
            // A weekday field of * counts as every day, and so does ? with a day field of *. The
            // second form is what getCronTime writes when all seven days are selected, e.g. "0 30
            // 8 * * ? *".
            weekCycle = if (parts[5] == "*" || (parts[5] == "?" && parts[3] == "*")) {
                context.getString(R.string.device_list_timing_everyday)
            } else if (parts[5] == "2,3,4,5,6") {
                context.getString(R.string.device_list_timing_workday)
            } else if (parts[5] == "1,7") {
                context.getString(R.string.device_list_timing_weekend)
            } else if (parts[5] == "?") {  // 星期表达式和日期表达式不能存在共同的
                val second = parts[0].toInt()
                val minute = parts[1].toInt()
                val hour = parts[2].toInt()
                val day = parts[3].toInt()
                val month = parts[4].toInt()
                String.format(
                    Locale.ENGLISH,
                    context.getString(R.string.device_list_perform_a),
                    month, day
                )
            } else {
                // For a weekday field of "2,4" the result is weeks[1], the separator, then
                // weeks[3]. Empty and non-positive entries are skipped, and the separator is only
                // placed between two names.
                val builder = StringBuilder()
                parts[5].split(",").forEach {
                    if (!TextUtils.isEmpty(it) && it.toInt() > 0) {
                        if (builder.isNotEmpty()) {
                            if (!builder.endsWith(separator)) {
                                builder.append(separator)
                            }
                        }
                        builder.append(weeks[it.toInt() - 1])
                    }
                }
                builder.toString()
            }
        }
        return weekCycle
    }

    /**
     * @param cron : 秒 分 时 日 月 星期 年
     * @return 时间
     */
    fun getTime(cron: String): String {
        // For "0 5 9 * * ? *" the result is "09:05", with both hour and minute zero-padded to two
        // digits; a string with fewer than three fields gives "00:00".
        val parts = cron.split(" ")
        return if (parts.size > 2) {
            val hour = String.format(Locale.ENGLISH, "%02d", parts[2].toInt())
            val min = String.format(Locale.ENGLISH, "%02d", parts[1].toInt())
            "$hour:$min"
        } else
            "00:00"
    }

    /**
     * @param list 星期，1-7
     * @return 定时时间
     */
    fun getCronTime(hour: Int, minute: Int, list: List<WeekEntity>): String {
        // If any day is selected the result repeats weekly; otherwise it is a one-shot cron for
        // the next occurrence of the chosen time.
        val weekCycle = StringBuilder()
        var isExist = false
        // isExist ends up true if any entry is selected. return@forEach only leaves the current
        // lambda call, so every entry is still visited.
        list.forEach {
            if (it.isSelect) {
                isExist = true
                return@forEach
            }
        }
        if (isExist) {
            // Sorting by index keeps the weekday field ascending whatever the list order. For
            // example, days 3 and 1 selected at 8:30 give "0 30 8 ? * 1,3 *".
            list.sortedBy { it.index }.forEach {
                if (it.isSelect) {
                    if (weekCycle.isNotEmpty()) {
                        weekCycle.append(",")
                    }
                    weekCycle.append(it.index)
                }
            }
            // All seven days collapse to a * day with a ? weekday, which getWeekCycle and
            // cronToWeek both read back as every day.
            return if (weekCycle.toString() == "1,2,3,4,5,6,7") {
                "0" + " " + minute + " " + hour + " * * ? *"
            } else
                "0" + " " + minute + " " + hour + " ? * " + weekCycle + " *"
        } else {
            // 定时时间小于当前时间 选择第二天，否则选择当天
            val year: Int = Calendar.getInstance(Locale.ENGLISH).get(Calendar.YEAR)
            val month: Int = Calendar.getInstance(Locale.ENGLISH).get(Calendar.MONTH) + 1
            val day: Int = Calendar.getInstance(Locale.ENGLISH).get(Calendar.DAY_OF_MONTH)
            // Both times are compared as minutes since midnight, so 14:00 is 840 and 9:00 is 540.
            val currentTime =
                Calendar.getInstance(Locale.ENGLISH).get(Calendar.HOUR_OF_DAY) * 60 +
                        Calendar.getInstance(Locale.ENGLISH).get(Calendar.MINUTE)
            val selectTime = hour * 60 + minute
            // A chosen time still later today keeps today's date. An equal or earlier time, such
            // as 9:00 chosen at 14:00, takes the else branch.
            return if (currentTime < selectTime)
                "0" + " " + minute + " " + hour + " " + day + " " + month + " ? " + year
            else {
                // The parse uses the default locale and time zone of SimpleDateFormat. Adding
                // 86,400,000 ms moves today's chosen time 24 hours ahead, and Calendar rolls the
                // day, month and year over as needed.
                val time =
                    SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(
                        "$year/$month/$day $hour:$minute:00"
                    ).time

                val calendar = Calendar.getInstance(Locale.ENGLISH)
                calendar.timeInMillis = time + 1000 * 60 * 60 * 24
                "0" + " " + calendar.get(Calendar.MINUTE) + " " +
                        calendar.get(Calendar.HOUR_OF_DAY) + " " +
                        calendar.get(Calendar.DAY_OF_MONTH) + " " +
                        (calendar.get(Calendar.MONTH) + 1) + " ? " +
                        calendar.get(Calendar.YEAR)
            }
        }
    }

    fun cronToWeek(
        context: Context,
        cron: String,
        isDefault: Boolean = true,
        weeks: MutableList<WeekEntity> = java.util.ArrayList()
    ): MutableList<WeekEntity> {
        // A non-empty list passed in is reused and changed in place. Otherwise entries are built
        // from R.array.weeks, with each index set to the array position plus 1.
        if (weeks.isEmpty()) {
            // When isDefault is true, the entry at position DAY_OF_WEEK - 1 starts selected.
            // Calendar.SUNDAY is 1, so on a Sunday this is position 0.
            context.resources.getStringArray(R.array.weeks)
                .forEachIndexed { index, s ->
                    weeks.add(
                        WeekEntity(
                            index + 1, s,
                            if (isDefault)
                                index == Calendar.getInstance(Locale.ENGLISH)
                                    .get(Calendar.DAY_OF_WEEK) - 1
                            else
                                false
                        )
                    )
                }
        }

        val parts = cron.split(" ")
        if (parts.size > 5) {
            weeks.forEach {
                // Otherwise an entry is selected when its index digit appears anywhere in the
                // weekday field, so "1,3" selects indices 1 and 3. With fewer than six fields, the
                // starting selection is returned unchanged.
                it.isSelect = if (parts[5] == "*" || (parts[5] == "?" && parts[3] == "*"))
                    true
                else
                    parts[5].contains(it.index.toString())
            }
        }

        return weeks
    }

    fun cronToHour(cron: String): Int {
        val parts = cron.split(" ")
        return if (parts.size > 2)
            // toInt throws NumberFormatException when the hour field is not a plain integer, such
            // as "*".
            parts[2].toInt()
        else
            0
    }

    fun cronToMinute(cron: String): Int {
        val parts = cron.split(" ")
        return if (parts.size > 2)
            // Reads field 1, the minute, behind the same three-field check as cronToHour.
            parts[1].toInt()
        else
            0
    }
}
