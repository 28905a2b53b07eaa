// Stand-in for the base tax module's declaration model tables: only the members this project calls.
package kd.taxc.bdtaxr.common.enums;

public enum MultiTableEnum {
    // detail (cell) entity name is not in the project's code: chosen to pair with the main table
    TSD001("TSD001", 1532683517396254720L, "tpo_declare_main_tsd", "tpo_declare_detail_tsd");

    private final String model;
    private final Long modelId;
    private final String declareMainTable;
    private final String declareDetailTable;

    MultiTableEnum(String model, Long modelId, String declareMainTable, String declareDetailTable) {
        this.model = model;
        this.modelId = modelId;
        this.declareMainTable = declareMainTable;
        this.declareDetailTable = declareDetailTable;
    }

    public String getModel() { return model; }

    public Long getModelId() { return modelId; }

    public String getDeclareMainTable() { return declareMainTable; }

    public String getDeclareDetailTabled() { return declareDetailTable; }
}
