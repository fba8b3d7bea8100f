/*
 * Holds one layout resource id, set in a static initializer.
 */
package app.res;

public final class ResIds {

    static {
        fragmentLayoutId = 2131689507;
    }

    public static final int fragmentLayoutId;
}
