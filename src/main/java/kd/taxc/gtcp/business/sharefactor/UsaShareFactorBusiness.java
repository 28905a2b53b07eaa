/*
 * Reads the current user's permitted USA tax-entity records and derives from them org lists,
 * org-to-tax-area maps and per-group share factors. queryTaxcMainUSA and queryTaxcMainUSAListUse
 * fetch main records through GtcpTaxOrgCommonBusiness and prune each record's hwsentryentity rows
 * down to enabled rows of the usaCitId tax type. The map and list helpers then read those pruned
 * rows. queryUsaShareFactorBySole works on its own, querying gtcp_usasharefactor rows and laying
 * them out by UsaTaxAreaGroupColumnEnum.
 */
package kd.taxc.gtcp.business.sharefactor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;

import org.apache.commons.lang3.ObjectUtils;

public class UsaShareFactorBusiness {
    /**
     * Tax-type id passed to the main-record query and used to keep only entry rows whose
     * hwstaxtype.id equals it.
     */
    public static final Long usaCitId = 1641488655174373376L;

    /**
     * 查询权限内的纳税组织主体信息
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return
     */
    public static List<DynamicObject> queryTaxcMainUSA(String appId,String entityNum,String permItemId) {
        List<DynamicObject> list = GtcpTaxOrgCommonBusiness.queryTaxcMainCategoryByOrgIdsAndIsTaxpayerForHwsWithPerm(RequestContext.get().getCurrUserId(), appId, entityNum, permItemId, TaxationsysMappingEnum.USA.getId(), usaCitId);
        // Rows are removed in place on the returned objects, so callers see only enabled rows of
        // the usaCitId tax type; a record whose rows are all removed stays in the list with an
        // empty collection.
        for (DynamicObject mainObject : list) {
            DynamicObjectCollection hwCollection = mainObject.getDynamicObjectCollection("hwsentryentity");
            //过滤税种
            hwCollection.removeIf(row -> !usaCitId.equals(row.getLong("hwstaxtype.id")));
            //过滤是否启用
            hwCollection.removeIf(row -> !row.getBoolean("hwsenable"));
        }
        return list;
    }

    /**
     * 获取组织与税务区域组的对应关系
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return Map<String, List<String>>
     */
    public static Map<String, List<String>> getOrgTaxAreaGroupUSA(String appId,String entityNum,String permItemId ) {
        // Keyed by taxorg.org.number; if two records share an org number, the later list replaces
        // the earlier one, and a record with no remaining rows maps to an empty list.
        Map<String, List<String>> taxOrgAreaMap = new HashMap<>(16);
        List<DynamicObject> allMeetList = queryTaxcMainUSA(appId,entityNum,permItemId);
        for (DynamicObject mainObject : allMeetList) {
            DynamicObjectCollection subCollection = mainObject.getDynamicObjectCollection("hwsentryentity");
            List<String> taxArea = new ArrayList<>();
            for (DynamicObject subRow : subCollection) {
                taxArea.add(subRow.getString("hwstaxarea.number"));
            }
            taxOrgAreaMap.put(mainObject.getString("taxorg.org.number"),taxArea);
        }
        return taxOrgAreaMap;
    }

    /**
     * 美国主体有数据的纳税组织
     * @return
     */
    public static List<Long> queryBastaxTaxOrgIdUSA(String appId,String entityNum,String permItemId) {
        // Returns the ids from the common query unchanged; no entry rows are pruned on this path.
        return GtcpTaxOrgCommonBusiness.queryTaxcMainOrgIdsByIsTaxpayerForHwsWithPerm(RequestContext.get().getCurrUserId(), appId, entityNum, permItemId, TaxationsysMappingEnum.USA.getId(), usaCitId);
    }

    /**
     * 所选业务组织 分别有配置哪些税务组
     * @param orgId
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return
     */
    public static List<Long> queryOrgTaxAreaGroupByOrgId(Long orgId,String appId,String entityNum,String permItemId) {
        List<Long> list = new ArrayList<>();
        //查询主体分录
        List<DynamicObject> permList = new ArrayList<>();
        // With no org, the ListUse variant is used, which passes null instead of usaCitId to the
        // common query; both variants still prune entry rows to the usaCitId tax type.
        if (null == orgId) {
            permList = queryTaxcMainUSAListUse(appId,entityNum,permItemId);
        } else {
            permList = queryTaxcMainUSA(appId,entityNum,permItemId);
        }

        if (ObjectUtils.isNotEmpty(permList)) {
            for (DynamicObject row : permList) {
                DynamicObjectCollection subCollection = row.getDynamicObjectCollection("hwsentryentity");
                //如果选择了组织，获取所选组织的税务组分录，否则获取所有存在的税务组
                if (null != orgId) {
                    // Records of any other org are skipped, so only the given org's tax area ids
                    // are collected.
                    boolean right = (null != orgId && (null == orgId || orgId.equals(row.getLong("taxorg.org.id"))));
                    if (!right) {
                        continue;
                    }
                }
                // Ids are appended without de-duplication, so when orgId is null a tax area
                // configured under several orgs appears once per org.
                for (DynamicObject subRow : subCollection) {
                    list.add(subRow.getLong("hwstaxarea.id"));
                }
            }
        }
        //固定剔除美国联邦
        list.removeIf(row -> (Long.valueOf(UsaTaxAreaGroupColumnEnum.Federation.getTaxAreaGroupId()).equals(row)));
        // removeIf drops every occurrence of the Federation group id, so it is never returned even
        // when configured.
        return list;
    }


