// Stand-in for the base tax module's localizable enum caption: only the members this project calls.
package kd.taxc.bdtaxr.common.i18n;

public class MultiLangEnumBridge {
    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    /** The caption text (one language in the host, as the host's resource lookup returns its text). */
    public String getDescription() {
        return description;
    }

    public String getResourceId() { return resourceId; }

    public String getSystemType() { return systemType; }
}
