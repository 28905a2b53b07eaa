// Stand-in for the host platform's permitted-orgs answer (kd.bos.permission.api): never all orgs; the listed ones.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

public class HasPermOrgResult {
    private final List<Long> orgs;

    public HasPermOrgResult(List<Long> orgs) {
        this.orgs = orgs == null ? new ArrayList<Long>() : new ArrayList<>(orgs);
    }

    /**
     * Fixed false in this stub, so callers always get the listed orgs; the platform answers true
     * for a user permitted on all orgs.
     */
    public boolean hasAllOrgPerm() {
        return false;
    }

    public List<Long> getHasPermOrgs() {
        return orgs;
    }
}
