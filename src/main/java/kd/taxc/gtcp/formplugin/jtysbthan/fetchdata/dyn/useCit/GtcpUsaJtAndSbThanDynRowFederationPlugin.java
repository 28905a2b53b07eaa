/*
 * Configures the comparison for the single Federation group. Its rows are queried with suffix
 * "#Item_Federation" and column "#Amount". The RTA column names are fixed strings that ignore
 * dynrowprefix, so every row of the group maps to the same three rule columns. The inherited
 * serial-number builder is replaced because this group's name is read from after "Item_" instead
 * of before "_Item".
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.useCit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.gtcp.common.enums.UsaDynRowEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 *
 * @Description 美国州CIT联邦所得税扣除比对动态行
 *
 */
@GlobalDynamicRowPluginFlag
public class GtcpUsaJtAndSbThanDynRowFederationPlugin extends AbstractGtcpUsaCitJtAndSbThanDynRowPlugin {

	/**
	 * 获取动态行前辍
	 * @return
	 */
	@Override
	protected List<String> getDynrownoPrefix() {
		List<String> dynList = new ArrayList<>(12);
		List<UsaDynRowEnum> usaDynRowEnumList = UsaTaxAreaGroupColumnEnum.Federation.getUsaDynRowEnumList();
		usaDynRowEnumList.stream().forEach(o -> dynList.add(o.getDynRow()));
		return dynList;
	}

	/**
	 * 获取动态行尾辍
	 * @return
	 */
	@Override
	protected String getDynrownoSuffix() {
		return "#Item_Federation";
	}

	/**
	 * 根据业务项数据项编码构建规则数据项列号
	 * @param dynrowprefix
	 * @return
	 */
	@Override
	protected String getRtaBbxmDynrownoSuffix(String dynrowprefix) {
		return "#RTA_Federation_Item";
	}

	/**
	 * 根据业务项数据项编码构建规则汇算表数据项列号
	 * @param dynrowprefix
	 * @return
	 */
	@Override
	protected String getRtaJtDynrownoSuffix(String dynrowprefix) {
		return "#RTA_Federation_Accrual";
	}

	/**
	 * 根据业务项数据项编码构建规则申报表数据项列号
	 * @param dynrowprefix
	 * @return
	 */
	@Override
	protected String getRtaSbDynrownoSuffix(String dynrowprefix) {
		return "#RTA_Federation_Reporting";
	}

	/**
	 * 获取比对列
	 * @return
	 */
	@Override
	protected String getBdColumns() {
		return "#Amount";
	}



	/**
	 * 动态行序号
	 * @return Map<String, String>
	 */
	@Override
	protected Map<String, String> getDynRowSequenceNumber() {
		Map<String, String> map = new HashMap<>(16);
		List<UsaDynRowEnum> usaDynRowEnumList = UsaTaxAreaGroupColumnEnum.Federation.getUsaDynRowEnumList();
		usaDynRowEnumList.stream().forEach(o -> map.put(o.getDynRow(), o.getDynSerialNo()));
		return map;
	}

	/**
	 * 生成序列化动态行序号
	 * @param dynrowprefix
	 * @param i
	 * @param map
	 */
	@Override
	protected void buildRowSequenceNumber(String dynrowprefix, int i, HashMap<String, Object> map) {
		// Rebuilt on each call from the Federation group only; dynrowprefix needs an entry here,
		// or the StringBuilder constructor throws.
		Map<String, String> dynRowSequenceNumber = getDynRowSequenceNumber();
		UsaTaxAreaGroupColumnEnum enumByusaDynRowEnum = UsaTaxAreaGroupColumnEnum.getEnumByusaDynRowEnum(dynrowprefix);
		if (ObjectUtils.isNotEmpty(enumByusaDynRowEnum)) {
			String itemColumn = enumByusaDynRowEnum.getItemColumn();
			//取 "Item_" 之后的部分作为序号列名
			String[] items = itemColumn.split("Item_");
			if (ObjectUtils.isNotEmpty(items)) {
				String prefix = dynrowprefix;
				if (prefix.endsWith("#1")) {
					String[] split = prefix.split("#1");
					prefix = split[0];
				}
				// An item column "Item_Federation" splits into ["", "Federation"], so prefix
				// "Row#1" with serial "5" and i = 1 stores key "Row#Federation_serialno" with
				// value "5.1". An item column without "Item_" yields a one-element array, and
				// items[1] throws ArrayIndexOutOfBoundsException.
				map.put(prefix + "#" + items[1] + "_serialno",
						new StringBuilder(dynRowSequenceNumber.get(dynrowprefix)).append(".").append(i));
			}
		}
	}

}
