/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package net.zalralio.moon;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "net.zalralio.moonphasespro.permission.C2D_MESSAGE";
    }
}
