// Stand-in for the Sohu Changyan comment SDK's CallBack: result of setting the account.
package com.sohu.cyan.android.sdk.api;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CallBack {

    void success();

    void error(CyanException e);
}
