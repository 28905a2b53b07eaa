// Stand-in for the host platform's query service (kd.bos.servicehelper): flat rows of selected fields from the in-memory store.
package kd.bos.servicehelper;

import hostsim.MemDataSet;
import hostsim.Query;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

import java.util.ArrayList;
import java.util.List;

public class QueryServiceHelper {
    public static boolean exists(String entityName, QFilter[] filters) {
        return !Query.find(entityName, filters, null).isEmpty();
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Query.select(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return Query.select(entityName, selectFields, filters, orderBys);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection c = Query.select(entityName, selectFields, filters, null);
        return c.isEmpty() ? null : c.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<String> cols = new ArrayList<>();
        for (String[] f : Query.fields(selectFields)) cols.add(f[1]);
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject d : Query.select(entityName, selectFields, filters, orderBys)) {
            Object[] r = new Object[cols.size()];
            for (int i = 0; i < r.length; i++) r[i] = d.hostValues().get(cols.get(i));
            rows.add(r);
        }
        return new MemDataSet(cols, rows);
    }
}
