/*
 * Frames every screen in one base layout with a toolbar, and turns each Android lifecycle, menu,
 * result, permission, bus and handler callback into a hook whose default does nothing. onCreate
 * registers the screen with ActivityStack and EventBus, puts the subclass content into the frame,
 * then calls initParams, initData and initView in that order; onDestroy undoes each step. The back
 * key, toolbar arrow and home menu item all lead to onBackAction, so a screen decides in one place
 * whether it finishes. The helpers share the progress dialog field and the main-thread handler,
 * both released on destroy.
 */
package cn.quatarex.library.Base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.R;
import cn.quatarex.library.Utils.ActivityStack;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.yanzhenjie.permission.PermissionListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Base of the app's screens. It lays the screen's content under a title bar (toolbar with an
 * action button, a line) with a floating action button, calls the screen's hooks at each step of
 * its life, hands it the main-thread handler's messages, the bus messages, menu, result and
 * permission events, and offers the helpers screens share: starting and finishing screens, top
 * messages, progress and dialogs.
 */
public abstract class RfCompatAct extends RxAppCompatActivity implements PermissionListener {

    /**
     * Set to this at the start of onCreate and null before it, so field initialisers cannot use
     * it.
     */
    protected Context context;

    private View titleBar;
    private Toolbar toolbar;
    private AppCompatImageView actionButton;
    private View topBarLine;
    private FloatingActionButton fab;
    private CoordinatorLayout rootLayout;
    private MaterialDialog progress;
    /**
     * Bound to the main looper, so messages are handled on the UI thread; onDestroy removes every
     * pending message and runnable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return onHandleMessage(msg);
        }
    });

    // ---------------------------------------------------------------------------------- hooks --

    /**
     * The layout of the screen's content, used when getLayoutView gives none.
     */
    protected abstract int getLayoutId();

    /**
     * The screen's content as a view; null to inflate getLayoutId.
     */
    protected View getLayoutView() {
        return null;
    }

    /**
     * First set-up step, after the frame is laid out: intent extras and settings.
     */
    protected void initParams() {
    }

    /**
     * Runs between initParams and initView.
     */
    protected void initData() {
    }

    /**
     * Last set-up step: the screen's views.
     */
    protected void initView() {
    }

    /**
     * The onAct hooks run after the matching super call, except onActDestroy, which runs before
     * it.
     */
    protected void onActStart() {
    }

    protected void onActRestart() {
    }

    protected void onActResume() {
    }

    protected void onActPause() {
    }

    protected void onActStop() {
    }

    protected void onActDestroy() {
    }

    /**
     * Back key and the toolbar's back arrow. The screen decides whether it finishes.
     */
    protected void onBackAction() {
        // Finishes with RESULT_CANCELED and the app transition unless a screen overrides this.
        finishAct(RESULT_CANCELED, true);
    }

    protected void onActResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onPermissionsGranted(int requestCode, List<String> permissions) {
    }

    protected void onPermissionsDenied(int requestCode, List<String> permissions) {
    }

    protected void onBusMessage(BusMessage message) {
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    /**
     * @param show what the default handling would return.
     */
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return show;
    }

    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Messages sent to getHandler().
     */
    protected boolean onHandleMessage(Message msg) {
        // False leaves the message unhandled, and the plain Handler's own handleMessage does
        // nothing with it.
        return false;
    }

    /**
     * Whether a network is connected, each time the screen comes to the front.
     */
    protected void onNetworkChanged(boolean connected) {
    }

