// Stand-in for the platform's KDException: its message is the error code's text formatted with
// the arguments. Not the platform's code.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(ErrorCode errorCode, Object... args) {
        super(String.format(errorCode.getMessage(), args));
    }
}
