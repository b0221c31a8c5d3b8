/*
 * Shows a one-off tip as a dialog fragment, pinned to the top centre of the screen, with a layout
 * id and a vertical offset taken from its arguments. newInstance() fills the arguments, onCreate()
 * reads them, onCreateView() inflates the layout and onResume() positions the window. Tapping any
 * wired view dismisses it, and every dismissal posts an event on the app's event bus.
 */
package com.obvovik.news.libs.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brivonia.app.event.EventBus;
import com.brivonia.app.event.EventMessage;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.home.PersonalBaseFragment;

public class GuideTipDialog extends PersonalBaseFragment implements View.OnClickListener {
    private int top;
    private int layoutId;
    private View okButton;

    public GuideTipDialog() {
        super();
        getDialogConfig().setBackgroundColor(R.color.transparent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here. A fragment made with the no-arg constructor instead of
        // newInstance() would find them null at this point.
        layoutId = getArguments().getInt("layoutId", 0);
        top = getArguments().getInt("top", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // With TOP gravity, y is the pixel offset from the top of the screen; for example, top 200
        // places the dialog 200 px down.
        attributes.y = top;
        window.setAttributes(attributes);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A missing or non-positive layoutId falls back to a default tip layout.
        if (layoutId <= 0) {
            layoutId = R.layout.fragment_guide_tip3;
        }

        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any layout used must contain the confirm and image views. The ok view is optional and is
        // checked for null.
        view.findViewById(R.id.confirm).setOnClickListener(this);
        view.findViewById(R.id.image).setOnClickListener(this);
        okButton = view.findViewById(R.id.ok);
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public static GuideTipDialog newInstance(int layoutId, int top) {
        GuideTipDialog dialog = new GuideTipDialog();
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        args.putInt("top", top);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getInstance().post(new EventMessage(2, 111));
    }
}
