/*
 * Reuses HomeInfoModel's HjVideoBean for the videos of one page in the list ty, so the same grid
 * adapter can show home, browse, favourite and history lists.
 */
package com.lanridor.kboxth.model;

import java.util.List;

/**
 * One page of videos (type filter, search, favourites, history).
 */
public class TypeVideoListModel {
    private int code;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private List<HomeInfoModel.InfoBean.HjVideoBean> ty;

        public List<HomeInfoModel.InfoBean.HjVideoBean> getTy() {
            return ty;
        }
    }
}
