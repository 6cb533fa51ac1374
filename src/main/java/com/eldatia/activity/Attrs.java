package com.eldatia.activity;

/** View ids that BleScanDialog looks up in R.layout.dialog_ble, and the styleables of the custom views. */
public final class Attrs {
    public static final class Styleable {
        public static final int[] TimingButton = R.styleable.TimingButton;
        public static final int[] ChartBar = R.styleable.ChartBar;
    }


    public static final class ViewIds {
        public static final int ib_refresh = R.id.ib_refresh;
        public static final int close = R.id.close;
        public static final int lv_bt_list = R.id.lv_bt_list;
    }
}
