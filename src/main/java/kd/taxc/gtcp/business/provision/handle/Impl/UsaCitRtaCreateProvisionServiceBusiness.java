/*
 * Handler for the OVERSEAS-CIT-RTA-01 template that returns the item list untouched, keeping every
 * provision item that passed the caller's filtering.
 */
package kd.taxc.gtcp.business.provision.handle.Impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.gtcp.business.provision.handle.CreateProvisionService;

public class UsaCitRtaCreateProvisionServiceBusiness implements CreateProvisionService {
    @Override
    public List<String> handleProvisionItems(DynamicObject draftDyn, List<String> provisionItems) {
        return provisionItems;
    }
}
