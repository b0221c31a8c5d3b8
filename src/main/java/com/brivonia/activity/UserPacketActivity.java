/*
 * Shows a full-screen packet layout to a new user and closes on any tap. Tapping the claim image
 * first opens RegisterActivity when no account is logged in, then finishes. Tapping the parent
 * view just finishes. Because isAnimated returns true, BaseActivity keeps the window's own enter
 * transition.
 */
package com.brivonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.account.RegisterActivity;
import com.obvovik.news.libs.activity.base.BaseActivity;

public class UserPacketActivity extends BaseActivity {

    private ImageView packetImage;
    private ImageView claimButton;
    private View parentView;

    /**
     * Returning true makes BaseActivity.onCreate skip overridePendingTransition(0, 0), so the
     * opening animation plays.
     */
    @Override
    protected boolean isAnimated() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With flag true the framework setContentView is called directly, so this layout is shown
        // without BaseActivity's shared action bar wrapper.
        setContentViewFlagged(R.layout.packet_activity_new_user, true);

        packetImage = (ImageView) findViewById(R.id.packet);
        claimButton = (ImageView) findViewById(R.id.get_packet);
        parentView = findViewById(R.id.parent);

        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountHelper.isLoggedIn()) {
                    startActivity(new Intent(UserPacketActivity.this, RegisterActivity.class));
                }

                // finish runs in both cases and after startActivity, so the packet screen does not
                // stay on the back stack under the register screen.
                finish();
            }
        });

        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 closes this screen; any other result is just passed to super.
        if (requestCode == 1001) {
            finish();
        }
    }

}
