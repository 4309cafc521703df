/*
 * Runs multi-value datasets of model 1 from the test store, each giving a map from row key to
 * value, and checks their error messages.
 */
package kd.fi.bcm.business.faranalysis.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.StoreTest;

class MultipleValueDataSetTest extends StoreTest {

    private static Map<?, ?> result(long dataSetId) {
        MultipleValueDataSet dataSet = new MultipleValueDataSet(dataSetId, 1L, true);
        // getResult evaluates the dataset's own formula map, and the row map is cast from the
        // Object it returns.
        return (Map<?, ?>) dataSet.getResult(dataSet.getFormulaMap());
    }

    private static String error(long dataSetId) {
        return assertThrows(KDBizException.class, () -> result(dataSetId)).getMessage();
    }

    @Test
    void rowsFromSinglesAndFormulas() {
        Map<?, ?> rows = result(2001L);
        assertEquals(2, rows.size());
        assertEquals(new BigDecimal("107"), rows.get("R1"));
        // compareTo is used because the scale of the computed -59 may differ.
        assertEquals(0, new BigDecimal("-59").compareTo((BigDecimal) rows.get("R2")));
    }

    @Test
    void deniedMemberIsNaNUnlessFormulaRowsExist() {
        asUser(1003);
        // For user 1003 a denied member turns a row into the String "NaN", yet dataset 2003 throws
        // instead.
        assertEquals("NaN", result(2004L).get("R1"));
        assertEquals("当前数据集存在无权成员。", error(2003L));
    }

    @Test
    void errors() {
        // An unparseable single-value code, a division by zero and a missing model each throw with
        // their own message.
        assertEquals("存在无法解析单值数据集编码。", error(2002L));
        assertEquals("除数不能为零。", error(2005L));
        assertEquals("DS06 : 体系null不存在。", error(2006L));
    }
}
