/*
 * Exercises the nanny's coin and withdrawal screens. setUp stubs three replies: the coin detail,
 * the withdrawal count and the withdrawable balance. It then opens the coins screen from home tile
 * 4 and waits until the withdrawal count arrives. openWithdraw stubs the bank-card reply, taps
 * withdraw and returns the withdraw screen. The card tests follow one chain: withdraw, identity
 * check and password, then the card form with a photo upload. Values typed or returned in earlier
 * steps reappear in the request bodies of later steps.
 */
package cn.com.melvono.hiayi.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.AddBankCardActivity;
import cn.com.melvono.hiayi.activity.CouponActivity;
import cn.com.melvono.hiayi.activity.NannyMainActivity;
import cn.com.melvono.hiayi.activity.NannyProfileActivity;
import cn.com.melvono.hiayi.activity.SetPassWordActivity;
import cn.com.melvono.hiayi.activity.UnableToWithdrawCashActivity;
import cn.com.melvono.hiayi.activity.VerifyIdentityActivity;
import cn.com.melvono.hiayi.activity.WithdrawActivity;
import cn.com.melvono.hiayi.activity.WithdrawExplainActivity;
import cn.com.melvono.hiayi.activity.WithdrawalOrderActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Waits;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;

/** Coins, withdrawal history, withdrawing to the bound card, binding a card. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    /**
     * A bound card, with inner Status 1 and PID B1. The screen shows this card masked, and B1 is
     * sent as BankID. The bind test uses inner Status 2 instead, which leads to the add-card
     * prompt.
     */
    private static final String BOUND = "{\"Status\":1,\"Content\":{\"Status\":1,\"PID\":\"B1\",\"BankName\":\"工商银行\",\"BankCard\":\"6222001234567890\"}}";
    private StubBackend backend;
    private NannyMainActivity home;
    private CouponActivity coupon;

    @Before
    public void setUp() {
        backend = Fresh.backend();
        // MerryCount "12.5" is expected on the coins screen as 12.50.
        backend.reply("QueryMerryCodeDetail", "{\"Status\":1,\"Total\":1,\"MerryCount\":\"12.5\",\"Content\":[{\"PID\":\"1\","
                + "\"Remarks\":\"推荐奖励\",\"TradingAmount\":\"12.5\",\"AddTime\":1767225600}]}");
        // Total 150.5 appears in the history header as 150.50; DrawNumber "2" is what setUp waits
        // for.
        backend.reply("DrawMoneyCount", "{\"Status\":1,\"Content\":{\"Total\":150.5,\"DrawNumber\":\"2\"}}");
        // BalanceAmount 120.5 is the withdrawable limit shown on the withdraw screen; the 200
        // amount below exceeds it.
        backend.reply("QueryDrawMoney", "{\"Status\":1,\"Content\":{\"Amount\":\"500\",\"BalanceAmount\":120.5}}");
        home = Nanny.home();
        coupon = Nanny.tile(home, 4);
        Waits.until("the coins", () -> "2".equals(text(coupon, R.id.drawNumberTextView)), 5000);
    }

    @Test
    public void coinsRefreshAndOpenTheWithdrawalHistory() {
        Waits.until("the total", () -> "12.50".equals(text(coupon, R.id.totalTextView)), 5000);
        PullToRefreshListView pull = coupon.findViewById(R.id.pull_refresh_listview);
        // The first load was request 1, so the pulls for i = 2 and 3 bring QueryMerryCodeDetail to
        // 2 and then 3 requests. settle lets each refresh finish before the next pull.
        for (int i = 2; i <= 3; i++) {
            Nanny.pull(pull, 400);
            final int requests = i;
            Waits.until("refresh " + i, () -> backend.count("QueryMerryCodeDetail") == requests, 5000);
            Nanny.settle();
        }
        // Makes the next request fail. After a failed refresh the screen must show its no-data
        // hint, checked at request 4.
        backend.fail("QueryMerryCodeDetail");
        Nanny.pull(pull, 400);
        Waits.until("the failed refresh", () -> backend.count("QueryMerryCodeDetail") == 4, 5000);
        Nanny.settle();
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.hint_no_data).getVisibility());

        backend.reply("QueryDrawMoneyList", "{\"Status\":1,\"Total\":1,\"Content\":[{\"PID\":\"7\",\"AddTime\":1767225600,\"Total\":\"100\",\"OrderNo\":\"TX001\",\"Status\":1}]}");
        coupon.findViewById(R.id.drawInfoLinearLayout).performClick();
        WithdrawalOrderActivity history = Nav.next(coupon);
        assertTrue(text(history, R.id.cumulativeCashWithdrawal).contains("150.50"));
        PullToRefreshListView list = history.findViewById(R.id.pull_refresh_listview);
        // One history row gives an adapter count of 2, because the list holds one entry besides
        // the data.
        Waits.until("the history", () -> list.getRefreshableView().getAdapter().getCount() == 2, 5000);
    }

    @Test
    public void withdrawToTheBoundCard() throws Exception {
        WithdrawActivity withdraw = openWithdraw(BOUND);
        // A 16-digit card shows its first and last four digits with four stars between them:
        // 6222001234567890 becomes 6222****7890.
        assertEquals("6222****7890", text(withdraw, R.id.bankCountTextView));
        Waits.until("the balance", () -> text(withdraw, R.id.lastTextView).contains("120.50"), 5000);
        TextView cash = withdraw.findViewById(R.id.cashEditText);
        // The empty text, "0" and "." are each refused with the count hint. "200" is refused with
        // the over-limit hint, because it is larger than the 120.50 balance.
        String[] amounts = {"", "0", ".", "200"};
        int[] hints = {R.string.hint_withdraw_count, R.string.hint_withdraw_count, R.string.hint_withdraw_count, R.string.hint_withdraw_count_overtop};
        for (int i = 0; i < amounts.length; i++) {
            cash.setText(amounts[i]);
            withdraw.findViewById(R.id.commitTextView).performClick();
            assertEquals(withdraw.getString(hints[i]), Nanny.dialogText());
            Nanny.confirm();
        }
        // 10.5 is within the balance, so commit moves on to identity verification instead of
        // showing a hint.
        cash.setText("10.5");
        withdraw.findViewById(R.id.commitTextView).performClick();
        VerifyIdentityActivity verify = Nav.next(withdraw);
        // Pressing confirm with no password shows a hint and sends nothing.
        verify.findViewById(R.id.bt_dutyconfirm).performClick();
        assertEquals(verify.getString(R.string.hint_input_withdrawal_password), Nanny.dialogText());
        Nanny.confirm();

        backend.reply("AddDrawMerry", "{\"Status\":1,\"Meg\":\"提现申请已提交\"}");
        ((EditText) verify.findViewById(R.id.pwdEditText)).setText("123456");
        verify.findViewById(R.id.bt_dutyconfirm).performClick();
        Waits.until("the withdrawal reply", () -> "提现申请已提交".equals(Nanny.dialogText()), 5000);
        JSONObject body = Sent.body("AddDrawMerry");
        // B1 is the PID from the BOUND reply, and Total is sent exactly as typed, without
        // formatting.
        assertEquals("B1", body.getString("BankID"));
        assertEquals("123456", body.getString("DrawPwd"));
        assertEquals("10.5", body.getString("Total"));
        Nanny.confirm();
        assertTrue(verify.isFinishing());
        // A successful withdrawal closes both the verification screen and the withdraw screen
        // under it.
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void bindingACardNeedsTheLoginPasswordAWithdrawalPasswordAndAPhoto() throws Exception {
        // the name edited in the nanny's profile is the card's name
        backend.reply("UserDateDetail", "{\"Status\":1,\"Content\":[{\"UserName\":\"王芳\"}]}");
        backend.reply("UpAuntie", "{\"Status\":1,\"Meg\":\"成功\"}");
        NannyProfileActivity profile = Nanny.tile(home, 8);
        EditText name = profile.findViewById(R.id.nameEditText);
        Waits.until("the profile", () -> "王芳".equals(name.getText().toString()), 5000);
        // Same edit-and-save steps as the profile test. The saved name is what AddBankCard must
        // send as CardName.
        profile.findViewById(R.id.rightTextView).performClick();
        name.setText("李芳");
        profile.findViewById(R.id.rightTextView).performClick();
        Nanny.confirm();
        Waits.until("the save reply", () -> profile.getString(R.string.hint_nanny_profile_success).equals(Nanny.dialogText()), 5000);
        Nanny.confirm();

        // Inner Status 2, so tapping the card row asks to add a card instead of withdrawing.
        WithdrawActivity withdraw = openWithdraw("{\"Status\":1,\"Content\":{\"Status\":2}}");
        withdraw.findViewById(R.id.relativeLayout).performClick();
        assertEquals(withdraw.getString(R.string.hint_add_bank_card), Nanny.dialogText());
        Nanny.confirm();
        VerifyIdentityActivity verify = Nav.next(withdraw);
        backend.reply("UserLogin", "{\"Status\":1,\"Meg\":\"成功\"}");
        ((EditText) verify.findViewById(R.id.pwdEditText)).setText("login123");
        verify.findViewById(R.id.bt_dutyconfirm).performClick();
        Waits.until("the password check", verify::isFinishing, 5000);
        // Here the password is checked with UserLogin, which sends the nanny's phone as LoginName.
        assertEquals(Nanny.PHONE, Sent.body("UserLogin").getString("LoginName"));
        assertEquals("login123", Sent.body("UserLogin").getString("PassWord"));

        SetPassWordActivity setPassword = Nav.next(verify);
        EditText pwd = setPassword.findViewById(R.id.pwdEditText);
        EditText again = setPassword.findViewById(R.id.pwdAgainEditText);
        pwd.setText("123456");
        // 123465 differs from 123456, so the mismatch hint is shown and UpDrawPwd is not sent.
        again.setText("123465");
        setPassword.findViewById(R.id.bt_dutyconfirm).performClick();
        assertEquals(setPassword.getString(R.string.hint_password_different), Nanny.dialogText());
        Nanny.confirm();
        backend.reply("UpDrawPwd", "{\"Status\":1,\"Meg\":\"成功\"}");
        again.setText("123456");
        setPassword.findViewById(R.id.bt_dutyconfirm).performClick();
        Waits.until("the withdrawal password", setPassword::isFinishing, 5000);
        assertEquals("123456", Sent.body("UpDrawPwd").getString("DrawPwd"));

        // The card form is started by the set-password screen, after it finishes.
        AddBankCardActivity card = Nav.next(setPassword);
        ((EditText) card.findViewById(R.id.depositBankEditText)).setText("招商银行");
        ((EditText) card.findViewById(R.id.bankCardNumberEditText)).setText("6225880012345678");
        ((CheckBox) card.findViewById(R.id.agreeCheckBox)).setChecked(true);
        // The form is complete but has no photo, so the photo hint is shown.
        card.findViewById(R.id.btAddBankCard).performClick();
        assertEquals(card.getString(R.string.hint_upload_photo_credentials), Nanny.dialogText());
        Nanny.confirm();

        backend.reply("UpImages", "{\"Status\":1,\"Meg\":\"card/b1.jpg\",\"ImgUrl\":\"https://img.example/\"}");
        card.findViewById(R.id.photoImageView).performClick();
        // The picker starts its own activity. The test answers it with a real 40 by 30 PNG written
        // to the picker's cache directory, then returns to the card screen.
        Activity pick = Nav.next(card);
        File photo = new File(pick.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Nav.back(card, pick);
        Waits.until("the photo upload", () -> backend.count("UpImages") == 1, 5000);
        Nanny.settle();
        card.findViewById(R.id.photoImageView).performClick();
        // With a photo in place, the second tap offers a menu, and choosing the preview item
        // starts a screen with the full image URL.
        Shown.pick("预览");
        assertEquals(Arrays.asList("https://img.example/card/b1.jpg"), shadowOf(card).getNextStartedActivity().getStringArrayListExtra("data"));

        backend.reply("AddBankCard", "{\"Status\":1,\"Meg\":\"成功\"}");
        // The updated card reply is what the withdraw screen loads once the card form closes.
        backend.reply("GetUserBankCard", "{\"Status\":1,\"Content\":{\"Status\":1,\"PID\":\"B2\",\"BankName\":\"招商银行\",\"BankCard\":\"6225880012345678\"}}");
        card.findViewById(R.id.btAddBankCard).performClick();
        Waits.until("the card added", card::isFinishing, 5000);
        JSONObject body = Sent.body("AddBankCard");
        assertEquals("card/b1.jpg", body.getString("CardImg"));
        assertEquals("李芳", body.getString("CardName"));
        // DrawPwd is the withdrawal password set two steps earlier.
        assertEquals("123456", body.getString("DrawPwd"));
        Waits.until("the withdraw screen refreshed", () -> text(withdraw, R.id.bankCountTextView).equals("6225****5678"), 5000);
        // Once a card is bound, the withdraw screen hides its state text.
        assertEquals(View.GONE, withdraw.findViewById(R.id.stateTextView).getVisibility());
    }

    @Test
    public void coinsNotYetWithdrawableAndTheExplanation() {
        WithdrawActivity withdraw = openWithdraw(BOUND);
        withdraw.findViewById(R.id.briefTextView).performClick();
        WithdrawExplainActivity explain = Nav.next(withdraw);
        assertEquals(explain.getString(R.string.nav_title_withdraw_explain), text(explain, R.id.titleTextView));

        // The not-yet-withdrawable reply nests its rows under Contents inside Content.
        // NoMerryMoney "30" is shown as 30.00.
        backend.reply("QueryNoDrawMerry", "{\"Status\":1,\"Content\":{\"Total\":1,\"NoMerryMoney\":\"30\",\"Contents\":[{\"PID\":\"1\","
                + "\"Remarks\":\"订单奖励\",\"TradingAmount\":\"30\",\"AddTime\":1767225600}]}}");
        withdraw.findViewById(R.id.searchTextView).performClick();
        UnableToWithdrawCashActivity unable = Nav.next(withdraw);
        PullToRefreshListView pull = unable.findViewById(R.id.pull_refresh_listview);
        Waits.until("the coins", () -> pull.getRefreshableView().getAdapter().getCount() == 2, 5000);
        assertEquals("30.00", text(unable, R.id.totalTextView));
        // The next refresh fails, which is request 2 after the first load, and the screen must
        // show its no-data hint.
        backend.fail("QueryNoDrawMerry");
        Nanny.pull(pull, 400);
        Waits.until("the failed refresh", () -> backend.count("QueryNoDrawMerry") == 2, 5000);
        Nanny.settle();
        assertEquals(View.VISIBLE, unable.findViewById(R.id.hint_no_data).getVisibility());
    }

    /**
     * The card reply has to be stubbed before the tap, because the coins screen starts the
     * withdraw screen only after that reply arrives. peek waits without consuming the intent, so
     * Nav.next can still take it.
     */
    private WithdrawActivity openWithdraw(String bankCard) {
        backend.reply("GetUserBankCard", bankCard);
        coupon.findViewById(R.id.withdrawalButton).performClick();
        Waits.until("the bank card", () -> shadowOf(coupon).peekNextStartedActivity() != null, 5000);
        return Nav.next(coupon);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
