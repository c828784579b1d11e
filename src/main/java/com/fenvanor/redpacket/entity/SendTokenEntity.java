/*
 * Serializable holder for a single int named expired; it does not extend BaseEntity.
 */
package com.fenvanor.redpacket.entity;

import java.io.Serializable;

/**
 * Token
 */
public class SendTokenEntity implements Serializable {
    private int expired;

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }
}
