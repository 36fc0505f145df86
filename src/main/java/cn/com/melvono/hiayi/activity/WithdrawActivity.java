/*
 * Lets the user withdraw from the remaining balance to a bound bank card. On creation, updateUI
 * parses the bank-card JSON in the launch intent's "data" extra and sets mBindStatus and bankId. A
 * QueryDrawMoney request then fills the issued and remaining amounts in onSuccess, and the
 * remaining amount is kept in lastMerryCode. Clicks branch on mBindStatus: 0 shows an auditing
 * hint, 1 checks the typed amount against lastMerryCode and opens identity verification, and any
 * other value offers to add a card. EventBus results can re-fetch the card info into the same
 * intent extra and re-run updateUI, or close the screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Result;

import com.android.hiayi.sweetdialog.SweetAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code shared by the verification screen and the card-change screen, so
     * onActivityResult handles either reply the same way by reading a bank name and a card number.
     */
    private final int REQUEST_CHANGE_CARD = 1;

    /**
     * Declared as TextView but bound to an EditText. Its text keeps the yuan tag, which onClick
     * strips before parsing.
     */
    private TextView cashEditText;
    private TextView bankNameTextView;
    private TextView countTextView;
    private TextView totalTextView;
    private TextView lastTextView;
    private TextView stateTextView;
    /**
     * Stays -1 until a card reply is parsed. Any value other than 0 or 1 is handled as having no
     * bound card.
     */
    private int mBindStatus = -1;// 0:审核中；1：已审核

    private String bankId;
    private String password;
    /**
     * Remaining balance from the QueryDrawMoney reply. It stays 0 until that reply arrives, so
     * before then any positive amount is rejected as too large.
     */
    private double lastMerryCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // Views must be bound before updateUI and the text watcher use them.
        initView();

        updateUI();

        addCashEditTextWatcher();

        // The reply goes to this activity's own onSuccess, which fills the total and remaining
        // labels.
        responseMerryCodeCountInfoFromServer("https://service.example:8707/HYInterface/hy/Order");

        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Registration in onCreate is undone here, so refreshBankCardStatus and verifyIdentityOK
        // are no longer delivered to a destroyed activity.
        super.onDestroy();
        //反注册事件
        EventBus.getDefault().unregister(this);
    }

    /*
        加载视图
     */
    @Override
    public void initView() {
        //设置标题
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_withdraw));
        //显示返回键
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        //注册触发事件
        findViewById(R.id.relativeLayout).setOnClickListener(this);
        findViewById(R.id.briefTextView).setOnClickListener(this);
        findViewById(R.id.commitTextView).setOnClickListener(this);
        findViewById(R.id.searchTextView).setOnClickListener(this);

        bankNameTextView = (TextView) findViewById(R.id.bankNameTextView);
        countTextView = (TextView) findViewById(R.id.bankCountTextView);
        cashEditText = (EditText) findViewById(R.id.cashEditText);
        // Moves the cursor to the end of any preset text, so typing goes after the tag.
        Editable etable = (Editable) cashEditText.getText();
        Selection.setSelection(etable, cashEditText.length());
        totalTextView = (TextView) findViewById(R.id.totalTextView);
        lastTextView = (TextView) findViewById(R.id.lastTextView);
        stateTextView = (TextView) findViewById(R.id.stateTextView);

    }

    /**
     * 更新视图
     */
    private void updateUI() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra has the shape of the GetUserBankCard reply: a top-level Status of 1 and a
            // Content object carrying Status, PID, BankName and BankCard.
            String jsonStr = intent.getStringExtra("data");

            // Any JSON failure here is caught, and the views keep whatever they showed before.
            try {
                JSONObject jo = new JSONObject(jsonStr);
                int resultCode = jo.optInt("Status");
                if (resultCode == 1) {
                    JSONObject contentJo = jo.optJSONObject("Content");
                    // A Content object without Status gives -1, which falls into the unbound
                    // branch below.
                    mBindStatus = contentJo.optInt("Status", -1);
                    bankId = contentJo.optString("PID");
                    if (mBindStatus == 0) {   //0:审核中
                        stateTextView.setVisibility(View.VISIBLE);
                        stateTextView.setText(auditBindBankAccount());
                    } else if (mBindStatus == 1) {   //1：已审核
                        stateTextView.setVisibility(View.GONE);
                        bankNameTextView.setText(setHaveBankTitle(contentJo.getString("BankName")));
                        showBankCardNo(contentJo.getString("BankCard"));
                    } else {
                        stateTextView.setVisibility(View.VISIBLE);
                        stateTextView.setText(clickBindBankAccount());
                    }
                } else {
                    stateTextView.setVisibility(View.VISIBLE);
                    stateTextView.setText(clickBindBankAccount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 事件触发
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.commitTextView:
                if (mBindStatus == 0) {    //审核中
                    showSweetDialog(WithdrawActivity.this, getString(R.string.hint_bank_info_auditing));
                } else if (mBindStatus == 1) {  //绑定
                    // The tag shown in the field is removed before checking. For example, the tag
                    // followed by 50.5 yields "50.5".
                    String withdraw = String.valueOf(cashEditText.getText()).replace(getString(R.string.yuan_tag), "");
                    if (checkInputCorrect(withdraw)) {
                        intent.setClass(this, VerifyIdentityActivity.class);
                        // On this path data2 carries the bank id and data3 the amount. The dialog
                        // and card-row paths instead put true in data2 and the bank id in data3.
                        intent.putExtra("data", true);
                        intent.putExtra("data2", bankId);
                        intent.putExtra("data3", withdraw);
                        startActivityForResult(intent, REQUEST_CHANGE_CARD);
                    }
                } else {
                    showAddBankCardDialog();
                }

                break;
            //银行卡修改界面
            case R.id.relativeLayout:
                // Tapping the card row opens the card-change screen only for a bound card. Its
                // result updates the name and number in onActivityResult.
                if (mBindStatus == 1) {    //绑定
                    intent.setClass(this, AddBankCardActivity.class);
                    intent.putExtra("data2", true);
                    intent.putExtra("data3", bankId);
                    startActivityForResult(intent, REQUEST_CHANGE_CARD);
                } else if (mBindStatus == 0) {  //审核中
                    showSweetDialog(WithdrawActivity.this, getString(R.string.hint_bank_info_auditing));
                } else {
                    showAddBankCardDialog();
                }

                break;
            case R.id.briefTextView:
                intent.setClass(this, WithdrawExplainActivity.class);
                startActivity(intent);
                break;
            case R.id.searchTextView:
                startActivity(intent.setClass(this, UnableToWithdrawCashActivity.class));
                break;
        }
    }

    /**
     * 返回Activity传值
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results leave the shown card unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHANGE_CARD:
                    if (data != null) {
                        String bankName = data.getStringExtra("data");
                        bankNameTextView.setText(setHaveBankTitle(bankName));
                        showBankCardNo(data.getStringExtra("data2"));
                    }

                    break;
            }
        }
    }

    /**
     * 接受通知刷新状态
     *
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBankCardStatus(Result result) {
        // Code 10 starts a fresh GetUserBankCard query. Its reply re-runs updateUI, so mBindStatus
        // can move between states, for example from 0 to 1.
        if (result != null && result.getCode() == 10) {
            //查询银行卡状态
            responseWithdrawalFromServer("https://service.example:8707/HYInterface/hy/Order", null);
        }
    }

    /**
     * 验证身份成功
     *
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void verifyIdentityOK(Result result) {
        // Both subscribers take Result, so each receives every posted Result and acts only on its
        // own code; here code 6 closes the screen.
        if (result != null && result.getCode() == 6) {
            finish();
        }
    }

    /**
     * 添加银行卡对话框
     */
    private void showAddBankCardDialog() {
        new SweetAlertDialog(WithdrawActivity.this, 0)
                .setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_add_bank_card))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Confirm opens identity verification without waiting for a result,
                        // passing data2 true and data3 bankId; cancel only dismisses.
                        sDialog.dismiss();
                        Intent intent = new Intent(WithdrawActivity.this, VerifyIdentityActivity.class);
                        intent.putExtra("data2", true);
                        intent.putExtra("data3", bankId);
                        startActivity(intent);
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 查询合圆码数量
     */
    private void responseMerryCodeCountInfoFromServer(String url) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        // The header carries the action name plus the current account and user type. No body is
        // set for this request.
        hiaYiParams.setRequestHeader(this, "QueryDrawMoney", MyApplication.getInstance().getAccount(), MyApplication.getInstance().getUserType());
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        // Only the balance request uses this activity as callback, since the card query has its
        // own anonymous callback. A Status other than 1 leaves both labels as they were.
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");

            if (requestCode == 1) {
                JSONObject contentObject = jsonObject.optJSONObject("Content");

                //总计发行
                totalTextView.setText(String.format(getString(R.string.merry_code_total), StringUtils.getTwoDecimal(contentObject.optString("Amount"))));

                //剩余
                lastMerryCode = contentObject.optDouble("BalanceAmount");
                // The stored value becomes the upper limit that checkInputCorrect compares
                // against.
                lastTextView.setText(String.format(getString(R.string.merry_code_last), StringUtils.getTwoDecimal(lastMerryCode)));
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    /**
     * 检查输入的数据
     */
    private boolean checkInputCorrect(String price) {

        boolean isRight = false;

        // Empty text and a lone dot are rejected before parsing, because Double.valueOf cannot
        // parse them. Then "0.00" gets the same hint, 80 against a remaining 50 gets the overtop
        // hint, and 30 passes.
        if (TextUtils.isEmpty(price) || ".".equals(price)) {
            showSweetDialog(WithdrawActivity.this, getString(R.string.hint_withdraw_count));
        } else if (Double.valueOf(price) == 0) {
            showSweetDialog(WithdrawActivity.this, getString(R.string.hint_withdraw_count));
        } else if (Double.valueOf(price) > lastMerryCode) { //比剩余的合圆码多
            showSweetDialog(WithdrawActivity.this, getString(R.string.hint_withdraw_count_overtop));
        } else {
            isRight = true;
        }

        return isRight;
    }

    /**
     * 设置已经绑定银行的文字显示格式
     *
     * @return
     */
    private SpannableStringBuilder setHaveBankTitle(String bankName) {
        String title = getString(R.string.collection_bank);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(title).append("（");
        builder.append(bankName).append("）");
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(0, 139, 213)); //设置文字颜色
        // The span starts where the title ends, so only the full-width brackets and bank name are
        // coloured. For bank name ABC, the tail "（ABC）" is coloured.
        builder.setSpan(foregroundColorSpan, title.length(), builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * 设置未绑定银行卡的文字显示格式
     *
     * @return
     */
    private SpannableStringBuilder clickBindBankAccount() {

        String bindBank = getString(R.string.hint_bind_bank_account);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.hint_unbind_bank_account)).append("\n").append(bindBank);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(0, 139, 213)); //设置文字颜色
        // The span runs from the start of the bind prompt to the end, so only the second line
        // after the newline is coloured.
        builder.setSpan(foregroundColorSpan, builder.length() - bindBank.length(), builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * 银行卡审核中
     *
     * @return
     */
    private SpannableStringBuilder auditBindBankAccount() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Two uncoloured lines, shown while mBindStatus is 0.
        builder.append(getString(R.string.hint_bind_bank_info)).append("\n").append(getString(R.string.hint_bank_info_audit));
        return builder;
    }

    /**
     * 编辑合圆码格式参数
     */
    private void addCashEditTextWatcher() {
        cashEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                // When the user deletes everything, the yuan tag is put back and the cursor placed
                // after it. The setText call re-enters this callback with non-empty text, so it
                // does not repeat.
                if (TextUtils.isEmpty(s) || s.length() == 0) {
                    cashEditText.setText(getString(R.string.yuan_tag));
                    Editable etable = (Editable) cashEditText.getText();
                    Selection.setSelection(etable, cashEditText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * 查询银行卡信息
     */
    public void responseWithdrawalFromServer(String url, JSONObject body) {

        // This dialog is closed in the anonymous callback's onFinished below.
        showLoadingDialog(getResources().getString(R.string.hint_loading));

        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        // When refreshBankCardStatus passes a null body, String.valueOf yields the text "null" as
        // the body.
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "GetUserBankCard", MyApplication.getInstance().getAccount(), MyApplication.getInstance().getUserType());
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {

            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");

                    if (getIntent() != null) {
                        // The reply overwrites the intent's data extra, so updateUI parses it
                        // exactly as it parses the launch data. Any later updateUI call then sees
                        // the newest card info.
                        getIntent().putExtra("data", jsonObject.toString());
                        updateUI();
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }


    /**
     * 显示银行卡号
     *
     * @param bankNo
     */
    private void showBankCardNo(String bankNo) {
        // An empty number leaves the number view untouched.
        if (!TextUtils.isEmpty(bankNo)) {
            countTextView.setVisibility(View.VISIBLE);
            countTextView.setText(changeBankCardNO(bankNo));
        }
    }

    /**
     * 修改银行卡号码格式
     *
     * @return
     */
    private String changeBankCardNO(String bankCard) {
        StringBuilder bankNo = new StringBuilder();

        // Keeps the first and last four characters around a fixed mask and expects at least four
        // characters. For example, 1234567812345678 becomes 1234****5678.
        bankNo.append(bankCard.substring(0, 4)).append("****").append(bankCard.substring(bankCard.length() - 4, bankCard.length()));
        return bankNo.toString();
    }

    /**
     * 系统返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 控件点击
     *
     * @param view
     */
    public void backActivity(View view) {
        finish();
    }

    @Override
    public String analyticsName() {
        // The reported screen name is the same localized string used as the title.
        return getString(R.string.nav_title_withdraw);
    }
}
