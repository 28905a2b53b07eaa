/*
 * Looks up tax-year records for the given orgs and taxation system through
 * TaxcYearDataServiceHelper and reduces them to one start date.
 */
package kd.taxc.gtcp.business.taxcyear;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcyear.TaxcYearDataServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpTaxcYearDataBussiness {

    /**
     *  根据信息系统查询开始时间
     * @param orgIdList
     * @param taxationsysId
     * @return
     */
    public static Date  queryTaxcyearByTaxationsysId(List<Long> orgIdList, Long taxationsysId) {
        TaxResult<List<DynamicObject>> listTaxResult = TaxcYearDataServiceHelper.queryTaxcyearByTaxationsysIdAndOrgIds(orgIdList, taxationsysId, true);
        // Only a non-null, successful result with at least one record counts; the first record's
        // startdate is returned, otherwise null.
        if (ObjectUtils.isNotEmpty(listTaxResult) && listTaxResult.isSuccess() && ObjectUtils.isNotEmpty(listTaxResult.getData())) {
            List<DynamicObject> dynamicObjects = listTaxResult.getData();
            return listTaxResult.getData().get(0).getDate("startdate");
        }
        return null;
    }
}
