// Stand-in for the host platform's list column description (kd.bos.entity.list.column): only the members this project calls.
package kd.bos.entity.list.column;

public class AbstractColumnDesc {

    private final String key;

    public AbstractColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
