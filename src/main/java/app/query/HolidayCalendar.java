/*
 * Does calendar arithmetic on dates packed as decimal integers: yyyymmdd, yyyymm, mmdd, and week
 * codes that keep a week number in the last two digits. Every routine splits the integer with
 * division and remainder and steps one day or one month at a time through the shared daysInMonth
 * table, whose February slot updateFebruaryDays rewrites for the year in use. Weekday numbers (0 =
 * Sunday) drive week numbering, workday counting and off-day checks. Off days combine weekends, a
 * fixed yearly list with year ranges and substitute rules, per-year lists from the server profile,
 * and user rule entries. loadHolidays fills these static tables; until it runs, only weekends
 * count as off.
 */
package app.query;

import app.common.Timestamp;
import app.dialog2.MessageUtil;
import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CUIntArray;
import com.calralix.core.util.VData;
import com.calralix.viewer.R;

public abstract class HolidayCalendar {
    // Year for which daysInMonth[2] currently holds the length of February
    static int cachedYear = 0;
    /**
     * Index 0 is padding so months index directly as 1..12; slot 2 is rewritten by
     * updateFebruaryDays, so read it only after that call for the year in question.
     */
    static int[] daysInMonth = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Index matches the weekday numbers from weekdayOrDefault, where 0 is Sunday.
     */
    static String[] dayNames = {
        "Sunday",
        "Monday",
        "Tuesday",
        "Wednesday",
        "Thursday",
        "Friday",
        "Saturday"
    };
    /**
     * Empty slot 0 keeps month numbers 1..12 as direct indexes.
     */
    static String[] monthNames = {
        "",
        "January",
        "February",
        "March",
        "April",
        "May",
        "June",
        "July",
        "August",
        "September",
        "October",
        "November",
        "December"
    };

    /**
     * Replaced by the rule list found in loadHolidays; entries carry a yyyymmdd or mmdd value plus
     * a "holiday" attribute.
     */
    static Rule userHolidays = new Rule();
    /**
     * Five parallel arrays: one entry per fixed holiday, with mmdd, name, first and last year (0 =
     * open), and the year from which substitution applies (0 = none).
     */
    static CUIntArray fixedHolidayDays = new CUIntArray();
    static CStringArray fixedHolidayNames = new CStringArray();
    static CUIntArray fixedHolidayFromYear = new CUIntArray();
    static CUIntArray fixedHolidayToYear = new CUIntArray();
    static CUIntArray fixedHolidayShift = new CUIntArray();
    /**
     * Years listed here take their holidays only from specialHolidayDates; specialHolidayShifts
     * holds, per date, the index into specialHolidayNames.
     */
    static CUIntArray specialHolidayYears = new CUIntArray();
    static CUIntArray specialHolidayDates = new CUIntArray();
    static CUIntArray specialHolidayShifts = new CUIntArray();
    static CStringArray specialHolidayNames = new CStringArray();

    /**
     * Moves a yyyymmdd date by a signed number of days one day at a time, so the cost grows with
     * the size of days. A zero date or count, a month outside 1..12, or a day past the month's end
     * returns the input unchanged.
     */
    public static int addDays(int date, int days) {
        if(date == 0 || days == 0)
            return date;
        int y = date / 10000;
        int m = date % 10000 / 100;
        int d = date % 100;
        // February must match year y before the day check and the stepping read daysInMonth.
        updateFebruaryDays(y);
        if(m < 1 || m > 12)
            return date;
        if(d > daysInMonth[m])
            return date;
        // Forward: 20231231 + 1 gives day 32, which exceeds 31, so month 13 wraps to January of
        // 2024 and February is refreshed for the new year, giving 20240101.
        for(int j = days; j > 0; j--)
        {
            d++;
            if(d > daysInMonth[m])
            {
                m++;
                if(m < 13)
                {
                    d = 1;
                    continue;
                } else
                {
                    m = 1;
                    d = 1;
                    y++;
                    updateFebruaryDays(y);
                    continue;
                }
            }
        }

        // Backward: 20240301 - 1 gives day 0, so the month drops to 2 and the day becomes the
        // leap-year length 29, giving 20240229; leaving January wraps to 31 December of the
        // previous year.
        for(int k = days; k < 0; k++)
        {
            d--;
            if(d <= 0)
            {
                m--;
                if(m > 0)
                {
                    d = daysInMonth[m];
                    continue;
                } else
                {
                    d = 31;
                    m = 12;
                    y--;
                    updateFebruaryDays(y);
                    continue;
                }
            }
        }

        return y * 10000 + m * 100 + d;
    }


