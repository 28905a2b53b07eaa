// Stand-in for the host platform's message box answers (kd.bos.form): only the constants this project uses.
package kd.bos.form;

public enum MessageBoxResult {
    Yes(6), No(7);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    /** Button code, used as key of a confirm's button-caption map. */
    public int getValue() {
        return value;
    }
}
