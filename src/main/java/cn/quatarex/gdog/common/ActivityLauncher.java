package cn.quatarex.gdog.common;

import android.content.Context;
import android.content.Intent;

import cn.quatarex.gdog.Net.bean.lock.HelpImg;
import cn.quatarex.gdog.View.Lock.GdActAlertPwd;
import cn.quatarex.gdog.View.Lock.GdActTutorial;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.RfCxt;

import java.util.ArrayList;

public class ActivityLauncher {

    /**
     * An RfCompatAct goes through startAct, asking for a result unless noResult, with
     * request code Undefined.ordinal(). Any other context uses plain startActivity, so no result
     * comes back.
     */
    public static void startAlertPwd(Context context, String itemName, String registerLockId, int showAdminPwd, int showDoorPwd, boolean noResult) {
        Intent intent = new Intent(context, GdActAlertPwd.class);
        intent.putExtra(RfCxt.ReqCode.LockItemName.name(), itemName);
        intent.putExtra(RfCxt.ReqCode.RegisterLockId.name(), registerLockId);
        intent.putExtra(RfCxt.ReqCode.ShowDoorPwd.name(), showDoorPwd);
        intent.putExtra(RfCxt.ReqCode.ShowAdminPwd.name(), showAdminPwd);
        if (context instanceof RfCompatAct) {
            ((RfCompatAct) context).startAct(intent, !noResult, RfCxt.ReqCode.Undefined.ordinal(), true);
        } else
            context.startActivity(intent);
    }

    /**
     * The list goes in as parcelables under the literal key "ImgList", not a ReqCode name, so the
     * reader must use the same string.
     */
    public static void startTutorial(Context context, ArrayList<HelpImg> imgList){
        Intent intent = new Intent(context, GdActTutorial.class);
        intent.putParcelableArrayListExtra("ImgList", imgList);
        context.startActivity(intent);
    }

    /**
     * Literal keys "isSplash" and "ImgArray", again not ReqCode names.
     */
    public static void startSplashTutorial(Context context, int[] imgResIds, boolean isSplash){
        Intent intent = new Intent(context, GdActTutorial.class);
        intent.putExtra("isSplash", isSplash);
        intent.putExtra("ImgArray", imgResIds);
        context.startActivity(intent);
    }
}