    /**
     * Without month-end clamping the day is still capped at the target month's length, so 20240131
     * + 1 month gives 20240229.
     */
    public static int addMonths(int date, int months) {
        return addMonthsClamped(date, months, false);
    }

    /**
     * Returns the localized name of a weekday number, not a formatted date.
     */
    public static String formatDate(int weekday) {
        return dayName(weekday, false);
    }

    /**
     * Invalid dates also return 0, the same value as Sunday.
     */
    public static int dayOfWeek(int date) {
        return weekdayOrDefault(date, 0);
    }

    /**
     * Accepts yyyymmdd (trimmed to yyyymm) or yyyymm; mmdd and shorter values give 0. Example:
     * 20240215 becomes 202402, so February is set for 2024 and 29 is returned.
     */
    public static int lastDayOfMonth(int date) {
        int type = dateFormatType(date);
        switch(type)
        {
        case 1: // '\001'
            date /= 100;
            break;

        case 3: // '\003'
        default:
            date = 0;
            break;

        case 2: // '\002'
            break;
        }
        int year = date / 100;
        int month = date % 100;
        if(month > 0 && month < 13)
        {
            updateFebruaryDays(year);
            return daysInMonth[month];
        } else
        {
            return 0;
        }
    }

    /**
     * yyyymmdd falls through to the yyyymm case after dropping the day; mmdd takes the leading
     * digits, so 1225 gives 12.
     */
    public static int monthOfDate(int date) {
        int result = dateFormatType(date);
        switch(result)
        {
        case 1: // '\001'
            date /= 100;
            // fall through

        case 2: // '\002'
            result = date % 100;
            break;

        case 3: // '\003'
            result = date / 100;
            break;

        default:
            result = 0;
            break;
        }
        return result;
    }

    public static String monthName(int month) {
        if(month > 0 && month < 13)
            return monthNames[month];
        else
            return TextUtils2.emptyString();
    }

    /**
     * Shifts yyyymmdd or yyyymm by whole months. With clampToMonthEnd the flag survives only when
     * the start day is the last of its month, so 20240229 + 1 gives 20240331, while 20240215 + 1
     * keeps day 15.
     */
    public static int addMonthsClamped(int date, int months, boolean clampToMonthEnd) {
        if (date == 0 || months == 0)
            return date;
        int type = dateFormatType(date);
        // yyyymm is padded to day 00 so the same split works; the yyyymm branch below returns
        // without a day.
        if (type == 2)
            date *= 100;
        // split date
        int y = date / 10000;
        int m = date % 10000 / 100;
        int d = date % 100;
        if (m < 1 || m > 12)
            return date;
        if (clampToMonthEnd) {
            // only keep the month end when starting on the last day of a month
            updateFebruaryDays(y);
            // February must reflect the start year before testing whether d is the month's last
            // day.
            if (d >= daysInMonth[m])
                clampToMonthEnd = true;
            else
                clampToMonthEnd = false;
        }
        while (months > 0) {
            m++;
            if (m > 12) {
                m = 1;
                y++;
            }
            months--;
        }
        while (months < 0) {
            m--;
            if (m < 1) {
                m = 12;
                y--;
            }
            months++;
        }
        if (m < 1 || m > 12)
            return date;
        if (type == 2)
            return y * 100 + m;
        updateFebruaryDays(y);
        // The day is capped at the target month's length: 20240131 + 1 has d 31 above 29, so
        // 20240229 is returned.
        return y * 10000 + m * 100
                + ((clampToMonthEnd || daysInMonth[m] < d) ? daysInMonth[m] : d);
    }

    /**
     * yyyymm values have no day and return 0; values below 100 are returned as they are.
     */
    public static int dayOfMonth(int date) {
        int type = dateFormatType(date);
        if(type == 1 || type == 3 || type == 0)
            return date % 100;
        else
            return 0;
    }

    /**
     * Counts days from a fixed epoch and takes the remainder mod 7, so 0 is Sunday; malformed
     * dates return defaultValue instead.
     */
    public static int weekdayOrDefault(int date, int defaultValue) {
        int y = date / 10000;
        int m = date % 10000 / 100;
        int d = date % 100;
        if(y == 0 || m == 0 || d == 0)
            return defaultValue;
        updateFebruaryDays(y);
        if(m <= 0 || m >= 13 || d <= 0 || d > daysInMonth[m])
            return defaultValue;
        y--;
        // For the year before, y / 4 - y / 100 + y / 400 counts leap days and y counts the one day
        // each 365-day year adds mod 7. For 20240101: y 2023 gives 505 + 2003 + 5 = 2513, plus day
        // 1 is 2514, and 2514 % 7 = 1, Monday.
        int days = y / 4 + (y - y / 100) + y / 400;
        for(int j = 1; j < m; j++)
            days += daysInMonth[j];

        return (days + d) % 7;
    }

