// Stand-in for the host platform's algorithm engine (kd.bos.algo): creates in-memory data sets from inputs.
package kd.bos.algo;

import hostsim.MemDataSet;
import kd.bos.algo.input.CollectionInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Algo {
    public static Algo create(String algoKey) {
        return new Algo();
    }

    /** A data set of the rows of the inputs (the first input's field names). */
    public DataSet createDataSet(Input[] inputs) {
        List<String> cols = null;
        List<Object[]> rows = new ArrayList<>();
        for (Input in : inputs) {
            CollectionInput ci = (CollectionInput) in;
            if (cols == null) cols = Arrays.asList(ci.getRowMeta().getFieldNames());
            for (Object[] r : ci.getValues()) rows.add(r.clone());
        }
        return new MemDataSet(cols == null ? new ArrayList<String>() : cols, rows);
    }
}
