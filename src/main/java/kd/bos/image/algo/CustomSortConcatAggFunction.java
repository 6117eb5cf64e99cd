package kd.bos.image.algo;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.CustomAggFunction;

/**
 * Joins a group's "key=value" strings: the values, in the order that the sort rule gives by each
 * key's first letter, with the separator between them.
 */
public class CustomSortConcatAggFunction extends CustomAggFunction<Map<Character, String>> {

    private final String sortRule;
    private final String separator;

    public CustomSortConcatAggFunction(String sortRule, String separator) {
        this.sortRule = sortRule;
        this.separator = separator;
    }

    @Override
    public Map<Character, String> newAggValue() {
        return new HashMap<>();
    }

    @Override
    public void addValue(Map<Character, String> aggValue, Object value) {
        String prop = (String) value;
        aggValue.put(prop.charAt(0), prop.substring(prop.indexOf('=') + 1));
    }

    @Override
    public Object getResult(Map<Character, String> aggValue) {
        StringJoiner joiner = new StringJoiner(separator);
        for (char letter : sortRule.toCharArray()) {
            if (aggValue.containsKey(letter)) {
                joiner.add(aggValue.get(letter));
            }
        }
        return joiner.toString();
    }
}
