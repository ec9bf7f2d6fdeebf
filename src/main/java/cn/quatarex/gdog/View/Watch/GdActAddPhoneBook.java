/*
 * Lets the user add a phone book entry or edit one, then uploads the watch's whole phone book. The
 * caller passes the full slot list and a position through the intent: -1 means add, and any other
 * value edits that slot and prefills the inputs. On save, validateInput reads and checks the text
 * into the name and phoneNumber fields. Then addNewPhone or updateExistingPhone writes those
 * values into a slot and turns the whole list into JSON for the editPhoneBook request. A
 * successful reply finishes the screen with RESULT_CANCELED after one second, while back finishes
 * with RESULT_FIRST_USER.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.Net.bean.watch.WatchPhone;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconButton;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GdActAddPhoneBook extends RfCompatAct {

    private IconButton saveButton;
    private XEditTextInput nameInput;
    private XEditTextInput numberInput;
    /**
     * Every slot of the watch's phone book, as handed over by the caller; slots are changed in
     * place, and both save paths send the whole list rather than a single entry.
     */
    private ArrayList<WatchPhone> phones;
    /**
     * Index of the slot being edited, or -1 when adding; it is set from the intent extra in
     * initParams.
     */
    private int position = -1;
    /**
     * Set by validateInput and read by addNewPhone and updateExistingPhone, so validation has to
     * run before either of them.
     */
    private String name;
    private String phoneNumber;

    /**
     * Writes the validated name and number into the slot at position and returns the whole list as
     * JSON; position must be a valid index of phones.
     */
    private String updateExistingPhone() {
        WatchPhone phone = phones.get(position);
        phone.Name(name);
        phone.PhoneNum(phoneNumber);

        phones.set(position, phone);

        return new Gson().toJson(phones);
    }

    /**
     * Fills the first free slot, one whose name and number are both empty (the phone book counts
     * a slot as used when either is set). With no free slot it returns null.
     */
    private String addNewPhone() {
        // Holds the free slot's index plus one, so that 0 can mean no free slot was found; a free
        // slot at index 2 gives 3, and the write then goes to get(2).
        int availableNum = 0;
        for (WatchPhone phone :
                phones) {
            if (TextUtils.isEmpty(phone.Name()) && TextUtils.isEmpty(phone.PhoneNum())) {
                availableNum = phones.indexOf(phone) + 1;
                break;
            }
        }
        if (availableNum == 0) {
            return null;
        }

        WatchPhone phone = phones.get(availableNum - 1);
        phone.Name(name);
        phone.PhoneNum(phoneNumber);

        phones.set(availableNum - 1, phone);

        return new Gson().toJson(phones);
    }

    private boolean validateInput() {
        name = nameInput.getNonSeparatorText();
        phoneNumber = numberInput.getNonSeparatorText();
        // Becomes true only when both checks below pass.
        boolean validate = false;

        // An empty name is rejected first, so the number is checked only when a name is present.
        if (TextUtils.isEmpty(name)) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddPhoneBookPhoneTitle, R.string.GdActAddPhoneBookPhoneNameEmpty);
        } else if (!phoneNumber.matches("(\\+\\d+)?1[34578]\\d{9}$")) {
            // String.matches needs the whole number to fit the pattern: an optional plus with
            // digits, then 1, then one of 3, 4, 5, 7 or 8, then nine more digits. 13812345678 and
            // +8613812345678 pass, while the ten-digit 1381234567 or an empty number end up here.
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddPhoneBookPhoneTitle, R.string.GdActAddPhoneBookPhoneNumEmpty);
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * Prefills only the values that are not empty and leaves an empty field's input untouched. It
     * reads phones and position, so initParams must have set them first.
     */
    private void fillInputs() {
        WatchPhone phone = phones.get(position);
        if (!TextUtils.isEmpty(phone.Name())) {
            nameInput.setText(phone.Name());
        }
        if (!TextUtils.isEmpty(phone.PhoneNum())) {
            numberInput.setText(phone.PhoneNum());
        }
    }

    private void savePhoneBook() {
        // Replaced on both branches; null can only come from addNewPhone, when no slot is free.
        String phoneData = "";
        if (position == -1) {
            phoneData = addNewPhone();
        } else {
            phoneData = updateExistingPhone();
        }
        if (phoneData == null) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddPhoneBookPhoneTitle, R.string.GdActAddPhoneBookFull);
            return;
        }
        // Logs the outgoing JSON at error level under this class's tag.
        Log.e("GdActAddPhoneBook", phoneData);
        // The request carries the session token, the current watch's id and the whole phone book
        // JSON. bindUntilEvent drops the subscription when the activity is destroyed. The call
        // runs on an io thread, and its callbacks come back on the main thread, where they touch
        // views.
        RetrofitHelper.createApi(WatchCommandApi.class)
                .editPhoneBook(SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getWatchItem().WatchId(),
                        phoneData)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        // A transport failure is only logged; no message is shown and the screen
                        // stays open.
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActAddPhoneBookPhoneTitle, cn.quatarex.library.R.string.str_add_success);
                                // Waits one second so the success message can be seen, then
                                // finishes with RESULT_CANCELED, the result GdActPhoneBook treats
                                // as a reason to reload its list.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishAct(RESULT_CANCELED, true);
                                    }
                                }, 1000);
                                break;
                            case TOKEN_TIMEOUT:
                                // An expired session is handed to ChatVoiceUtils with this
                                // screen's title; the remaining codes only show a message and
                                // leave the screen open.
                                ChatVoiceUtils.showTokenTimeout(GdActAddPhoneBook.this.context, getString(R.string.GdActAddPhoneBookPhoneTitle));
                                break;
                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddPhoneBookPhoneTitle, cn.quatarex.library.R.string.str_device_timeout);
                                break;
                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddPhoneBookPhoneTitle, cn.quatarex.library.R.string.str_device_busy);
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddPhoneBookPhoneTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }


    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the save button uses this listener, and nothing is sent unless validation
            // passes.
            switch (v.getId()) {
                case R.id.mBtPhoneBookSave:
                    if (validateInput()) {
                        savePhoneBook();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_add_phone_book;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {
        // Both extras are put in by GdActPhoneBook.openEditPage; a missing position falls back to
        // -1, which means add.
        phones = getIntent().getParcelableArrayListExtra("WatchList");
        position = getIntent().getIntExtra("WatchPosition", -1);
    }

    @Override
    protected void initData() {
        getTitleBar().setVisibility(View.GONE);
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
    protected void initView() {
        nameInput = findView(R.id.mPhoneBookName);
        numberInput = findView(R.id.mPhoneBookNum);
        saveButton = findViewWithClick(R.id.mBtPhoneBookSave, saveClickListener);

        // Any position other than -1 switches to edit mode: the title changes and the slot's
        // current values fill the inputs.
        if (position != -1) {
            setTitle(R.string.GdActEditPhoneBookPhoneTitle);
            fillInputs();
        }
    }

    @Override
    protected void onBackAction() {
        // RESULT_FIRST_USER differs from the RESULT_CANCELED that GdActPhoneBook checks for, so
        // leaving without saving does not reload its list.
        finishAct(RESULT_FIRST_USER, true);
    }

    /**
     * The remaining lifecycle, result, message, bus, network and permission hooks do nothing on
     * this screen.
     */
    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onBusMessage(BusMessage message) {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
