// Stand-in for the base tax module's tax-determination service: only the members this project calls.
package kd.taxc.bdtaxr.common.helper.ttc;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TtcCalculateServiceHelper {
    /** Tax-code determination belongs to the tax-calculation engine, which the host does not have yet. */
    public static TaxResult<List<String>> getTaxCodeAndRateByCondition(Long orgId, Long countryId, Long taxationsysId, String ttcTag,
            Date validDate, List<Long> taxTypeList, List<Map<Long, Long>> taxProductList, List<Map<Long, Long>> addressTypeList,
            List<Map<Long, Long>> taxAptitudeList, List<Map<Long, Long>> processList) {
        throw new UnsupportedOperationException("TtcCalculateServiceHelper.getTaxCodeAndRateByCondition");
    }
}
