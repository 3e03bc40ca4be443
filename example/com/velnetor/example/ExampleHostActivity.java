package com.velnetor.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velnetor.ewalletlib.JrmfEWalletClient;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.tools.JrmfClient;

/**
 * The host app's part: set the library up, open the wallet, hand the device data on. A real host
 * has its own partner id and server; here they come from the intent.
 */
public class ExampleHostActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String serverUrl = intent.getStringExtra("baseUrl");
        JrmfClient.init(intent.getStringExtra("partnerId"), serverUrl);
        JrmfClient.setCollectUrl(serverUrl + "api/v1/mobileDate/collectData.shtml");
        JrmfEWalletClient.intentWalletfirm(this, intent.getStringExtra("userId"), intent.getStringExtra("thirdToken"));
        HttpManager.init(this);
    }
}
