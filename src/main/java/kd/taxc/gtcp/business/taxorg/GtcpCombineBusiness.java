/*
 * Resolves which tax organisations a user may work with, builds tax-area-group filters for a
 * country and writes application log entries. Both getAllTaxOrgs overloads turn a permission
 * result into taxpayer org ids through getTaxOrgByPerm. getAudited then keeps only orgs that have
 * a tctb_tax_main record with billstatus C. The two group helpers share buildTaxAreaFilter, which
 * selects enabled tax areas valid on the current day.
 */
package kd.taxc.gtcp.business.taxorg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

import org.apache.commons.collections4.CollectionUtils;

public class GtcpCombineBusiness {
    public static List<Long> getAllTaxOrgs(IFormView getView) {
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(getView);
        return getTaxOrgByPerm(hasPermOrgResult);
    }
    public static List<Long> getAllTaxOrgs(String entityId) {
        // Permission is checked for the current user under app gtcp on the given entity with a
        // fixed permission item.
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgsByUserId("gtcp",entityId, "47156aff000000ac", RequestContext.get().getCurrUserId());
        return getTaxOrgByPerm(hasPermOrgResult);
    }
    private static List<Long> getTaxOrgByPerm(HasPermOrgResult hasPermOrgResult) {
        List<Long> taxOrgs ;
        // A restricted permission with a non-empty org list narrows the query to those orgs; a
        // null result, all-org permission or an empty org list all fall back to every taxpayer tax
        // org.
        if (EmptyCheckUtils.isNotEmpty(hasPermOrgResult) && !hasPermOrgResult.hasAllOrgPerm() && EmptyCheckUtils.isNotEmpty(hasPermOrgResult.getHasPermOrgs())) {
            taxOrgs = GtcpTaxOrgCommonBusiness.queryTaxcOrgByOrgIdAndIsTaxpayer(hasPermOrgResult.getHasPermOrgs());
        } else {
            taxOrgs = GtcpTaxOrgCommonBusiness.queryTaxcOrgIdByIsTaxpayer();
        }
        return getAudited(taxOrgs);
    }

    private static List<Long> getAudited(List<Long> taxOrgs) {
        QFilter billstatusFilter = new QFilter("billstatus", "=", "C");
        // All audited main records are loaded once and their org ids put in a set for the
        // membership test; a null or empty taxOrgs yields a new empty list.
        DynamicObjectCollection results =QueryServiceHelper.query("tctb_tax_main","orgid.id as id,orgid.name as name",billstatusFilter.toArray());
        Set<Long> id = results.stream().map(m -> m.getLong("id")).collect(Collectors.toSet());
        return CollectionUtils.isEmpty(taxOrgs)?new ArrayList<>():taxOrgs.parallelStream().filter(id::contains).collect(Collectors.toList());
    }

    public static QFilter getTaxAreaGroupFilter(long countryId) {
        Date now = DateUtils.getDayFirst(new Date());
        QFilter groupFilter = buildTaxAreaFilter(countryId, now);
        // The distinct group ids of matching tax areas become an id-in filter; with no matching
        // area the set is empty.
        DynamicObjectCollection groups = QueryServiceHelper.query("bastax_taxarea", "group", new QFilter[]{groupFilter});
        Set<Long> groupIds = groups.stream().map(m -> m.getLong("group")).collect(Collectors.toSet());

        return new QFilter("id","in",groupIds);
    }

    public static Long getDefaultTaxAreaGroupFilter(long countryId) {
        // A zero country id returns null at once, as does a country with no valid tax area.
        if(countryId == 0L){
            return null;
        }
        Date now = DateUtils.getDayFirst(new Date());
        QFilter groupFilter = buildTaxAreaFilter(countryId, now);
        // Sorted by id descending, so the default is the group of the highest-id tax area valid today.
        DynamicObjectCollection groups = QueryServiceHelper.query("bastax_taxarea", "id,group", new QFilter[]{groupFilter},"id desc");
        if(CollectionUtils.isEmpty(groups)){
            return null;
        }
        return groups.get(0).getLong("group");
    }
    public static void saveDialog(String appid, String entityName, String operateName, String operateDescription) {
        // The entity name is recorded as the business object id of the log entry.
        AppLogInfo appLogInfo = new AppLogInfo();
        appLogInfo.setBizAppID(appid);
        appLogInfo.setBizObjID(entityName);
        ILogService service = ServiceFactory.getService(ILogService.class);
        appLogInfo.setOpName(operateName);
        appLogInfo.setOpDescription(operateDescription);
        service.addLog(appLogInfo);
    }

    /**
     * now is the first moment of the day, so an area whose end date is today still passes enddate
     * >= now, and an area with no end date stays open-ended.
     */
    private static QFilter buildTaxAreaFilter(long countryId, Date now) {
        QFilter endDateFilter = new QFilter("enddate", "is null", null)
                .or("enddate", ">=", now);

        QFilter dateFilter = new QFilter("startdate", "<=", now)
                .and(endDateFilter);
        return new QFilter("country", "=", countryId)
                .and("enable", "=", "1")
                .and(dateFilter);
    }

}
