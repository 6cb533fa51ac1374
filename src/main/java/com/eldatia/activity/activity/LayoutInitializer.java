/*
 * Declares the four setup hooks that SplashBaseActivity's onCreate calls, in this order.
 */
package com.eldatia.activity.activity;

public interface LayoutInitializer {
  int getLayout();
  void initView();
  void initData();
  void initListener();
}
