// Stand-in for the host platform's grouped data set (kd.bos.algo): only the members this project calls.
package kd.bos.algo;

public interface GroupbyDataSet {
    GroupbyDataSet count(String alias);

    DataSet finish();
}
