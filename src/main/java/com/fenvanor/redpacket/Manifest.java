/*
 * Declares the name of one custom permission as a string constant.
 */
package com.fenvanor.redpacket;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
