/*
 * Groups two custom permission name strings as constants under a nested permission class.
 */
package com.zenlebex.karpaye;

public final class Manifest {
    public static final class permission {
        public static final String READ="com.zenlebex.karpaye.provider.READ";
        public static final String C2D_MESSAGE = "com.zenlebex.karpaye.permission.C2D_MESSAGE";
    }
}
