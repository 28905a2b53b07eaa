// Stand-in for the base tax module's rule-engine input: only the members this project calls.
package kd.taxc.bdtaxr.common.rule.dto;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * Carries a rule-engine request; both shorter constructors delegate to the full one with
 * taxationSys and taxType null. extendParams is a fresh map copying the given entries, so later
 * changes to the caller's map do not reach it, while getExtendParams returns the internal map
 * itself.
 */
public class RuleEngineParamDto {
    private Long taxOrgId;
    private Date skssqq;
    private Date skssqz;
    private Long taxationSys;
    private Long taxType;
    private Long templateId;
    private String draftPurpose;
    private QFilter accessWhereFilter;
    private QFilter sharingPlanWhereFilter;
    private final Map<String, Object> extendParams = new HashMap<>();

    public RuleEngineParamDto(Long orgId, Date skssqq, Date skssqz, Long templateId, QFilter accessWhereFilter,
                              QFilter sharingPlanWhereFilter, String draftPurpose) {
        this(orgId, skssqq, skssqz, null, null, templateId, draftPurpose, accessWhereFilter, sharingPlanWhereFilter, null);
    }

    public RuleEngineParamDto(Long orgId, Date skssqq, Date skssqz, Long templateId, QFilter accessWhereFilter,
                              QFilter sharingPlanWhereFilter, Map<String, Object> extendParams, String draftPurpose) {
        this(orgId, skssqq, skssqz, null, null, templateId, draftPurpose, accessWhereFilter, sharingPlanWhereFilter, extendParams);
    }

    public RuleEngineParamDto(Long orgId, Date skssqq, Date skssqz, Long taxationSys, Long taxType, Long templateId,
                              String draftPurpose, QFilter accessWhereFilter, QFilter sharingPlanWhereFilter,
                              Map<String, Object> extendParams) {
        this.taxOrgId = orgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.taxationSys = taxationSys;
        this.taxType = taxType;
        this.templateId = templateId;
        this.draftPurpose = draftPurpose;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        if (extendParams != null) {
            this.extendParams.putAll(extendParams);
        }
    }

    public Long getTaxOrgId() { return taxOrgId; }
    public Date getSkssqq() { return skssqq; }
    public void setSkssqq(Date skssqq) { this.skssqq = skssqq; }
    public Date getSkssqz() { return skssqz; }
    public Long getTaxationSys() { return taxationSys; }
    public Long getTaxType() { return taxType; }
    public Long getTemplateId() { return templateId; }
    public String getDraftPurpose() { return draftPurpose; }
    public Map<String, Object> getExtendParams() { return extendParams; }
    public QFilter getAccessWhereFilter() { return accessWhereFilter; }
    public void setAccessWhereFilter(QFilter accessWhereFilter) { this.accessWhereFilter = accessWhereFilter; }
    public QFilter getSharingPlanWhereFilter() { return sharingPlanWhereFilter; }
    public void setSharingPlanWhereFilter(QFilter sharingPlanWhereFilter) { this.sharingPlanWhereFilter = sharingPlanWhereFilter; }
}
