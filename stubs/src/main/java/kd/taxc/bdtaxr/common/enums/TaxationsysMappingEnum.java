// Stand-in for the base tax module's taxation-system id mapping: only the members this project calls.
package kd.taxc.bdtaxr.common.enums;

public enum TaxationsysMappingEnum {
    // the other ids are the callers' literals; CHN's id is not in the project's code: chosen (the data files use it)
    CHN(1L),
    USA(1636078644810086400L),
    DEU(1641474108371800064L),
    JAP(1639891185130547200L);

    private final Long id;

    TaxationsysMappingEnum(Long id) {
        this.id = id;
    }

    public Long getId() { return id; }
}
