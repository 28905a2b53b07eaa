// Stand-in for the base tax module's rule-fetch result: only the members this project calls.
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RuleFetchMainDto {
    private Long orgId;
    private Date skssqq;
    private Date skssqz;
    private Long templateId;
    private String purpose;
    private List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = new ArrayList<>();

    public RuleFetchMainDto() {
    }

    public RuleFetchMainDto(Long orgId, Date skssqq, Date skssqz, Long templateId, String purpose) {
        this.orgId = orgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.templateId = templateId;
        this.purpose = purpose;
    }

    public Long getOrgId() { return orgId; }
    public Date getSkssqq() { return skssqq; }
    public void setSkssqq(Date skssqq) { this.skssqq = skssqq; }
    public Date getSkssqz() { return skssqz; }
    public Long getTemplateId() { return templateId; }
    public String getPurpose() { return purpose; }
    public void setPurpose(String purpose) { this.purpose = purpose; }

    public List<RuleFetchCellSummaryDto> getRuleFetchCellSummaryList() { return ruleFetchCellSummaryList; }

    public void setRuleFetchCellSummaryList(List<RuleFetchCellSummaryDto> list) {
        this.ruleFetchCellSummaryList = list == null ? new ArrayList<>() : list;
    }
}
