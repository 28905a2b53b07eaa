// Stand-in for the host platform's list filter-panel column (kd.bos.filter): only the members this project calls.
package kd.bos.filter;

public class FilterColumn {

    private String fieldName;
    private Object defaultValue;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
