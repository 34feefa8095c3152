/*
 * Shows one insurance order, lets the user act on it according to the state code passed in the
 * launching Intent, and reports each action back to a REST service. onCreate reads the Intent
 * extras, initWidget reveals the panel for that state and wires its listeners, and getData fetches
 * the order with a GET and fills the shared views. User actions build a small JSON body and go
 * through CommitData as a PUT, whose response hides or disables controls by the starting state and
 * the action kind held in the type field. A pay-account list is fetched only for state "2" and
 * drives a radio group. Phone calls go through a runtime permission check first.
 */
package com.obvozo.anan.activity.tool;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.CommonStringAdapter;
import com.obvozo.anan.adapter.PopupAdapter;
import com.obvozo.anan.data.FWPayAccountData;
import com.obvozo.anan.utils.BitmapCache;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick dispatches on the view id. Only the views registered
 * in initWidget for the current state, plus the title, photo and clerk phone views, ever reach it.
 */
public class OrderDetailPage extends AppCompatActivity implements View.OnClickListener {

    /**
     * Views shared by several states are looked up in initWidget. The account, bank and score
     * views are looked up only in the state branch that uses them, so they stay null in other
     * states.
     */
    private TextView tvBack, tvTitle, tvFunction, tvStatus, tvFW, tvClerkName, tvClerkPhone, tvClerkTel,
            tvOrderName, tvOrg, tvType, tvAmount, tvMoney, tvMessage, tvMore, tvPayTips, tvLetterTime,
            tvReceiverName, tvReceiverPhone, tv_count, tvAccount, tvAccounts, tvAccountName, tvAccountNames, tvBank, tvBanks,
            tvScore;
    /**
     * etMessage is assigned only in state "6", so it is null in every other state.
     */
    private EditText etCaseNumber, etJudge, etSecretary, etMessage, etEvaluation;
    /**
     * layoutCommit, layoutAgain, layoutPayWay and layoutBank are each found only inside their own
     * state branch of initWidget. CommitData touches layoutCommit only when orderState is "0", the
     * same branch that assigns it.
     */
    private LinearLayout layoutPhoto, layoutCommit, layoutEvaluation, layoutAgain, layoutPay, layoutPayWay, layoutBank;
    private Button btnCommit, btnEvaluation, btnAgain, btnPay, btnUrgeLetter;
    private RadioGroup radioGroup;
    private NetworkImageView ivHeadImg;
    private Spinner spScore;

    /**
     * noteId is passed back to OrderManagementPage on every return path. page and from choose
     * where the back button goes, and position is read only when page is 3.
     */
    private int noteId, position = 0, page, from;
    /**
     * letterTime, letterReceiver, receiverTel, comment and mScore are filled by the getData
     * response. tel holds the number picked before a call so callPhone can still use it after the
     * permission dialog returns.
     */
    private String orderId, orderState, orderStateStr, fwArchiveId, fwUserId, score,
            tel, letterTime, receiverTel, receiverRule, letterReceiver, comment, mScore, payType;
    /**
     * Set by onClick before a request is sent and read back in CommitData's response. The cancel
     * value 2 is assigned when the popup opens, not when the cancel is confirmed.
     */
    private int type; //1-提交 2-取消订单 3-支付
    /**
     * Request code for the CALL_PHONE permission, matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    /**
     * One queue per page instance, created in onCreate and stopped in onDestroy. The head-image
     * ImageLoader reuses it as well.
     */
    RequestQueue requestQueue;

    //弹出窗口
    private PopupAdapter popupAdapter;
    /**
     * Menu entries for the title-bar popup. Its single entry sits at index 0, which is the only
     * index ShowPopWindow acts on.
     */
    private List<String> popData;
    /**
     * Non-null only while the popup is showing. Each dismiss path resets it to null so the next
     * tap builds a fresh window.
     */
    private PopupWindow pw;

