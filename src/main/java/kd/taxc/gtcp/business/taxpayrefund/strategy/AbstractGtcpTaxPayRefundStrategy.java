/*
 * Builds pay/refund log bills for a declaration draft, decides the draft's pay status, and writes
 * log state back onto a draft or into a per-draft map. buildTaxPayRefunds finds the
 * GtcpDeclarePayRefundEnum for the draft's template, tax system and tax type, reads those cells
 * through GtcpDraftBussiness, and passes each nonzero amount to generateTaxPayRefunds. The two
 * write-back methods take logs grouped by draft id string and derive a status and the latest date
 * from sibling logs. The checkNoCommonTaxtype overloads funnel into the five-argument one, which
 * returns false here and is overridden by subclasses.
 */
package kd.taxc.gtcp.business.taxpayrefund.strategy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.GtcpDeclarePayRefundEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Description 保存申报时，更新关联的交退税日志，获取交退税日志金额
 * 
 * 
 */
public class AbstractGtcpTaxPayRefundStrategy {

	/**
	 * 判断指定参数是否在不需要更新交退税日志状态的范围之内(非通用的交退税类型)
	 * 
	 * @param customParams 自定义参数，可根据写入参数的扩展决定是否更新交退税日志，如果不需求扩展则不需要覆盖此方法
	 * @return 返回true时，表示不需要更新交退税日志；返回false时，表示需要更新交退税日志
	 */
	public boolean checkNoCommonTaxtype(Map<String, Object> customParams) {
		// The five-argument check runs only when all five keys hold non-empty values; a null or
		// empty map, or any missing key, yields false. The first three values must be Long for the
		// casts below.
		if (ObjectUtils.isNotEmpty(customParams)) {
			Object taxationsys = customParams.get("taxationsys");
			Object taxcategory = customParams.get("taxcategory");
			Object taxestype = customParams.get("taxestype");
			Object datasouce = customParams.get("datasouce");
			Object taxareagroup = customParams.get("taxareagroup");
			if (ObjectUtils.isNotEmpty(taxationsys) && ObjectUtils.isNotEmpty(taxcategory)
					&& ObjectUtils.isNotEmpty(datasouce) && ObjectUtils.isNotEmpty(taxestype)
					&& ObjectUtils.isNotEmpty(taxareagroup)) {
				return this.checkNoCommonTaxtype((Long) taxationsys, (Long) taxcategory, (Long) taxareagroup,
						datasouce.toString(), taxestype.toString());
			}
		}
		return false;
	}

	/**
	 * 判断指定参数是否在不需要更新交退税日志状态的范围之内
	 * 
	 * @param dynamicObject
	 * @return
	 */
	public boolean checkNoCommonTaxtype(DynamicObject dynamicObject) {
		return this.checkNoCommonTaxtype(dynamicObject.getLong("taxationsys.id"), dynamicObject.getLong("taxcategory.id"),
				dynamicObject.getLong("taxareagroup.id"), dynamicObject.getString("datasouce"),
				dynamicObject.getString("taxestype"));
	}

	/**
	 * 判断指定参数是否在不需要更新交退税日志状态的范围之内
	 * 
	 * @return 返回true时，表示不需要更新交退税日志；返回false时，表示需要更新交退税日志
	 */
	public boolean checkNoCommonTaxtype(Long taxationsysId, Long taxcategoryId, Long taxareagroup, String datasouce,
			String taxestype) {
		// In this base class every tax type counts as common.
		return false;
	}

