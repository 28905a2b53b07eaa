// Stand-in for the host platform's multi-language value collection (kd.bos.dataentity.entity): rows of localeid/name.
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
}
