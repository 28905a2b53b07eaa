// Stand-in for the base tax module's fetched cell value (rule x project x entry): only the members this project calls.
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RuleFetchCellSummaryDto {
    private final String ruleEntity;
    private final String ruleId;
    private final String ruleItem;
    private String reportItem;
    private final BigDecimal amount;
    private final BigDecimal originAmount;
    private final String fetchEntryentity;
    private final List<RuleFetchCardDto> ruleFetchCardList = new ArrayList<>();

    public RuleFetchCellSummaryDto(String ruleEntity, String ruleId, String ruleItem, String reportItem,
                                   BigDecimal amount, BigDecimal originAmount, String fetchEntryentity) {
        this.ruleEntity = ruleEntity;
        this.ruleId = ruleId;
        this.ruleItem = ruleItem;
        this.reportItem = reportItem;
        this.amount = amount == null ? BigDecimal.ZERO : amount;
        this.originAmount = originAmount == null ? BigDecimal.ZERO : originAmount;
        this.fetchEntryentity = fetchEntryentity;
    }

    public String getRuleEntity() { return ruleEntity; }
    public String getRuleId() { return ruleId; }
    public String getRuleItem() { return ruleItem; }
    public String getReportItem() { return reportItem; }
    public void setReportItem(String reportItem) { this.reportItem = reportItem; }
    public BigDecimal getAmount() { return amount; }
    public BigDecimal getOriginAmount() { return originAmount; }
    public String getFetchEntryentity() { return fetchEntryentity; }
    public List<RuleFetchCardDto> getRuleFetchCardList() { return ruleFetchCardList; }
}
