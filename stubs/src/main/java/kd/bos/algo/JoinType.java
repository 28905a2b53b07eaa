// Stand-in for the host platform's join types (kd.bos.algo): only the constant this project uses.
package kd.bos.algo;

public enum JoinType {
    INNER
}
