// Stand-in for the host platform's request context (kd.bos.context): one process-wide session that the host console sets.
package kd.bos.context;

import kd.bos.lang.Lang;

import java.util.ArrayList;
import java.util.List;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();
    private volatile long currUserId;
    private volatile long orgId;
    private volatile List<Long> permOrgIds = new ArrayList<>();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /** The orgs the signed-in user may use. */
    public List<Long> getPermOrgIds() {
        return permOrgIds;
    }

    public void setPermOrgIds(List<Long> permOrgIds) {
        this.permOrgIds = permOrgIds == null ? new ArrayList<Long>() : new ArrayList<>(permOrgIds);
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }
}
