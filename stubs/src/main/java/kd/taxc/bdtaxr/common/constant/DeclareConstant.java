// Stand-in for the base tax module's declaration constants: only the members this project calls.
package kd.taxc.bdtaxr.common.constant;

import kd.bos.dataentity.resource.ResManager;

public class DeclareConstant {
    public static String getDeclaredDatdCn() {
        return ResManager.loadKDString("（已申报）", "DeclareConstant_0", "taxc-bdtaxr-common");
    }
}
