// Stand-in for the host platform's business exception (kd.bos.exception): unchecked.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
