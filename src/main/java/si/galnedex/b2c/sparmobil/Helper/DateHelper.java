/*
 * Turns server timestamp strings into display strings and a day count. Input is parsed as GMT, and
 * output is formatted in the device's default time zone. Any failure is logged and gives an empty
 * string.
 */
package si.galnedex.b2c.sparmobil.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateHelper {

    /**
     * Returns null on failure. parse reads only the prefix it needs, so trailing text such as
     * fractional seconds does not make it fail. Callers then hit a NullPointerException, which
     * their own catch turns into "".
     */
    private static Date dateWithIsoFormat(String strDate) {
        Date date = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            date = sdf.parse(strDate);
        } catch (Exception e) {
            Common.exception(e);
        }

        return date;
    }

    /**
     * Unlike the other methods, this one requires a ".SSS" milliseconds part; input without it
     * fails and gives "".
     */
    public static String expiresDate(String strDate) {

        String result = "";
        try {
            Common.log("date:" + strDate);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date date = sdf.parse(strDate);

            // fmtOut has no zone set, so the GMT instant is shown in the device's default zone.
            SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            result = fmtOut.format(date);

        } catch (Exception e) {
            Common.exception(e);
        }

        return result;
    }

    /**
     * Formats the date as yyyy.MM.dd, splits it on the dots and reorders the parts; for example,
     * month "03" and day "07" give "07. mar. " followed by the year.
     */
    public static String expiresDatePretty(String strDate) {

        String result = "";

        try {
            Date date = dateWithIsoFormat(strDate);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            sdf.setTimeZone(TimeZone.getDefault());

            String content = sdf.format(date);

            String[] contentArr = content.split("\\.");

            result = contentArr[2] + ". " + getMonth(contentArr[1]) + ". " + contentArr[0];
        } catch (Exception e) {
            Common.exception(e);
        }

        return result;
    }

    public static String expiresTimePretty(String strDate) {
        String result = "";
        try {
            Date date = dateWithIsoFormat(strDate);

            // Gives the 24-hour clock time in the device's zone, not in GMT.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getDefault());

            result = sdf.format(date);
        } catch (Exception e) {
            Common.exception(e);
        }

        return result;
    }


    /**
     * Maps a month number, with or without a leading zero, to a lower-case abbreviation; any other
     * input gives "".
     */
    private static String getMonth(String month) {
        switch (month) {
            case "1":
            case "01":
                return "jan";
            case "2":
            case "02":
                return "feb";
            case "3":
            case "03":
                return "mar";
            case "4":
            case "04":
                return "apr";
            case "5":
            case "05":
                return "maj";
            case "6":
            case "06":
                return "jun";
            case "7":
            case "07":
                return "jul";
            case "8":
            case "08":
                return "avg";
            case "9":
            case "09":
                return "sep";
            case "10":
                return "okt";
            case "11":
                return "nov";
            case "12":
                return "dec";
            default:
                return "";
        }
    }

    /**
     * Whole days until the expiry instant; both times are epoch milliseconds, so time zones do not
     * affect the difference.
     */
    public static String expires(String strDate) {
        String result = "";
        try {
            Date currentDate = new Date();

            Date date = dateWithIsoFormat(strDate);

            long diffInMS = date.getTime() - currentDate.getTime();

            // convert truncates toward zero: 36 hours ahead gives 1, 12 hours ahead gives 0, and 5
            // hours in the past also gives 0.
            long diff = TimeUnit.DAYS.convert(diffInMS, TimeUnit.MILLISECONDS);

            // A timestamp at least one full day in the past is clamped to 0 here.
            if (diff < 0) {
                diff = 0;
            }

            result = "" + diff;
        } catch (Exception e) {
            Common.exception(e);
        }
        return result;
    }

}