    /**
     * 查询权限内的纳税组织主体信息，返回组织id和组织名称的map
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return Map<String, String>
     */
    public static Map<String, String> queryTaxcMainUSAMap(String appId,String entityNum,String permItemId) {
        List<DynamicObject> list = queryTaxcMainUSA(appId, entityNum, permItemId);
        // Keys are org ids as strings; when several records share an org id, the merge function
        // keeps the first name.
        return list.stream().collect(Collectors.toMap(o -> o.getString("taxorg.org.id"), o -> o.getString("taxorg.org.name"), (k1, k2) -> k1));
    }

    /**
     * 根据组织、开始时间、结束时间、基础税务组、草稿类型 查询单条数据
     * @param orgId
     * @param skssqq
     * @param skssqz
     * @param draftPurpose
     * @param taxAreaGroupList
     * @return
     */
    public static Map<String, String> queryUsaShareFactorBySole(Long orgId, String skssqq, String skssqz, String draftPurpose,  List<Long> taxAreaGroupList) {
        //分摊因子,结果集
        Map<String, String> resultMap = new HashMap<>();
        //分摊因子,临时集合
        Map<String, String> tempMap = new HashMap<>();

        // Matches only enabled rows with status C whose period start and end equal the parsed
        // skssqq and skssqz exactly, with the given data purpose and a group in taxAreaGroupList.
        QFilter orgQ = new QFilter("org", "=", orgId).and("enable", "=", Boolean.TRUE)
                .and("status", "=", "C")
                .and("skssqq", "=", DateUtils.stringToDate(skssqq))
                .and("skssqz", "=", DateUtils.stringToDate(skssqz))
                .and("datapurpose", "=", draftPurpose)
                .and("taxareagroup", "in", taxAreaGroupList);
        DynamicObjectCollection collection = QueryServiceHelper.query("gtcp_usasharefactor", "taxareagroup,sharefactor", new QFilter[]{orgQ});
        collection.stream().forEach(row -> {
            // Rows whose group maps to no enum constant are dropped; if two rows map to the same
            // amount column, the later value wins.
            UsaTaxAreaGroupColumnEnum columnEnum = UsaTaxAreaGroupColumnEnum.getEnumByTaxAreaGroupId(row.getString("taxareagroup"));
            //税务区域组匹配到枚举的,按其金额字段放入
            if (null != columnEnum) {
                tempMap.put(columnEnum.getAmountColumn(), row.getString("sharefactor"));
            }
        });

        // The result always holds one entry per enum constant: a constant with amount column X and
        // a found share factor 0.25 yields Apportionment_factor#X = 0.25, and constants without a
        // matching row get 0.
        Arrays.stream(UsaTaxAreaGroupColumnEnum.values()).forEach(rowEnum ->{
            if (tempMap.containsKey(rowEnum.getAmountColumn())) {
                resultMap.put("Apportionment_factor#"+rowEnum.getAmountColumn(), tempMap.get(rowEnum.getAmountColumn()));
            } else {
                resultMap.put("Apportionment_factor#"+rowEnum.getAmountColumn(), "0");
            }
        });
       return resultMap;
    }


    /**
     * 查询权限内的纳税组织主体信息
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return
     */
    public static List<DynamicObject> queryTaxcMainUSAListUse(String appId,String entityNum,String permItemId) {
        // Same pruning as queryTaxcMainUSA, but null replaces usaCitId as the common query's last
        // argument.
        List<DynamicObject> list = GtcpTaxOrgCommonBusiness.queryTaxcMainCategoryByOrgIdsAndIsTaxpayerForHwsWithPerm(RequestContext.get().getCurrUserId(), appId, entityNum, permItemId, TaxationsysMappingEnum.USA.getId(), null);
        for (DynamicObject mainObject : list) {
            DynamicObjectCollection hwCollection = mainObject.getDynamicObjectCollection("hwsentryentity");
            //过滤税种
            hwCollection.removeIf(row -> !usaCitId.equals(row.getLong("hwstaxtype.id")));
            //过滤是否启用
            hwCollection.removeIf(row -> !row.getBoolean("hwsenable"));
        }
        return list;
    }

    /**
     * 查询权限内的纳税组织主体信息,返回组织id和组织名称的map
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return Map<String, String>
     */
    public static Map<String, String> queryTaxcMainUSAMapListUse(String appId,String entityNum,String permItemId) {
        List<DynamicObject> list = queryTaxcMainUSAListUse(appId, entityNum, permItemId);
        // First name wins when org ids repeat, as in queryTaxcMainUSAMap.
        return list.stream().collect(Collectors.toMap(o -> o.getString("taxorg.org.id"), o -> o.getString("taxorg.org.name"), (k1, k2) -> k1));
    }

    /**
     * 返回权限内 税务方案税务组ID和名称的map
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return Map<String, String>
     */
    public static Map<String, String>  queryOrgTaxAreaGroupMapListUse(String appId,String entityNum,String permItemId) {
        Map<String, String> map = new HashMap<>();
        //查询有权限的主体分录
        List<DynamicObject> permList = queryTaxcMainUSAListUse(appId,entityNum,permItemId);
        if (null == permList) {
            return map;
        }
        for (DynamicObject row : permList) {
            DynamicObjectCollection subCollection = row.getDynamicObjectCollection("hwsentryentity");
            //去重放入map
            subCollection.stream().filter(o -> StringUtil.isNotBlank(o.getString("hwstaxarea.id"))).forEach(subRow -> {
                 String s = map.put(subRow.getString("hwstaxarea.id"), subRow.getString("hwstaxarea.name"));
            });
        }
        return map;
    }

}
