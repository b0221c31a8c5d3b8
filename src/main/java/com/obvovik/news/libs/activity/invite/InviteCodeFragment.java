/*
 * Shows the invite QR code tab: it loads the session user's QR image and wires two buttons. The
 * share-link button reports an event, warns through showParamError and opens the share screen with
 * the user's share data; the rules button reports an event and shows the reward dialog.
 */
package com.obvovik.news.libs.activity.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.analytics.EventReporter;
import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.share.SharePlatform;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.util.AppContext;
import com.brivonia.util.ImageLoadHelper;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.home.PersonalBaseFragment;
import com.obvovik.news.libs.dialog.InviteRewordDialog;
import com.obvovik.news.libs.common.Session;

public class InviteCodeFragment extends PersonalBaseFragment implements View.OnClickListener {
    private TextView shareLink;
    private TextView rewardButton;
    private InviteRewordDialog rewardDialog;
    private ImageView qrCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shareLink = findChildView(R.id.share_link);
        rewardButton = findChildView(R.id.reward);
        qrCode = findChildView(R.id.code);
        shareLink.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        // Runs before Session.user is read, so the check below works on whatever session this call
        // restores.
        AccountHelper.restoreSession();
        // With no user or no qr_image, the image view is left as the layout defines it.
        if(Session.user != null && Session.user.qr_image != null){
            ImageLoadHelper.loadSourceImage(getActivity(), qrCode,Session.user.qr_image );
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_link) {
            EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                    "center_invite_qrcode_share_link");
            // This only shows a toast. The share activity below is started whenever there is a
            // share to start.
            showParamError();
            if (Session.user != null && Session.user.share != null)
                ShareHelper.startShareActivity(getActivity(), Session.user.share, SharePlatform.NONE);
        } else if (id == R.id.reward) {
            EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                    "center_invite_qrcode_rule");
            // Created lazily and reused until the cancel listener below nulls it, after which the
            // next tap builds a new dialog; the listener is reattached on every tap.
            if (rewardDialog == null)
                rewardDialog = new InviteRewordDialog(getActivity());
            rewardDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rewardDialog != null) {
                        rewardDialog.dismiss();
                        rewardDialog = null;
                    }
                }
            });
            rewardDialog.show();
            // Set after show so that tapping outside also closes the dialog; that path does not
            // clear rewardDialog, so the same instance is shown on the next tap.
            rewardDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Only warns: it returns nothing and does not stop the caller. The toast appears when the
     * account is not logged in, or when the session user or its share data is missing.
     */
    private void showParamError() {
        if (!AccountHelper.isLoggedIn() || Session.user == null
                || Session.user.share == null) {
            ToastUtil.showCenter("参数错误，请重新登录");
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the listeners set in onViewCreated before the base teardown runs.
        shareLink.setOnClickListener(null);
        rewardButton.setOnClickListener(null);
        super.onDestroy();
    }
}
