/*
 * Stand-in for the LemonBubble library, which no registry here serves: only what the app calls.
 * Shows a bubble over the activity's content for the given time: the icon mark (a tick or a
 * cross) in the icon colour, left of or above the title in its colour and size, on a white
 * rounded card at the top or in the centre.
 */
package net.lemonsoft.lemonbubble;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lemonsoft.lemonbubble.enums.LemonBubbleLayoutStyle;
import net.lemonsoft.lemonbubble.enums.LemonBubbleLocationStyle;

public class LemonBubble {

    public static LemonBubbleInfo getRightBubbleInfo() {
        return new LemonBubbleInfo("\u2714");
    }

    public static LemonBubbleInfo getErrorBubbleInfo() {
        return new LemonBubbleInfo("\u2716");
    }

    public static void showBubbleInfo(Activity activity, LemonBubbleInfo info, int durationMillis) {
        float density = activity.getResources().getDisplayMetrics().density;
        final FrameLayout content = activity.findViewById(android.R.id.content);

        final LinearLayout bubble = new LinearLayout(activity);
        bubble.setOrientation(info.layoutStyle == LemonBubbleLayoutStyle.ICON_LEFT_TITLE_RIGHT
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        bubble.setGravity(Gravity.CENTER);
        int padding = (int) (10 * density);
        bubble.setPadding(padding, padding, padding, padding);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(8 * density);
        bubble.setBackground(card);

        TextView icon = new TextView(activity);
        icon.setText(info.iconMark);
        icon.setTextColor(info.iconColor);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, info.titleFontSize + 4);
        icon.setPadding(padding / 2, 0, padding / 2, 0);
        bubble.addView(icon);

        TextView title = new TextView(activity);
        title.setText(info.title);
        title.setTextColor(info.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, info.titleFontSize);
        bubble.addView(title);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                info.bubbleWidth > 0 ? (int) (info.bubbleWidth * density) : ViewGroup.LayoutParams.WRAP_CONTENT,
                info.bubbleHeight > 0 ? (int) (info.bubbleHeight * density) : ViewGroup.LayoutParams.WRAP_CONTENT,
                info.locationStyle == LemonBubbleLocationStyle.TOP
                        ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        params.topMargin = (int) (info.proportionOfDeviation * content.getHeight());
        content.addView(bubble, params);
        bubble.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(bubble);
            }
        }, durationMillis);
    }
}
