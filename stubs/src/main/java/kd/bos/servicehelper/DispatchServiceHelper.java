// Stand-in for the host platform's cross-app service dispatch (kd.bos.servicehelper): the services this project calls,
// run in process on the in-memory store.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

public class DispatchServiceHelper {
    private static final String PROVISION = "itp_proviston_taxes";

    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        // Only this one service and method are served here, and cloudId and appId are ignored; any
        // other call throws, where the platform dispatches to the named service.
        if ("TaxprovisionService".equals(serviceName) && "createTaxprovision".equals(methodName)) {
            return (T) createTaxprovision((String) params[0]);
        }
        throw new UnsupportedOperationException("DispatchServiceHelper.invokeBizService(" + serviceName + "." + methodName + ")");
    }

    /**
     * Tax provision service: one provision bill per request map (JSON list of maps: coins, provistonitem, taxorg,
     * taxsystem, taxtype, taxarea, startdate, enddate, entitynumber, sourcedrafttype, entitytype, accountorg,
     * entrydate, total, creator, modifier); a bill of the same draft, item and area is replaced. Answers a JSON
     * BaseResult whose data lists {draft bill number: provision bill number}.
     */
    @SuppressWarnings("unchecked")
    private static String createTaxprovision(String json) {
        List<Map<String, Object>> requests = SerializationUtils.fromJsonString(json, List.class);
        List<Map<String, String>> created = new ArrayList<>();
        for (Map<String, Object> req : requests) {
            DeleteServiceHelper.delete(PROVISION, new QFilter[]{new QFilter("entitytype", "=", req.get("entitytype")),
                    new QFilter("entitynumber", "=", req.get("entitynumber")), new QFilter("provistonitem", "=", req.get("provistonitem")),
                    new QFilter("taxarea", "=", req.get("taxarea"))});
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(PROVISION);
            for (Map.Entry<String, Object> e : req.entrySet()) {
                Object v = e.getValue();
                if (v != null && e.getKey().endsWith("date")) {
                    v = v instanceof Number ? new Date(((Number) v).longValue()) : kd.taxc.bdtaxr.common.util.date.DateUtils.stringToDate2(v.toString());
                } else if (v instanceof Number) {
                    v = "total".equals(e.getKey()) ? new BigDecimal(v.toString()) : (Object) ((Number) v).longValue();
                }
                bill.set(e.getKey(), v);
            }
            ICodeRuleService codeRule = ServiceFactory.getService(ICodeRuleService.class);
            bill.set("billno", codeRule.getNumber(PROVISION, bill, null));
            SaveServiceHelper.save(new DynamicObject[]{bill});
            Map<String, String> row = new LinkedHashMap<>();
            row.put(String.valueOf(req.get("entitynumber")), bill.getString("billno"));
            created.add(row);
        }
        BaseResult result = new BaseResult();
        result.setCode(BaseResult.OK);
        result.setData(created);
        return SerializationUtils.toJsonString(result);
    }
}
