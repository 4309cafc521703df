/*
 * Queues fetch formulas, then evaluates them in one pass: addCalculateExpress4Book records an
 * ExpressStatus, batchCalculate fills each queued status with a BigDecimal or the exception
 * thrown, and evalExpress reads it back. A formula is dispatched on its upper-cased prefix, its
 * model is found by show number, and sum adds a value field over the rows matching the model or
 * extension model plus the member conditions.
 */
package kd.fi.bcm.business.formula.calculate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.convert.convertor.calculate.CalculateEngine;
import kd.fi.bcm.business.faranalysis.uitl.FormulaCheckUtil;
import kd.fi.bcm.business.formula.calculate.ctx.ICalContext;
import kd.fi.bcm.business.formula.express.ExpressStatus;
import kd.fi.bcm.business.formula.model.VDmFormula;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Calculates fetch formulas: V_DM_V over a model's cube cells (bcm_cubedata) and V_DM_EX over an
 * extension model's data rows (bcm_extdata), summing the cells that carry every given member.
 */
public class CalculateService {

    private final ICalContext ctx;
    /**
     * Registration order is calculation order; the list is never cleared, so a second
     * batchCalculate recalculates every status.
     */
    private final List<ExpressStatus> expresses = new ArrayList<>();
    /**
     * The resolver answers null for every name, so an expression with a variable fails with
     * EvalException, because String.valueOf(null) is the text "null".
     */
    private final CalculateEngine engine = CalculateEngine.engine(name -> null);

    public CalculateService(ICalContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Only queues; nothing is calculated until batchCalculate runs.
     */
    public ExpressStatus addCalculateExpress4Book(String expression, String cell) {
        ExpressStatus status = new ExpressStatus(expression, cell);
        expresses.add(status);
        return status;
    }

    public void batchCalculate() {
        for (ExpressStatus status : expresses) {
            // Catching per expression keeps one bad formula, such as an unknown model, from
            // stopping the rest; the exception becomes that status's result.
            try {
                status.setResult(calculate(status.getExpression()));
            } catch (Exception e) {
                status.setResult(e);
            }
        }
    }

    /**
     * The value, or the exception raised while calculating it.
     */
    public Object evalExpress(ExpressStatus status) {
        return status.getResult();
    }

    public CalculateEngine getCalculateEngine() {
        return engine;
    }

    private BigDecimal calculate(String expression) {
        List<String> args = new ArrayList<>();
        // The branches below read args by position: V_DM_V uses model and dimension list (0, 1);
        // V_DM_EX uses model, extension model number, dimension list and value field (0 to 3).
        FormulaCheckUtil.getParamIndexExp(expression, args);
        // Locale.ENGLISH keeps the prefix test independent of the default locale; a Turkish locale
        // would upper-case i to a dotted capital.
        String name = expression.toUpperCase(Locale.ENGLISH);
        // The function name must be followed directly by "(", so lower-case input is accepted but
        // a space before the parenthesis is not.
        if (name.startsWith(FormulaCheckUtil.V_DM_V + "(")) {
            DynamicObject model = findModel(args.get(0));
            return sum("bcm_cubedata", "FMONEY", new QFilter("model", "=", model.getLong("id")), model, args.get(1));
        }
        if (name.startsWith(FormulaCheckUtil.V_DM_EX + "(")) {
            DynamicObject model = findModel(args.get(0));
            // The extension model must belong to the resolved model; its number alone does not
            // select it.
            DynamicObject extendsModel = QueryServiceHelper.queryOne("bcm_extendsmodel", "id",
                    new QFilter("model", "=", model.getLong("id")).and(new QFilter("number", "=", args.get(1))).toArray());
            if (extendsModel == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("扩展模型%s不存在。", "CalculateService_2", "fi-bcm-business"), args.get(1)));
            }
            return sum("bcm_extdata", args.get(3), new QFilter("extendsmodel", "=", extendsModel.getLong("id")), model, args.get(2));
        }
        throw new KDBizException(String.format(ResManager.loadKDString("不支持的公式：%s", "CalculateService_3", "fi-bcm-business"), expression));
    }

    private DynamicObject findModel(String showNumber) {
        // Formulas name the model by shownumber; number is also read because sum needs it for the
        // short-number map.
        DynamicObject model = QueryServiceHelper.queryOne("bcm_model", "id,number", new QFilter("shownumber", "=", showNumber).toArray());
        if (model == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("体系%s不存在。", "CalculateService_1", "fi-bcm-business"), showNumber));
        }
        return model;
    }

    /**
     * Dimensions are named by short number and matched on their dimension number; a name that is
     * no dimension of the model is matched as a field of its own.
     */
    private BigDecimal sum(String entity, String valueField, QFilter filter, DynamicObject model, String dimensions) {
        // For example, a dimension with short number ACCT and number Account gives ACCT ->
        // Account.
        Map<String, String> shortNumber2Num = MemberReader.getDimensionShortNumber2NumberMap(model.getString("number"));
        for (String item : dimensions.split(",")) {
            String[] dimMember = VDmFormula.splitDimAndMemb(item);
            // Items without a dot give one part and are skipped.
            if (dimMember.length == 2) {
                // Item "ACCT.1001" gives the condition Account = "1001"; item "remark.x", with no
                // such short number, gives remark = "x".
                filter.and(new QFilter(shortNumber2Num.getOrDefault(dimMember[0], dimMember[0]), "=", dimMember[1]));
            }
        }
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : QueryServiceHelper.query(entity, valueField, filter.toArray())) {
            String value = row.getString(valueField);
            // Null values are skipped; non-numeric text throws NumberFormatException, which
            // batchCalculate stores as the result, and no matching rows sum to zero.
            if (value != null) {
                total = total.add(new BigDecimal(value));
            }
        }
        return total;
    }
}
