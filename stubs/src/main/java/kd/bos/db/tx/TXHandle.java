// Stand-in for the host platform's transaction handle (kd.bos.db.tx): closing it after markRollback undoes the
// record store's changes made since the transaction began.
package kd.bos.db.tx;

import hostsim.Store;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        Store.end(rollback);
    }
}
