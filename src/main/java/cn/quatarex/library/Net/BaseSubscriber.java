/*
 * Base Reactive Streams subscriber for network calls. It shows a blocking spinner while a request
 * runs and hides it on completion or error. When a.b(context) is false, onStart shows the
 * no-network message, completes and disposes; otherwise it shows the spinner if isShow was true.
 * onError reports timeouts, hides the spinner and passes the error to the subclass's OnError.
 */
package cn.quatarex.library.Net;

import android.content.Context;

import cn.quatarex.library.R;
import cn.quatarex.library.Widget.kprogresshud.KProgressHUD;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.litesuits.common.b.a;

import io.reactivex.subscribers.ResourceSubscriber;

import java.net.SocketTimeoutException;

public abstract class BaseSubscriber<T> extends ResourceSubscriber<T> {
    private Context context;
    private boolean mIsShowDialog  = true;
    private KProgressHUD m_hud;

    public BaseSubscriber(Context context) {
        this(context,true);
    }
    public BaseSubscriber(Context context,boolean isShow) {
        this.context = context;
        this.mIsShowDialog = isShow;
    }

    protected abstract void OnError(Throwable e);


    private void disLoadingProgress() {
        if(null != m_hud && m_hud.isShowing()){
            m_hud.dismiss();
        }
    }

    private void showLoadingProgress(){
        // The HUD is created once per subscriber and then reused; its style, dim amount and label
        // are set again on every show.
        if(m_hud == null){
            m_hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setDimAmount(0.5f)
                    .setCancellable(false)
                    .setLabel(context.getString(R.string.str_net_request));
        }else{
            m_hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setDimAmount(0.5f)
                    .setCancellable(false)
                    .setLabel(context.getString(R.string.str_net_request));
        }
        if(!m_hud.isShowing()) {
            m_hud.show();
        }
    }


    @Override
    public void onComplete() {
        disLoadingProgress();
    }

    @Override
    public void onError(Throwable e) {
        // Only SocketTimeoutException gets a message, but every error reaches OnError after the
        // spinner is hidden.
        if (e instanceof SocketTimeoutException) {
            TopMessage.show(context.getString(R.string.str_net_timeout));
        }
        disLoadingProgress();
        OnError(e);
    }

    @Override
    public void onStart() {
        super.onStart();
        //没有网络
        if (!a.b(context)) {
            TopMessage.show(context.getString(R.string.str_net_error));
            // Here onComplete only hides the spinner, and dispose cancels the upstream
            // subscription; OnError is not called on this path.
            onComplete();
            dispose();
        }else if (mIsShowDialog) {
            showLoadingProgress();
        }
    }
}
