/*
 * Wraps tax-platform helper calls that look up taxpayer organizations, their taxation systems and
 * the goods-and-services (hws) entries of their tax main records. Each method turns a TaxResult
 * into a plain list, string or map. All methods are static and stateless. Each one checks the
 * TaxResult status, either by comparing its code with the success code or by calling isSuccess,
 * and falls back to an empty list or null when the call did not succeed. Several lookups pass the
 * current user from RequestContext, so results follow that user's permissions.
 * queryBastaxTaxOrgByTaxType builds on queryValidTaxOrg, queryTaxOrgIdByTaxType builds on
 * queryBastaxTaxOrgByTaxType, and queryMinHwsTaxlimitByOrgId builds on queryHwsTaxlimit.
 */
package kd.taxc.gtcp.business.taxorg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;
import kd.taxc.bdtaxr.common.helper.TaxcCombineBusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class GtcpTaxOrgCommonBusiness {

    /**
     * 按主体查询当前用户有权限的纳税组织
     **/
    public static List<DynamicObject> queryValidTaxOrg(Long taxationSysId) {
        List<DynamicObject> resultList = new ArrayList<>();
        // The user id comes from the current request, so the result depends on who is calling. On
        // any non-success code, the empty list created above is returned instead of the helper's
        // data.
        TaxResult<List<DynamicObject>> taxResult = TaxcCombineDataServiceHelper.queryTaxcOrgByIsTaxpayerWithPerm(RequestContext.get().getCurrUserId(), taxationSysId); //主体
        if (StringUtil.equalsIgnoreCase(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), taxResult.getCode())) {
            List<DynamicObject> taxResultData = taxResult.getData();
            return taxResultData;
        }
        return resultList;
    }

    /**
     * 按主体查询纳税组织，且按应税项目涉税过滤
     **/
    public static List<DynamicObject> queryBastaxTaxOrgByTaxType(Long taxationSysId,Long applyTaxType) {
        //主体
        List<DynamicObject> resultList = queryValidTaxOrg(taxationSysId);
        // Works in place on the list returned by queryValidTaxOrg: rows are removed directly from
        // each organization's loaded entryentity collection, so the returned objects no longer
        // hold the dropped rows.
        for (DynamicObject MainObject : resultList) {
            DynamicObjectCollection subCollection = MainObject.getDynamicObjectCollection("entryentity");
            if(ObjectUtils.isNotEmpty(subCollection)){
                Iterator<DynamicObject> iterator = subCollection.iterator();
                while (iterator.hasNext()) {
                    DynamicObject subRow = iterator.next();
                    //纳税人应税项目（若未维护的话，不过滤）
                    DynamicObjectCollection applyTaxTypeCol = subRow.getDynamicObjectCollection("entry_applytaxtype");
                    // Collects the non-empty fbasedataid.id values of the row's applicable tax
                    // types; blank references are dropped before the contains check below.
                    List<Long> applyTaxTypeList = applyTaxTypeCol.stream().filter(a -> ObjectUtils.isNotEmpty(a.get("fbasedataid.id"))).map(b ->b.getLong("fbasedataid.id")).collect(Collectors.toList());
                    // A row is dropped only when it lists at least one tax type and none of them
                    // equals applyTaxType. For example, with applyTaxType 5, a row listing [3, 7]
                    // is removed, a row listing [5] stays, and a row listing nothing stays.
                    if(ObjectUtils.isNotEmpty(applyTaxTypeList)&&!applyTaxTypeList.contains(applyTaxType)){
                        iterator.remove();
                    }
                }
            }
        }
        // Second pass: an organization whose entryentity is empty, whether after filtering or from
        // the start, is removed from the result, so only organizations with a matching row are
        // returned.
        if(ObjectUtils.isNotEmpty(resultList)){
            Iterator<DynamicObject> iterator = resultList.iterator();
            while (iterator.hasNext()) {
                DynamicObject MainObject = iterator.next();
                DynamicObjectCollection subCollection = MainObject.getDynamicObjectCollection("entryentity");
                if(ObjectUtils.isEmpty(subCollection)){
                    iterator.remove();
                }
            }
        }
        return resultList;
    }

    /**
     * 按主体查询纳税组织id,且按应税项目涉税过滤
     **/
    public static List<Long> queryTaxOrgIdByTaxType(Long taxationSysId,Long applyTaxType) {
        List<Long> list = new ArrayList<>();
        List<DynamicObject> resultList = queryBastaxTaxOrgByTaxType(taxationSysId, applyTaxType);
        if (ObjectUtils.isNotEmpty(resultList)) {
            // Maps each remaining organization to its org.id in the order of the filtered list; an
            // empty filter result yields an empty list.
            list = resultList.stream().map(row -> row.getLong("org.id")).collect(Collectors.toList());
        }
        return list;
    }

    /**
     * 查询有效组织id
     */
    public static List<Long> queryValidTaxOrg() {
        // Makes the same helper call as queryTaxcOrgIdByIsTaxpayerWithPerm below, with taxation
        // system 1L and false. On a success code the data is returned as is; otherwise a new empty
        // list is returned.
        TaxResult<List<Long>> taxResult = TaxcCombineDataServiceHelper.queryTaxcOrgIdByIsTaxpayerWithPerm(RequestContext.get().getCurrUserId(), 1L,false); //主体
        if (StringUtil.equalsIgnoreCase(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), taxResult.getCode())) {
            return taxResult.getData();
        }
        return new ArrayList<>();
    }

    /**
     * 根据组织获取主体下的默认申报期：只取按货物劳务
     *
     * @param orgId    组织id
     * @param taxationsysId 主体
     * @param categoryId 类别
     */
    public static String queryDefaultTaxPeriod(Long orgId, Long taxationsysId,Long categoryId) {
        // Any missing id short-circuits to null without a service call.
        if (orgId == null || taxationsysId == null||categoryId==null) {
            return null;
        }
        TaxResult<String> taxResult = TaxcMainDataServiceHelper.queryTaxcMainCategoryByOrgId(orgId, taxationsysId,categoryId);

        if (StringUtil.equalsIgnoreCase(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), taxResult.getCode())) {
            String data = taxResult.getData();
            if (StringUtils.isEmpty(data)) {
                return  null;
            }
            // The substring checks run from the shortest period to the longest, so the first
            // matching keyword wins: "season,month" yields "month". "halfyear" is tested before
            // "year" because "halfyear" also contains "year"; reversing them would turn a
            // half-year value into "year". A value containing none of the four keywords, or a
            // failed call, yields null.
            if (data.contains("month")) {
                return "month";
            }
            if (data.contains("season")) {
                return "season";
            }
            if(data.contains("halfyear")){
                return "halfyear";
            }
            if(data.contains("year")){
                return "year";
            }
        }
        return null;
    }

    /**
     * 根据组织获取主体下 按货物劳务
     * 申报期限的前置条件
     * @param orgId    组织id
     * @param taxationsysId 主体
     * @param categoryId 类别
     */
    public static List<String> queryHwsTaxlimit(Long orgId, Long taxationsysId, Long categoryId, Long taxAreaId) {
        List<String> resultList = new ArrayList<>(4);

        // Unlike the methods above, success here is judged by isSuccess and a non-empty data list,
        // not by the code string.
        TaxResult<List<String>> listTaxResult = TaxcMainDataServiceHelper.queryHwsTaxlimitByOrgId(orgId, taxationsysId, categoryId, taxAreaId, true);

        if (ObjectUtils.isNotEmpty(listTaxResult) && listTaxResult.isSuccess() && ObjectUtils.isNotEmpty(listTaxResult.getData())) {

            // Only the first element of the returned list is read and split on commas. Empty
            // pieces are skipped, so "month,,season" becomes [month, season].
            String[] splits = listTaxResult.getData().get(0).split(",");
            Arrays.stream(splits).forEach(s -> {
                if (ObjectUtils.isNotEmpty(s)) {
                    resultList.add(s);
                }
            });

        }
        return resultList;

    }

    /**
     * 根据组织获取主体下 按货物劳务 最小的申报期限
     * @param orgId    组织id
     * @param taxationsysId 主体
     * @param categoryId 类别
     */
    public static String queryMinHwsTaxlimitByOrgId(Long orgId, Long taxationsysId, Long categoryId, Long taxAreaId) {
        List<String> taxlimitList =  queryHwsTaxlimit(orgId, taxationsysId, categoryId,taxAreaId);
        if (ObjectUtils.isNotEmpty(taxlimitList)) {
            // Picks the shortest period present, using exact list matches in the order month,
            // season, halfyear, year; for [year, season] the result is "season". An empty list, or
            // one holding none of these values, gives null.
            if (taxlimitList.contains("month")) {
                return "month";
            }
            if (taxlimitList.contains("season")) {
                return "season";
            }
            if (taxlimitList.contains("halfyear")) {
                return "halfyear";
            }
            if (taxlimitList.contains("year")) {
                return "year";
            }
        }
        return null;
    }



    /**
     * 查询主体id具有本期申报权限且是纳税义务人的组织id
     * @return List<Long>
     */
    public static List<Long> queryTaxcOrgIdByIsTaxpayerWithPerm() {
        // A null result, a failed status or empty data all map to a new empty list, so callers get
        // a list even when the helper returns no data.
        TaxResult<List<Long>> taxResult = TaxcCombineDataServiceHelper.queryTaxcOrgIdByIsTaxpayerWithPerm(RequestContext.get().getCurrUserId(), 1L,false);

        if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(taxResult) || !taxResult.isSuccess() || kd.bos.dataentity.utils.ObjectUtils.isEmpty(taxResult.getData())) {
            return new ArrayList<>();
        }

        return taxResult.getData();
    }

    /**
     * 查询按orgIds查询组织的已开启的主体id
     * @return List<Long>
     */
    public static List<Long> queryTaxcMainByOrgIds(Long orgIds, Long taxationsysId,boolean isIncludeTaxationsys) {

        List<Long> resultList = new ArrayList<>(12);
        // The single orgIds value is wrapped in a one-element list for the batch helper.
        TaxResult<List<Long>> listTaxResult = TaxcCombineBusinessDataServiceHelper.queryTaxcMaintaxationsysIdsByOrgIds(Collections.singletonList(orgIds));

        if (ObjectUtils.isEmpty(listTaxResult) || !listTaxResult.isSuccess() || ObjectUtils.isEmpty(listTaxResult.getData())) {

            return resultList;

        }
        List<Long> sysIds = listTaxResult.getData();
        // Because taxationsysId is a Long, List.remove(Object) is called, which removes the first
        // equal element rather than an index. The helper's list is modified and returned directly,
        // not the resultList created above. With data [1, 8, 9], id 8 and false, the result is [1,
        // 9].
        if(!isIncludeTaxationsys){
            sysIds.remove(taxationsysId);
        }
        return sysIds;
    }

    /**
     * 查询组织已开启的主体下货劳分录的税种、税区及申报期限
     * @return Map<orgid,Map<taxationsysid,Map<hwstaxtype，Map<hwstaxarea,List<hwsdeadline>>>>
     */
    public static Map<String, Map<String, Map<String, Map<String, List<String>>>>> queryTaxcMainByOrgIds(List<Long> orgIds, Long taxationsysId) {

        // Builds a map of org id to taxation system id to tax type id to tax area id to deadlines,
        // with every key read as a string from the loaded objects.
        Map<String, Map<String, Map<String, Map<String, List<String>>>>> resultMap = new HashMap<>(12);

        TaxResult<List<DynamicObject>> listTaxResult = TaxcMainDataServiceHelper.queryTaxcMainCategoryByOrgIdsAndIsTaxpayerForHws(orgIds, taxationsysId, null);

        if (ObjectUtils.isEmpty(listTaxResult) || !listTaxResult.isSuccess() || ObjectUtils.isEmpty(listTaxResult.getData())) {

            return resultMap;

        }

        List<DynamicObject> dynamicObjectList = listTaxResult.getData();
        if(ObjectUtils.isNotEmpty(dynamicObjectList)){
            for (DynamicObject dynamicObject : dynamicObjectList) {
                // Records whose taxation system id reads "1" are left out of the map altogether.
                String taxsysId = dynamicObject.getString("taxationsys.id");
                // 跳过主体id为1的数据
                if ("1".equals(taxsysId)) {
                    continue;
                }
                String orgId = dynamicObject.getString("orgid.id");

                // The org and taxation system levels are created before the entries are checked,
                // so a record without enabled hws rows still appears with an empty tax-type map.
                if (!resultMap.containsKey(orgId)) {
                    resultMap.put(orgId, new HashMap<>(12));
                }

                if (!resultMap.get(orgId).containsKey(taxsysId)) {
                    resultMap.get(orgId).put(taxsysId, new HashMap<>(12));
                }

                //货劳分录中已启用的行，按税种、税区汇总申报期限
                DynamicObjectCollection hwsentryentity = dynamicObject.getDynamicObjectCollection("hwsentryentity");
                if(ObjectUtils.isNotEmpty(hwsentryentity)){
                    for (DynamicObject obj : hwsentryentity) {
                        // Only rows with hwsenable set contribute; disabled rows add neither keys
                        // nor deadlines.
                        if(obj.getBoolean("hwsenable")){
                            String hwstaxtypeId = obj.getString("hwstaxtype.id");
                            if (!resultMap.get(orgId).get(taxsysId).containsKey(hwstaxtypeId)) {
                                resultMap.get(orgId).get(taxsysId).put(hwstaxtypeId, new HashMap<>(2));
                            }

                            String hwstaxareaId = obj.getString("hwstaxarea.id");
                            if (!resultMap.get(orgId).get(taxsysId).get(hwstaxtypeId).containsKey(hwstaxareaId)) {
                                resultMap.get(orgId).get(taxsysId).get(hwstaxtypeId).put(hwstaxareaId, new ArrayList<>(2));

                            }

                            String hwsdeadline = obj.getString("hwsdeadline");
                            if(ObjectUtils.isNotEmpty(hwsdeadline)){
                                // The comma-separated deadline text is split, its empty pieces are
                                // dropped, and the rest is appended to the list for that tax type
                                // and area. Two enabled rows with the same type and area both
                                // append, so "month" and "month,season" give [month, month,
                                // season]. A row with an empty deadline still creates its type and
                                // area keys with an empty list.
                                String[] split = hwsdeadline.split(",");

                                List<String> list = new ArrayList<>(4);
                                for (String s : split) {
                                    if (ObjectUtils.isNotEmpty(s)) {
                                        list.add(s);
                                    }
                                }

                                resultMap.get(orgId).get(taxsysId).get(hwstaxtypeId).get(hwstaxareaId).addAll(list);
                            }
                        }
                    }
                }
            }
        }
        return resultMap;
    }


    /**
     * 查询挂有is_bastax_identity的组织id
     *
     * @param orgIds 组织id可能涉税与可能不涉税
     */
    public static List<DynamicObject> queryTaxcOrgByOrgIds(List<Long> orgIds) {
        TaxResult<List<DynamicObject>> listTaxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIds(orgIds);

        if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(listTaxResult) || !listTaxResult.isSuccess() || kd.bos.dataentity.utils.ObjectUtils.isEmpty(listTaxResult.getData())) {
            return new ArrayList<>();
        }

        return listTaxResult.getData();
    }

    /**
     * 根据组织查询该主体有效的货物和劳务下涉税的应税项目
     *
     * @param: [orgId, taxationsysId]
     */
    public static List<Long> queryHwsCategoryByOrgId(Long orgId, Long taxationsysId) {
        // A null or zero value for either id counts as missing and returns an empty list without a
        // service call.
        if (orgId == null || orgId == 0 || taxationsysId == null || taxationsysId == 0) {
            return new ArrayList<>();
        }
        TaxResult<DynamicObject> taxResult = TaxcMainDataServiceHelper.queryHwsCategoryByOrgId(orgId, taxationsysId);

        if (ObjectUtils.isNotEmpty(taxResult) && taxResult.isSuccess() && ObjectUtils.isNotEmpty(taxResult.getData())) {

            DynamicObject tctbTaxMain = taxResult.getData();

            DynamicObjectCollection hwsentryentity = tctbTaxMain.getDynamicObjectCollection("hwsentryentity");
            // Tax type ids of enabled rows are collected into a set, so a type used by several
            // rows appears once. The list built from the set has no defined order.
            Set<Long> collect = hwsentryentity.stream().filter(o -> o.getBoolean("hwsenable")).map(o -> o.getLong("hwstaxtype.id")).collect(Collectors.toSet());

            return new ArrayList<>(collect);

        } else {
            return new ArrayList<>();
        }

    }

    /**
     * 根据组织查询该主体有效的货物和劳务下涉税的应税项目和税种下的应税范围
     * @param taxTypeId 税种
     */
    public static List<Long> queryHwsTaxAreaByOrgId(Long orgId, Long taxationsysId, Long taxTypeId) {
        // Zero and null are both treated as missing for all three ids.
        if (orgId == null || orgId == 0 || taxationsysId == null || taxationsysId == 0 || taxTypeId == null || taxTypeId == 0) {
            return new ArrayList<>();
        }
        TaxResult<DynamicObject> taxResult = TaxcMainDataServiceHelper.queryHwsCategoryByOrgId(orgId, taxationsysId);

        if (ObjectUtils.isNotEmpty(taxResult) && taxResult.isSuccess() && ObjectUtils.isNotEmpty(taxResult.getData())) {

            DynamicObject tctbTaxMain = taxResult.getData();
            Set<Long> ids = new HashSet<>();
            DynamicObjectCollection hwsentryentity = tctbTaxMain.getDynamicObjectCollection("hwsentryentity");
            for (DynamicObject entity : hwsentryentity) {
                // Here hwsenable is read as a string, and a row counts only when that string
                // equals "1" and its tax type equals taxTypeId. Matching area ids go into a set,
                // so duplicates across rows collapse.
                String status = entity.getString("hwsenable");
                Long value = entity.getLong("hwstaxarea.id");
                Long hwsTaxTypeId = entity.getLong("hwstaxtype.id");
                if("1".equals(status)&&hwsTaxTypeId.compareTo(taxTypeId)==0){
                    ids.add(value);
                }
            }
            return new ArrayList<>(ids);
        } else {
            return new ArrayList<>();
        }

    }


    /**
     * 查询主体id具有查询类型权限且是纳税义务人的主体组织和申报类别
     *
     * @param userId     用户id
     * @param appId      应用标识
     * @param entityNum  标识
     * @param permItemId 权限点
     * @param taxationsysId   主体id
     * @return  orgid	是否纳税人	申报类别
     */
    public static List<DynamicObject> queryTaxcMainCategoryByOrgIdsAndIsTaxpayerForHwsWithPerm(Long userId, String appId,String entityNum, String permItemId, Long taxationsysId, Long categoryId) {
        List<DynamicObject> resultList = new ArrayList<>();
        // Passes all arguments straight through; on a non-success code, the empty list is returned
        // instead of the helper's data.
        TaxResult<List<DynamicObject>> taxResult = TaxcCombineDataServiceHelper.queryTaxcMainCategoryByOrgIdsAndIsTaxpayerForHwsWithPerm(userId, appId, entityNum, permItemId, taxationsysId, categoryId);
        if (StringUtil.equalsIgnoreCase(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), taxResult.getCode())) {
            List<DynamicObject> taxResultData = taxResult.getData();
            return taxResultData;
        }
        return resultList;
    }

    /**
     * 查询主体id具有查询类型权限且是纳税义务人的主体组织id
     * @param userId   用户id
     * @param appId   应用标识
     * @param entityNum   标识
     * @param permItemId 权限点
     * @param taxationsysId  主体id
     */
    public static List<Long> queryTaxcMainOrgIdsByIsTaxpayerForHwsWithPerm(Long userId, String appId,String entityNum, String permItemId, Long taxationsysId, Long categoryId) {
        List<Long> resultList = new ArrayList<>();
        // Follows the same pattern as the previous method but returns only organization ids.
        TaxResult<List<Long>> taxResult = TaxcCombineDataServiceHelper.queryTaxcMainOrgIdsByIsTaxpayerForHwsWithPerm(userId, appId, entityNum, permItemId, taxationsysId, categoryId);
        if (StringUtil.equalsIgnoreCase(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), taxResult.getCode())) {
            List<Long> taxResultData = taxResult.getData();
            return taxResultData;
        }
        return resultList;
    }

    /**
     * 查询组织ID且 is_bastax_identity = true
     */
    public static List<Long> queryTaxcOrgIdByIsTaxpayer() {
        List<Long> list = new ArrayList<>();
        // Passes null as the helper's only argument. The returned data is used only when the
        // result is non-empty and its code equals the success code.
        TaxResult<List<Long>> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgIdByIsTaxpayer(null);
        if (EmptyCheckUtils.isNotEmpty(taxResult)
                && kd.bos.dataentity.utils.StringUtils.equals(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), taxResult.getCode())) {
            list = taxResult.getData();
        }
        return list;
    }

    /**
     * 根据组织ID查询对应组织的数据 且 is_bastax_identity = true
     * @param orgIds 组织ID
     */
    public static List<Long> queryTaxcOrgByOrgIdAndIsTaxpayer(List<Long> orgIds) {
        // orgIds must not be null, because its size is used to size the list before the call.
        List<Long> list = new ArrayList<>(orgIds.size());
        TaxResult<List<DynamicObject>> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndIsTaxpayerForHws(orgIds);
        if (EmptyCheckUtils.isNotEmpty(taxResult)
                && kd.bos.dataentity.utils.StringUtils.equals(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), taxResult.getCode())) {
            // Each returned object is mapped to its id field. On a null result or a non-success
            // code, the empty list created above is returned.
            list = taxResult.getData().stream().map(v -> v.getLong("id")).collect(Collectors.toList());
        }
        return list;
    }
}
