/* Stands in for the host platform's DataSet. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final Iterator<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows;
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public DataSet union(DataSet other) {
        List<Row> all = new ArrayList<>();
        rows.forEachRemaining(all::add);
        other.rows.forEachRemaining(all::add);
        return new DataSet(all);
    }

    /**
     * close does nothing here, unlike the platform's DataSet, which frees its resources.
     */
    @Override
    public void close() {
    }
}
