// Stand-in for the platform's BosErrorCode. Not the platform's code.
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode fulltextException = new ErrorCode("bos.fulltextException", "%s");

    public static final ErrorCode bizException = new ErrorCode("bos.bizException", "%s");
}