	/**
	 * 交退税日志的回写
	 * 
	 * @param dynamicObject
	 * @param draftIdsMap
	 * @param updateMap
	 */
	public void verifyTaxRefundRelationSbDraftStatus(DynamicObject dynamicObject,Map<String,List<DynamicObject>> draftIdsMap, Map<String,Map<String,Object>> updateMap) {
		// Here dynamicObject is the draft: its id keys both maps and its entryentity rows receive
		// the result.
		String draftId = dynamicObject.getString("id");
		Map<String,Object> dataMap = updateMap.containsKey(draftId)?updateMap.get(draftId):new HashMap<>();
		// fid is the id of the log being written; when updateMap has no id it is 0, so no sibling
		// is skipped.
		Long fid = dataMap.containsKey("id")?(Long) dataMap.get("id"):0L;
		Object payrefstatus = dataMap.get("payrefstatus");
		Object payrefunddate = dataMap.get("payrefunddate");

		// pay and noneedpay put the draft on the pay side and anything else on the refund side.
		// Only siblings with the matching settled status count as paid.
		List<String> checkDataList = (payrefstatus.equals("pay") || payrefstatus.equals("noneedpay")) ? Collections.singletonList("pay") : Collections.singletonList("refund") ;

		List<DynamicObject> dynamicObjectList = draftIdsMap.get(draftId);
		Map<String, Object> statisticMap = new HashMap<>(12);
		Date updateDate = ObjectUtils.isNotEmpty(payrefunddate) ? (Date) payrefunddate : null;
		int payedCount = 0;
		// The written log counts as settled only for pay or refund, not for the noneed variants.
		if ("pay".equals(payrefstatus) || "refund".equals(payrefstatus)) {
			payedCount++;
		}
		if (ObjectUtils.isNotEmpty(dynamicObjectList)) {
			for (DynamicObject obj : dynamicObjectList) {
				long id = obj.getLong("id");
				if(fid == id){
					continue;
				}
				String pstatus = obj.getString("payrefstatus");
				Date pdate = obj.getDate("payrefunddate");
				if (checkDataList.contains(pstatus)) {
					payedCount++;
				}
				// The first sibling that is still unsettled on the same side sets updateStatus:
				// nopay gives partpay, norefund gives partrefund. A sibling that doesn't match
				// leaves the key unset, so later siblings are still checked.
				if(!statisticMap.containsKey("updateStatus")){
					String updateStatus ="";
					List<String> paylist = (payrefstatus.equals("pay") || payrefstatus.equals("noneedpay")) ? Collections.singletonList("nopay") : Collections.singletonList("norefund") ;
					if(paylist.contains(pstatus) && (payrefstatus.equals("pay") || payrefstatus.equals("noneedpay"))){
						updateStatus = "partpay";
					} else if (paylist.contains(pstatus) && (payrefstatus.equals("refund") || payrefstatus.equals("noneedrefund"))){
						updateStatus = "partrefund";
					}
					if (ObjectUtils.isNotEmpty(updateStatus)) {
						statisticMap.put("updateStatus", updateStatus);
					}
				}
				// The latest settled date wins: if the written log is dated the 1st and a settled
				// sibling on the same side is dated the 5th, updateDate becomes the 5th.
				if((pstatus.equals("pay") || pstatus.equals("refund")) && checkDataList.contains(pstatus)){
					if(updateDate == null || pdate.after(updateDate)){
						updateDate = pdate;
					}
				}
			}
			// When no log on this side is settled, the written one included, this overrides any
			// partial status.
			if (payedCount == 0) {
				statisticMap.put("updateStatus", "unpayrefund");
			}
		} else {
			statisticMap.put("updateStatus", "payrefund");
			updateDate = ObjectUtils.isNotEmpty(payrefunddate) ? (Date) payrefunddate : null;
		}

		DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
		if (null != collection) {
			// A missing updateStatus falls back to payrefund. Rows keep payrefund or unpayrefund
			// as they are, and partpay or partrefund becomes partpayrefund. Example: a written pay
			// log with siblings nopay and pay gives partpay, so the rows show partpayrefund.
			String status = ObjectUtils.isNotEmpty(statisticMap.get("updateStatus")) ? statisticMap.get("updateStatus").toString(): "payrefund";
			for (DynamicObject row : collection) {
				row.set("payrefundstatus", !"payrefund".equalsIgnoreCase(status) && !"unpayrefund".equals(status) ? "partpayrefund" : status);
				row.set("payrefunddate", updateDate);
			}
		}
	}

