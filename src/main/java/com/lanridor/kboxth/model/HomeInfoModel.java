/*
 * Holds the home page answer as private fields with getters only and no setters, so the values
 * come from the deserializer that fills those fields. Nothing initializes the lists, so any list
 * the answer lacks stays null and callers must check before iterating. HjVideoBean is reused
 * beyond the home page, by TypeVideoListModel and by VidListAdapter, so changing its fields
 * affects every video grid.
 */
package com.lanridor.kboxth.model;

import java.util.List;

/**
 * Home page answer: the banner strip and the six video sections.
 */
public class HomeInfoModel {
    private int code;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        /**
         * Each banner entry carries only an id and an image address (spic).
         */
        private List<BannerBean> banner;
        private List<HjVideoBean> newup;
        private List<HjVideoBean> top;
        private List<HjVideoBean> hhj;
        private List<HjVideoBean> hhy;
        private List<HjVideoBean> hhz;
        private List<HjVideoBean> hother;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public List<HjVideoBean> getNewup() {
            return newup;
        }

        public List<HjVideoBean> getTop() {
            return top;
        }

        public List<HjVideoBean> getHhj() {
            return hhj;
        }

        public List<HjVideoBean> getHhy() {
            return hhy;
        }

        public List<HjVideoBean> getHhz() {
            return hhz;
        }

        public List<HjVideoBean> getHother() {
            return hother;
        }

        public static class BannerBean {
            private int id;
            private String spic;

            public int getId() {
                return id;
            }

            public String getSpic() {
                return spic;
            }
        }

        /**
         * One video of a list: state 0 is finished, any other value the episode it is updated to.
         */
        public static class HjVideoBean {
            /**
             * Passed on as the videoid extra when a grid cell is tapped, and collected into
             * checkedIds in edit mode.
             */
            private int id;
            private String name;
            private String pic;
            private int state;
            private String tag;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public int getState() {
                return state;
            }

            public String getTag() {
                return tag;
            }
        }
    }
}
