/*
 * Reads report drafts: header records from the TSD001 declare main table and cell values from its
 * detail table, plus date helpers for period matching. Header lookups filter by org, tax system,
 * tax type, area group, template type, period dates and draft purpose, and return an id string, an
 * id list or header objects. The offset variants first fetch the statutory tax-year start, pass it
 * with the caller's period through calDate, which relies on getMonthBetweenInOneYear, and then
 * query with the shifted dates. Cell queries group detail rows by dynamic row number, either
 * pairing item-name cells with amount cells by cell-number suffix or returning fixed cells by cell
 * number. All methods are static and share no state.
 */
package kd.taxc.gtcp.business.draft;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.helper.YbnsrServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxcyear.GtcpTaxcYearDataBussiness;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * description: 报表草稿服务类
 */
public class GtcpDraftBussiness {

  /**
   * 根据草稿id查询单据头信息
   * @param orgId
   * @param taxSystemId
   * @param draftpurpose
   * @param draftId
   * @return
   */
  public static DynamicObject queryDraftMainDataByDraftId(Long orgId, Long taxSystemId, Long taxcategory, Long taxareagroup, String draftpurpose, Long draftId) {
    // All six conditions must match, so a header comes back only when the draft id also belongs to
    // the given org, tax system, tax type, area group and purpose. Only id, billno and the period
    // start and end are read.
    QFilter declareMainFilter = new QFilter("org", QCP.equals, orgId).and(new QFilter("taxsystem", QCP.equals, taxSystemId)).and(new QFilter("taxtype", QCP.equals, taxcategory)).and(new QFilter("taxareagroup", QCP.equals, taxareagroup))
        .and(new QFilter("id", QCP.equals, draftId)).and(new QFilter("draftpurpose", QCP.equals, draftpurpose));
    return QueryServiceHelper.queryOne(MultiTableEnum.TSD001.getDeclareMainTable(), "id,billno,skssqq,skssqz", new QFilter[] {declareMainFilter});
  }

  /**
   * 批量获取草稿单据头
   * @param draftpurpose
   * @param draftIds
   * @return
   */
  public static DynamicObject[] queryDraftMainDataByDraftId(String draftpurpose, List<Long> draftIds) {
    // Unlike the single-draft overload, there are no org or tax filters here. Ids with another
    // purpose are simply absent, so the array can be shorter than draftIds.
    QFilter declareMainFilter = new QFilter("id", QCP.in, draftIds).and(new QFilter("draftpurpose", QCP.equals, draftpurpose));
    // load returns full business objects rather than plain query rows, limited to the listed
    // header fields.
    return BusinessDataServiceHelper.load(MultiTableEnum.TSD001.getDeclareMainTable(),
        "id,billno,org,taxsystem,taxtype,taxareagroup,skssqq,skssqz", new QFilter[] {declareMainFilter});
  }

  /**
   * 批量获取带有基础信息（包含草稿）的单据
   * @param draftIds
   * @return
   */
  public static DynamicObject[] queryDraftMainDataByDraftId(List<Long> draftIds) {
    // There is no purpose filter here. Headers are read through the draft list entity, so the
    // entry rows' pay/refund status and date come with them.
    QFilter declareMainFilter = new QFilter("id", QCP.in, draftIds);
    return BusinessDataServiceHelper.load("gtcp_normal_draft_list",
        "id,billno,org,taxsystem,taxtype,taxareagroup,skssqq,skssqz,entryentity.payrefundstatus,entryentity.payrefunddate,entryentity", new QFilter[] {declareMainFilter});
  }

  /**
   * 获取报税表id
   * @param templateType
   * @param orgId
   * @param startDate
   * @param endDate
   * @param taxSystemId
   * @param taxcategory
   * @param taxareagroup
   * @param draftpurpose
   * @return
   */
  public static String getSbbId(String templateType, Long orgId, Date startDate, Date endDate, Long taxSystemId, Long taxcategory, Long taxareagroup, String draftpurpose) {
    // The period end must match exactly. The start date and the purpose are added only when they
    // are non-null, so passing null for either widens the match.
    QFilter declareMainFilter = new QFilter("org", QCP.equals, orgId).and(new QFilter("templatetype", QCP.equals, templateType)).and(new QFilter("skssqz", QCP.equals, endDate)).and(new QFilter("taxsystem", QCP.equals, taxSystemId)).and(new QFilter("taxtype", QCP.equals, taxcategory)).
        and(new QFilter("taxareagroup", QCP.equals, taxareagroup));
    if (null != startDate) {
      declareMainFilter.and(new QFilter("skssqq", QCP.equals, startDate));
    }
    if (null != draftpurpose) {
      declareMainFilter.and(new QFilter("draftpurpose", QCP.equals, draftpurpose));
    }
    DynamicObject preMain = QueryServiceHelper.queryOne(MultiTableEnum.TSD001.getDeclareMainTable(),"id", new QFilter[] {declareMainFilter});
    // A miss is returned as the string "0" rather than null.
    return preMain == null ? "0" : preMain.getString("id");
  }

