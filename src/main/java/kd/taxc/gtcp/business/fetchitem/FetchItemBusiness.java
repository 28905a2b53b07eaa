/*
 * Looks up fetch-item records in gtcp_fetchitem, either through a filter or from a list of ids.
 * The three getFetchItems overloads build the same filter: leaf, enabled, business type number in
 * the given collection, plus tax system, tax category and tax area group. They differ only in
 * whether the category or the area group is matched against one id or an IN list, and each sorts
 * its result by number, ignoring case. The id-based methods load records by id and then either
 * group the ids by business type number or return the ids of enabled items.
 */
package kd.taxc.gtcp.business.fetchitem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/** 
 * 功能描述: 提数项目
 */
public class FetchItemBusiness {

    /**
     * 根据条件获取提数项
     * @param orgId 主体id
     * @param taxSystemId 税收制度id
     * @param taxcategoryId 税种id
     * @param taxareagroupId 税区组id
     * @param biztypeList 业务类型number
     * @return 按编码排序的提数项
     */
    public static DynamicObjectCollection getFetchItems(Long orgId, Long taxSystemId, Long taxcategoryId, Long taxareagroupId, Collection<String> biztypeList) {
        //当前组织下最末级且启用的提数项目
        QFilter taxSysFilter = new QFilter("taxationsys", QCP.equals, taxSystemId);
        QFilter taxCategoryFilter = new QFilter("taxcategory", QCP.equals, taxcategoryId);
        QFilter taxAreagroupFilter = new QFilter("taxareagroup", QCP.equals, taxareagroupId);
        // Every condition is joined with AND, so an item must be a leaf, have enable equal to "1",
        // have a business type number in biztypeList and match all three ids.
        QFilter fetchItemsFilter = new QFilter("isleaf", QCP.equals, Boolean.TRUE).and(new QFilter("enable", QCP.equals, "1")).and(new QFilter("biztype.number", QCP.in, biztypeList))
                .and(taxSysFilter).and(taxCategoryFilter).and(taxAreagroupFilter);
        // orgId is passed to queryBaseData so that the base-data lookup is made for that
        // organization; the field list gives callers the business type number and the number and
        // id of the tax area group and the tax category.
        DynamicObjectCollection collection = BaseDataServiceHelper.queryBaseData("gtcp_fetchitem", orgId, fetchItemsFilter,
                "id,org,number,name,taxationsys,biztype.number,ctrlstrategy,taxareagroup.number,taxareagroup.id,taxcategory.number,taxcategory.id");
        // The in-memory sort uses compareToIgnoreCase, so the numbers B2, a1 and A3 end up in the
        // order a1, A3, B2.
        Collections.sort(collection, (o1, o2) -> o1.getString("number").compareToIgnoreCase(o2.getString("number")));
        return collection;
    }

    /**
     * 根据条件获取提数项
     *
     * @param orgId          主体id
     * @param taxSystemId    税收制度id
     * @param taxcategoryId  税种id
     * @param taxAreaGroupIdList 税区组id
     * @param biztypeList    业务类型number
     * @return 按编码排序的提数项
     */
    public static DynamicObjectCollection getFetchItems(Long orgId, Long taxSystemId, Long taxcategoryId, List taxAreaGroupIdList, Collection<String> biztypeList) {
        //当前组织下最末级且启用的提数项目
        QFilter taxSysFilter = new QFilter("taxationsys", QCP.equals, taxSystemId);
        QFilter taxCategoryFilter = new QFilter("taxcategory", QCP.equals, taxcategoryId);
        // In this overload the area group matches any id in taxAreaGroupIdList, while the tax
        // system and the category must still be equal.
        QFilter taxAreagroupFilter = new QFilter("taxareagroup", QCP.in, taxAreaGroupIdList);
        QFilter fetchItemsFilter = new QFilter("isleaf", QCP.equals, Boolean.TRUE).and(new QFilter("enable", QCP.equals, "1")).and(new QFilter("biztype.number", QCP.in, biztypeList))
                .and(taxSysFilter).and(taxCategoryFilter).and(taxAreagroupFilter);
        DynamicObjectCollection collection = BaseDataServiceHelper.queryBaseData("gtcp_fetchitem", orgId, fetchItemsFilter,
                "id,org,number,name,taxationsys,biztype.number,ctrlstrategy,taxareagroup.number,taxareagroup.id,taxcategory.number,taxcategory.id");
        Collections.sort(collection, (o1, o2) -> o1.getString("number").compareToIgnoreCase(o2.getString("number")));
        return collection;
    }

