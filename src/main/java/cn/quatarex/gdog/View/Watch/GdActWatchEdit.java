/*
 * Adds a new watch or renames an existing one, depending on whether the launching intent carries a
 * WatchItem under "Data". initData fixes the mode, initView shows the matching rows, and the
 * commit button runs validateInput before addWatch or modifyWatch. validateInput copies the
 * trimmed nickname and serial number into fields that those two request methods then send, so it
 * must run first. In New mode, a tap on the serial field's right-hand icon opens a barcode
 * scanner, and onActResult writes the scanned text back into that field. After a successful
 * request the screen shows a message and closes one second later.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.watch.WatchItem;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.welrano.RfActBarcodeScanner;
import com.joanzapata.iconify.widget.IconButton;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Screen for adding a watch or renaming an existing one. initData picks the mode: with no "Data"
 * parcelable in the intent it is New, otherwise Modify. Both modes submit through the same
 * editDevice call and differ by the EditModel ordinal sent.
 */
public class GdActWatchEdit extends RfCompatAct {
    private LinearLayout watchIdRow, serialNumberRow;
    private AppCompatEditText serialNumberEdit;
    private XEditTextInput nickNameInput;
    private IconButton commitButton;
    private MarqueeIconTextView watchIdValue;
    private String nickName, serialNumber;
    /**
     * In Modify mode this is the item passed in through the intent. In New mode it is a blank
     * WatchItem, and only Modify reads its Id and RegistrationCode.
     */
    private WatchItem watchItem;
    /**
     * Set once in initData. The title, the visible rows, what validateInput checks and which
     * request the commit button sends all branch on it.
     */
    private RfCxt.EditModel editMode;
    /**
     * Matches a serial number of exactly fifteen digits with nothing else around them, for example
     * "123456789012345".
     */
    private String serialNumberPattern = "^\\d{15}$";


