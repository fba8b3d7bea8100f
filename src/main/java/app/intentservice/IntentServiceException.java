/*
 * Checked exception carrying an integer code with its message, read back through getCode.
 */
package app.intentservice;

public final class IntentServiceException extends Exception {
    private final int code;

    public IntentServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
