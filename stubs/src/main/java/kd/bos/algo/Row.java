// Stand-in for the host platform's data set row (kd.bos.algo): only the members this project calls.
package kd.bos.algo;

public interface Row {
    Integer getInteger(String field);

    String getString(String field);
}
