// Stand-in for the base tax module's taxation-system id mapping: only the members this project calls.
package kd.taxc.bdtaxr.common.enums;

public enum TaxationsysMappingEnum {
    CHN(1L, "CHN"),
    USA(1636078644810086400L, "USA"),
    DEU(1641474108371800064L, "DEU"),
    JAP(1639891185130547200L, "JAP");

    private final Long id;
    private final String number;

    TaxationsysMappingEnum(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() { return id; }

    public String getNumber() { return number; }
}
