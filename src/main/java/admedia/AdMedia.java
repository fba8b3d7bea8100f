package admedia;

/**
 * The media (main image or video) of a native ad, as a media view shows it.
 */
public interface AdMedia {
}
