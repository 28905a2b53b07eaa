// Stand-in for the host platform's resource manager (kd.bos.dataentity.resource): returns the given text (formatted with args).
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * resourceID and systemType are ignored here, unlike the host platform, which uses them to
     * look up the translated text.
     */
    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        return args == null || args.length == 0 ? description : String.format(description, args);
    }
}
