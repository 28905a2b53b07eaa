// Stand-in for the base tax module's permission queries: answers from the signed-in user's permitted orgs (RequestContext).
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionUtils {
    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        return permOrgs();
    }

    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNumber, String permItemId) {
        return permOrgs();
    }

    public static HasPermOrgResult getAllPermOrgsByUserId(String appId, String entityNumber, String permItemId, Long userId) {
        return permOrgs();
    }

    /** No per-item permissions in the host: a user with at least one permitted org holds every item. */
    public static boolean hasSpecificPerm(IFormView view, String permItemId) {
        return !permOrgIds().isEmpty();
    }

    /** The permitted org ids of the session (never null; a copy). */
    public static List<Long> permOrgIds() {
        List<Long> ids = RequestContext.get().getPermOrgIds();
        return ids == null ? new ArrayList<Long>() : new ArrayList<>(ids);
    }

    private static HasPermOrgResult permOrgs() {
        return new HasPermOrgResult(permOrgIds());
    }
}
