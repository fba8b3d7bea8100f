/*
 * Checks CollectionToArray's two toArray forms on an ordinary list and on collections whose size()
 * disagrees with what their iterator yields; each result follows the iterated elements, not the
 * reported size.
 */
package support.kotlin;

import static org.junit.Assert.*;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

public class SdkCollectionToArrayTest {

    /** Reports one size but iterates over other elements, as a collection changed meanwhile. */
    static Collection<Object> of(int reported, Object... actual) {
        return new AbstractCollection<Object>() {
            public Iterator<Object> iterator() { return Arrays.asList(actual).iterator(); }
            public int size() { return reported; }
        };
    }

    @Test
    public void bothFormsCopyElementsAndFollowSizeChanges() {
        List<Object> list = new ArrayList<>(List.of("a", "b", "c"));
        assertArrayEquals(new Object[] {"a", "b", "c"}, CollectionToArray.toArray(list));
        // Reporting 2 but iterating nothing gives the very array an empty list gets.
        assertSame(CollectionToArray.toArray(new ArrayList<>()), CollectionToArray.toArray(of(2)));
        assertArrayEquals(new Object[] {"a"}, CollectionToArray.toArray(of(3, "a")));
        assertArrayEquals(new Object[] {"a", "b", "c", "d", "e"}, CollectionToArray.toArray(of(2, "a", "b", "c", "d", "e")));

        // A target with room is filled in place and returned, with the slot after the last element
        // set to null; a one-slot String array is replaced by a new String[] of three.
        String[] roomy = {"x", "x", "x", "x"};
        assertSame(roomy, CollectionToArray.toArray(list, roomy));
        assertArrayEquals(new String[] {"a", "b", "c", null}, roomy);
        Object[] grown = CollectionToArray.toArray(list, new String[1]);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new String[] {"a", "b", "c"}, grown);
        Object[] shrunk = CollectionToArray.toArray(of(4, "a", "b"), new String[0]);
        assertArrayEquals(new String[] {"a", "b"}, shrunk);
        assertArrayEquals(new String[] {"a", "b", "c"}, CollectionToArray.toArray(of(1, "a", "b", "c"), new String[1]));
        String[] empty = {"x", "y"};
        // Zero elements into two slots: only slot 0 is set to null, and "y" stays.
        assertArrayEquals(new String[] {null, "y"}, CollectionToArray.toArray(of(0), empty));
    }
}
