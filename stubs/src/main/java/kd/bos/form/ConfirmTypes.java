// Stand-in for the host platform's confirm kinds (kd.bos.form): only the constants this project uses.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save
}
