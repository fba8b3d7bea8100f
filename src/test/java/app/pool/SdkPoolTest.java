/*
 * Checks PooledRecord, a capacity-keyed pool of reusable bind records. The first test binds slots
 * out of order, replays them onto a recording program and then recycles and re-obtains the same
 * instance. The second test fills the pool and checks how many records recycle keeps and which one
 * obtain picks. POOL is static and shared by both tests, so each test starts by emptying it.
 */
package app.pool;

import static org.junit.Assert.*;

import androidx.sqlite.db.SupportSQLiteProgram;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class SdkPoolTest {

    /** Records the binds a program receives, in order. */
    static final class Recorder implements SupportSQLiteProgram {
        /**
         * Each entry is "slot:value", with an L or D suffix for longs and doubles so types stay
         * apart, e.g. bindLong(2, 7) gives "2:7L"; blobs are recorded only by their length.
         */
        final List<String> binds = new ArrayList<>();
        public void bindNull(int i) { binds.add(i + ":null"); }
        public void bindLong(int i, long v) { binds.add(i + ":" + v + "L"); }
        public void bindDouble(int i, double v) { binds.add(i + ":" + v + "D"); }
        public void bindString(int i, String v) { binds.add(i + ":" + v); }
        public void bindBlob(int i, byte[] v) { binds.add(i + ":blob" + v.length); }
        public void clearBindings() { binds.clear(); }
        public void close() { }
    }

    @Before
    public void emptyPool() {
        // POOL is static, so it is cleared under its own lock before each test. Without this,
        // records left by one test would change what obtain returns in the next.
        synchronized (PooledRecord.POOL) {
            PooledRecord.POOL.clear();
        }
    }

    @Test
    public void bindsGoToAnotherProgramInSlotOrderAndRecordsAreReused() {
        // The record has five slots, and the binds below fill them in the order 5, 3, 1, 4, 2.
        PooledRecord record = PooledRecord.obtain("SELECT * FROM t WHERE a=? AND b=? AND c=? AND d=? AND e=?", 5);
        record.bindBlob(5, new byte[3]);
        record.bindString(3, "x");
        record.bindNull(1);
        record.bindDouble(4, 1.5);
        record.bindLong(2, 7);
        assertEquals(5, record.getArgCount());
        assertEquals("SELECT * FROM t WHERE a=? AND b=? AND c=? AND d=? AND e=?", record.getSql());
        Recorder recorder = new Recorder();
        record.bindTo(recorder);
        // bindTo replays in ascending slot order, not in the order the binds were made.
        assertEquals(List.of("1:null", "2:7L", "3:x", "4:1.5D", "5:blob3"), recorder.binds);

        record.recycle();
        PooledRecord again = PooledRecord.obtain("SELECT ?", 1);
        // The record has capacity 5, which is at least the requested 1, and it is the only pooled
        // record, so obtain hands it back with the new SQL.
        assertSame(record, again);
        assertEquals("SELECT ?", again.getSql());
        again.clearBindings();
        recorder.binds.clear();
        again.bindTo(recorder);
        // After clearBindings, the one slot of the new argCount is replayed as null.
        assertEquals(List.of("1:null"), recorder.binds);
    }

    @Test
    public void obtainTakesTheSmallestFittingRecordAndRecycleTrimsTheLargest() {
        List<PooledRecord> records = new ArrayList<>();
        for (int capacity = 1; capacity <= 16; capacity++) {
            records.add(PooledRecord.obtain("q", capacity));
        }
        for (PooledRecord record : records) {
            record.recycle();
        }
        // Recycling capacities 1 through 16 leaves 10 records, keys 1 to 10, so the larger ones
        // are dropped.
        assertEquals(10, PooledRecord.POOL.size());
        assertEquals(Integer.valueOf(10), PooledRecord.POOL.lastKey());
        assertSame(records.get(4), PooledRecord.obtain("q", 5));
        // Capacity 5 was just taken, so the smallest fitting record is now capacity 6 (index 5).
        assertSame(records.get(5), PooledRecord.obtain("q", 5));
        // No pooled record reaches 11, so obtain builds a new one with exactly that capacity.
        PooledRecord fresh = PooledRecord.obtain("q", 11);
        assertFalse(records.contains(fresh));
        assertEquals(11, fresh.capacity);
    }
}
