/*
 * A reusable SQL query that records arguments by their 1-based index in parallel arrays and
 * replays them onto another program through bindTo. obtain takes from a shared pool the smallest
 * record whose capacity is at least the requested argument count, or builds a new one if none
 * fits. recycle puts a record back under its capacity and trims the pool. All pool reads and
 * writes happen while holding the POOL lock.
 */
package app.pool;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledRecord implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Keyed by capacity, so putting a second record with the same capacity replaces the first one
     * under that key.
     */
    static final TreeMap<Integer, PooledRecord> POOL = new TreeMap<>();
    private volatile String sql;
    /**
     * Argument count of the current query; bindTo replays slots 1 to count, and count may be below
     * capacity.
     */
    int count;
    final int capacity;
    /**
     * Type code per slot, using the codes listed in bindTo; a fresh record starts with every code
     * at 0.
     */
    private final int[] types;
    final long[] longValues;
    final double[] doubleValues;
    final String[] stringValues;
    final byte[][] blobValues;

    private PooledRecord(int capacity) {
        this.capacity = capacity;
        // One extra slot because argument indexes start at 1 and slot 0 is never used; capacity 3
        // gives arrays of length 4, so index 3 is valid.
        int total = capacity + 1;
        types = new int[total];
        longValues = new long[total];
        doubleValues = new double[total];
        stringValues = new String[total];
        blobValues = new byte[total][];
    }

    public static PooledRecord obtain(String sql, int count) {
        synchronized (POOL) {
            // Smallest capacity not below count: with capacities 2 and 8 pooled, count 5 takes 8,
            // and count 9 gets null and a new record.
            Map.Entry<Integer, PooledRecord> entry = POOL.ceilingEntry(count);
            if (entry != null) {
                // Removed while still under the lock, so no two callers can take the same record.
                POOL.remove(entry.getKey());
                PooledRecord record = entry.getValue();
                record.reset(sql, count);
                return record;
            }
        }
        PooledRecord record = new PooledRecord(count);
        record.reset(sql, count);
        return record;
    }


    // Once the pool holds more than 15 records, drop the largest ones until 10 remain.
    private static void trimPool() {
        if (POOL.size() > 15) {
            // With 16 entries this loop runs 6 times; each pass makes a new descending iterator,
            // whose first key is the current largest, and removes it.
            for (int size = POOL.size() - 10; size > 0; size--) {
                Iterator<Integer> iterator = POOL.descendingKeySet()
                        .iterator();
                iterator.next();
                iterator.remove();
            }
        }
    }

    /**
     * Only sql and count change. Type codes and values from an earlier use stay until
     * overwritten.
     */
    void reset(String sql, int count) {
        this.sql = sql;
        this.count = count;
    }


    /**
     * Stored under capacity, not count, so a later obtain can reuse it for any count up to that
     * capacity.
     */
    public void recycle() {
        synchronized (POOL) {
            POOL.put(capacity, this);
            trimPool();
        }
    }

    /**
     * Nothing is held open here; records go back to the pool only through recycle.
     */
    @Override
    public void close() {
    }

    @Override
    public int getArgCount() {
        return count;
    }

    // Every slot reads as null again; string and blob values are let go.
    @Override
    public void clearBindings() {
        // Long and double values stay in their arrays but are never read, because code 1 makes
        // bindTo call bindNull.
        java.util.Arrays.fill(types, 1);
        java.util.Arrays.fill(stringValues, null);
        java.util.Arrays.fill(blobValues, null);
    }

    @Override
    public void bindString(int index, String value) {
        types[index] = 4;
        stringValues[index] = value;
    }

    @Override
    public void bindTo(SupportSQLiteProgram visitor) {
        // type codes: 1 null, 2 long, 3 double, 4 string, 5 blob
        for (int i = 1; i <= count; i++) {
            // Slots still holding code 0 on a fresh record match no case and are skipped, so
            // nothing is bound at that index.
            switch (types[i]) {
                case 1 -> visitor.bindNull(i);
                case 2 -> visitor.bindLong(i, longValues[i]);
                case 3 -> visitor.bindDouble(i, doubleValues[i]);
                case 4 -> visitor.bindString(i, stringValues[i]);
                case 5 -> visitor.bindBlob(i, blobValues[i]);
                default -> {
                }
            }
        }
    }

    @Override
    public void bindNull(int index) {
        types[index] = 1;
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = 3;
        doubleValues[index] = value;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = 2;
        longValues[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = 5;
        blobValues[index] = value;
    }
}
