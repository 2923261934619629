/*
 * Holds the app's custom permission names as string constants, so code can refer to them without
 * retyping them.
 */
package com.jalrorio.access.mobileflm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalrorio.access.mobileflm.permission.C2D_MESSAGE";
        public static final String READ = "com.jalrorio.access.mobileflm.READ";

        public permission() {
        }
    }
}
