// Stand-in for the base tax module's taxation systems: only the members this project calls.
package kd.taxc.bdtaxr.common.enums;

public enum TaxationSysEnum {
    CHAIN_MAINLAND(1L);

    private final Long id;

    TaxationSysEnum(Long id) {
        this.id = id;
    }

    public Long getId() { return id; }
}
