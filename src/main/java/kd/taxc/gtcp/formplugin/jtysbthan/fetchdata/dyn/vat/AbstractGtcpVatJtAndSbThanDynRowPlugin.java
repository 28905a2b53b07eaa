/*
 * Fills the reporting-period and base-period cell maps for value-added tax dynamic rows, choosing
 * single or summed queries from the comparison scheme. A period-on-period comparison reads one
 * return on each side. A quarterly year-on-year comparison sums several returns on whichever side
 * GtcpDraftBussiness.comparePeroid names. Subclasses supply the row prefixes, suffix and column
 * through the abstract getters.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.vat;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.common.enums.GtcpComparisonSchemeEnum;
import kd.taxc.gtcp.common.enums.GtcpPeriodEnum;
import kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.AbstractGtcpJtAndSbThanDynRowPlugin;

/**
 * description:增值税环比动态行采集表格转换类
 *
 */
public abstract class AbstractGtcpVatJtAndSbThanDynRowPlugin extends AbstractGtcpJtAndSbThanDynRowPlugin {
    @Override
    protected void doCalculateCompareResult(BussinessParamsVo bussinessParamsVo, GtcpComparisonSchemeEnum schemeEnum, List<String> jtSbbIdList, List<String> sbbIdList, Map<String, Map<String, Map<String, String>>> sbCellValueMap, Map<String, Map<String, Map<String, String>>> jtCellValueMap) {
        // jtPlan, taxperiod and thanPlan together select one of the three query cases below.
        String jtPlan = schemeEnum.getJtPlan();
        String taxperiod = schemeEnum.getTaxperiod();
        String thanPlan = schemeEnum.getThanPlan();
        List<String> dynrownoPrefix = getDynrownoPrefix();
        //本期申报表的id集合、将字符串id转long加到一个新集合中
        List<Long> jtIdList = jtSbbIdList.stream().map(jt -> Long.parseLong(jt)).collect(Collectors.toList());
        List<Long> sbIdList = sbbIdList.stream().map(sb -> Long.parseLong(sb)).collect(Collectors.toList());
        // A period-on-period comparison reads only the first id on each side, so an empty id list
        // makes get(0) throw.
        if (taxperiod.equalsIgnoreCase(jtPlan)) {//如果是环比
            sbCellValueMap.putAll(super.BatchQueryCellValue(sbIdList.get(0), dynrownoPrefix, getDynrownoSuffix(), getBdColumns()));//查询表结构数据
            jtCellValueMap.putAll(super.BatchQueryCellValue(jtIdList.get(0), dynrownoPrefix, getDynrownoSuffix(), getBdColumns()));//查询表结构数据
        } else if (GtcpPeriodEnum.SEASON.getNumber().equalsIgnoreCase(thanPlan)) {//同比-季度如果
            // For a "jt" result the base-period returns are summed; for "sb" the reporting returns
            // are summed. The other side always reads just its first return.
            String comparePeroid = GtcpDraftBussiness.comparePeroid(taxperiod, jtPlan, thanPlan);
            if ("jt".equalsIgnoreCase(comparePeroid)) {//于基期
                sbCellValueMap.putAll(super.BatchQueryCellValue(sbIdList.get(0), dynrownoPrefix, getDynrownoSuffix(), getBdColumns()));//查询表结构数据
                jtCellValueMap.putAll(super.BatchQueryCellValueWithSum(jtIdList, dynrownoPrefix, getDynrownoSuffix(), getBdColumns()));//汇总查询表结构数据
            } else if ("sb".equalsIgnoreCase(comparePeroid)) {//于本期
                sbCellValueMap.putAll(super.BatchQueryCellValueWithSum(sbIdList, dynrownoPrefix, getDynrownoSuffix(), getBdColumns()));//汇总查询表结构数据
                jtCellValueMap.putAll(super.BatchQueryCellValue(jtIdList.get(0), dynrownoPrefix, getDynrownoSuffix(), getBdColumns()));//查询表结构数据
            }
        }
    }
}