    /**
     * 根据条件获取提数项
     * @param orgId 主体id
     * @param taxSystemId 税收制度id
     * @param taxcategoryId 税种id
     * @param taxareagroupId 税区组id
     * @param biztypeList 业务类型number
     * @return 按编码排序的提数项
     */
    public static DynamicObjectCollection getFetchItems(Long orgId, Long taxSystemId, List taxcategoryId, Long taxareagroupId, Collection<String> biztypeList) {
        //当前组织下最末级且启用的提数项目
        QFilter taxSysFilter = new QFilter("taxationsys", QCP.equals, taxSystemId);
        // In this overload the category matches any id in the taxcategoryId list, while the area
        // group stays a single equal match.
        QFilter taxCategoryFilter = new QFilter("taxcategory", QCP.in, taxcategoryId);
        QFilter taxAreagroupFilter = new QFilter("taxareagroup", QCP.equals, taxareagroupId);
        QFilter fetchItemsFilter = new QFilter("isleaf", QCP.equals, Boolean.TRUE).and(new QFilter("enable", QCP.equals, "1")).and(new QFilter("biztype.number", QCP.in, biztypeList))
                .and(taxSysFilter).and(taxCategoryFilter).and(taxAreagroupFilter);
        DynamicObjectCollection collection = BaseDataServiceHelper.queryBaseData("gtcp_fetchitem", orgId, fetchItemsFilter,
                "id,org,number,name,taxationsys,biztype.number,ctrlstrategy,taxareagroup.number,taxareagroup.id,taxcategory.number,taxcategory.id");
        Collections.sort(collection, (o1, o2) -> o1.getString("number").compareToIgnoreCase(o2.getString("number")));
        return collection;
    }



    /**
     * Enable is not checked here, so disabled items are still grouped, and ids with no record are
     * simply missing. Example: id 10 (number F02, type A), id 11 (F01, type A) and id 12 (F03,
     * type B) give {A=[11, 10], B=[12]}.
     */
    public static Map<String, List<Long>> getFetchItemIdWithOrder(List<Long> idList) {
        Map<String, List<Long>> resultMap = new HashMap<>(16);
        QFilter idFilter = new QFilter("id", QCP.in, idList);
        DynamicObject[] dynamicObjectCollection = BusinessDataServiceHelper.load("gtcp_fetchitem",
                "id,org,number,name,taxationsys,biztype.number,ctrlstrategy,taxareagroup.number,taxareagroup.id,taxcategory.number,taxcategory.id",
                new QFilter[]{idFilter}, "number");
        List<DynamicObject> list = Arrays.stream(dynamicObjectCollection).collect(Collectors.toList());
        // The load already orders by number, and this sort applies the case-insensitive number
        // order again in memory before grouping.
        Collections.sort(list, (o1, o2) -> o1.getString("number").compareToIgnoreCase(o2.getString("number")));
        if (ObjectUtils.isNotEmpty(list)) {
            for (DynamicObject dynamicObject : list) {
                String biztype = dynamicObject.getString("biztype.number");
                long fid = dynamicObject.getLong("id");
                // Because the list was sorted first, ids are added to each business type group in
                // ascending number order.
                if (resultMap.containsKey(biztype)) {
                    resultMap.get(biztype).add(fid);
                } else {
                    List<Long> fetchIdList = new ArrayList<>(12);
                    fetchIdList.add(fid);
                    resultMap.put(biztype, fetchIdList);
                }
            }
        }
        return resultMap;
    }

    public static List<Long> getFetchItemListById(List<Long> idList) {
        List<Long> resultList = new ArrayList<>(12);
        // Unlike getFetchItemIdWithOrder, this filter also requires enable equal to "1", so
        // disabled or unknown ids are dropped and the surviving ids come back in the load's number
        // order.
        QFilter idFilter = new QFilter("id", QCP.in, idList).and("enable", "=", "1");
        DynamicObject[] dynamicObjectCollection = BusinessDataServiceHelper.load("gtcp_fetchitem",
                "id,org,number,name,taxationsys,biztype.number,ctrlstrategy,taxareagroup.number,taxareagroup.id,taxcategory.number,taxcategory.id",
                new QFilter[]{idFilter}, "number");
        if (ObjectUtils.isNotEmpty(dynamicObjectCollection)) {
            for (DynamicObject dyn : dynamicObjectCollection) {
                resultList.add(dyn.getLong("id"));
            }

        }
        return resultList;
    }


}
