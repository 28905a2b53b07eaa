// Stand-in for the base tax module's multi-dimension declaration template lookup: only the members this project calls,
// over the report templates shipped as data (classpath templates/declare/*.json, see index.json there).
package kd.taxc.bdtaxr.business.multidideclare;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MultiDiTemplateHelper {

    public static final String TEMPLATE_ENTITY = "bdtaxr_template";
    private static final String DIR = "templates/declare/";
    private static List<Map<String, Object>> templates;

    /** The template matching model, template type, org and period, or null ("未找到对应模板"). */
    public static DynamicObject getTemplateByConfig(Long modelId, String templateType, String orgId, Date skssqq, Date skssqz) {
        for (Map<String, Object> t : all()) {
            if (templateType == null || !templateType.equals(t.get("templatetype"))) {
                continue;
            }
            if (modelId != null && t.get("modelId") != null && hostsim.Values.toLong(t.get("modelId")) != modelId) {
                continue;
            }
            Date from = t.get("startdate") == null ? null : hostsim.Values.parseDate(t.get("startdate").toString());
            Date to = t.get("enddate") == null ? null : hostsim.Values.parseDate(t.get("enddate").toString());
            if (from != null && skssqq != null && skssqq.before(from) || to != null && skssqz != null && skssqz.after(to)) {
                continue;
            }
            return record(t);
        }
        return null;
    }

    /** The parsed JSON of a template by id, or null. */
    public static Map<String, Object> getTemplateJson(Long templateId) {
        for (Map<String, Object> t : all()) {
            if (templateId != null && hostsim.Values.toLong(t.get("id")) == templateId) {
                return t;
            }
        }
        return null;
    }

    /** The template as a record of bdtaxr_template, stored so drafts can reference it (templateid). */
    private static DynamicObject record(Map<String, Object> t) {
        long id = hostsim.Values.toLong(t.get("id"));
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(id, TEMPLATE_ENTITY);
        if (stored != null) {
            return stored;
        }
        DynamicObject d = BusinessDataServiceHelper.newDynamicObject(TEMPLATE_ENTITY);
        d.set("id", id);
        d.set("number", t.get("number"));
        d.set("name", t.get("name"));
        d.set("templatetype", t.get("templatetype"));
        hostsim.Store.save(d);
        return d;
    }

    @SuppressWarnings("unchecked")
    private static synchronized List<Map<String, Object>> all() {
        if (templates == null) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object file : read(DIR + "index.json", List.class)) {
                list.add(read(DIR + file, Map.class));
            }
            templates = list;
        }
        return templates;
    }

    private static <T> T read(String path, Class<T> type) {
        InputStream in = MultiDiTemplateHelper.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("template resource not found: " + path);
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = r.read(buf)) > 0; ) {
                sb.append(buf, 0, n);
            }
            return SerializationUtils.fromJsonString(sb.toString(), type);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(path, e);
        }
    }
}
