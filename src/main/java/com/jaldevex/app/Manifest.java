/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.jaldevex.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.jaldevex.app.permission.JPUSH_MESSAGE";
    }
}
