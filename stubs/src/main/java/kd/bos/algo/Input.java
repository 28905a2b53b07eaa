// Stand-in for the host platform's data set input (kd.bos.algo): a source of rows.
package kd.bos.algo;

public interface Input {
}
