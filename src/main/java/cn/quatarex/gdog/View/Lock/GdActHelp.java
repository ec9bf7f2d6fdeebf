/*
 * Shows a list of help topics loaded as JSON from HelpResult.HELP_URL and opens an image tutorial
 * for the topic the user taps. initView builds the list and adapter before it starts the request,
 * so the adapter already exists when the reply arrives. The reply body is parsed into a
 * HelpResult, and its items fill HelpAdapter. Tapping an item passes that item's HelpImg list to
 * ActivityLauncher.startTutorial. A progress indicator covers the request and is dismissed on both
 * the success and failure paths.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.adapter.HelpAdapter;
import cn.quatarex.gdog.Net.bean.lock.HelpImg;
import cn.quatarex.gdog.Net.bean.lock.HelpResult;
import cn.quatarex.gdog.common.ActivityLauncher;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Net.api.HelpApi;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.decoration.DividerDecoration;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.quatarex.watch2.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 帮助
 */

public class GdActHelp extends RfCompatAct {

    private EasyRecyclerView helpList;

    private HelpAdapter helpAdapter;            //帮助列表

    @Override
    protected int getLayoutId() {
        return R.layout.act_help;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initView() {
        getTitleBar().setVisibility(View.GONE);
        helpList = findView(R.id.mHelpList);
        helpList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        helpList.getRecyclerView().setBackgroundResource(cn.quatarex.library.R.color.lightgray);
        // The divider uses the library's gray color. Its 1 dp and 20 dp sizes are converted to
        // pixels for the screen density. Drawing is also turned on for the last item and for
        // header and footer views.
        helpList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getApplicationContext() , cn.quatarex.library.R.color.gray)
                ,DisplayUtils.dp2px(getApplicationContext(),1.0F)
                ,DisplayUtils.dp2px(getApplicationContext(),20.0F)
                ,0).setDrawLastItem(true).setDrawHeaderFooter(true));

        helpAdapter = new HelpAdapter(context);
        helpList.setAdapter(helpAdapter);
        // The click listener is attached before any data arrives, so items are clickable as soon
        // as they are added.
        helpAdapter.setOnItemClickListener(itemClickListener);

        // Called last, once the recycler and adapter are ready to receive the results.
        loadHelpJson();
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

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPermissionsGranted(int requestId, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestId, List<String> perms) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onBusMessage(BusMessage event) {

    }

    @Override
    protected void onNetworkChanged(boolean isNetworkAvailable) {

    }

    private void loadHelpJson() {

        // The progress indicator is shown before the call is queued. Each callback dismisses it
        // first, so it never stays up after a reply or a failure.
        showProgress(getString(R.string.str_net_request));

        // enqueue runs the call asynchronously. On Android, Retrofit delivers these callbacks on
        // the main thread by default, which the adapter update needs; the thread-name log shows
        // which thread is in use.
        RetrofitHelper.getHelpApi(HelpApi.class).getHelpJson(HelpResult.HELP_URL).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                dismissProgress();

                try {

                    RfCxt.log(Thread.currentThread().getName());

                    // body() is null for a non-2xx response, so string() then throws. That
                    // exception is caught below along with read and JSON errors, and the
                    // request-failed message is shown.
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    HelpResult helpResult = new HelpResult(jsonObject);

                    // A null or empty item list adds nothing and shows no message, so the list
                    // stays empty.
                    if (helpResult.HelpItems() != null
                            && helpResult.HelpItems().size() > 0) {
                        helpAdapter.addAll(helpResult.HelpItems());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Read or parse failures show the request-failed text, which is different from
                    // the network-error text used in onFailure.
                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunHelp, cn.quatarex.library.R.string.str_global_reqfail);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                dismissProgress();

                RfCxt.log(t.toString());

                // onFailure runs when no HTTP response was received at all, for example on a
                // connection error or timeout.
                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunHelp, cn.quatarex.library.R.string.str_error_network);
            }
        });
    }



    private RecyclerEvents.OnItemClickListener itemClickListener = new RecyclerEvents.OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder viewHolder, int position) {
            // The clicked position selects the adapter item, and that item's HelpImgs list is
            // passed to the tutorial as is.
            ArrayList<HelpImg> helpImgs = helpAdapter.getItem(position).HelpImgs();
            ActivityLauncher.startTutorial(context,helpImgs);
        }
    };

}
