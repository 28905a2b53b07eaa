/*
 * Configures the comparison for the single MAINE group, supplying its dynamic rows, serial
 * numbers, query suffix, comparison column and RTA rule columns. Unlike the Federation plugin it
 * keeps the inherited buildRowSequenceNumber, so serial-number keys use the part of the group's
 * item column before "_Item".
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.useCit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.gtcp.common.enums.UsaDynRowEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;

/**
 *
 * @Description 美国州CIT缅因州比对动态行
 *
 */
@GlobalDynamicRowPluginFlag
public class GtcpUsaJtAndSbThanDynRowMainePlugin extends AbstractGtcpUsaCitJtAndSbThanDynRowPlugin {

	/**
	 * 获取动态行前辍
	 * @return
	 */
	@Override
	protected List<String> getDynrownoPrefix() {
		List<String> dynList = new ArrayList<>(12);
		List<UsaDynRowEnum> usaDynRowEnumList = UsaTaxAreaGroupColumnEnum.MAINE.getUsaDynRowEnumList();
		usaDynRowEnumList.stream().forEach(o -> dynList.add(o.getDynRow()));
		return dynList;
	}

	/**
	 * 获取动态行尾辍
	 * @return
	 */
	@Override
	protected String getDynrownoSuffix() {
		return "#Maine_Item";
	}

	/**
	 * 根据业务项数据项编码构建规则数据项列号
	 * @param dynrowprefix
	 * @return
	 */
	@Override
	protected String getRtaBbxmDynrownoSuffix(String dynrowprefix) {
		// Fixed for every Maine row, so dynrowprefix is not consulted and no group lookup is made.
		return "#RTA_Maine_Item";
	}

	/**
	 * 根据业务项数据项编码构建规则汇算表数据项列号
	 * @param dynrowprefix
	 * @return
	 */
	@Override
	protected String getRtaJtDynrownoSuffix(String dynrowprefix) {
		return "#RTA_Maine_Accrual";
	}

	/**
	 * 根据业务项数据项编码构建规则申报表数据项列号
	 * @param dynrowprefix
	 * @return
	 */
	@Override
	protected String getRtaSbDynrownoSuffix(String dynrowprefix) {
		return "#RTA_Maine_Reporting";
	}


	/**
	 * 获取比对列
	 * @return
	 */
	@Override
	protected String getBdColumns() {
		return "#amount_maine";
	}


	/**
	 * 动态行序号
	 * @return Map<String, String>
	 */
	@Override
	protected Map<String, String> getDynRowSequenceNumber() {
		Map<String, String> map = new HashMap<>(16);
		List<UsaDynRowEnum> usaDynRowEnumList = UsaTaxAreaGroupColumnEnum.MAINE.getUsaDynRowEnumList();
		// Built from the same MAINE list as getDynrownoPrefix, so each queried prefix has a serial
		// for the inherited builder.
		usaDynRowEnumList.stream().forEach(o -> map.put(o.getDynRow(), o.getDynSerialNo()));
		return map;
	}
}
