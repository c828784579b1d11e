/*
 * Wraps a server response whose payload sits in dat. ServerData carries a single app in appdata
 * and a page of apps in applist, with the page number, page size and update time.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;

public class AppEntityWrapper extends BaseEntity {

    /**
     * A non-static inner class, so each instance belongs to an enclosing wrapper. applist starts
     * empty and is null only if a caller sets null.
     */
    public class ServerData {
        private AppEntity appdata;
        private long updatetime;
        private int page;
        private int limit;
        private ArrayList<AppEntity> applist = new ArrayList<AppEntity>();

        public AppEntity getAppdata() {
            return appdata;
        }

        public void setAppdata(AppEntity appdata) {
            this.appdata = appdata;
        }

        public long getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(long updatetime) {
            this.updatetime = updatetime;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public ArrayList<AppEntity> getApplist() {
            return applist;
        }

        public void setApplist(ArrayList<AppEntity> applist) {
            this.applist = applist;
        }

    }

    private ServerData dat;

    public ServerData getDat() {
        return dat;
    }

    public void setDat(ServerData dat) {
        this.dat = dat;
    }
}
