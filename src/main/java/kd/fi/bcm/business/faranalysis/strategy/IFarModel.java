/*
 * Declares the lookups each model kind must provide: ordered dimensions, default member numbers,
 * dimension ids, dimension number-to-name maps, admin models and single models. Two default
 * helpers each run a single-row query against an entity named by the implementation. Both throw
 * KDBizException when no row matches, so callers get either a row or an exception.
 */
package kd.fi.bcm.business.faranalysis.strategy;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.enums.DimTypesEnum;

/**
 * description: 财务分析模型相关的顶层接口，用于获取不同模型下的模型、维度等信息
 */
public interface IFarModel {

    /**
     * Maps a dimension short number to the member number used as its default. The map is an
     * immutable Guava map and cannot be changed at runtime.
     */
    Map<String,String> DEFAULT_VALUE = new ImmutableMap.Builder<String, String>()
            .put(DimTypesEnum.ENTITY.getShortNumber(),DimTypesEnum.ENTITY.getNumber())
            .put(DimTypesEnum.ACCOUNT.getShortNumber(),DimTypesEnum.ACCOUNT.getNumber())
            .put(DimTypesEnum.SCENARIO.getShortNumber(),"MRpt")
            .put(DimTypesEnum.YEAR.getShortNumber(),DimTypesEnum.YEAR.getNumber())
            .put(DimTypesEnum.PERIOD.getShortNumber(),"M_M01")
            .put(DimTypesEnum.PROCESS.getShortNumber(),"EIRpt")
            .put(DimTypesEnum.CURRENCY.getShortNumber(),"DC")
            .put(DimTypesEnum.AUDITTRIAL.getShortNumber(),"ATTotal")
            .put(DimTypesEnum.CHANGETYPE.getShortNumber(),"EndingBalance")
            .put(DimTypesEnum.DATASORT.getShortNumber(),"Actual").build();
    /**
     * Appended to a short number that has no entry in DEFAULT_VALUE.
     */
    String DEFAULT_DIM_SUFFIX = "None";

    List<DynamicObject> getAllDimByModelId(Long modelId);

    String getDimDefaultValue(String shortNumber);

    Long getDimId(Long modelId,String number);

    default Long getDimId(Long modelId,String entityName,String number){
        // Matches on both the model id and the dimension number, and reads only the id column.
        DynamicObject dimension = QueryServiceHelper.queryOne(entityName, "id", new QFilter("model", "=", modelId)
                .and(new QFilter("number", "=", number)).toArray());
        if (Objects.isNull(dimension)) {
            throw new KDBizException(String.format(ResManager.loadKDString("维度%s不存在。", "IFarModel_02", "fi-bcm-business"), number));
        }
        return dimension.getLong("id");
    }

    Map<String, String> getDimensionNumber2nameMap(Long modelId, String dataSetNumber);

    List<DynamicObject> getAdminModels();

    boolean isAdmin(Long id);

    DynamicObject getModel(Long modelId);

    default DynamicObject getModel(String entityName,QFilter[] qfs) {
        // Reads only id, number, name and shownumber, so other fields are not present on the
        // returned object.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(entityName, "id,number,name,shownumber", qfs);
        if (Objects.isNull(dynamicObject)) {
            throw new KDBizException(ResManager.loadKDString("体系不存在", "IFarModel_01", "fi-bcm-business"));
        }
        return dynamicObject;
    }

}