  /**
   * 按法定年度起始日期进行日期偏移后获取报税表id
   * @param templateType
   * @param orgId
   * @param startDate
   * @param endDate
   * @param taxSystemId
   * @param taxcategory
   * @param taxareagroup
   * @param draftpurpose
   * @return
   */
  public static String getSbbIdWithOffset(String templateType, Long orgId, Date startDate, Date endDate, Long taxSystemId, Long taxcategory, Long taxareagroup, String draftpurpose) {
    /**
     * 取法定年起始日期和申报表起始和截止日期
     */
    Date taxYearStartDate = GtcpTaxcYearDataBussiness.queryTaxcyearByTaxationsysId(Collections.singletonList(orgId),taxSystemId);
    // calDate shifts the caller's period by the tax-year start. It returns null when any date is
    // null or when the period is not a whole number of months, up to twelve.
    ImmutablePair<Date, Date> dateDateImmutablePair = calDate(taxYearStartDate, startDate, endDate);
    /**
     * 增加偏移日期
     */
    QFilter declareMainFilter = new QFilter("org", QCP.equals, orgId);
    // A period that cannot be shifted yields an empty string, which differs from the "0" returned
    // below when the query finds no header.
    if(null == dateDateImmutablePair){
      return "";
    }
    // The shifted end date must match exactly, as in getSbbId.
    declareMainFilter
        .and(new QFilter("templatetype", QCP.equals, templateType))
        .and(new QFilter("skssqz", QCP.equals, dateDateImmutablePair.right))
        .and(new QFilter("taxsystem", QCP.equals, taxSystemId)).and(new QFilter("taxtype", QCP.equals, taxcategory))
        .and(new QFilter("taxareagroup", QCP.equals, taxareagroup));
    // startDate is always non-null by this point, because calDate returned a pair, so the shifted
    // start is always applied.
    if (null != startDate) {
      declareMainFilter.and(new QFilter("skssqq", QCP.equals, dateDateImmutablePair.left));
    }
    if (null != draftpurpose) {
      declareMainFilter.and(new QFilter("draftpurpose", QCP.equals, draftpurpose));
    }
    DynamicObject preMain = QueryServiceHelper.queryOne(MultiTableEnum.TSD001.getDeclareMainTable(),"id", new QFilter[] {declareMainFilter});
    return preMain == null ? "0" : preMain.getString("id");
  }

