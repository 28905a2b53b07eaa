// Stand-in for the base tax module's tax-org -> accounting-org relation (tctb_org_take_relation): only the members this project calls.
package kd.taxc.bdtaxr.common.tctb.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** tctb_org_take_relation: taxorg (bos_org), accountorg (bos_org), startdate, enddate (empty = open). */
public class TaxOrgTakeRelationServiceHelper {
    /** Accounting-org ids related to the tax orgs over any part of [start, end]; 0 for a relation without one. */
    public static List<Long> getOrgTakeRelation(List<Long> taxOrgIds, Date start, Date end) {
        List<Long> result = new ArrayList<>();
        if (taxOrgIds == null || taxOrgIds.isEmpty()) {
            return result;
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load("tctb_org_take_relation", "id,taxorg,accountorg,startdate,enddate",
                new QFilter[]{new QFilter("taxorg", "in", taxOrgIds)});
        for (DynamicObject row : rows) {
            Date s = row.getDate("startdate");
            Date e = row.getDate("enddate");
            boolean overlaps = (end == null || s == null || !s.after(end)) && (start == null || e == null || !e.before(start));
            if (overlaps) {
                result.add(row.getLong("accountorg.id"));
            }
        }
        return result;
    }
}
