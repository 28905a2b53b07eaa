/*
 * Filters the USA-CIT-01 provision item list in place by the tabs of the draft, and always returns
 * the same list object it was given.
 */
package kd.taxc.gtcp.business.provision.handle.Impl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.gtcp.business.draft.UsaCitBussiness;
import kd.taxc.gtcp.business.provision.GenerateProvisionBillService;
import kd.taxc.gtcp.business.provision.handle.CreateProvisionService;

import org.apache.commons.lang3.ObjectUtils;

//底稿页签含Texas (FT)时，需包含模板（USA-CIT-01）的全部计提事项；其他页签只保留JTSX_YS_USA_CIT_0001计提事项；不满足时清空计提事项
public class UsaCitCreateProvisionServiceBusiness implements CreateProvisionService {

    @Override
    public List<String> handleProvisionItems(DynamicObject draftDyn, List<String> provisionItems) {
        // A null draft, a draft with no tabs, or any branch that does not return early falls
        // through to the clear at the end.
        if (null != draftDyn){
            long id = draftDyn.getLong("id");
            List<String> tabList = UsaCitBussiness.queryUsaCitDraftTabByDraftId(id);
            String[] TemplateProvisionItems = GenerateProvisionBillService.TemplateProvisionItemEnum.USA_CIT_01.getProvisionItems();
            if( ObjectUtils.isNotEmpty(tabList) ){
                if (tabList.contains("Texas (FT)")) {
                    // With the Texas (FT) tab, the list comes back unchanged only if it holds
                    // every template item; if even one item is missing, the list is emptied.
                    if (provisionItems.containsAll(Arrays.asList(TemplateProvisionItems))) {
                        return provisionItems;
                    }
                }  else {
                    String JTSX_YS_USA_CIT_0001 = GenerateProvisionBillService.ProvisionItemEnum.JTSX_YS_USA_CIT_0001.getProvisionItemNumber();
                    if( provisionItems.contains( JTSX_YS_USA_CIT_0001 ) ){
                        // The iterator removes every entry other than that item, comparing without
                        // case, so the caller's list must support removal.
                        Iterator<String> it = provisionItems.iterator();
                        while( it.hasNext() ){
                            String x = it.next();
                            if( !JTSX_YS_USA_CIT_0001.equalsIgnoreCase( x ) ){
                                it.remove();
                            }
                        }
                        return provisionItems;
                    }
                }
            }
        }
        provisionItems.clear();
        return provisionItems;
    }
}
