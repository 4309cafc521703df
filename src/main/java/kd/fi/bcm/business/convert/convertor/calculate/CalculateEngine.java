/*
 * Wraps one FelEngine and a fixed variable resolver so callers evaluate arithmetic text in a
 * single call that parses the expression and evaluates the resulting tree.
 */
package kd.fi.bcm.business.convert.convertor.calculate;

import java.math.BigDecimal;
import java.util.function.Function;

import kd.fi.bcm.fel.FelEngine;

/**
 * Calculates arithmetic expressions whose variables the resolver gives values to.
 */
public class CalculateEngine {

    private final Function<String, Object> resolver;
    private final FelEngine bigfel = new FelEngine();

    private CalculateEngine(Function<String, Object> resolver) {
        this.resolver = resolver;
    }

    public static CalculateEngine engine(Function<String, Object> resolver) {
        return new CalculateEngine(resolver);
    }

    /**
     * Parses anew on every call; syntax errors, variables without a numeric value and division by
     * zero all surface as EvalException.
     */
    public BigDecimal calculate(String expression) {
        return bigfel.eval(bigfel.parse(expression), resolver);
    }

    public FelEngine getBigfel() {
        return bigfel;
    }
}
