// Stand-in for the host platform's metadata service (kd.bos.servicehelper): entity types from hostsim metadata.
package kd.bos.servicehelper;

import hostsim.Meta;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(Meta.entity(entityNumber), false);
    }
}
