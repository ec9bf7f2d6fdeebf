/*
 * Turns a millisecond count into a short text duration made of optional hours and minutes followed
 * by whole seconds.
 */
package cn.quatarex.gdog.Model.voicechat;

public class DurationUtils {

    public static final class DurationFormatter {

        /**
         * Formats milliseconds as hours "h", minutes "'" and seconds "\"".
         */
        public static final String format(long val) {
            // Hours and minutes appear only when non-zero, and seconds always appear, each
            // truncated. For example, 3,725,000 ms gives 1h2'5" and 59,999 ms gives 59", while 0
            // or -1 ms gives 0".
            String formatted = "";
            long tempVal = val;
            long hour = tempVal / (60 * 60 * 1000);
            if (0 < hour) {
                formatted += hour;
                formatted += "h";
                tempVal -= (hour * 60 * 60 * 1000);
            }
            long minute = tempVal / (60 * 1000);
            if (0 < minute) {
                formatted += minute;
                formatted += "'";
                tempVal -= (minute * 60 * 1000);
            }
            formatted += (tempVal / 1000);
            formatted += "\"";
            return formatted;
        }

    }

}
