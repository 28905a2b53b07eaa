// Stand-in for the host platform's data entity base (kd.bos.dataentity.entity): only the members this project calls.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
