// Stand-in for FlycoTabLayout's tab entry (not the real library).
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();
}
