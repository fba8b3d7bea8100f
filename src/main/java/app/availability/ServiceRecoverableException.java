package app.availability;

/**
 * The services app can be made usable by the user (e.g. updated).
 */
public final class ServiceRecoverableException extends Exception {
}
