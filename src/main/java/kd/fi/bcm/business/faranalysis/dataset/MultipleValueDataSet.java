/*
 * Evaluates a multi-value dataset whose rows either point straight at a single-value dataset or
 * hold a formula over single-value dataset numbers. getFormulaMap must run first: it reads the
 * rows, resolves every single dataset they need and fills the lookup maps that getResult reads.
 * getResult batch-calculates the single datasets through one CalculateService and keeps their
 * values by single dataset number. It then maps direct rows to their row numbers and evaluates
 * formula rows against those values. For example, rows R1 = S1 and R2 = "S1+S2" with S1 = 10 and
 * S2 = 5 give {R1: 10, R2: 15}.
 */
package kd.fi.bcm.business.faranalysis.dataset;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.convert.convertor.calculate.CalculateEngine;
import kd.fi.bcm.business.formula.calculate.CalculateService;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.business.formula.calculate.ctx.ICalContext;
import kd.fi.bcm.business.formula.express.ExpressStatus;
import kd.fi.bcm.common.util.NumberUtils;
import kd.fi.bcm.fel.exception.EvalException;
import kd.fi.bcm.fel.parser.FelNode;
import kd.fi.bcm.fel.parser.VarAstNode;

/**
 * 多值数据集解析
 **/
public class MultipleValueDataSet implements IDataSet {


    private Long dataSetId;
    private CalculateService service;

    /**
     * Single dataset number (the formulatext of formulatype "1" rows) to the number of the
     * multi-value row that shows it directly.
     */
    private Map<String, String> singleNumberMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Row number to formula text for every other row; getSingleDataSetId replaces it with a new
     * map on each call.
     */
    private Map<String, String> numberMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Single dataset id to its number, used in getResult to key values and error messages.
     */
    private Map<Long, String> idNumberMap = Maps.newHashMapWithExpectedSize(16);
    private Long dataSetModelId;
    /**
     * Single dataset number to its evaluated value or "NaN"; calculate also resolves formula
     * variables from it.
     */
    private Map<String, Object> valueMap = Maps.newHashMapWithExpectedSize(16);


    public MultipleValueDataSet(Long dataSetId, Long modelId, boolean isWithName) {
        this.dataSetId = dataSetId;
        this.dataSetModelId = modelId;

        ICalContext ctx = new CalContext("0", "0", "0", "0", "0", "0");
        service = new CalculateService(ctx);

    }


    @Override
    public Map<Long, String> getFormulaMap() {
        Map<Long, String> returnMap = Maps.newHashMapWithExpectedSize(16);
        Set<Long> singleIds = getSingleDataSetId();
        // Adds to singleIds in place and reads numberMap, so it has to follow getSingleDataSetId.
        getSingleDataSetIdFormFormula(singleIds);
        if (CollectionUtils.isEmpty(singleIds)) return returnMap;
        String selectIds = "datasrctype,datasrcid,extendsmodelid,extendsmodelnumber,expression,value,defvalue,orderby,groupby,top,dataset.id,dataset.number,asc,ebdataset";
        List<DynamicObject> singleDys = QueryServiceHelper.query("fidm_dataset_single", selectIds,
                new QFilter[]{new QFilter("id", "in", singleIds)});
        // getResult looks up formula-map keys here, so it treats them as single dataset ids.
        singleDys.forEach(dy -> idNumberMap.put(dy.getLong("dataset.id"), dy.getString("dataset.number")));

        returnMap.putAll(modelHandler(singleDys));

        return returnMap;
    }


