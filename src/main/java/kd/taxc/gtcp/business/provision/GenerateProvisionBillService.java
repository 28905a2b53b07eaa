/*
 * Declares a service that turns draft documents into provision bills, plus the rules that compute
 * each bill line's amount. ProvisionItemEnum maps provision item numbers to constants. Each
 * constant's getTotal reads declaration cell values for a draft id through getCellValue, or reads
 * difference rows for a few constants. It then wraps the amounts with a tax area group id through
 * createTotalResult. Shared helpers on the same enum derive an entry date, an accounting
 * organisation and that organisation's base currency. TemplateProvisionItemEnum groups provision
 * item numbers under template codes, so a template resolves to numbers and each number resolves to
 * a constant through getEnumByProvisionItem.
 */
package kd.taxc.gtcp.business.provision;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.tctb.helper.TaxOrgTakeRelationServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.draft.UsaCitBussiness;
import kd.taxc.gtcp.common.enums.GtcpCitThanTaxAreaGroupProvisionEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupProvisionEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupThanTaxesEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Besides the single generation operation, the interface holds the two nested enums; as interface
 * members they are implicitly public and static, so callers can reach them without an
 * implementation instance.
 */
public interface GenerateProvisionBillService {

    /**
     * 根据草稿信息单据 生成计提账单
     *
     * @param draftIds
     * @return Map<Boolean, Map<Long, String>> 生成结果 True 成功 key 为草稿单据id value为生成成功的单据id 拼接字符串 逗号拼接
     *                                         False 生成失败 key 为草稿单据id value 为错误信息
     */
    public Map<Boolean, Map<Long, String>> generateProvisionBill(List<Long> draftIds);

