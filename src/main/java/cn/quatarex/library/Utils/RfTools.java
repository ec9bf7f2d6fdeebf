/*
 * Static helpers for storage paths, audio length, friendly timestamps, asset text and package
 * state. Path lookups share the static currentStorageType: SD_CARD_PUBLIC sends paths to a hidden
 * folder on external storage, and any other value sends them to the app's private files directory.
 * Every path builder creates the directory it names and returns it with a trailing separator.
 */
package cn.quatarex.library.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class RfTools {

    /**
     * SD_CARD_PUBLIC means external storage; any other value, here SD_CARD_PRIVATE, means the
     * app's files directory.
     */
    public enum StorageType {
        SD_CARD_PUBLIC,
        SD_CARD_PRIVATE,
    }

    /**
     * The constant's name is used as the folder name as written; None, like null, means no
     * subfolder.
     */
    public enum SubType {
        None,
        Cache,
        File,
        Audio,
        DataBase,
        Image,
        Upgrade,
        Specify
    }

    /**
     * Shared by all path helpers; it stays null until setStorageType runs or getDirPath or
     * getFilePath defaults it to SD_CARD_PRIVATE.
     */
    private static StorageType currentStorageType;
    private static String[] WEEK_DAY_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static final int getVersionCode(Context context) {
        int versionCode = 1;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Walks the file as a chain of frames from a 6-byte offset, using each frame's header byte to
     * find the next, and adds 20 per frame counted. A file shorter than 6 bytes never enters the
     * loop and gives -1, as does a missing file.
     */
    public static long getAudioDuration(final File objFile) {
        RandomAccessFile file = null;
        // payload size of each frame, indexed by the frame type in its header byte
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        long duration = -1;
        try {
            file = new RandomAccessFile(objFile, "r");
            long length = objFile.length();// 文件的长度
            int pos = 6;// 设置初始位置
            int frameCount = 0;// 初始帧数
            byte[] packedHeader = new byte[1];

            // Using <= lets the loop try one read exactly at the end of the file, which is what
            // reaches the failed-read branch after a final whole frame.
            while (pos <= length) {
                file.seek(pos);
                if (file.read(packedHeader, 0, 1) != 1) {
                    // the end of the last whole frame: the size gives an estimate only when no
                    // frame was read
                    duration = (frameCount > 0 ? 0 : (length > 0 ? ((length - 6) / 650) : 0));
                    break;
                }
                // Bits 3 to 6 of the header byte pick the payload size, and the +1 counts the
                // header byte itself; the mask keeps the index in 0..15 despite sign extension, so
                // 0x3C gives index 7, size 31, and pos moves 32.
                pos += packedSize[(packedHeader[0] >> 3) & 0x0F] + 1;
                frameCount++;
            }

            // Worked case: a 19-byte file whose byte 6 is 0x00 reads one 13-byte frame to pos 19,
            // the read fails there and sets duration to 0, and the result is 20.
            duration += frameCount * 20;// 帧数*20
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    public static long getAudioDuration(final String audioPath) {
        return getAudioDuration(new File(audioPath));
    }

    public static StorageType getStorageType() {
        return currentStorageType;
    }

    /**
     * Compares the timestamp with now in the default time zone. Same day gives HH:mm, and the
     * previous day of the same month gives 昨天 plus HH:mm. Two to six days back within the same
     * week gives a weekday name plus HH:mm. Other dates this year give month and day, and other
     * years also add the year.
     */
    public static String formatTime(long time) {
        Calendar mCurrentTime = Calendar.getInstance();
        Calendar mCacheTime = Calendar.getInstance();
        mCacheTime.setTimeInMillis(time);
        String timePeriod = "";
        // Every hour falls in one band, 0-5, 6-11, 12, 13-17 or 18-23, and the period word sits
        // before a 24-hour HH, so 14:05 reads 下午14:05.
        int hour = mCacheTime.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 6) {
            timePeriod = "凌晨";
        } else if (hour >= 6 && hour < 12) {
            timePeriod = "早上";
        } else if (hour == 12) {
            timePeriod = "中午";
        } else if (hour > 12 && hour < 18) {
            timePeriod = "下午";
        } else if (hour >= 18) {
            timePeriod = "晚上";
        }

        String monthDayPattern = "M月d日 " + timePeriod + "HH:mm";
        String yearMonthDayPattern = "yyyy年M月d日 " + timePeriod + "HH:mm";
        String dateString = "";
        int currentYear = mCurrentTime.get(Calendar.YEAR);
        int cacheYear = mCacheTime.get(Calendar.YEAR);
        if (currentYear == cacheYear) {
            int currentMonth = mCurrentTime.get(Calendar.MONTH);
            int cacheMonth = mCacheTime.get(Calendar.MONTH);
            if (currentMonth == cacheMonth) {
                int currentDay = mCurrentTime.get(Calendar.DAY_OF_MONTH);
                int cacheDay = mCacheTime.get(Calendar.DAY_OF_MONTH);
                // Only days within one month are compared, so the last day of the previous month
                // never counts as yesterday, and a future time gives a negative diff and falls to
                // the default case.
                int diff = currentDay - cacheDay;
                switch (diff) {
                    case 0:
                        dateString = formatHourMinute(time);
                        break;
                    case 1:
                        dateString = "昨天 " + formatHourMinute(time);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // WEEK_OF_MONTH follows the default locale's first day of week, so whether
                        // two days share a week depends on locale.
                        int currentWeek = mCurrentTime.get(Calendar.WEEK_OF_MONTH);
                        int cacheWeek = mCacheTime.get(Calendar.WEEK_OF_MONTH);
                        if (currentWeek == cacheWeek) {
                            int dayInWeek = mCacheTime.get(Calendar.DAY_OF_WEEK);
                            if (dayInWeek == Calendar.SUNDAY) {
                                dateString = formatDate(time, monthDayPattern);
                            } else {
                                // No space goes between weekday and time: a Tuesday has
                                // DAY_OF_WEEK 3, index 2, giving 周二09:30.
                                dateString = WEEK_DAY_NAMES[(dayInWeek - 1)] + formatHourMinute(time);
                            }
                        } else {
                            dateString = formatDate(time, monthDayPattern);
                        }

                        break;
                    default:
                        dateString = formatDate(time, monthDayPattern);
                        break;
                }
            } else {
                dateString = formatDate(time, monthDayPattern);
            }

        } else {
            dateString = formatDateWithPattern(time, yearMonthDayPattern);
        }

        return dateString;
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static final String getDirPath(final Context context, final RfApp application, final SubType subType) {
        return getDirPath(context, application, subType, false);
    }

    /**
     * Treats fileName as a subfolder: it creates a directory at dir plus fileName and returns it
     * with a trailing separator, such as <files dir>/Audio/abc/ for internal storage.
     */
    public static final String getFilePath(final Context context, final RfApp application, final SubType subType, final String fileName) {
        if (getStorageType() == null) {
            setStorageType(StorageType.SD_CARD_PRIVATE);
        }
        String dirPath = getDirPathByStorage(getStorageType(), context, application, subType);
        final String szFilePath = dirPath + fileName;
        final File objFile = new File(szFilePath);
        ensureDirExists(objFile);
        return szFilePath + File.separator;
    }

    /**
     * usePublic forces the external path without changing the stored type.
     */
    public static final String getDirPath(final Context context, final RfApp application, final SubType subType, final boolean usePublic) {
        if (getStorageType() == null) {
            setStorageType(StorageType.SD_CARD_PRIVATE);
        }
        if (usePublic) {
            return getExternalDirPath(application, subType);
        }
        return StorageType.SD_CARD_PUBLIC == getStorageType()
                ? getExternalDirPath(application, subType) : getInternalDirPath(context, subType);
    }

    /**
     * Uses the files directory as is for None or null, else appends the subtype's name.
     */
    private static final String getInternalDirPath(final Context context, final SubType subType) {
        String szInternalDirPath = context.getFilesDir().getAbsolutePath();
        if (subType != null && SubType.None != subType) {
            szInternalDirPath = szInternalDirPath + File.separator + subType.name();
        }
        ensureDirExists(new File(szInternalDirPath));
        return szInternalDirPath + File.separator;
    }

    /**
     * Joins the asset's lines with their line breaks dropped; on an IOException it prints the
     * error and returns whatever was read.
     */
    public static String readAssetFile(Context context, String fileName) {
        StringBuilder objBuilder = new StringBuilder();
        AssetManager objAssetManager;
        BufferedReader objBufferedReader = null;
        try {
            objAssetManager = context.getAssets();
            objBufferedReader = new BufferedReader(new InputStreamReader(objAssetManager.open(fileName)));
            String szText = null;
            while ((szText = objBufferedReader.readLine()) != null) {
                objBuilder.append(szText);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objBufferedReader != null) {
                try {
                    objBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return objBuilder.toString();

    }

    /**
     * When external storage is not mounted nothing is created and the result is just the
     * separator, so later parts hang off the filesystem root.
     */
    private static final String getExternalAppDir(final RfApp application) {
        String szExternalDirPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            szExternalDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".Quatarex" +
                    File.separator + application.name();
            ensureDirExists(new File(szExternalDirPath));
        }
        return szExternalDirPath + File.separator;
    }

    /**
     * The base already ends in a separator, so the subtype name is appended directly.
     */
    private static final String getExternalDirPath(final RfApp application, final SubType subType) {
        String szExternalDirPath = getExternalAppDir(application);
        if (subType != null && SubType.None != subType) {
            szExternalDirPath = szExternalDirPath + subType.name();
        }
        ensureDirExists(new File(szExternalDirPath));
        return szExternalDirPath + File.separator;
    }

    public static final String getDirPathByStorage(final StorageType type, final Context context, final RfApp application, final SubType subType) {
        return StorageType.SD_CARD_PUBLIC == type
                ? getExternalDirPath(application, subType) : getInternalDirPath(context, subType);
    }

    public static final String getFilePathByStorage(final StorageType type, final Context context, final RfApp application, final SubType subType, final String fileName) {
        final String szFilePath = getDirPathByStorage(type, context, application, subType) + fileName;
        final File objFile = new File(szFilePath);
        ensureDirExists(objFile);
        return szFilePath + File.separator;
    }

    /**
     * Acts only when nothing exists at the path; mkdirs then creates it with any missing parents,
     * and its result is ignored, so a failure is silent; an existing plain file of that name is
     * left in place.
     */
    private static void ensureDirExists(final File objDir) {
        if (objDir != null && !objDir.exists()) {
            if (!objDir.isDirectory()) {
                objDir.delete();
                objDir.mkdirs();
            }
        }
    }

    public static void setStorageType(final StorageType type) {
        RfTools.currentStorageType = type;
    }

    public static PackageInfo getPackageInfo(final Context context) {
        PackageInfo objPackageInfo = null;
        if (context != null) {
            PackageManager objPackageManager = context.getPackageManager();
            try {
                objPackageInfo = objPackageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return objPackageInfo;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    public static String formatHourMinute(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    public static String formatDateWithPattern(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

}