    // ------------------------------------------------------------------------------ lifecycle --

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Pushed here and removed in onDestroy, so ActivityStack holds these screens between those
        // two calls, which exitApp relies on.
        ActivityStack.getInstance().pushActivity(this);
        setContentView(R.layout.rf_act_base);
        rootLayout = findViewById(R.id.rfActRoot);
        titleBar = findViewById(R.id.rfActTitleBar);
        toolbar = findViewById(R.id.rfActToolbar);
        actionButton = findViewById(R.id.rfActActionButton);
        topBarLine = findViewById(R.id.rfActTopBarLine);
        fab = findViewById(R.id.rfActFab);
        // Made the support action bar so that the options menu and the home item reach the
        // callbacks below. The arrow then sends clicks to onBackAction instead of finishing.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_left).actionBarSize().colorRes(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAction();
            }
        });

        FrameLayout content = findViewById(R.id.rfActContent);
        View view = getLayoutView();
        // A view from getLayoutView fills the content frame; otherwise getLayoutId is inflated
        // into it, so getLayoutId is not read when a view is given.
        if (view == null) {
            LayoutInflater.from(this).inflate(getLayoutId(), content, true);
        } else {
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Registered before the hooks run and unregistered in onDestroy; registration works
        // because receiveBusMessage carries @Subscribe, and every subclass inherits it.
        EventBus.getDefault().register(this);
        // Extras are read before data and views, so initView can rely on what initParams stored.
        initParams();
        initData();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onActStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onActRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onActResume();
        // Runs after onActResume, so a screen's resume hook runs before it hears the network
        // state.
        onNetworkChanged(com.litesuits.common.b.a.b(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        onActPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onActStop();
    }

    @Override
    protected void onDestroy() {
        // The hook runs first, while the bus, handler and progress dialog are still in place. Then
        // the delayed messages are dropped so none run on a destroyed screen, and the progress
        // dialog is dismissed before the window goes.
        onActDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        dismissProgress();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key finishes the screen only if onBackAction does.
        onBackAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return onCreateMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The superclass result is passed in as show, so a screen can keep it or replace it.
        return onPrepareMenu(menu, super.onPrepareOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up item; it is consumed here and never reaches
        // onMenuItemClick.
        if (item.getItemId() == android.R.id.home) {
            onBackAction();
            return true;
        }
        // The superclass gets the item only when onMenuItemClick returns false.
        return onMenuItemClick(item) || super.onOptionsItemSelected(item);
    }

    /**
     * AndPermission's answer to a request made with callback(this).
     */
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        onPermissionsGranted(requestCode, grantPermissions);
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        onPermissionsDenied(requestCode, deniedPermissions);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveBusMessage(BusMessage message) {
        onBusMessage(message);
    }

    // -------------------------------------------------------------------------------- helpers --

    public <T extends View> T findView(int id) {
        // T is inferred from the assignment, so a wrong type fails with ClassCastException at the
        // caller.
        return findViewById(id);
    }

    /**
     * Finds the view and sets its click listener.
     */
    public <T extends View> T findViewWithClick(int id, View.OnClickListener listener) {
        T view = findView(id);
        // An id not in the layout gives null here and then a NullPointerException.
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * The strip above the toolbar. Hiding it leaves the toolbar, with its title, back arrow, action
     * button and menu.
     */
    public View getTitleBar() {
        return titleBar;
    }

    /**
     * The toolbar; hiding it hides the whole bar above the content.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getTopBarLine() {
        return topBarLine;
    }

    /**
     * The button at the right of the toolbar; screens that don't use it hide it.
     */
    public AppCompatImageView getActionButton() {
        return actionButton;
    }

    public FloatingActionButton getFab() {
        return fab;
    }

    public CoordinatorLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * The main-thread handler; its messages go to onHandleMessage.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Starts a screen, for a result with the request code when forResult, with the app's
     * transition when anim.
     */
    public void startAct(Intent intent, boolean forResult, int requestCode, boolean anim) {
        // requestCode is ignored when forResult is false.
        if (forResult) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        // The transition must follow the start call to apply to it.
        if (anim) overridePendingTransition(R.anim.translucent_zoom_in, R.anim.translucent_zoom_exit);
    }

    public void startAct(Intent intent, boolean forResult, int requestCode) {
        startAct(intent, forResult, requestCode, false);
    }

    /**
     * Starts a screen and finishes this one.
     */
    public void startActFinish(Intent intent, boolean forResult, int requestCode, boolean anim) {
        startAct(intent, forResult, requestCode, anim);
        finish();
    }

    public void finishAct(int resultCode, Intent data, boolean anim) {
        // The result is set before finish so that the caller's onActivityResult receives it; data
        // may be null.
        setResult(resultCode, data);
        finish();
        if (anim) overridePendingTransition(R.anim.translucent_zoom_in, R.anim.translucent_zoom_exit);
    }

    public void finishAct(int resultCode, Intent data) {
        finishAct(resultCode, data, false);
    }

    public void finishAct(int resultCode, boolean anim) {
        finishAct(resultCode, null, anim);
    }

    /**
     * Finishes every screen of the app.
     */
    public void exitApp(int code) {
        // Iterates an array copy of the stack, since each finish only schedules the screen's end
        // and its entry is removed later in onDestroy.
        for (Object activity : ActivityStack.getInstance().getActivityStack().toArray()) {
            ((android.app.Activity) activity).finish();
        }
        finish();
    }

    public void showTopMessage(TopMessage.Type type, int titleId, int textId) {
        showTopMessage(type, getString(titleId), getString(textId));
    }

    public void showTopMessage(TopMessage.Type type, String title, String text) {
        TopMessage.show(this, type, title, text);
    }

    public void showProgress(String text) {
        showProgress(null, text);
    }

    public void showProgress(String title, String text) {
        showProgress(title, text, false, null);
    }

    public void showProgress(String title, String text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Any shown dialog is dismissed first, so only one progress dialog exists; progress(true,
        // 0) makes it indeterminate.
        dismissProgress();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).content(text).progress(true, 0)
                .cancelable(cancelable);
        if (title != null) builder.title(title);
        if (cancelListener != null) builder.cancelListener(cancelListener);
        progress = builder.show();
    }

    public void dismissProgress() {
        if (progress != null && progress.isShowing()) progress.dismiss();
        // Cleared even when the dialog was not showing, so later calls start fresh.
        progress = null;
    }

    public void showConfirmDialog(String title, String content, String positive, String negative,
                                  MaterialDialog.SingleButtonCallback callback, boolean cancelable) {
        // onAny sends every button press to the one callback, which tells them apart by its
        // DialogAction argument.
        new MaterialDialog.Builder(this).title(title).content(content).positiveText(positive).negativeText(negative)
                .onAny(callback).cancelable(cancelable).show();
    }

    /**
     * A list of options with their icons under a title with an icon; a tap tells the listener the
     * option's index.
     */
    public void showOptionDialog(boolean cancelable, boolean cancelOnTouchOutside, String title, IconDrawable icon,
                                 final List<CharSequence> options, final List<Drawable> icons,
                                 DialogInterface.OnClickListener listener) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Options past the end of icons, or all options when icons is null, show no icon.
                Drawable drawable = icons != null && position < icons.size() ? icons.get(position) : null;
                view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                // The gap between icon and text equals the row's left padding.
                view.setCompoundDrawablePadding(view.getPaddingLeft());
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setIcon(icon).setAdapter(adapter, listener)
                .setCancelable(cancelable).create();
        // Set on the created dialog because AlertDialog.Builder has no setter for touch-outside
        // cancelling.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }
}
