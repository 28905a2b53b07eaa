/*
 * Queries enabled business-type records in gtcp_biz_type for one tax system, one tax category and
 * one tax area group, and returns only their id, number and name.
 */
package kd.taxc.gtcp.business.biztype;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** 
 * 功能描述: 业务类型业务处理
 */
public class GtcpBizTypeBusiness {

    public static DynamicObjectCollection getBizTypes(Long taxSystemId, Long taxtypeId, Long taxareagroupId) {
        QFilter taxSysFilter = new QFilter("taxationsys", "=", taxSystemId);
        QFilter taxCategoryFilter = new QFilter("taxcategory", "=", taxtypeId);
        QFilter taxAreagroupFilter = new QFilter("taxareagroup", "=", taxareagroupId);
        // All four conditions are joined with AND, so a record must match every one, and enable is
        // compared with the string "1".
        QFilter fetchItemsFilter = new QFilter("enable", "=", "1").and(taxSysFilter).and(taxCategoryFilter).and(taxAreagroupFilter);
        return QueryServiceHelper.query("gtcp_biz_type", "id,number,name", new QFilter[]{fetchItemsFilter});
    }

}
