/*
 * Mutable holder for one untyped value, null until setValue is called.
 */
package app.ads;

public final class ValueHolder {
    private Object value;


    public final Object getValue() {
        return value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }
}
