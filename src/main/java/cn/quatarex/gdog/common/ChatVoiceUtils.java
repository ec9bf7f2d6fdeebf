/*
 * Helpers for voice chat and user data: date and time pickers, per-user audio file paths, cache
 * size and cleanup, and a session-expiry dialog. Audio paths are built from the session's current
 * user id plus the registration code of the current lock item (getVoiceFilePath) or watch item
 * (getWatchVoiceFilePath), so the result depends on session state at call time. The user-level
 * audio folder from getVoiceDir is the one measured by getCacheSize and deleted by clearUserData.
 */
package cn.quatarex.gdog.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.bean.lock.VoiceChatItem;
import cn.quatarex.library.R;
import cn.quatarex.library.Utils.RfApp;
import cn.quatarex.library.Utils.RfTools;
import cn.quatarex.library.Utils.FileUtils;
import cn.quatarex.library.Widget.pickerview.TimePickerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.afollestad.materialdialogs.Theme;

import java.io.File;
import java.util.Calendar;

import org.litepal.crud.DataSupport;

public class ChatVoiceUtils {

    /**
     * 创建日期(年、月、日)选择器
     */
    public static TimePickerView createDatePicker(Context context, TimePickerView.OnTimeSelectListener onTimeSelectListener) {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();
        // The type flags show year, month and day and hide hour, minute and second. The picker
        // starts at the current date and does not wrap around at the ends of a column.
        return new TimePickerView.Builder(context, onTimeSelectListener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .setCyclic(false)
                .setTextColor(0xFF444444)
                .setContentSize(21)
                .setDate(selectedDate)
                .setBackgroundColor(0x00FFFFFF)
                .setDecorView(null)
                .setCenterLabel(true)
                .setDialog(false)
                .build();
    }

    /**
     * 创建时间(小时、分钟)选择器
     */
    public static TimePickerView createTimePicker(Context context, TimePickerView.OnTimeSelectListener onTimeSelectListener) {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();
        // The flags show only hour and minute, labelled with 点 and 分, and the picker starts at the
        // current time.
        return new TimePickerView.Builder(context, onTimeSelectListener)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", "点", "分", "")
                .setCyclic(false)
                .setTextColor(0xFF444444)
                .setContentSize(21)
                .setDate(selectedDate)
                .setBackgroundColor(0x00FFFFFF)
                .setDecorView(null)
                .setCenterLabel(true)
                .setDialog(false)
                .build();
    }

    /**
     * Sums the Glide disk-cache folder and the user-level audio folder, then formats the total. A
     * missing folder counts as 0, so with neither present the result is "0.0Byte". An exception
     * gives an empty string.
     */
    public static String getCacheSize(Context context) {
        String cacheSize = "";
        try {
            long imageCacheSize = CacheUtils.getFolderSize(new File(context.getCacheDir() + "/image_manager_disk_cache"));
            long voiceSize = CacheUtils.getFolderSize(new File(getVoiceDir(context)));
            cacheSize = CacheUtils.formatSize(imageCacheSize + voiceSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * 路径信息：RfApp.GDog + RfTools.SubType.Audio + 用户ID + RegistrationCode + 录音文件ID
     *
     * @return String filePath
     */
    public static String getVoiceFilePath(Context context, String voiceFile) {
        // An empty voiceFile returns the folder itself. Otherwise it appends the file id plus
        // ".amr". When the user id or lock registration code is empty, the user segment is empty,
        // so the path falls back to the Audio folder with no user part.
        return TextUtils.isEmpty(voiceFile)
                ? RfTools.getFilePath(context, RfApp.GDog, RfTools.SubType.Audio, getUserPath(context, true))
                : RfTools.getFilePath(context, RfApp.GDog, RfTools.SubType.Audio,
                getUserPath(context, true)) + voiceFile + ".amr";
    }

    /**
     * With hasRegisterCode set, this returns "UsrId/RegistrationCode" only when both values are
     * non-empty, otherwise an empty string. For example, user "u1" and code "R9" give "u1/R9".
     * Without the flag it returns "UsrId/" with no emptiness check.
     */
    private static String getUserPath(Context context, boolean hasRegisterCode) {
        String voicePath = "";
        if (hasRegisterCode) {
            if (!TextUtils.isEmpty(SessionManager.getInstance(context).getUserConfig().UsrId()) &&
                    !TextUtils.isEmpty(SessionManager.getInstance(context).getLockItem().RegistrationCode())) {
                voicePath = SessionManager.getInstance(context).getUserConfig().UsrId()
                        + File.separator
                        + SessionManager.getInstance(context).getLockItem().RegistrationCode();
            }
        } else {
            voicePath = SessionManager.getInstance(context).getUserConfig().UsrId()
                    + File.separator;
        }
        return voicePath;
    }

    /**
     * Uses the user segment without the registration code, so this is the user-level folder rather
     * than the per-lock one.
     */
    private static String getVoiceDir(Context context) {
        return RfTools.getFilePath(context, RfApp.GDog, RfTools.SubType.Audio, getUserPath(context, false));
    }

    public static void showTokenTimeout(final Context context, String title) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT);
        builder.limitIconToDefaultSize();
        builder.btnStackedGravity(GravityEnum.END)
                .stackingBehavior(StackingBehavior.ADAPTIVE);

        builder.title(title)
                .content(context.getString(R.string.str_token_timeout))
                .positiveText(R.string.str_global_okey)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SessionManager.getInstance(context).logout(false);
                    }
                });

        MaterialDialog dialog = builder.build();
        // Turned off on the built dialog, so tapping outside cannot close it without going through
        // the button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The same as getUserPath, except the registration code comes from the session's watch item
     * instead of the lock item.
     */
    private static String getWatchUserPath(Context context, boolean hasRegisterCode) {
        String voicePath = "";
        if (hasRegisterCode) {
            if (!TextUtils.isEmpty(SessionManager.getInstance(context).getUserConfig().UsrId()) &&
                    !TextUtils.isEmpty(SessionManager.getInstance(context).getWatchItem().RegistrationCode())) {
                voicePath = SessionManager.getInstance(context).getUserConfig().UsrId()
                        + File.separator
                        + SessionManager.getInstance(context).getWatchItem().RegistrationCode();
            }
        } else {
            voicePath = SessionManager.getInstance(context).getUserConfig().UsrId()
                    + File.separator;
        }
        return voicePath;
    }

    /**
     * Clears the image caches, deletes the user-level audio folder, and removes the stored
     * VoiceChatItem rows whose sendid equals the current user id. It reads that id from the
     * session, so the session must still hold the user when this is called.
     */
    public static void clearUserData(Context context) {
        CacheUtils.clearAllCache(context);
        FileUtils.deleteDir(new File(getVoiceDir(context)));
        DataSupport.deleteAll(VoiceChatItem.class, "sendid = ?", SessionManager.getInstance(context).getUserConfig().UsrId());
    }

    /**
     * The watch version of getVoiceFilePath: the same layout and ".amr" suffix, but keyed by the
     * watch item's registration code.
     */
    public static String getWatchVoiceFilePath(Context context, String voiceFile) {
        return TextUtils.isEmpty(voiceFile)
                ? RfTools.getFilePath(context, RfApp.GDog, RfTools.SubType.Audio, getWatchUserPath(context, true))
                : RfTools.getFilePath(context, RfApp.GDog, RfTools.SubType.Audio,
                getWatchUserPath(context, true)) + voiceFile + ".amr";
    }
}
