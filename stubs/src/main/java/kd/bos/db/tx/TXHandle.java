// Stand-in for the host platform's transaction handle (kd.bos.db.tx): in-process; a rollback mark is only recorded.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
    }
}
