// Stand-in for the platform's RequestContext: the account and the current user come from the
// system properties kd.accountId and kd.userId. Not the platform's code.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getAccountId() {
        return System.getProperty("kd.accountId", "");
    }

    public long getCurrUserId() {
        return Long.parseLong(System.getProperty("kd.userId", "0"));
    }
}
