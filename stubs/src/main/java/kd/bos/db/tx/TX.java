// Stand-in for the host platform's transactions (kd.bos.db.tx): in-process, over the host stand-in's record store.
package kd.bos.db.tx;

import hostsim.Store;

public class TX {
    public static TXHandle requiresNew() {
        Store.begin();
        return new TXHandle();
    }
}