    /**
     * Every constant's getTotal returns a map whose outer key is a cell or item key. Its inner map
     * holds that same key with its BigDecimal amount, plus a "taxAreaGroupId" entry. Constants
     * either read one or more cells directly, subtract a reporting amount from an accrual amount,
     * or delegate to another constant that does the same work.
     */
    enum ProvisionItemEnum {
        /**
         * 营业收入额 营业收入额发生金额
         */
        JTSX_YS_AUS_CIT_0001("JTSX-YS-AUS-CIT-0001") {
            // Reads one cell for the draft's id and tags it with the draft's own tax area group.
            // If no declaration row carries the cell, getCellValue returns no entry, so the result
            // map is empty rather than holding a zero.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // The draft's "id" is used as the entryid filter value in getCellValue, so the
                // draft id and the declaration detail rows must share that id.
                Map<String, BigDecimal> decimalMap = getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject));
                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                // The single string is matched against the cellnumber column, and the same string
                // becomes the outer key of the result.
                return Collections.singletonList("generalincome_amount_tobe_accrued#generalincome_amount");
            }
        },
        /**
         * 营业收入额 营业收入额发生金额
         */
        JTSX_YS_DEU_CIT_0001("JTSX-YS-DEU-CIT-0001") {
            // Same read-and-wrap as JTSX_YS_AUS_CIT_0001 over the same cell key; only the
            // provision item number differs, so templates can address it separately.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                Map<String, BigDecimal> decimalMap = getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject));
                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#generalincome_amount");
            }
        },
        /**
         * 联邦政府-联邦团结税/附加费金额-区域地址:德国
         */
        JTSX_1022("JTSX-1022") {
            // Inline form of the same pattern: one cell read for the draft id, tagged with the
            // draft's tax area group.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return this.createTotalResult(this.getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject)), draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                // Reads the solidarity surcharge amount column under the same prefix as the income
                // cells above.
                return Collections.singletonList("generalincome_amount_tobe_accrued#solidarity_surcharge_amount");
            }
        },
        /**
         * 联邦政府-营业税金额-区域地址:德国
         */
        JTSX_1023("JTSX-1023") {
            // Same one-cell pattern as JTSX_1022, reading the trade tax amount cell instead.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return this.createTotalResult(this.getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject)), draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#trade_tax_amount");
            }
        },
        /**
         * 营业收入额 营业收入额发生金额
         */
        JTSX_YS_GBR_CIT_0001("JTSX-YS-GBR-CIT-0001") {
            // Same computation and cell key as the other CIT_0001 income constants; the result
            // differs only in which draft it is called with.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                Map<String, BigDecimal> decimalMap = getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject));
                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#generalincome_amount");
            }
        },
        /**
         * 营业收入额 营业收入额发生金额
         */
        JTSX_YS_HKG_CIT_0001("JTSX-YS-HKG-CIT-0001") {
            // Identical in behaviour to the other CIT_0001 income constants; a change here does
            // not propagate to them because each constant repeats the body.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                Map<String, BigDecimal> decimalMap = getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject));
                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#generalincome_amount");
            }
        },
        /**
         * 营业收入额 营业收入额发生金额
         */
        JTSX_YS_JAP_CIT_0001("JTSX-YS-JAP-CIT-0001") {
            // One-cell read of the general income amount, tagged with the draft's tax area group.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                Map<String, BigDecimal> decimalMap = getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject));
                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#generalincome_amount");
            }
        },
        /**
         * 联邦政府-日本地方法人税金额合计-区域地址:日本
         */
        JTSX_1024("JTSX-1024") {
            // Reads the local income tax amount cell; the JTSX_1025 to JTSX_1028 constants below
            // follow the same form with other columns.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return this.createTotalResult(this.getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject)), draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#local_income_tax_amount");
            }
        },
        /**
         * 联邦政府-日本居民税（比例份额）金额-区域地址:日本
         */
        JTSX_1025("JTSX-1025") {
            // One-cell read of the proportional-share inhabitants tax cell.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return this.createTotalResult(this.getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject)), draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#inhabitants_taxprop_amount");
            }
        },
        /**
         * 联邦政府-日本居民税（标准份额）金额-区域地址:日本
         */
        JTSX_1026("JTSX-1026") {
            // One-cell read of the standard-share inhabitants tax cell.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return this.createTotalResult(this.getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject)), draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#inhabitants_taxnorm_amount");
            }
        },
        /**
         * 联邦政府-日本企业税金额-区域地址:日本
         */
        JTSX_1027("JTSX-1027") {
            // One-cell read of the enterprise tax cell.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return this.createTotalResult(this.getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject)), draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#enterprise_tax_amount");
            }
        },
        /**
         * 联邦政府-日本特别企业税金额合计-区域地址:日本
         */
        JTSX_1028("JTSX-1028") {
            // One-cell read of the special enterprise tax cell.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return this.createTotalResult(this.getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject)), draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#special_enter_tax_amount");
            }
        },
        /**
         * 营业收入额 营业收入额发生金额
         */
        JTSX_YS_SGP_CIT_0001("JTSX-YS-SGP-CIT-0001") {
            // Same general income cell as the other CIT_0001 constants.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                Map<String, BigDecimal> decimalMap = getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject));
                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("generalincome_amount_tobe_accrued#generalincome_amount");
            }
        },
        /**
         * 合计
         */
        JTSX_YS_USA_CIT_0001("JTSX-YS-USA-CIT-0001") {

            // Passes an empty group id because the createTotalResult override below ignores that
            // argument and looks up a group per key. Unlike the one-cell constants, this reads a
            // variable set of cells chosen from the draft's tabs.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                Map<String, BigDecimal> decimalMap = getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject));
                return this.createTotalResult(decimalMap, "");
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                // Each call queries the tabs again, so getTotal and any direct caller of this
                // method see the state at their own call time.
                List<String> usaCitDraftTabList = UsaCitBussiness.queryUsaCitDraftTabByDraftId(draftDynmicObject.getLong("id"));
                // Adds the federal group name to the list returned by the query, so the list
                // passed on is never empty and federal items are always requested. This requires
                // the query helper to return a modifiable list.
                usaCitDraftTabList.add(UsaTaxAreaGroupProvisionEnum.Federation.getTaxAreaGroupName());
                return UsaTaxAreaGroupProvisionEnum.getAllReportItemList(usaCitDraftTabList);
            }

            // Unlike the base version, each entry's group id comes from its own report item key
            // through UsaTaxAreaGroupProvisionEnum. Keys from different groups in one draft
            // therefore carry different group ids in the same result.
            @Override
            public Map<String, Map<String, Object>> createTotalResult(Map<String, BigDecimal> decimalMap, String taxAreaGroupId) {
                Iterator<Map.Entry<String, BigDecimal>> iterator = decimalMap.entrySet().iterator();
                Map<String, Map<String, Object>> resultMap = new HashMap<>(12);
                while (iterator.hasNext()) {
                    Map<String, Object> map = new HashMap<>(2);
                    Map.Entry<String, BigDecimal> next = iterator.next();
                    String reportItemkey = next.getKey();
                    BigDecimal value = next.getValue();
                    map.put(reportItemkey, value);
                    map.put("taxAreaGroupId", UsaTaxAreaGroupProvisionEnum.getTaxAreaGroupIdByReportItem(reportItemkey));
                    resultMap.put(reportItemkey, map);
                }
                return resultMap;
            }
        },
        /**
         * 合计
         */
        JTSX_YS_USA_FT_0001("JTSX-YS-USA-FT-0001") {

            // Tags the result with a fixed group id literal rather than the draft's taxareagroup,
            // so this amount carries that group whatever group the draft belongs to.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                Map<String, BigDecimal> decimalMap = getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject));
                return this.createTotalResult(decimalMap, "1681071243350195200");
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("Amount_to_be_accrued#Amount_Texas_FT");
            }
        },
        /**
         * 差异（申报-计提）
         */
        JTSX_YS_HKG_CIT_0002("JTSX-YS-HKG-CIT-0002") {
            // Inherits the default createTotalResult but uses the getCellValue override below. The
            // amount therefore comes from difference rows rather than declaration cells.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return this.createTotalResult(this.getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject)), draftDynamicObject.getString("taxareagroup.id"));
            }

            // Queries entry rows of gtcp_jt_declare_than_list whose header id equals the draft id
            // and sums their difference values, treating null as zero. Example: rows 12.30, null
            // and -2.30 give 10.00. Unlike the base method, it always returns exactly one entry, a
            // zero when no rows match.
            @Override
            protected Map<String, BigDecimal> getCellValue(Long draftId, List<String> cellNumberList) {
                Map<String, BigDecimal> decimalMap = new HashMap<>(2);
                QFilter idQ = new QFilter("id", "=", draftId);
                DynamicObjectCollection collection = QueryServiceHelper.query("gtcp_jt_declare_than_list", "entryentity.difference as difference", new QFilter[]{idQ});
                BigDecimal lastAmount = BigDecimal.ZERO;
                for (DynamicObject coll : collection) {
                    lastAmount = lastAmount.add(null == coll.getBigDecimal("difference") ? BigDecimal.ZERO : coll.getBigDecimal("difference"));
                }
                // Only the first key is used, so the list must hold at least one element; with the
                // key list from getReportItemKeys it is declaretax_taxaccrual_difference.
                decimalMap.put(cellNumberList.get(0), lastAmount);
                return decimalMap;
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("declaretax_taxaccrual_difference");
            }
        },
        /**
         * 差异（申报-计提） ==》 新加坡简报
         */
        JTSX_YS_SGP_CIT_0002("JTSX-YS-SGP-CIT-0002") {
            // Delegating to the HKG constant runs HKG's getCellValue override, but the draft
            // passed in still supplies the id and the tax area group, so the totals belong to this
            // draft.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return JTSX_YS_HKG_CIT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                // Returns the same single difference key, keeping this constant's item keys equal
                // to HKG's.
                return JTSX_YS_HKG_CIT_0002.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（申报-计提） ==》 德国联合简报
         */
        JTSX_YS_DEU_CIT_0002("JTSX-YS-DEU-CIT-0002") {
            // Same summed-difference total as JTSX_YS_HKG_CIT_0002 for the given draft.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return JTSX_YS_HKG_CIT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_HKG_CIT_0002.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 应付本期金额(合计)-应付本期金额（营业税）
         */
        JTSX_YS_DEU_TT_0001("JTSX-YS-DEU-TT-0001") {
            // Requests every accrual and reporting cell of the trade tax entry, but the
            // four-argument createTotalResult uses only the first of each list. Example: accrual
            // 100.00 and reporting 130.50 give a "total" of 30.50.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                List<String> resultList = new ArrayList<>(2);
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Trade_tax.getAccrualItemList());
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Trade_tax.getReportItemList());
                // The single query fetches both sides at once. A side with no matching row is
                // absent from the map and counts as zero later.
                Map<String, BigDecimal> decimalMap = this.getCellValue((draftDynamicObject.getLong("id")), resultList);

                // get(0) on both lists requires each list from
                // GtcpCitThanTaxAreaGroupProvisionEnum to be non-empty; an empty list throws
                // before any result is built.
                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Trade_tax.getAccrualItemList().get(0),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Trade_tax.getReportItemList().get(0));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                // "total" is the fixed key that the four-argument createTotalResult writes, so the
                // item key and the result key agree.
                return Collections.singletonList("total");
            }
        },
        /**
         * 应付本期金额(合计)-应付本期金额（团结附加税）
         */
        JTSX_YS_DEU_SS_0001("JTSX-YS-DEU-SS-0001") {
            // Same reporting-minus-accrual total as JTSX_YS_DEU_TT_0001, built from the solidarity
            // surcharge accrual and reporting items.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                List<String> resultList = new ArrayList<>(2);
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Solidarity_surcharge.getAccrualItemList());
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Solidarity_surcharge.getReportItemList());
                Map<String, BigDecimal> decimalMap = this.getCellValue((draftDynamicObject.getLong("id")), resultList);

                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Solidarity_surcharge.getAccrualItemList().get(0),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Solidarity_surcharge.getReportItemList().get(0));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                // Shares the "total" key by delegation, so both German totals use the same result
                // key.
                return JTSX_YS_DEU_TT_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（申报-计提） ==》 澳大利亚联合简报
         */
        JTSX_YS_AUS_CIT_0002("JTSX-YS-AUS-CIT-0002") {
            // Same summed-difference total as JTSX_YS_HKG_CIT_0002, computed for the draft given
            // here.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return JTSX_YS_HKG_CIT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_HKG_CIT_0002.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（申报-计提） ==》 日本简报
         */
        JTSX_YS_JAP_CIT_0002("JTSX-YS-JAP-CIT-0002") {
            // Same summed-difference total as JTSX_YS_HKG_CIT_0002 for the given draft.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return JTSX_YS_HKG_CIT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_HKG_CIT_0002.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 应付本期金额(合计)-应付本期金额（特别企业税）
         */
        JTSX_YS_JAP_SET_0001("JTSX-YS-JAP-SET-0001") {
            // Reporting minus accrual for the special enterprise tax entry, taking the first item
            // of each side. The result is left unrounded, as the four-argument createTotalResult
            // does no scaling.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                List<String> resultList = new ArrayList<>(2);
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Special_enterprise_tax.getAccrualItemList());
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Special_enterprise_tax.getReportItemList());
                Map<String, BigDecimal> decimalMap = this.getCellValue((draftDynamicObject.getLong("id")), resultList);

                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Special_enterprise_tax.getAccrualItemList().get(0),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Special_enterprise_tax.getReportItemList().get(0));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                // Same "total" key as the German totals above; the following Japanese totals
                // return it by delegating here.
                return Collections.singletonList("total");
            }
        },
        /**
         * 应付本期金额(合计)-应付本期金额（企业税）
         */
        JTSX_YS_JAP_ET_0001("JTSX-YS-JAP-ET-0001") {
            // Reporting minus accrual for the enterprise tax entry, using the first accrual and
            // first reporting item.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                List<String> resultList = new ArrayList<>(2);
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Enterprise_tax.getAccrualItemList());
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Enterprise_tax.getReportItemList());
                Map<String, BigDecimal> decimalMap = this.getCellValue((draftDynamicObject.getLong("id")), resultList);

                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Enterprise_tax.getAccrualItemList().get(0),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Enterprise_tax.getReportItemList().get(0));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_JAP_SET_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 应付本期金额(合计)-应付本期金额（居民税标准分额）
         */
        JTSX_YS_JAP_IT_2_0001("JTSX-YS-JAP-IT-2-0001") {
            // Reporting minus accrual for the standard-share inhabitants tax entry.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                List<String> resultList = new ArrayList<>(2);
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Inhabitants_tax_normquota.getAccrualItemList());
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Inhabitants_tax_normquota.getReportItemList());
                Map<String, BigDecimal> decimalMap = this.getCellValue((draftDynamicObject.getLong("id")), resultList);

                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Inhabitants_tax_normquota.getAccrualItemList().get(0),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Inhabitants_tax_normquota.getReportItemList().get(0));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_JAP_SET_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 应付本期金额(合计)-应付本期金额（居民税比例份额）
         */
        JTSX_YS_JAP_IT_1_0001("JTSX-YS-JAP-IT-1-0001") {
            // Reporting minus accrual for the proportional-share inhabitants tax entry.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                List<String> resultList = new ArrayList<>(2);
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Inhabitants_tax_proportional.getAccrualItemList());
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Inhabitants_tax_proportional.getReportItemList());
                Map<String, BigDecimal> decimalMap = this.getCellValue((draftDynamicObject.getLong("id")), resultList);

                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Inhabitants_tax_proportional.getAccrualItemList().get(0),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Inhabitants_tax_proportional.getReportItemList().get(0));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_JAP_SET_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 应付本期金额(合计)-应付本期金额（日本地方法人税）
         */
        JTSX_YS_JAP_LCIT_0001("JTSX-YS-JAP-LCIT-0001") {
            // Reporting minus accrual for the local income tax entry.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                List<String> resultList = new ArrayList<>(2);
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Local_income_tax.getAccrualItemList());
                resultList.addAll(GtcpCitThanTaxAreaGroupProvisionEnum.Local_income_tax.getReportItemList());
                Map<String, BigDecimal> decimalMap = this.getCellValue((draftDynamicObject.getLong("id")), resultList);

                return this.createTotalResult(decimalMap, draftDynamicObject.getString("taxareagroup.id"),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Local_income_tax.getAccrualItemList().get(0),
                        GtcpCitThanTaxAreaGroupProvisionEnum.Local_income_tax.getReportItemList().get(0));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_JAP_SET_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（申报-计提） ==》 英国简报
         */
        JTSX_YS_GBR_CIT_0002("JTSX-YS-GBR-CIT-0002") {
            // Same summed-difference total as JTSX_YS_HKG_CIT_0002 for the given draft.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return JTSX_YS_HKG_CIT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_HKG_CIT_0002.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 合计
         */
        JTSX_YS_USA_CIT_0002("JTSX-YS-USA-CIT-0002") {

            // Builds one reporting-minus-accrual difference per accrual item found for the draft's
            // tabs and the federal group. Each difference is keyed by its accrual item and rounded
            // to two places half up. Both sides are read with one cell query.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                List<String> list = new ArrayList<>();
                List<String> usaCitDraftTabList = getUsaCitDraftTabList(draftDynamicObject);
                // Kept separately from the combined list because only accrual items drive the loop
                // below; reporting items are looked up per accrual item.
                List<String> accrualItemList = UsaTaxAreaGroupThanTaxesEnum.getAccrualItemListByTaxAreaGroupName(usaCitDraftTabList);
                list.addAll(accrualItemList);
                list.addAll(UsaTaxAreaGroupThanTaxesEnum.getReportingItemListByTaxAreaGroupName(usaCitDraftTabList));

                // A cell with no row is absent from decimalMap and later counts as zero, so a
                // missing side never aborts the difference.
                Map<String, BigDecimal> decimalMap = this.getCellValue((draftDynamicObject.getLong("id")), list);
                Map<String, BigDecimal> map = new HashMap<>();
                for (String accrualItem : accrualItemList) {
                    // The containsKey check computes a duplicated accrual item only once; later
                    // copies are skipped.
                    if (!map.containsKey(accrualItem)) {
                        List reportItemListByAccrualItem = UsaTaxAreaGroupThanTaxesEnum.getReportItemListByAccrualItem(accrualItem);
                        // An accrual item with no mapped reporting item gets no entry at all,
                        // rather than a negative accrual-only amount.
                        if (null == reportItemListByAccrualItem || reportItemListByAccrualItem.size() <= 0) {
                            continue;
                        }
                        // Only the first mapped reporting item is used. Example: reporting 250.456
                        // and accrual 200 give 50.456, stored as 50.46.
                        BigDecimal reportingAmount = decimalMap.get(reportItemListByAccrualItem.get(0)) == null ? BigDecimal.ZERO : decimalMap.get(reportItemListByAccrualItem.get(0));
                        BigDecimal accrualAmount = decimalMap.get(accrualItem) == null ? BigDecimal.ZERO : decimalMap.get(accrualItem);
                        map.put(accrualItem, reportingAmount.subtract(accrualAmount).setScale(2, RoundingMode.HALF_UP));
                    }
                }
                // The empty group id is ignored by the override below, which derives each group
                // from the accrual item key.
                return this.createTotalResult(map, "");
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynamicObject) {
                // Returns accrual item keys, which match the keys getTotal puts into its result
                // map.
                List<String> usaCitDraftTabList = getUsaCitDraftTabList(draftDynamicObject);
                return UsaTaxAreaGroupThanTaxesEnum.getAccrualItemListByTaxAreaGroupName(usaCitDraftTabList);
            }

            // Looks up each entry's group through UsaTaxAreaGroupThanTaxesEnum by accrual item.
            // This differs from JTSX_YS_USA_CIT_0001, which uses UsaTaxAreaGroupProvisionEnum by
            // report item.
            @Override
            public Map<String, Map<String, Object>> createTotalResult(Map<String, BigDecimal> decimalMap, String taxAreaGroupId) {
                Iterator<Map.Entry<String, BigDecimal>> iterator = decimalMap.entrySet().iterator();
                Map<String, Map<String, Object>> resultMap = new HashMap<>(12);
                while (iterator.hasNext()) {
                    Map<String, Object> map = new HashMap<>(2);
                    Map.Entry<String, BigDecimal> next = iterator.next();
                    String reportItemkey = next.getKey();
                    BigDecimal value = next.getValue();
                    map.put(reportItemkey, value);
                    map.put("taxAreaGroupId", UsaTaxAreaGroupThanTaxesEnum.getTaxAreaGroupIdByAccrualItem(reportItemkey));
                    resultMap.put(reportItemkey, map);
                }
                return resultMap;
            }

            // Uses the comparison-tab query rather than the draft-tab query of
            // JTSX_YS_USA_CIT_0001, then adds the federal group. The returned list must be
            // modifiable, and each call queries again.
            private List<String> getUsaCitDraftTabList(DynamicObject draftDynamicObject) {
                List<String> usaCitDraftTabList = UsaCitBussiness.queryUsaCitDraftThanTabByDraftId(draftDynamicObject.getLong("id"));
                usaCitDraftTabList.add(UsaTaxAreaGroupThanTaxesEnum.Federation.getTaxAreaGroupName());
                return usaCitDraftTabList;
            }
        },
        /**
         * 合计
         */
        JTSX_YS_USA_FT_0002("JTSX-YS-USA-FT-0002") {

            // Reads two fixed cells, subtracts accrual from reporting, and rounds to two places
            // half up. Example: reporting 1200.00 and accrual 1150.555 give 49.445, stored as
            // 49.45. A missing cell counts as zero.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {

                Map<String, BigDecimal> decimalMap = this.getCellValue((draftDynamicObject.getLong("id")), Lists.newArrayList("Total_amount_due_and_payable#RTA_Texas_FT_Reporting",
                        "Amount_to_be_accrued#RTA_Texas_FT_Accrual"));
                BigDecimal reportingAmount = decimalMap.get("Total_amount_due_and_payable#RTA_Texas_FT_Reporting") == null ? BigDecimal.ZERO : decimalMap.get("Total_amount_due_and_payable#RTA_Texas_FT_Reporting");
                BigDecimal accrualAmount = decimalMap.get("Amount_to_be_accrued#RTA_Texas_FT_Accrual") == null ? BigDecimal.ZERO : decimalMap.get("Amount_to_be_accrued#RTA_Texas_FT_Accrual");
                Map<String, BigDecimal> map = new HashMap<>();
                // The result key is taken from getReportItemKeys, so changing that key also
                // changes the key in the result.
                map.put(this.getReportItemKeys(draftDynamicObject).get(0), reportingAmount.subtract(accrualAmount).setScale(2, RoundingMode.HALF_UP));
                // Uses the same fixed group id literal as JTSX_YS_USA_FT_0001 instead of the
                // draft's taxareagroup.
                return this.createTotalResult(map, "1681071243350195200");
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("reporting_accrual_difference");
            }
        },
        /**
         * 差异（GTC VAT采购-RTA购进部分） ==》 澳大利亚统一
         */
        JTSX_YS_AUS_VAT_0001("JTSX-YS-AUS-VAT-0001") {
            // Reads one purchase-side VAT difference cell and tags it with the draft's group. The
            // per-country and USA purchase constants below delegate here, so they all read this
            // same cell.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return this.createTotalResult(this.getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject)), draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                // An empty result means no declaration row carried this cell for the draft.
                return Collections.singletonList("vat_Gtc_Purchases#vat_rta_differences");
            }

        },
        /**
         * 差异（GTC VAT采购-RTA购进部分） ==》 德国统一
         */
        JTSX_YS_DEU_VAT_0001("JTSX-YS-DEU-VAT-0001") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // Delegation keeps the draft's own id and group, so the same cell is read per
                // draft.
                return JTSX_YS_AUS_VAT_0001.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT采购-RTA购进部分） ==》 英国统一
         */
        JTSX_YS_GBR_VAT_0001("JTSX-YS-GBR-VAT-0001") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // Same purchase difference as JTSX_YS_AUS_VAT_0001 for the given draft.
                return JTSX_YS_AUS_VAT_0001.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT采购-RTA购进部分） ==》 日本统一
         */
        JTSX_YS_JAP_VAT_0001("JTSX-YS-JAP-VAT-0001") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // Same purchase difference as JTSX_YS_AUS_VAT_0001 for the given draft.
                return JTSX_YS_AUS_VAT_0001.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT采购-RTA购进部分） ==》 新加坡统一
         */
        JTSX_YS_SGP_VAT_0001("JTSX-YS-SGP-VAT-0001") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // Same purchase difference as JTSX_YS_AUS_VAT_0001 for the given draft.
                return JTSX_YS_AUS_VAT_0001.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT采购-RTA购进部分） ==》 美国统一
         */
        JTSX_YS_USA_VAT_0001("JTSX-YS-USA-VAT-0001") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // JTSX_YS_USA_VAT_0001 and JTSX_YS_USA_VAT_0003 both delegate here, so for the
                // same draft they return identical maps.
                return JTSX_YS_AUS_VAT_0001.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT采购-RTA购进部分） ==》 美国统一
         */
        JTSX_YS_USA_VAT_0003("JTSX-YS-USA-VAT-0003") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // Same purchase difference as JTSX_YS_AUS_VAT_0001; identical to
                // JTSX_YS_USA_VAT_0001 for a given draft.
                return JTSX_YS_AUS_VAT_0001.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0001.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT销售-RTA销项部分） ==》 澳大利亚统一
         */
        JTSX_YS_AUS_VAT_0002("JTSX-YS-AUS-VAT-0002") {
            // Reads one sales-side VAT difference cell and tags it with the draft's group. The
            // per-country and USA sales constants below delegate here.
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                return this.createTotalResult(this.getCellValue((draftDynamicObject.getLong("id")), getReportItemKeys(draftDynamicObject)), draftDynamicObject.getString("taxareagroup.id"));
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return Collections.singletonList("vat_Gtc_Sales#vat_rta_differences");
            }

        },
        /**
         * 差异（GTC VAT销售-RTA销项部分） ==》 德国统一
         */
        JTSX_YS_DEU_VAT_0002("JTSX-YS-DEU-VAT-0002") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // Same sales difference as JTSX_YS_AUS_VAT_0002 for the given draft.
                return JTSX_YS_AUS_VAT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0002.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT销售-RTA销项部分） ==》 英国统一
         */
        JTSX_YS_GBR_VAT_0002("JTSX-YS-GBR-VAT-0002") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // Same sales difference as JTSX_YS_AUS_VAT_0002 for the given draft.
                return JTSX_YS_AUS_VAT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0002.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT销售-RTA销项部分） ==》 日本统一
         */
        JTSX_YS_JAP_VAT_0002("JTSX-YS-JAP-VAT-0002") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // Same sales difference as JTSX_YS_AUS_VAT_0002 for the given draft.
                return JTSX_YS_AUS_VAT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0002.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT销售-RTA销项部分） ==》 新加坡统一
         */
        JTSX_YS_SGP_VAT_0002("JTSX-YS-SGP-VAT-0002") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // Same sales difference as JTSX_YS_AUS_VAT_0002 for the given draft.
                return JTSX_YS_AUS_VAT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0002.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT销售-RTA销项部分） ==》 美国统一
         */
        JTSX_YS_USA_VAT_0002("JTSX-YS-USA-VAT-0002") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // JTSX_YS_USA_VAT_0002 and JTSX_YS_USA_VAT_0004 both delegate here, so they yield
                // the same map for one draft.
                return JTSX_YS_AUS_VAT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0002.getReportItemKeys(draftDynmicObject);
            }
        },
        /**
         * 差异（GTC VAT销售-RTA销项部分） ==》 美国统一
         */
        JTSX_YS_USA_VAT_0004("JTSX-YS-USA-VAT-0004") {
            @Override
            public Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject) {
                // Same sales difference as JTSX_YS_AUS_VAT_0002; identical to JTSX_YS_USA_VAT_0002
                // for a given draft.
                return JTSX_YS_AUS_VAT_0002.getTotal(draftDynamicObject);
            }

            @Override
            public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
                return JTSX_YS_AUS_VAT_0002.getReportItemKeys(draftDynmicObject);
            }
        };

        /**
         * Each constant's number string is distinct, so getEnumByProvisionItem matches at most one
         * constant.
         */
        private String provisionItemNumber;

        /**
         * The entry date is the draft's skssqz date, the same value getAccountOrg uses as the end
         * of its lookup period.
         */
        public Date getEntryDate(DynamicObject draftDynamicObject) {
            return draftDynamicObject.getDate("skssqz");
        }

        /**
         * Resolves the accounting organisation from the org take relation of the draft's tax
         * organisation over the skssqq to skssqz period. The result depends on how many distinct
         * ids come back and whether the tax organisation is among them.
         */
        public Long getAccountOrg(DynamicObject draftDynamicObject) {
            Long taxorgId = draftDynamicObject.getLong("org.id");
            List<Long> orgTakeRelation = TaxOrgTakeRelationServiceHelper.getOrgTakeRelation(Collections.singletonList(taxorgId),
                    draftDynamicObject.getDate("skssqq"), draftDynamicObject.getDate("skssqz"));

            // A null or empty relation list skips every branch and yields null, so callers must
            // handle a missing accounting organisation.
            if (ObjectUtils.isNotEmpty(orgTakeRelation)) {
                // Duplicates are removed before counting, so a list such as [A, A] counts as a
                // single id.
                Set<Long> set = new HashSet<>(orgTakeRelation);
                // A single distinct non-zero id is returned directly. Example: [A, A] gives A.
                if (set.size() == 1 && !set.stream().findFirst().get().equals(0L)) {
                    return set.stream().findFirst().get();
                }
                // With exactly two distinct ids, one of which is the tax organisation, the other
                // id is returned. Example: [T, A] for tax org T gives A.
                if (set.size() == 2 && set.contains(taxorgId)) {
                    /**
                     * 自我剔除掉税务部门
                     */
                    Long org = 0L;
                    // The set holds two distinct ids, one equal to taxorgId, so the loop always
                    // finds the other and the initial 0L is replaced.
                    for (Long id : set) {
                        if (!id.equals(taxorgId)) {
                            org = id;
                            break;
                        }
                    }
                    return org;
                }
                // With more than two distinct ids including the tax organisation, the tax
                // organisation itself is used. Example: [A, B, T] gives T.
                if (set.size() > 2 && set.contains(taxorgId)) {
                    return taxorgId;
                }
                // Every other case takes the first element of the raw list in the helper's order.
                // Example: two ids [A, B] that exclude the tax org give A.
                return orgTakeRelation.get(0);

            }
            return null;
        }

        /**
         * 通过核算组织找到 本位币,获取方式引用bos 工具方法
         *
         * @param accountOrg
         * @return
         */
        public Long getAccountOrgBasecurrrency(Long accountOrg) {
            // The lookup goes through BaseDataServiceHelper; only the "baseCurrencyID" entry of
            // the returned map is used.
            Map<String, Long> baseAccountingInfo = BaseDataServiceHelper.getBaseAccountingInfo(accountOrg);
            if (ObjectUtils.isNotEmpty(baseAccountingInfo)) {
                // A non-empty map that lacks the "baseCurrencyID" key yields null here, not -1.
                return baseAccountingInfo.get("baseCurrencyID");
            }
            // -1 marks a null or empty accounting info map, so callers can tell "no info" from an
            // id.
            return -1L;


        }

        /**
         * Each constant must implement this; its implementation decides which cells are read and
         * how the amounts are combined.
         */
        public abstract Map<String, Map<String, Object>> getTotal(DynamicObject draftDynamicObject);

        /**
         * Default wrapping: every cell amount becomes its own entry tagged with the same group id.
         * An empty input map gives an empty result, and the USA constants override this to assign
         * a group per key.
         */
        public Map<String, Map<String, Object>> createTotalResult(Map<String, BigDecimal> decimalMap, String taxAreaGroupId) {
            Iterator<Map.Entry<String, BigDecimal>> iterator = decimalMap.entrySet().iterator();
            Map<String, Map<String, Object>> resultMap = new HashMap<>(12);
            while (iterator.hasNext()) {
                Map<String, Object> map = new HashMap<>(2);
                Map.Entry<String, BigDecimal> next = iterator.next();
                String reportItemkey = next.getKey();
                BigDecimal value = next.getValue();
                // The inner map repeats the item key alongside its amount, so a consumer reading
                // only the inner map still knows which item the amount belongs to.
                map.put(reportItemkey, value);
                map.put("taxAreaGroupId", taxAreaGroupId);
                resultMap.put(reportItemkey, map);
            }
            return resultMap;
        }

        /**
         * Collapses two cells into one difference under the fixed key "total". The accrual and
         * reporting values are looked up by key, and the remaining cells fetched by the caller are
         * ignored.
         */
        public Map<String, Map<String, Object>> createTotalResult(Map<String, BigDecimal> decimalMap, String taxAreaGroupId,
                                                                  String accrualKey, String reportingKey) {
            Map<String, Map<String, Object>> resultMap = new HashMap<>(12);
            // A key absent from decimalMap, because no row carried that cell, counts as zero, so
            // one missing side still yields a total.
            BigDecimal accrual = decimalMap.containsKey(accrualKey) ? decimalMap.get(accrualKey) : BigDecimal.ZERO;
            BigDecimal reporting = decimalMap.containsKey(reportingKey) ? decimalMap.get(reportingKey) : BigDecimal.ZERO;
            Map<String, Object> map = new HashMap<>(2);
            // Reporting minus accrual, without rescaling, keeps whatever scale the subtraction
            // produces, unlike the USA difference constants that round to two places.
            map.put("total", reporting.subtract(accrual));
            map.put("taxAreaGroupId", taxAreaGroupId);
            resultMap.put("total", map);
            return resultMap;
        }


        /**
         * Default for constants that do not override it: an empty list makes the base getCellValue
         * return an empty map without querying.
         */
        public List<String> getReportItemKeys(DynamicObject draftDynmicObject) {
            return new ArrayList<>();
        }

        /**
         * 通过草稿单id，获取对应表格中对应的值
         *
         * @param draftId        草稿id
         * @param cellNumberList 编码
         * @return 对应表格中对应的值
         */
        protected Map<String, BigDecimal> getCellValue(Long draftId, List<String> cellNumberList) {
            // Result maps each requested cell number that has a row to its amount; requested cells
            // without rows are simply absent.
            Map<String, BigDecimal> resultMap = new HashMap<>(2);
            // Returns before building filters, so an empty key list never produces an "in" query.
            if (ObjectUtils.isEmpty(cellNumberList)) {
                return resultMap;
            }

            // Declaration detail rows are tied to the draft through entryid, and only the
            // requested cell numbers are fetched.
            QFilter entryidQ = new QFilter("entryid", "=", draftId);
            QFilter cellnumberQ = new QFilter("cellnumber", "in", cellNumberList);

            // The detail table name comes from MultiTableEnum.TSD001, so every ProvisionItemEnum
            // constant that reads cells this way shares one source table.
            DynamicObjectCollection collection = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareDetailTabled(),
                    "value,cellnumber", new QFilter[]{entryidQ, cellnumberQ});
            // An empty value string becomes zero. If several rows share a cell number, the last
            // one put into the map wins.
            collection.stream().forEach(coll -> resultMap.put(coll.getString("cellnumber"),
                    StringUtil.isNotEmpty(coll.getString("value")) ? coll.getBigDecimal("value") :
                            BigDecimal.ZERO));
            return resultMap;
        }

        private ProvisionItemEnum(String provisionItemNumber) {
            this.provisionItemNumber = provisionItemNumber;
        }

        public String getProvisionItemNumber() {
            return provisionItemNumber;
        }

        /**
         * Linear scan over all constants. A number matching no constant, or a null argument, gives
         * null, so callers must check before calling getTotal.
         */
        public static ProvisionItemEnum getEnumByProvisionItem(String provisionItem) {
            for (ProvisionItemEnum provisionItemEnum : ProvisionItemEnum.values()) {
                if (provisionItemEnum.getProvisionItemNumber().equals(provisionItem)) {
                    return provisionItemEnum;
                }
            }
            return null;
        }

    }

    /**
     * Each template code lists the provision item numbers it covers. The numbers are read from
     * ProvisionItemEnum constants, so renumbering a constant updates every template automatically.
     */
    enum TemplateProvisionItemEnum {
        /**
         * 境外所得税——境外所得税差异——境外所得税差异总
         */
        OVERSEAS_CIT_01("OVERSEAS-CIT-01", new String[]{
                ProvisionItemEnum.JTSX_YS_AUS_CIT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_DEU_CIT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_GBR_CIT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_HKG_CIT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_JAP_CIT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_SGP_CIT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_1022.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_1023.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_1024.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_1025.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_1026.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_1027.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_1028.getProvisionItemNumber()
        }),
        /**
         * 美国所得税——差异总
         */
        USA_CIT_01("USA-CIT-01", new String[]{
                ProvisionItemEnum.JTSX_YS_USA_CIT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_USA_FT_0001.getProvisionItemNumber()
        }),
        /**
         * 境外所得税——差异（申报-计提）-联合简报差异总
         */
        OVERSEAS_CIT_RTA_01("OVERSEAS-CIT-RTA-01", new String[]{
                ProvisionItemEnum.JTSX_YS_HKG_CIT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_SGP_CIT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_DEU_CIT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_DEU_TT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_DEU_SS_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_AUS_CIT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_JAP_CIT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_JAP_SET_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_JAP_ET_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_JAP_IT_2_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_JAP_IT_1_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_JAP_LCIT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_GBR_CIT_0002.getProvisionItemNumber()
        }),
        /**
         * 境外增值税——差异（申报-计提）-联合简报差异总
         */
        OVERSEAS_VAT_RTA_01("OVERSEAS-VAT-RTA-01", new String[]{
                ProvisionItemEnum.JTSX_YS_AUS_VAT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_AUS_VAT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_DEU_VAT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_DEU_VAT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_GBR_VAT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_GBR_VAT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_JAP_VAT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_JAP_VAT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_SGP_VAT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_SGP_VAT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_USA_VAT_0001.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_USA_VAT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_USA_VAT_0003.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_USA_VAT_0004.getProvisionItemNumber()
        }),
        /**
         * 美国所得税——差异（申报-计提）-联合简报
         */
        USA_CIT_RAT_01("USA-CIT-RAT-01", new String[]{
                ProvisionItemEnum.JTSX_YS_USA_CIT_0002.getProvisionItemNumber(),
                ProvisionItemEnum.JTSX_YS_USA_FT_0002.getProvisionItemNumber()
        });

        /**
         * Template code matched by getEnumByTemplate.
         */
        private String template;
        /**
         * Provision item numbers in declaration order; each resolves back to a constant through
         * ProvisionItemEnum.getEnumByProvisionItem.
         */
        private String[] provisionItems;

        private TemplateProvisionItemEnum(String template, String[] provisionItems) {
            this.template = template;
            this.provisionItems = provisionItems;
        }

        public String getTemplate() {
            return template;
        }

        /**
         * The caller receives the enum's own array, shared by all callers of this template.
         */
        public String[] getProvisionItems() {
            return provisionItems;
        }

        /**
         * Linear scan over the template constants; an unknown or null template code gives null.
         */
        public static TemplateProvisionItemEnum getEnumByTemplate(String template) {
            for (TemplateProvisionItemEnum templateProvisionItemEnum : TemplateProvisionItemEnum.values()) {
                if (templateProvisionItemEnum.getTemplate().equals(template)) {
                    return templateProvisionItemEnum;
                }
            }
            return null;
        }

    }
}
