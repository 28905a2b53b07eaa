/*
 * Maps a draft template number to the class name of its provision item handler, and creates a new
 * instance of that class by name through TypesContainer on each call.
 */
package kd.taxc.gtcp.business.provision.handle;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;

public class CreateProvisionFactory {

    private static Map<String, String> handlerMap = new HashMap<>();

    static {

        handlerMap.put("USA-CIT-01", "kd.taxc.gtcp.business.provision.handle.Impl.UsaCitCreateProvisionServiceBusiness");
        handlerMap.put("OVERSEAS-CIT-RTA-01", "kd.taxc.gtcp.business.provision.handle.Impl.UsaCitRtaCreateProvisionServiceBusiness");
    }
    public static CreateProvisionService createHandler(String typeId) {
        String className = handlerMap.get(typeId);
        // Template numbers that are not registered yield null, which the caller treats as having
        // no handler.
        if (className == null) {
            return null;
        }

        return (CreateProvisionService) TypesContainer.createInstance(className);
    }
}
