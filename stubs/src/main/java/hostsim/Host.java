// Host stand-in machinery: plays the platform's part for one user. Each exec(line) is one thing the user
// does (open a form, set a value, F7, click, operation, ...); it fires the plug-ins' events in the
// platform's order and prints what the user would see.
package hostsim;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class Host {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final PrintStream out;
    private final List<FormView> views = new ArrayList<>();
    private final Map<String, FormView> pages = new LinkedHashMap<>();
    private FormView confirmView;
    private ConfirmCallBackListener confirmListener;
    private int seq;

    public Host(PrintStream out) {
        this.out = out;
    }

    void print(String line) {
        out.println(line);
    }

    /** The form the user is on: the last one opened and not closed. */
    public FormView current() {
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    FormView view(String pageId) {
        return pages.get(pageId);
    }

    /** Runs one console line. */
    public void exec(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) return;
        List<String> words = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
        Map<String, String> named = new LinkedHashMap<>();
        List<String> plain = new ArrayList<>();
        for (String w : words.subList(1, words.size())) {
            int eq = w.indexOf('=');
            if (eq > 0) named.put(w.substring(0, eq), w.substring(eq + 1));
            else plain.add(w);
        }
        print("> " + text);
        String cmd = words.get(0);
        String arg = plain.isEmpty() ? null : plain.get(0);
        int row = named.containsKey("row") ? Integer.parseInt(named.remove("row")) : -1;
        switch (cmd) {
            case "data":
                print("[data] " + DataLoader.loadFile(arg) + " records loaded");
                break;
            case "user":
                RequestContext ctx = RequestContext.get();
                ctx.setCurrUserId(Long.parseLong(arg));
                ctx.setOrgId(Long.parseLong(plain.get(1)));
                List<Long> perm = new ArrayList<>();
                String permText = named.get("perm");
                if (permText != null && !permText.isEmpty()) for (String p : permText.split(",")) perm.add(Long.valueOf(p));
                ctx.setPermOrgIds(perm);
                break;
            case "open":
                openCommand(arg, named);
                break;
            case "set":
                set(arg, parse(plain.size() > 1 ? plain.get(1) : null), row);
                break;
            case "f7":
                f7(arg, named.get("pick"), row);
                break;
            case "click":
                click(arg);
                break;
            case "op":
                operate(current(), arg, named);
                break;
            case "select":
                select(arg);
                break;
            case "link":
                link(arg, plain.get(1));
                break;
            case "answer":
                answer("yes".equalsIgnoreCase(arg));
                break;
            case "close":
                closeCommand(current(), named);
                break;
            case "show":
                show(current());
                break;
            case "cell":
                cell(current(), arg, plain.size() > 1 ? plain.get(1) : "");
                break;
            case "list":
                listStore(arg, named);
                break;
            case "applog":
                for (Object log : Records.appLogs()) print("[applog] " + log);
                break;
            case "mq":
                for (Object sent : kd.taxc.bdtaxr.common.mq.oversea.OverSeaMQSender.getSentMessages()) print("[mq] " + sent);
                break;
            case "selectrow":
                selectRow(arg, Integer.parseInt(plain.get(1)));
                break;
            case "search":
                search(arg, plain.size() > 1 ? plain.get(1) : "");
                break;
            default:
                print("[?] unknown command " + cmd);
        }
    }

    private void openCommand(String formId, Map<String, String> named) {
        String billFormId = named.remove("billFormId");
        FormShowParameter p = billFormId != null ? new ListShowParameter() : new FormShowParameter();
        if (billFormId != null) ((ListShowParameter) p).setBillFormId(billFormId);
        p.setFormId(formId);
        if (named.containsKey("pk")) p.setPkId(Long.valueOf(named.remove("pk")));
        for (Map.Entry<String, String> e : named.entrySet()) {
            // a JSON object value arrives as the map the client sends
            Object value = e.getValue().startsWith("{") ? new com.google.gson.Gson().fromJson(e.getValue(), Map.class) : e.getValue();
            p.setCustomParam(e.getKey(), value);
        }
        open(p, null);
    }

    /** Opens a form, bill or list (a ListShowParameter, or an entity whose metadata says "isList"). */
    public FormView open(FormShowParameter p, FormView parent) {
        boolean list = p instanceof ListShowParameter || Boolean.TRUE.equals(Meta.entity(p.getFormId()).props.get("isList"));
        String entity = p instanceof ListShowParameter && ((ListShowParameter) p).getBillFormId() != null
                ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
        EntityMeta meta = Meta.entity(entity);
        if (p.getAppId() == null) p.setAppId(meta.props.containsKey("appId") ? String.valueOf(meta.props.get("appId")) : "gtcp");
        if (p.getFormConfig().getAppId() == null) p.getFormConfig().setAppId(p.getAppId());
        if (p.getFormConfig().getCaption() == null && meta.props.get("caption") != null) {
            p.getFormConfig().setCaption(new kd.bos.dataentity.entity.LocaleString(String.valueOf(meta.props.get("caption"))));
        }
        if (parent != null) {
            // custom params cross the client round trip as text: dates arrive as strings
            for (Map.Entry<String, Object> e : p.getCustomParams().entrySet()) {
                if (e.getValue() instanceof Date) e.setValue(new SimpleDateFormat("yyyy-MM-dd").format((Date) e.getValue()));
            }
        }
        if (p.getStatus() == null) p.setStatus(p.getPkId() == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        FormView v = new FormView(this, p.getPageId() != null ? p.getPageId() : entity + "#" + (++seq), meta, p, parent, list);
        // a view shown inside its parent (InContainer) never becomes the form the user is on
        if (p.getOpenStyle().getShowType() != kd.bos.form.ShowType.InContainer) views.add(v);
        pages.put(v.pageId, v);
        print("[open] " + (list ? "list " : "") + entity + (p.getPkId() == null ? "" : " pk=" + p.getPkId())
                + (p.getCustomParams().isEmpty() ? "" : " " + p.getCustomParams()));
        try {
            for (AbstractFormPlugin pl : v.plugins()) pl.preOpenForm(new PreOpenFormEventArgs(v, p));
        } catch (kd.bos.exception.KDBizException e) {
            // a plug-in refusing the form in preOpenForm: the user sees its message and the form does not open
            print("[error] " + e.getMessage());
            views.remove(v);
            pages.remove(v.pageId);
            return null;
        }
        for (AbstractFormPlugin pl : v.plugins()) pl.initialize();
        for (AbstractFormPlugin pl : v.plugins()) pl.registerListener(new EventObject(v));
        if (list) {
            initFilterPanel(v);
            showList(v);
            return v;
        }
        if (p.getPkId() != null) {
            DynamicObject data = BusinessDataServiceHelper.loadSingle(p.getPkId(), entity);
            if (data == null) {
                print("[error] no " + entity + " record " + p.getPkId());
            } else if (p.getStatus() == OperationStatus.ADDNEW) {
                // a bill opened new with a pk is a copy of that record: a new record with its values
                v.load(asNew(data));
                p.setPkId(null);
            } else {
                v.load(data);
                for (AbstractFormPlugin pl : v.plugins()) pl.afterLoadData(new EventObject(v));
            }
        } else {
            applyDefaults(v);
            for (AbstractFormPlugin pl : v.plugins()) pl.afterCreateNewData(new EventObject(v));
        }
        bindData(v);
        return v;
    }

    /** New data takes the field defaults of its metadata ("defaults": {"createorg": "currentOrg"}), as the platform creates it. */
    private static void applyDefaults(FormView v) {
        Object defaults = v.meta.props.get("defaults");
        if (!(defaults instanceof Map)) return;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) defaults).entrySet()) {
            String field = String.valueOf(e.getKey());
            Object value = "currentOrg".equals(e.getValue()) ? RequestContext.get().getOrgId() : e.getValue();
            String target = v.model().refTarget(field);
            v.model().getDataEntity().set(field, target == null ? value : Store.load(target, Values.toLong(value)));
        }
    }

    /** Binds the form's data (beforeBindData, afterBindData); the bound data counts as unchanged. */
    private void bindData(FormView v) {
        for (AbstractFormPlugin pl : v.plugins()) pl.beforeBindData(new EventObject(v));
        for (AbstractFormPlugin pl : v.plugins()) pl.afterBindData(new EventObject(v));
        v.model().setDataChanged(false);
    }

    // ---------------------------------------------------------------- lists

    private void initFilterPanel(FormView v) {
        Object cols = v.meta.props.get("filterColumns");
        if (cols instanceof List) for (Object c : (List<?>) cols) v.filterColumns.add(new CommonFilterColumn(String.valueOf(c)));
        FilterContainerInitArgs args = new FilterContainerInitArgs(new FilterContainerInitEvent(v, v.filterColumns));
        for (AbstractFormPlugin pl : v.plugins()) ((AbstractListPlugin) pl).filterContainerInit(args);
        for (FilterColumn c : v.filterColumns) {
            StringBuilder sb = new StringBuilder("[filter] " + c.getFieldName() + " default=" + c.getDefaultValue());
            if (c instanceof CommonFilterColumn) {
                sb.append(" items=");
                ((CommonFilterColumn) c).getComboItems().forEach(i -> sb.append(i.getValue()).append('(').append(i.getCaption()).append(") "));
            }
            print(sb.toString().trim());
            if (c.getDefaultValue() != null && !"".equals(c.getDefaultValue())) v.filterValues.put(c.getFieldName(), c.getDefaultValue());
        }
    }

    /** A changed filter panel searches: filterContainerSearchClick with the panel's values ("customfilter"), then the rows. */
    private void searchList(FormView v) {
        List<Map<String, List<Object>>> custom = new ArrayList<>();
        for (Map.Entry<String, Object> f : v.filterValues.entrySet()) {
            Map<String, List<Object>> m = new LinkedHashMap<>();
            m.put("FieldName", Arrays.<Object>asList(f.getKey()));
            m.put("Value", Arrays.<Object>asList(text(f.getValue())));
            custom.add(m);
        }
        Map<String, List<Map<String, List<Object>>>> values = new LinkedHashMap<>();
        values.put("customfilter", custom);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(v, values));
        for (AbstractFormPlugin pl : v.plugins()) ((AbstractListPlugin) pl).filterContainerSearchClick(args);
        showList(v);
    }

    /** The list's rows: the plug-ins' setFilter conditions and the filter panel's values; columns through packageData. */
    void showList(FormView v) {
        SetFilterEvent e = new SetFilterEvent(v);
        ControlFilters cf = new ControlFilters();
        List<QFilter> filters = new ArrayList<>();
        for (Map.Entry<String, Object> f : v.filterValues.entrySet()) {
            List<Object> values = new ArrayList<>();
            values.add(f.getValue());
            // a filter column on a base data's name ("org.name") offers the records' ids as its items
            String key = f.getKey().endsWith(".name") ? f.getKey().substring(0, f.getKey().length() - 5) + ".id" : f.getKey();
            cf.setFilter(key, values);
            filters.add(new QFilter(key, "in", values));
        }
        for (AbstractFormPlugin pl : v.plugins()) {
            ((AbstractListPlugin) pl).setControlFilters(cf);
            ((AbstractListPlugin) pl).setFilter(e);
        }
        filters.addAll(e.getQFilters());
        if (e.getMainOrgQFilter() != null) filters.add(e.getMainOrgQFilter());
        if (v.param instanceof ListShowParameter) filters.add(((ListShowParameter) v.param).getListFilterParameter().getFilter());
        // custom params the list's metadata maps to its fields ("paramFilters": {param: field}) narrow the rows
        Object byParam = v.meta.props.get("paramFilters");
        if (byParam instanceof Map) {
            for (Map.Entry<?, ?> f : ((Map<?, ?>) byParam).entrySet()) {
                Object value = v.param.getCustomParam(String.valueOf(f.getKey()));
                if (value != null) filters.add(new QFilter(String.valueOf(f.getValue()), "=", value));
            }
        }
        v.rows = Query.find(v.meta.name, filters.toArray(new QFilter[0]), "id");
        List<String> columns = listColumns(v.meta);
        print("[list] " + v.meta.name + ": " + v.rows.size() + " rows | " + String.join(" | ", columns));
        for (DynamicObject r : v.rows) {
            StringBuilder sb = new StringBuilder("  ");
            for (String c : columns) {
                PackageDataEvent pe = new PackageDataEvent(new AbstractColumnDesc(c), r, text(r.get(c)));
                for (AbstractFormPlugin pl : v.plugins()) ((AbstractListPlugin) pl).packageData(pe);
                sb.append(pe.getFormatValue()).append(" | ");
            }
            print(sb.substring(0, sb.length() - 3));
        }
    }

    private static List<String> listColumns(EntityMeta meta) {
        List<String> cols = new ArrayList<>();
        cols.add("id");
        Object declared = meta.props.get("listColumns");
        if (declared instanceof List) for (Object c : (List<?>) declared) cols.add(String.valueOf(c));
        else cols.addAll(meta.fieldNames());
        return cols;
    }

    private void select(String pks) {
        FormView v = current();
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (String pk : pks.split(",")) rows.add(new ListSelectedRow(pkOf(v, pk)));
        setSelection(v, rows);
        print("[selected] " + pks);
    }

    private void setSelection(FormView v, ListSelectedRowCollection rows) {
        v.selected = rows;
        for (AbstractFormPlugin pl : v.plugins()) if (pl instanceof AbstractListPlugin) ((AbstractListPlugin) pl).setSelectedRows(rows);
        BillList bl = v.getControl("billlistap");
        bl.setSelectedRows(rows);
        bl.setCurrentSelectedRowInfo(rows.isEmpty() ? null : rows.get(0));
    }

    /** A list row as typed: its pk, or "#n" for the n-th row shown (from 1). */
    private static Long pkOf(FormView v, String ref) {
        return ref.startsWith("#") ? Values.toLong(v.rows.get(Integer.parseInt(ref.substring(1)) - 1).getPkValue()) : Long.valueOf(ref);
    }

    private void link(String field, String ref) {
        FormView v = current();
        Long pk = pkOf(v, ref);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(pk));
        setSelection(v, rows);
        int index = 0;
        for (int i = 0; i < v.rows.size(); i++) if (Values.eq(v.rows.get(i).getPkValue(), pk)) index = i;
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(v.getControl("billlistap"), field, index));
        for (AbstractFormPlugin pl : v.plugins()) ((AbstractListPlugin) pl).billListHyperLinkClick(args);
        if (!args.isCancel()) showBill(v, pk, OperationStatus.VIEW);
    }

    /** A record as a new one: the ids of the record and of its entry rows are cleared. */
    private static DynamicObject asNew(DynamicObject d) {
        d.hostValues().remove("id");
        for (Object val : d.hostValues().values()) {
            if (val instanceof DynamicObjectCollection) for (DynamicObject row : (DynamicObjectCollection) val) asNew(row);
        }
        return d;
    }

    /** A list opens its bill: beforeShowBill, then the bill form. */
    private void showBill(FormView v, Object pk, OperationStatus status) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(v.meta.name);
        p.setPkId(pk);
        p.setBillStatus(status);
        p.setStatus(status);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(v, p);
        for (AbstractFormPlugin pl : v.plugins()) ((AbstractListPlugin) pl).beforeShowBill(e);
        open(p, v);
    }

    // ---------------------------------------------------------------- user input

    private static Object parse(String text) {
        if (text == null || "null".equals(text)) return null;
        if (text.matches("-?\\d+")) return Long.valueOf(text);
        if (text.matches("-?\\d*\\.\\d+")) return new BigDecimal(text);
        if (Values.isDateText(text)) return Values.parseDate(text);
        if ("true".equals(text) || "false".equals(text)) return Boolean.valueOf(text);
        return text;
    }

    private void set(String field, Object value, int row) {
        FormView v = current();
        if (v.list) {
            if (value == null) v.filterValues.remove(field);
            else v.filterValues.put(field, value);
            searchList(v);
            return;
        }
        focus(v, field, row);
        Control c = v.existingControl(field);
        if (c instanceof DateEdit && value instanceof Date) {
            // the date control offers only dates from its min date on
            Date min = ((DateEdit) c).getMinDate();
            if (min != null && ((Date) value).before(min)) {
                print("[refused] " + field + " " + text(value) + " is outside " + text(min) + "..");
                return;
            }
        }
        v.model().setValue(field, value, row);
        print("[value] " + field + " = " + text(v.model().getValue(field, row)));
    }

    /** Editing a cell of an entry row makes that row the entry's current (focus) row. */
    private static void focus(FormView v, String field, int row) {
        String entry = v.model().entryOf(field);
        if (row >= 0 && entry != null) v.model().setEntryCurrentRowIndex(entry, row);
    }

    private void f7(String field, String pick, int row) {
        FormView v = current();
        if (!v.list) focus(v, field, row);
        String target = v.list ? v.meta.refs.get(field.replaceAll("\\.(id|name)$", "")) : v.model().refTarget(field);
        List<QFilter> filters = new ArrayList<>();
        BasedataEdit edit = null;
        if (v.list) {
            BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(v, field);
            for (AbstractFormPlugin pl : v.plugins()) ((AbstractListPlugin) pl).filterContainerBeforeF7Select(e);
            filters.addAll(e.getQfilters());
        } else {
            edit = v.getControl(field);
            ListShowParameter lp = new ListShowParameter();
            lp.setFormId("bos_listf7");
            lp.setBillFormId(target);
            lp.setLookUp(true);
            BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, edit.getProperty(), row, lp);
            for (BeforeF7SelectListener l : edit.getBeforeF7SelectListeners()) l.beforeF7Select(e);
            if (e.isCancel()) {
                print("[f7] " + field + " cancelled");
                return;
            }
            filters.addAll(e.getCustomQFilters());
            if (lp.getListFilterParameter().getFilter() != null) filters.add(lp.getListFilterParameter().getFilter());
        }
        List<DynamicObject> candidates = Query.find(target, filters.toArray(new QFilter[0]), "id");
        print("[f7] " + field + " (" + target + "): " + candidates.size() + " candidates");
        boolean offered = false;
        for (DynamicObject c : candidates) {
            print("  " + text(c));
            offered |= pick != null && Values.eq(c.getPkValue(), Long.valueOf(pick));
        }
        if (pick == null) return;
        if (!offered) {
            print("[f7] " + pick + " is not offered");
            return;
        }
        if (v.list) {
            v.filterValues.put(field, Long.valueOf(pick));
            searchList(v);
            return;
        }
        AfterF7SelectEvent ae = new AfterF7SelectEvent(edit, new ListSelectedRow(Long.valueOf(pick)), null);
        for (AfterF7SelectListener l : edit.getAfterF7SelectListeners()) l.afterF7Select(ae);
        set(field, Long.valueOf(pick), row);
    }

    private void click(String key) {
        FormView v = current();
        Control c = v.existingControl(key);
        if (c != null && !c.getClickListeners().isEmpty()) {
            for (Object l : c.getClickListeners()) ((AbstractFormPlugin) l).click(new EventObject(c));
            // a button bound to an operation runs it after its click listeners
            if (v.meta.items.containsKey(key) && !v.closed) operate(v, v.meta.items.get(key), null);
            return;
        }
        String opKey = v.meta.items.get(key);
        BeforeItemClickEvent be = new BeforeItemClickEvent(v, key, opKey);
        for (AbstractFormPlugin pl : v.plugins()) pl.beforeItemClick(be);
        if (be.isCancel()) return;
        ItemClickEvent ie = new ItemClickEvent(v, key, opKey);
        for (AbstractFormPlugin pl : v.plugins()) pl.itemClick(ie);
        if (opKey != null) operate(v, opKey, null);
    }

    // ---------------------------------------------------------------- operations

    /** A form or list operation: beforeDoOperation (cancel honoured), the operation, afterDoOperation. */
    public OperationResult operate(FormView v, String opKey, Map<String, String> vars) {
        OpMeta op = v.meta.operations.get(opKey);
        String type = op == null ? opKey : op.type;
        FormOperate operate = "donothing".equals(type) ? new Donothing() : "newentry".equals(type) ? new NewEntry()
                : "deleteentry".equals(type) ? new DeleteEntry() : new FormOperate();
        operate.setOperateKey(opKey);
        operate.setEntityId(v.meta.name);
        OperateOption option = OperateOption.create();
        if (vars != null) for (Map.Entry<String, String> e : vars.entrySet()) option.setVariableValue(e.getKey(), e.getValue());
        operate.setOption(option);
        BeforeDoOperationEventArgs be = new BeforeDoOperationEventArgs(operate, v.selected);
        for (AbstractFormPlugin pl : v.plugins()) pl.beforeDoOperation(be);
        if (be.isCancel()) {
            print("[op " + opKey + "] cancelled");
            return null;
        }
        OperationResult result;
        if (v.list && ("new".equals(type) || "modify".equals(type) || "view".equals(type) || "copy".equals(type))) {
            Object pk = "new".equals(type) || v.selected.isEmpty() ? null : v.selected.get(0).getPrimaryKeyValue();
            // copy: the bill opens new, as a copy of the first selected record
            showBill(v, pk, pk == null || "copy".equals(type) ? OperationStatus.ADDNEW : OperationStatus.EDIT);
            result = new OperationResult();
            result.setSuccess(true);
        } else if ("donothing".equals(type) && !v.list && (op == null || op.plugins.isEmpty())) {
            result = new OperationResult();
            result.setSuccess(true);
        } else if (v.list && "refresh".equals(type)) {
            showList(v);
            result = new OperationResult();
            result.setSuccess(true);
        } else if (!v.list && ("refresh".equals(type) || "newentry".equals(type) || "deleteentry".equals(type))) {
            formOperation(v, type, op);
            result = new OperationResult();
            result.setSuccess(true);
        } else {
            DynamicObject[] records;
            if (v.list) {
                List<DynamicObject> chosen = new ArrayList<>();
                for (ListSelectedRow r : v.selected) {
                    DynamicObject d = BusinessDataServiceHelper.loadSingle(r.getPrimaryKeyValue(), v.meta.name);
                    if (d != null) chosen.add(d);
                }
                records = chosen.toArray(new DynamicObject[0]);
            } else {
                records = new DynamicObject[]{v.model().getDataEntity(true)};
            }
            // a list's donothing operation still runs over the selected rows: their pks and numbers come back
            result = OperationRunner.execute(opKey, v.meta.name, records, option);
            if (!"donothing".equals(type) || (op != null && !op.plugins.isEmpty())) printResult(result);
        }
        for (AbstractFormPlugin pl : v.plugins()) pl.afterDoOperation(new AfterDoOperationEventArgs(operate, opKey, result));
        return result;
    }

    /** Form-side operations: refresh reloads the form's data (a bill from the store; a form without pk creates
     *  its data again over the same page model) and binds it again; newentry adds a row to the operation's entry
     *  and selects it; deleteentry removes the entry's selected rows (else its current row), leaving none selected. */
    private void formOperation(FormView v, String type, OpMeta op) {
        if ("refresh".equals(type)) {
            print("[refresh] " + v.meta.name);
            DynamicObject data = v.param.getPkId() == null ? null : BusinessDataServiceHelper.loadSingle(v.param.getPkId(), v.meta.name);
            if (data != null) {
                v.load(data);
                for (AbstractFormPlugin pl : v.plugins()) pl.afterLoadData(new EventObject(v));
            } else {
                for (AbstractFormPlugin pl : v.plugins()) pl.afterCreateNewData(new EventObject(v));
            }
            bindData(v);
            return;
        }
        EntryGrid grid = v.getControl(op.entry);
        if ("newentry".equals(type)) {
            grid.setSelectRows(new int[]{v.model().createNewEntryRow(op.entry)});
            return;
        }
        int[] rows = grid.getSelectRows().length > 0 ? grid.getSelectRows().clone() : new int[]{v.model().getEntryCurrentRowIndex(op.entry)};
        Arrays.sort(rows);
        for (int i = rows.length - 1; i >= 0; i--) v.model().deleteEntryRow(op.entry, rows[i]);
        // the deleted rows are no longer selected
        grid.setSelectRows(new int[0]);
    }

    // ---------------------------------------------------------------- entry rows and search box

    /** The user clicks row n of an entry grid or card entry: the selection moves, then the select-rows listeners hear of it. */
    private void selectRow(String entry, int row) {
        FormView v = current();
        if (row < 0 || row >= v.model().getEntryRowCount(entry)) {
            print("[?] " + entry + " has no row " + row);
            return;
        }
        EntryGrid grid = v.getControl(entry);
        List<Integer> oldRows = new ArrayList<>();
        for (int r : grid.getSelectRows()) oldRows.add(r);
        if (oldRows.isEmpty()) oldRows.add(v.model().getEntryCurrentRowIndex(entry));
        if (grid instanceof CardEntry) {
            ((CardEntry) grid).selectRowsChanged(Collections.singletonList(row), oldRows);
        } else {
            grid.setSelectRows(new int[]{row});
            print("[selected] " + entry + " row=[" + row + "]");
        }
    }

    /** The user types text into a search box and presses Enter. */
    private void search(String key, String text) {
        Search box = current().getControl(key);
        SearchEnterEvent e = new SearchEnterEvent(box, text);
        for (SearchEnterListener l : box.getEnterListeners()) l.search(e);
    }

    void printResult(OperationResult r) {
        print("[result] " + (r.isSuccess() ? "success" : "failed") + " pks=" + r.getSuccessPkIds()
                + (r.getMessage() == null || r.getMessage().isEmpty() ? "" : " " + r.getMessage()));
        for (IOperateInfo i : r.getAllErrorOrValidateInfo()) print("  - " + i.getMessage());
    }

    // ---------------------------------------------------------------- dialogs

    void confirm(FormView v, ConfirmCallBackListener l) {
        confirmView = v;
        confirmListener = l;
    }

    private void answer(boolean yes) {
        if (confirmListener == null) {
            print("[?] no confirm is open");
            return;
        }
        ConfirmCallBackListener l = confirmListener;
        confirmListener = null;
        ((AbstractFormPlugin) l.getPlugin()).confirmCallBack(
                new MessageBoxClosedEvent(confirmView, l.getCallBackId(), yes ? MessageBoxResult.Yes : MessageBoxResult.No));
    }

    /** The user closes the form: `close k=v ...` returns those values (a map), a lookup list returns its selected rows. */
    private void closeCommand(FormView v, Map<String, String> named) {
        if (v == null) return;
        if (!named.isEmpty()) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : named.entrySet()) data.put(e.getKey(), parse(e.getValue()));
            v.returnData = data;
        } else if (v.list && v.param instanceof ListShowParameter && ((ListShowParameter) v.param).isLookUp() && !v.selected.isEmpty()) {
            v.returnData = v.selected;
        }
        close(v);
    }

    /** Closes a form; a child with a close callback hands its returned data to the parent's plug-in. */
    void close(FormView v) {
        if (v == null || v.closed) return;
        v.closed = true;
        views.remove(v);
        print("[closed] " + v.meta.name);
        CloseCallBack cb = v.param.getCloseCallBack();
        if (cb != null && v.parent != null) {
            ((AbstractFormPlugin) cb.getPlugin()).closedCallBack(new ClosedCallBackEvent(v.parent, cb.getActionId(), v.returnData));
        }
    }

    // ---------------------------------------------------------------- printing

    private void show(FormView v) {
        if (v.list) {
            showList(v);
            if (!v.cache.isEmpty()) print("  page cache: " + v.cache);
            return;
        }
        DynamicObject d = v.model().getDataEntity();
        print("[form] " + v.meta.name + " status=" + v.param.getStatus() + " changed=" + v.model().isDataChanged());
        for (Map.Entry<String, Object> e : d.hostValues().entrySet()) {
            if (!(e.getValue() instanceof DynamicObjectCollection)) print("  " + e.getKey() + " = " + text(d.get(e.getKey())));
        }
        for (String entry : d.hostMeta().entries.keySet()) printRows(entry, d.getDynamicObjectCollection(entry), "  ");
        if (!v.visible.isEmpty()) print("  visible: " + v.visible);
        if (!v.enabled.isEmpty()) print("  enabled: " + v.enabled);
        // views shown inside this form (e.g. a declaration's report view): their page cache
        for (FormView c : pages.values()) {
            if (c.parent != v || c.closed || c.param.getOpenStyle().getShowType() != kd.bos.form.ShowType.InContainer) continue;
            print("  [in " + c.meta.name + "]");
            if (!c.visible.isEmpty()) print("    visible: " + c.visible);
            String json = c.getPageCache().get("showData");
            Map<?, ?> cells = json == null ? new LinkedHashMap<>() : kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(json, Map.class);
            for (Map.Entry<?, ?> e : cells.entrySet()) print("    " + e.getKey() + " = " + e.getValue());
            String errors = c.getPageCache().get("loadErrors");
            if (errors != null && !"[]".equals(errors)) print("    loadErrors = " + errors);
        }
    }

    /** Types a value into a cell of the form's embedded report view: its report plug-in's changeDataBusiness. */
    private void cell(FormView v, String key, String value) {
        for (FormView c : pages.values()) {
            if (c.parent != v || c.closed || c.param.getOpenStyle().getShowType() != kd.bos.form.ShowType.InContainer) continue;
            for (AbstractFormPlugin p : c.plugins()) {
                if (!p.getClass().getSimpleName().endsWith("DeclarePlugin")) continue;
                try {
                    java.lang.reflect.Method m = p.getClass().getDeclaredMethod("changeDataBusiness", Map.class);
                    m.setAccessible(true);
                    Map<String, String> change = new LinkedHashMap<>();
                    change.put(key, value);
                    m.invoke(p, change);
                    print("[cell] " + key + " = " + value);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cell " + key, e);
                }
                return;
            }
        }
        print("[error] no report view in " + (v == null ? "-" : v.meta.name));
    }

    /** An entry's rows, each followed by its sub-entries' rows. */
    private void printRows(String entry, DynamicObjectCollection rows, String indent) {
        print(indent + entry + ": " + rows.size() + " rows");
        for (DynamicObject r : rows) {
            print(indent + "  " + text(r));
            for (String sub : r.hostMeta().entries.keySet()) printRows(sub, r.getDynamicObjectCollection(sub), indent + "    ");
        }
    }

    private void listStore(String entity, Map<String, String> named) {
        List<QFilter> filters = new ArrayList<>();
        for (Map.Entry<String, String> e : named.entrySet()) filters.add(new QFilter(e.getKey(), "=", parse(e.getValue())));
        List<DynamicObject> rows = Query.find(entity, filters.toArray(new QFilter[0]), "id");
        print("[store] " + entity + ": " + rows.size() + " records");
        for (DynamicObject r : rows) {
            print("  " + text(r));
            for (String entry : r.hostMeta().entries.keySet()) {
                for (DynamicObject row : r.getDynamicObjectCollection(entry)) print("    " + entry + " " + text(row));
            }
        }
    }

    /** A value as the user reads it: records as id(number name), dates as yyyy-MM-dd, entries by row count. */
    public static String text(Object v) {
        if (v == null) return "";
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            if (d.hostValues().containsKey("seq") || d.getDataEntityType().getName() == null) return rowText(d);
            String label = (d.getString("number") == null ? "" : d.getString("number")) + (d.getString("name") == null ? "" : " " + d.getString("name"));
            return label.trim().isEmpty() ? rowText(d) : d.getPkValue() + "(" + label.trim() + ")";
        }
        if (v instanceof Date) return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
        if (v instanceof DynamicObjectCollection) return ((DynamicObjectCollection) v).size() + " rows";
        return String.valueOf(v);
    }

    private static String rowText(DynamicObject d) {
        StringBuilder sb = new StringBuilder("{");
        for (String k : d.hostValues().keySet()) {
            Object val = d.get(k);
            String t = val instanceof DynamicObject ? String.valueOf(((DynamicObject) val).getPkValue()) : text(val);
            sb.append(sb.length() > 1 ? ", " : "").append(k).append('=').append(t);
        }
        return sb.append('}').toString();
    }
}
