/*
 * Works out tax-year start dates and tax periods. Start dates come from
 * TaxcYearDataServiceHelper.queryTaxcyearsByPriority. They are fetched either for one org, tax
 * system and category, which getTaxPeriodStartMonthAndDay then moves into the year of a given
 * date, or in bulk as a map that getTaxPeriodStartDateByCondition reads back with the same
 * underscore key. calDate shifts a period of a tax year onto the calendar year, using
 * getMonthBetweenInOneYear to measure its length in whole months. preTaxPeriod shifts the last
 * calendar month, quarter, half-year or year the other way, and getLast steps it back until it has
 * ended. Every method is static and no state is kept between calls.
 */
package kd.taxc.gtcp.business.tctb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcyear.TaxcYearDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

public class TaxPeriodBusiness {

    @SuppressWarnings("unchecked")
    public static Date getTaxPeriodStartDate(Long orgId,Long taxSysId,Long taxTypeId) {
        Date newStartDate = null;
        // orgId is unboxed here, so a null orgId throws NullPointerException, while a null
        // taxTypeId is still sent on to the query.
        if (orgId.longValue()==0 || taxSysId==null || taxSysId.longValue()==0) {
            return newStartDate;
        }
        // The query takes a list of condition maps and returns result maps. Only the first row is
        // read, so the result is the start date of the matched tax-year record, or null if the
        // call fails, finds nothing or the row has no key_taxyear.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String,Object> map = new HashMap<>();
        map.put("key_orgId",orgId);
        map.put("key_taxationsysId",taxSysId);
        map.put("key_taxcategoryId",taxTypeId);
        list.add(map);
        TaxResult<List<Map<String,Object>>> taxResult = TaxcYearDataServiceHelper.queryTaxcyearsByPriority(list);
        if (taxResult.isSuccess()) {
            List<Map<String,Object>> resultList = taxResult.getData();
            if (ObjectUtils.isNotEmpty(resultList)) {
                Map<String,Object> rowMap = resultList.get(0);
                if (ObjectUtils.isNotEmpty(rowMap) && ObjectUtils.isNotEmpty(rowMap.get("key_taxyear"))) {
                    newStartDate = ((DynamicObject)rowMap.get("key_taxyear")).getDate("startdate");
                }
            }
        }
        return newStartDate;
    }

    /**
     * Returns the stored start month and day placed in the year whose tax year contains skssqq,
     * keeping the stored time of day. With a 1 April start, skssqq 2023-05-15 gives 2023-04-01,
     * 2023-02-10 gives 2022-04-01, and 2023-04-01 gives 2023-04-01.
     */
    public static Date getTaxPeriodStartMonthAndDay(Long orgId,Long taxSysId,Long taxcategoryId,Date skssqq) {
        if (orgId.longValue()==0 || taxSysId==null || taxSysId.longValue()==0
                || skssqq==null) {
            return null;
        }
        Date startMonthAndDay = getTaxPeriodStartDate(orgId,taxSysId,taxcategoryId);
        if (null == startMonthAndDay) {
            return null;
        }

        // Calendar is lenient by default, so a 29 February start set into a non-leap year comes
        // out as 1 March.
        Calendar calendar = Calendar.getInstance();
        int skssqqYear = DateUtils.getYearOfDate(skssqq);
        int skssqqMonth = DateUtils.getMonthOfDate(skssqq);
        int skssqqDay = DateUtils.getDayOfDate(skssqq);
        int newStartMonth = DateUtils.getMonthOfDate(startMonthAndDay);
        int newStartDay = DateUtils.getDayOfDate(startMonthAndDay);
        if (skssqqMonth==newStartMonth) {
            if (skssqqDay >= newStartDay) { //取月份一致，日期在目标月份日期之后的日期，的年度与所属期起相同。
                calendar.setTime(startMonthAndDay);
                calendar.set(Calendar.YEAR,skssqqYear);
            } else {
                calendar.setTime(startMonthAndDay);
                calendar.set(Calendar.YEAR,skssqqYear-1);
            }
            return calendar.getTime();
        } else if (skssqqMonth>newStartMonth) { //所属期起月份在起始月份之后，年度与所属期起相同。
            calendar.setTime(startMonthAndDay);
            calendar.set(Calendar.YEAR,skssqqYear);
            return calendar.getTime();
        } else if (skssqqMonth<newStartMonth) { //所属期起月份在起始月份之前，年度取所属期起的前一年度。
            calendar.setTime(startMonthAndDay);
            calendar.set(Calendar.YEAR,skssqqYear-1);
            return calendar.getTime();
        }
        return startMonthAndDay;
    }

