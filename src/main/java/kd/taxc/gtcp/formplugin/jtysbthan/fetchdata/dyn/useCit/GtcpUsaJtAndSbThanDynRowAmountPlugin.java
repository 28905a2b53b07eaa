/*
 * Supplies the dynamic rows for the amount comparison across 19 state groups, while the base class
 * does the querying and the RTA column naming. getDynrownoPrefix and getDynRowSequenceNumber
 * gather the same groups in the same order. That keeps every queried prefix paired with a serial
 * number that buildRowSequenceNumber can look up. A group added to one method must therefore be
 * added to the other.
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
 * @Description 美国州CIT国内应纳税所得额比对动态行
 *
 */
@GlobalDynamicRowPluginFlag
public class GtcpUsaJtAndSbThanDynRowAmountPlugin extends AbstractGtcpUsaCitJtAndSbThanDynRowPlugin {

	/**
	 * 获取动态行前辍
	 * @return
	 */
	@Override
	protected List<String> getDynrownoPrefix() {
		List<String> dynList = new ArrayList<>(12);
		List<UsaDynRowEnum> usaDynRowEnumList = new ArrayList<>(12);
		// The groups' row lists are concatenated in this order, and the returned prefix list keeps
		// that order; a dynamic row listed by two groups appears twice.
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.ALABAMA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.ALASKA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.ARIZONA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.ARKANSAS.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.CALIFORNIA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.FLORIDA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.GEORGIA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.HAWAII.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.ILLINOIS.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NEWMEXICO.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NEWYORK.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.RHODEISLAND.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.UTAH.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.VERMONT.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.WISCONSIN.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getUsaDynRowEnumList());
		usaDynRowEnumList.stream().forEach(o -> dynList.add(o.getDynRow()));
		return dynList;
	}

	/**
	 * 获取动态行尾辍
	 * @return
	 */
	@Override
	protected String getDynrownoSuffix() {
		// Passed as the suffix to both batch queries in doCalculateCompareResult.
		return "Item";
	}

	/**
	 * 获取比对列
	 * @return
	 */
	@Override
	protected String getBdColumns() {
		// The comparison column for both queries; unlike the Federation and Maine plugins it has
		// no leading "#".
		return "Amount";
	}


	/**
	 * 动态行序号
	 * @return Map<String, String>
	 */
	@Override
	protected Map<String, String> getDynRowSequenceNumber() {
		// Maps each dynamic row to its serial number, which buildRowSequenceNumber joins to the
		// running index, e.g. "3" with index 2 gives "3.2". A row present in two groups keeps the
		// serial of the later group.
		Map<String, String> map = new HashMap<>(16);
		List<UsaDynRowEnum> usaDynRowEnumList = new ArrayList<>(12);
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.ALABAMA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.ALASKA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.ARIZONA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.ARKANSAS.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.CALIFORNIA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.FLORIDA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.GEORGIA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.HAWAII.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.ILLINOIS.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NEWMEXICO.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NEWYORK.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.RHODEISLAND.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.UTAH.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.VERMONT.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.WISCONSIN.getUsaDynRowEnumList());
		usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getUsaDynRowEnumList());
		usaDynRowEnumList.stream().forEach(o -> map.put(o.getDynRow(), o.getDynSerialNo()));
		return map;
	}
}
