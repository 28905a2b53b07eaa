package kd.taxc.gtcp.business;

import java.util.Date;

import kd.taxc.gtcp.business.provision.GtcpProvisionPlanBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;

import org.apache.commons.lang3.ObjectUtils;

/** 
 * <p> 计算参数中纳税申报起止日期与准备金规则适用的申报周期结合
  */
public class GtcpTaxperoidAndProvisionCombineBusiness {

    /**
     * 准备金计提规则周期与申报周期联动逻辑处理
     *
     * @param orgId          企业主体
     * @param taxationsysId  税收制度
     * @param categoryId     税种
     * @param taxareaId      税区
     * @param skssqq         申报起始时间
     * @param skssqz         申报截止时间
     * @return 两者中较长的周期，任一为空时返回该空值
     */
    public static String queryMaxFromProvisionPlanOrTaxperiod(Long orgId, Long taxationsysId, Long categoryId, Long taxareaId, Date skssqq, Date skssqz) {
        // 通过主体、税收制度、税种、税区、申报区间找到对应的准备金规则 并取一个申报周期最小 月、季、年
        String plan = GtcpProvisionPlanBusiness.queryMinProvisionPlan(orgId,taxationsysId,categoryId,taxareaId,skssqq,skssqz);
        // An empty plan is passed straight back, so a caller gets an empty string rather than a
        // period whenever no provision rule applies.
        if (ObjectUtils.isEmpty(plan)){
            return plan;
        }
        // 通过主体、税收制度、税种、税区 取一个申报周期最小的
        String taxPeriod =GtcpTaxOrgCommonBusiness.queryMinHwsTaxlimitByOrgId(orgId, taxationsysId, categoryId,taxareaId);
        // The tax-period lookup runs only after a plan was found; an empty tax period is returned
        // as is.
        if (ObjectUtils.isEmpty(taxPeriod)){
            return taxPeriod;
        }
        // 两个数据中 只要有一个年 取年
        if ("year".equalsIgnoreCase(plan) || "year".equalsIgnoreCase(taxPeriod)){
            return "year";
        }
        // 申报周期为半年 取半年
        if ("halfyear".equalsIgnoreCase(taxPeriod) ){
            return taxPeriod;
        }
        // 两个数据中 只要有一个季度 取季度
        if ("season".equalsIgnoreCase(plan) || "season".equalsIgnoreCase(taxPeriod)){
            return "season";
        }
        // 其他情况都为月
        return "month";
    }
}
