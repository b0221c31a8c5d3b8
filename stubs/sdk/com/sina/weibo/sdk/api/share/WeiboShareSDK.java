// Stand-in for the Sina Weibo SDK's WeiboShareSDK: Weibo is not present, so a share is answered as cancelled on the main thread.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            /** Only the Weibo app sends answers, so no intent carries one. */
            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            /** The answer goes to the sending activity when it takes Weibo answers, as the Weibo app's would. */
            @Override
            public void sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
                if (activity instanceof IWeiboHandler.Response) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BaseResponse response = new BaseResponse();
                            response.errCode = WBConstants.ErrorCode.ERR_CANCEL;
                            response.errMsg = "Weibo is not installed";
                            ((IWeiboHandler.Response) activity).onResponse(response);
                        }
                    });
                }
            }

            @Override
            public void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                    String token, final WeiboAuthListener listener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel();
                    }
                });
            }
        };
    }
}