    /**
     * 获取业务日期纳税年度起始时间Map
     * @param paramsList
     * key orgId_taxationsysId_taxcategoryId
     * value 该业务所对应的纳税年度起始日期
     * @return
     */
    public static Map<String, Date> getOrgTaxPeriodStartDateMap(List<Map<String, Object>> paramsList) {
        // Each returned row with a key_taxyear record adds an entry keyed
        // orgId_taxationsysId_taxcategoryId. The key is built by string concatenation, so a null
        // id appears as "null", and a later row with the same key overwrites an earlier one. A
        // failed query or empty input gives an empty map.
        Map<String,Date> result = new HashMap<>(12);
        if (ObjectUtils.isEmpty(paramsList)) {
            return result;
        }
        TaxResult<List<Map<String,Object>>> taxResult = TaxcYearDataServiceHelper.queryTaxcyearsByPriority(paramsList);
        if (taxResult.isSuccess()) {
            List<Map<String,Object>> list = (List<Map<String,Object>>)taxResult.getData();
            if (ObjectUtils.isNotEmpty(list)) {
                for (Map<String,Object> map : list) {
                    DynamicObject row = (DynamicObject) map.get("key_taxyear");
                    if (ObjectUtils.isNotEmpty(row)) {
                        Date startDate = row.getDate("startdate");
                        String key =  String.valueOf(map.get("key_orgId")) + "_" + map.get("key_taxationsysId") + "_" + map.get("key_taxcategoryId");
                        result.put(key,startDate);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 按条件查询纳税年度起始日期
     * @param orgId
     * @param taxationsysId
     * @param taxcategoryId
     * @param taxPeriodMap
     * @return
     */
    public static Date getTaxPeriodStartDateByCondition(Long orgId, Long taxationsysId, Long taxcategoryId, Map<String, Date> taxPeriodMap) {
        if (ObjectUtils.isEmpty(taxPeriodMap)) {
            return null;
        }
        // This must match the key format built in getOrgTaxPeriodStartDateMap; a missing key gives
        // null.
        String key = String.valueOf(orgId) + "_" + taxationsysId + "_" + taxcategoryId;
        return taxPeriodMap.get(key);
    }

    /**
     * 返回所属期起始日期通过offset的方法之后的起始日期和结束日期
     * @param taxYearStartDate
     * @param modelStartDate
     * @param modelEndDate
     * @return
     */
    public static ImmutablePair<Date,Date> calDate(Date taxYearStartDate,Date modelStartDate,Date modelEndDate){
        if (taxYearStartDate == null || modelStartDate == null || modelEndDate == null) {
            return null;
        }
        // Shifts a period of a tax year that starts at this month and day onto the calendar year.
        // With a 1 April start, the offsets are -3 months and 0 days, so 2023-04-01..2023-06-30
        // becomes 2023-01-01..2023-03-31.
        int monthInt = 1 - DateUtils.getMonthOfDate(taxYearStartDate);//月份偏移
        // With a 15 April start, the offsets are -3 months and -14 days, so 2023-04-15 moves to
        // 2023-01-15 and then to 2023-01-01.
        int dataInt = 1 - DateUtils.getDayOfDate(taxYearStartDate);//日期偏移
        Date offSetStartDate = DateUtils.addDay(DateUtils.addMonth(modelStartDate,monthInt), dataInt);//计算得到的纳税年度起始日期
        Integer monthBetweenInOneYear = getMonthBetweenInOneYear(modelStartDate,modelEndDate);//计算原时间周期月份
        // The end is only computed when the model period spans whole months, at most twelve;
        // otherwise the result is null, as it is for any null input.
        if (monthBetweenInOneYear != null) {
            Date offSetEndDate = DateUtils.addDay(DateUtils.addMonth(offSetStartDate,monthBetweenInOneYear),-1);//结束日期，起始日期往后推所属期月份数个月，减一天
            return  ImmutablePair.of(offSetStartDate,offSetEndDate);
        }
        return null;
    }

    /**
     * 计算时间区间月份间隔
     * @param minDate 开始时间
     * @param maxDate 结束时间
     * @return
     */
    public static Integer getMonthBetweenInOneYear(Date minDate, Date maxDate) {
        // Counts months from minDate until the stepped date reaches or passes maxDate, capped at
        // twelve. The count is kept only if maxDate is exactly that many months later minus one
        // day, time of day included. Example: 2023-01-01 to 2023-03-31 steps to 04-01 with a count
        // of 3, and 04-01 minus a day equals the end, so the result is 3; an end of 2023-03-15
        // gives null.
        if(minDate == null || maxDate == null || (maxDate.compareTo(minDate) <= 0)){
            return null;
        }
        int result = 0;
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();

        min.setTime(minDate);
        max.setTime(maxDate);
        while(min.before(max)&& result<12){
            result++;
            // Months are added one at a time to the same Calendar, so a start on 31 January clamps
            // to the end of February and keeps that day in later steps.
            min.add(Calendar.MONTH, 1);
        }
        min.add(Calendar.DAY_OF_MONTH, -1);
        if (result <= 12 && min.equals(max)) {
            return result;
        }
        return null;
    }


    /**
     * 计算上一个属期,正常情况下用于草稿赋值，逻辑是当前时间的上一个属期，若该属期未结束则继续往前推
     * @param provisionPeriod
     * @param taxYearStartDate
     * @return
     */
    public static ImmutablePair<Date, Date> preTaxPeriod(String provisionPeriod, Date taxYearStartDate) {
        Date now = new Date();
        Date startDate;
        Date date;
        int adj;
        //纳税年度起始日偏移
        int monthInt = DateUtils.getMonthOfDate(taxYearStartDate) - 1;// 月份偏移量
        int dateInt = DateUtils.getDayOfDate(taxYearStartDate) - 1;//日期偏移量
        if ("season".equals(provisionPeriod)) {
            date = DateUtils.addMonth(now, -3);
            // 上个季度开始日期
            startDate = DateUtils.getFirstDateOfSeason(date);
            adj = 3;
        } else if ("year".equals(provisionPeriod)) {
            // 本年度开始日期
            startDate = DateUtils.getFirstDateOfYear(now);
            adj = 12;
        } else if ("month".equals(provisionPeriod)) {
            Date xtqDate = DateUtils.addMonth(now, -1);
            // 上月开始日期
            startDate = DateUtils.getFirstDateOfMonth(xtqDate);
            adj = 1;
        } else if ("halfyear".equals(provisionPeriod)) {
            // 上半年开始第一天
            date = DateUtils.addMonth(now, -6);
            startDate = DateUtils.getFirstDateOfHalfYear(date);
            adj = 6;
        } else {
            // Any other period type, including null, returns null.
            return null;
        }
        // 所属期起
        startDate = DateUtils.addDay(DateUtils.addMonth(startDate, monthInt), dateInt);
        // 所属期止
        Date endDate = DateUtils.addDay(DateUtils.addMonth(startDate, adj), -1);
        // 所属期起、所属期止
        return getLast(startDate, endDate, adj);
    }

    /**
     * 递归计算上一个属期/若上一个属期为未来时间则计算上一个属期的上一个属期
     * @param startDate 
     * @param endDate 
     * @param month 
     * @return Pair<Date>
     */
    public static ImmutablePair<Date, Date> getLast(Date startDate, Date endDate, int month) {
        // The end is compared with DateUtils.getDayFirst of now. month must be positive for the
        // walk to move back; preTaxPeriod passes 1, 3, 6 or 12.
        if (endDate.compareTo(DateUtils.getDayFirst(new Date())) < 0) {
            return ImmutablePair.of(startDate,endDate);
        } else {
            startDate = DateUtils.addMonth(startDate, -month);
            // The end is rebuilt from the new start rather than shifted, so each period ends the
            // day before the next one starts, whatever the month lengths.
            endDate = DateUtils.addDay(DateUtils.addMonth(startDate, month), -1);
            return getLast(startDate, endDate, month);
        }
    }

}
