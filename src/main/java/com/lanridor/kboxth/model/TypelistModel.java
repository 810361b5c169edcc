/*
 * Holds the five lists of filter tabs. Each TabBean implements the tab library's CustomTabEntity,
 * so it can serve as a tab entry with its name as the title.
 */
package com.lanridor.kboxth.model;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.List;

/**
 * The five filter rows of the browse page; each entry is a tab titled by its name.
 */
public class TypelistModel {
    private List<TabBean> typelist;
    private List<TabBean> juqinglist;
    private List<TabBean> yearlist;
    private List<TabBean> timelist;
    private List<TabBean> statelist;

    public List<TabBean> getTypelist() {
        return typelist;
    }

    public List<TabBean> getJuqinglist() {
        return juqinglist;
    }

    public List<TabBean> getYearlist() {
        return yearlist;
    }

    public List<TabBean> getTimelist() {
        return timelist;
    }

    public List<TabBean> getStatelist() {
        return statelist;
    }

    public static class TabBean implements CustomTabEntity {
        private int id;
        private String name;

        /**
         * id and name are kept apart, so the shown title can differ from the value kept for a tab.
         */
        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getTabTitle() {
            return name;
        }
    }
}
