package com.eldatia.activity.util.callback;

/**
 * 选择共用接口
 */

public interface SelectListener {

    /**
     * Confirm and cancel are separate callbacks rather than one result flag.
     */
    void selectOk();//点击确认

    void selectCancel();//点击取消
}
