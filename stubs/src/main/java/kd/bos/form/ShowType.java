// Stand-in for the host platform's form show types (kd.bos.form): only the constants this project uses.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer
}
