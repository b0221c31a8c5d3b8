/*
 * Reuses the login flow with a registration layout and changes only the step after a successful
 * login. A returning user simply finishes the activity. A first-time user sees the registered
 * panel instead, and the login button becomes a button that opens the packet screen with request
 * code 106.
 */
package com.obvovik.news.libs.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.packet.PacketLauncher;
import com.obvovik.news.libs.common.Session;

public class RegisterFragment extends LoginFragment {

    private View registContent;
    private View registedContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_register;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registContent = view.findViewById(R.id.regist_content);
        registedContent = view.findViewById(R.id.registed_content);
    }

    @Override
    public void returnToCaller() {
        // Unlike the base version, no caller task intent is relaunched and no result is set here.
        if (!Session.user.is_first) {
            getActivity().finish();
        } else {
            registContent.setVisibility(View.GONE);
            registedContent.setVisibility(View.VISIBLE);

            // The same button that submitted the login gets a new listener, so any further tap
            // opens the packet screen instead of logging in again.
            TextView loginButton = (TextView) getView().findViewById(R.id.login);
            loginButton.setText("前往领取");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PacketLauncher.startPacketForResult(getActivity(), 106);
                    getActivity().finish();
                }
            });
        }
    }
}
