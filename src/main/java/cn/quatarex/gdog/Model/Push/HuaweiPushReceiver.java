/*
 * Handles HMS push callbacks. A new token is stored in the SessionManager, and a tapped
 * notification is cleared from the status bar. A pass-through message is parsed into a PushMsg and
 * routed by its device type. Lock messages are only announced on the EventBus with their device
 * id. Children-watch messages are saved under the current user's id before their voice event is
 * posted. Any other device type is parsed and then dropped.
 */
package cn.quatarex.gdog.Model.Push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.library.BusMessage.DefaultBusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.RfCxt;

import com.huawei.hms.support.api.push.PushReceiver;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HuaweiPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is read only for the log line.
        String belongId = extras.getString("belongId");
        RfCxt.log("belongId为:" + belongId);
        RfCxt.log("Token为:" + token);
        // Each callback overwrites the stored token with the new one.
        SessionManager.getInstance(context).setPushToken(token);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if(Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing pushNotifyId reads as 0, which skips the cancel below.
            int notifyId = extras.getInt("pushNotifyId", 0);
            RfCxt.log("收到通知栏消息点击事件,notifyId:" + notifyId);
            if(notifyId != 0) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        // super runs after the cancel for every event type, not only for notification taps.
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The bytes are decoded as UTF-8 before JSON parsing; a decode or parse error lands in
            // the catch below.
            String content = new String(msg, "UTF-8");
            RfCxt.log("收到PUSH透传消息,消息内容为:"+content);
            PushMsg pushMsg = new PushMsg(new JSONObject(content));
            // wType is compared to the PushType ordinal, so wType 3 marks a voice message.
            boolean voice = pushMsg.Wtype() == PushType.Voice_Message.ordinal();
            // Device.DevType is named in full because this package's own DevType gives Lock the
            // ordinal 0, while here Lock is 1 and ChildrenWatch is 3.
            if (pushMsg.Devtype() == cn.quatarex.gdog.Model.Device.DevType.Lock.ordinal()) {
                // the main screen's badge, and the message center switches to that lock
                EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.MESSAGE_PUSH, pushMsg.DevId()));
                if (voice) EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.VOICE_MESSAGE));
            } else if (pushMsg.Devtype() == cn.quatarex.gdog.Model.Device.DevType.ChildrenWatch.ordinal()) {
                // kept for the watch message centre
                pushMsg.UsrCfgId(SessionManager.getInstance(context).getUserConfig().UsrId()).save();
                if (voice) EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.WATCH_VOICE_MESSAGE));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The result is always false. A message that does not decode or parse is printed and
        // dropped.
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        RfCxt.log("Push连接状态为:" + pushState);
    }
}
