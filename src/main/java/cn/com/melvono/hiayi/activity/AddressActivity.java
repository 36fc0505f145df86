/*
 * Shows the signed-in user's addresses from the server in a pull-to-refresh list and lets the user
 * pick, add, edit or delete one. onCreate registers with EventBus and posts a list request with
 * the activity itself as callback; onSuccess appends parsed entries to addressList and onFinished
 * toggles the empty-state hint. Edit and delete requests arrive as EventBus Messages from the list
 * rows: edits open AddAddressActivity for a result, deletes store the row in the address field,
 * confirm in a dialog, then post a delete request with its own callback. addressList is the
 * adapter's backing list, so every change mutates it in place and then notifies the adapter.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.AddressAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.vo.Address;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {

    /**
     * Empty-state label; isShowHint makes it visible whenever addressList is empty after a request
     * finishes.
     */
    private TextView hintTextView;
    private PullToRefreshListView addressListView;
    private AddressAdapter addressAdapter;
    /**
     * The same instance is handed to AddressAdapter in initView, so it must never be reassigned,
     * only cleared, added to, set or removed from, followed by notifyDataSetChanged.
     */
    private List<Address> addressList;
    /**
     * Each request code is passed both to startActivityForResult and as the "data3" extra, and
     * onActivityResult switches on it.
     */
    private final int REQUEST_CODE_ADD_ADDRESS = 1;
    private final int REQUEST_CODE_UPPDATE_ADDRESS = 2;
    /**
     * The row chosen for deletion in addressItemEdit; the dialog's confirm button reads its id and
     * the delete success handler removes this same object from the list.
     */
    private Address address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // Must run before the first request, because onSuccess writes into addressList and
        // addressAdapter, which are created here.
        initView();
        // Needed so addressItemEdit receives row Messages; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        // No loading dialog is shown for this request; onFinished still calls dismissDialog, which
        // does nothing while no loading dialog exists.
        responseAddressListFromServer();

        findViewById(R.id.addTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                intent.putExtra("data3", REQUEST_CODE_ADD_ADDRESS);
                startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
            }
        });
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the item through parent.getAdapter() keeps the position in the same
                // indexing as the clicked row.
                Address address = (Address) parent.getAdapter().getItem(position);
                // A picked address goes back to the caller under "data" and this screen closes.
                setResult(RESULT_OK, new Intent().putExtra("data", address));
                AddressActivity.this.finish();
            }
        });
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_employer_address);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK but with no intent, so a caller can tell a cancelled pick
        // from a real one only by the missing "data" extra.
        this.setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        this.setResult(RESULT_OK);
        finish();
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_employer_address));
        hintTextView = (TextView) findViewById(R.id.emptyTextView);
        addressListView = (PullToRefreshListView) findViewById(R.id.addressListView);
        addressList = new ArrayList<>();
        addressAdapter = new AddressAdapter(this, 0, addressList);
        addressListView.setAdapter(addressAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored and the list stays as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_ADDRESS:
                    // After an add, the whole list is fetched again. Clearing first matters
                    // because onSuccess appends, so without it every old entry would appear twice.
                    if (addressList != null && addressList.size() > 0) {
                        addressList.clear();
                    }
                    responseAddressListFromServer();
                    break;
                case REQUEST_CODE_UPPDATE_ADDRESS:
                    if (data != null) {
                        Address address = data.getParcelableExtra("data");
                        // contains depends on Address equality. A match is replaced at the "data2"
                        // index (0 if absent), which addressItemEdit forwarded from message.arg2;
                        // otherwise the returned address is appended.
                        if (addressList.contains(address)) {
                            int position = data.getIntExtra("data2", 0);
                            addressList.set(position, address);
                        } else {
                            addressList.add(address);
                        }
                        addressAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addressItemEdit(Message message) {
        if (message != null) {
            if (message.arg1 == 1) {
                Intent intent = new Intent(this, AddAddressActivity.class);
                // With no obj, the edit intent carries no extras at all, not even "data3".
                if (message.obj != null) {
                    intent.putExtra("data", (Address) message.obj);
                    intent.putExtra("data2", message.arg2);
                    intent.putExtra("data3", REQUEST_CODE_UPPDATE_ADDRESS);
                }
                startActivityForResult(intent, REQUEST_CODE_UPPDATE_ADDRESS);
            } else if (message.arg1 == 2) {
                if (message.obj !=null && message.obj instanceof Address) {
                    // Kept in a field because both the dialog's confirm listener and the delete
                    // response handler read it later.
                    address = (Address) message.obj;
                    showDelteDialog();
                }
            }
        }
    }

    /**
     * show the delete address dialog
     */
    private void showDelteDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(this);
        dialog.setTitleText(getResources().getString(R.string.hint));
        dialog.setContentText(getString(R.string.hint_delete_address));
        dialog.setConfirmText(getString(R.string.confirm));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // Builds the body from the address field at the moment of confirmation, so a later
                // delete Message before this click would change which row is sent.
                responseDeleteAddressFromServer(requestDeleteAddress(address.getId()));
            }
        });
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Request user address information List from server
     */
    private void responseAddressListFromServer() {
        // The list and delete requests use the same URI; the operation name given to
        // setRequestHeader ("QueryAdderss" here, "DeAdderss" for delete) and the body are what
        // differ. The list request sends an empty JSON object.
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(new JSONObject()));
        hiaYiParams.setRequestHeader(this, "QueryAdderss", MyApplication.getInstance().getAccount(),
                1);
        // Passing this routes the response to this activity's onSuccess, onError and onFinished.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            // Status 1 means success. Any other status leaves the list as it is and shows the
            // server's message.
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                JSONArray contentArray = jsonObject.optJSONArray("Content");
                // A missing "Content" array counts as zero items, so nothing is added but the
                // adapter is still notified.
                int length = contentArray != null ? contentArray.length() : 0;
                for (int i = 0; i < length; i++) {
                    JSONObject itemObject = contentArray.optJSONObject(i);
                    Address address = new Address();
                    address.setId(itemObject.optString("PID"));
                    // Only an item Status of exactly 1 marks the default address; a missing Status
                    // reads as 0 and is not default.
                    address.setDefaultAddress(itemObject.optInt("Status") == 1);
                    address.setName(itemObject.optString("ReceiptPeople"));
                    address.setPhone(itemObject.optString("MobileNo"));
                    address.setProvince(itemObject.optString("Province"));
                    address.setCity(itemObject.optString("City"));
                    address.setCounty(itemObject.optString("County"));
                    address.setAddress(itemObject.optString("Adderss"));
                    address.setRemark(itemObject.optString("Remark"));
                    // Entries are appended, never merged, so callers that reload must clear the
                    // list first, as onActivityResult does.
                    addressList.add(address);
                }
                addressAdapter.notifyDataSetChanged();
            } else {
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {
        // Runs after success or error alike, so the hint always reflects the list as it ended up.
        dismissDialog();
        isShowHint();
    }

    /**
     * whether show the hint page of address list
     */
    private void isShowHint() {
        if (addressList == null || addressList.size() == 0) {
            hintTextView.setVisibility(View.VISIBLE);
        } else {
            hintTextView.setVisibility(View.GONE);
        }
    }

    /**
     * request delete address
     */
    private JSONObject requestDeleteAddress(String pid) {
        // Builds the delete body {"PID": pid}.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("PID", pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * response delete address information from the server
     */
    private void responseDeleteAddressFromServer(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "DeAdderss", MyApplication.getInstance().getAccount(),
                1);
        // A separate callback keeps delete responses out of the activity's onSuccess, which would
        // try to parse them as a list and append entries.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // On Status 1 the stored row is removed locally, matched by Address
                        // equality; the list is not fetched again.
                        if (addressList != null && addressList.size() > 0 && address != null) {
                            addressList.remove(address);
                            addressAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showSweetDialog(AddressActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(AddressActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
                isShowHint();
            }
        });
    }
}
