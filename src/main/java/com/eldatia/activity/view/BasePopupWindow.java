package com.eldatia.activity.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹窗基类
 */

public abstract class BasePopupWindow {
    protected Context context;
    protected PopupWindow popupWindow;
    protected View contentView;

    /**
     * 构造函数
     * @param context 上下文环境
     * @param layoutId 布局ID
     * @param width 弹窗宽度
     * @param height 弹窗高度
     */
    public BasePopupWindow(Context context, int layoutId, int width, int height) {

        // initView and initListeners run before popupWindow is created, so subclasses must not use
        // it there. Subclass field initializers also have not run yet, because this is still the
        // superclass constructor.
        this.context = context;

        // 初始化布局
        this.contentView = LayoutInflater.from(context).
                inflate(layoutId, null, false);

        // 初始化组件
        initView();

        // 初始化事件监听器
        initListeners();

        // 创建PopupWindow对象
        this.popupWindow = new PopupWindow(contentView, width, height, true);

        // 设置PopupWindow属性
        initPopupWindow();
    }


    /**
     * 初始化组件
     */
    protected abstract void initView();

    /**
     * 初始化事件监听
     */
    protected abstract void initListeners();

    /**
     * 获取布局文件
     * @return 布局View
     */
    public View getContentView() {
        return this.contentView;
    }

    /**
     * 获取PopupWindow对象
     * @return PopupWindow
     */
    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    /**
     * 设置PopupWindow属性
     */
    protected void initPopupWindow() {
        // A transparent, non-null background is set together with outside touch so a tap outside
        // the window dismisses it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.popupWindow.setBackgroundDrawable(dw);  // 设置背景
        this.popupWindow.setOutsideTouchable(true); //设置点击边缘可取消
        this.popupWindow.setTouchable(true); // 设置可触摸
    }


    /**
     * 显示弹窗
     * @param parent 窗口父容器
     * @param gravity 对齐方式
     * @param x X轴坐标
     * @param y Y轴坐标
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        this.popupWindow.showAtLocation(parent, gravity, x, y);
    }

}
