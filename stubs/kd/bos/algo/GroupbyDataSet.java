/* Stands in for the host platform's GroupbyDataSet. */
package kd.bos.algo;

import java.util.*;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] fields;
    private DataSet result;

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.fields = fields;
    }

    public <T> GroupbyDataSet agg(CustomAggFunction<T> function, String field, String alias) {
        Map<List<Object>, T> groups = new LinkedHashMap<>();
        for (Row row : source) {
            List<Object> key = new ArrayList<>();
            for (String f : fields) {
                key.add(row.get(f));
            }
            function.addValue(groups.computeIfAbsent(key, k -> function.newAggValue()), row.get(field));
        }
        List<Row> rows = new ArrayList<>();
        groups.forEach((key, aggValue) -> {
            Map<String, Object> values = new HashMap<>();
            for (int i = 0; i < fields.length; i++) {
                values.put(fields[i], key.get(i));
            }
            values.put(alias, function.getResult(aggValue));
            rows.add(new Row(values));
        });
        result = new DataSet(rows);
        return this;
    }

    public DataSet finish() {
        return result;
    }
}
