/*
 * Shows one-button popups built from the popup layout, each with a title, a message and an icon
 * chosen by attention type. Each static method builds an instance whose constructor creates, fills
 * and shows the dialog at once. Only the OK listener keeps that instance. The OK button dismisses
 * the dialog and then runs the optional ConfirmCallback.
 */
package com.calbetro.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetro.safebox.R;

public final class PopupDialogs {

	private PopupDialogs(Context context, int type, String title, String message, ConfirmCallback callback) {
		Dialog dialog = new Dialog(context, R.style.PopupDialog);
		dialog.setContentView(R.layout.popup);
		// Cancelable, so the back key closes the dialog without running the callback, which only
		// the OK button triggers.
		dialog.setCancelable(true);
		Button okButton = (Button)dialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new PopupOkListener(this, dialog, callback));
		// Set before show() so the opening uses the popup animation.
		dialog.getWindow().getAttributes().windowAnimations = R.style.PopupDialogAnimation;
		TextView textTitle = (TextView)dialog.findViewById(R.id.popup_title);
		textTitle.setText(title);
		ImageView imageView = (ImageView)dialog.findViewById(R.id.popup_icon);
		TextView textMessage = (TextView)dialog.findViewById(R.id.popup_message);
		textMessage.setText(message);
		// Any other type keeps the layout's own icon.
		if(type == IconToast.ATTENTION_ERROR)
			imageView.setImageResource(R.drawable.ic_dialog_exclamation_circle_red);
		else if(type == IconToast.ATTENTION_WARNING)
			imageView.setImageResource(R.drawable.ic_dialog_warning_triangle_magenta);
		else if(type == IconToast.ATTENTION_INFO)
			imageView.setImageResource(R.drawable.ic_dialog_info_balloon_green);
		dialog.show();
	}

	/**
	 * Warning and error shortcuts pass no callback, so OK only closes them.
	 */
	public static void showWarning(Context context, int message) {
		new PopupDialogs(context, IconToast.ATTENTION_WARNING, context.getResources().getString(R.string.warning), context.getResources().getString(message), null);
	}

	/**
	 * Title and message are string resource ids resolved against the context.
	 */
	public static void showAlert(Context context, int title, int message, ConfirmCallback callback) {
		new PopupDialogs(context, IconToast.ATTENTION_ERROR, context.getResources().getString(title), context.getResources().getString(message), callback);
	}

	public static void showInitialized(Context context, ConfirmCallback callback) {
		new PopupDialogs(context, IconToast.ATTENTION_INFO, context.getResources().getString(R.string.initialization_finished), context.getResources().getString(R.string.initialization_greetings), callback);
	}

	public static void showInfo(Context context, String title, String text, ConfirmCallback callback) {
		new PopupDialogs(context, IconToast.ATTENTION_INFO, title, text, callback);
	}

	public static void showError(Context context, int message) {
		new PopupDialogs(context, IconToast.ATTENTION_ERROR, context.getResources().getString(R.string.error), context.getResources().getString(message), null);
	}

	public static void showErrorMessage(Context context, String title, String text, ConfirmCallback callback) {
		new PopupDialogs(context, IconToast.ATTENTION_ERROR, title, text, callback);
	}
}
