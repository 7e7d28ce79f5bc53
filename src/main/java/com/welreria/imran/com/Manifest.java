/*
 * Holds one permission name string constant in a nested class so code can reference it.
 */
package com.welreria.imran.com;

public  final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.messagehub.app.permission.C2D_MESSAGE";
    }
}
