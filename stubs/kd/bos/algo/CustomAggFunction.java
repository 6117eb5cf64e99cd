/* Stands in for the host platform's CustomAggFunction. */
package kd.bos.algo;

public abstract class CustomAggFunction<T> {

    public abstract T newAggValue();

    public abstract void addValue(T aggValue, Object value);

    public abstract Object getResult(T aggValue);
}
