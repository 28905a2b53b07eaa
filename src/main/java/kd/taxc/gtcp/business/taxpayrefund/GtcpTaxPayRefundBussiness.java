/*
 * Reads and deletes pay/refund log bills (gtcp_taxpay_refund_bill) through the platform's ORM
 * helpers. It selects them by log id, by lists of org and tax dimensions, or by the id of the
 * declaration draft each log references. Both draft-keyed methods share
 * queryTaxPayRefundsByDraftIdList and group its result into lists keyed by the draft id string,
 * which is the map shape the strategy classes take. Every method is static and holds no state.
 */
package kd.taxc.gtcp.business.taxpayrefund;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 交退税日志
 * 
 * 
 */
public class GtcpTaxPayRefundBussiness {
    /**
     *  按主键查找交退税日志
     * @param id
     * @return
     */
    public static DynamicObject queryTaxPayRefundById(Long id){
        // Filters on the primary key, so at most one bill comes back, with only the listed fields
        // populated.
        return BusinessDataServiceHelper.loadSingle("gtcp_taxpay_refund_bill",
                "id,billno,payrefstatus,org,taxationsys,taxcategory,taxareagroup,skssqq,skssqz,taxestype,payrefunddate,"
                        + "amount,datasouce,draftnumber,remark,draftid",
                new QFilter[] { new QFilter("id", QCP.equals, id)});
    }

    /**
     * 按主键查找交退税日志
     * @param idList
     * @return
     */
    public static DynamicObjectCollection queryTaxPayRefundByIdList(List<Object> idList) {
        // Returns query rows rather than loaded bills; the dotted paths bring the tax system and
        // category numbers, the draft's bill number and its entry declare date into the same read.
        return QueryServiceHelper.query("gtcp_taxpay_refund_bill",
                "id,payrefstatus,org,taxationsys,taxationsys.number,taxcategory,taxcategory.number,"
                        + "taxareagroup,skssqq,skssqz,taxestype,payrefunddate,amount,datasouce,draftnumber,remark,draftid,draftid.billno,"
                        + "draftid.entryentity.declaredate",
                new QFilter[] { new QFilter("id", QCP.in, idList)});
    }

    /**
     * 按主键查找交退税日志
     * @param idList
     * @return
     */
    public static DynamicObject[] queryTaxPayRefundJgByIdList(List<Object> idList) {
        // Uses the same id-list filter as above but returns loaded bill objects, with billno
        // instead of the draft-side fields.
        return BusinessDataServiceHelper.load("gtcp_taxpay_refund_bill",
                "id,payrefstatus,org,taxationsys,taxationsys.number,taxcategory,taxcategory.number,"
                        + "taxareagroup,skssqq,skssqz,taxestype,payrefunddate,amount,datasouce,draftnumber,remark,draftid,billno",
                new QFilter[] { new QFilter("id", QCP.in, idList)});
    }

    /**
     * 根据参数查询交退税日志
     * @param orgList
     * @param taxationsysList
     * @param taxtypeList
     * @param taxareagroupList
     * @return
     */
    public static DynamicObject[] queryTaxPayRefund(List<Long> orgList, List<Long> taxationsysList, List<Long> taxtypeList, List<Long> taxareagroupList) {
        // The four IN conditions are joined with AND, so a log must match a value from every list.
        QFilter qFilter = new QFilter("org", QCP.in, orgList)
                .and("taxationsys", QCP.in, taxationsysList)
                .and("taxcategory",QCP.in,taxtypeList)
                .and("taxareagroup",QCP.in,taxareagroupList);
        return BusinessDataServiceHelper.load("gtcp_taxpay_refund_bill",
                "id,billno,org,taxationsys,taxcategory,taxareagroup,skssqq,skssqz,taxestype,"
                        + "payrefunddate,amount,draftid",
                new QFilter[] { qFilter});
    }

    /**
     * 申报草稿id构造交退税日志
     * @param draftIds
     * @return
     */
    public static Map<String, List<DynamicObject>> queryTaxPayRefundsByDraftIds(List<Long> draftIds,List<Long> idList){
        // Groups logs by draft but leaves out any log whose id is in idList. The key is added
        // before that check, so a draft whose logs are all excluded still maps to an empty list:
        // draft 10 with logs 1 and 2 and idList [1, 2] gives {"10": []}.
        Map<String, List<DynamicObject>> resultMap = new HashMap<>(12);
        DynamicObject[] dynamicObjects = queryTaxPayRefundsByDraftIdList(draftIds);
        if(ObjectUtils.isNotEmpty(dynamicObjects)){
            for (DynamicObject dynamicObject : dynamicObjects) {
                // Keys are the draft id as a String, so callers must look them up with the string
                // form.
                String draftId = dynamicObject.getString("draftid.id");
                if (!resultMap.containsKey(draftId)) {
                    resultMap.put(draftId, new ArrayList<>(2));
                }
                if (!idList.contains(dynamicObject.getLong("id"))) {
                    resultMap.get(draftId).add(dynamicObject);
                }
            }
        }
        return resultMap;
    }

    /**
     * 申报草稿id构造交退税日志
     * @param draftIds
     * @return
     */
    public static Map<String,List<DynamicObject>> queryTaxPayRefundsByDraftIds(List<Long> draftIds){
        Map<String,List<DynamicObject>> resultMap = new HashMap<>(12);
        DynamicObject[] dynamicObjects = queryTaxPayRefundsByDraftIdList(draftIds);
        if(ObjectUtils.isNotEmpty(dynamicObjects)){
            for (DynamicObject dynamicObject : dynamicObjects) {
                String draftId = dynamicObject.getString("draftid.id");
                if(!resultMap.containsKey(draftId)){
                    resultMap.put(draftId,new ArrayList<>(2));
                }
                // Nothing is excluded here, so each list holds every log that references the
                // draft.
                resultMap.get(draftId).add(dynamicObject);
            }
        }
        return resultMap;
    }
    
    /**
     * 申报草稿id构造交退税日志
     * @param draftId
     * @return
     */
    public static DynamicObject[] queryTaxPayRefundsByDraftIdList(List<Long> draftId) {
        QFilter qFilter = new QFilter("draftid", QCP.in, draftId);
        return BusinessDataServiceHelper.load("gtcp_taxpay_refund_bill",
                "id,org,taxationsys,taxcategory,taxareagroup,skssqq,skssqz,taxestype,payrefstatus,"
                        + "payrefunddate,amount,draftnumber,draftid,remark,billno,datasouce",
                new QFilter[] { qFilter});
    }

    /**
     * 根据申报草稿删除交退税日志
     * @param draftIds
     */
    public static void deleteTaxPayRefundsByDraftId(List<Long> draftIds) {
        // Deletes straight from the filter without loading, removing every log tied to the listed
        // drafts.
        QFilter qFilter = new QFilter("draftid", QCP.in, draftIds);
        DeleteServiceHelper.delete("gtcp_taxpay_refund_bill",  new QFilter[] { qFilter});
    }
}
