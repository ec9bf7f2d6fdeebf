/*
 * Renames one fingerprint of a lock member by picking a name from a fixed list. initData reads the
 * member from the "Data" extra and the fingerprint from the "FingerName" extra. initView shows the
 * fingerprint's current name and makes the finger row open the picker. Choosing an item writes it
 * into the name view and calls saveFingerName straight away, which sends the edit for the lock
 * held in SessionManager and closes the screen one second after success.
 */
package cn.quatarex.gdog.View.Lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.bean.lock.Finger;
import cn.quatarex.gdog.Net.bean.lock.LockMember;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GdActLockFingerEdit extends RfCompatAct
{
   private Finger finger;
   private LockMember lockMember;
   private MaterialDialog fingerNameDialog;
   private AppCompatTextView fingerNameEdit;

   /**
    * The dialog is built on the first click and reused afterwards; later clicks show it only when
    * it is not already showing, so repeated taps don't stack dialogs.
    */
   private View.OnClickListener fingerNameClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View v)
      {
         if(null == fingerNameDialog)
         {
            fingerNameDialog = new MaterialDialog.Builder(GdActLockFingerEdit.this)
                  .items(R.array.finger_name)
                  .alwaysCallSingleChoiceCallback()
                  .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice()
                  {
                     @Override
                     public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
                     {
                        // which indexes the same array the dialog lists, so it is in range for
                        // fingerNames.
                        String[] fingerNames = getResources().getStringArray(R.array.finger_name);

                        fingerNameEdit.setText(fingerNames[which]);
                        saveFingerName();

                        // Returning true accepts the tapped item as the selection.
                        return true;
                     }
                  }).show();
         }
         else
         if(!fingerNameDialog.isShowing())
         {
            fingerNameDialog.show();
         }
      }
   };

   @Override
   protected int getLayoutId()
   {
      return R.layout.act_finger_edit;
   }

   @Override
   protected View getLayoutView()
   {
      return null;
   }

   @Override
   protected void initData()
   {
     lockMember = getIntent().getParcelableExtra("Data");
     finger = getIntent().getParcelableExtra("FingerName");
   }

   @Override
   protected void initParams()
   {

   }

   @Override
   protected void initView()
   {
      getTitleBar().setVisibility(View.GONE);

      fingerNameEdit = findView(R.id.mEtFingerNameEdit);

      findViewWithClick(R.id.mLlFinger, fingerNameClickListener);

      // finger is read here without a check, so it must be present in the extras; an empty name
      // leaves the view's layout text in place.
      if (!TextUtils.isEmpty(finger.FingerprinName()))
      {
         fingerNameEdit.setText(finger.FingerprinName());
      }
   }

   @Override
   protected void onBackAction()
   {
     // Back closes with RESULT_FIRST_USER, unlike the RESULT_CANCELED used after a successful
     // save.
     finishAct(Activity.RESULT_FIRST_USER, true);
   }

   @Override
   protected void onActStart()
   {

   }

   @Override
   protected void onActRestart()
   {

   }

   @Override
   protected void onActResume()
   {

   }

   @Override
   protected void onActPause()
   {

   }

   @Override
   protected void onActStop()
   {

   }

   @Override
   protected void onActDestroy()
   {

   }

   @Override
   protected boolean onCreateMenu(Menu menu)
   {
      return false;
   }

   @Override
   protected void onNetworkChanged(boolean connected)
   {

   }

   @Override
   protected boolean onHandleMessage(Message msg)
   {
      return false;
   }

   @Override
   protected boolean onMenuItemClick(MenuItem item)
   {
      return false;
   }

   @Override
   protected boolean onPrepareMenu(Menu menu, boolean show)
   {
      return false;
   }

   @Override
   protected void onPermissionsDenied(int requestCode, List<String> perms)
   {

   }

   @Override
   protected void onPermissionsGranted(int requestCode, List<String> perms)
   {

   }

   @Override
   protected void onBusMessage(BusMessage busMessage)
   {

   }

   @Override
   protected void onActResult(int requestCode, int resultCode, Intent data)
   {

   }


 private void saveFingerName()
 {
   // The lock id and door lock id come from SessionManager's current lock item, not from the
   // extras. The member id and name pass through unchanged, along with the fingerprint id, the
   // name now in fingerNameEdit, and the Modify ordinal as the mode.
   RetrofitHelper.createApi(DeviceOrderApi.class).editFinger(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getLockItem().LockId(),
                    lockMember.MemberId(),finger.FingeId(),lockMember.MemberName(),fingerNameEdit.getText().toString(), RfCxt.EditModel.Modify.ordinal(), SessionManager.getInstance(context).getLockItem().DoorLockId())
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
              .subscribe(new BaseSubscriber(context)
              {
                 @Override
                 protected void OnError(Throwable t)
                 {
                    RfCxt.log(new String[]{t.toString()});
                 }

                 @Override
                 public void onNext(Object o)
                 {
                    handleResult((BaseResult)o);
                 }

                 public void handleResult(BaseResult baseResult)
                 {
                    // A null result is ignored without any message.
                    if(baseResult != null)
                    switch(baseResult.Code())
                    {
                       case SUCCESS:
                          showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockFingerManagerTitle, cn.quatarex.library.R.string.str_modify_success);

                          // The screen closes 1000 ms after the success message, so the message
                          // stays up for that second.
                          getHandler().postDelayed(new Runnable()
                          {
                             @Override
                             public void run()
                             {
                                finishAct(Activity.RESULT_CANCELED, true);
                             }
                          },1000);
                          break;
                       // Device timeout and busy get their own messages and leave the screen open,
                       // so another name can be picked.
                       case DEVICE_TIMEOUT:
                          showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockFingerManagerTitle, cn.quatarex.library.R.string.str_device_timeout);
                          break;
                       case DEVICE_BUSY:
                          showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockFingerManagerTitle, cn.quatarex.library.R.string.str_device_busy);
                          break;
                       case TOKEN_TIMEOUT:
                          ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockFingerManagerTitle));
                          break;
                       default:
                          showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockFingerManagerTitle,    cn.quatarex.library.R.string.str_system_error);
                          break;
                    }
                 }
              });
 }

}
