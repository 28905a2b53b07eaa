/*
 * Loads the tab values linked to a draft id from one of two tables, gtcp_draft_tab or
 * gtcp_jtandbd_tab. Both methods run the same steps and collect the tab field of each matched row
 * into a list, in load order.
 */
package kd.taxc.gtcp.business.draft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/** 
 * <p> 美国cit对应draftid 处理逻辑
  */
public class UsaCitBussiness {

	public static List<String> queryUsaCitDraftTabByDraftId(Long draftId) {
		List<String> tabList = new ArrayList<>(2);
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("gtcp_draft_tab", "id,tab", new QFilter[] { new QFilter("draftid", "=", draftId) });
		// When no rows match, the list stays empty and is still returned, so callers get an empty
		// list instead of null.
		if (ObjectUtils.isNotEmpty(dynamicObjects)) {
			Arrays.stream(dynamicObjects).forEach(obj -> {
				tabList.add(obj.getString("tab"));
			});
		}
		return tabList;
	}

	/**
	 * Same steps as the method above, but it reads gtcp_jtandbd_tab.
	 */
	public static List<String> queryUsaCitDraftThanTabByDraftId(Long draftId) {
		List<String> tabList = new ArrayList<>(2);
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("gtcp_jtandbd_tab", "id,tab", new QFilter[] { new QFilter("draftid", "=", draftId) });
		if (ObjectUtils.isNotEmpty(dynamicObjects)) {
			Arrays.stream(dynamicObjects).forEach(obj -> {
				tabList.add(obj.getString("tab"));
			});
		}
		return tabList;
	}
}
