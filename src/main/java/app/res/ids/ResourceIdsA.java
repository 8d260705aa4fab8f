/*
 * Three compile-time int id constants; callers inline them, so edits need recompiling callers.
 */
package app.res.ids;

/** Android resource ids. */
public final class ResourceIdsA {
    public static final int firstId = 0x7f0800d0;

    public static final int secondId = 0x7f0801ea;

    public static final int thirdId = 0x7f080266;
}
