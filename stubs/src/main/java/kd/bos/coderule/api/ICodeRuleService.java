// Stand-in for the host platform's code rule service (kd.bos.coderule.api): bill numbers per entity.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {
    /** Takes the next number of the entity's sequence. */
    String getNumber(String entityNumber, DynamicObject dataObject, String orgId);

    /** Previews the next number without taking it. */
    String readNumber(String entityNumber, DynamicObject dataObject, String orgId);
}
