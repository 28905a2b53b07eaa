// Stand-in for the host platform's record wrapper used by validators (kd.bos.entity.ExtendedDataEntity).
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private final int dataEntityIndex;

    /** dataEntityIndex: position of the record in the operation's input. */
    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
    }

    public DynamicObject getDataEntity() { return dataEntity; }
    public int getDataEntityIndex() { return dataEntityIndex; }
    public Object getBillPkId() { return dataEntity.getPkValue(); }
    public void setValue(String name, Object value) { dataEntity.set(name, value); }
}
