/*
 * Exposes one permission name string as a constant for other code to reference.
 */
package com.velraria.itransport3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velraria.itransport3.permission.C2D_MESSAGE";
    }
}
