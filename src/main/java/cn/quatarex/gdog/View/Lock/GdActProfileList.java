/*
 * Lists the user's profiles from the server and lets the user refresh, add, edit, delete or make
 * one the default. Every full reload goes through the EasyRecyclerView refresh:
 * setRefreshing(true,true) fires refreshListener, which calls loadProfiles, and loadProfiles stops
 * the spinner when an answer or error arrives. Adding and editing happen in GdActAddProfile,
 * started with the Edit request code, and onActResult reloads when that screen returns with result
 * code 0. Setting a default sends the whole profile with a flag of 1 and then reloads, while a
 * delete removes the row locally without a refetch.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.Profile.ProFile;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.adapter.ProFileAdapter;
import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.decoration.SpaceDecoration;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GdActProfileList extends RfCompatAct {

    private EasyRecyclerView profileList;
    private ProFileAdapter adapter;

    /**
     * Row callbacks from the adapter; each one reads the profile at the given position from the
     * adapter's current data.
     */
    private ProFileAdapter.ProFileListener listener = new ProFileAdapter.ProFileListener() {
        @Override
        public void onDefaultChanged(final int position) {
            RfCxt.log("onCheckDefaultProfile");
            ProFile profile = adapter.getItem(position);
            updateProfile(profile);
        }
        @Override
        public void onEdit(View v, int position) {
            ProFile profile = adapter.getItem(position);
            Intent intent = new Intent(context,GdActAddProfile.class);
            // Modify mode together with the Profile extra gives the editor the row's data. The
            // Edit request code brings the result back to onActResult.
            intent.putExtra("ProfileType",RfCxt.EditModel.Modify.ordinal());
            intent.putExtra("Profile",profile);
            startAct(intent,true, RfCxt.ReqCode.Edit.ordinal(),true);
        }

        @Override
        public void onDelete(View v, int position) {
            ProFile profile = adapter.getItem(position);
            // Only a profile whose default flag is 0 may be deleted; any other value shows an
            // error banner and sends nothing.
            if(profile.getDefaultFlag() == 0){
                deleteProfile(profile);
            }else{
                showTopMessage(TopMessage.Type.ERROR, R.string.GdActProfileListTitle,R.string.GdActProfileListDeleteError);
            }
        }
    };

    /**
     * Both pull-to-refresh and setRefreshing(true,true) end up here.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadProfiles();
        }
    };

    /**
     * Sends every stored field unchanged through the Modify mode of editProfile, with 1 as the
     * last argument. On success the list is refetched rather than patched, so every row's default
     * flag is redrawn from the server's answer.
     */
    private void updateProfile(final ProFile profile){
        RetrofitHelper.createApi(UserApi.class).editProfile(
                SessionManager.getInstance(context).getToken(),
                RfCxt.EditModel.Modify.ordinal(),
                profile.getProfileId(),profile.getName(),profile.getPhone(),profile.getPostalCode(),
                profile.getProvince(),profile.getCity(),profile.getDistrict(),profile.getDetailAddress(),
                1
        )
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new BaseSubscriber<BaseResult>(context) {
            @Override
            protected void OnError(Throwable e) {
                // Failures are only logged; the list stays as it was.
                RfCxt.log(e.toString());
            }

            public void handleResult(BaseResult result) {
                switch (result.Code()){
                    case SUCCESS:
                        showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActProfileListTitle, cn.quatarex.library.R.string.str_modify_success );
                        // The second argument true is what triggers the reload. initView relies
                        // on the same call for the first load.
                        profileList.setRefreshing(true,true);
                        break;
                    case TOKEN_TIMEOUT:
                        ChatVoiceUtils.showTokenTimeout(context,getString(R.string.GdActProfileListTitle));
                        break;
                    default:
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActProfileListTitle, cn.quatarex.library.R.string.str_system_error );
                        break;
                }
            }

            @Override
            public void onNext(BaseResult baseResult) {
                handleResult(baseResult);
            }
        });

    }

    /**
     * Reuses editProfile in Delete mode. Only the token, mode and profile id come from real data;
     * the remaining arguments are empty strings and 0.
     */
    private void deleteProfile(final ProFile profile){
        RetrofitHelper.createApi(UserApi.class).editProfile(
                SessionManager.getInstance(context).getToken(),
                RfCxt.EditModel.Delete.ordinal(),
                profile.getProfileId(),"","","",
                "","","","",
                0
        )
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new BaseSubscriber<BaseResult>(context) {
            @Override
            protected void OnError(Throwable e) {
                RfCxt.log(e.toString());
            }

            public void handleResult(BaseResult result) {
                switch (result.Code()){
                    case SUCCESS:
                        // The row is removed locally without a reload, and notifyDataSetChanged
                        // then redraws the whole list.
                        adapter.remove(profile);
                        adapter.notifyDataSetChanged();
                        break;
                    case TOKEN_TIMEOUT:
                        ChatVoiceUtils.showTokenTimeout(context,getString(R.string.GdActProfileListTitle));
                        break;
                    default:
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActProfileListTitle, cn.quatarex.library.R.string.str_system_error );
                        break;
                }
            }

            @Override
            public void onNext(BaseResult baseResult) {
                handleResult(baseResult);
            }
        });

    }

    /**
     * Sets up a vertical list with a light gray background, the library's refresh colors and 10dp
     * spacing. Edge and start padding are turned off, so the space is added between items and not
     * at the list's sides or before the first item.
     */
    private void initList(){
        profileList = findView(R.id.mProfileList);
        profileList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        profileList.getRecyclerView().setBackgroundResource(cn.quatarex.library.R.color.lightgray);
        profileList.setRefreshingColor(getResources().getIntArray(cn.quatarex.library.R.array.RfSwipeRefreshLayoutSchemeColors));
        SpaceDecoration decoration = new SpaceDecoration(
                DisplayUtils.dp2px(context,10f)
        );
        decoration.setPaddingEdgeSide(false);
        decoration.setPaddingStart(false);
        profileList.addItemDecoration(decoration);
    }

    /**
     * Fetches all profiles for the session token. The spinner is stopped on an error and on every
     * answer, before the result code is checked.
     */
    private void loadProfiles(){
        RetrofitHelper.createApi(UserApi.class).getProfiles(SessionManager.getInstance(context).getToken())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new BaseSubscriber<BaseResult<List<ProFile>>>(context,false) {
            @Override
            protected void OnError(Throwable e) {
                profileList.setRefreshing(false);
                RfCxt.log(e.toString());
            }

            public void handleResult(BaseResult<List<ProFile>> result) {
                profileList.setRefreshing(false);
                switch (result.Code()){
                    case SUCCESS:
                        // A successful answer replaces the list. Because the adapter is cleared
                        // first, a null or empty Data leaves an empty list rather than the old
                        // rows. Timeout and other codes keep the current rows.
                        adapter.clear();
                        List<ProFile> profiles = result.Data();
                        if(profiles != null && profiles.size() > 0 )
                            adapter.addAll(profiles);
                        break;
                    case TOKEN_TIMEOUT:
                        ChatVoiceUtils.showTokenTimeout(context,getString(R.string.GdActProfileListTitle));
                        break;
                    default:
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActProfileListTitle, cn.quatarex.library.R.string.str_system_error );
                        break;
                }
            }

            @Override
            public void onNext(BaseResult<List<ProFile>> baseResult) {
                handleResult(baseResult);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_profile_list;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onBusMessage(BusMessage message) {

    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        // Inflates the shared option menu and makes its add item visible, drawn as a white plus
        // icon sized for the action bar; returning true displays the menu.
        getMenuInflater().inflate(R.menu.gd_global_option, menu);
        MenuItem item = menu.findItem(R.id.actOptionMenuAdd);
        item.setVisible(true);
        item.setIcon(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_plus).colorRes(R.color.white).actionBarSize());
        return true;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        // Passes the caller's flag straight through.
        return show;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // The add item opens the editor in New mode with no Profile extra. It uses the same Edit
        // request code, so its return also reloads the list.
        if(id == R.id.actOptionMenuAdd ){
            Intent intent = new Intent(context,GdActAddProfile.class);
            intent.putExtra("ProfileType",RfCxt.EditModel.New.ordinal());
            startAct(intent,true, RfCxt.ReqCode.Edit.ordinal(),true);
        }
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        getTitleBar().setVisibility(View.GONE);
        initList();
        // The adapter and listener must be attached before setRefreshing(true,true), which starts
        // the first load into this adapter.
        adapter = new ProFileAdapter(context);
        adapter.setListener(listener);
        profileList.setAdapter(adapter);
        profileList.setRefreshListener(refreshListener);
        profileList.setRefreshing(true,true);

    }

    @Override
    protected void onBackAction() {
        // Backing out reports RESULT_FIRST_USER to the caller.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for the editor's request code with result code 0; any other combination
        // leaves the list as it is.
        if(requestCode == RfCxt.ReqCode.Edit.ordinal() && resultCode == 0){
            profileList.setRefreshing(true,true);
        }
    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActDestroy() {

    }

}
