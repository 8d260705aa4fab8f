/*
 * Holds four compile-time int id constants that other code reads by name.
 */
package app.res.ids2;

/** Android resource ids. */
public final class ResourceIdsB {
    public static final int firstId = 0x7f0801c3;

    public static final int secondId = 0x7f0801c4;

    public static final int thirdId = 0x7f080231;

    /**
     * Value is exactly thirdId plus one.
     */
    public static final int fourthId = 0x7f080232;
}