    /**
     * Treats a touch-up that lands on the right compound drawable of the serial field as a request
     * to scan.
     */
    private View.OnTouchListener serialNumberTouchListener = new View
            .OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left, top,
            // right, bottom). If no icon is set, scanning can't be triggered.
            Drawable drawableRight = serialNumberEdit.getCompoundDrawables
                    ()[2];
            if (drawableRight != null && event.getAction() == MotionEvent
                    .ACTION_UP) {
                // The icon's area starts at width minus right padding minus icon width. For
                // example, with a width of 600, padding of 20 and an icon 48 wide, any x above 532
                // counts as a tap on the icon.
                if (event.getX() > serialNumberEdit.getWidth()
                        - serialNumberEdit.getPaddingRight
                        ()
                        - drawableRight.getIntrinsicWidth()) {
                    startScanner();
                }
            }
            // Returning false lets the EditText still handle the touch, so taps on the text keep
            // their usual focus and cursor behaviour.
            return false;
        }
    };

    private View.OnClickListener commitClickListener = new View
            .OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the commit button's id is acted on. Nothing is sent unless validateInput
            // passes.
            switch (v.getId()) {
                default:
                    break;
                case R.id.actGdWatchEditBtnCommit:
                    if (validateInput()) {
                        if (RfCxt.EditModel.New == editMode) {
                            addWatch();
                        } else {
                            modifyWatch();
                        }
                    }
                    break;
            }

        }
    };

    //修改手表
    private void modifyWatch() {
        // Sends the existing Id and RegistrationCode together with the new nickname under the
        // Modify ordinal. The serial field is never read in this mode.
        RetrofitHelper.createApi(WatchQueryApi.class)
                .editDevice(SessionManager.getInstance(context).getToken(),
                        watchItem.Id(),
                        RfCxt.EditModel.Modify.ordinal(), nickName, watchItem
                                .RegistrationCode())
                .compose(this.<BaseResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    public void onResult(BaseResult result) {
                        switch (result.Code()) {
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R
                                                .string.GdActWatchEditTitle,
                                        cn.quatarex.library.R.string
                                                .str_system_error);
                                break;
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R
                                                .string.GdActWatchEditTitle,
                                        cn.quatarex.library.R.string
                                                .str_modify_success);
                                // The one-second delay keeps the success message on screen before
                                // the activity finishes with result code 0. A back press, by
                                // contrast, uses RESULT_FIRST_USER.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishAct(0, true);
                                    }
                                }, 1000);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R
                                        .string.GdActWatchEditTitle));
                                break;
                        }
                    }

                    @Override
                    public void onNext(Object m) {
                        // Every emitted item is cast to BaseResult and handled in onResult.
                        onResult((BaseResult) m);
                    }
                });
    }

    //添加手表
    private void addWatch() {
        // Adding sends an empty device id, because there is none yet, and the typed serial number
        // in place of a registration code.
        RetrofitHelper.createApi(WatchQueryApi.class)
                .editDevice(SessionManager.getInstance(context).getToken(), "",
                        RfCxt.EditModel.New.ordinal(), nickName,
                        serialNumber)
                .compose(this.<BaseResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    public void onResult(BaseResult result) {
                        switch (result.Code()) {
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R
                                                .string.GdActWatchAddTitle,
                                        cn.quatarex.library.R.string
                                                .str_system_error);
                                break;
                            // A LOCKID_EXIST result gets its own message instead of the generic
                            // system error.
                            case LOCKID_EXIST:
                                showTopMessage(TopMessage.Type.ERROR, R
                                                .string.GdActWatchAddTitle,
                                        R.string
                                                .GdActWatchEditSerialNumberExist);
                                break;
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R
                                                .string.GdActWatchAddTitle,
                                        cn.quatarex.library.R.string
                                                .str_add_success);
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishAct(0, true);
                                    }
                                }, 1000);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R
                                        .string.GdActWatchAddTitle));
                                break;
                        }
                    }

                    @Override
                    public void onNext(Object m) {
                        onResult((BaseResult) m);
                    }
                });
    }

    //校验输入
    private boolean validateInput() {
        // Both checks always run, so an empty nickname and a bad serial number can each show a
        // message in the same call.
        boolean outcome = true;
        // Fills the fields that addWatch and modifyWatch send. In Modify mode serialNumber is
        // never assigned here.
        nickName = nickNameInput.getText().toString().trim();
        if (RfCxt.EditModel.New == editMode) {
            serialNumber = serialNumberEdit.getText().toString().trim();
        }
        if (TextUtils.isEmpty(nickName)) {
            outcome = false;
            if (RfCxt.EditModel.New == editMode) {
                showTopMessage(TopMessage.Type.ERROR, R
                                .string.GdActWatchAddTitle,
                        R.string.GdActWatchEditNickNameEmpty);
            } else {
                showTopMessage(TopMessage.Type.ERROR, R
                                .string.GdActWatchEditTitle,
                        R.string.GdActWatchEditNickNameEmpty);
            }
        }
        // The serial number is checked only in New mode. For example, "12345" or a 16-digit value
        // fails, and a trimmed 15-digit value passes.
        if (RfCxt.EditModel.New == editMode) {
            //15位数字
            if (!serialNumber.matches(serialNumberPattern)) {
                showTopMessage(TopMessage.Type.ERROR,
                        R.string
                                .GdActWatchEditTitle, R
                                .string
                                .GdActLockEditSerialNumberEmpty);
                outcome = false;
            }
        }

        return outcome;
    }

    //根据不同的操作模式展示手表编号或者序列号模块
    private void updateModeVisibility(RfCxt.EditModel model) {
        // Only one of the two rows is shown at a time: the editable serial row when adding, and
        // the read-only watch id row when modifying.
        if (RfCxt.EditModel.New == model) {
            serialNumberRow.setVisibility(View.VISIBLE);
            watchIdRow.setVisibility(View.GONE);
        } else {
            serialNumberRow.setVisibility(View.GONE);
            watchIdRow.setVisibility(View.VISIBLE);
        }
    }

    //填充手表数据
    private void fillWatchInfo() {
        nickNameInput.setText(watchItem.WatchName());
        // Puts the cursor after the prefilled name so that typing appends to it.
        nickNameInput.setSelection(watchItem.WatchName().length());
        watchIdValue.setText(watchItem.RegistrationCode());
    }

    //开始序列号扫描
    private void startScanner() {
        // Starts the scanner for a result under the Scaner request code, which onActResult checks
        // for. The extras configure the scanner screen.
        Intent intent = new Intent(context, RfActBarcodeScanner.class);
        intent.putExtra("Times", 2);
        intent.putExtra("Model", RfCxt.Orientation.Horizontal.ordinal());
        intent.putExtra("ScanMode", RfActBarcodeScanner.ScanMode.Barcode
                .name());
        startAct(intent, true, RfCxt.ReqCode.Scaner.ordinal(), true);
    }

    @Override
    protected void onActResult(int reqCode, int resultCode, Intent data) {
        // Only a scanner reply with result code 0 and a non-null intent is used.
        if (RfCxt.ReqCode.Scaner.ordinal() == reqCode
                && resultCode == 0 && data != null) {
            if (RfCxt.EditModel.New == editMode) {
                // The field is overwritten even when the scan returned no text. The cursor and
                // focus are moved only for a non-empty value.
                String outcome = data.getStringExtra("Data");
                serialNumberEdit.setText(outcome);
                if (!TextUtils.isEmpty(outcome)) {
                    // The selection and focus change is posted to the handler, so it runs on a
                    // later main-loop pass after setText has returned. It places the cursor at the
                    // end of the scanned text.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            serialNumberEdit.setSelection(serialNumberEdit
                                    .length());
                            serialNumberEdit.requestFocus();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onBusMessage(BusMessage event) {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_item_edit;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        watchItem = getIntent().getParcelableExtra("Data");
        if (watchItem == null) {
            editMode = RfCxt.EditModel.New;
            watchItem = new WatchItem();
        } else {
            editMode = RfCxt.EditModel.Modify;
        }
    }

    @Override
    protected void initView() {
        // Reads editMode, so it relies on initData having already set it.
        setTitle(RfCxt.EditModel.New == editMode ? R.string.GdActWatchAddTitle :
                R.string.GdActWatchEditTitle);
        getTitleBar().setVisibility(View.GONE);
        watchIdRow = findView(R.id.actGdWatchEditRowWatchId);
        serialNumberRow = findView(R.id.actGdWatchEditRowSerialNumber);
        watchIdValue = findView(R.id.actGdWatchEditTvWatchIdValue);
        serialNumberEdit = findView(R.id.actGdWatchEditTvSerialNumberValue);
        commitButton = findViewWithClick(R.id.actGdWatchEditBtnCommit, commitClickListener);
        nickNameInput = findView(R.id.actGdWatchEditTvNickNameValue);
        // Only Modify mode has data to show. In New mode the nickname starts empty and
        // watchIdValue is left unset.
        if (editMode == RfCxt.EditModel.Modify) {
            fillWatchInfo();
        }
        updateModeVisibility(editMode);
        // The listener is attached in both modes, but in Modify mode the serial row is hidden, so
        // it can't be reached.
        serialNumberEdit.setOnTouchListener(serialNumberTouchListener);
    }

    @Override
    protected void onBackAction() {
        // Closing by back returns RESULT_FIRST_USER, which differs from the 0 sent after a
        // successful save.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActDestroy() {

    }


}
