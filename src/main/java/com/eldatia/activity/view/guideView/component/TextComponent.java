/*
 * Builds a new TextView on each getView call, in the inflater's context, backed by a
 * GradientDrawable of the stored shape with a white stroke. Every dp size is multiplied by the
 * display density, and oval bubbles get twice the padding of rectangles.
 */
package com.eldatia.activity.view.guideView.component;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eldatia.activity.view.guideView.Component;

/** A guide hint: white text in an outlined bubble of the given GradientDrawable shape. */
public class TextComponent implements Component {
    private final String text;
    private final int shape;
    private final float cornerDp;

    public TextComponent(String text, int shape, float cornerDp) {
        this.text = text;
        this.shape = shape;
        this.cornerDp = cornerDp;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        TextView view = new TextView(inflater.getContext());
        float dp = view.getResources().getDisplayMetrics().density;
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(shape);
        // The corner radius only rounds RECTANGLE shapes; 12dp at density 3 is 36px, and 0 keeps
        // square corners.
        bubble.setCornerRadius(cornerDp * dp);
        bubble.setStroke((int) (1.5f * dp), Color.WHITE);
        view.setBackground(bubble);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        // Example at density 2: an oval gets 48px padding per side, a rectangle 24px.
        int pad = (int) ((shape == GradientDrawable.OVAL ? 24 : 12) * dp);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
