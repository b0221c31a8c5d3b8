/*
 * Shows a bottom sheet with three font-size buttons, sends the chosen size to the server, and
 * tells the listener only once the server accepts it. show() builds a new AlertDialog whenever
 * none is showing and keeps it in the dialog field. onClick uses that field to dismiss, so it
 * expects show() to have run first. Small maps to 1, medium to 2 and big to 3.
 */
package com.obvovik.news.libs.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivonia.app.util.ToastUtil;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.util.SystemUtils;
import com.obvovik.news.libs.R;

import org.json.JSONObject;

public class FontSizeDialog implements View.OnClickListener {
    private AlertDialog dialog = null;
    private final Activity activity;
    private FontSizeListener listener;

    public FontSizeDialog(Activity activity, FontSizeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // A second call while the sheet is visible does nothing, which stops two sheets from
        // stacking.
        if (dialog == null || !dialog.isShowing()) {
            final AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_TRADITIONAL).create();
            FontSizeDialog.this.dialog = dialog;

            dialog.setCanceledOnTouchOutside(true);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View vDialog = inflater.inflate(R.layout.dialog_font, null);

            vDialog.findViewById(R.id.big).setOnClickListener(this);
            vDialog.findViewById(R.id.medium).setOnClickListener(this);
            vDialog.findViewById(R.id.small).setOnClickListener(this);
            dialog.getWindow().setWindowAnimations(R.style.sheetstyle);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // the content view and its size are set after show()
            dialog.setContentView(vDialog, new ViewGroup.LayoutParams(SystemUtils.getScreenWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
//(小号：1,中号：2,大号：3)

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        int selectedFontSize;
        if (id == R.id.big) {
            selectedFontSize = 3;
        } else if (id == R.id.medium) {
            selectedFontSize = 2;
        } else if (id == R.id.small) {
            selectedFontSize = 1;
        } else {
            // A click from any other view just closes the sheet and sends no request.
            dialog.dismiss();
            return;
        }

        RequestParams params = new RequestParams();
        params.putInt("fontsize", selectedFontSize);

        // The anonymous callback needs a final copy of the size. For example, tapping medium sends
        // fontsize 2 and later passes 2 to the listener.
        final int selectedFontSizeFinal = selectedFontSize;
        HttpClient.postSigned("my/updateprofile", params, new ResponseCallback() {
            @Override
            public void onDataObject(JSONObject dataObject) {

                if (listener != null) {
                    listener.onFontSizeSelected(selectedFontSizeFinal);
                }
            }

            @Override
            protected boolean shouldShowError() {
                return false;
            }

            @Override
            public void onError() {
                ToastUtil.showCenter("设置失败");
            }

            @Override
            public void onFinished() {
                // The null check covers the case where show() never set the field.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    public interface FontSizeListener {
        void onFontSizeSelected(int size);
    }
}
