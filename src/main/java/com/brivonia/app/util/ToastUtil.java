/*
 * Shows toasts through the app context or a given context, either as plain text at the center or
 * bottom, or as custom inflated layouts that show icons or point amounts. Each show first cancels
 * the last stored text toast, so a new message replaces the previous one rather than queuing
 * behind it. Custom layouts all go through showViewToast, which centers them without an offset.
 */
package com.brivonia.app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.util.log.LogUtil;
import com.obvovik.news.libs.R;

public class ToastUtil {
	/**
	 * The most recent text toast, kept only so the next show can cancel it.
	 */
	private static Toast toast = null;
	
	public static void showIfEnabled(String message){
		// Shown only while LogUtil logging is switched on, so these messages stay hidden by
		// default.
		if(LogUtil.isEnabled()){
			showBottom(message);
		}
	}
	
	/**
	 * Resolves the string id through the app context, then shows it centered.
	 */
	public static void showResource(int resId) {
		showCenter(AppContextHolder.getInstance().getContext()
				.getString(resId));
	}

	public static void showCenter(String message) {
		showToast(message, Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	public static void showBottom(String message) {
		showToast(message, Toast.LENGTH_SHORT, Gravity.BOTTOM);
	}

	public static void showLong(String message) {
		showToast(message, Toast.LENGTH_LONG, Gravity.BOTTOM);
	}

	private static void showToast(String message, int duration, int gravity) {
		cancelToast();
		toast = Toast.makeText(AppContextHolder.getInstance().getContext(), message, duration);
		// Shifts the toast 100 pixels on the y axis for both center and bottom gravity.
		toast.setGravity(gravity, 0, 100);
		toast.show();
	}

	private static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public static void showIconToast(Context context, String message, int iconRes) {
		// Inflated with no parent, so the toast window supplies the layout.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null, false);
		view.setTag("MyToast");
		ImageView iconView = (ImageView) view.findViewById(R.id.toast_icon);
		TextView textView = (TextView) view.findViewById(R.id.toast_txt);
		iconView.setImageResource(iconRes);
		textView.setText(message);
		showViewToast(context, view, Toast.LENGTH_SHORT);
	}

	public static void showPointToast(Context context, String point, String aftermessage){
		View view = LayoutInflater.from(context).inflate(R.layout.layout_give_point, null, false);
		view.setTag("MyToast");
		TextView textView = (TextView) view.findViewById(R.id.toast_txt);
		TextView textView_money = (TextView)view.findViewById(R.id.toast_money);
		textView.setText(point);
		// Prefixes the amount, so "5" shows as "+5".
		textView_money.setText("+"+aftermessage);
		showViewToast(context, view, Toast.LENGTH_SHORT);
	}
	public static void showLastPointToast(Context context, String message, String aftermessage){
		View view = LayoutInflater.from(context).inflate(R.layout.layout_last_point, null, false);
		view.setTag("MyToast");
		TextView textView = (TextView) view.findViewById(R.id.toast_txt);
		TextView textView_money = (TextView)view.findViewById(R.id.toast_money);
		textView.setText(message);
		textView_money.setText("+"+aftermessage);
		showViewToast(context, view, Toast.LENGTH_SHORT);
	}
	
	public static void showRegisterPointToast(Context context,String point){
		View view = LayoutInflater.from(context).inflate(R.layout.toast_register_point, null, false);
		view.setTag("MyToast");
		TextView textView_money = (TextView)view.findViewById(R.id.toast_money);
		textView_money.setText("+"+point);
		showViewToast(context, view, Toast.LENGTH_SHORT);
	}
	
	public static void showLoginToast(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_login_txt_layout, null, false);
		view.setTag("MyToast");
		// Uses the long duration, unlike the other layout toasts.
		showViewToast(context, view, Toast.LENGTH_LONG);
	}
	

	
	public static void showViewToast(Context context, View view, int duration) {
		cancelToast();
		// This toast lives in a local, so the field is cleared by cancelToast and stays null; a
		// later show won't cancel this one.
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
}
