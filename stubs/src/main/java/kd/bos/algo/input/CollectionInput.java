// Stand-in for the host platform's collection input (kd.bos.algo.input): rows given as Object[] with a row meta.
package kd.bos.algo.input;

import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;

import java.util.Collection;

public class CollectionInput implements Input {
    private final RowMeta rowMeta;
    private final Collection<Object[]> values;

    public CollectionInput(RowMeta rowMeta, Collection<Object[]> values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public Collection<Object[]> getValues() {
        return values;
    }
}
