/*
 * Holds a user's phone, promo code and share URL on top of the BaseEntity fields. One shared
 * instance lives in a static field, created on first use by getUserEntity and blanked by
 * clearUserInfo.
 */
package com.fenvanor.redpacket.entity;

/**
 * 用户信息
 */
public class UserEntity extends BaseEntity {
    private String phone;//手机号

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Shared instance; getUserEntity creates it on the first call and returns the same object
     * afterwards.
     */
    private static UserEntity entity;

    public static UserEntity getUserEntity() {
        if (entity == null) {
            entity = new UserEntity();
        }
        return entity;
    }

    private String promo_code;

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    private String share_url;

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * Works on the static instance rather than this object, so calling it on any other UserEntity
     * clears the shared one; if getUserEntity has never run, it does nothing.
     */
    public void clearUserInfo(){
        if (entity!=null){
            entity.setPhone("");
            entity.setPromo_code("");
            entity.setShare_url("");
            entity.setMsg("");
            entity.setApi_Status(0);
        }
    }
}
