// Stand-in for the base tax module's declaration template runtime: runs a report template (InitParams,
// dynamic-row, custom-formula and code get-value plug-ins, cell formulas) into cell values.
package kd.taxc.bdtaxr.business.multidideclare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.declare.initparam.InitParams;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractCodeGetValueBasePlugin;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicCustomFormulaPlugin;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

/**
 * A template (templates/declare/&lt;type&gt;.json) names its "initParams" classes, its "dynamicRows" blocks
 * ({dynRowNo "prefix#n", plugin}), its "customFormulaPlugins" and its "sheets" ({name, cells}); a cell has a
 * "value" (input), a "formula" ({Q[cell]}, {Q[prefix#*#column]} the sum of a dynamic block's column, {P[param]},
 * + - * /, comparisons, if/round/max) or a code
 * "plugin" with "args" (formulas passed as codePluginParam_&lt;cell&gt;_&lt;i&gt;). Order of a run: InitParams.buildBizParam,
 * dynamic rows (globalDynrowQuery once for @GlobalDynamicRowPluginFlag classes, else query per block),
 * queryByDeclareRequestModel, then the cells in dependency order (code plug-ins: setContext, queryByFormulaVo).
 * A failing plug-in leaves its cell/block at the fallback and is listed in Result.errors; the run goes on.
 */
public final class DeclareTemplateEngine {

    /** What one run produces: cell values, where each dynamic cell is stored, params, formula overrides, failures. */
    public static final class Result {
        public final Map<String, String> cells = new LinkedHashMap<>();
        /** full cell key (also the stored cellnumber) -> {dynrowno, index} of the dynamic-row cells. */
        public final Map<String, String[]> dynCells = new LinkedHashMap<>();
        public final Map<String, Object> param = new LinkedHashMap<>();
        public final Map<String, String> formulas = new LinkedHashMap<>();
        public final List<String> errors = new ArrayList<>();
    }

    private DeclareTemplateEngine() {
    }

    /**
     * Runs the template for the request. saved: stored detail rows (dynrowno, index, cellnumber = full key, value),
     * taken as they are (no fetch, no recompute) when not null; null fetches the dynamic rows. Either way the
     * custom-formula plug-ins give the dynamic cells' formulas.
     */
    public static Result run(Map<String, Object> template, DeclareRequestModel rm, List<String[]> saved) {
        Result r = new Result();
        if (rm.getExtendParams() == null) {
            rm.setExtendParams(new HashMap<>());
        }
        r.param.putAll(rm.getExtendParams());
        r.param.put("templateId", rm.getTemplateId());
        r.param.put("reportId", rm.getId() == null ? 0L : rm.getId());
        for (String cls : strings(template.get("initParams"))) {
            try {
                Map<String, String> p = ((InitParams) newInstance(cls)).buildBizParam(rm);
                if (p != null) {
                    r.param.putAll(p);
                    rm.getExtendParams().putAll(p);
                }
            } catch (Throwable e) {
                r.errors.add(fail(cls, e));
            }
        }
        List<DynamicRowModel> dynRows;
        if (saved != null) {
            for (String[] c : saved) {
                r.cells.put(c[2], c[3] == null ? "" : c[3]);
                if (!isBlank(c[0])) {
                    r.dynCells.put(c[2], new String[]{c[0], c[1]});
                }
            }
            dynRows = savedRows(r);
        } else {
            dynRows = dynamicRows(template, rm, r);
            for (DynamicRowModel m : dynRows) {
                List<Map<String, String>> rows = m.getRowList() == null ? new ArrayList<>() : m.getRowList();
                for (int i = 0; i < rows.size(); i++) {
                    for (Map.Entry<String, String> c : rows.get(i).entrySet()) {
                        String key = cellKey(m.getDynRowNo(), i + 1, c.getKey());
                        r.cells.put(key, c.getValue() == null ? "" : c.getValue());
                        r.dynCells.put(key, new String[]{m.getDynRowNo(), String.valueOf(i + 1)});
                    }
                }
            }
        }
        // custom formulas keep a fetched or saved value by {P[<prefix>_<cell key>]}
        for (String key : r.dynCells.keySet()) {
            r.param.put(key.substring(0, key.indexOf('#')) + "_" + key, r.cells.get(key));
        }
        for (String cls : strings(template.get("customFormulaPlugins"))) {
            try {
                Map<String, FormulaVo> f = ((AbstractDynamicCustomFormulaPlugin) newInstance(cls)).queryByDeclareRequestModel(rm, dynRows);
                if (f != null) {
                    for (Map.Entry<String, FormulaVo> e : f.entrySet()) {
                        r.formulas.put(e.getKey(), e.getValue().getFormula());
                    }
                }
            } catch (Throwable e) {
                r.errors.add(fail(cls, e));
            }
        }
        r.param.putAll(rm.getBusinessMap());
        if (saved != null) {
            for (Map.Entry<String, Map<String, Object>> e : fixedCells(template).entrySet()) {
                if (!r.cells.containsKey(e.getKey())) {
                    r.cells.put(e.getKey(), text(e.getValue().get("value")));
                }
            }
            return r;
        }
        for (Map.Entry<String, Map<String, Object>> e : fixedCells(template).entrySet()) {
            String v = rm.getBusinessMap().get(e.getKey());
            boolean input = e.getValue().get("formula") == null && e.getValue().get("plugin") == null;
            r.cells.put(e.getKey(), input && v != null ? v : text(e.getValue().get("value")));
        }
        recompute(template, r.cells, r.formulas, r.param, r.errors);
        return r;
    }

