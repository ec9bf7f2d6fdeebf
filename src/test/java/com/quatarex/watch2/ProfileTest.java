/*
 * Drives the member settings, address list and address form screens under Robolectric against the
 * test server, then checks every change through the server's own API rather than trusting what the
 * screens show. Each test logs in, starts a screen, clicks views, types into fields and waits for
 * text to appear. Between steps it idles the main looper so that a message shown earlier has
 * passed before the next attempt. Address tests hand the Intent a screen launched to start, so the
 * next screen receives the same extras. They read saved addresses back through profiles().
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.quatarex.gdog.Model.Profile.ProFile;
import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.Net.bean.lock.LoginResult;
import cn.quatarex.gdog.View.Lock.GdActAddProfile;
import cn.quatarex.gdog.View.Lock.GdActMessageSetting;
import cn.quatarex.gdog.View.Lock.GdActProfileList;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.CryptoUtils;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Member info (name and sex) and the delivery addresses.
 */
public class ProfileTest extends AppTestBase {

    private static final String PHONE = "13700000001";

    /**
     * Builds a new client on each call, so the helpers below read server state on their own, apart
     * from whatever the screens hold.
     */
    private UserApi api() {
        return RetrofitHelper.createApi(UserApi.class);
    }

    private List<ProFile> profiles() {
        // Blocks for the first emission and returns its Data list for the current token. The
        // assertions take index 0 to be the first address added.
        return api().getProfiles(token()).blockingFirst().Data();
    }

