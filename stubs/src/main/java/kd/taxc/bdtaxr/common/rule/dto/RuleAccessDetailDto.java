// Stand-in for the base tax module's access-rule detail (one entry row plus fetched amounts): only the members this project calls.
package kd.taxc.bdtaxr.common.rule.dto;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Holds one access-rule entry row's settings, all fixed at construction, plus two mutable amounts
 * that start at zero and whose setters turn null into zero. The constructor stores dataDirection
 * as fetchDirection and dataType as fetchType.
 */
public class RuleAccessDetailDto {
    private final DynamicObject accessConfigObject;
    private final Long orgId;
    private final Date skssqq;
    private final Date skssqz;
    private final String bizName;
    private final Long dataSource;
    private final Long amountField;
    private final String fetchDirection;
    private final String absolute;
    private final String filterCondition;
    private final String fetchType;
    private final String conditionJson;
    private final String amountFieldEntity;
    private final String amountFieldNum;
    private BigDecimal fetchAmount = BigDecimal.ZERO;
    private BigDecimal originAmount = BigDecimal.ZERO;

    public RuleAccessDetailDto(DynamicObject accessConfig, Long orgId, Date skssqq, Date skssqz, String bizName,
                               Long dataSourceId, Long amountFieldId, String dataDirection, String absolute,
                               String filterCondition, String dataType, String advancedConf, String conditionJson,
                               String advancedConfJson, String amountFieldEntity, String amountFieldNum, BigDecimal vatRate) {
        this.accessConfigObject = accessConfig;
        this.orgId = orgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.bizName = bizName;
        this.dataSource = dataSourceId;
        this.amountField = amountFieldId;
        this.fetchDirection = dataDirection;
        this.absolute = absolute;
        this.filterCondition = filterCondition;
        this.fetchType = dataType;
        this.conditionJson = conditionJson;
        this.amountFieldEntity = amountFieldEntity;
        this.amountFieldNum = amountFieldNum;
    }

    public DynamicObject getAccessConfigObject() { return accessConfigObject; }
    public Long getOrgId() { return orgId; }
    public Date getSkssqq() { return skssqq; }
    public Date getSkssqz() { return skssqz; }
    public String getBizName() { return bizName; }
    public Long getDataSource() { return dataSource; }
    public Long getAmountField() { return amountField; }
    public String getFetchDirection() { return fetchDirection; }
    public String getAbsolute() { return absolute; }
    public String getFilterCondition() { return filterCondition; }
    public String getFetchType() { return fetchType; }
    public String getConditionJson() { return conditionJson; }
    public String getAmountFieldEntity() { return amountFieldEntity; }
    public String getAmountFieldNum() { return amountFieldNum; }
    public BigDecimal getFetchAmount() { return fetchAmount; }
    public void setFetchAmount(BigDecimal fetchAmount) { this.fetchAmount = fetchAmount == null ? BigDecimal.ZERO : fetchAmount; }
    public BigDecimal getOriginAmount() { return originAmount; }
    public void setOriginAmount(BigDecimal originAmount) { this.originAmount = originAmount == null ? BigDecimal.ZERO : originAmount; }
}