    /**
     * Collects the variables of each formula row and drops numeric literals and numbers already
     * known from direct rows; the rest must each match one single dataset of this model, or the
     * call fails. With "A+B" and A direct, needNumbers is {B} and exactly one row must come back.
     */
    private void getSingleDataSetIdFormFormula(Set<Long> singleIds) {
        Set<String> allNumbers = Sets.newHashSetWithExpectedSize(16);
        for (Map.Entry<String, String> entry : this.numberMap.entrySet()) {
            FelNode node = service.getCalculateEngine().getBigfel().parse(entry.getValue());
            getVarsFormNode(node, allNumbers);
        }
        Set<String> needNumbers = allNumbers.stream().filter(number -> !NumberUtils.isNumber(number) && !singleNumberMap.containsKey(number)).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(needNumbers)) return;
        QFilter filter = new QFilter("dataset.number", "in", needNumbers).and(new QFilter("datasrcid", "=", this.dataSetModelId));
        DynamicObjectCollection singleDys = QueryServiceHelper.query("fidm_dataset_single", "id", new QFilter[]{filter});
        if (CollectionUtils.isEmpty(singleDys) || !Objects.equals(needNumbers.size(), singleDys.size())) {
            throw new KDBizException(ResManager.loadKDString("存在无法解析单值数据集编码。", "MultipleValueDataSet1", "fi-bcm-business"));
        }
        singleIds.addAll(singleDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet()));

    }

    /**
     * A formulatype "1" row adds its single id to the result and its formulatext to
     * singleNumberMap; any other row goes into numberMap as a formula.
     */
    private Set<Long> getSingleDataSetId() {
        QFilter qfilter = new QFilter("dataset", "=", this.dataSetId);
        String selectPro = "id,single,number,formulatype,formulatext,dataset,dataset.discmodel.id,dataset.discmodel.modelsourcetype";
        DynamicObjectCollection dys = QueryServiceHelper.query("fidm_dataset_multivalue", selectPro, new QFilter[]{qfilter});
        Set<Long> singleIds = Sets.newHashSetWithExpectedSize(dys.size());
        this.numberMap = Maps.newHashMapWithExpectedSize(dys.size());
        for (DynamicObject dy : dys) {
            if (Objects.equals("1", dy.get("formulatype"))) {
                singleIds.add(dy.getLong("single"));
                singleNumberMap.put(dy.getString("formulatext"), dy.getString("number"));
            } else {
                this.numberMap.put(dy.getString("number"), dy.getString("formulatext"));
            }
        }
        return singleIds;
    }


    /**
     * Depth-first walk that adds the text of each VarAstNode to result; a null node or one without
     * children ends that branch.
     */
    private Set<String> getVarsFormNode(FelNode node, Set<String> result) {
        if (!Objects.isNull(node) && node instanceof VarAstNode) {
            result.add(node.getText());
        }
        if (Objects.isNull(node) || Objects.isNull(node.getChildren())) return result;
        for (FelNode s : node.getChildren()) {
            result.addAll(getVarsFormNode(s, result));
        }
        return result;
    }


    /**
     * All expressions are registered before the single batchCalculate call, and only then
     * evaluated. A failed evaluation aborts with the single dataset number in the message; an
     * expression that fails the permission check is still evaluated but stored as "NaN".
     */
    @Override
    public Object getResult(Map<Long, String> formulaMap) {

        Set<Long> noPermIds = Sets.newHashSetWithExpectedSize(16);
        Map<String, ExpressStatus> es = Maps.newHashMapWithExpectedSize(formulaMap.size());

        for (Map.Entry<Long, String> entry : formulaMap.entrySet()) {
            ExpressStatus addCalculateExpress4Book = service.addCalculateExpress4Book(entry.getValue(), "A1");
            es.put(entry.getKey().toString(), addCalculateExpress4Book);
            if (!checkPerm(entry.getValue(), this.dataSetModelId)) noPermIds.add(entry.getKey());
        }
        service.batchCalculate();
        for (Map.Entry<Long, String> entry : formulaMap.entrySet()) {
            Object v = service.evalExpress(es.get(entry.getKey().toString()));
            if (v instanceof Exception) {
                throw new KDBizException(idNumberMap.get(entry.getKey()) + " : " + ((Exception) v).getMessage());
            }
            if (noPermIds.contains(entry.getKey())) {
                valueMap.put(idNumberMap.get(entry.getKey()), "NaN");
            } else {
                valueMap.put(idNumberMap.get(entry.getKey()), v);
            }
        }
        // Only singles that back a direct row are returned under that row's number; singles
        // reached only through formulas stay in valueMap for calculate.
        Map<Object, Object> returnMap = Maps.newHashMapWithExpectedSize(valueMap.size());
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            String number = singleNumberMap.get(entry.getKey());
            if (StringUtils.isEmpty(number)) continue;
                returnMap.put(number, entry.getValue());
        }
        returnMap.putAll(this.calculate(!CollectionUtils.isEmpty(noPermIds)));

        return returnMap;
    }


    /**
     * Formula rows fail up front if any single lacked permission; otherwise each formula is
     * evaluated with variables resolved from valueMap, and an EvalException becomes a
     * KDBizException.
     */
    private Map<String, Object> calculate(boolean exitNoPerm) {
        if (exitNoPerm && !this.numberMap.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("当前数据集存在无权成员。" ,"IDataSet_1","fi-bcm-business"));
        }
        CalculateEngine engine = CalculateEngine.engine(valueMap::get);
        Map<String, Object> resultCals = Maps.newHashMapWithExpectedSize(16);
        try {
            for (Map.Entry<String, String> entry : this.numberMap.entrySet()) {
                Object value = engine.calculate(entry.getValue());
                resultCals.put(entry.getKey(), value);
            }
            return resultCals;
        } catch (EvalException e) {
            throw new KDBizException(e.getMessage());
        }


    }

    @Override
    public void setHasAllDim(Set<String> hasAllDim) {

    }
}
