// Stand-in for the base tax module's dynamic-row bean: only the members this project calls.
package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicRowModel {
    private Long templateId;
    private String dynRowNo;
    private List<Map<String, String>> rowList = new ArrayList<>();

    public DynamicRowModel() {
    }

    public void setTemplateId(Long templateId) { this.templateId = templateId; }
    public String getDynRowNo() { return dynRowNo; }
    public void setDynRowNo(String dynRowNo) { this.dynRowNo = dynRowNo; }
    public List<Map<String, String>> getRowList() { return rowList; }
    public void setRowList(List<Map<String, String>> rowList) { this.rowList = rowList; }
}