	/**
	 * 交退税日志的回写
	 * @param dynamicObject
	 * @param draftNumbersMap
	 * @param ids
	 * @param backWriteMap
	 */
	public void cancelTaxRefundRelationSbDraftStatus(DynamicObject dynamicObject,Map<String,List<DynamicObject>> draftNumbersMap,List<Long> ids,Map<String,Map<String,Object>> backWriteMap){
		// Here dynamicObject is a log. Only the first log seen for a draft writes its entry; later
		// logs of the same draft return at once.
		String draftId=dynamicObject.getString("draftid.id");
		if(backWriteMap.containsKey(draftId)){
			return;
		}

		String taxestype=dynamicObject.getString("taxestype");
		Long taxationsys=dynamicObject.getLong("taxationsys.id");
		Long taxcategory=dynamicObject.getLong("taxcategory.id");
		String updateStatus = "unpayrefund";
		Date updateDate = null;

		 List<DynamicObject> dynamicObjectList = draftNumbersMap.get(draftId);
		if(ObjectUtils.isNotEmpty(dynamicObjectList)){
			for (DynamicObject obj : dynamicObjectList) {
				// Logs whose ids are in ids are ignored, so only the remaining logs decide the
				// result; with none of them qualifying, the result stays unpayrefund with a null
				// date.
				if(!ids.contains(obj.getLong("id"))){
					String pstatus=obj.getString("payrefstatus");
					Date payrefunddate=obj.getDate("payrefunddate");
					// The side follows this log's taxestype: pay, in any case, means pay; any
					// other value means refund.
					String type="pay".equalsIgnoreCase(taxestype) ? "pay" :"refund" ;
					if(type.equals(pstatus)){
						// A remaining sibling settled on the same side with a date sets the status
						// to partpayrefund and keeps the latest such date; undated siblings are
						// passed over.
						if(ObjectUtils.isNotEmpty(payrefunddate) && (ObjectUtils.isEmpty(updateDate) || payrefunddate.after(updateDate))){
							updateDate = payrefunddate;
							updateStatus = "partpayrefund";
						}
					}
				}
			}

			Map<String,Object> map=new HashMap<>(8);
			map.put("updateStatus",updateStatus);
			map.put("updateDate",updateDate);
			map.put("taxationsys",taxationsys);
			map.put("taxcategory",taxcategory);
			backWriteMap.put(draftId,map);
		}else{
			Map<String,Object> map=new HashMap<>(8);
			map.put("updateStatus",updateStatus);
			map.put("updateDate",updateDate);
			map.put("taxationsys",taxationsys);
			map.put("taxcategory",taxcategory);
			backWriteMap.put(draftId,map);
		}
	}



	/**
	 * 判定缴退税标志
	 * @param payStatus 缴退标志
	 * @param draftId draftId
	 * @param gtcpDeclarePayRefundEnum 标准环境枚举类
	 * @return 缴退标志
	 */
	public String setPayStatus(String payStatus,String draftId, GtcpDeclarePayRefundEnum gtcpDeclarePayRefundEnum){
		// Only nopayrefund, compared ignoring case, can change; any other status is returned as
		// given.
		if(!StringUtil.equalsIgnoreCase(payStatus,"nopayrefund")){
			return payStatus;
		}

		if(null == gtcpDeclarePayRefundEnum){
			return payStatus;
		}

		// draftId must parse as a long. A draft whose enum cells are all zero or blank keeps
		// nopayrefund, and any nonzero cell makes it unpayrefund.
		if(StringUtil.equalsIgnoreCase(payStatus, "nopayrefund") && this.isAllTabZeroAmount(Long.parseLong(draftId),gtcpDeclarePayRefundEnum)){
			return payStatus;
		}else{
			return "unpayrefund";
		}
	}

