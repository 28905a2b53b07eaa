// Stand-in for the host platform's message box button sets (kd.bos.form): only the constants this project uses.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
