// Stand-in for FlycoTabLayout's tab listener (not the real library).
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
