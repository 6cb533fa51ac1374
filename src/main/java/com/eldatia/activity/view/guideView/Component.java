package com.eldatia.activity.view.guideView;

import android.view.LayoutInflater;
import android.view.View;

/** A view a guide shows next to its target (above it when the target is in the lower half). */
public interface Component {
    View getView(LayoutInflater inflater);
}
