package kd.fi.bcm.business.formula.model;

public class VDmFormula {

    /**
     * Splits "DIM.member" at the first dot only: "ACCT.4010101.10" gives ["ACCT", "4010101.10"].
     */
    public static String[] splitDimAndMemb(String item) {
        return item.split("\\.", 2);
    }
}