    /**
     * Reads the last two digits as a week number and finds where that week starts: yyyyww starts
     * from 1 January, an eight-digit value from day 1 of its month. The start is moved to a
     * Sunday, then forward (week - 1) * 7 days plus the profile's StartWeek.
     */
    public static int weekOfYear(int date, int mode) {
        int firstDay;
        if(dateFormatType(date) == 2)
            firstDay = date / 100 * 10000 + 101;
        else
            firstDay = date / 100 * 100 + 1;
        int week = date % 100 - 1;
        if(week < 0)
            week = 0;
        int weekday = dayOfWeek(firstDay);
        int startWeek = CProfile.StartWeek();
        if(weekday > 0)
        {
            // Mode 1 always moves forward to the next Sunday; other modes move back to the Sunday
            // before, except that mode 0 moves forward when day 1 falls after the threshold
            // weekday. For 2024, 1 January is Monday (1), mode 0, StartWeek 0: threshold 3, so
            // offset -1 gives 20231231.
            int offset = mode != 1 && (mode != 0 || weekday <= (startWeek > 0 ? startWeek : 3)) ? -weekday : 7 - weekday;
            firstDay = addDays(firstDay, offset);
        }
        return addDays(firstDay, week * 7 + startWeek);
    }

    public static boolean isDayOff(int date, int weekendMode) {
        return isOffDay(date, weekendMode, 0);
    }

    public static int countDays(int from, int to) {
        return countWorkdays(from, to, 0);
    }

    /**
     * Walks one day at a time in the sign of direction until a day that is not Sunday, not a
     * skipped Saturday and not an off date; the start date is returned if it already qualifies. A
     * direction beyond ±1 always skips Saturdays, otherwise they are skipped unless the profile
     * works Saturdays.
     */
    public static int nextWorkday(int date, int direction) {
        if(direction == 0)
            direction = 1;
        boolean skipSaturday = false;
        if(direction < -1 || direction > 1)
            skipSaturday = true;
        if(!skipSaturday && !CProfile.WorkSaturday())
            skipSaturday = true;
        do
        {
            int weekday = dayOfWeek(date);
            if(weekday == 0 || skipSaturday && weekday == 6)
                date = addDays(date, direction > 0 ? 1 : -1);
            else
            if(!isOffDate(date))
                return date;
            else
                date = addDays(date, direction > 0 ? 1 : -1);
        } while(true);
    }

    /**
     * weekendMode 1 ignores weekends, 2 adds Saturday to Sunday, and a negative mode disables
     * substitute days, which the recursive check below relies on. excludeDay names an mmdd fixed
     * entry to ignore.
     */
    public static boolean isOffDay(int date, int weekendMode, int excludeDay) {
        if(weekendMode != 1)
        {
            int weekday = dayOfWeek(date);
            if(weekday == 0)
                return true;
            if(weekendMode == 2 && weekday == 6)
                return true;
        }
        // The early exit assumes specialHolidayDates is in ascending order.
        if(specialHolidayYears.getCount() > 0 && TextHelper.indexOf(specialHolidayYears, date / 10000) >= 0)
        {
            // years listed in the server profile use only their own holiday list
            for(int k = 0; k < specialHolidayDates.getCount(); k++)
            {
                int holiday = specialHolidayDates.getIntAt(k);
                if(holiday == date)
                    return true;
                if(holiday > date)
                    break;
            }

            return false;
        }
        // A fixed entry matches on mmdd, and its year bounds apply only when nonzero.
        for(int i1 = 0; i1 < fixedHolidayDays.getCount(); i1++)
        {
            if((excludeDay <= 0 || fixedHolidayDays.getIntAt(i1) != excludeDay) && fixedHolidayDays.getIntAt(i1) == date % 10000)
            {
                int year = date / 10000;
                if((fixedHolidayFromYear.getIntAt(i1) == 0 || year >= fixedHolidayFromYear.getIntAt(i1)) && (fixedHolidayToYear.getIntAt(i1) == 0 || year <= fixedHolidayToYear.getIntAt(i1)))
                    return true;
            }
        }

        // The inner isOffDay calls pass -1, so they check Sundays and listed holidays without
        // starting substitution again.
        if(weekendMode >= 0)
        {
            // substitute holidays: a holiday on an off day moves forward to the next day that is not off
            int year = date / 10000;
            for(int j1 = 0; j1 < fixedHolidayDays.getCount(); j1++)
            {
                if(fixedHolidayShift.getIntAt(j1) == 0 || year < fixedHolidayShift.getIntAt(j1))
                    continue;

                int day = year * 10000 + fixedHolidayDays.getIntAt(j1);
                int exclude;
                // The 0505 entry moves from a Saturday to the Monday and excludes itself while
                // walking. In 2024 it falls on a Sunday, so the walk stops at Monday 20240506,
                // which then counts as off.
                if(fixedHolidayDays.getIntAt(j1) == 505)
                {
                    exclude = fixedHolidayDays.getIntAt(j1);
                    if(dayOfWeek(day) == 6)
                        day = addDays(day, 2);
                } else {
                    exclude = 0;
                }
                while(isOffDay(day, -1, exclude))
                    day = addDays(day, 1);
                if(day == date)
                    return true;
            }
        }

        // The first pass matches full yyyymmdd entries marked as holidays.
        if(userHolidays != null)
        {
            int count = userHolidays.getCount();
            for(int k = 0; k < count; k++)
            {
                if(userHolidays.getAttribute(k, "holiday").getM_int() == 1 && userHolidays.getValue(k).getM_int() == date)
                    return true;
            }

            // Recurring mmdd entries are checked next; the first holiday entry above 9999 ends the
            // search, so recurring entries must come before full dates in the list.
            for(int k = 0; k < count; k++)
            {
                if(userHolidays.getAttribute(k, "holiday").getM_int() != 1)
                    continue;
                int key = userHolidays.getValue(k).getM_int();
                if(key == date % 10000)
                    return true;
                if(key > 9999)
                    return false;
            }

        }
        return false;
    }

