/*
 * Supplies the row and column names used by the base class to compare United States tax-rate
 * dynamic rows between a base return and a reporting return. getDynrownoPrefix and
 * getDynRowSequenceNumber both walk the same fixed list of states and read each state's
 * dynamic-row enums, so the two results cover the same rows. The prefix list keeps state order,
 * and the map links each row key to its serial number. The suffix "Item" and the column "Amount"
 * are constants for every row.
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
 * description:环比动态行插件(美国税种采集)
 *
 */
@GlobalDynamicRowPluginFlag
public class GtcpUsaJtAndSbThanDynRowTaxRaxPlugin extends AbstractGtcpUsaCitJtAndSbThanDynRowPlugin {

    @Override
    protected List<String> getDynrownoPrefix() {
        // The capacity of 12 is only a starting size; ArrayList grows as the states' rows are
        // added.
        List<String> dynList = new ArrayList<>(12);
        List<UsaDynRowEnum> usaDynRowEnumList = new ArrayList<>(12);
        // The order of these calls sets the order of the returned prefixes, so add a new state
        // here and in getDynRowSequenceNumber at the same time to keep both results covering the
        // same rows.
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.COLORADO.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.CONNECTICUT.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.DELAWARE.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.IDAHO.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.INDIANA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.IOWA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.KANSAS.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.KENTUCKY.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.LOUISIANA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MARYLAND.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MICHIGAN.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MINNESOTA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MISSOURI.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MONTANA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NEBRASKA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NEWJERSEY.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.OKLAHOMA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.OREGON.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.TENNESSEE.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.VIRGINIA.getUsaDynRowEnumList());
        // Each enum contributes only its dynamic-row key, so a row listed by two states appears
        // twice in the prefix list.
        usaDynRowEnumList.stream().forEach(o -> dynList.add(o.getDynRow()));
        return dynList;
    }

    @Override
    protected String getDynrownoSuffix() {
        // Fixed suffix returned for every dynamic row of these states.
        return "Item";
    }

    @Override
    protected String getBdColumns() {
        // Fixed column name returned for every dynamic row of these states.
        return "Amount";
    }

    @Override
    protected Map<String, String> getDynRowSequenceNumber() {
        // The map is keyed by the same dynamic-row keys that getDynrownoPrefix returns, so each
        // prefix can be looked up for its serial number.
        Map<String, String> map = new HashMap<>(16);
        List<UsaDynRowEnum> usaDynRowEnumList = new ArrayList<>(12);
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.COLORADO.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.CONNECTICUT.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.DELAWARE.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.IDAHO.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.INDIANA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.IOWA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.KANSAS.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.KENTUCKY.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.LOUISIANA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MARYLAND.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MICHIGAN.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MINNESOTA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MISSOURI.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.MONTANA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NEBRASKA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NEWJERSEY.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.OKLAHOMA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.OREGON.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.TENNESSEE.getUsaDynRowEnumList());
        usaDynRowEnumList.addAll(UsaTaxAreaGroupColumnEnum.VIRGINIA.getUsaDynRowEnumList());
        // If two enums share a dynamic-row key, the later state's serial number overwrites the
        // earlier one, because HashMap.put replaces the value.
        usaDynRowEnumList.stream().forEach(o -> map.put(o.getDynRow(), o.getDynSerialNo()));
        return map;
    }
}
