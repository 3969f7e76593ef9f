// Stand-in for the host platform API, written for this project.
package kd.bos.db.tx;

import kd.bos.host.Store;

/** A transaction over the in-memory store: marked for rollback, closing restores its snapshot. */
public class TXHandle implements AutoCloseable {
    private final Object snapshot = Store.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(snapshot);
        }
    }
}
