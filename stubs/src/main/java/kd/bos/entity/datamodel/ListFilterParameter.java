// Stand-in for the host platform's list filter parameter (kd.bos.entity.datamodel): the fixed filter of an opened list.
package kd.bos.entity.datamodel;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private QFilter filter;

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
