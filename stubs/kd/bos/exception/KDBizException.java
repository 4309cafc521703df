// Stand-in for the platform's KDBizException. Not the platform's code.
package kd.bos.exception;

public class KDBizException extends KDException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(BosErrorCode.bizException, message);
    }
}
