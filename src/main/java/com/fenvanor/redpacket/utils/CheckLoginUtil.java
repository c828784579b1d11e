/*
 * Reports a login exactly when the shared UserEntity holds a phone number that is neither null nor
 * empty.
 */
package com.fenvanor.redpacket.utils;

import com.fenvanor.redpacket.entity.UserEntity;

public class CheckLoginUtil {

    public static boolean isLogin() {
        boolean isLogin = false;

        if (UserEntity.getUserEntity().getPhone() != null
                && !UserEntity.getUserEntity().getPhone().equals(""))
            isLogin = true;

        return isLogin;
    }
}
