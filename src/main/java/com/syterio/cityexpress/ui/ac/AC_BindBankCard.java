/*
 * Collects the holder's bank card details, checks them, and hands them to the verification-code
 * screen. onClick calls check, which reads every input into fields. check returns a filled
 * UserAccount, or null after toasting the first missing item and focusing its input. A non-null
 * account goes as the "account" extra to AC_VerifyCode through startActivityForResult, and this
 * screen closes only when that screen returns RESULT_OK.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.bean.UserAccount;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.ToastUtils;

/**
 * 绑定银行卡
 *
 */
@ContentView(R.layout.ac_bind_bankcard)
public class AC_BindBankCard extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up by hand in initView, unlike the annotated inputs below, which ViewUtils.inject
     * fills.
     */
    private Button buttonBindCard;

    /*xUtils注解*/
    @ViewInject(R.id.id_et_name) private EditText et_name;
    @ViewInject(R.id.id_et_number) private EditText et_number;
    @ViewInject(R.id.id_et_bank_of_deposit) private EditText et_bank_of_deposit;
    @ViewInject(R.id.id_et_phone) private EditText et_phone;
    @ViewInject(R.id.id_sp_bank_name) private Spinner sp_bank_name;
    @ViewInject(R.id.id_rg_card_type) private RadioGroup rg_card_type;

    private String bankName;
    private String numer;
    private String bankOfDeposit;
    private String name;
    private String cardType;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        ActionBarUtil.init(mContext, R.mipmap.arrow_back, "绑定银行卡", false);
        initView();
    }

    private void initView() {
        buttonBindCard = (Button) findViewById(R.id.buttonBindCard);
        buttonBindCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBindCard:// 绑定银行卡

                UserAccount account = check();
                if (account != null) {
                    Intent intent = new Intent(this, AC_VerifyCode.class);
                    intent.putExtra("account", account);
                    startActivityForResult(intent, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks in a fixed order (name, number, bank, branch, phone, card type), so only the first
     * empty item is reported; with both name and phone empty, the user sees only the name prompt.
     */
    private UserAccount check() {
        UserAccount account = null;
        name = et_name.getText().toString();
        numer = et_number.getText().toString();
        // The bank name is the text of the spinner's selected entry, not typed input.
        bankName = sp_bank_name.getSelectedItem().toString();
        bankOfDeposit = et_bank_of_deposit.getText().toString();
        phone = et_phone.getText().toString();
        // Any state other than the savings button being checked, including no button checked,
        // gives the credit-card label, so cardType always holds one of the two labels.
        if (rg_card_type.getCheckedRadioButtonId() == R.id.id_rb_cx) {
            cardType = "储蓄卡";
        } else {
            cardType = "信用卡";
        }

        if (name.isEmpty()) {
            ToastUtils.showMessage(this, "请填写持卡人姓名");
            et_name.requestFocus();
        } else if (numer.isEmpty()) {
            ToastUtils.showMessage(this, "请填写银行卡号");
            et_number.requestFocus();
        } else if (bankName.isEmpty()) {
            ToastUtils.showMessage(this, "请填写银行");
            sp_bank_name.requestFocus();
        } else if (bankOfDeposit.isEmpty()) {
            ToastUtils.showMessage(this, "请填写开户行");
            et_bank_of_deposit.requestFocus();
        } else if (phone.isEmpty()) {
            ToastUtils.showMessage(this, "请填写银行预留手机号码");
            et_phone.requestFocus();
        } else if (cardType.isEmpty()) {
            ToastUtils.showMessage(this, "请填写卡类型");
            rg_card_type.requestFocus();
        } else {
            // Reached only when every value is non-empty; the values are stored exactly as
            // entered, with no format check here.
            account = new UserAccount();
            account.setBankName(bankName);
            account.setCardNumber(numer);
            account.setBankOfDeposit(bankOfDeposit);
            account.setUsername(name);
            account.setCardType(cardType);
            account.setTelephone(phone);
        }
        return account;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Any other result, such as the user backing out, keeps this
        // screen open with its input; the request code is not checked.
        if (resultCode == -1) {
            this.finish();
        }

    }
}
