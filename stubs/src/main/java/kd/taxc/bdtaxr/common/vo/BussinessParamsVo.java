// Stand-in for the base tax module's dynamic-row plug-in input: only the members this project calls.
package kd.taxc.bdtaxr.common.vo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BussinessParamsVo {
    private String orgId;
    private Date startDate;
    private Date endDate;
    private Map<String, Object> extendParams = new HashMap<>();

    public BussinessParamsVo(String orgId, Date startDate, Date endDate, Map<String, Object> extendParams) {
        this.orgId = orgId;
        this.startDate = startDate;
        this.endDate = endDate;
        setExtendParams(extendParams);
    }

    public String getOrgId() { return orgId; }
    public Date getStartDate() { return startDate; }
    public Date getEndDate() { return endDate; }
    public Map<String, Object> getExtendParams() { return extendParams; }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams == null ? new HashMap<>() : new HashMap<>(extendParams);
    }
}
