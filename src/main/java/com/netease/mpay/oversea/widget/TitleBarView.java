/*
 * Builds the bar in code: a text button on the left and a title that takes the remaining width,
 * both white on the title-bar color. setReturnStyle only changes the button's label, and the
 * setTitle that takes a listener also wires the button's click.
 */
package com.netease.mpay.oversea.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.R;

/**
 * Title bar of the SDK pages: a back or close button on the left and the page title.
 */
public class TitleBarView extends LinearLayout {
    public enum ReturnStyle {
        BACK, CLOSE
    }

    private final TextView back;
    private final TextView title;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.netease_mpay_oversea__background_color_title_bar);
        back = new TextView(context);
        back.setTextColor(getResources().getColor(R.color.netease_mpay_oversea__font_color_white));
        // Padding is in raw pixels, not dp, so its visual size changes with screen density.
        back.setPadding(24, 12, 24, 12);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        title.setTextColor(getResources().getColor(R.color.netease_mpay_oversea__font_color_white));
        title.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all the space left after the button, so its
        // centred text is centred in that space, not across the whole bar.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // New bars show Back until a caller picks CLOSE.
        setReturnStyle(ReturnStyle.BACK);
    }

    public void setReturnStyle(ReturnStyle style) {
        back.setText(style == ReturnStyle.CLOSE ? "Close" : "Back");
    }

    public void setTitle(WidgetHelper.ViewClickListener onBack, String text) {
        // The debounced listener type means quick double taps on back fire once.
        back.setOnClickListener(onBack);
        setTitle(text);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
}
