/*
 * A form for editing the child profile attached to the session's watch item. The fields are name,
 * height, birthday, sex, school and home address. fillForm copies the stored BabyData into the
 * views, and birthday and sex are chosen through a date picker and a single-choice dialog that are
 * built lazily and write into their labels. On save, validateForm checks the four required fields
 * and builds childData, which submitData then sends with the token and watch id through
 * WatchQueryApi.setBabyData. On success, the stored watch item takes the new data and the screen
 * closes one second later.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.watch.ChildData;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.pickerview.TimePickerView;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.widget.IconButton;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

public class GdActWatchModifyData extends RfCompatAct {

    private XEditTextInput nameInput;
    private XEditTextInput heightInput;
    private AppCompatTextView birthdayText;
    private AppCompatTextView sexText;
    private XEditTextInput schoolInput;
    private XEditTextInput homeInput;
    private IconButton saveButton;
    /**
     * Built on the first birthday tap and reused after that.
     */
    private TimePickerView birthdayPicker;
    /**
     * Built and shown on the first sex tap, then reshown on later taps.
     */
    private MaterialDialog sexDialog;
    /**
     * Set only by a passing validateForm; submitData reads it, so a submit must follow a
     * successful validation.
     */
    private ChildData childData;

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_modify_data;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {
        getToolbar().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        nameInput = findView(R.id.mEtWatchDataName);
        heightInput = findView(R.id.mEtWatchDataHeight);
        birthdayText = findViewWithClick(R.id.mTvWatchDataBirthday, onClickListener);
        sexText = findViewWithClick(R.id.mTvWatchSex, onClickListener);
        schoolInput = findView(R.id.mEtWatchSchool);
        homeInput = findView(R.id.mEtWatchHome);
        saveButton = findViewWithClick(R.id.mBtWatchDataSave, onClickListener);

        // Runs after every view has been found, because it writes into all of them.
        fillForm();
    }

    @Override
    protected void onBackAction() {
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

    @Override
    protected boolean onHandleMessage(Message message) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return false;
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    @Override
    protected void onBusMessage(BusMessage busMessage) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mTvWatchDataBirthday:
                    if (birthdayPicker == null) {
                        birthdayPicker = ChatVoiceUtils.createDatePicker(context, new TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View view) {
                                // The chosen date is written as text in yyyy-MM-dd form, for
                                // example 2015-03-07; validateForm reads it back as a plain
                                // string.
                                birthdayText.setText(RfCxt.DateUtil.format("yyyy-MM-dd", date));
                            }
                        });
                    }
                    birthdayPicker.show();
                    break;
                case R.id.mTvWatchSex:
                    showSexDialog();
                    break;
                case R.id.mBtWatchDataSave:
                    // Validation also builds childData, so a failed check sends nothing.
                    if (validateForm()) {
                        submitData();
                    }
                    break;
            }
        }
    };

    private void submitData() {
        // The request sends the session token, the watch item Id and childData's fields. It is
        // bound to the DESTROY event, runs on an IO thread and delivers its result on the main
        // thread.
        RetrofitHelper.createApi(WatchQueryApi.class)
                .setBabyData(
                        SessionManager.getInstance(context).getToken()
                        , SessionManager.getInstance(context).getWatchItem().Id()
                        , childData.Name()
                        , childData.Height()
                        , childData.Sex()
                        , childData.BornDate()
                        , childData.School()
                        , childData.Address()
                ).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<Object>(context) {

                    @Override
                    protected void OnError(Throwable e) {
                        // Errors are only logged; the user sees no message.
                        RfCxt.log(e.toString());
                    }

                    public void handleResult(BaseResult<Object> data) {
                        switch (data.Code()) {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchModifyDataTitle, cn.quatarex.library.R.string.str_setting_success);
                                // The stored watch item takes the new data only after the server
                                // reports success, so the local copy follows the server.
                                SessionManager.getInstance(GdActWatchModifyData.this.context).getWatchItem().BabyData(childData);
                                // Closing is delayed by 1000 ms, so the success message stays on
                                // screen for that time.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishAct(0, true);
                                    }
                                }, 1000);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActWatchModifyData.this.context, getString(R.string.GdActWatchModifyDataTitle));
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchModifyDataTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }

                    @Override
                    public void onNext(Object data) {
                        // The raw Object is cast to BaseResult before being handed to
                        // handleResult.
                        handleResult((BaseResult) data);
                    }
                });
    }

    private void showSexDialog() {
        if (sexDialog == null) {
            // No item is preselected (-1). alwaysCallSingleChoiceCallback makes every tap run the
            // callback, which writes the chosen label into sexText.
            sexDialog = new MaterialDialog.Builder(context)
                    .items(R.array.sex_name)
                    .alwaysCallSingleChoiceCallback()
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            sexText.setText(text);
                            return true;
                        }
                    }).show();
        } else {
            // Reuses the existing dialog and shows it only if it is not already on screen.
            if (!sexDialog.isShowing()) {
                sexDialog.show();
            }
        }
    }

    /**
     * Maps a label back to its position in sex_name; for example, a label equal to the second
     * entry gives 1, and unmatched text gives 0, the same as the first entry.
     */
    private int indexOfSex(String sex) {
        String[] names = getResources().getStringArray(R.array.sex_name);
        for (int index = 0; index < names.length; index++) {
            if (names[index].equals(sex)) {
                return index;
            }
        }
        return 0;
    }

    private void fillForm() {
        // If the watch has no stored BabyData, the form stays blank.
        ChildData data = SessionManager.getInstance(context).getWatchItem().BabyData();
        if (data != null) {
            if (!TextUtils.isEmpty(data.Name())) {
                nameInput.setText(data.Name());
            }
            if (!TextUtils.isEmpty(data.Height())) {
                heightInput.setText(data.Height());
            }
            if (!TextUtils.isEmpty(data.BornDate())) {
                birthdayText.setText(data.BornDate());
            }
            // -1 means no sex has been set
            if (data.Sex() != -1) {
                // Sex is used directly as an index into sex_name, so a stored value must be -1 or
                // a valid index.
                sexText.setText(getResources().getStringArray(R.array.sex_name)[data.Sex()]);
            }
            if (!TextUtils.isEmpty(data.School())) {
                schoolInput.setText(data.School());
            }
            if (!TextUtils.isEmpty(data.Address())) {
                homeInput.setText(data.Address());
            }
        }
    }

    private boolean validateForm() {
        boolean pass = false;
        String name = nameInput.getNonSeparatorText();

        String sex = sexText.getText().toString().trim();
        String birthday = birthdayText.getText().toString().trim();
        String height = heightInput.getNonSeparatorText();

        // The checks run in order: name, height, birthday, sex; the first empty one shows its
        // error and returns false.
        if (TextUtils.isEmpty(name)) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchModifyDataTitle, R.string.GdActWatchModifyDataNameEmpty);
            return pass;
        }

        if (TextUtils.isEmpty(height)) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchModifyDataTitle, R.string.GdActWatchModifyDataHeightEmpty);
            return pass;
        }

        if (TextUtils.isEmpty(birthday)) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchModifyDataTitle, R.string.GdActWatchModifyDataBirthdayEmpty);
            return pass;
        }

        if (TextUtils.isEmpty(sex)) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchModifyDataTitle, R.string.GdActWatchModifyDataSexEmpty);
            return pass;
        }

        pass = true;

        // Built only after every check passes; school and address are optional and may be empty.
        childData = new ChildData();
        childData.Name(name);
        // Sex is stored as its index in sex_name, not as the label text.
        childData.Sex(indexOfSex(sex));
        childData.BornDate(birthday);
        childData.Height(height);
        childData.Address(homeInput.getNonSeparatorText());
        childData.School(schoolInput.getNonSeparatorText());

        return pass;
    }
}