    /**
     * Filled in server order by getArchivePayAccount. Index i matches the id given to the i-th
     * radio button, which is how the checked-change listener finds the matching account.
     */
    private List<FWPayAccountData> payData = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initWidget, because every findViewById there depends on
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_order_detail);
        popData = new ArrayList<>();
        popData.add("取消订单");
        Intent intent = getIntent();
        // Missing int extras default to 0. page 0 makes the back button just finish, and from 0
        // does the same when page is 1.
        noteId = intent.getIntExtra("noteId", 0);
        orderId = intent.getStringExtra("orderId");
        // Required extra: initWidget switches on this String, and a switch on a null String throws
        // NullPointerException.
        orderState = intent.getStringExtra("orderState");
        orderStateStr = intent.getStringExtra("orderStateStr");
        fwArchiveId = intent.getStringExtra("fwArchiveId");
        page = intent.getIntExtra("page", 0);
        from = intent.getIntExtra("from", 0);
        // The position extra is read only for page 3 and left at 0 otherwise.
        if (page == 3) {
            position = intent.getIntExtra("position", 0);
        }

        // The queue must exist before initWidget, because state "2" sends its pay-account request
        // from inside initWidget.
        requestQueue = Volley.newRequestQueue(OrderDetailPage.this);
        initWidget();
        // Sent after initWidget so that every view the response writes to has already been looked
        // up.
        getData();
    }

    @Override
    protected void onDestroy() {
        // Stops this page's own request queue as the activity goes away, before the superclass
        // teardown.
        requestQueue.stop();
        super.onDestroy();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvFunction = (TextView) findViewById(R.id.note_detail_title_view_right);

        tvStatus = (TextView) findViewById(R.id.order_detail_status);
        tvFW = (TextView) findViewById(R.id.order_detail_fw);
        tvClerkName = (TextView) findViewById(R.id.order_clerk_name);
        tvClerkPhone = (TextView) findViewById(R.id.order_clerk_phone);
        tvClerkTel = (TextView) findViewById(R.id.order_clerk_tel);
        ivHeadImg = (NetworkImageView) findViewById(R.id.order_clerk_head_img);

        tvOrderName = (TextView) findViewById(R.id.order_detail_our);
        tvOrg = (TextView) findViewById(R.id.order_detail_jurisdiction);
        tvType = (TextView) findViewById(R.id.order_detail_type);
        tvAmount = (TextView) findViewById(R.id.order_detail_amount);
        tvMoney = (TextView) findViewById(R.id.order_detail_money);
        etCaseNumber = (EditText) findViewById(R.id.order_detail_number);
        etJudge = (EditText) findViewById(R.id.order_detail_judge);
        etSecretary = (EditText) findViewById(R.id.order_detail_secretary);
        tvMessage = (TextView) findViewById(R.id.order_detail_message_text);
        tvMore = (TextView) findViewById(R.id.order_detail_more);
        layoutPhoto = (LinearLayout) findViewById(R.id.order_detail_take_photo);

        layoutEvaluation = (LinearLayout) findViewById(R.id.order_detail_evaluation_layout);
        tvLetterTime = (TextView) findViewById(R.id.order_detail_letter_time);
        tvReceiverName = (TextView) findViewById(R.id.order_detail_receiver_name);
        tvReceiverPhone = (TextView) findViewById(R.id.order_detail_receiver_phone);
        etEvaluation = (EditText) findViewById(R.id.order_detail_evaluation_text);
        btnEvaluation = (Button) findViewById(R.id.order_detail_evaluation);
        spScore = (Spinner) findViewById(R.id.order_detail_evaluation_score);

        layoutPay = (LinearLayout) findViewById(R.id.order_detail_pay_layout);
        radioGroup = (RadioGroup) findViewById(R.id.order_detail_pay_group);
        tvPayTips = (TextView) findViewById(R.id.order_detail_pay_tips);
        btnPay = (Button) findViewById(R.id.order_detail_pay);
        btnUrgeLetter = (Button) findViewById(R.id.order_detail_urge_letter);

        tv_count = (TextView) findViewById(R.id.tv_count);

        // The right-hand title text is the "more" trigger that opens the cancel popup. States 3 to
        // 7 hide and disable it.
        setTitle("返回", "订单详情", "···");

        tvStatus.setText(orderStateStr);

        tvBack.setOnClickListener(this);
        tvFunction.setOnClickListener(this);
        layoutPhoto.setOnClickListener(this);
        tvClerkPhone.setOnClickListener(this);
        tvClerkTel.setOnClickListener(this);

        // Each case shows its own panel and locks the case-number, judge and clerk fields once the
        // order is past state "0". Codes with no case keep the default layout.
        switch (orderState) {
            case "0":
                // The commit panel is looked up only here, and CommitData uses it only in this
                // same state.
                layoutCommit = (LinearLayout) findViewById(R.id.order_detail_commit_layout);
                btnCommit = (Button) findViewById(R.id.order_detail_commit);
                layoutCommit.setVisibility(View.VISIBLE);
                btnCommit.setOnClickListener(this);
                break;
            case "1":
                etCaseNumber.setEnabled(false);
                etJudge.setEnabled(false);
                etSecretary.setEnabled(false);
                break;
            case "2":
                // The request is asynchronous and its response runs on the main thread after
                // initWidget returns. By then the account views below are already assigned, even
                // though they are looked up after this call.
                getArchivePayAccount(fwArchiveId);

                layoutBank = (LinearLayout) findViewById(R.id.order_detail_account_bank_layout);
                tvAccount = (TextView) findViewById(R.id.order_detail_account);
                tvAccounts = (TextView) findViewById(R.id.order_detail_account_text);
                tvAccountName = (TextView) findViewById(R.id.order_detail_account_name);
                tvAccountNames = (TextView) findViewById(R.id.order_detail_account_name_text);
                tvBank = (TextView) findViewById(R.id.order_detail_account_bank);
                tvBanks = (TextView) findViewById(R.id.order_detail_account_bank_text);


                etCaseNumber.setEnabled(false);
                etJudge.setEnabled(false);
                etSecretary.setEnabled(false);
                layoutPay.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.VISIBLE);
                btnPay.setOnClickListener(this);
                btnUrgeLetter.setOnClickListener(this);
                // checkedId equals the list index because getArchivePayAccount calls setId(i) on
                // each button. For example, checking the third button gives i = 2 and reads
                // payData.get(2). Account types other than the three labels keep the previous
                // labels but still copy the account text and payType.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // Scans every entry but acts only on the one whose index equals the
                        // checked id. An id with no matching index changes nothing.
                        for (int j = 0; j < payData.size(); j++) {
                            if (i == j) {
                                String str = payData.get(j).getAccountTypeStr();
                                switch (str){
                                    case "微信":
                                        layoutBank.setVisibility(View.GONE);
                                        tvAccount.setText("微信号：");
                                        tvAccountName.setText("真实姓名：");
                                        break;
                                    case "支付宝":
                                        layoutBank.setVisibility(View.GONE);
                                        tvAccount.setText("支付宝账户：");
                                        tvAccountName.setText("真实姓名：");
                                        break;
                                    case "银行":
                                        layoutBank.setVisibility(View.VISIBLE);
                                        tvAccount.setText("银行账号：");
                                        tvAccountName.setText("账户名称：");
                                        tvBank.setText("开户银行：");
                                        break;
                                }
                                tvAccounts.setText(payData.get(j).getAccount());
                                tvAccountNames.setText(payData.get(j).getAccountName());
                                tvBanks.setText(payData.get(j).getBank());
                                // payType is the value sent as PayType when the user confirms
                                // payment. It stays null until some button has been checked.
                                payType = payData.get(j).getAccountType();
                            }
                        }
                    }
                });
                break;
            case "3":
                tvFunction.setVisibility(View.GONE);
                tvFunction.setEnabled(false);
                layoutPayWay = (LinearLayout) findViewById(R.id.order_detail_pay_way);
                etCaseNumber.setEnabled(false);
                etJudge.setEnabled(false);
                etSecretary.setEnabled(false);
                layoutPay.setVisibility(View.VISIBLE);
                layoutPayWay.setVisibility(View.GONE);
                btnUrgeLetter.setVisibility(View.VISIBLE);
                btnUrgeLetter.setOnClickListener(this);
                break;
            case "4":
                // Builds the score choices "1" to "5" as strings. The loop runs for i = 1 to 5,
                // giving five items.
                List flist = new ArrayList<>();
                for (int i = 1; i < 6; i++) {
                    flist.add(i + "");
                }
                tvFunction.setVisibility(View.GONE);
                tvFunction.setEnabled(false);
                etCaseNumber.setEnabled(false);
                etJudge.setEnabled(false);
                etSecretary.setEnabled(false);
                layoutEvaluation.setVisibility(View.VISIBLE);
                btnEvaluation.setOnClickListener(this);

                // These fields are still null at this point unless getData has already returned.
                // The getData response writes the same three views again.
                tvLetterTime.setText(letterTime);
                tvReceiverName.setText(letterReceiver);
                tvReceiverPhone.setText(receiverTel);

                spScore.setVisibility(View.VISIBLE);
                spScore.setAdapter(new CommonStringAdapter(OrderDetailPage.this, flist));
                // Preselects the last item, index 4, which is "5". The selection callback then
                // stores "5" in score unless the user picks another value.
                spScore.setSelection(flist.size()-1);

                //选择星级
                spScore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Stores the item text, not the position, because the server's Score field
                        // receives this string directly.
                        score = spScore.getSelectedItem().toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case "5":
                tvFunction.setVisibility(View.GONE);
                tvFunction.setEnabled(false);
                etCaseNumber.setEnabled(false);
                etJudge.setEnabled(false);
                etSecretary.setEnabled(false);
                etEvaluation.setEnabled(false);
                layoutEvaluation.setVisibility(View.VISIBLE);
                btnEvaluation.setVisibility(View.GONE);

                // The score view is looked up only in this branch. The getData response looks it
                // up again itself, so it does not depend on this field.
                tvScore = (TextView) findViewById(R.id.order_detail_score_text);
                tvLetterTime.setText(letterTime);
                tvReceiverName.setText(letterReceiver);
                tvReceiverPhone.setText(receiverTel);

                tvScore.setVisibility(View.VISIBLE);
                tvScore.setText(mScore);
                etEvaluation.setText(comment);
                break;
            case "6":
                tvFunction.setVisibility(View.GONE);
                tvFunction.setEnabled(false);
                // The reorder panel and its button exist only for state "6". Its click starts
                // CreateOrderPage with the same noteId.
                layoutAgain = (LinearLayout) findViewById(R.id.order_detail_again_layout);
                btnAgain = (Button) findViewById(R.id.order_detail_again_btn);
                etMessage = (EditText) findViewById(R.id.order_detail_other_message);
                layoutAgain.setVisibility(View.VISIBLE);
                btnAgain.setOnClickListener(this);
                break;
            case "7":
                tvFunction.setVisibility(View.GONE);
                tvFunction.setEnabled(false);
                etCaseNumber.setEnabled(false);
                etJudge.setEnabled(false);
                etSecretary.setEnabled(false);
                break;
        }
    }

    /**
     * 修改标题
     */
    public void setTitle(String back, String title, String function) {
        // Sets the left, centre and right title texts in one call. initWidget uses it before any
        // state-specific changes are made.
        tvBack.setText(back);
        tvTitle.setText(title);
        tvFunction.setText(function);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.note_detail_title_view_left:
                // Only page 1 with from 1, page 2 and page 3 reopen OrderManagementPage. CLEAR_TOP
                // removes the activities above an existing instance of it, and every path then
                // finishes this page.
                switch (page) {
                    case 1:
                        if (from == 1) {
                            intent = new Intent(OrderDetailPage.this, OrderManagementPage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("noteId", noteId);
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        intent = new Intent(OrderDetailPage.this, OrderManagementPage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("noteId", noteId);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(OrderDetailPage.this, OrderManagementPage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("noteId", noteId);
                        startActivity(intent);
                        break;
                }
                finish();
                break;
            case R.id.note_detail_title_view_right:
                // Marks the pending action as a cancel before the popup opens, so CommitData's
                // response treats the result as a cancellation.
                type = 2;
                ShowPopWindow();
                break;
            case R.id.order_clerk_phone:
                // The number is read from the view text filled by getData. It is kept in tel
                // because a permission prompt may come between this tap and the call.
                tel = tvClerkPhone.getText().toString();
                testCall();
                break;
            case R.id.order_clerk_tel:
                tel = tvClerkTel.getText().toString();
                testCall();
                break;
            case R.id.order_detail_again_btn:
                intent = new Intent(OrderDetailPage.this, CreateOrderPage.class);
                intent.putExtra("noteId", noteId);
                startActivity(intent);
                break;
            // Braces give this case its own scope, so the next case can declare map and jsonObject
            // again.
            case R.id.order_detail_commit: {
                etCaseNumber.getText().toString().trim();
                type = 1;
                Map<String, String> map = new HashMap<>();
                // optType 1 sends the three editable case fields. This button exists only in state
                // "0", the only state where those fields stay enabled.
                map.put("optType", "1");
                map.put("CaseNo", etCaseNumber.getText().toString());
                map.put("Judge", etJudge.getText().toString());
                map.put("CourtClerk", etSecretary.getText().toString());
                JSONObject jsonObject = new JSONObject(map);
                CommitData(orderId, jsonObject);
                break;
            }
            // Sends the same three case fields as the commit, but with optType 8. type stays 1, so
            // a state "2" response takes the non-cancel path.
            case R.id.order_detail_urge_letter:
                type = 1;
                Map<String, String> map = new HashMap<>();
                map.put("optType", "8");
                map.put("CaseNo", etCaseNumber.getText().toString());
                map.put("Judge", etJudge.getText().toString());
                map.put("CourtClerk", etSecretary.getText().toString());
                JSONObject jsonObject = new JSONObject(map);
                CommitData(orderId, jsonObject);
                break;
            case R.id.order_detail_pay:
                // type 3 is not equal to 2, so a state "2" response locks the pay radio group and
                // swaps the pay button for the urge-letter button.
                type = 3;
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setMessage("您确定已经支付保费了吗？\n如已支付保费，订单将不可取消！");
                ab.setPositiveButton(R.string.determine,
                        new DialogInterface.OnClickListener() {

                            // Nothing is sent until the user confirms in the dialog. The body then
                            // asks for OrderState 3 with the currently selected payType.
                            @SuppressWarnings("deprecation")
                            public void onClick(DialogInterface dialog, int which) {
                                Map<String, String> map = new HashMap<>();
                                map.put("optType", "3");
                                map.put("OrderState", "3");
                                map.put("PayType", payType);
                                JSONObject jsonObject = new JSONObject(map);
                                CommitData(orderId, jsonObject);
                            }
                        });
                ab.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ab.create().show();
                break;
            case R.id.order_detail_evaluation:
                // The comment must contain more than whitespace. Otherwise a centred toast asks
                // for it and nothing is sent.
                if (!TextUtils.isEmpty(etEvaluation.getText().toString().trim())) {
                    Map<String, String> mMap = new HashMap<>();
                    mMap.put("optType", "4");
                    mMap.put("OrderState", "5");
                    mMap.put("Comment", etEvaluation.getText().toString());
                    // score comes from the spinner listener, which is set up only in state "4",
                    // the only state where this button is visible.
                    mMap.put("Score", score);
                    JSONObject jsonObj = new JSONObject(mMap);
                    CommitData(orderId, jsonObj);
                } else {
                    ToastUtils.showCenter(OrderDetailPage.this, "请填写评语！");
                }
                break;
            case R.id.order_detail_take_photo:
                // The photo manager needs only the order id. It loads its own data.
                intent = new Intent(OrderDetailPage.this, PhotoManagementPage.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                break;
        }
    }

    private void getData() {
        // Fetches the whole order by id. Every view that shows order data is filled from this one
        // response.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.orders.example:88/api/Insurance/" + orderId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String errorCode = jo.getString("error_code");
                    new JSONObject(response).getString("reason");
                    // Only error_code "200" fills the page. Any other code, or a JSONException
                    // from a missing key, leaves the views as initWidget set them.
                    if (errorCode.equals("200")) {
                        JSONObject result = new JSONObject(response).getJSONObject("result");
                        fwUserId = result.getString("FWUserId");
                        fwArchiveId = result.getString("FWArchiveId");
                        String caseNo = result.getString("CaseNo");
                        String judge = result.getString("Judge");
                        String courtClerk = result.getString("CourtClerk");
                        letterTime = result.getString("LetterTime");
                        letterReceiver = result.getString("LetterReceiver");
                        receiverRule = result.getString("ReceiverRule");
                        receiverTel = result.getString("ReceiverTel");
                        tvLetterTime.setText(letterTime);
                        tvReceiverName.setText(letterReceiver);
                        tvReceiverPhone.setText(receiverTel);
                        // Android's org.json returns the text "null" from getString for a JSON
                        // null. Change maps that to an empty string, while mScore below keeps it
                        // unchanged.
                        comment = Change(result.getString("Comment"));
                        etEvaluation.setText(comment);
                        mScore = result.getString("Score");
                        ((TextView) findViewById(R.id.order_detail_score_text)).setText(mScore);
                        tvOrderName.setText(result.getString("OrderName"));
                        tvOrg.setText(result.getString("Jurisdiction"));
                        // OrderType 0 selects the in-litigation label, and any other number
                        // selects the pre-litigation label.
                        if (result.getInt("OrderType") == 0) {
                            tvType.setText("诉讼中的财产保全");
                        } else {
                            tvType.setText("诉讼前的财产保全");
                        }
                        tvAmount.setText(result.getString("EnsureRMB") + "元");
                        tvMoney.setText(result.getString("OrderPrice") + "元");
                        etCaseNumber.setText(caseNo);
                        // Judge and clerk are compared to "null" inline, with the same effect as
                        // Change.
                        etJudge.setText("null".equals(judge) ? "" : judge);
                        etSecretary.setText("null".equals(courtClerk) ? "" : courtClerk);
                        tv_count.setText("(" + result.getString("TotalItemCount") + ")");

                        // Reparses result from its string form and then reads the nested
                        // service-provider object. A missing key throws and skips the rest of the
                        // fill.
                        JSONObject fwArchive = new JSONObject(String.valueOf(result)).getJSONObject("FW_Archive");
                        tvFW.setText(fwArchive.getString("Company") + getString(R.string.service_provider));

                        JSONObject fwUser = new JSONObject(String.valueOf(result)).getJSONObject("FW_User");
                        String headImg = fwUser.getString("HeadImg");

                        tvClerkName.setText(Change(fwUser.getString("RealName")));
                        tvClerkPhone.setText(fwUser.getString("Phone"));
                        tvClerkTel.setText(Change(fwUser.getString("Tel")));

                        // HeadImg holds a path relative to the API host. An empty value or "null"
                        // skips the request and keeps whatever image the view already shows.
                        if (!headImg.equals("") && !headImg.equals("null")) {
                            getHeadImg("http://api.orders.example:88" + headImg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures only show a toast. The page keeps its current
                // contents.
                ErrorUtils.ErrorToast(OrderDetailPage.this, error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the pay accounts for one provider archive and builds one radio button per account. It
     * is called only from the state "2" branch of initWidget.
     */
    public void getArchivePayAccount(String archiveId) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.orders.example:88/api/Custom/Common/GetArchivePayAccount?FWArchiveId=" + archiveId,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String errorCode = jo.getString("error_code");
                    new JSONObject(response).getString("reason");
                    if (errorCode.equals("200")) {
                        JSONArray jSonArray = new JSONObject(response).getJSONArray("result");
                        RadioGroup.LayoutParams params = null;
                        // len is read once. Each iteration appends to payData and to the radio
                        // group in the same order, which keeps button id i pointing at payData
                        // index i.
                        for (int i = 0, len = jSonArray.length(); i < len; i++) {
                            JSONObject obj = (JSONObject) jSonArray.get(i);
                            FWPayAccountData data = new FWPayAccountData();
                            data.setRMBAccountId(obj.getString("RMBAccountId"));
                            data.setFWArchiveId(obj.getString("FWArchiveId"));
                            data.setAccountType(obj.getString("AccountType"));
                            data.setAccountTypeStr(obj.getString("AccountTypeStr"));
                            data.setAccountName(obj.getString("AccountName"));
                            data.setBank(obj.getString("Bank"));
                            data.setAccount(obj.getString("Account"));
                            data.setRemark(obj.getString("Remark"));
                            // Entries are only appended. A second call would add duplicates next
                            // to the existing buttons.
                            payData.add(data);

                            RadioButton button = new RadioButton(OrderDetailPage.this);
                            button.setId(i);
                            button.setText(obj.getString("AccountTypeStr"));
                            params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                            button.setLayoutParams(params);
                            radioGroup.addView(button);
                            // Checking the first button fires the checked-change listener set in
                            // initWidget. That fills the account views and sets payType without
                            // any user input, and an empty result leaves payType null.
                            if (i == 0) {
                                radioGroup.check(button.getId());
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(OrderDetailPage.this, error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }


    /**
     * Sends a PUT with the given body and updates the controls from the response. It branches on
     * orderState, the state the page was opened with, because no code reassigns that field.
     */
    private void CommitData(String orderId, JSONObject jsonObject) {
        // The timeout is 60000 ms with one retry and backoff 1.0. Volley adds timeout times
        // backoff before retrying, so the retry waits 120000 ms.
        final DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                60000, 1, 1.0f);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.PUT,
                "http://api.orders.example:88/api/Insurance/" + orderId, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject returnData) {
                try {
                    // Reparses the response from its string form. The success check uses the same
                    // error_code "200" rule as getData.
                    JSONObject jo = new JSONObject(String.valueOf(returnData));
                    String errorCode = jo.getString("error_code");
                    new JSONObject(String.valueOf(returnData)).getString("reason");

                    if (errorCode.equals("200")) {
                        JSONObject result = new JSONObject(String.valueOf(returnData)).getJSONObject("result");
                        // The new state text returned by the server replaces the status line at
                        // the end of the success path, whatever the branch.
                        orderStateStr = result.getString("OrderStateStr");
                        switch (orderState) {
                            case "0":
                                // In state "0", type 2 is a cancel: the menu and the photo entry
                                // are disabled. Any other type shows the submitted-for-review
                                // toast, and both paths then hide the commit panel and lock the
                                // case fields.
                                if (type == 2) {//取消订单
                                    tvFunction.setVisibility(View.GONE);
                                    tvFunction.setEnabled(false);
                                    layoutPhoto.setEnabled(false);
                                } else {
                                    ToastUtils.showShort(OrderDetailPage.this, "订单已提交，请等待审核");
                                }
                                layoutCommit.setVisibility(View.GONE);
                                etCaseNumber.setEnabled(false);
                                etJudge.setEnabled(false);
                                etSecretary.setEnabled(false);
                                break;
                            // State "1" shows no action buttons, so the only request it can send
                            // is a cancel from the popup.
                            case "1":
                                tvFunction.setVisibility(View.GONE);
                                tvFunction.setEnabled(false);
                                layoutPhoto.setEnabled(false);
                                break;
                            case "2":
                                tvFunction.setVisibility(View.GONE);
                                tvFunction.setEnabled(false);
                                // In state "2", a cancel hides the whole pay panel. Payment or
                                // urge-letter locks the account choice and leaves only the
                                // urge-letter button.
                                if (type == 2) {
                                    layoutPhoto.setEnabled(false);
                                    layoutPay.setVisibility(View.GONE);
                                } else {
                                    disableRadioGroup(radioGroup);
                                    tvPayTips.setVisibility(View.GONE);
                                    btnPay.setVisibility(View.GONE);
                                    btnUrgeLetter.setVisibility(View.VISIBLE);
                                }
                                break;
                            // A successful evaluation locks the comment, the score and the button
                            // so the same rating is not sent twice.
                            case "4":
                                layoutEvaluation.setEnabled(false);
                                btnEvaluation.setVisibility(View.GONE);
                                etEvaluation.setEnabled(false);
                                spScore.setEnabled(false);
                                break;
                        }
                        // Only a success updates the status text. Failures leave the old text, and
                        // the error listener shows a toast.
                        tvStatus.setText(orderStateStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(OrderDetailPage.this, error.toString());
            }
        });
        // The policy must be set before the request is queued, because the queue reads it once it
        // dispatches the request.
        jsonRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(jsonRequest);
    }

    /**
     * Disables each child view rather than the group itself, because disabling only the group
     * would leave its buttons clickable.
     */
    public void disableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }


    private void getHeadImg(String Url) {
        // Reuses the page's request queue with the shared bitmap cache from
        // BitmapCache.instance().
        ImageLoader imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
        // The default image shows while loading and also on error, so a failed download falls back
        // to the same placeholder.
        ivHeadImg.setDefaultImageResId(R.mipmap.default_head);
        ivHeadImg.setErrorImageResId(R.mipmap.default_head);
        String url = Url;
        ivHeadImg.setImageUrl(url, imageLoader);
    }

    /**
     * Turns the literal text "null" into an empty string and returns any other value unchanged. A
     * real null argument would throw NullPointerException on equals.
     */
    private String Change(String string) {
        string = string.equals("null") ? "" : string;
        return string;
    }

    /**
     * 弹出窗口
     */
    public void ShowPopWindow() {
        // A second tap while the popup is open closes it and returns without building a new one.
        if (pw != null && pw.isShowing()) {//判断弹窗是否存在
            pw.dismiss();
            pw = null;
            return;
        }

        //设置布局文件
        final View view = LayoutInflater.from(this).inflate(R.layout.popup_window, null,
                false);
        ListView listView = (ListView) view.findViewById(R.id.lv_popup);
        popupAdapter = new PopupAdapter(OrderDetailPage.this, popData);
        listView.setAdapter(popupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is the only entry in popData. Confirming sends optType 2 with OrderState
                // 7, and type is already 2 from the title tap.
                if (i ==0) {//取消订单
                    AlertDialog.Builder ab = new AlertDialog.Builder(OrderDetailPage.this);
                    ab.setMessage("您确定要取消订单吗？");
                    ab.setPositiveButton(R.string.determine,
                            new DialogInterface.OnClickListener() {

                                @SuppressWarnings("deprecation")
                                public void onClick(DialogInterface dialog, int which) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("optType", "2");
                                    map.put("OrderState", "7");
                                    JSONObject jsonObject = new JSONObject(map);
                                    CommitData(orderId, jsonObject);
                                    dialog.dismiss();
                                }
                            });
                    ab.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ab.create().show();
                }
                //消失窗口
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }
            }
        });

        pw = new PopupWindow(view);
        // The width is four times the trigger view's current width. It reads 0 if the title view
        // has not been laid out yet.
        pw.setWidth(tvFunction.getWidth() * 4);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key and outside-touch focus while it is shown.
        pw.setFocusable(true);
        //触摸窗口内容时关闭窗口
        pw.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                    pw = null;
                }
                // Returning true consumes the touch once the popup has been dismissed.
                return true;
            }
        });
        // Anchors the popup 1 pixel below the title's right-hand text.
        pw.showAsDropDown(tvFunction, 0, 1);
    }

    /**
     * Asks for CALL_PHONE when it is missing, and the answer arrives in
     * onRequestPermissionsResult. When the permission is already granted, it calls at once using
     * tel.
     */
    public void testCall() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            callPhone();
        }
    }

    public void callPhone() {
        Intent phoneIntent = new Intent("android.intent.action.CALL");
        // tel is set by onClick just before testCall. After a permission prompt it still holds the
        // number that was tapped.
        phoneIntent.setData(Uri.parse("tel:" + tel));
        // The check is repeated here because callPhone is also reached from the permission result.
        // Without the permission it returns silently instead of starting the call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(phoneIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    ToastUtils.showCenter(OrderDetailPage.this, "Permission Denied");
                }
                return;
            }
        }
        // Only request codes other than the call-permission code fall through to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back use the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        // Back always reopens OrderManagementPage with CLEAR_TOP, unlike the title back button,
        // which depends on page and from. Returning true stops the default back handling.
        Intent intent = new Intent(OrderDetailPage.this, OrderManagementPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("noteId", noteId);
        startActivity(intent);
        finish();
        return true;
    }
}
