/*
 * Builds or edits a contact profile made of a name, a phone number, a province/city/district
 * region, a detail address and a postal code. "ProfileType" from the intent picks the mode. In
 * Modify mode, the "Profile" extra fills the form and supplies the id and default flag sent on
 * save. The region picker's three wheels come from the asset province.json, which is parsed once
 * into three parallel lists indexed by province, then city, then district. Save runs
 * validateInput, which copies the fields into members, and then submitProfile, which sends them
 * through UserApi.editProfile.
 */
package cn.quatarex.gdog.View.Lock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import cn.quatarex.gdog.Model.Profile.ProFile;
import cn.quatarex.gdog.Model.Profile.Province;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.RfTools;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.pickerview.OptionsPicker;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加快递信息
 */

@SuppressLint("CheckResult")
public class GdActAddProfile extends RfCompatAct {

    private RelativeLayout regionLayout;
    private XEditTextInput nameInput, phoneInput, addressInput, postalCodeInput;
    private AppCompatTextView regionText;
    private AppCompatButton saveButton;
    private OptionsPicker regionPicker;
    /**
     * The value is compared with RfCxt.EditModel ordinals. Only Modify loads an existing profile,
     * while submitProfile treats anything other than New as Modify.
     */
    private int profileType;//添加 编辑
    private ProFile profile;//快递信息
    /**
     * These are filled by validateInput from the form and read by submitProfile, so validation
     * must run before each submit.
     */
    private String profileName, phoneNumber, regionName, addressText, postalCode;//姓名/电话/
    /**
     * Set by the region picker's onSelect, and by fillForm from the profile being edited.
     */
    private String selectedProvince, selectedCity, selectedDistrict;//区域解析
    /**
     * This list is used only as a parse-once guard. The first picker opening sets it to a non-null
     * empty list, and later openings skip parsing.
     */
    private List<Province> provinceList;//省市区集合
    /**
     * These three lists run in parallel. provinces.get(p) pairs with cityNames.get(p), and
     * districtNames.get(p).get(c) lists the districts of city c in province p.
     */
    private ArrayList<Province> provinces = new ArrayList<>();//省市区集合
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();//市
    private ArrayList<ArrayList<ArrayList<String>>> districtNames = new ArrayList<>();//区

    @Override
    protected int getLayoutId() {

        return R.layout.act_add_profile;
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

        // A missing extra gives 0, which is compared against the EditModel ordinals to choose the
        // mode.
        profileType = this.getIntent().getIntExtra("ProfileType", 0);
    }

    @Override
    protected void initView() {

        getTitleBar().setVisibility(View.GONE);
        nameInput = findView(R.id.mEtProfileName);
        phoneInput = findView(R.id.mEtProfileNum);
        addressInput = findView(R.id.mEtProfileAddress);
        regionLayout = findViewWithClick(R.id.mRlProfileRegion, onClickListener);
        postalCodeInput = findView(R.id.mEtProfilePostalCode);
        regionText = findView(R.id.mTvProfileRegion);
        saveButton = findViewWithClick(R.id.mBtProfileSave, onClickListener);

        // In Modify mode the "Profile" extra is required. fillForm and submitProfile both read
        // from it.
        if (profileType == RfCxt.EditModel.Modify.ordinal()) {

            profile = this.getIntent().getParcelableExtra("Profile");
            fillForm(profile);
        }
    }

