// Stand-in for the host platform's property collection (kd.bos.dataentity.metadata.clr): a list of properties.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.metadata.IDataEntityProperty;

import java.util.ArrayList;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
}
