// Stand-in for the base tax module's template init-params hook: only the members this project calls.
package kd.taxc.bdtaxr.common.declare.initparam;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface InitParams {

    /** Business parameters of a declaration; the base adds none (mutable map for the implementers). */
    default Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        return new HashMap<>();
    }
}
