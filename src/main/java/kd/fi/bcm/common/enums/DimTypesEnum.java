package kd.fi.bcm.common.enums;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The system dimensions: each has its dimension number and a distinct short number.
 */
public enum DimTypesEnum {

    ENTITY("Entity", "ENT"),
    ACCOUNT("Account", "ACCT"),
    SCENARIO("Scenario", "SCE"),
    YEAR("Year", "FY"),
    PERIOD("Period", "PER"),
    PROCESS("Process", "PRO"),
    CURRENCY("Currency", "CUR"),
    AUDITTRIAL("AuditTrail", "AT"),
    CHANGETYPE("ChangeType", "CT"),
    DATASORT("DataSort", "DTS");

    private final String number;
    private final String shortNumber;

    DimTypesEnum(String number, String shortNumber) {
        this.number = number;
        this.shortNumber = shortNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    /**
     * The number of the model's dimension with this short number, or null when it has none.
     */
    public static String getDimNumber(String shortNumber, Long modelId) {
        DynamicObject dimension = QueryServiceHelper.queryOne("bcm_dimension", "number",
                new QFilter("model", "=", modelId).and(new QFilter("shortnumber", "=", shortNumber)).toArray());
        return dimension == null ? null : dimension.getString("number");
    }
}
