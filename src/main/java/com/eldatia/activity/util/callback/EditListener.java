/*
 * Callback that hands edited text back together with the TextView meant to show it.
 */
package com.eldatia.activity.util.callback;

import android.widget.TextView;

public interface EditListener {

     void sendEditResult(TextView tvShow,String txtEdit);
}
