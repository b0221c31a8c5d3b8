/*
 * Reuses LoginActivity's screen setup but hosts RegisterFragment as its content.
 */
package com.obvovik.news.libs.activity.account;

import android.support.v4.app.Fragment;

public class RegisterActivity extends LoginActivity {

    @Override
    protected Fragment createFragment() {
        return new RegisterFragment();
    }
}
