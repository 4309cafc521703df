package kd.fi.bcm.business.faranalysis.model;

import java.util.List;

/**
 * The EB budget service's answer to a batch of members: one list for each asked member.
 */
public class EbBatchMember {

    private String message;
    private List<List<EbMember>> result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<List<EbMember>> getResult() {
        return result;
    }

    public void setResult(List<List<EbMember>> result) {
        this.result = result;
    }
}
