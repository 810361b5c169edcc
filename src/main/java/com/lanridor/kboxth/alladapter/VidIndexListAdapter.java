package com.lanridor.kboxth.alladapter;

import android.app.Activity;

import com.lanridor.kboxth.model.HomeInfoModel;

import java.util.ArrayList;

/**
 * Browse and search grid: the same video cells; a tap opens VidInfoActivity.
 */
public final class VidIndexListAdapter extends VidListAdapter {
    public VidIndexListAdapter(Activity activity, ArrayList<HomeInfoModel.InfoBean.HjVideoBean> videos, int mode) {
        super(activity, videos, mode);
    }
}
