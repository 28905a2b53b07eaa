// Stand-in for the host platform's metadata cache (kd.bos.entity): entity types from hostsim metadata.
package kd.bos.entity;

import hostsim.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(Meta.entity(entityNumber), false);
    }
}
