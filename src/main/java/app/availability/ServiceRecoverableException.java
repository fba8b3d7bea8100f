package app.availability;

/**
 * The services app can be made usable by the user (e.g. updated); the code says what is needed.
 */
public final class ServiceRecoverableException extends Exception {
    public final int errorCode;

    public ServiceRecoverableException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