    /**
     * 0 counts as valid. A year below 1 is rejected only when checkYear is set and the profile
     * disallows year zero; the day is checked against the month length for that year.
     */
    public static boolean isValidDateStrict(int date, boolean checkYear) {
        if(date == 0)
            return true;
        int y = date / 10000;
        int m = date % 10000 / 100;
        date %= 100;
        if(checkYear && y < 1 && !CProfile.IsZeroYear())
            return false;
        if(m < 1 || m > 12)
            return false;
        updateFebruaryDays(y);
        return date >= 1 && date <= daysInMonth[m];
    }

    /**
     * Returns months * 100 + days after applying offset to `to` and ordering the pair. Example
     * 20240131 to 20240315: the month difference 2 lands on 20240331, past the end, so 1 month
     * gives 20240229, and countDays adds 15, giving 115.
     */
    public static int monthsAndDaysBetween(int from, int to, int offset) {
        if(from == 0 || to == 0)
            return 0;
        if(offset != 0)
            to = addDays(to, offset);
        if(from > to)
        {
            int tmp = to;
            to = from;
            from = tmp;
        }
        int k = from / 10000 * 12 + from % 10000 / 100;
        int months = (to / 10000 * 12 + to % 10000 / 100) - k;
        int i = addMonthsClamped(from, months, true);
        if(i > to)
        {
            months--;
            i = addMonthsClamped(from, months, true);
        }
        int j = countDays(i, to);
        return months * 100 + j;
    }

    /**
     * A day of 100 or more adds day / 100 months first; a day below 1 keeps the date's own day.
     * cycle packs two day numbers, high * 100 + low, which can each push the result one month on.
     */
    public static int adjustDate(int date, int cycle, int day) {
        int y = date / 10000;
        int m = date / 100 % 100;
        int d = date % 100;
        if(day >= 100)
        {
            m += day / 100;
            day %= 100;
        }
        if(day < 1)
            day = d;
        // Example: date 20240130, cycle 2505, day 10: high 25 > low 5 and day 30 > 5, so the month
        // becomes 2; low 5 is not above 10, giving 20240210.
        int high = cycle / 100;
        int low = cycle % 100;
        if(high > low && d > low)
            m++;
        if(low > day)
            m++;
        if(m > 12)
        {
            y++;
            m -= 12;
        }
        int monthStart = y * 10000 + m * 100;
        int result = monthStart + day;
        // Days past the month end clamp to it, so day 31 in February 2024 gives 20240229.
        int lastDay = lastDayOfMonth(result);
        if(day > lastDay)
            return monthStart + lastDay;
        else
            return result;
    }

