/*
 * Supplies model and dimension lookups for models in epm_model under the BGMD application type.
 * Dimension ids are read from epm_dimension through the interface default. The number-to-name map
 * is built from the EbServiceHelper dimensions of a data set. Admin status is derived from the
 * list of models that the permission filter allows.
 */
package kd.fi.bcm.business.faranalysis.strategy;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.faranalysis.model.EbDim;
import kd.fi.bcm.business.faranalysis.service.EbServiceHelper;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;

/**
 * description: 财务分析在EB模型下的策略实现
 */
public class FarEBModel implements IFarModel{
    @Override
    public List<DynamicObject> getAllDimByModelId(Long modelId) {
        return null;
    }

    @Override
    public String getDimDefaultValue(String shortNumber) {
        return null;
    }

    @Override
    public Long getDimId(Long modelId, String number) {
        return getDimId(modelId,"epm_dimension",number);
    }


    @Override
    public Map<String, String> getDimensionNumber2nameMap(Long modelId, String dataSetNumber) {
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "id,name,number,shownumber", new QFilter[]{new QFilter("id", "=", modelId)});
        if(Objects.isNull(model)){
            return Collections.emptyMap();
        }
        // EbServiceHelper identifies the model by its shownumber, not by its id.
        List<EbDim> ebDims = EbServiceHelper.getDim(model.getString("shownumber"), dataSetNumber);
        // Keys are dimension short numbers, and each value joins the number and name with a
        // semicolon, so number Account and name Acct give Account;Acct. Two dimensions with the
        // same short number make Collectors.toMap throw IllegalStateException.
        return ebDims.stream().collect(Collectors.toMap(EbDim::getShortNumber,t->t.getNumber()+";"+t.getName()));
    }

    @Override
    public List<DynamicObject> getAdminModels() {
        QFilter qf = MemberPermHelper.getModelPermFilter("id", "epm_modelperm", ApplicationTypeEnum.BGMD);
        return QueryServiceHelper.query("epm_model","id,name,number,shownumber",new QFilter[]{qf});
    }

    @Override
    public boolean isAdmin(Long id) {
        // Runs the admin-model query again on every call and returns true when any returned row
        // has this id.
        Optional<DynamicObject> optional = getAdminModels().stream().filter(dy -> Objects.equals(id, dy.getLong("id"))).findAny();
        return optional.isPresent();
    }

    @Override
    public DynamicObject getModel(Long modelId) {
        return getModel("epm_model",new QFilter[]{new QFilter("id","=",modelId)});
    }
}
