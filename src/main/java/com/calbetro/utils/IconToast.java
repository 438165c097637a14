/*
 * Shows a toast whose custom layout pairs a message with an icon picked by severity. Each static
 * helper creates an instance, and the private constructor shows it at once, so callers never hold
 * a reference. The helpers differ only in severity, in whether the text comes from a string
 * resource or is passed in, and in short or long duration.
 */
package com.calbetro.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetro.safebox.R;

public final class IconToast extends Toast {

    /**
     * The only helper with a fixed message; it uses the long duration.
     */
    public static void showFileCreated(Context context) {
        new IconToast(context, ATTENTION_INFO, context.getResources()
                .getString(R.string.file_successfully_created), Toast.LENGTH_LONG);
    }

    public static void showInfo(Context context, int textRes) {
        new IconToast(context, ATTENTION_INFO, context.getResources().getString(textRes),
                Toast.LENGTH_SHORT);
    }

    public static void showInfoMessage(Context context, String text) {
        new IconToast(context, ATTENTION_INFO, text, Toast.LENGTH_SHORT);
    }

    public static void showWarning(Context context, int textRes) {
        new IconToast(context, ATTENTION_WARNING, context.getResources().getString(textRes),
                Toast.LENGTH_SHORT);
    }

    public static void showErrorMessage(Context context, String text) {
        new IconToast(context, ATTENTION_ERROR, text, Toast.LENGTH_SHORT);
    }

    public static void showError(Context context, int textRes) {
        new IconToast(context, ATTENTION_ERROR, context.getResources().getString(textRes),
                Toast.LENGTH_SHORT);
    }

    public static void showErrorMessageLong(Context context, String text) {
        new IconToast(context, ATTENTION_ERROR, text, Toast.LENGTH_LONG);
    }

    public static void showErrorLong(Context context, int textRes) {
        new IconToast(context, ATTENTION_ERROR, context.getResources().getString(textRes),
                Toast.LENGTH_LONG);
    }

    /**
     * Severity codes that the constructor compares type against to pick the icon.
     */
    public static final int ATTENTION_WARNING = 2;
    public static final int ATTENTION_INFO    = 3;
    public static final int ATTENTION_ERROR   = 1;

    private IconToast(Context context, int type, String text, int duration) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast, null);

        ImageView image = (ImageView) layout.findViewById(R.id.toast_icon);
        TextView title = (TextView) layout.findViewById(R.id.toast_title);
        title.setText(text);
        // A type outside these three constants leaves whatever image the toast layout already has.
        if (type == ATTENTION_ERROR) image.setImageResource(R.drawable.ic_dialog_exclamation_circle_red);
        else if (type == ATTENTION_WARNING) image.setImageResource(R.drawable.ic_dialog_warning_triangle_magenta);
        else if (type == ATTENTION_INFO) image.setImageResource(R.drawable.ic_dialog_info_balloon_green);

        // Placed at the top centre, 25 pixels below the top edge.
        super.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 25);
        super.setView(layout);
        super.setDuration(duration);

        super.show();
    }
}
