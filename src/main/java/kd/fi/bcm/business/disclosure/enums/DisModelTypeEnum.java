/*
 * Groups data source types into three model families, CM, EB and RPT, each with its own code "1",
 * "2" or "3". getModelType maps a data source code to a family. For the current model type it
 * reads the model record, and getEnumByType maps that record's modeltype.
 */
package kd.fi.bcm.business.disclosure.enums;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.disclosure.DMDataReader;
import kd.fi.bcm.common.enums.MultiLangEnumBridge;

public enum DisModelTypeEnum {

    CM("1" ,new MultiLangEnumBridge("合并体系","DisModelTypeEnum_1","fi-bcm-business")),
    EB("2" ,new MultiLangEnumBridge("预算体系","DisModelTypeEnum_2","fi-bcm-business")),
    RPT("3" ,new MultiLangEnumBridge("财务体系","DisModelTypeEnum_3","fi-bcm-business")),
    ;

    private final String type;
    private MultiLangEnumBridge bridge;

    DisModelTypeEnum(String type, MultiLangEnumBridge bridge) {
        this.type = type;
        this.bridge = bridge;
    }

    public String getType() {
        return type;
    }

    /**
     * Throws KDBizException for any code other than "1", "2" or "3", including null, instead of
     * returning null.
     */
    public static DisModelTypeEnum getEnumByType(String type) {
        for (DisModelTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("不支持的体系类型。", "DisModelTypeEnum_4", "fi-bcm-business"));
    }


    /**
     * Codes "1" and "4" map to CM, "6" to RPT and "7" to EB; "5" depends on the model record.
     * Codes "2" and "3" reach the default branch and throw, like unknown codes.
     */
    public static DisModelTypeEnum getModelType(String dataSrcType , Long dataSrcId) {
        DataSrcTypeEnum type = DataSrcTypeEnum.getByType(dataSrcType);
        if (Objects.isNull(type)) {
            throw new KDBizException(ResManager.loadKDString("未知的数据源类型,暂不支持。","DisModelTypeEnum_5","fi-bcm-business"));
        }
        switch (type) {
            case MERGE_MODEL:
            case COMPONENT:
                return CM;
            case RPT_MODEL:
                return RPT;
            case EB_MODEL:
                return EB;
            case CURRENT_MODEL:
                // dataSrcId is read only on this branch; for the other types it may be any value.
                DynamicObject model = DMDataReader.getModel(dataSrcId);
                String modeltype = model.getString("modeltype");
                // A model with modeltype "3" resolves to RPT; any value outside "1" to "3" throws
                // through getEnumByType.
                return getEnumByType(modeltype);
            default:
                throw new KDBizException(ResManager.loadKDString("未知的数据源类型,暂不支持。","DisModelTypeEnum_5","fi-bcm-business"));
        }
    }
}
