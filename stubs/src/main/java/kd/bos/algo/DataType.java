// Stand-in for the host platform's data set column types (kd.bos.algo): only the constants this project uses.
package kd.bos.algo;

public abstract class DataType {
    public static final DataType IntegerType = new DataType("Integer") { };
    public static final DataType StringType = new DataType("String") { };

    private final String name;

    protected DataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
