// Stand-in for the base tax module's rule-fetch result store: keeps fetch results (one main record, one record per cell) in the store.
package kd.taxc.bdtaxr.business.rulefetch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;

public class RuleFetchServiceImpl {

    /** Stand-in entities (no metadata needed): the fetch result header and its cells. */
    public static final String MAIN_ENTITY = "bdtaxr_rulefetch_main";
    public static final String CELL_ENTITY = "bdtaxr_rulefetch_cell";

    public RuleFetchServiceImpl() {
    }

    /** Stores the fetch result (replacing the earlier one of the same org, period, template and purpose). */
    public void addCellData(RuleFetchMainDto ruleFetchMainDto) {
        saveFetchData(ruleFetchMainDto);
    }

    /** Same as addCellData; returns the id of the stored header. */
    public long saveFetchData(RuleFetchMainDto dto) {
        QFilter[] key = new QFilter[]{eq("orgid", dto.getOrgId()), eq("skssqq", dto.getSkssqq()), eq("skssqz", dto.getSkssqz()),
                eq("templateid", dto.getTemplateId()), eq("purpose", dto.getPurpose())};
        List<Object> oldIds = new ArrayList<>();
        for (DynamicObject old : QueryServiceHelper.query(MAIN_ENTITY, "id", key)) {
            oldIds.add(old.getLong("id"));
        }
        if (!oldIds.isEmpty()) {
            DeleteServiceHelper.delete(CELL_ENTITY, new QFilter[]{new QFilter("mainid", "in", oldIds)});
            DeleteServiceHelper.delete(MAIN_ENTITY, new QFilter[]{new QFilter("id", "in", oldIds)});
        }
        DynamicObject main = BusinessDataServiceHelper.newDynamicObject(MAIN_ENTITY);
        main.set("orgid", dto.getOrgId());
        main.set("skssqq", dto.getSkssqq());
        main.set("skssqz", dto.getSkssqz());
        main.set("templateid", dto.getTemplateId());
        main.set("purpose", dto.getPurpose());
        Object[] saved = SaveServiceHelper.save(new DynamicObject[]{main});
        long mainId = main.getLong("id");
        if (mainId == 0L && saved != null && saved.length > 0 && saved[0] != null) {
            mainId = Long.parseLong(String.valueOf(saved[0]));
        }
        List<DynamicObject> cells = new ArrayList<>();
        for (RuleFetchCellSummaryDto summary : dto.getRuleFetchCellSummaryList()) {
            DynamicObject cell = BusinessDataServiceHelper.newDynamicObject(CELL_ENTITY);
            cell.set("mainid", mainId);
            cell.set("ruleentity", summary.getRuleEntity());
            cell.set("ruleid", summary.getRuleId());
            cell.set("ruleitem", summary.getRuleItem());
            cell.set("reportitem", summary.getReportItem());
            cell.set("amount", summary.getAmount());
            cell.set("originamount", summary.getOriginAmount());
            cell.set("fetchentryentity", summary.getFetchEntryentity());
            cells.add(cell);
        }
        if (!cells.isEmpty()) {
            SaveServiceHelper.save(cells.toArray(new DynamicObject[0]));
        }
        return mainId;
    }

    private static QFilter eq(String field, Object value) {
        return value == null ? new QFilter(field, "is null", null) : new QFilter(field, "=", value);
    }
}
