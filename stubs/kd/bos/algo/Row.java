/* Stands in for the host platform's Row. */
package kd.bos.algo;

import java.util.Map;
import java.util.TreeMap;

public class Row {

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Row(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Long getLong(String field) {
        return get(field) == null ? null : ((Number) get(field)).longValue();
    }

    public String getString(String field) {
        return get(field) == null ? null : get(field).toString();
    }
}
