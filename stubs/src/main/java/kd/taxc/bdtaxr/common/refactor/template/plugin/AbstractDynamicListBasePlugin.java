// Stand-in for the base tax module's dynamic-row data plug-in base: only the members this project implements.
package kd.taxc.bdtaxr.common.refactor.template.plugin;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

public abstract class AbstractDynamicListBasePlugin {

    /** Lines of one dynamic row (extendParams "dynRowNo"): cell key -> value. */
    public abstract List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo);

    /** All dynamic rows of the template (plug-ins marked @GlobalDynamicRowPluginFlag). */
    public abstract List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo);
}
