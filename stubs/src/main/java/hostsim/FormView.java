// Host stand-in machinery: an open form (bill, dialog or list) with its plug-ins, data model, controls and page cache.
package hostsim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormView implements IFormView {
    final Host host;
    final String pageId;
    final EntityMeta meta;
    final FormShowParameter param;
    final FormView parent;
    final boolean list;
    DataModel model;
    Object returnData;
    boolean closed;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    final Map<String, String> cache = new LinkedHashMap<>();
    final Map<String, Boolean> visible = new LinkedHashMap<>();
    final Map<String, Boolean> enabled = new LinkedHashMap<>();
    final List<FilterColumn> filterColumns = new ArrayList<>();
    final Map<String, Object> filterValues = new LinkedHashMap<>();
    List<DynamicObject> rows = new ArrayList<>();
    ListSelectedRowCollection selected = new ListSelectedRowCollection();

    FormView(Host host, String pageId, EntityMeta meta, FormShowParameter param, FormView parent, boolean list) {
        this.host = host;
        this.pageId = pageId;
        this.meta = meta;
        this.param = param;
        this.parent = parent;
        this.list = list;
        for (String cls : list ? meta.listPlugins : meta.plugins) {
            try {
                AbstractFormPlugin p = (AbstractFormPlugin) Class.forName(cls).newInstance();
                p.setView(this);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + cls + " of " + meta.name, e);
            }
        }
        this.model = new DataModel(this, newData());
    }

    /** A new record for the model: of the entity, or of the form's own model when the meta has "formModel"
     *  (a form whose page data differs from the entity it saves). */
    @SuppressWarnings("unchecked")
    private DynamicObject newData() {
        Object fm = meta.props.get("formModel");
        if (fm instanceof Map) return new DynamicObject(EntityMeta.fromJson(meta.name, (Map<String, Object>) fm));
        return BusinessDataServiceHelper.newDynamicObject(meta.name);
    }

    public List<AbstractFormPlugin> plugins() {
        return plugins;
    }

    public DataModel model() {
        return model;
    }

    void load(DynamicObject data) {
        this.model = new DataModel(this, data);
    }

    /** Prints a line of what the user sees (for stand-in controls). */
    public void print(String line) {
        host.print(line);
    }

    void say(String kind, String msg) {
        host.print("[" + kind + "] " + msg);
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = newControl(key);
            c.setKey(key);
            c.setView(this);
            if (c instanceof FieldEdit) ((FieldEdit) c).setProperty(model.getDataEntity().getDataEntityType().findProperty(key));
            controls.put(key, c);
        }
        return (T) c;
    }

    /** The control kind: metadata "controls" names it, else it follows from the field. */
    private Control newControl(String key) {
        Object declared = meta.props.get("controls") instanceof Map ? ((Map<?, ?>) meta.props.get("controls")).get(key) : null;
        String kind = declared != null ? declared.toString() : null;
        if (kind == null) {
            String target = model.refTarget(key);
            Object fields = meta.props.get("fields");
            Object type = fields instanceof Map ? ((Map<?, ?>) fields).get(key) : null;
            Object combos = meta.props.get("combos");
            if (target != null) kind = "bos_org".equals(target) ? "OrgEdit" : "BasedataEdit";
            else if (meta.entries.containsKey(key)) kind = "EntryGrid";
            else if (combos instanceof Map && ((Map<?, ?>) combos).containsKey(key)) kind = "ComboEdit";
            else if ("date".equals(type)) kind = "DateEdit";
            else if ("billlistap".equals(key)) kind = "BillList";
            else kind = model.getDataEntity().containsProperty(key) ? "FieldEdit" : "Control";
        }
        switch (kind) {
            case "OrgEdit": return new OrgEdit();
            case "BasedataEdit": return new BasedataEdit();
            case "ComboEdit": return new ComboEdit();
            case "DateEdit": return new DateEdit();
            case "FieldEdit": return new FieldEdit();
            case "EntryGrid": return new EntryGrid();
            case "CardEntry": return new CardEntry();
            case "Toolbar": return new Toolbar();
            case "Search": return new Search();
            case "BillList": return new BillList();
            default: return new Control();
        }
    }

    Control existingControl(String key) {
        return controls.get(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == FormViewPluginProxy.class) {
            FormViewPluginProxy proxy = new FormViewPluginProxy();
            for (AbstractFormPlugin p : plugins) proxy.addPlugIn(p);
            return (T) proxy;
        }
        // In this stub only FormViewPluginProxy is served, as a new proxy over the view's plug-ins
        // on each call, and any other service class throws, unlike the platform's view, which
        // supplies other services too.
        throw new UnsupportedOperationException("FormView.getService(" + serviceClass.getName() + ")");
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return host.view(pageId);
    }

    @Override
    public void close() {
        host.close(this);
    }

    @Override
    public void invokeOperation(String operationKey) {
        host.operate(this, operationKey, null);
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /** The platform sends the view's pending changes to the client; this host has no client. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) enabled.put(k, enable);
        host.print("[enable=" + enable + "] " + String.join(",", keys));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String k : keys) this.visible.put(k, visible);
        host.print("[visible=" + visible + "] " + String.join(",", keys));
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps) {
        // In this stub the message box options, confirm type and button names are ignored, so a
        // confirm can only be answered yes or no through the answer command, unlike the platform,
        // which builds the dialog's buttons from them.
        host.confirm(this, listener);
        say("confirm", msg + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")"));
    }

    @Override
    public void showErrorNotification(String msg) {
        say("error", msg);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        host.open(parameter, this);
    }

    @Override
    public void showLoading(LocaleString msg, int timeout) {
        say("loading", String.valueOf(msg));
    }

    @Override
    public void showOperationResult(OperationResult result) {
        host.printResult(result);
    }

    @Override
    public void showSuccessNotification(String msg) {
        say("success", msg);
    }

    @Override
    public void showSuccessNotification(String msg, Integer timeout) {
        // The timeout is ignored in this stub, unlike the platform, which uses it for how long the
        // notification stays shown.
        say("success", msg);
    }

    @Override
    public void showTipNotification(String msg) {
        say("tip", msg);
    }

    /** The platform redraws the control on the client; this host prints on `show` (a list grid: its rows now). */
    @Override
    public void updateView(String key) {
        if (list && "billlistap".equals(key)) host.showList(this);
    }

    @Override
    public String toString() {
        return pageId + (list ? " (list of " + meta.name + ")" : "") + " " + Arrays.toString(new String[]{param.getFormId()});
    }
}
