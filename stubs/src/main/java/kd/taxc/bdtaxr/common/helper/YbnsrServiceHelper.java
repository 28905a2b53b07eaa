// Stand-in for the base tax module's declaration-main lookup helper: only the members this project calls (same as YbnsrService).
package kd.taxc.bdtaxr.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;

public class YbnsrServiceHelper {
    public static DynamicObject queryMultiDeclareMain(String mainTable, Long orgId, String templateType, String skssqq,
                                                      String skssqz, QFilter extendFilter) {
        return YbnsrService.queryMultiDeclareMain(mainTable, orgId, templateType, skssqq, skssqz, extendFilter);
    }

    public static List<DynamicObject> queryMultiDeclareMainList(String mainTable, Long orgId, String templateType, String skssqq,
                                                                String skssqz, QFilter extendFilter) {
        return YbnsrService.queryMultiDeclareMainList(mainTable, orgId, templateType, skssqq, skssqz, extendFilter);
    }
}
