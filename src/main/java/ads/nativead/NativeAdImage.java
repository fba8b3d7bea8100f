package ads.nativead;

/**
 * An image asset of a native ad (icon or main image).
 */
@Deprecated
public abstract class NativeAdImage {
}
