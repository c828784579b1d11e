/*
 * Holds a list of ActEntity items, starting empty; the setter replaces the whole list.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;
import java.util.List;

public class ActEntityWrapper  extends BaseEntity{
    private List<ActEntity> list = new ArrayList<ActEntity>();

    public List<ActEntity> getList() {
        return list;
    }

    public void setList(List<ActEntity> list) {
        this.list = list;
    }
}
