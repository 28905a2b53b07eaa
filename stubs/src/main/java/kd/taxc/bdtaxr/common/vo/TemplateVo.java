// Stand-in for the base tax module's cached template (JSON bean): only the members this project calls.
package kd.taxc.bdtaxr.common.vo;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;

public class TemplateVo {
    private List<Sheet> template = new ArrayList<>();

    public List<Sheet> getTemplate() { return template; }
    public void setTemplate(List<Sheet> template) { this.template = template; }
}
