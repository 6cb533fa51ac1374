// Stand-in for Banner 1.4 (com.youth.banner): click on the shown page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
