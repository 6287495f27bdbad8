/*
 * Runs one account through recharge, card binding and two withdrawals, each step acting on the
 * screens as a person would. The server records a pending recharge, and the test marks it paid, so
 * the balance is 100. Withdrawing to an online account only leads to the binding screen. A card is
 * bound with an SMS code; a wrong code is refused first. The first withdrawal sets a pay password,
 * confirmed by SMS, before 30 is taken, and the second finds 70 left and refuses 80.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.syterio.cityexpress.ui.ac.SenderRun.awaitToast;
import static com.syterio.cityexpress.ui.ac.SenderRun.text;
import static com.syterio.cityexpress.ui.ac.SenderRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_Withdrawal_CardTest {

    @Test
    public void userBindsACardSetsAPayPasswordAndWithdraws() {
        String phone = "13500100061";
        SenderRun.newAccount(phone, "pw111111", "陈三", "三三");
        AC_Main home = SenderRun.login(SenderRun.start(), phone, "pw111111");
        // 100 yuan recharged and paid.
        home.findViewById(R.id.linearLayoutBalance).performClick();
        Activity balance = AppRun.followNext(home);
        balance.findViewById(R.id.textViewPrepaidMoney).performClick();
        Activity recharge = AppRun.followNext(balance);
        type(recharge, R.id.EditTextTopUp, "100");
        recharge.findViewById(R.id.buttonAddMoney).performClick();
        // The recharge request reaches the server asynchronously, so the test waits until a
        // pending recharge exists before marking it paid.
        AppRun.waitFor(() -> AppRun.server().pendingRechargeId(phone) != null);
        assertTrue(AppRun.server().markPaid(AppRun.server().pendingRechargeId(phone)));

        // 提现 -> 提现到支付宝 only offers the binding screen.
        balance.findViewById(R.id.textViewWithdrawal).performClick();
        Activity withdrawal = AppRun.followNext(balance);
        withdrawal.findViewById(R.id.relativeLayoutTreasure).performClick();
        Activity treasure = AppRun.followNext(withdrawal);
        treasure.findViewById(R.id.textViewBindTreasure).performClick();
        // With no account bound, the only way on from the online-account screen is
        // AC_BindTreasure.
        assertEquals(AC_BindTreasure.class, AppRun.followNext(treasure).getClass());

        // 提现到银行卡: no card yet, so bind one with the SMS code sent to the card's phone.
        withdrawal.findViewById(R.id.relativeLayoutCard).performClick();
        Activity cards = AppRun.followNext(withdrawal);
        cards.findViewById(R.id.id_addBank).performClick();
        Activity bind = AppRun.followNext(cards);
        bind.findViewById(R.id.buttonBindCard).performClick();
        // An empty form is refused, and the toast names the holder's name field first.
        awaitToast("请填写持卡人姓名");
        type(bind, R.id.id_et_name, "陈三");
        type(bind, R.id.id_et_number, "6222020200112233445");
        type(bind, R.id.id_et_bank_of_deposit, "深圳分行");
        type(bind, R.id.id_et_phone, "13500100069");
        bind.findViewById(R.id.buttonBindCard).performClick();
        // The verification screen is started for a result, which bind needs back before it
        // finishes.
        Activity verify = SenderRun.openForResult(bind);
        assertTrue(AppRun.waitFor(() -> AppRun.server().lastSmsCode("13500100069") != null));
        String code = AppRun.server().lastSmsCode("13500100069");
        // A wrong code is made by changing the first digit: "1234" becomes "2234" and "5678"
        // becomes "1678", so it always differs from the real code.
        type(verify, R.id.id_et_code, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        verify.findViewById(R.id.id_btn_sumbit).performClick();
        awaitToast("验证码不正确");
        type(verify, R.id.id_et_code, code);
        verify.findViewById(R.id.id_btn_sumbit).performClick();
        awaitToast("提交成功");
        // The verification screen's result is handed back to bind; only then does bind finish.
        SenderRun.returnResult(bind, verify);
        assertTrue(bind.isFinishing());

        withdrawal.findViewById(R.id.relativeLayoutCard).performClick();
        cards = AppRun.followNext(withdrawal);
        // The lambda needs a variable that is never reassigned, and cards is reassigned.
        Activity shown = cards;
        // The card list is filled from a server reply, so the test waits for its single row.
        AppRun.waitFor(() -> ((android.widget.ListView) shown.findViewById(R.id.ListViewBank)).getCount() == 1);
        SenderRun.listRow(cards.findViewById(R.id.ListViewBank), 0);
        Activity card = AppRun.followNext(cards);
        AppRun.waitFor(() -> "100.00".equals(text(card, R.id.id_tv_balance_all)));
        // The 19-digit number shows its first and last four digits, with the 11 digits between
        // them starred.
        assertEquals("6222***********3445", text(card, R.id.id_tv_number));

        // First withdrawal: a pay password is set first (a mistyped confirmation is refused).
        type(card, R.id.id_et_money, "30");
        card.findViewById(R.id.buttonCardOk).performClick();
        SenderRun.password("246810");
        // The confirmation differs in the last digit, so the mismatch toast follows and no
        // password is kept.
        SenderRun.password("246811");
        awaitToast("两次输入密码不一致");
        card.findViewById(R.id.buttonCardOk).performClick();
        SenderRun.password("246810");
        SenderRun.password("246810");
        // Matching entries lead to an AlertDialog asking for the account phone's SMS code;
        // SenderRun.sms sends it from the dialog's button and returns the code.
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) captcha.findViewById(R.id.editTextCaptcha)).setText(SenderRun.sms(phone, captcha.findViewById(R.id.ButtonCaptchaSend)));
        // In this dialog the negative button submits the code, and 修改成功 confirms that the password
        // was stored.
        captcha.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitToast("修改成功");
        card.findViewById(R.id.buttonCardOk).performClick();
        // Once a password exists, a single entry is asked for, and the application closes the card
        // screen.
        SenderRun.password("246810");
        awaitToast("申请已提交，请耐心等候");
        assertTrue(card.isFinishing());

        // Second withdrawal: more than is left is refused.
        SenderRun.listRow(cards.findViewById(R.id.ListViewBank), 0);
        Activity again = AppRun.followNext(cards);
        // The balance is 100 - 30 = 70, and the available amount is also 70.00.
        AppRun.waitFor(() -> "70.00".equals(text(again, R.id.id_tv_balance_all)));
        assertEquals("70.00", text(again, R.id.id_tv_balance_available));
        // 80 is more than the 70 left, so the server's reply is 余额不足 (insufficient balance).
        type(again, R.id.id_et_money, "80");
        again.findViewById(R.id.buttonCardOk).performClick();
        SenderRun.password("246810");
        awaitToast("余额不足");
    }
}
