/*
 * Lists the disclosure data source types, each with a string code, a localized name and a form id.
 * getByType maps a code back to its constant and is the lookup that FIDMDimService and
 * DisModelTypeEnum build on.
 */
package kd.fi.bcm.business.disclosure.enums;

import kd.fi.bcm.common.enums.MultiLangEnumBridge;

public enum DataSrcTypeEnum {

    /**
     * Declaration order does not follow the codes: CURRENT_MODEL "5" comes first, but codes are
     * unique so lookups are unaffected.
     */
    CURRENT_MODEL(new MultiLangEnumBridge("当前体系", "DataSrcTypeEnum_5", "fi-bcm-business"), "5","current"),
    MERGE_MODEL(new MultiLangEnumBridge("合并体系", "DataSrcTypeEnum_1", "fi-bcm-business"), "1", "bcm_model"),
    INTEGRATION_SCHEME(new MultiLangEnumBridge("集成方案", "DataSrcTypeEnum_2", "fi-bcm-business"), "2","integrated_scheme"),
    INTEGRATED_DATA_SOURCE(new MultiLangEnumBridge("集成数据源", "DataSrcTypeEnum_3", "fi-bcm-business"), "3","integrated_data"),
    /**
     * COMPONENT shares the "bcm_model" form id with MERGE_MODEL and RPT_MODEL.
     */
    COMPONENT(new MultiLangEnumBridge("报表切片", "DataSrcTypeEnum_4", "fi-bcm-business"), "4","bcm_model"),
    RPT_MODEL(new MultiLangEnumBridge("财务体系", "DataSrcTypeEnum_6", "fi-bcm-business"), "6","bcm_model"),
    EB_MODEL(new MultiLangEnumBridge("预算体系", "DataSrcTypeEnum_7", "fi-bcm-business"), "7","epm_model");


    private final String type;
    private final MultiLangEnumBridge bridge;
    private final String formId;

    DataSrcTypeEnum(MultiLangEnumBridge bridge, String type, String formId ) {
        this.type = type;
        this.bridge = bridge;
        this.formId = formId;
    }

    public String getType() {
        return type;
    }

    public String getFormId() {
        return formId;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    public String getName() {
        return getBridge().loadKDString();
    }


    /**
     * Returns null for an unknown or null code instead of throwing, so callers must check the
     * result.
     */
    public static DataSrcTypeEnum getByType(String type){
        for (DataSrcTypeEnum value : DataSrcTypeEnum.values()) {
            if (value.getType().equals(type)) {
                return value;
            }
        }
        return null;
    }

}
