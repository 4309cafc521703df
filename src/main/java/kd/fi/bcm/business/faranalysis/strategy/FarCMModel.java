/*
 * Supplies model and dimension lookups for models stored in bcm_model under the CM application
 * type. Dimensions come from the MemberReader cache, and dimension ids and model rows come from
 * queries through the interface's default helpers. Admin status is delegated to
 * PermissionServiceImpl.
 */
package kd.fi.bcm.business.faranalysis.strategy;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;

/**
 * description: 财务分析在CM模型的策略实现类
 */
public class FarCMModel implements IFarModel {
    @Override
    public List<DynamicObject> getAllDimByModelId(Long modelId) {
        // Takes every cached dimension of the model and orders the dimensions by their integer
        // dseq field, ascending. Unlike the report-model variant, no dimension is filtered out.
        return MemberReader.getDimDyoByModelId(modelId).values().stream().sorted(Comparator.comparingInt((DynamicObject org) -> org.getInt("dseq"))).collect(Collectors.toList());
    }

    @Override
    public String getDimDefaultValue(String shortNumber) {
       // A short number with no entry in DEFAULT_VALUE gets the suffix appended, so a short number
       // X yields XNone.
       return IFarModel.DEFAULT_VALUE.getOrDefault(shortNumber,shortNumber + IFarModel.DEFAULT_DIM_SUFFIX);
    }

    @Override
    public Long getDimId(Long modelId, String number) {
        return getDimId(modelId,"bcm_dimension",number);
    }

    @Override
    public Map<String, String> getDimensionNumber2nameMap(Long modelId, String dataSetNumber) {
        return MemberReader.getDimensionNumber2nameMap(MemberReader.findModelNumberById(modelId));
    }

    @Override
    public List<DynamicObject> getAdminModels() {
        QFilter qf = MemberPermHelper.getModelPermFilter("id", "bcm_modelperm_manager", ApplicationTypeEnum.CM);
        return QueryServiceHelper.query("bcm_model","id,name,number,shownumber",new QFilter[]{qf});
    }

    @Override
    public boolean isAdmin(Long id) {
        return PermissionServiceImpl.getInstance(id).isAdmin();
    }

    @Override
    public DynamicObject getModel(Long modelId) {
        return getModel("bcm_model",new QFilter[]{new QFilter("id","=",modelId)});
    }
}
