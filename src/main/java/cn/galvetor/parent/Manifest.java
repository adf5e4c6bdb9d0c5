/*
 * Exposes a package-scoped custom permission name as a static string constant.
 */
package cn.galvetor.parent;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.galvetor.parent.permission.JPUSH_MESSAGE";
    }
}