	/**
	 * 判断所有页签是否为0
	 * @param draftId draftId
	 * @param gtcpDeclarePayRefundEnum gtcpDeclarePayRefundEnum
	 * @return true or false
	 */
	public boolean isAllTabZeroAmount(Long draftId, GtcpDeclarePayRefundEnum gtcpDeclarePayRefundEnum) {
		boolean isAllZero = true;
		Map<String,String> map = GtcpDraftBussiness.queryFixCellValue(draftId,gtcpDeclarePayRefundEnum.getRowColumn());
		for(Map.Entry<String,String> entry:map.entrySet()){
			// Blank cells count as zero and the loop stops at the first nonzero value; an empty
			// cell map gives true. A value that is not a number makes the BigDecimal constructor
			// throw.
			BigDecimal bigDecimal = StringUtil.isNotBlank(entry.getValue()) ? new BigDecimal(entry.getValue()) : BigDecimal.ZERO;
			if(bigDecimal.compareTo(BigDecimal.ZERO) != 0){
				isAllZero = false;
				break;
			}
		}
		return isAllZero;
	}
	/**
	 * 在申报缴纳税款时设置交退税日志金额和类型
	 *
	 * @param draftObject 申报草稿
	 * @return List<DynamicObject>
	 */
	public List<DynamicObject> buildTaxPayRefunds(DynamicObject draftObject, String payrefunddate, String remark) {
		List<DynamicObject> list = new ArrayList<>();
		GtcpDeclarePayRefundEnum payEnum = GtcpDeclarePayRefundEnum.getGtcpDeclarePayEnumByMultiCondition(
				draftObject.getString("templatetype.id"), draftObject.getString("taxsystem.id"),draftObject.getString("taxtype.id"));
		if (null == payEnum) { // 未匹配到枚举直接跳过
			return list;
		}

		// 每个非零金额单元格生成一条交退税日志
		Map<String, String> map = GtcpDraftBussiness.queryFixCellValue(draftObject.getLong("id"), payEnum.getRowColumn());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// The sign is kept: "100" gives a pay log of 100, "-30" a refund log of 30, and a
			// blank cell or "0" gives none.
			BigDecimal bigDecimal = StringUtil.isNotBlank(entry.getValue()) ? new BigDecimal(entry.getValue()) : BigDecimal.ZERO;
			if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
				// 金额为0跳过
				continue;
			}

			// Every log built here carries the draft's own tax type and area group.
			list.add(generateTaxPayRefunds(draftObject, payrefunddate, remark, bigDecimal,
					draftObject.getDynamicObject("taxtype"), draftObject.getDynamicObject("taxareagroup")));
		}
		return list;
	}

	/**
	 * 在申报缴纳税款时生成交退税日志
	 *
	 * @param draftObject 申报草稿
	 * @param amount 金额
	 * @param taxcategory 日志中税种
	 * @param taxareagroup 日志中区域组
	 * @return 交退税日志
	 */
	protected DynamicObject generateTaxPayRefunds(DynamicObject draftObject, String payrefunddate, String remark, BigDecimal amount, DynamicObject taxcategory,DynamicObject taxareagroup) {
		// Creates an unsaved bill; nothing in this method persists it.
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("gtcp_taxpay_refund_bill");
		dynamicObject.set("org", draftObject.get("org"));
		dynamicObject.set("taxationsys", draftObject.get("taxsystem"));
		dynamicObject.set("taxcategory", taxcategory);
		dynamicObject.set("taxareagroup", taxareagroup);
		dynamicObject.set("skssqq", draftObject.get("skssqq"));
		dynamicObject.set("skssqz", draftObject.get("skssqz"));
		// The sign sets both taxestype and payrefstatus, so a new log starts settled. A positive
		// amount means pay, and a zero or negative amount means refund.
		dynamicObject.set("taxestype", amount.compareTo(BigDecimal.ZERO) > 0 ? "pay" : "refund");
		dynamicObject.set("payrefstatus", amount.compareTo(BigDecimal.ZERO) > 0 ? "pay" : "refund");
		dynamicObject.set("payrefunddate", null == payrefunddate ? null : DateUtils.stringToDate2(payrefunddate, "yyyy-MM-dd HH:mm:ss"));
		dynamicObject.set("coin", draftObject.getDynamicObject("taxsystem").getDynamicObject("currency"));
		dynamicObject.set("amount", amount.abs());
		// Data source "1" is the value GtcpDeuCitTaxPayRefundStrategy tests for.
		dynamicObject.set("datasouce", "1");
		dynamicObject.set("remark", remark);
		dynamicObject.set("draftid", draftObject.get("id"));
		ICodeRuleService codeRuleService = (ICodeRuleService) ServiceFactory.getService(ICodeRuleService.class);
		// The bill number is requested only after the other fields are set, and the populated bill
		// is passed to the code rule service.
		dynamicObject.set("billno", codeRuleService.getNumber("gtcp_taxpay_refund_bill", dynamicObject, null));
		dynamicObject.set("creator", RequestContext.get().getCurrUserId());
		return dynamicObject;
	}
}