    @Override
    protected void onBackAction() {

        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActStop() {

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
    protected void onBusMessage(BusMessage busMessage) {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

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
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * 验证输入
     *
     * @return bool
     */
    private boolean validateInput() {

        // Each field is read into its member every time, so a failed check still leaves the latest
        // text in place.
        profileName = nameInput.getNonSeparatorText();
        phoneNumber = phoneInput.getNonSeparatorText();
        addressText = addressInput.getNonSeparatorText();
        regionName = regionText.getText().toString().trim();
        postalCode = postalCodeInput.getNonSeparatorText();

        // The checks run in order and stop at the first failure, each with its own message: empty
        // name, then phone format, then empty region, then empty address. The postal code is never
        // checked and may be empty. The phone pattern takes an optional "+" and digits, then an
        // 11-digit number that starts with 1 and has 3, 4, 5, 7 or 8 second. For example,
        // "13812345678" and "+8613812345678" pass, while "12812345678" fails.
        if (TextUtils.isEmpty(profileName)) {

            showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddProfileTitle, R.string.GdActMessageNameTip);
            return false;
        } else if (!phoneNumber.matches("(\\+\\d+)?1[34578]\\d{9}$")) {

            showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddProfileTitle, R.string.GdActForgotPasswErrAccount);
            return false;
        } else if (TextUtils.isEmpty(regionName)) {

            showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddProfileTitle, R.string.GdActMessageRegionEmptyTip);
            return false;
        } else if (TextUtils.isEmpty(addressText)) {

            showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddProfileTitle, R.string.GdActMessageAddressEmptyTip);
            return false;
        }
        return true;
    }

    /**
     * 填充 数据
     *
     * @param profile profile
     */
    private void fillForm(ProFile profile) {

        if (!TextUtils.isEmpty(profile.getName())) {
            nameInput.setText(profile.getName());
        }
        if (!TextUtils.isEmpty(profile.getPhone())) {
            phoneInput.setText(profile.getPhone());
        }
        if (!TextUtils.isEmpty(profile.getProvince())) {
            // The region label is the three names joined with no separator. The selected fields
            // are set here so an edit saved without reopening the picker sends the stored region.
            // City and district are copied whenever a province is present, even if they are empty.
            regionText.setText(profile.getProvince() + profile.getCity() + profile.getDistrict());
            selectedProvince = profile.getProvince();
            selectedCity = profile.getCity();
            selectedDistrict = profile.getDistrict();
        }
        if (!TextUtils.isEmpty(profile.getDetailAddress())) {
            addressInput.setText(profile.getDetailAddress());
        }
        if (!TextUtils.isEmpty(profile.getPostalCode())) {
            postalCodeInput.setText(profile.getPostalCode());
        }
    }

    /**
     * 点击 事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A single listener serves both clickable views. It branches on the id of the view
            // that was tapped.
            switch (v.getId()) {

                case R.id.mRlProfileRegion:

                    showRegionPicker();
                    break;
                case R.id.mBtProfileSave:

                    if (validateInput()) {

                        submitProfile();
                    }
                    break;
            }
        }
    };

    /**
     * 显示 区域选择
     */
    private void showRegionPicker() {

        // Parsing runs on one background thread, so a second tap waits for the first parse; the
        // picker is built and shown on the main thread.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<Object> emitter) {

                if (com.litesuits.common.b.b.a(context)) {
                    com.litesuits.common.b.b.a(GdActAddProfile.this);
                }

                // The guard is set before parsing, so if parsing throws, later openings skip it
                // and keep whatever the lists already hold.
                if (provinceList == null) {

                    provinceList = new ArrayList<>();

                    // The JSON is parsed leniently into provinces. Each province holds cities, and
                    // each city holds a name and a list of district strings.
                    String provinceStr = RfTools.readAssetFile(context, "province.json");
                    Gson gson = new Gson();
                    JsonReader reader = new JsonReader(new StringReader(provinceStr));
                    reader.setLenient(true);

                    provinces = gson.fromJson(reader, new TypeToken<List<Province>>() {
                    }.getType());

                    //省
                    for (int p = 0; p < provinces.size(); p++) {

                        // These are built for one province and appended only after all of its
                        // cities have been processed, which keeps the outer indices equal to the
                        // province index.
                        ArrayList<String> provinceCityNames = new ArrayList<>();//市
                        ArrayList<ArrayList<String>> provinceDistrictNames = new ArrayList<>();//区

                        //市
                        for (int c = 0; c < provinces.get(p).getCities().size(); c++) {

                            provinceCityNames.add(provinces.get(p).getCities().get(c).getName());

                            // A city with no district list or an empty one gets a single "" entry,
                            // so the third wheel always has index 0 to select. For such a city,
                            // the region text becomes just the province plus the city.
                            ArrayList<String> cityDistrictNames = new ArrayList<>();
                            //区
                            if (provinces.get(p).getCities().get(c).getDistricts() != null && provinces.get(p).getCities().get(c).getDistricts().size() != 0) {

                                for (int t = 0; t < provinces.get(p).getCities().get(c).getDistricts().size(); t++) {

                                    cityDistrictNames.add(provinces.get(p).getCities().get(c).getDistricts().get(t));
                                }
                            } else {

                                cityDistrictNames.add("");
                            }
                            provinceDistrictNames.add(cityDistrictNames);
                        }
                        // cityNames and districtNames grow in the same order as provinces, which
                        // is the alignment that onSelect relies on.
                        cityNames.add(provinceCityNames);
                        districtNames.add(provinceDistrictNames);
                    }
                }
                // One dummy item is emitted only to signal that the data is ready. The item
                // carries no data.
                emitter.onNext(new Object());
            }
        }, BackpressureStrategy.BUFFER)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.single())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) {

                        // The picker is built and given its data only on the first opening. Later
                        // openings reuse it with the lists already set.
                        if (regionPicker == null) {

                            regionPicker = new OptionsPicker.Builder(GdActAddProfile.this, new OptionsPicker.OnSelectListener() {
                                @Override
                                public void onSelect(int options1, int options2, int options3, View v) {

                                    // The three indices come from the picker's wheels and address
                                    // the parallel lists. For example, selecting (2, 0, 1) stores
                                    // provinces[2]'s name, cityNames[2][0] and
                                    // districtNames[2][0][1], and shows the three joined.
                                    selectedProvince = provinces.get(options1).getName();
                                    selectedCity = cityNames.get(options1).get(options2);
                                    selectedDistrict = districtNames.get(options1).get(options2).get(options3);
                                    regionText.setText(provinces.get(options1).getName() + cityNames.get(options1).get(options2) + districtNames.get(options1).get(options2).get(options3));
                                }
                            }).setTitle("地区选择").setTitleColor(Color.BLACK).setContentColor(Color.BLACK).setTextSize(20).setCyclic(false).build();

                            regionPicker.setData(provinces, cityNames, districtNames);

                        } else {

                            // A reopened picker is reset to the first province, city and district
                            // instead of keeping the last choice. The stored selection changes
                            // only if the user confirms a new one.
                            regionPicker.setSelection(0, 0, 0);
                        }
                        regionPicker.show();
                    }
                });
    }

    /**
     * 提交 收货地址
     */
    private void submitProfile() {

        // New mode sends an empty profile id and a default flag of 0. Modify sends the id and
        // default flag of the profile being edited. The region parts come from the selected
        // fields, not from the region label text.
        RetrofitHelper.createApi(UserApi.class)

                .editProfile(SessionManager.getInstance(context).getToken(), profileType == RfCxt.EditModel.New.ordinal() ? RfCxt.EditModel.New.ordinal() : RfCxt.EditModel.Modify.ordinal(),
                        profileType == RfCxt.EditModel.New.ordinal() ? "" : profile.getProfileId(), profileName, phoneNumber, postalCode, selectedProvince, selectedCity, selectedDistrict, addressText,
                        profileType == RfCxt.EditModel.New.ordinal() ? 0 : profile.getDefaultFlag())

                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable t) {

                        RfCxt.log(t.toString());
                    }

                    @Override
                    public void onNext(BaseResult result) {

                        // The result is used without a null check. Only SUCCESS and TOKEN_TIMEOUT
                        // get their own handling.
                        switch (result.Code()) {
                            case SUCCESS:

                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActAddProfileTitle, profileType == RfCxt.EditModel.New.ordinal() ? cn.quatarex.library.R.string.str_add_success : cn.quatarex.library.R.string.str_modify_success);

                                // finishAct(0, true) runs one second after the success message
                                // is shown.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        finishAct(0, true);
                                    }
                                }, 1000L);
                                break;
                            // An expired token is handed to ChatVoiceUtils with this screen's
                            // title. The screen stays open.
                            case TOKEN_TIMEOUT:

                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActAddProfileTitle));
                                break;
                            // Any other code shows a system error and leaves the form as it is, so
                            // the user can submit again.
                            default:

                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddProfileTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }
}
