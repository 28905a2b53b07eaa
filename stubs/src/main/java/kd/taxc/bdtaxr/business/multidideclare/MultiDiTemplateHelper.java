// Stand-in for the base tax module's multi-dimension declaration template lookup: only the members this project calls.
package kd.taxc.bdtaxr.business.multidideclare;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class MultiDiTemplateHelper {

    /** The template matching model, template type, org and period, or null (declaration template flow, later job). */
    public static DynamicObject getTemplateByConfig(Long modelId, String templateType, String orgId, Date skssqq, Date skssqz) {
        throw new UnsupportedOperationException("MultiDiTemplateHelper.getTemplateByConfig");
    }
}
