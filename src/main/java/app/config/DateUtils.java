package app.config;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import text.TextJoiner;

public class DateUtils {

    /**
     * 주어진 날짜간 일자 차이 - 예)20150818 ~ 20150822 = 4
     */
    @SuppressLint("SimpleDateFormat")
    public static long daysBetween(String start, String end) {
        long diff = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Date startDt = dateFormat.parse(start);
            Date endDt = dateFormat.parse(end);
            // Rounded to whole days, so a day shortened or lengthened by daylight saving still
            // counts as one. For example, 20150818 to 20150822 is 345600000 ms / 86400000 = 4. The
            // result is 0 if either date fails to parse.
            diff = Math.round((endDt.getTime() - startDt.getTime()) / (24.0 * 60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * 주어진 날짜의 두시간 차이를 초단위로 반환 - 예)170500 ~ 180000 = 3300
     */
    @SuppressLint("SimpleDateFormat")
    public static long secondsBetween(String start, String end, String targetDate) {
        long diff = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // HHmmss is appended to the yyyyMMdd date. A leading "00" hour becomes "24", which the
            // lenient parser reads as midnight of the next day, so an end time of 000000 falls
            // after any start that day; a start in hour 00 moves only along with such an end. For
            // example, 170500 to 180000 gives 3300.
            Date startDt = dateFormat.parse(targetDate + (end.startsWith("00") ? DateUtils.normalizeHour(start, "00", "24") : start));
            Date endDt = dateFormat.parse(targetDate + DateUtils.normalizeHour(end, "00", "24"));
            diff = endDt.getTime() - startDt.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff / 1000;
    }

    @SuppressLint("SimpleDateFormat")
    public static String currentDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("yyyyMMddHHmmss");
        // This is fixed to Asia/Seoul whatever the device zone is, while the parsing methods here
        // use the default zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return simpleDateFormat.format(new Long(new Date().getTime()));
    }

    @SuppressLint("SimpleDateFormat")
    public static String currentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("yyyyMMdd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return simpleDateFormat.format(new Long(new Date().getTime()));
    }

    @SuppressLint("SimpleDateFormat")
    public static String currentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("HHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return normalizeHour(simpleDateFormat.format(new Long(new Date().getTime())), "24", "00");
    }

    /**
     * The first two characters are replaced only when find occurs at index 0. For example,
     * "000500" becomes "240500", while "120030" is unchanged even though it contains "00".
     */
    public static String normalizeHour(String date, String find, String exchange) {
        int pos = date.indexOf(find);
        if (pos != -1) {
            if (pos == 0) {
                date = TextJoiner.join(exchange, date.substring(2));
            }
        }
        return date;
    }

    // 다음 날짜를 구한다.
    @SuppressLint("SimpleDateFormat")
    public static String nextDay(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date date = null;

        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = date.getTime();
        // 하루 후: the next calendar date, also across a daylight-saving change
        Date nextDate = new Date(time);
        nextDate.setDate(nextDate.getDate() + 1);

        return formatter.format(nextDate);
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean isAfter(String toDate, String compareDate) throws Exception {
        SimpleDateFormat fstDate = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat secDate = new SimpleDateFormat("yyyyMMdd");

        try {
            Date firstDate = fstDate.parse(toDate);
            Date lastDate = secDate.parse(compareDate);

            // This is true only when compareDate is strictly later than toDate, so equal dates
            // give false. Parse errors are rethrown wrapped in a plain Exception.
            if (lastDate.after(firstDate)) return true;
        } catch (Exception e) {
            throw new Exception("error " + e);
        }
        return false;
    }

    /**
     * This mutates the endDate and currentTime arguments. For a window that crosses midnight, such
     * as 22:00 to 07:00, the end moves to the next day. A current time of 03:00 also moves a day
     * forward and lands inside the window. Both bounds are exclusive.
     */
    public static boolean isInDoNotDisturbWindow(Date startDate, Date endDate, Date currentTime) {
        if (endDate.before(startDate)) {
            endDate.setDate(endDate.getDate() + 1);
        }
        if (currentTime.before(startDate)) {
            if (endDate.getDate() != startDate.getDate()) {
                currentTime.setDate(currentTime.getDate() + 1);
            }
        }
        boolean isIn = currentTime.after(startDate) && currentTime.before(endDate);
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd HH:mm");
        TmsLog.info("DoNotDisturbTime -> " + isIn + " / " + fmt.format(startDate) + " ~ " + fmt.format(endDate) + " currentTime " + fmt.format(currentTime));
        return isIn;
    }

}