    /**
     * english selects the fixed names; otherwise resource strings are used, and numbers outside
     * 0..6 give an empty string.
     */
    public static String dayName(int weekday, boolean english) {
        if(weekday < 0 || weekday > 6)
            return TextUtils2.emptyString();
        if(english)
            return dayNames[weekday];
        // The resource ids are offset by one: Sunday (0) uses idsDayName6 and weekdays 1..6 use
        // idsDayName0..5.
        switch(weekday){
            case 0:
                return MessageUtil.getResourceString(R.string.idsDayName6);
            case 1:
                return MessageUtil.getResourceString(R.string.idsDayName0);
            case 2:
                return MessageUtil.getResourceString(R.string.idsDayName1);
            case 3:
                return MessageUtil.getResourceString(R.string.idsDayName2);
            case 4:
                return MessageUtil.getResourceString(R.string.idsDayName3);
            case 5:
                return MessageUtil.getResourceString(R.string.idsDayName4);
            case 6:
                return MessageUtil.getResourceString(R.string.idsDayName5);
        }
        return "";
    }

    /**
     * ignoreWeekend maps to mode 1, which skips the weekend test but still applies substitute
     * days.
     */
    public static boolean isHolidayOn(int date, boolean ignoreWeekend)
    {
        return isOffDay(date, !ignoreWeekend ? 0 : 1, 0);
    }

    /**
     * Keeps only characters that StringUtil treats as digits, in order; null or empty input gives
     * "".
     */
    public static String digitsOnly(String s)
    {
        String result = "";
        if(s == null || StringUtil.isEmptyString(s))
            return result;
        for(int i = 0; i < s.length(); i++)
            if(StringUtil.isDigitChar(s.charAt(i)))
                result = result + s.charAt(i);

        return result;
    }

    /**
     * Week numbering. Formats 2 and 3 give the week of the year (3 as yyyy * 100 + week).
     * Otherwise the week of the month is returned as a number for format 1 or as yyyymm * 100 +
     * week, moving to the next or previous month when a partial week belongs there. mode 0 decides
     * this by weekday, 1 never counts a partial first week and 2 always counts partial weeks.
     */
    public static int addWeeks(int date, int mode, int format) {
        int yearMonth = date / 100;
        int y = yearMonth / 100;
        int m = yearMonth % 100;
        int d = date % 100;
        int week = 0;
        if(y == 0 || m == 0 || d == 0)
            return 0;
        if(format == 2 || format == 3)
        {
            int weekday = dayOfWeek(date);
            int startWeek = CProfile.StartWeek();
            // The anchor is the day of the same Sunday-to-Saturday week at weekday StartWeek
            // (Wednesday when StartWeek is 0); its year owns the week.
            int anchor = addDays(date, (startWeek <= 0 ? 3 : startWeek) - weekday);
            int year = anchor / 10000;
            // Example 20240110, StartWeek 0: the anchor is the date itself, week 1 starts
            // 20231231, 10 days lie between, so days is 11 and rounds up to week 2.
            int days = countDays(weekOfYear(year * 10000 + 101, mode), anchor) + 1;
            week = days / 7;
            if(days % 7 != 0)
                week++;
            if(format == 3)
                return year * 100 + week;
            else
                return week;
        }
        int lastDay = lastDayOfMonth(yearMonth);
        int monthStart = yearMonth * 100;
        int lastWeekday = dayOfWeek(monthStart + lastDay);
        int previousMonth = 12;
        int next;
        // The date lies in the closing partial week when its distance to the month end is at most
        // that end's weekday; only modes 2 and 0 (end before Wednesday) hand this week to the next
        // month.
        if(lastWeekday < 6 && lastDay - d <= lastWeekday && (mode == 2 || mode == 0 && lastWeekday < 3))
        {
            // the last partial week counts as the first week of the next month
            int nextMonth = m + 1;
            if(nextMonth > 12)
            {
                y++;
                nextMonth = 1;
            }
            next = y * 10000 + nextMonth * 100 + 1;
        } else
        {
            int firstWeekday = dayOfWeek(monthStart + 1);
            // The week count applies here when day 1 is a Sunday, the date is past the first
            // partial week, or the mode keeps that partial week in this month.
            if(firstWeekday <= 0 || d > 7 - firstWeekday || mode != 1 && (mode != 0 || firstWeekday <= 3))
            {
                int firstFullWeek;
                if(firstWeekday > 0)
                {
                    firstFullWeek = 8 - firstWeekday;
                    if(mode == 2 || mode == 0 && firstWeekday < 4)
                        week = 1;
                } else
                {
                    firstFullWeek = 1;
                }
                // Example 20240315 mode 0: day 1 is Friday (5), the first Sunday is the 3rd, the
                // partial week is not counted, offset 12 gives week 2 and the result 20240302.
                int offset = d - firstFullWeek;
                if(offset >= 0)
                    week += offset / 7 + 1;
                if(format == 1)
                    return week;
                else
                    return y * 10000 + m * 100 + week;
            }
            // the first partial week counts as the last week of the previous month
            m--;
            if(m < 1)
                y--;
            else
                previousMonth = m;
            // Example 20240301 in mode 0 recurses from 20240229, which gives 20240204.
            int previousYearMonth = y * 100 + previousMonth;
            next = previousYearMonth * 100 + lastDayOfMonth(previousYearMonth);
        }
        return addWeeks(next, mode, format);
    }

