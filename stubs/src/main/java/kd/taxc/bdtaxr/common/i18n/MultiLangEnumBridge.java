// Stand-in for the base tax module's localizable enum caption: only the members this project calls.
package kd.taxc.bdtaxr.common.i18n;

public class MultiLangEnumBridge {
    private final String description;

    /** resourceId and systemType name the caption's resource; the host keeps only its text. */
    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
    }

    /** The caption text (one language in the host, as the host's resource lookup returns its text). */
    public String getDescription() {
        return description;
    }
}
