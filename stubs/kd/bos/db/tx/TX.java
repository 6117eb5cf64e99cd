/* Stands in for the host platform's TX. */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
