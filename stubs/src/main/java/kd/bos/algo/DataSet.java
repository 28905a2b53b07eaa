// Stand-in for the host platform's data set (kd.bos.algo): an in-memory, single-pass row set (see hostsim.MemDataSet).
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    boolean isEmpty();

    DataSet copy();

    DataSet filter(String expr);

    GroupbyDataSet groupBy(String[] groupFields);

    JoinDataSet join(DataSet rightDataSet, JoinType joinType);

    @Override
    void close();
}
