// Stand-in for the base tax module's tax-determination service: only the members this project calls.
package kd.taxc.bdtaxr.common.helper.ttc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxccode.TaxcCodeDataServiceHelper;

/**
 * Tax determination over the tax codes in the store (bastax_taxcode): a code matches when it is not
 * disabled (enable false), its taxationsys is the given one, its taxtype is in taxTypeList, its
 * taxareagroup (when set) is a key of one of the address-type maps, its org (when set) is the org, and
 * validDate lies within [effectdate, expdate] (each when set). Codes bound to an area or org come first.
 */
public class TtcCalculateServiceHelper {

    public static TaxResult<List<String>> getTaxCodeAndRateByCondition(Long orgId, Long countryId, Long taxationsysId, String ttcTag,
            Date validDate, List<Long> taxTypeList, List<Map<Long, Long>> taxProductList, List<Map<Long, Long>> addressTypeList,
            List<Map<Long, Long>> taxAptitudeList, List<Map<Long, Long>> processList) {
        Set<Long> areas = new HashSet<>();
        if (addressTypeList != null) {
            for (Map<Long, Long> m : addressTypeList) {
                if (m != null) {
                    areas.addAll(m.keySet());
                }
            }
        }
        List<String> specific = new ArrayList<>();
        List<String> general = new ArrayList<>();
        for (DynamicObject code : BusinessDataServiceHelper.load(TaxcCodeDataServiceHelper.ENTITY, "id", null)) {
            if (code.get("enable") != null && !code.getBoolean("enable")) {
                continue;
            }
            if (taxationsysId == null || code.getLong("taxationsys.id") != taxationsysId) {
                continue;
            }
            if (taxTypeList == null || !taxTypeList.contains(code.getLong("taxtype.id"))) {
                continue;
            }
            long area = code.getLong("taxareagroup.id");
            long org = code.getLong("org.id");
            if ((area != 0L && !areas.contains(area)) || (org != 0L && (orgId == null || org != orgId))) {
                continue;
            }
            Date from = code.getDate("effectdate");
            Date to = code.getDate("expdate");
            if (validDate != null && ((from != null && validDate.before(from)) || (to != null && validDate.after(to)))) {
                continue;
            }
            (area != 0L || org != 0L ? specific : general).add(code.getString("number"));
        }
        specific.addAll(general);
        return TaxResult.ok(specific);
    }
}
