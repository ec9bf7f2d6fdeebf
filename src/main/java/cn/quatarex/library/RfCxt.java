/*
 * Holds the library's shared helpers. logAt prefixes each message with the first caller outside
 * RfCxt, found by walking the current thread's stack. The enums map stored ordinals back to
 * constants and fall back to a default when an ordinal is out of range. DateUtil builds a new
 * SimpleDateFormat on every call, so calls from different threads share no formatter state;
 * dateFormat, by contrast, is one shared instance.
 */
package cn.quatarex.library;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared context of the library: debug logging, the request codes and edit models the screens
 * pass around, and the date formats they use.
 */
public final class RfCxt {

    public static final String TAG = "RfCxt";

    /**
     * Time stamp of saved rows. Its text sorts in time order, which "time desc" queries rely on.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private RfCxt() {
    }

    /**
     * Logs the given parts, with the caller's class and method in front.
     */
    public static void log(String... msgs) {
        logAt(Log.DEBUG, msgs);
    }

    public static void logAt(int level, String... msgs) {
        // Frames are skipped up to the caller. From GdUpgradeService's Runnable the prefix is
        // "GdUpgradeService$1.run: ". A call from DateUtil.parse reports "RfCxt$DateUtil.parse: ",
        // because the nested class name differs from RfCxt's.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : stack) {
            String cls = element.getClassName();
            // Thread and dalvik frames are skipped because the VM's own getStackTrace frames sit
            // at the top of the array.
            if (!cls.equals(RfCxt.class.getName()) && !cls.startsWith("java.lang.Thread") && !cls.startsWith("dalvik.")) {
                builder.append(cls.substring(cls.lastIndexOf('.') + 1)).append('.').append(element.getMethodName()).append(": ");
                break;
            }
        }
        // The parts are joined with no separator, so callers add their own spaces, as in "no work
        // service " followed by the name.
        if (msgs != null) {
            for (String msg : msgs) builder.append(msg);
        }
        Log.println(level, TAG, builder.toString());
    }

    /**
     * Request codes of startActivityForResult (the ordinal) and intent extra keys (the name).
     */
    public enum ReqCode {
        /**
         * Inserting or reordering constants changes the ordinal of every later one. A request code
         * then maps back to a different constant unless sender and receiver use the same order.
         */
        Undefined, AutoLogin, Regsiter, ForgotPassw, Setting, Scaner, Edit, LockList, More, Status, Image, Chat,
        MessageCenter, Permission, ContactPicker, Finger, FingerEdit, GestureLock, LockItemName, RegisterLockId,
        ShowDoorPwd, ShowAdminPwd, LockRefresh, ChildData, WatchAlert, WatchPhone;

        public static ReqCode fromOrdinal(int ordinal) {
            // There are 26 constants: fromOrdinal(25) gives WatchPhone, while 26 or -1 gives
            // Undefined.
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : Undefined;
        }
    }

    /**
     * The "type" of an add / modify / delete request.
     */
    public enum EditModel {
        New, Modify, Delete;

        public static EditModel fromOrdinal(int ordinal) {
            // An out-of-range ordinal gives New. For example, 3 gives New rather than failing.
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : New;
        }
    }

    /**
     * Orientation of the barcode scanner screen.
     */
    public enum Orientation {
        Horizontal, Vertical;

        public static Orientation fromOrdinal(int ordinal) {
            // An out-of-range ordinal falls back to Vertical, the second constant, not the first.
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : Vertical;
        }
    }

    /**
     * The screen that opened a lock screen.
     */
    public enum From {
        Main, Remote;

        public static From fromOrdinal(int ordinal) {
            // An out-of-range ordinal falls back to Main.
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : Main;
        }
    }

    /**
     * Date formatting and parsing; a text that does not parse gives the current time.
     */
    public static final class DateUtil {
        public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
        /**
         * Fourteen digits with no separators, so the file names sort in time order.
         */
        public static final String FILE_NAME = "yyyyMMddHHmmss";

        private DateUtil() {
        }

        public static String format(Date date) {
            return format(DATE_TIME, date);
        }

        public static String format(String pattern, Date date) {
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        }

        /**
         * The name of a voice file recorded or sent at the given time.
         */
        public static String formatFileName(Date date) {
            return format(FILE_NAME, date);
        }

        public static Date parse(String pattern, String text) {
            try {
                // Text that is null, or a pattern that is null, throws NullPointerException, which
                // is caught below. parse reads from the start of the text and ignores anything
                // trailing.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException | NullPointerException e) {
                log("unparsable date: ", String.valueOf(text));
                // Callers always get a Date back; a failed parse looks like the present moment and
                // shows only in the log.
                return new Date();
            }
        }
    }
}
