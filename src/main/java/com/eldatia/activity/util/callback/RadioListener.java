/*
 * Callback that hands a chosen radio item index back with the TextView that displays it.
 */
package com.eldatia.activity.util.callback;

import android.widget.TextView;

public interface RadioListener {

     void sendRadioResult(TextView tvShow,int radioItem);
}
