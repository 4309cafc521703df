/*
 * Checks CalculateEngine over variables read through a lookup function, where an Integer and a
 * numeric String both count as numbers, and checks that bad input raises EvalException.
 */
package kd.fi.bcm.business.convert.convertor.calculate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.fi.bcm.fel.exception.EvalException;

class CalculateEngineTest {

    @Test
    void arithmeticOverVariablesAndItsErrors() {
        Map<String, Object> values = ImmutableMap.of("A", 6, "B", "2", "C", "NaN");
        CalculateEngine engine = CalculateEngine.engine(values::get);
        // -(6 + 2*3)/4*3 gives -9 and 6/2/2*1.5 gives 2.25, so the total is -6.75; compareTo
        // ignores the scale.
        assertEquals(0, new BigDecimal("-6.75").compareTo(engine.calculate("-(A + B*3)/4*3 + A/B/2*1.5")));
        // D is absent from the map, C holds "NaN", "A*(B" is unbalanced, "A B" lacks an operator
        // and % is not accepted.
        assertThrows(EvalException.class, () -> engine.calculate("A+D"));
        assertThrows(EvalException.class, () -> engine.calculate("A*C"));
        assertThrows(EvalException.class, () -> engine.calculate("A*(B"));
        assertThrows(EvalException.class, () -> engine.calculate("A B"));
        assertThrows(EvalException.class, () -> engine.calculate("A%B"));
    }
}
