package cn.quatarex.library.Widget.topmessage;

import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.topmessage.lifecycle.TopMessageLifecycleCallbacks;

/**
 * A top banner on whatever screen is in front, for code that holds no screen.
 */
public final class TopMessage2 {

    private TopMessage2() {
    }

    public static void show(String text) {
        if (TopMessageLifecycleCallbacks.getInstance().getCurrentActivity() == null) {
            RfCxt.log("no screen for: ", text);
            return;
        }
        TopMessage.show(TopMessageLifecycleCallbacks.getInstance().getCurrentActivity(), TopMessage.Type.WARNING, null, text);
    }
}