  /**
   * 获取期间内的单据id集合
   * @param templateType
   * @param orgId
   * @param startDate
   * @param endDate
   * @param taxSystemId
   * @param taxcategory
   * @param taxareagroup
   * @param draftpurpose
   * @param period
   * @return
   */
  public static List<String> getSbbIdListByPeriod(String templateType, Long orgId, Date startDate, Date endDate, Long taxSystemId, Long taxcategory, Long taxareagroup, String draftpurpose, String period) {
    // This is a range match, not an exact one: the header's end must be on or before endDate and,
    // when startDate is given, its start must be on or after startDate.
    QFilter declareMainFilter = new QFilter("org", QCP.equals, orgId).and(new QFilter("templatetype", QCP.equals, templateType))
        .and(new QFilter("skssqz", QCP.less_than_or_equals, endDate)).and(new QFilter("taxsystem", QCP.equals, taxSystemId))
        .and(new QFilter("taxtype", QCP.equals, taxcategory)).and(new QFilter("taxareagroup", QCP.equals, taxareagroup));
    if (null != startDate) {
      declareMainFilter.and(new QFilter("skssqq", QCP.large_than_or_equals, startDate));
    }
    if (null != draftpurpose) {
      declareMainFilter.and(new QFilter("draftpurpose", QCP.equals, draftpurpose));
    }
    List<String> resultList = new ArrayList<>();
    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareMainTable(),"id,skssqq,skssqz", new QFilter[] {declareMainFilter});
    if (ObjectUtils.isNotEmpty(dynamicObjects)) {
       dynamicObjects.stream().forEach(dynamicObject -> {
         // Each header in the range is kept only when DateUtils.validDateRange accepts its own
         // start and end for the given period. If none qualifies, the result is an empty list.
         if (DateUtils.validDateRange(period, dynamicObject.getDate("skssqq"), dynamicObject.getDate("skssqz"))) {
           resultList.add(dynamicObject.getString("id"));
         }
      });
    }
    return resultList;
  }

  /**
   * 按偏移后的期间查询表头id
   * @param templateType
   * @param orgId
   * @param startDate
   * @param endDate
   * @param taxSystemId
   * @param taxcategory
   * @param taxareagroup
   * @param draftpurpose
   * @return
   */
  public static List<String> getSbbIdListByPeriodWithOffset(String templateType, Long orgId, Date startDate, Date endDate, Long taxSystemId, Long taxcategory, Long taxareagroup, String draftpurpose) {
    // Uses the same tax-year offset as getSbbIdWithOffset, but a period that cannot be shifted
    // returns an empty list.
    Date taxYearStartDate = GtcpTaxcYearDataBussiness.queryTaxcyearByTaxationsysId(Collections.singletonList(orgId),taxSystemId);
    ImmutablePair<Date, Date> dateDateImmutablePair = calDate(taxYearStartDate, startDate, endDate);
    if (null == dateDateImmutablePair) {
      return new ArrayList<>();
    }
    // The end must equal the shifted end, while the start only has to be on or after the shifted
    // start. For example, with a shifted period of 2022-10-01..2023-09-30, a header for
    // 2023-07-01..2023-09-30 also matches.
    QFilter declareMainFilter = new QFilter("org", QCP.equals, orgId).and(new QFilter("templatetype", QCP.equals, templateType))
        .and(new QFilter("skssqz", QCP.equals, dateDateImmutablePair.getRight())).and(new QFilter("taxsystem", QCP.equals, taxSystemId))
        .and(new QFilter("taxtype", QCP.equals, taxcategory)).and(new QFilter("taxareagroup", QCP.equals, taxareagroup));
    if (null != startDate) {
      declareMainFilter.and(new QFilter("skssqq", QCP.large_than_or_equals, dateDateImmutablePair.getLeft()));
    }
    if (null != draftpurpose) {
      // This compares draftpurpose with equality, as the other queries do.
      declareMainFilter.and(new QFilter("draftpurpose", QCP.equals, draftpurpose));
    }
    // Only ids are read, and the stream keeps the order in which the query returns them.
    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareMainTable(),"id", new QFilter[] {declareMainFilter});
    if (ObjectUtils.isNotEmpty(dynamicObjects)) {
      return dynamicObjects.stream().map(o -> {return o.getString("id");}).collect(Collectors.toList());
    }
    return new ArrayList<>();
  }

  /**
   * 查询表项目名称及金额，按动态行号、表项目分组返回
   *
   * @param entryid
   * @param dynrownopre
   * @param bbxmEndNumber
   * @param amountEndNumber
   * @return
   */
  public static Map<String, Map<String, Map<String, String>>> queryCellValue(Long entryid, String dynrownopre, String bbxmEndNumber, String amountEndNumber) {
    // Result shape: dynrowno -> item value -> {bbxmEndNumber: item value, amountEndNumber:
    // amount}.
    Map<String, Map<String, Map<String, String>>> resultMap = new HashMap<>(8);
    QFilter entryidQ = new QFilter("entryid", QCP.equals, entryid);
    // dynrownopre is compared with equality, so only detail rows whose dynrowno is exactly that
    // string are read.
    QFilter dynRowNoQ = new QFilter("dynrowno", QCP.equals, dynrownopre);
    // All cells of the entry for that row are read once. The two filtered copies below split them
    // into item-name cells and amount cells.
    DataSet rowsData = QueryServiceHelper.queryDataSet("batchQueryCellValue",
        MultiTableEnum.TSD001.getDeclareDetailTabled(), "index,cellnumber,value,dynrowno", new QFilter[]{entryidQ, dynRowNoQ}, null);

    // LIKE '%suffix' keeps cells whose number ends with bbxmEndNumber. copy() is used so the
    // source can be filtered twice.
    DataSet dynrownoDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + bbxmEndNumber).toString());

    DataSet valueDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + amountEndNumber).toString());

    // The inner join on dynrowno and index pairs the item cell and the amount cell of the same
    // row, and a row missing either cell drops out. Example: in row R, index 1, cell A#2 = X and
    // cell A#3 = 100 with suffixes 2 and 3 give {R: {X: {2: X, 3: 100}}}.
    JoinDataSet join = dynrownoDataSet.join(valueDataSet, JoinType.INNER);
    // The item cell's value is exposed as bbId and becomes the inner map key. From the amount side
    // only cellnumber and value are kept.
    DataSet rows = join.on("dynrowno", "dynrowno").on("index", "index")
        .select(new String[]{"dynrowno", "cellnumber bbcellnumber", "value bbId"}, new String[]{"cellnumber", "value"}).finish();

    while (rows.hasNext()) {
      Row row = rows.next();
      String bbId = row.getString("bbId");
      String dynrowno = row.getString("dynrowno");
      String value = row.getString("value");
      if (!resultMap.containsKey(dynrowno)) {
        Map<String, Map<String, String>> mapList = new HashMap<>(8);
        //创建一个表项目名称，金额 对应的map
        resultMap.put(dynrowno, mapList);
      }
      if (resultMap.containsKey(dynrowno)) {
        // When two rows of one dynamic row carry the same item value, the later row overwrites the
        // earlier amount rather than adding to it.
        if (resultMap.get(dynrowno).containsKey(bbId)) {
          //表项目名次，金额替换
          resultMap.get(dynrowno).get(bbId).put(bbxmEndNumber, bbId);
          resultMap.get(dynrowno).get(bbId).put(amountEndNumber, value);
        } else {
          Map<String, String> map = new HashMap<>(2);
          map.put(bbxmEndNumber, bbId);
          map.put(amountEndNumber, value);
          resultMap.get(dynrowno).put(bbId, map);
        }
      }
    }
    // The source, both filtered copies and the joined result are all closed after the loop.
    rowsData.close();
    dynrownoDataSet.close();
    valueDataSet.close();
    rows.close();
    return resultMap;
  }

  /**
   * 批量查询表项目名称及金额
   *
   * @param entryid
   * @param dynrownoList
   * @param bbxmEndNumber
   * @param amountEndNumber
   * @return
   */
  public static Map<String, Map<String, Map<String, String>>> batchQueryCellValue(Long entryid, List<String> dynrownoList, String bbxmEndNumber, String amountEndNumber) {
    Map<String, Map<String, Map<String, String>>> resultMap = new HashMap<>(8);
    QFilter entryidQ = new QFilter("entryid", QCP.equals, entryid);
    // Same join and result shape as queryCellValue, but rows for every dynrowno in the list are
    // read, so one call can fill several outer keys.
    QFilter dynRowNoQ = new QFilter("dynrowno", QCP.in, dynrownoList);
    DataSet rowsData = QueryServiceHelper.queryDataSet("batchQueryCellValue",
        MultiTableEnum.TSD001.getDeclareDetailTabled(), "index,cellnumber,value,dynrowno", new QFilter[]{entryidQ, dynRowNoQ}, null);

    DataSet dynrownoDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + bbxmEndNumber).toString());

    DataSet valueDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + amountEndNumber).toString());

    JoinDataSet join = dynrownoDataSet.join(valueDataSet, JoinType.INNER);
    // Joining only on dynrowno and index is enough here, because every row comes from the one
    // entryid.
    DataSet rows = join.on("dynrowno", "dynrowno").on("index", "index")
        .select(new String[]{"dynrowno", "cellnumber bbcellnumber", "value bbId"}, new String[]{"cellnumber", "value"}).finish();

    while (rows.hasNext()) {
      Row row = rows.next();
      String bbId = row.getString("bbId");
      String dynrowno = row.getString("dynrowno");
      String value = row.getString("value");
      if (!resultMap.containsKey(dynrowno)) {
        Map<String, Map<String, String>> mapList = new HashMap<>(8);
        resultMap.put(dynrowno, mapList);
      }
      if (resultMap.containsKey(dynrowno)) {
        // A repeated item value in the same dynamic row keeps only the last amount read.
        if (resultMap.get(dynrowno).containsKey(bbId)) {
          resultMap.get(dynrowno).get(bbId).put(bbxmEndNumber, bbId);
          resultMap.get(dynrowno).get(bbId).put(amountEndNumber, value);
        } else {
          Map<String, String> map = new HashMap<>(2);
          map.put(bbxmEndNumber, bbId);
          map.put(amountEndNumber, value);
          resultMap.get(dynrowno).put(bbId, map);
        }
      }
    }
    rowsData.close();
    dynrownoDataSet.close();
    valueDataSet.close();
    rows.close();
    return resultMap;
  }


  /**
   * 批量查询表项目名称及金额，同一表项目的金额跨单据累加
   *
   * @param entryid
   * @param dynrownoList
   * @param bbxmEndNumber
   * @param amountEndNumber
   * @return
   */
  public static Map<String, Map<String, Map<String, String>>> batchQueryCellValueWithSum(List<Long> entryid, List<String> dynrownoList, String bbxmEndNumber, String amountEndNumber) {
    Map<String, Map<String, Map<String, String>>> resultMap = new HashMap<>(8);
    // Several draft entries are read together, and entryid is fetched so the join below can tell
    // them apart.
    QFilter entryidQ = new QFilter("entryid", QCP.in, entryid);
    QFilter dynRowNoQ = new QFilter("dynrowno", QCP.in, dynrownoList);
    DataSet rowsData = QueryServiceHelper.queryDataSet("batchQueryCellValue",
        MultiTableEnum.TSD001.getDeclareDetailTabled(), "index,cellnumber,value,dynrowno,entryid", new QFilter[]{entryidQ, dynRowNoQ}, null);

    DataSet dynrownoDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + bbxmEndNumber).toString());

    DataSet valueDataSet = rowsData.copy().filter(new QFilter("cellnumber", "like", "%" + amountEndNumber).toString());

    JoinDataSet join = dynrownoDataSet.join(valueDataSet, JoinType.INNER);
    // The extra entryid key stops an item cell of one draft from pairing with an amount cell of
    // another draft that has the same dynrowno and index.
    DataSet rows = join.on("dynrowno", "dynrowno").on("index", "index").on("entryid", "entryid")
        .select(new String[]{"dynrowno", "cellnumber bbcellnumber", "value bbId"}, new String[]{"cellnumber", "value"}).finish();

    while (rows.hasNext()) {
      Row row = rows.next();
      String bbId = row.getString("bbId");
      String dynrowno = row.getString("dynrowno");
      String value = row.getString("value");
      if (!resultMap.containsKey(dynrowno)) {
        Map<String, Map<String, String>> mapList = new HashMap<>(8);
        /**创建一个表项目名称，金额 对应的map*/
        resultMap.put(dynrowno, mapList);
      }
      if (resultMap.containsKey(dynrowno)) {
        if (resultMap.get(dynrowno).containsKey(bbId)) {
          // Amounts for the same item in the same dynamic row are summed with BigDecimal and
          // stored back as text. Example: 100 from one draft and 50.5 from another give "150.5". A
          // non-numeric or null amount throws here, but only when a second amount for that item
          // arrives, since the first is stored unparsed.
          if (resultMap.get(dynrowno).get(bbId).containsKey(amountEndNumber)) {
            String oldValue = resultMap.get(dynrowno).get(bbId).get(amountEndNumber);
            value = new BigDecimal(oldValue).add(new BigDecimal(value)).toString();
          }
          resultMap.get(dynrowno).get(bbId).put(amountEndNumber, value);
          resultMap.get(dynrowno).get(bbId).put(bbxmEndNumber, bbId);
        } else {
          Map<String, String> map = new HashMap<>(2);
          map.put(amountEndNumber, value);
          map.put(bbxmEndNumber, bbId);
          resultMap.get(dynrowno).put(bbId, map);
        }
      }
    }
    rowsData.close();
    dynrownoDataSet.close();
    valueDataSet.close();
    rows.close();
    return resultMap;
  }

  /**
   * 批量查询各草稿指定单元格的值
   *
   * @param draftCellKeyMap
   * @return
   */
  public static Map<Long, Map<String, String>> batchFixCellValue(Map<Long, List<String>> draftCellKeyMap) {
    Map<Long, Map<String, String>> resultMap = new HashMap<>(8);
    // The map keys are the draft entry ids, and this raw Set goes straight into the IN filter.
    Set entryid = draftCellKeyMap.keySet();
    Set<String> cellkeyList = new HashSet<>();
    // Cell numbers from all drafts are merged into one set, so a single query serves every draft.
    draftCellKeyMap.keySet().stream().forEach(key -> {
      draftCellKeyMap.get(key).stream().forEach(cell -> {
        cellkeyList.add(cell);
      });
    });
    QFilter entryidQ = new QFilter("entryid", QCP.in, entryid);
    // Because the cell set is a union, the query can return a cell for a draft that did not ask
    // for it. Example: {1: [A], 2: [B]} may read B for draft 1, and the check below discards it.
    QFilter dynRowNoQ = new QFilter("cellnumber", QCP.in, cellkeyList);
    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareDetailTabled(),
        "id,entryid,index,cellnumber,value", new QFilter[]{entryidQ, dynRowNoQ}, null);
    if (ObjectUtils.isNotEmpty(dynamicObjects)) {
      for (DynamicObject dynamicObject : dynamicObjects) {
        Long draftId = dynamicObject.getLong("entryid");
        List<String> cellNumberList = draftCellKeyMap.get(draftId);
        String cellNumber = dynamicObject.getString("cellnumber");
        // A draft with no wanted cell in the result gets no entry at all. If one cell number
        // occurs on several index rows of a draft, the last one read wins.
        if (null != cellNumberList && cellNumberList.contains(cellNumber)) {
          if (resultMap.containsKey(draftId)) {
            resultMap.get(draftId).put(dynamicObject.getString("cellnumber"), dynamicObject.getString("value"));
          } else {
            Map<String, String> valueMap = new HashMap<>();
            valueMap.put(dynamicObject.getString("cellnumber"), dynamicObject.getString("value"));
            resultMap.put(draftId, valueMap);
          }
        }
      }
    }
    return resultMap;
  }


  /**
   * 查询指定单元格的值
   *
   * @param entryid
   * @param cellkeyList
   * @return
   */
  public static Map<String, String> queryFixCellValue(Long entryid, List<String> cellkeyList) {
    // Values are keyed by cell number only, so when a cell number appears on several index rows
    // the value read last overwrites the others. An empty map is returned when nothing matches.
    Map<String, String> resultMap = new HashMap<>(8);
    QFilter entryidQ = new QFilter("entryid", QCP.equals, entryid);
    QFilter dynRowNoQ = new QFilter("cellnumber", QCP.in, cellkeyList);
    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareDetailTabled(),
        "index,cellnumber,value", new QFilter[]{entryidQ, dynRowNoQ}, null);
    if (ObjectUtils.isNotEmpty(dynamicObjects)) {
      for (DynamicObject dynamicObject : dynamicObjects) {
        resultMap.put(dynamicObject.getString("cellnumber"), dynamicObject.getString("value"));
      }
    }
    return resultMap;
  }

  /**
   * 根据申报日期取法定期间offset
   *
   * @param taxYearStartDate 法定期间开始时间 一般为纳税开始时间
   * @param modelStartDate   模板期间起始
   * @param modelEndDate     模板期间截止
   * @return 返回偏移后的期间
   */
  public static ImmutablePair<Date, Date> calDate(final Date taxYearStartDate, final Date modelStartDate, final Date modelEndDate) {
    // Any null input returns null, which the offset queries treat as no shifted period.
    if (null == taxYearStartDate || null == modelStartDate || null == modelEndDate) {
      return null;
    }
    // The shift is (1 - month) months and (1 - day) days of the tax-year start, applied to the
    // model start. Example: a month value of 4 and a day of 1 give -3 months and 0 days, so
    // 2023-01-01 becomes 2022-10-01.
    int monthInt = 1 - DateUtils.getMonthOfDate(taxYearStartDate);
    int dataInt = 1 - DateUtils.getDayOfDate(taxYearStartDate);
    Date offSetStartDate = DateUtils.addDay(DateUtils.addMonth(modelStartDate, monthInt), dataInt);
    // The model period's length in months is kept: the shifted end is the shifted start plus that
    // many months, minus one day. So 2023-01-01..2023-12-31, which is 12 months, shifted as above
    // ends on 2023-09-30.
    Integer monthBetweenInOneYear = getMonthBetweenInOneYear(modelStartDate, modelEndDate);
    // If the model period is not a whole number of months within twelve, no pair is returned.
    if (null != monthBetweenInOneYear) {
      Date offSetEndDate = DateUtils.addDay(DateUtils.addMonth(offSetStartDate, monthBetweenInOneYear), -1);
      return ImmutablePair.of(offSetStartDate, offSetEndDate);
    } else {
      return null;
    }
  }

  /**
   * 判断两个日期大概是否是1-12月 即在一个年度内 跨年返回null 返回值为递增月份数
   * @param minDate
   * @param maxDate
   * @return
   */
  public static Integer getMonthBetweenInOneYear(Date minDate, Date maxDate) {
    // A null date, or an end on or before the start, gives null.
    if (null == minDate || null == maxDate || (maxDate.compareTo(minDate) <= 0)) {
      return null;
    }
    int result = 0;
    Calendar min = Calendar.getInstance();
    Calendar max = Calendar.getInstance();
    min.setTime(minDate);
    max.setTime(maxDate);
    // Adds one month at a time until min reaches or passes max, stopping after twelve months.
    while (min.before(max) && result < 12) {
      result++;
      min.add(Calendar.MONTH, 1);
    }
    // Stepping back one day and requiring equality means maxDate must fall exactly one day before
    // a whole-month step from minDate, time of day included, since Calendar.equals compares the
    // time value. Example: 2023-01-01..2023-03-31 gives 3; 2023-01-15..2023-03-31 ends at
    // 2023-04-14 and gives null; a span longer than twelve months also gives null.
    min.add(Calendar.DAY_OF_MONTH, -1);
    if (result > 12 || !min.equals(max)) {
      return null;
    }
    return result;
  }

  /**
   * 比较期间，确认基本比例按照最小比例 还是最大比例计算
   * @param sbPeriod
   * @param jtPeriod
   * @param thanmethod
   * @return
   */
  public static String comparePeroid(String sbPeriod, String jtPeriod, String thanmethod) {
    // The jtPeriod check comes first, so when both periods equal thanmethod the result is "sb".
    // With no match the result is an empty string. A null jtPeriod throws NullPointerException,
    // and so does a null sbPeriod when jtPeriod does not match.
    if (jtPeriod.equalsIgnoreCase(thanmethod)) {
      return "sb";
    } else if (sbPeriod.equalsIgnoreCase(thanmethod)) {
      return "jt";
    } else {
      return "";
    }
  }

  /**
   * 获取上个期间
   *
   * @param start
   * @param end
   * @param plan
   * @return
   */
  public static ImmutablePair<Date, Date> getLastPeriod(Date start, Date end, String plan) {
    // The range is built from end for every plan. It always ends on the last day of end's month,
    // and the plan only sets how many months back the start lies.
    if ("month".equalsIgnoreCase(plan)) {

      // Month plan: both bounds come from end's own month, each passed through format and
      // re-parsed with yyyy-MM-dd. Example: end 2023-06-30 gives 2023-06-01..2023-06-30.
      Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(DateUtils.format(DateUtils.getFirstDateOfMonth(end)), "yyyy-MM-dd"));

      Date lastDateOfMonth = DateUtils.stringToDate(DateUtils.format(DateUtils.getLastDateOfMonth(end)), "yyyy-MM-dd");
      return ImmutablePair.of(firstDateOfMonth, lastDateOfMonth);
    } else if ("season".equalsIgnoreCase(plan)) {
      // Season steps back two months before taking the first day of that month: end 2023-06-30
      // gives 2023-04-01..2023-06-30.
      Date parseDate = DateUtils.addMonth(end, -2);
      Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(DateUtils.format(parseDate), "yyyy-MM-dd"));
      Date lastDateOfMonth = DateUtils.stringToDate(DateUtils.format(DateUtils.getLastDateOfMonth(end)), "yyyy-MM-dd");
      return ImmutablePair.of(firstDateOfMonth, lastDateOfMonth);
    } else if ("halfyear".equalsIgnoreCase(plan)) {
      // Half year steps back five months: end 2023-06-30 gives 2023-01-01..2023-06-30.
      Date parseDate = DateUtils.addMonth(end, -5);
      Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(DateUtils.format(parseDate), "yyyy-MM-dd"));
      Date lastDateOfMonth = DateUtils.stringToDate(DateUtils.format(DateUtils.getLastDateOfMonth(end)), "yyyy-MM-dd");
      return ImmutablePair.of(firstDateOfMonth, lastDateOfMonth);
    }
    // Any other plan, including null, returns null.
    return null;
  }

  /**
   * 获取与当前期间有交叉且起始日不同的申报单据编号
   * @param orgId
   * @param type
   * @param startDate
   * @param endDate
   * @param extendFilter
   * @return
   */

  public static List<String> getDateIntersectionDraftNumber(Long orgId, String type, String startDate, String endDate, QFilter extendFilter) {
    List<String> list = new ArrayList<>();
    // With null start and end dates, every header of the org and type that matches extendFilter is
    // loaded, not only those near the period.
    List<DynamicObject> collection = YbnsrServiceHelper.queryMultiDeclareMainList(MultiTableEnum.TSD001.getDeclareMainTable(), orgId, type, null, null, extendFilter);
    if (null != collection) {
      // The header with exactly this period is looked up so that it can be left out of the
      // comparison.
      DynamicObject currentData = YbnsrServiceHelper.queryMultiDeclareMain(MultiTableEnum.TSD001.getDeclareMainTable(), orgId, type, startDate, endDate, extendFilter);
      // 0 means there is no current header, and then nothing is skipped.
      long currentDataId = (null != currentData) ? currentData.getLong("id") : 0;
      for (DynamicObject row : collection) {
        // A null intersection is treated as no overlap.
        Date[] date = DateUtils.getIntersectionDate(DateUtils.stringToDate2(startDate), DateUtils.stringToDate2(endDate), row.getDate("skssqq"), row.getDate("skssqz"));
        if (0 != currentDataId && row.getLong("id") == currentDataId) {
          continue;
        }
        if (null != date) {
          Date oldDate = row.getDate("skssqq");
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(oldDate);
          int oldDay = calendar.get(Calendar.DAY_OF_MONTH);
          Calendar skssqqCalendar = Calendar.getInstance();
          skssqqCalendar.setTime(DateUtils.stringToDate2(startDate));
          int skssqqDay = skssqqCalendar.get(Calendar.DAY_OF_MONTH);
          // Only the day of month of the two start dates is compared. Example: a current period of
          // 2023-01-01..2023-03-31 and a header for 2023-02-15..2023-05-14 overlap and 15 is not
          // 1, so that header's billno is listed; an overlapping header starting on 2023-03-01 is
          // not listed.
          if (oldDay != skssqqDay) {
            list.add(row.getString("billno"));
          }
        }
      }
    }
    return list;
  }

  /**
   * 获取截至到此期间的最后记录
   *
   * @param orgId
   * @param startDate
   * @param endDate
   * @param taxLimit
   * @return
   */
  public static Long queryBeforeLastDraftId(Long orgId, String type, String startDate, String endDate, QFilter extendFilter, String taxLimit) {
    // Stays null when no header qualifies.
    Long draftId = null;
    List<DynamicObject> collection = YbnsrServiceHelper.queryMultiDeclareMainList(MultiTableEnum.TSD001.getDeclareMainTable(), orgId, type, null, null, extendFilter);
    if (null != collection) {
      DynamicObject currentData = YbnsrServiceHelper.queryMultiDeclareMain(MultiTableEnum.TSD001.getDeclareMainTable(), orgId, type, startDate, endDate, extendFilter);
      long currentDataId = (null != currentData) ? currentData.getLong("id") : 0;
      // Drops the current period's header, any header whose tax limit, worked out from its own
      // start and end, differs from taxLimit, and any header that starts in a later year than
      // startDate. Only the year is compared, so a header later in the same year stays eligible.
      collection.removeIf(row -> (0 != currentDataId && row.getLong("id") == currentDataId) || !StringUtil.equalsIgnoreCase(DateUtils.getTaxLimit(row.getDate("skssqq"), row.getDate("skssqz")), taxLimit)
          || DateUtils.getYearOfDate(row.getDate("skssqq")) > DateUtils.getYearOfDate(DateUtils.stringToDate2(startDate)));
      // Sorting by start date in descending order puts the latest remaining header first, and a
      // null start date would throw in the comparator. Example: with startDate 2023-07-01 and
      // matching headers starting 2023-01-01, 2023-04-01 and 2024-01-01, the 2024 header is
      // removed and the 2023-04-01 id is returned.
      collection = collection.stream().sorted((a, b) -> b.getDate("skssqq").compareTo(a.getDate("skssqq"))).collect(Collectors.toList());
      if (ObjectUtils.isNotEmpty(collection)) {
        DynamicObject dynamicObject = collection.get(0);
        return dynamicObject.getLong("id");
      }
    }
    return draftId;
  }
  /**
   * 批量获取查询单至即表的数据(包含重复项目)
   *
   * @param entryid
   * @param dynrownoList
   * @return
   */
  public static Map<String, Map<String, Map<String, String>>> batchQueryCellValue(Long entryid, List<String> dynrownoList) {
    // Result shape: dynrowno -> index -> cellnumber -> value. Repeated items in one dynamic row
    // stay apart under their own index.
    Map<String, Map<String, Map<String, String>>> resultMap = new HashMap<>(16);
    QFilter entryidQ = new QFilter("entryid", QCP.equals, entryid);
    QFilter dynRowNoQ = new QFilter("dynrowno", QCP.in, dynrownoList);
    // try-with-resources closes the data set even if reading fails, and the rows come ordered by
    // index.
    try (DataSet rowsData = QueryServiceHelper.queryDataSet("batchQueryCellValue",
        MultiTableEnum.TSD001.getDeclareDetailTabled(), "dynrowno,index,cellnumber,value", new QFilter[]{entryidQ, dynRowNoQ}, "index")) {
      while (rowsData.hasNext()) {
        Row row = rowsData.next();
        String dynrowno = row.getString("dynrowno");
        String index = row.getString("index");
        String value = row.getString("value");
        String cellnumber = row.getString("cellnumber");
        // Example: rows (R, 1, A, x), (R, 1, B, y) and (R, 2, A, z) give {R: {1: {A: x, B: y}, 2:
        // {A: z}}}.
        if (resultMap.containsKey(dynrowno)) {
          Map<String, Map<String, String>> indexMap = resultMap.get(dynrowno);
          if (indexMap.containsKey(index)) {
            indexMap.get(index).put(cellnumber, value);
          } else {
            Map<String, String> celValueMap = new HashMap<>();
            celValueMap.put(cellnumber, value);
            indexMap.put(index, celValueMap);
          }
        } else {
          Map<String, Map<String, String>> indexMap = new HashMap<>();
          Map<String, String> celValueMap = new HashMap<>();
          celValueMap.put(cellnumber, value);
          indexMap.put(index, celValueMap);
          resultMap.put(dynrowno, indexMap);
        }
      }
    }
    return resultMap;
  }
}
