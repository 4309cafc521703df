package kd.fi.bcm.business.formula.express;

/**
 * One registered expression and, once calculated, its value or the exception raised.
 */
public class ExpressStatus {

    private final String expression;
    private final String cell;
    private Object result;

    public ExpressStatus(String expression, String cell) {
        this.expression = expression;
        this.cell = cell;
    }

    public String getExpression() {
        return expression;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
