// Stand-in for the base tax module's fetch card (one rule of one org): only the members this project calls.
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RuleFetchCardDto {
    private final String cardName;
    private final String ruleId;
    private final String ruleName;
    private final Long orgId;
    private final BigDecimal amount;
    private final List<RuleFetchDetailDto> ruleFetchDetailList = new ArrayList<>();

    public RuleFetchCardDto(String cardName, String ruleId, String ruleName, Long orgId, BigDecimal amount) {
        this.cardName = cardName;
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.orgId = orgId;
        this.amount = amount;
    }

    public List<RuleFetchDetailDto> getRuleFetchDetailList() { return ruleFetchDetailList; }
}
