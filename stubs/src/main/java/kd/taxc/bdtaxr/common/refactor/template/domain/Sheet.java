// Stand-in for the base tax module's template sheet (JSON bean): only the members this project calls.
package kd.taxc.bdtaxr.common.refactor.template.domain;

public class Sheet {
    private String name;

    public Sheet(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