    public static int parseDigits(String s)
    {
        return StringUtil.parseIntValue(digitsOnly(s));
    }

    /**
     * Counts days from from to to with the sign of to - from. Mode 0 or below counts every day and
     * excludes `to`; mode 1 and above include `to` and count only days that are not off, also
     * skipping Saturdays in mode 2 or when the profile does not work Saturdays.
     */
    public static int countWorkdays(int from, int to, int mode) {
        int sign;
        if(from > to)
        {
            sign = -1;
            int tmp = to;
            to = from;
            from = tmp;
        } else
        {
            sign = 1;
        }
        int count = 0;
        // After the swap from is the smaller value, so a zero date on either side returns 0.
        if(from == 0)
            return 0;
        if(mode == 0 && from == to)
            return 0;
        int y = from / 10000;
        int m = from % 10000 / 100;
        int d = from % 100;
        updateFebruaryDays(y);
        if(m < 1 || m > 12 || d < 1 || d > daysInMonth[m])
            return 0;
        // 1 means Saturdays are not counted.
        int skipSaturday = 1;
        if(mode <= 1 && CProfile.WorkSaturday())
            skipSaturday = 0;
        while(true)
        {
            if(d > daysInMonth[m])
            {
                m++;
                if(m > 12)
                {
                    m = 1;
                    y++;
                    updateFebruaryDays(y);
                }
                d = 1;
            }
            int current = y * 10000 + m * 100 + d;
            // Example mode 0 from 20240101 to 20240105 counts 1 to 4 January and returns 4;
            // swapped inputs return -4.
            if(current > to || mode < 1 && current == to)
                return count * sign;
            if(mode <= 0 || !isOffDate(current) && (skipSaturday == 0 || dayOfWeek(current) != 6))
                count++;
            d++;
        }
    }

    public static int parseDateValue(VData vdata)
    {
        return parseDate(vdata.getM_str());
    }

    /**
     * Counts calendar months between two dates; inclusive adds one when the later day of month is
     * not before the earlier. Example 20240115 to 20240320 gives 2, or 3 inclusive. yyyymm inputs
     * get day 00, so inclusive 202401 to 202403 gives 3.
     */
    public static int monthsBetween(int from, int to, boolean inclusive)
    {
        if(from == 0 || to == 0)
            return 0;
        if(from == to)
            return inclusive ? 1 : 0;
        if(from > to)
        {
            int tmp = from;
            from = to;
            to = tmp;
        }
        if(dateFormatType(from) == 2)
            from *= 100;
        if(dateFormatType(to) == 2)
            to *= 100;
        int fromYear = from / 10000;
        int fromMonth = from % 10000 / 100;
        int fromDay = from % 100;
        int toYear = to / 10000;
        int toMonth = to % 10000 / 100;
        int toDay = to % 100;
        int months = toYear * 12 + toMonth - (fromYear * 12 + fromMonth);
        if(inclusive && toDay >= fromDay)
            months++;
        return months;
    }

    /**
     * Collects digits up to the first space and completes missing parts from the current date.
     */
    public static int parseDate(String s)
    {
        if(s == null || StringUtil.isEmptyString(s))
            return 0;
        String digits = "";
        for(int i = 0; i < s.length() && s.charAt(i) != ' '; i++)
            if(StringUtil.isDigitChar(s.charAt(i)))
                digits = digits + s.charAt(i);

        int value = StringUtil.parseIntValue(digits);
        if(value < 1)
            return 0;
        // Seven or more digits are returned as given; 5 or 6 digits are yyyymm and get day 01
        // ("2024-03" gives 20240301); 3 or 4 digits are mmdd in the current year; 1 or 2 digits
        // are a day in the current month.
        if(value > 999999)
            return value;
        if(value > 9999)
            return value * 100 + 1;
        Timestamp now = Timestamp.now();
        if(value > 99)
            return now.year() * 10000 + value;
        else
            return now.year() * 10000 + now.month() * 100 + value;
    }

