/*
 * Adds a new lock or renames an existing one, depending on whether a LockItem arrives in the
 * intent's "Data" extra. initData picks the edit mode. initView fills the form and calls
 * applyEditModel to show the rows and set the keyboard actions for that mode. submit, reached from
 * the button or the keyboard's Go action, runs validateInput and then addLock or modifyLock. In
 * new mode the serial can also be filled by the barcode scanner, whose result returns through
 * onActResult, and after a successful add checkLockOnline either opens the password alert or
 * closes the screen.
 */
package cn.quatarex.gdog.View.Lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.Net.bean.lock.LockOnLine;
import cn.quatarex.gdog.common.ActivityLauncher;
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
import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconButton;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GdActLockEdit extends RfCompatAct
{
   private LinearLayout nickNameRow;
   private LinearLayout serialNumberRow;
   private LinearLayout lockIdRow;
   private LinearLayout simCardNumberRow;
   private XEditTextInput nickNameInput;
   private AppCompatEditText serialNumberInput;
   private MarqueeIconTextView lockIdValue;
   private MarqueeIconTextView simCardNumberValue;
   private IconButton commitButton;

   /**
    * Trimmed values read by validateInput and sent by addLock or modifyLock; serialNumber is only
    * assigned in new mode, so it stays null while renaming.
    */
   private String nickName;
   private String serialNumber;
   /**
    * Lock being edited; in new mode it is a fresh LockItem, so initView can read its fields
    * without checking the item for null.
    */
   private LockItem lockItem;
   /**
    * New when no lock was passed in, Modify otherwise; it decides which rows show, which keyboard
    * actions submit and which request submit sends.
    */
   private RfCxt.EditModel editModel;

   /**
    * matches needs the whole string to fit, so a 14- or 16-digit entry, or one with a space
    * inside, fails; spaces at either end are trimmed before the check.
    */
   private String serialNumberPattern = "^\\d{15}$";//门锁号码:15位数字

   private View.OnClickListener commitClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View v)
      {
         if(v == commitButton)    submit();
      }
   };
   /**
    * Pairs with the IME options set in applyEditModel. In modify mode Go on the nickname submits.
    * In new mode Next on the nickname moves focus to the serial field with the cursor at its end,
    * and Go on the serial submits. Returning false for any other action leaves the default
    * handling in place.
    */
   private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
   {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
         boolean handled = false;

         if(RfCxt.EditModel.Modify == editModel)
         {
            if(v == nickNameInput && EditorInfo.IME_ACTION_GO == actionId)
            {
               submit();handled = true;
            }
         }
         else
         {
            if(v == nickNameInput && EditorInfo.IME_ACTION_NEXT == actionId)
            {
               serialNumberInput.setSelection(serialNumberInput.length());
               serialNumberInput.requestFocus();

               handled = true;
            }
            if(v == serialNumberInput && EditorInfo.IME_ACTION_GO == actionId)
            {
               submit();handled = true;
            }
         }
         return handled;
      }
   };
   // 点击输入框右侧图标时打开扫码
   private View.OnTouchListener touchListener = new View.OnTouchListener()
   {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
         boolean handled = false;

         // Index 2 of getCompoundDrawables is the right-hand drawable, since the order is left,
         // top, right, bottom; with no right drawable every touch is ignored.
         final Drawable drawableRight = serialNumberInput.getCompoundDrawables()[2];

         final boolean isUp = (drawableRight != null && event.getAction() == MotionEvent.ACTION_UP);
         // A release counts as a tap on the icon when it lands inside the icon-wide strip just
         // left of the right padding; width 600, right padding 20 and icon width 48 give a
         // threshold of x > 532.
         final boolean onRightIcon = isUp && (event.getX() > serialNumberInput.getWidth() - serialNumberInput.getPaddingRight() - drawableRight.getIntrinsicWidth());

         if (onRightIcon)
         {
            openBarcodeScanner();
         }

         // Always false, so the text field still gets the touch and sets focus and the cursor as
         // usual.
         return handled;
      }
   };

   @Override
   protected void initData()
   {
      // The "Data" extra is optional, and its absence is what selects new mode below.
      lockItem = getIntent().getParcelableExtra("Data");

      if(lockItem == null)
      {
         editModel = RfCxt.EditModel.New;lockItem = new LockItem();
      }
      else
      editModel = RfCxt.EditModel.Modify;
   }
   @Override
   protected int getLayoutId()
   {
      return R.layout.act_lock_item_edit;
   }

   @Override
   protected View getLayoutView()
   {
      return null;
   }

   @Override
   protected void initParams()
   {

   }

   @Override
   protected void initView()
   {
      setTitle(RfCxt.EditModel.New == editModel ? R.string.GdActLockEditTitleNew : R.string.GdActLockEditTitleModify);

      getTitleBar().setVisibility(View.GONE);

      nickNameRow = findView(R.id.actGdLockEditRowNickName);
      serialNumberRow = findView(R.id.actGdLockEditRowSerialNumber);
      lockIdRow = findView(R.id.actGdLockEditRowLockId);
      simCardNumberRow = findView(R.id.actGdLockEditRowSimCardNumber);
      nickNameInput = findView(R.id.actGdLockEditTvNickNameValue);
      serialNumberInput = findView(R.id.actGdLockEditTvSerialNumberValue);
      lockIdValue = findView(R.id.actGdLockEditTvLockIdValue);
      simCardNumberValue = findView(R.id.actGdLockEditTvSimCardNumberValue);
      commitButton = findView(R.id.actGdLockEditBtnCommit);

      commitButton.setOnClickListener(commitClickListener);

      // The cursor goes to the end of the preset name, so typing appends to it.
      nickNameInput.setText(lockItem.LockName());
      nickNameInput.setSelection(lockItem.LockName().length());

      // The SIM row is hidden when the lock has no door lock card value. When there is one, it is
      // shown in the SIM row.
      if(TextUtils.isEmpty(lockItem.DoorLockCard()))
      {
         simCardNumberRow.setVisibility(View.GONE);
      }
      else
      {
         simCardNumberValue.setText(lockItem.DoorLockCard());
      }

      // The registration code is shown read-only in the lock-id row, which applyEditModel hides in
      // new mode.
      lockIdValue.setText(lockItem.RegistrationCode());

      nickNameInput.setOnEditorActionListener(editorActionListener);
      serialNumberInput.setOnEditorActionListener(editorActionListener);
      // The touch listener lets the serial field's right icon open the scanner; onActResult
      // applies the scanned value only in new mode.
      serialNumberInput.setOnTouchListener(touchListener);

      // Shows the rows for the current mode and sets the IME actions that editorActionListener
      // checks for; both are keyed off the same editModel field.
      applyEditModel(editModel);
   }

   @Override
   protected void onBackAction()
   {
     // Back closes with RESULT_FIRST_USER, while the success paths below close with
     // RESULT_CANCELED, so the caller can tell a plain back from a finished save by the result
     // code.
     finishAct(Activity.RESULT_FIRST_USER, null, true);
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
      com.litesuits.common.b.b.a(this);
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
      return show;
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
      // Only the scanner's request code is handled here, and only when it comes back as
      // RESULT_CANCELED with data; the scanned text goes into the serial field in new mode.
      if(RfCxt.ReqCode.Scaner.ordinal() == requestCode && resultCode == Activity.RESULT_CANCELED)
      {
         if(null != data && RfCxt.EditModel.New == editModel)
         {
            String value = data.getStringExtra("Data");
            serialNumberInput.setText(value);

            if(!TextUtils.isEmpty(value))
            {
               // Focus and cursor placement are posted to the handler rather than done inline, so
               // they run on a later pass of the main message queue, after the result has been
               // delivered.
               getHandler().post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     serialNumberInput.setSelection(serialNumberInput.length());
                     serialNumberInput.requestFocus();
                  }
               });
            }

         }
      }
   }

   private void submit()
   {
      // Nothing is sent when validation fails, because validateInput has already shown the error.
      if(validateInput())
      {
        if(RfCxt.EditModel.New == editModel)
        {
           addLock();
        }
        else
        {
           modifyLock();
        }
      }
   }
   private boolean validateInput()
   {
      // Both checks run even after one fails, so each bad field gets its own error message instead
      // of stopping at the first.
      boolean validateResult = true;

      nickName = nickNameInput.getText().toString().trim();
      if(RfCxt.EditModel.New == editModel)
      {
         serialNumber = serialNumberInput.getText().toString().trim();
      }
      if(TextUtils.isEmpty(nickName))
      {
         if(RfCxt.EditModel.New == editModel)
         {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockEditTitleNew,    R.string.GdActLockEditNickNameEmpty);

            validateResult = false;
         }
         else
         {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockEditTitleModify, R.string.GdActLockEditNickNameEmpty);

            validateResult = false;
         }
      }
      // The serial check applies only in new mode; the && short-circuit stops the null
      // serialNumber of modify mode from being dereferenced.
      if(RfCxt.EditModel.New == editModel && !serialNumber.matches(serialNumberPattern))
      {
         showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockEditTitleNew,    R.string.GdActLockEditSerialNumberEmpty);

         validateResult = false;
      }
      return validateResult;
   }
   private void openBarcodeScanner()
   {
      Intent intent = new Intent(context, RfActBarcodeScanner.class);

      // Extras configure the scanner screen: 2 under "Times", horizontal orientation as an enum
      // ordinal, and barcode mode by enum name. The result returns through onActResult under the
      // Scaner request code.
      intent.putExtra("Times", 2);
      intent.putExtra("Model", RfCxt.Orientation.Horizontal.ordinal());
      intent.putExtra("ScanMode", RfActBarcodeScanner.ScanMode.Barcode.name());

      startAct(intent, true, RfCxt.ReqCode.Scaner.ordinal(), true);
   }
   private void addLock()
   {
      // New-lock request: an empty string for the lock id, the typed serial, and the New ordinal
      // as the mode. bindUntilEvent(DESTROY) disposes the call when the activity is destroyed.
      // Results arrive on the main thread, so the handlers can touch views.
      RetrofitHelper.createApi(UserDoorApi.class).editLock(SessionManager.getInstance(context).getToken(), nickName, "", serialNumber, RfCxt.EditModel.New.ordinal())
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
                  switch(baseResult.Code())
                  {
                     case SUCCESS:
                        showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockEditTitleNew, cn.quatarex.library.R.string.str_add_success);

                        // Success does not close the screen here; checkLockOnline decides whether
                        // to open the password alert or finish.
                        checkLockOnline(serialNumber);
                        break;
                     case TOKEN_TIMEOUT:
                        ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockEditTitleNew));
                        break;
                     // LOCKID_EXIST and IMEI_ERROR get their own messages; any other code falls
                     // through to the generic system error.
                     case LOCKID_EXIST:
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockEditTitleNew,    R.string.GdActLockEditSerialNumberExist);
                        break;
                     case IMEI_ERROR:
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockEditTitleNew,    R.string.GdActLockEditSerialIMEIError);
                        break;
                     default:
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockEditTitleNew,    cn.quatarex.library.R.string.str_system_error);
                        break;
                  }
               }
            });
   }

   private void modifyLock()
   {
      // Rename request: only the nickname is new, while the lock id and registration code come
      // unchanged from the passed-in LockItem, with the Modify ordinal as the mode.
      RetrofitHelper.createApi(UserDoorApi.class).editLock(SessionManager.getInstance(context).getToken(), nickName, lockItem.LockId(), lockItem.RegistrationCode(), RfCxt.EditModel.Modify.ordinal())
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
                  switch(baseResult.Code())
                  {
                     case SUCCESS:
                        showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockEditTitleModify, cn.quatarex.library.R.string.str_modify_success);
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
                     case TOKEN_TIMEOUT:
                        ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockEditTitleModify));
                        break;
                     default:
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockEditTitleModify,    cn.quatarex.library.R.string.str_system_error);
                        break;
                  }
               }
            });
   }
   private void checkLockOnline(String serial)
   {
      UserDoorApi userDoorApi = RetrofitHelper.createApi(UserDoorApi.class);

      // For a 15-digit serial, as validateInput requires, substring(4,14) yields the 10 characters
      // at indices 4 to 13; 123456789012345 gives 5678901234, which is sent as the one-element
      // JSON array ["5678901234"].
      List<String> imeis = new ArrayList<String>();imeis.add(serial.substring(4,14));
      String strImei = new Gson().toJson(imeis);

      userDoorApi.devIsOnLine(SessionManager.getInstance(context).getToken(), strImei)
      .compose(bindUntilEvent(ActivityEvent.DESTROY))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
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

         public void handleResult(BaseResult<List<LockOnLine>> baseResult)
         {
            switch(baseResult.Code())
            {
               case SUCCESS:
                  List<LockOnLine> lockOnLines = baseResult.Data();

                  // A null or empty list falls through without finishing, which leaves the screen
                  // open after the add-success message.
                  if(lockOnLines != null && lockOnLines.size() > 0)
                  {
                     // Current() == 1 opens the password alert for the new lock and closes this
                     // screen at once. Any other value closes this screen after 500 ms.
                     if(lockOnLines.get(0).Current() == 1)
                     {
                        ActivityLauncher.startAlertPwd(context, nickName, serialNumber, 0, 0, true);
                        finishAct(Activity.RESULT_CANCELED, true);
                     }
                     else
                     {
                        getHandler().postDelayed(new Runnable()
                        {
                           @Override
                           public void run()
                           {
                              finishAct(Activity.RESULT_CANCELED, true);
                           }
                        },500);
                     }
                  }
                  break;
               case TOKEN_TIMEOUT:
                  ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockEditTitleNew));
                  break;
               default:
                  showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockEditTitleNew,    cn.quatarex.library.R.string.str_system_error);
                  break;
            }
         }
      });
   }
   /**
    * The parameter shadows the field of the same name, and the caller passes that field. New mode
    * shows the serial row, hides the lock-id row, and sets Next on the nickname and Go on the
    * serial. Modify mode hides the serial row, shows the lock-id row and puts Go on the nickname.
    */
   private void applyEditModel(RfCxt.EditModel editModel)
   {
      nickNameRow.setVisibility(View.VISIBLE);
      if(RfCxt.EditModel.New == editModel)
      {
         nickNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
         serialNumberInput.setImeOptions(EditorInfo.IME_ACTION_GO);

         serialNumberRow.setVisibility(View.VISIBLE);
         lockIdRow.setVisibility(View.GONE);
      }
      else
      {
         nickNameInput.setImeOptions(EditorInfo.IME_ACTION_GO);
         serialNumberRow.setVisibility(View.GONE);
                lockIdRow.setVisibility(View.VISIBLE);
      }
   }
}
