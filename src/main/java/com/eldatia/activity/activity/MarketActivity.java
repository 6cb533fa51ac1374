/*
 * Shows a list of store items fetched from the server. onCreate sets the layout, logs the screen
 * and calls loadStores. loadStores shows a loading dialog and sends a GET request whose result
 * arrives in storeListCallback. On a code of 200 the callback turns each element of the data array
 * into a MarketStoreBean, appends it to stores and binds a new MarketStoreAdapter on the UI
 * thread. Other codes, JSON errors, failures and exceptions are reported through AppUtils dialogs.
 */
package com.eldatia.activity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.eldatia.activity.R;
import com.eldatia.activity.adapter.MarketStoreAdapter;
import com.eldatia.activity.bean.MarketStoreBean;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketActivity extends BaseActivity {

    /**
     * Held so the anonymous callback can pass this activity to dialogs and to runOnUiThread.
     */
    private Activity hostActivity;
    private ListView storeListView;
    /**
     * Parsed stores; each successful response appends to this list, and the adapter is rebuilt
     * over it.
     */
    private List<MarketStoreBean> stores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        Logger2.getInstance().logScreen("MarketActivity");

        hostActivity = this;

        loadStores();

    }

    private void loadStores() {
        // The list view is looked up before the request starts, so it is set by the time the
        // callback binds the adapter.
        storeListView = (ListView) findViewById(R.id.lv_store);
        MyAlert.openDialogLoading(hostActivity, true);

        // The endpoint path is appended to AppConfig.SERVER_URL, and the response is handed to
        // storeListCallback.
        RequestUtils.getInstance().getRequest(AppConfig.SERVER_URL + "/appstoredevice/appStoreDeviceList", storeListCallback);
    }

    JsonCallback storeListCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The loading dialog is closed before parsing, so it goes away on both the 200 branch
            // and the error-code branch.
            MyAlert.openDialogLoading(hostActivity, false);
            try {
                // Only a code of 200 is treated as success; any other code goes to the
                // server-error dialog with the server's message.
                if (jsonObject != null && jsonObject.getInt("code") == 200) {
                    //请求成功
                    JSONArray storeJsonArray = jsonObject.getJSONArray("data");
                    if(stores == null) {
                        stores = new ArrayList<>();
                    }
                    // Each element must carry all seven string fields. A missing key makes
                    // getString throw JSONException, which stops the loop and skips binding the
                    // adapter, but stores already appended stay in the list.
                    for (int i = 0; i < storeJsonArray.length(); i++) {
                        MarketStoreBean tempStore = new MarketStoreBean();
                        JSONObject storeJsonObject = (JSONObject) storeJsonArray.get(i);
                        tempStore.setStoreName(storeJsonObject.getString("storeName"));
                        tempStore.setStorePrice(storeJsonObject.getString("storePrice"));
                        tempStore.setStoreDesc(storeJsonObject.getString("storeDesc"));
                        tempStore.setStoreContent(storeJsonObject.getString("storeContent"));
                        tempStore.setImageUrl(storeJsonObject.getString("imgUrl"));
                        tempStore.setSelUrl(storeJsonObject.getString("sellUrl"));
                        tempStore.setCreateTime(storeJsonObject.getString("createTime"));
                        stores.add(tempStore);
                    }

                    // Adapter creation and setAdapter are posted to the UI thread because view
                    // changes must happen there.
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MarketStoreAdapter marketStoreAdapter = new MarketStoreAdapter(hostActivity, stores);
                            storeListView.setAdapter(marketStoreAdapter);
                        }
                    });

                } else {
                    AppUtils.getInstance().showErrorDialog(hostActivity, jsonObject.getInt("code"), jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON is shown to the user as a message dialog with the exception text.
                AppUtils.getInstance().showMessageDialog(hostActivity, e.getMessage());
            }
        }

        @Override
        public void onFailure(String error) {
            // Transport failures go through showLoadingAlert, while onException below uses
            // showMessageDialog.
            AppUtils.getInstance().showLoadingAlert(hostActivity, error);
        }

        @Override
        public void onException(String error) {
            AppUtils.getInstance().showMessageDialog(hostActivity, error);
        }
    };

}