    /**
     * Fills the holiday tables from the server profile's Holiday section, then the Holiday control
     * setting, then the rule list.
     */
    public static void loadHolidays(CEditWnd wnd) {
        // Repeated calls return here once any fixed entry was parsed.
        if(fixedHolidayDays.getCount() > 0) {
            return;
        }

        int separator = 59;
        CStringArray keys = new CStringArray();
        CStringArray values = new CStringArray();
        // Keys are either "Name", holding "index=name" pairs, or a year whose value lists
        // "mmdd=nameIndex" items, with ';' between items.
        CProfile.GetProfileEntry(CProfile.GetServerInf(), "Holiday", keys, values);
        if(keys.getCount() > 0) {
            for(int i = 0; i < keys.getCount(); i++) {
                CStringArray items = new CStringArray();
                TextHelper.split(values.getAt(i), items, ';');
                if(StringUtil.compareIgnoreCase(keys.getAt(i), "Name") == 0) {
                    // "index=name" pairs referenced by the yearly holiday lists
                    for(int k = 0; k < items.getCount(); k++) {
                        String item = items.getAt(k);
                        int pos = StringUtil.indexOfChar(item, '=');
                        if(pos > 0) {
                            int index = StringUtil.parseIntValue(StringUtil.left(item, pos));
                            String name = StringUtil.substringFrom(item, pos + 1);
                            // The names array is resized to index + 10 before setAt when the index
                            // does not fit.
                            if(specialHolidayNames.getCount() <= index)
                                specialHolidayNames.truncate(index + 10);
                            specialHolidayNames.setAt(index, name);
                        }
                    }

                    // A Name key that yields no names stops reading the remaining keys.
                    if(specialHolidayNames.getCount() < 1)
                        break;
                    continue;
                }
                int year = StringUtil.parseIntValue(keys.getAt(i));
                // Keys that parse below 1900 are skipped before the year is recorded.
                if(year < 1900)
                    continue;
                specialHolidayYears.add(year);

                for(int k = 0; k < items.getCount(); k++) {
                    String item = items.getAt(k);
                    int pos = StringUtil.indexOfChar(item, '=');
                    int nameIndex = 0;
                    if(pos > 0) {
                        nameIndex = StringUtil.parseIntValue(StringUtil.substringFrom(item, pos + 1));
                        item = item.substring(0, pos);
                    }
                    int md = StringUtil.parseIntValue(item);
                    // Only mmdd values from 101 to 1231 are kept, stored as full yyyymmdd dates
                    // beside their name index.
                    if(101 <= md && md <= 1231) {
                        int date = year * 10000 + StringUtil.parseIntValue(item);
                        specialHolidayDates.add(date);
                        specialHolidayShifts.add(nameIndex);
                    }
                }
            }
        }

        // The two keywords expand to built-in lists that differ only in the [+2014] substitution
        // prefix on the 0505 entry.
        String s = CProfile.GetControl("Holiday");
        if(s.isEmpty() && StringUtil.compareIgnoreCase(CProfile.GetLanguage(), "Korean") == 0) {
            s = "Alternative";
        }
        if(StringUtil.compareIgnoreCase(s, "Alternative") == 0) {
            s = "0101:신정 0301:삼일절 0505:[+2014]어린이날 0606:현충일 0815:광복절 1003:개천절 1009:[2013]한글날 1225:성탄절";
        } else if(StringUtil.compareIgnoreCase(s, "Default") == 0) {
            s = "0101:신정 0301:삼일절 0505:어린이날 0606:현충일 0815:광복절 1003:개천절 1009:[2013]한글날 1225:성탄절";
        }
        // (char) 59 is ';' and (char) 32 is a space: the list splits on ';' when one appears after
        // the first character, otherwise on spaces.
        int splitChar = StringUtil.indexOfChar(s, ';') <= 0 ? 32 : separator;
        CStringArray entries = new CStringArray();
        TextHelper.split(s, entries, (char)splitChar);
        String name = "";
        // Entries have the form mmdd:[from-to+shift]name. An entry without ':' keeps the name of
        // the entry before it, since name is declared outside the loop.
        for(int k = 0; k < entries.getCount(); k++) {
            String entry = entries.getAt(k);
            int pos = StringUtil.indexOfChar(entry, ':');
            int fromYear = 0;
            int toYear = 0;
            int shiftYear = 0;
            if(pos > 0) {
                name = StringUtil.substringFrom(entry, pos + 1);
                entry = entry.substring(0, pos);
                // optional "[from-to+shift]" year prefix before the name
                if(!StringUtil.isEmptyString(name) && name.charAt(0) == '[') {
                    int end = StringUtil.indexOfChar(name, ']');
                    if(end > 0) {
                        String range = StringUtil.substringRange(name, 1, end - 1);
                        name = StringUtil.removeRange(name, 0, end + 1);
                        int plus = StringUtil.indexOfChar(range, '+');
                        // The bracket contents are split from the right: "2000-2010+2012" sets
                        // shift 2012, then to 2010, then from 2000.
                        if(plus >= 0) {
                            shiftYear = StringUtil.parseIntValue(StringUtil.substringFrom(range, plus + 1));
                            range = range.substring(0, plus);
                        }
                        int minus = StringUtil.indexOfChar(range, '-');
                        if(minus >= 0) {
                            toYear = StringUtil.parseIntValue(StringUtil.substringFrom(range, minus + 1));
                            range = range.substring(0, minus);
                        }
                        fromYear = StringUtil.parseIntValue(range);
                    }
                }
            }
            int monthDay = StringUtil.parseIntValue(entry);
            if(monthDay > 0) {
                fixedHolidayDays.add(monthDay);
                fixedHolidayNames.appendElement(name);
                fixedHolidayFromYear.add(fromYear);
                fixedHolidayToYear.add(toYear);
                fixedHolidayShift.add(shiftYear);
            }
        }

        // Rule entries with the given name become the user holiday list.
        userHolidays = Rule.find(wnd, "~Holiday");
    }

