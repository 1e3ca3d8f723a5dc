package org.prineno.apps.dh.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red badge with white text, shown over the top right corner of its target view.
 */
public class PrineNoBadgeView extends TextView {

    public PrineNoBadgeView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        setGravity(Gravity.CENTER);
        // The minimum size is 8dp; at density 2.0 that is 16 px, so a one-character badge stays
        // round.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
    }

    /**
     * Puts the target in a FrameLayout in its place (unless its parent already is one) and the
     * badge over the target's top right corner.
     */
    public void setTargetView(View target) {
        // target must already have a parent. A parent that is not a FrameLayout keeps its slot but
        // gets a new FrameLayout in it.
        if (!(target.getParent() instanceof FrameLayout)) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            // The target is removed first because a view can have only one parent. The frame takes
            // the target's index and layout params, so the siblings keep their order and sizes.
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
            parent.addView(frame, index, params);
        }
        ((FrameLayout) target.getParent()).addView(this,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
