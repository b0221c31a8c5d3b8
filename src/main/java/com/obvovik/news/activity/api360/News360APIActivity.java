/*
 * Screen for exercising the news API with two buttons. requestToken gathers app, device and screen
 * details, signs them with signParams and, on success, keeps the returned access token in a field.
 * requestChannelList sends that token together with feed options and the code from getNetworkType.
 * The list request relies on an earlier successful token request, since the field stays null until
 * then. Both requests report their outcome by toast, and on failure they show the errno and
 * message kept by ApiResponseCallback.
 */
package com.obvovik.news.activity.api360;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.SessionUtil;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.common.NotificationHelper;
import com.brivonia.http.RequestParams;
import com.brivonia.network.ConnectType;
import com.brivonia.network.NetworkUtils;
import com.brivonia.network.PhoneNetType;
import com.brivonia.util.AppUtils;
import com.brivonia.util.SystemUtils;
import com.obvovik.news.R;
import com.obvovik.news.libs.common.DeviceInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class News360APIActivity extends Activity {
    /**
     * Written only by the token success callback and read by requestChannelList.
     */
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news360_api);
        findViewById(R.id.getToken).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestToken();
            }
        });
        findViewById(R.id.getList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChannelList();
            }
        });
        // Posts a notification every time the screen is created, apart from the two requests.
        NotificationHelper.show(this, "推送", "tuisong", R.drawable.umeng_push_notification_default_small_icon, null, null);
    }

    public void requestToken() {
        RequestParams params = new RequestParams();
        // Seconds since the epoch, not milliseconds; signParams reads this value back.
        params.putLong("ts", System.currentTimeMillis() / 1000);
        params.putString("rn", ApiUtils.generateAppId());
        params.putString("ap", "YOUR_APP_ID");
        params.putString("sign", "YOUR_APP_KEY");
        params.putString("pn", AppUtils.getAppPackageName());
        params.putString("os", "android");
        params.putString("ov", Build.VERSION.RELEASE);
        params.putString("dm", Build.MODEL);
        // Adds the hashed device identifier as "u"; ApiUtils picks its source by priority.
        ApiUtils.addDeviceId(params);
        params.putString("version", AppUtils.getVersionName(AppContextHolder.getInstance().getContext()));
        String market = DeviceInfo.getChannel();
        // A null or empty channel is sent as "debug".
        params.putString("market", TextUtils.isEmpty(market) ? "debug" : market);
        params.putInt("oa", Build.VERSION.SDK_INT);
        params.putString("sr", SystemUtils.getScreenWidth() + "x" + SystemUtils.getScreenHeight());
        params.putString("ma", DeviceInfo.getMacAddress());
        params.putString("ln", "zh-cn");
        params.putString("cn", SystemUtils.getSimOperatorName());
        // The signature has to be added last, because signParams reads ts, rn, ap and pn from
        // these same params. If SHA1 is unavailable, chc is null.
        params.putString("chc", signParams(params));

        ApiClient.request("access_token", params, new ApiResponseCallback() {
            @Override
            public void onJsonObject(JSONObject data) {
                accessToken = data.optString("access_token");
                ToastUtil.showCenter("获取token成功");
            }

            @Override
            public void onRequestFailed() {
                ToastUtil.showCenter("获取token失败 " + getErrno() + ":" + getErrorMsg());
            }
        });
    }

    public void requestChannelList() {
        RequestParams params = new RequestParams();
        ApiUtils.addDeviceId(params);
        params.putString("n", "10");
        params.putString("sign", "YOUR_APP_KEY");
        // Null until requestToken has succeeded.
        params.putString("access_token", accessToken);
        params.putString("c", "youlike");
        params.putString("callback", "isCallBack");
        params.putString("f", "json");
        params.putString("action", "1");
        params.putString("fst", "");
        params.putString("version", AppUtils.getVersionName(AppContextHolder.getInstance().getContext()));
        params.putString("device", "0");
        params.putString("sv", "1");
        params.putString("net", getNetworkType());
        params.putString("scene", "");
        params.putString("sub_scene", "");
        params.putString("usid", SessionUtil.getSessionId());
        String market = DeviceInfo.getChannel();
        params.putString("market", TextUtils.isEmpty(market) ? "debug" : market);

        ApiClient.request("list", params, new ApiResponseCallback() {
            @Override
            public void onJsonObject(JSONObject data) {
                ToastUtil.showCenter("获取列表数据成功");
            }

            @Override
            public void onRequestFailed() {
                ToastUtil.showCenter("获取列表数据失败 " + getErrno() + ":" + getErrorMsg());
            }
        });
    }

    /**
     * Maps the connection to a code: mobile 2G, 3G and 4G give "1", "2" and "3", and Wi-Fi gives
     * "4". Any other mobile generation and every other connection type fall through to "5".
     */
    public static String getNetworkType() {
        Context context = AppContextHolder.getInstance().getContext();
        ConnectType type = NetworkUtils.getConnectType(context);
        if (type == ConnectType.CONNECT_TYPE_MOBILE) {
            PhoneNetType networkType = NetworkUtils.getPhoneNetType(context);
            if (networkType == PhoneNetType.PHONE_NET_2G) { // 2G网络
                return "1";
            }

            if (networkType == PhoneNetType.PHONE_NET_3G) { // 3G网络
                return "2";
            }

            if (networkType == PhoneNetType.PHONE_NET_4G) {
                return "3";
            }
        } else if (type == ConnectType.CONNECT_TYPE_WIFI) {
            return "4"; // wifi网络
        }

        return "5"; // 其他网络
    }

    //ts+rn+ap+appkey+pn+secretkey
    public static String signParams(RequestParams params) {
        // Fields are joined in a fixed order, so changing the order or any one value changes the
        // signature.
        String source = params.getString("ts") + params.getString("rn") + params.getString("ap")
                + "YOUR_APP_KEY" + params.getString("pn") + "YOUR_SECRET_KEY";
        MessageDigest sha1 = null;
        try {
            sha1 = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset.
            sha1.update(source.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The caller then stores a null signature.
            return null;
        }

        byte[] md = sha1.digest();
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        int len = md.length;
        StringBuilder sb = new StringBuilder(len * 2);
        // Each digest byte becomes two lowercase hex characters, so a 20-byte SHA1 digest gives 40
        // characters. The & 0xf after the shift strips sign extension: byte 0xAB is -85, >> 4
        // gives -6, & 0xf turns that into 10 ('a'), and the low nibble gives 11 ('b').
        for (int i = 0; i < len; i++) {
            byte byte0 = md[i];
            sb.append(hexDigits[byte0 >> 4 & 0xf]);
            sb.append(hexDigits[byte0 & 0xf]);
        }

        return sb.toString();
    }
}
