// Stand-in for the host platform's entity property interface (kd.bos.dataentity.metadata): only the members this project calls.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
