/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package kr.or.valrazo.sika;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "kr.or.valrazo.sika.permission.C2D_MESSAGE";
    }
}
