package com.obvovik.news.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.share.ShareHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvovik.news.R;
import com.obvovik.news.libs.common.DeviceInfo;

/**
 * Receives results that the WeChat SDK sends back and relays successful ones inside the app. It
 * builds the API object with the configured app id, and hands both the launching intent and later
 * intents to the SDK, which calls onReq or onResp here. A successful response goes out as a local
 * "weixin_result" broadcast. The activity finishes after every response, whether or not it
 * succeeded.
 */
public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler{
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        wxApi = WXAPIFactory.createWXAPI(this, AppContextHolder.getInstance().getProvider()
                .getWeixinConfig().getAppId());
        wxApi.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Setting the intent first makes getIntent on the next line return this new intent rather
        // than the one that created the activity.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("WXEntryActivity","onReq: ");
    }


    @Override
    public void onResp(BaseResp baseResp) {
        Bundle bundle=new Bundle();
        baseResp.toBundle(bundle);
        // Any other error code sends nothing; the activity just closes.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent=new Intent("weixin_result");
            intent.putExtra("type", baseResp.getType());
            // Only an auth response carries a login code, so receivers read "code" only when
            // "type" is the auth command.
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp instanceof SendAuth.Resp) {
                intent.putExtra("code",((SendAuth.Resp)baseResp).code);
            }
            intent.putExtra("bundle", bundle);
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
            // The flag is cleared before the report, so one successful response reports the share
            // once, and later responses report nothing until the flag is set again.
            if (DeviceInfo.getPrefs().getBoolean("share_wx_point",false)) {
                DeviceInfo.getPrefs().edit().putBoolean("share_wx_point",false).apply();
                ShareHelper.reportShareAction("share");
            }
        }
        finish();

    }
}