    private LoginResult relogin() {
        // Logs in again with the MD5 of PASSWORD, so MemberName and Sex come fresh from the server
        // rather than from the screen.
        return api().login(PHONE, CryptoUtils.Md5Utils.getStringMd5(PASSWORD), "test-device", "", "Android", "15").blockingFirst().Data();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list's rows, laid out. */
    private static RecyclerView rows(GdActProfileList list) {
        RecyclerView rows = ((EasyRecyclerView) list.findViewById(R.id.mProfileList)).getRecyclerView();
        // Robolectric lays nothing out by itself, so the rows are measured and laid out at 1080 by
        // 1920 before any view holder is asked for. Without this, findViewHolderForAdapterPosition
        // finds nothing.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static View row(GdActProfileList list, int position) {
        // Lays the list out again on every call, so the row reflects the adapter's latest data. If
        // the position has no holder, itemView throws a NullPointerException.
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void memberNameAndSexAreShownAndChanged() {
        loginAs(PHONE);
        GdActMessageSetting screen = start(GdActMessageSetting.class);
        // The screen must show the server's starting name before anything is changed.
        assertEquals("Nick0001", text(screen.getWindow().getDecorView(), R.id.mTvMemberNameVal));

        screen.findViewById(R.id.mLlMemberName).performClick();
        // Confirming with no name typed must bring up the name tip instead of saving. The
        // three-second idle lets that tip pass before the real attempt.
        clickText(screen.getWindow().getDecorView(), screen.getString(cn.quatarex.library.R.string.str_global_okey));
        waitForText(screen, R.string.GdActMessageNameTip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.findViewById(R.id.mLlMemberName).performClick();
        type(screen, R.id.gdXEditTextInputRow1, "Alice");
        clickText(screen.getWindow().getDecorView(), screen.getString(cn.quatarex.library.R.string.str_global_okey));
        waitForText(screen, "Alice");
        // Reads the name back from the server, not from the label.
        assertEquals("Alice", relogin().MemberName());

        screen.findViewById(R.id.mLlMemberSex).performClick();
        View sex = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The sex chooser is a dialog whose view Robolectric never measures. An exact width and a
        // height capped at 1920 give clickText laid-out options to find.
        sex.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sex.layout(0, 0, 1080, sex.getMeasuredHeight());
        clickText(sex, screen.getString(cn.quatarex.library.R.string.str_global_male));
        waitForText(screen, screen.getString(cn.quatarex.library.R.string.str_global_male));
        // Choosing male is stored as Sex 1. The name is read again to show that changing the sex
        // left it untouched.
        assertEquals(1, relogin().Sex());
        assertEquals("Alice", relogin().MemberName());
    }

    @Test
    public void aNameTheServerRefusesIsNotToldAsSet() {
        loginAs(PHONE);
        GdActMessageSetting screen = start(GdActMessageSetting.class);
        // The session ends after the screen has opened, so the save that follows is refused by the
        // server.
        server.expireSessions(PHONE);
        screen.findViewById(R.id.mLlMemberName).performClick();
        type(screen, R.id.gdXEditTextInputRow1, "Alice");
        clickText(screen.getWindow().getDecorView(), screen.getString(cn.quatarex.library.R.string.str_global_okey));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog); // the session has ended
        // The success message must never appear, and the label keeps the old name.
        assertFalse(texts(screen).toString().contains(screen.getString(cn.quatarex.library.R.string.str_setting_success)));
        assertEquals("Nick0001", text(screen.getWindow().getDecorView(), R.id.mTvMemberNameVal));
    }

    @Test
    public void anAddressIsAddedAndEdited() {
        loginAs(PHONE);
        GdActMessageSetting setting = start(GdActMessageSetting.class);
        setting.findViewById(R.id.mLlProfile).performClick();
        GdActProfileList list = start(GdActProfileList.class, shadowOf(setting).getNextStartedActivity());
        shadowOf(list).clickMenuItem(R.id.actOptionMenuAdd);
        // This Intent is kept so it can later be handed back to the list through receiveResult.
        Intent add = shadowOf(list).getNextStartedActivity();
        GdActAddProfile form = start(GdActAddProfile.class, add);
        type(form, R.id.mEtProfileName, "Bob");
        type(form, R.id.mEtProfileNum, "13712345678");
        type(form, R.id.mEtProfileAddress, "1 Long Street");
        type(form, R.id.mEtProfilePostalCode, "100010");
        form.findViewById(R.id.mRlProfileRegion).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // OK is pressed without moving the picker, so the saved region is its initial selection.
        // The assertion below expects this as Beijing, Beijing, Dongcheng.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(cn.quatarex.library.R.string.str_global_okey));
        form.findViewById(R.id.mBtProfileSave).performClick();
        waitForText(form, cn.quatarex.library.R.string.str_add_success);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The form finishes with result code 0, and the list is later handed that same code.
        assertEquals(0, shadowOf(form).getResultCode());
        ProFile saved = profiles().get(0);
        assertEquals("Bob|13712345678|100010|Beijing|Beijing|Dongcheng|1 Long Street", saved.getName() + "|" + saved.getPhone()
                + "|" + saved.getPostalCode() + "|" + saved.getProvince() + "|" + saved.getCity() + "|" + saved.getDistrict() + "|" + saved.getDetailAddress());

        // Returning the result makes the list reload, which shows the region and street joined by
        // spaces.
        shadowOf(list).receiveResult(add, 0, null);
        waitForText(list, "Beijing Beijing Dongcheng 1 Long Street");
        row(list, 0).findViewById(R.id.mBtProfileEdit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The edit button opens the form in Modify mode. The default of -1 makes a missing extra
        // fail the check.
        assertEquals(RfCxt.EditModel.Modify.ordinal(), edit.getIntExtra("ProfileType", -1));
        form = start(GdActAddProfile.class, edit);
        // In the form, the region shows its three parts joined with no separator.
        assertEquals("BeijingBeijingDongcheng", text(form.getWindow().getDecorView(), R.id.mTvProfileRegion));
        type(form, R.id.mEtProfileAddress, "2 Short Street");
        form.findViewById(R.id.mBtProfileSave).performClick();
        waitForText(form, cn.quatarex.library.R.string.str_modify_success);
        saved = profiles().get(0);
        // Only the street was retyped. The name and district must survive the edit.
        assertEquals("Bob 2 Short Street Dongcheng", saved.getName() + " " + saved.getDetailAddress() + " " + saved.getDistrict());
    }

    @Test
    public void addressFormChecksItsInput() {
        loginAs(PHONE);
        // Builds the add Intent directly in New mode, skipping the list screen.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), GdActAddProfile.class)
                .putExtra("ProfileType", RfCxt.EditModel.New.ordinal());
        GdActAddProfile form = start(GdActAddProfile.class, add);
        // Each row holds a name, a phone and the name of the string resource the form should show.
        // Each row clears the fault before it and trips the next check, so the form must test the
        // name, then the phone, then the region.
        String[][] wrong = {{"", "13712345678", "GdActMessageNameTip"},
                {"Bob", "12345", "GdActForgotPasswErrAccount"},
                {"Bob", "13712345678", "GdActMessageRegionEmptyTip"}};
        for (String[] input : wrong) {
            type(form, R.id.mEtProfileName, input[0]);
            type(form, R.id.mEtProfileNum, input[1]);
            form.findViewById(R.id.mBtProfileSave).performClick();
            waitForText(form, form.getResources().getIdentifier(input[2], "string", form.getPackageName()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        ((TextView) form.findViewById(R.id.mTvProfileRegion)).setText("BeijingBeijingDongcheng");
        form.findViewById(R.id.mBtProfileSave).performClick();
        waitForText(form, R.string.GdActMessageAddressEmptyTip);
        // None of the rejected submissions may reach the server.
        assertTrue(profiles().isEmpty());
    }

    @Test
    public void aDefaultIsChosenAndOnlyOtherAddressesAreDeleted() {
        loginAs(PHONE);
        for (String name : new String[]{"Home", "Office"}) {
            // Seeds two addresses through the API. Only Home is marked default, with flag 1.
            api().editProfile(token(), RfCxt.EditModel.New.ordinal(), "", name, "13712345678", "100010",
                    "Beijing", "Beijing", "Haidian", "3 Wide Road", name.equals("Home") ? 1 : 0).blockingFirst();
        }
        GdActProfileList list = start(GdActProfileList.class);
        waitForText(list, "Office");
        // Ticking the checkbox on row 1, Office, makes it the default. The flags below confirm
        // that Home lost its default on the server.
        row(list, 1).findViewById(R.id.mCbDefaultProFile).performClick();
        waitForText(list, cn.quatarex.library.R.string.str_modify_success);
        assertEquals(0, profiles().get(0).getDefaultFlag());
        assertEquals(1, profiles().get(1).getDefaultFlag());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits until the list has refreshed and row 1 shows as checked.
        waitFor(() -> ((android.widget.CheckBox) row(list, 1).findViewById(R.id.mCbDefaultProFile)).isChecked());
        row(list, 1).findViewById(R.id.mBtProfileDelete).performClick();
        // Deleting the default address is refused, so both addresses remain on the server.
        waitForText(list, R.string.GdActProfileListDeleteError);
        assertEquals(2, profiles().size());
        // Row 0, Home, is no longer the default, so its delete goes through.
        row(list, 0).findViewById(R.id.mBtProfileDelete).performClick();
        waitFor(() -> profiles().size() == 1);
        // The adapter must drop to one item as well as the server.
        waitFor(() -> rows(list).getAdapter().getItemCount() == 1);
        assertEquals("Office", profiles().get(0).getName());
        assertNull(rows(list).findViewHolderForAdapterPosition(1));
    }
}