    /**
     * Classifies by digit count: 1 for yyyymmdd, 2 for yyyymm, 3 for mmdd, 0 for two digits or
     * fewer.
     */
    public static int dateFormatType(int date) {
        if (date > 999999)
            return 1;
        if (date > 9999)
            return 2;
        if (date > 99)
            return 3;
        else
            return 0;
    }

    /**
     * Returns the mode 0 week-of-month code yyyymm * 100 + week, as described for addWeeks.
     */
    public static int startOfWeek(int date) {
        return addWeeks(date, 0, 0);
    }

    /**
     * Only yyyymmdd and yyyymm carry a year; other forms give 0.
     */
    public static int yearOf(int date) {
        int type = dateFormatType(date);
        if (type == 1)
            return date / 10000;
        if (type == 2)
            return date / 100;
        else
            return 0;
    }

    /**
     * Follows the same lookup order as isOffDay, without weekends or substitute days. User entries
     * here match without checking the holiday attribute and return their value's string.
     */
    public static String holidayName(int date) {
        if (specialHolidayYears.getCount() <= 0 || TextHelper.indexOf(specialHolidayYears, date / 10000) < 0) {
            for (int i = 0; i < fixedHolidayDays.getCount(); i++) {
                if (fixedHolidayDays.getIntAt(i) == date % 10000) {
                    int year = date / 10000;
                    if ((fixedHolidayFromYear.getIntAt(i) == 0 || year >= fixedHolidayFromYear.getIntAt(i)) && (fixedHolidayToYear.getIntAt(i) == 0 || year <= fixedHolidayToYear.getIntAt(i)))
                        return fixedHolidayNames.getAt(i);
                }
            }

            if (userHolidays != null) {
                int count = userHolidays.getCount();
                for (int i = 0; i < count; i++)
                    if (userHolidays.getValue(i).getM_int() == date)
                        return userHolidays.getValue(i).getM_str();

                for (int i = 0; i < count; i++) {
                    int key = userHolidays.getValue(i).getM_int();
                    if (key == date % 10000)
                        return userHolidays.getValue(i).getM_str();
                    if (key > 9999)
                        return "";
                }

            }
            return "";
        }
        // Special years map each date to its name through the stored name index; the ascending
        // order of the dates allows the early return.
        for (int i = 0; i < specialHolidayDates.getCount(); i++) {
            int holiday = specialHolidayDates.getIntAt(i);
            if (holiday == date)
                return specialHolidayNames.getAt(specialHolidayShifts.getIntAt(i));
            if (holiday > date)
                return "";
        }

        return "";
    }

    public static boolean isValidDate(int date) {
        return isValidDateStrict(date, true);
    }

    /**
     * Reads hhmmss; 0 is valid, and otherwise hours up to 24 and minutes and seconds up to 59
     * pass.
     */
    public static boolean isValidTime(int time) {
        if (time == 0)
            return true;
        int h = time / 10000;
        int m = time % 10000 / 100;
        time %= 100;
        return h <= 24 && m <= 59 && time <= 59;
    }

    /**
     * Mode 0: Sundays, listed holidays and substitute days count, Saturdays do not.
     */
    public static boolean isOffDate(int date) {
        return isOffDay(date, 0, 0);
    }

    /**
     * Rewrites only the shared February slot; skipping the work when the year is unchanged keeps
     * the day-by-day loops cheap. Leap years are divisible by 400, or by 4 but not by 100.
     */
    static void updateFebruaryDays(int year) {
        if(year != cachedYear) {
            daysInMonth[2] = 28;
            if(year % 400 == 0 || year % 4 == 0 && year % 100 != 0)
                daysInMonth[2] = 29;
            cachedYear = year;
        }
    }
}
