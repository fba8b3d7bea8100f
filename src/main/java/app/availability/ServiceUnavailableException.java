package app.availability;

/**
 * The services app is missing or cannot be used; the code says why (1: missing).
 */
public final class ServiceUnavailableException extends Exception {
    public ServiceUnavailableException(int errorCode) {
        super("Services not available, code " + errorCode);
    }
}
