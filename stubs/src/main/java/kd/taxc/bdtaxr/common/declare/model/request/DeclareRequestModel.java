// Stand-in for the base tax module's declaration request model (a JSON bean): only the members this project calls.
package kd.taxc.bdtaxr.common.declare.model.request;

import java.util.HashMap;
import java.util.Map;

public class DeclareRequestModel {
    private Long id;
    private Long orgId;
    private String skssqq;
    private String skssqz;
    private Long taxationsys;
    private String templateType;
    private Long templateId;
    private Long modelId;
    private Boolean refresh = Boolean.FALSE;
    private String operation;
    private String customEvent;
    private Map<String, Object> extendParams;
    private Map<String, String> businessMap = new HashMap<>();

    public DeclareRequestModel() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getOrgId() { return orgId; }
    public void setOrgId(Long orgId) { this.orgId = orgId; }
    public String getSkssqq() { return skssqq; }
    public void setSkssqq(String skssqq) { this.skssqq = skssqq; }
    public String getSkssqz() { return skssqz; }
    public void setSkssqz(String skssqz) { this.skssqz = skssqz; }
    public Long getTaxationsys() { return taxationsys; }
    public void setTaxationsys(Long taxationsys) { this.taxationsys = taxationsys; }
    public String getTemplateType() { return templateType; }
    public void setTemplateType(String templateType) { this.templateType = templateType; }
    public Long getTemplateId() { return templateId; }
    public void setTemplateId(Long templateId) { this.templateId = templateId; }
    public Long getModelId() { return modelId; }
    public void setModelId(Long modelId) { this.modelId = modelId; }
    public Boolean getRefresh() { return refresh; }
    public void setRefresh(Boolean refresh) { this.refresh = refresh; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
    public String getCustomEvent() { return customEvent; }
    public void setCustomEvent(String customEvent) { this.customEvent = customEvent; }
    public Map<String, Object> getExtendParams() { return extendParams; }
    public void setExtendParams(Map<String, Object> extendParams) { this.extendParams = extendParams; }

    public Map<String, String> getBusinessMap() {
        if (businessMap == null) {
            businessMap = new HashMap<>();
        }
        return businessMap;
    }
}
