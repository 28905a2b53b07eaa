// Host stand-in machinery: the in-memory DataSet (single-pass cursor; copy, filter, inner join, group-by count).
package hostsim;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MemDataSet implements DataSet {
    private final List<String> cols;
    private final List<Object[]> rows;
    private int cursor;

    public MemDataSet(List<String> cols, List<Object[]> rows) {
        this.cols = new ArrayList<>(cols);
        this.rows = rows;
    }

    private int col(String name) {
        for (int i = 0; i < cols.size(); i++) if (cols.get(i).equalsIgnoreCase(name.trim())) return i;
        throw new IllegalArgumentException("no field " + name + " in data set " + cols);
    }

    private Row row(final Object[] r) {
        return new Row() {
            @Override
            public Integer getInteger(String field) {
                Object v = r[col(field)];
                return v == null ? null : (int) Values.toLong(v);
            }

            @Override
            public String getString(String field) {
                return Values.toText(r[col(field)]);
            }

            @Override
            public String toString() {
                return Arrays.toString(r);
            }
        };
    }

    @Override
    public boolean isEmpty() {
        return cursor >= rows.size();
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) throw new NoSuchElementException();
        return row(rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    private List<Object[]> remaining() {
        return new ArrayList<>(rows.subList(cursor, rows.size()));
    }

    @Override
    public DataSet copy() {
        return new MemDataSet(cols, remaining());
    }

    /** Keeps the rows matching a filter expression (as QFilter.toString() writes it). */
    @Override
    public DataSet filter(String expr) {
        kd.bos.orm.query.QFilter f = Expr.parse(expr);
        List<Object[]> out = new ArrayList<>();
        for (final Object[] r : remaining()) {
            if (Query.test(path -> Collections.singletonList(r[col(path)]), f)) out.add(r);
        }
        return new MemDataSet(cols, out);
    }

    @Override
    public GroupbyDataSet groupBy(final String[] groupFields) {
        final List<Object[]> src = remaining();
        return new GroupbyDataSet() {
            private String countAlias;

            @Override
            public GroupbyDataSet count(String alias) {
                countAlias = alias;
                return this;
            }

            @Override
            public DataSet finish() {
                Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
                for (Object[] r : src) {
                    List<Object> key = new ArrayList<>();
                    for (String g : groupFields) key.add(Values.plain(r[col(g)]));
                    Object[] out = groups.get(key);
                    if (out == null) {
                        out = new Object[groupFields.length + (countAlias == null ? 0 : 1)];
                        for (int i = 0; i < groupFields.length; i++) out[i] = key.get(i);
                        if (countAlias != null) out[groupFields.length] = 0L;
                        groups.put(key, out);
                    }
                    if (countAlias != null) out[groupFields.length] = (Long) out[groupFields.length] + 1L;
                }
                List<String> c = new ArrayList<>(Arrays.asList(groupFields));
                if (countAlias != null) c.add(countAlias);
                return new MemDataSet(c, new ArrayList<>(groups.values()));
            }
        };
    }

    @Override
    public JoinDataSet join(final DataSet rightDataSet, final JoinType joinType) {
        // The right side is cast to MemDataSet, so joining with any other DataSet implementation
        // throws ClassCastException here, while the platform's join accepts any DataSet.
        final MemDataSet left = this, right = (MemDataSet) rightDataSet;
        return new JoinDataSet() {
            private final List<String[]> on = new ArrayList<>();
            private String[] leftFields, rightFields;

            @Override
            public JoinDataSet on(String leftField, String rightField) {
                on.add(new String[]{leftField, rightField});
                return this;
            }

            @Override
            public JoinDataSet select(String[] l, String[] r) {
                leftFields = l;
                rightFields = r;
                return this;
            }

            @Override
            public DataSet finish() {
                // Only inner joins are carried out in this stub: any other JoinType, such as LEFT,
                // throws UnsupportedOperationException from finish, while the platform's DataSet
                // join also produces outer joins.
                if (joinType != JoinType.INNER) throw new UnsupportedOperationException("JoinDataSet.finish " + joinType);
                List<String> c = new ArrayList<>();
                List<Integer> li = new ArrayList<>(), ri = new ArrayList<>();
                for (String f : leftFields) { String[] w = f.trim().split("\\s+"); li.add(left.col(w[0])); c.add(w[w.length - 1]); }
                for (String f : rightFields) { String[] w = f.trim().split("\\s+"); ri.add(right.col(w[0])); c.add(w[w.length - 1]); }
                List<Object[]> out = new ArrayList<>();
                for (Object[] a : left.remaining()) {
                    for (Object[] b : right.remaining()) {
                        boolean ok = true;
                        for (String[] o : on) ok = ok && Values.eq(a[left.col(o[0])], b[right.col(o[1])]) && a[left.col(o[0])] != null;
                        if (!ok) continue;
                        Object[] r = new Object[c.size()];
                        int k = 0;
                        for (int i : li) r[k++] = a[i];
                        for (int i : ri) r[k++] = b[i];
                        out.add(r);
                    }
                }
                return new MemDataSet(c, out);
            }
        };
    }

    @Override
    public void close() {
        cursor = rows.size();
    }
}
