// Stand-in for the base tax module's report (fill-in) plug-in of the declaration child view: keeps the cell
// values in its page cache "showData" and takes cell changes through changeDataBusiness (typed cells kept in "typedCells").
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.business.multidideclare.DeclareTemplateEngine;
import kd.taxc.bdtaxr.business.multidideclare.MultiDiTemplateHelper;

public class TaxReportDeclarePlugin extends AbstractFormPlugin {

    /** Writes the changed cells, re-evaluates the template's formula and code plug-in cells, keeps the result in showData. */
    @SuppressWarnings("unchecked")
    private void changeDataBusiness(Map<String, String> changeCellMap) {
        IPageCache cache = getPageCache();
        if (cache.get("showData") == null || cache.get("templateid") == null) {
            return;
        }
        Map<String, String> cells = new LinkedHashMap<>(SerializationUtils.fromJsonString(cache.get("showData"), Map.class));
        cells.putAll(changeCellMap);
        Map<String, String> formulas = cache.get("formulas") == null ? new LinkedHashMap<>()
                : SerializationUtils.fromJsonString(cache.get("formulas"), Map.class);
        Map<String, Object> params = cache.get("params") == null ? new LinkedHashMap<>()
                : SerializationUtils.fromJsonString(cache.get("params"), Map.class);
        // the run's numeric params are Long ids (templateId, reportId): JSON gives small ones back as Integer
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof Integer) {
                e.setValue(((Integer) e.getValue()).longValue());
            }
        }
        List<String> errors = new ArrayList<>();
        Map<String, Object> template = MultiDiTemplateHelper.getTemplateJson(Long.valueOf(cache.get("templateid")));
        // cells typed since the report was loaded stay as written even when the template computes them
        Set<String> typed = new LinkedHashSet<>(cache.get("typedCells") == null ? new ArrayList<String>()
                : SerializationUtils.fromJsonString(cache.get("typedCells"), List.class));
        typed.addAll(changeCellMap.keySet());
        cache.put("typedCells", SerializationUtils.toJsonString(typed));
        Map<String, Object> kept = new LinkedHashMap<>(template);
        kept.put("sheets", withoutFormulas(template, typed));
        Map<String, String> keptFormulas = new LinkedHashMap<>(formulas);
        keptFormulas.keySet().removeAll(typed);
        DeclareTemplateEngine.recompute(kept, cells, keptFormulas, params, errors);
        cache.put("showData", SerializationUtils.toJsonString(cells));
        if (!errors.isEmpty()) {
            cache.put("loadErrors", SerializationUtils.toJsonString(errors));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> withoutFormulas(Map<String, Object> template, Set<String> keys) {
        List<Object> sheets = new ArrayList<>();
        for (Object s : (List<Object>) template.get("sheets")) {
            Map<String, Object> sheet = new LinkedHashMap<>((Map<String, Object>) s);
            Map<String, Object> cells = new LinkedHashMap<>((Map<String, Object>) sheet.get("cells"));
            cells.keySet().removeAll(keys);
            sheet.put("cells", cells);
            sheets.add(sheet);
        }
        return sheets;
    }
}
