// Stand-in for the base tax module's fetch card (one rule of one org): only the members this project calls.
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RuleFetchCardDto {
    private final List<RuleFetchDetailDto> ruleFetchDetailList = new ArrayList<>();

    public RuleFetchCardDto(String cardName, String ruleId, String ruleName, Long orgId, BigDecimal amount) {
    }

    public List<RuleFetchDetailDto> getRuleFetchDetailList() { return ruleFetchDetailList; }
}
