/*
 * Maps the stored dataset type codes "1", "2" and "3" to the single-valued, multiple-row and
 * multiple-valued types, each with a multi-language display name.
 */
package kd.fi.bcm.business.faranalysis.enums;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.common.enums.MultiLangEnumBridge;

public enum  DataSetTypeEnum {

    SINGLE_VALUED("1",new MultiLangEnumBridge("单值数据集","DataSetTypeEnum_1","fi-bcm-business")),
    MULTIPLE_ROW("2",new MultiLangEnumBridge("多行数据集","DataSetTypeEnum_2","fi-bcm-business")),
    MULTIPLE_VALUED("3",new MultiLangEnumBridge("多值数据集","DataSetTypeEnum_3","fi-bcm-business"));


    /**
     * Codes of the single-valued and multiple-row types.
     */
    private static final List<String> singleEditTypes = Lists.newArrayList(SINGLE_VALUED.type,MULTIPLE_ROW.type);

    private String type;

    private MultiLangEnumBridge bridge;

    DataSetTypeEnum(String type,MultiLangEnumBridge bridge) {
        this.type = type;
        this.bridge = bridge;
    }

    public String getType() {
        return type;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    /**
     * Linear scan over the constants; an unknown or null code throws a KDBizException with an
     * empty message.
     */
    public static DataSetTypeEnum getEnumByType(String type){
        for (DataSetTypeEnum value : DataSetTypeEnum.values()) {
            if(value.type.equals(type)){
                return value;
            }
        }
        throw new KDBizException("");
    }

    /**
     * Returns the static list itself rather than a copy.
     */
    public static List<String> getSingleEditTypes() {
        return singleEditTypes;
    }
}