    /** Re-evaluates every formula and code plug-in cell over the current values (inputs kept). */
    public static void recompute(Map<String, Object> template, Map<String, String> cells, Map<String, String> formulas,
                                 Map<String, Object> param, List<String> errors) {
        Map<String, Map<String, Object>> specs = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : fixedCells(template).entrySet()) {
            if (e.getValue().get("formula") != null || e.getValue().get("plugin") != null) {
                specs.put(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, String> e : formulas.entrySet()) {
            Map<String, Object> spec = new HashMap<>();
            spec.put("formula", e.getValue());
            specs.put(e.getKey(), spec);
        }
        Context ctx = new Context();
        ctx.getParam().putAll(param);
        new Run(specs, cells, ctx, errors).all();
    }

    /** Key of a dynamic-row cell: block "prefix#n", row i, row key "prefix#column" give "prefix#i#column". */
    public static String cellKey(String dynRowNo, int index, String rowKey) {
        int b = dynRowNo.lastIndexOf('#');
        String prefix = b > 0 ? dynRowNo.substring(0, b) : dynRowNo;
        int c = rowKey.lastIndexOf('#');
        return prefix + "#" + index + "#" + (c >= 0 ? rowKey.substring(c + 1) : rowKey);
    }

    /** The dynamic blocks of saved cells: per dynrowno, its rows by index, each keyed "prefix#column". */
    private static List<DynamicRowModel> savedRows(Result r) {
        Map<String, Map<Integer, Map<String, String>>> blocks = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> e : r.dynCells.entrySet()) {
            String dynRowNo = e.getValue()[0];
            int b = dynRowNo.lastIndexOf('#');
            String rowKey = (b > 0 ? dynRowNo.substring(0, b) : dynRowNo) + e.getKey().substring(e.getKey().lastIndexOf('#'));
            blocks.computeIfAbsent(dynRowNo, k -> new java.util.TreeMap<>())
                    .computeIfAbsent(Integer.valueOf(e.getValue()[1]), k -> new LinkedHashMap<>()).put(rowKey, r.cells.get(e.getKey()));
        }
        List<DynamicRowModel> out = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, Map<String, String>>> e : blocks.entrySet()) {
            DynamicRowModel m = new DynamicRowModel();
            m.setDynRowNo(e.getKey());
            m.setRowList(new ArrayList<>(e.getValue().values()));
            out.add(m);
        }
        return out;
    }

    /** The sheet names of the template, in order. */
    public static List<String> sheetNames(Map<String, Object> template) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> s : maps(template.get("sheets"))) {
            names.add(String.valueOf(s.get("name")));
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> fixedCells(Map<String, Object> template) {
        Map<String, Map<String, Object>> cells = new LinkedHashMap<>();
        for (Map<String, Object> s : maps(template.get("sheets"))) {
            if (s.get("cells") instanceof Map) {
                for (Map.Entry<String, Object> c : ((Map<String, Object>) s.get("cells")).entrySet()) {
                    cells.put(c.getKey(), c.getValue() instanceof Map ? (Map<String, Object>) c.getValue() : new HashMap<>());
                }
            }
        }
        return cells;
    }

    private static List<DynamicRowModel> dynamicRows(Map<String, Object> template, DeclareRequestModel rm, Result r) {
        Map<String, Object> ext = new HashMap<>(r.param);
        ext.put("templateId", rm.getTemplateId());
        Date start = DateUtils.stringToDate(rm.getSkssqq());
        Date end = DateUtils.stringToDate(rm.getSkssqz());
        String orgId = rm.getOrgId() == null ? null : String.valueOf(rm.getOrgId());
        Map<String, List<String>> blocksByPlugin = new LinkedHashMap<>();
        for (Map<String, Object> d : maps(template.get("dynamicRows"))) {
            String cls = String.valueOf(d.get("plugin"));
            if (!blocksByPlugin.containsKey(cls)) {
                blocksByPlugin.put(cls, new ArrayList<>());
            }
            blocksByPlugin.get(cls).add(String.valueOf(d.get("dynRowNo")));
        }
        List<DynamicRowModel> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : blocksByPlugin.entrySet()) {
            AbstractDynamicListBasePlugin plugin;
            try {
                plugin = (AbstractDynamicListBasePlugin) newInstance(e.getKey());
            } catch (Throwable ex) {
                r.errors.add(fail(e.getKey(), ex));
                continue;
            }
            if (plugin.getClass().isAnnotationPresent(GlobalDynamicRowPluginFlag.class)) {
                try {
                    Map<String, Object> p = new HashMap<>(ext);
                    p.put("dynRowNo", e.getValue().get(0));
                    List<DynamicRowModel> all = plugin.globalDynrowQuery(new BussinessParamsVo(orgId, start, end, p));
                    for (DynamicRowModel m : all == null ? new ArrayList<DynamicRowModel>() : all) {
                        if (e.getValue().contains(m.getDynRowNo())) {
                            out.add(m);
                        }
                    }
                } catch (Throwable ex) {
                    r.errors.add(fail(String.join(",", e.getValue()), ex));
                }
                continue;
            }
            for (String dynRowNo : e.getValue()) {
                try {
                    Map<String, Object> p = new HashMap<>(ext);
                    p.put("dynRowNo", dynRowNo);
                    List<Map<String, Object>> rows = plugin.query(new BussinessParamsVo(orgId, start, end, p));
                    List<Map<String, String>> rowList = new ArrayList<>();
                    for (Map<String, Object> row : rows == null ? new ArrayList<Map<String, Object>>() : rows) {
                        Map<String, String> m = new LinkedHashMap<>();
                        for (Map.Entry<String, Object> c : row.entrySet()) {
                            m.put(c.getKey(), text(c.getValue()));
                        }
                        rowList.add(m);
                    }
                    DynamicRowModel m = new DynamicRowModel();
                    m.setTemplateId(rm.getTemplateId());
                    m.setDynRowNo(dynRowNo);
                    m.setRowList(rowList);
                    out.add(m);
                } catch (Throwable ex) {
                    r.errors.add(fail(dynRowNo, ex));
                }
            }
        }
        return out;
    }

    /** One evaluation pass: computed cells in dependency order, each at most once. */
    private static final class Run {
        final Map<String, Map<String, Object>> specs;
        final Map<String, String> cells;
        final Context ctx;
        final List<String> errors;
        final Set<String> done = new HashSet<>();
        final Set<String> busy = new HashSet<>();

        Run(Map<String, Map<String, Object>> specs, Map<String, String> cells, Context ctx, List<String> errors) {
            this.specs = specs;
            this.cells = cells;
            this.ctx = ctx;
            this.errors = errors;
        }

        void all() {
            for (String key : specs.keySet()) {
                cell(key);
            }
        }

        String cell(String key) {
            Map<String, Object> spec = specs.get(key);
            if (spec == null || done.contains(key)) {
                return cells.get(key);
            }
            if (!busy.add(key)) {
                errors.add(key + ": cyclic reference");
                return cells.get(key);
            }
            String fallback = text(spec.get("value"));
            String value;
            try {
                value = spec.get("plugin") != null ? plugin(key, spec) : new Formula(String.valueOf(spec.get("formula")), this).value();
            } catch (Throwable e) {
                errors.add(fail(key, e));
                value = fallback;
            }
            cells.put(key, value == null ? "" : value);
            busy.remove(key);
            done.add(key);
            return cells.get(key);
        }

        String plugin(String key, Map<String, Object> spec) throws ReflectiveOperationException {
            List<String> args = strings(spec.get("args"));
            for (int i = 0; i < args.size(); i++) {
                ctx.getParam().put("codePluginParam_" + key + "_" + i, new Formula(args.get(i), this).value());
            }
            AbstractCodeGetValueBasePlugin p = (AbstractCodeGetValueBasePlugin) newInstance(String.valueOf(spec.get("plugin")));
            p.setContext(ctx);
            FormulaVo vo = new FormulaVo();
            vo.setFormulaKey(key);
            vo.setFormula(spec.get("plugin") + "(" + String.join(",", args) + ")");
            return p.queryByFormulaVo(ctx.getParam(), vo);
        }

        /** "prefix#*#column": the sum of that column over the rows of the dynamic block. */
        String sum(String pattern) {
            String[] p = pattern.split("#\\*#");
            Pattern rowCell = Pattern.compile(Pattern.quote(p[0]) + "#\\d+#" + Pattern.quote(p[1]));
            BigDecimal total = BigDecimal.ZERO;
            for (String key : new ArrayList<>(cells.keySet())) {
                if (rowCell.matcher(key).matches()) {
                    total = total.add(dec(cell(key)));
                }
            }
            return num(total);
        }

        String param(String key) {
            Object v = ctx.getParam().get(key);
            return v == null ? null : text(v);
        }
    }

    /** A cell formula: {Q[cell]}, {P[param]}, numbers, 'text', + - * /, comparisons, if/round/max. */
    private static final class Formula {
        final String s;
        final Run run;
        int pos;

        Formula(String s, Run run) {
            this.s = s.trim();
            this.run = run;
        }

        String value() {
            if (s.matches("\\{[QP]\\[[^\\]]*\\]\\}")) {
                return ref(s);
            }
            Object v = cmp();
            skip();
            if (pos < s.length()) {
                throw new IllegalArgumentException("formula '" + s + "' at " + pos);
            }
            return v instanceof BigDecimal ? num((BigDecimal) v) : String.valueOf(v);
        }

        private String ref(String token) {
            String name = token.substring(3, token.length() - 2);
            String v = token.charAt(1) == 'Q' ? (name.contains("#*#") ? run.sum(name) : run.cell(name)) : run.param(name);
            return v == null ? "" : v;
        }

        private Object cmp() {
            Object a = add();
            skip();
            for (String op : new String[]{">=", "<=", "==", "!=", "<>", ">", "<", "="}) {
                if (s.startsWith(op, pos)) {
                    pos += op.length();
                    int c = dec(a).compareTo(dec(add()));
                    boolean t = op.equals(">=") ? c >= 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0
                            : op.equals("<") ? c < 0 : op.equals("!=") || op.equals("<>") ? c != 0 : c == 0;
                    return t ? BigDecimal.ONE : BigDecimal.ZERO;
                }
            }
            return a;
        }

        private Object add() {
            Object a = mul();
            while (true) {
                skip();
                if (eat('+')) {
                    a = dec(a).add(dec(mul()));
                } else if (eat('-')) {
                    a = dec(a).subtract(dec(mul()));
                } else {
                    return a;
                }
            }
        }

        private Object mul() {
            Object a = unary();
            while (true) {
                skip();
                if (eat('*')) {
                    a = dec(a).multiply(dec(unary()));
                } else if (eat('/')) {
                    BigDecimal d = dec(unary());
                    a = d.signum() == 0 ? BigDecimal.ZERO : dec(a).divide(d, 10, RoundingMode.HALF_UP);
                } else {
                    return a;
                }
            }
        }

        private Object unary() {
            skip();
            if (eat('-')) {
                return dec(unary()).negate();
            }
            if (eat('(')) {
                Object v = cmp();
                expect(')');
                return v;
            }
            if (s.startsWith("{", pos)) {
                int end = s.indexOf("]}", pos);
                String token = s.substring(pos, end + 2);
                pos = end + 2;
                return ref(token);
            }
            if (eat('\'')) {
                int end = s.indexOf('\'', pos);
                String t = s.substring(pos, end);
                pos = end + 1;
                return t;
            }
            int start = pos;
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '.' || s.charAt(pos) == '_')) {
                pos++;
            }
            String word = s.substring(start, pos);
            if (word.isEmpty()) {
                throw new IllegalArgumentException("formula '" + s + "' at " + pos);
            }
            skip();
            if (!eat('(')) {
                return new BigDecimal(word);
            }
            List<Object> args = new ArrayList<>();
            skip();
            if (!eat(')')) {
                do {
                    args.add(cmp());
                    skip();
                } while (eat(','));
                expect(')');
            }
            switch (word.toLowerCase()) {
                case "if": return dec(args.get(0)).signum() != 0 ? args.get(1) : args.get(2);
                case "round": return dec(args.get(0)).setScale(dec(args.get(1)).intValue(), RoundingMode.HALF_UP);
                case "max": return dec(args.get(0)).max(dec(args.get(1)));
                default: throw new IllegalArgumentException("unknown function " + word);
            }
        }

        private void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private boolean eat(char c) {
            if (pos < s.length() && s.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            skip();
            if (!eat(c)) {
                throw new IllegalArgumentException("formula '" + s + "': '" + c + "' expected at " + pos);
            }
        }
    }

    static BigDecimal dec(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        try {
            return v == null || v.toString().trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String num(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v) && !Double.isInfinite((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        if (v instanceof Date) {
            return DateUtils.format((Date) v);
        }
        return v.toString();
    }

    private static Object newInstance(String cls) throws ReflectiveOperationException {
        return Class.forName(cls).newInstance();
    }

    private static String fail(String where, Throwable e) {
        Throwable t = e instanceof java.lang.reflect.InvocationTargetException && e.getCause() != null ? e.getCause() : e;
        return where + ": " + t.getClass().getSimpleName() + (t.getMessage() == null ? "" : ": " + t.getMessage());
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object x : (List<?>) o) {
                out.add(String.valueOf(x));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object x : (List<?>) o) {
                if (x instanceof Map) {
                    out.add((Map<String, Object>) x);
                }
            }
        }
        return out;
    }
}
