/*
 * Supplies model and dimension lookups for report models kept in bcm_model, sharing bcm_dimension
 * and the MemberReader cache with the CM variant. It differs from that variant in two places. The
 * process and audit-trail dimensions are left out of the dimension list. Admin models are limited
 * by the report permission entity and by excluding rows whose reporttype is the CM index.
 */
package kd.fi.bcm.business.faranalysis.strategy;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;
import kd.fi.bcm.common.enums.DimTypesEnum;

/**
 * description: 财务分析在管理报表模型下的策略实现类
 */
public class FarRPTModel implements IFarModel{

    @Override
    public List<DynamicObject> getAllDimByModelId(Long modelId) {
        return MemberReader.getDimDyoByModelId(modelId).values().stream()
                .filter(t -> {
                    String number = t.getString("number");
                    // A dimension is dropped when its number equals the number of
                    // DimTypesEnum.PROCESS or DimTypesEnum.AUDITTRIAL. The remaining dimensions
                    // are sorted by dseq, ascending.
                    return !Objects.equals(DimTypesEnum.PROCESS.getNumber(),number) && !Objects.equals(DimTypesEnum.AUDITTRIAL.getNumber(),number);
                }).sorted(Comparator.comparingInt((DynamicObject org) -> org.getInt("dseq")))
                .collect(Collectors.toList());
    }

    @Override
    public String getDimDefaultValue(String shortNumber) {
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
        QFilter qf1 = MemberPermHelper.getModelPermFilter("id", "report_modelperm_manager", ApplicationTypeEnum.RPT);
        // Both filters are passed together, so a model must pass the permission filter and must
        // also not be a CM-type model to be listed.
        QFilter qf2 = new QFilter("reporttype","!=",ApplicationTypeEnum.CM.index);
        return QueryServiceHelper.query("bcm_model","id,name,number,shownumber",new QFilter[]{qf1,qf2});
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
