/*
 * Generic two-argument function whose apply maps a P1 and a P2 to an R.
 */
package app.util.function;

public interface BinaryFunction<P1, P2, R>
{
    R apply(final P1 p1, final P2 p2);
}
