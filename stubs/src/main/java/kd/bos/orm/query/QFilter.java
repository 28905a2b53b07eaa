// Stand-in for the host platform's query filter (kd.bos.orm.query): a condition with chained and/or parts,
// evaluated in memory by hostsim.Query; toString() gives an expression that DataSet.filter / QFilter.of parse back.
package kd.bos.orm.query;

import hostsim.Expr;
import hostsim.Values;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {
    private final String property;
    private String cp;
    private Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    /** Matches when any of the fields holds any of the values (as a word of the text). */
    public static QFilter ftlikeMultiValue(String[] values, String[] fields) {
        return new QFilter(String.join(",", fields), "ftlike", values);
    }

    /** Parses an expression (as toString() writes it, with ? placeholders filled from params). */
    public static QFilter of(String expression, Object... params) {
        return Expr.parse(expression, params);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setCP(String cp) {
        this.cp = cp.trim().toLowerCase();
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** Host: the chained parts in order, each {"AND"|"OR", QFilter}. */
    public List<Object[]> hostNests() {
        return Collections.unmodifiableList(nests);
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        if (filter != null) nests.add(new Object[]{"AND", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) nests.add(new Object[]{"OR", filter});
        return this;
    }

    /** Splits an AND chain into its conditions (a chain with OR stays whole). */
    public QFilter[] recombine() {
        for (Object[] n : nests) if ("OR".equals(n[0])) return new QFilter[]{this};
        List<QFilter> out = new ArrayList<>();
        out.add(new QFilter(property, cp, value));
        for (Object[] n : nests) Collections.addAll(out, ((QFilter) n[1]).recombine());
        return out.toArray(new QFilter[0]);
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @Override
    public String toString() {
        // parts apply left to right, so each step wraps what came before: ((a) AND (b)) OR (c)
        String s = property + " " + cp + (cp.endsWith("null") ? "" : " " + literal(value));
        for (Object[] n : nests) s = "(" + s + ") " + n[0] + " (" + n[1] + ")";
        return s;
    }

    private static String literal(Object v) {
        if (v == null) return "null";
        if (v instanceof Collection) v = ((Collection<?>) v).toArray();
        if (v.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("(");
            for (int i = 0; i < Array.getLength(v); i++) sb.append(i == 0 ? "" : ",").append(literal(Array.get(v, i)));
            return sb.append(')').toString();
        }
        if (v instanceof Number) return Values.toText(v);
        if (v instanceof Boolean) return ((Boolean) v) ? "1" : "0";
        return "'" + Values.toText(v).replace("'", "''") + "'";
    }
}
