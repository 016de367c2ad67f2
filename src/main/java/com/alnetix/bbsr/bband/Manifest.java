/*
 * Declares the app's custom message permission name as a string constant.
 */
package com.alnetix.bbsr.bband;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.alnetix.bbsr.bband.permission.JPUSH_MESSAGE";
    }
}
