/*
 * Evaluates one single-value dataset by reading its definition row and routing by source model
 * type. CM and RPT models go through modelHandler and the calculate service, and EB models go
 * through EbServiceHelper. getFormulaMap must be called before getResult because it loads the row
 * that getResult reads. Other model types give null from both methods.
 */
package kd.fi.bcm.business.faranalysis.dataset;

import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.disclosure.enums.DataSrcTypeEnum;
import kd.fi.bcm.business.disclosure.enums.DisModelTypeEnum;
import kd.fi.bcm.business.faranalysis.service.EbServiceHelper;
import kd.fi.bcm.business.formula.calculate.CalculateService;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.business.formula.calculate.ctx.ICalContext;
import kd.fi.bcm.business.formula.express.ExpressStatus;

public class SingleValueDataSet implements IDataSet {

    private Long dataSetId;
    private CalculateService service;
    /**
     * Definition row cached by getFormulaMap; it is dereferenced without a null check, so a row
     * must exist for the dataset.
     */
    private DynamicObject dyn;
    private DataSrcTypeEnum type;

    public SingleValueDataSet(Long dataSetId, boolean isWithName) {
        this.dataSetId = dataSetId;
        ICalContext ctx = new CalContext("0", "0", "0", "0", "0", "0");
        service = new CalculateService(ctx);

    }

    @Override
    public Map<Long, String> getFormulaMap() {
        QFilter qfilter = new QFilter("dataset", "=", this.dataSetId);
        dyn = QueryServiceHelper.queryOne("fidm_dataset_single", "datasrctype,datasrcid,extendsmodelid,extendsmodelnumber,expression,value,defvalue,orderby,groupby,top,dataset.id,asc,ebdataset", new QFilter[]{qfilter});

        String dataSrcType = dyn.getString("datasrctype");
        type = DataSrcTypeEnum.getByType(dataSrcType);
        DisModelTypeEnum modelType = DisModelTypeEnum.getModelType(dataSrcType, dyn.getLong("datasrcid"));
        switch (modelType) {
            case CM:
            case RPT:
                return modelHandler(Lists.newArrayList(dyn));
            case EB:
                return ebModelHandler(Lists.newArrayList(dyn));

        }
        return null;
    }


    @Override
    public Object getResult(Map<Long, String> formulaMap) {
        String dataSrcType = dyn.getString("datasrctype");
        type = DataSrcTypeEnum.getByType(dataSrcType);
        DisModelTypeEnum modelType = DisModelTypeEnum.getModelType(dataSrcType, dyn.getLong("datasrcid"));

        switch (modelType) {
            case CM:
            case RPT:
                // The formula map must hold this dataset's own id as a key.
                return getResult(formulaMap.get(dataSetId));
            case EB:
                return EbServiceHelper.getReslut(dyn.getString("ebdataset"), formulaMap.get(dataSetId), true);
        }
        return null;
    }


    /**
     * Fills missing parameters, then returns "NaN" without calculating when the permission check
     * fails. Otherwise it registers, batch-calculates and evaluates this one expression,
     * rethrowing a KDException result and returning any other value as it is.
     */
    private Object getResult(String expression) {
        expression = fillMissedParams(type, expression, dyn, null);
        if (!checkPerm(expression, this.dyn.getLong("datasrcid"))) return "NaN";
        ExpressStatus addCalculateExpress4Book = service.addCalculateExpress4Book(expression, "A1");
        service.batchCalculate();
        Object v = service.evalExpress(addCalculateExpress4Book);
        if (v instanceof KDException) {
            throw (KDException) v;
        }
        return v;
    }

    @Override
    public void setHasAllDim(Set<String> hasAllDim) {
    }
}
