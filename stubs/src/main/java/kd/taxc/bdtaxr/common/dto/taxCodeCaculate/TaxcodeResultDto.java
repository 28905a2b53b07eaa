// Stand-in for the base tax module's tax-code calculation request/result: only the members this project calls.
package kd.taxc.bdtaxr.common.dto.taxCodeCaculate;

import java.util.Date;

public class TaxcodeResultDto {
    private Long orgId;
    private Long taxationsys;
    private Long taxtype;
    private String reportkey;
    private Long taxareagroup;
    private Long templateId;
    private String draftpurpose;
    private Date skssqq;
    private Date skssqz;
    private String value;

    public Long getOrgId() { return orgId; }
    public void setOrgId(Long orgId) { this.orgId = orgId; }
    public Long getTaxationsys() { return taxationsys; }
    public void setTaxationsys(Long taxationsys) { this.taxationsys = taxationsys; }
    public Long getTaxtype() { return taxtype; }
    public void setTaxtype(Long taxtype) { this.taxtype = taxtype; }
    public String getReportkey() { return reportkey; }
    public void setReportkey(String reportkey) { this.reportkey = reportkey; }
    public Long getTaxareagroup() { return taxareagroup; }
    public void setTaxareagroup(Long taxareagroup) { this.taxareagroup = taxareagroup; }
    public Long getTemplateId() { return templateId; }
    public void setTemplateId(Long templateId) { this.templateId = templateId; }
    public String getDraftpurpose() { return draftpurpose; }
    public void setDraftpurpose(String draftpurpose) { this.draftpurpose = draftpurpose; }
    public Date getSkssqq() { return skssqq; }
    public void setSkssqq(Date skssqq) { this.skssqq = skssqq; }
    public Date getSkssqz() { return skssqz; }
    public void setSkssqz(Date skssqz) { this.skssqz = skssqz; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
