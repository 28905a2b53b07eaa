// Host stand-in machinery: parses filter expressions (as QFilter.toString() writes them, or "1=1") into a QFilter.
package hostsim;

import kd.bos.orm.query.QFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class Expr {
    private final List<String> toks = new ArrayList<>();
    private final Object[] params;
    private int pos;
    private int param;

    private Expr(String text, Object[] params) {
        this.params = params == null ? new Object[0] : params;
        int i = 0, n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }
            int j = i + 1;
            if (c == '\'') {
                StringBuilder sb = new StringBuilder("'");
                for (j = i + 1; j < n; j++) {
                    if (text.charAt(j) == '\'') {
                        if (j + 1 < n && text.charAt(j + 1) == '\'') { sb.append('\''); j++; } else break;
                    } else sb.append(text.charAt(j));
                }
                toks.add(sb.toString());
                i = j + 1;
                continue;
            }
            if ("()?,".indexOf(c) >= 0) { toks.add(String.valueOf(c)); i++; continue; }
            if ("=<>!".indexOf(c) >= 0) {
                while (j < n && "=<>".indexOf(text.charAt(j)) >= 0) j++;
            } else {
                while (j < n && !Character.isWhitespace(text.charAt(j)) && "()?,'=<>!".indexOf(text.charAt(j)) < 0) j++;
            }
            toks.add(text.substring(i, j));
            i = j;
        }
    }

    public static QFilter parse(String text, Object... params) {
        Expr e = new Expr(text, params);
        QFilter f = e.or();
        if (e.pos < e.toks.size()) throw new IllegalArgumentException("cannot parse filter: " + text);
        return f;
    }

    private String peek() {
        return pos < toks.size() ? toks.get(pos) : "";
    }

    private String next() {
        return toks.get(pos++);
    }

    private QFilter or() {
        QFilter f = and();
        while ("or".equalsIgnoreCase(peek())) { pos++; f = f.or(and()); }
        return f;
    }

    private QFilter and() {
        QFilter f = atom();
        while ("and".equalsIgnoreCase(peek())) { pos++; f = f.and(atom()); }
        return f;
    }

    private QFilter atom() {
        if ("(".equals(peek())) {
            pos++;
            QFilter f = or();
            next();
            return f.hostNests().isEmpty() ? f : new QFilter("1", "=", 1L).and(f);
        }
        String prop = next();
        String op = next().toLowerCase();
        if ("not".equals(op) || "is".equals(op)) {
            op = op + " " + next().toLowerCase();
            if ("is not".equals(op)) op = op + " " + next().toLowerCase();
        }
        if (op.endsWith("null")) return new QFilter(prop, op, null);
        return new QFilter(prop, op, value());
    }

    private Object value() {
        String t = next();
        if ("(".equals(t)) {
            List<Object> l = new ArrayList<>();
            while (!")".equals(peek())) {
                if (",".equals(peek())) { pos++; continue; }
                l.add(value());
            }
            pos++;
            return l;
        }
        if ("?".equals(t)) return params[param++];
        if (t.startsWith("'")) return t.substring(1);
        if ("null".equalsIgnoreCase(t)) return null;
        if (t.matches("-?\\d+")) return Long.valueOf(t);
        if (t.matches("-?\\d*\\.\\d+")) return new BigDecimal(t);
        return t;
    }
}
