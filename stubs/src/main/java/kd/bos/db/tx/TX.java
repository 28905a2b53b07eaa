// Stand-in for the host platform's transactions (kd.bos.db.tx): in-process handles.
package kd.bos.db.tx;

/**
 * close() neither commits nor rolls back in this stub, unlike the host platform, where closing the
 * handle ends the transaction.
 */
public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
