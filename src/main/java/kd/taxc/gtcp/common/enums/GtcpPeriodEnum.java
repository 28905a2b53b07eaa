/*
 * Lists four period kinds (month, season, halfyear and year), each with a number string and a
 * localized name built from a ResManager resource in taxc-gtcp-common. The number strings are the
 * same ones GtcpComparisonSchemeEnum stores, though that enum has no halfyear rows.
 */
package kd.taxc.gtcp.common.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

public enum GtcpPeriodEnum {

    /**
     * Each constant passes the same resource key twice, once to load the text and once into the
     * bridge, so keep both in step when editing; the key suffixes do not follow constant order.
     */
    MONTH("month",new MultiLangEnumBridge(ResManager.loadKDString("月","GtcpPeriodEnum_0", "taxc-gtcp-common",
            new Object[0]), "GtcpPeriodEnum_0", "taxc-gtcp-common")),SEASON("season",new MultiLangEnumBridge(ResManager.loadKDString("季度","GtcpPeriodEnum_4", "taxc-gtcp-common",
            new Object[0]), "GtcpPeriodEnum_4", "taxc-gtcp-common")),HALF_YEAR("halfyear",new MultiLangEnumBridge(ResManager.loadKDString("半年","GtcpPeriodEnum_2", "taxc-gtcp-common",
            new Object[0]), "GtcpPeriodEnum_2", "taxc-gtcp-common")) ,YEAR("year",new MultiLangEnumBridge(ResManager.loadKDString("年","GtcpPeriodEnum_3", "taxc-gtcp-common",
            new Object[0]), "GtcpPeriodEnum_3", "taxc-gtcp-common"));

    private String number;
    private MultiLangEnumBridge name;

    GtcpPeriodEnum(String number, MultiLangEnumBridge name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public void setName(MultiLangEnumBridge name) {
        this.name = name;
    }
}
