/*
 * Builds single-value datasets from the store. It checks the formula each one writes, the value it
 * reads from a merge, financial, extension or EB model, and what a denied member gives.
 */
package kd.fi.bcm.business.faranalysis.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.StoreTest;

class SingleValueDataSetTest extends StoreTest {

    /**
     * getResult returns an Object: a BigDecimal, or the String "NaN" when a member is denied.
     */
    private static Object result(long dataSetId) {
        SingleValueDataSet dataSet = new SingleValueDataSet(dataSetId, true);
        return dataSet.getResult(dataSet.getFormulaMap());
    }

    @Test
    void mergeModelFillsDefaultMembersAndReadsTheCube() {
        SingleValueDataSet dataSet = new SingleValueDataSet(1001L, true);
        Map<Long, String> formulas = dataSet.getFormulaMap();
        assertEquals("V_DM_V(\"CM01S\",\"ENT.E1,ACCT.A1\",\"\",\"\")", formulas.get(1001L));
        // BigDecimal.equals compares scale too, so the result must be exactly 100, not 100.00.
        assertEquals(new BigDecimal("100"), dataSet.getResult(formulas));
        assertEquals(new BigDecimal("7"), result(1007L));
    }

    @Test
    void financialModel() {
        assertEquals(new BigDecimal("50"), result(1004L));
    }

    @Test
    void deniedMemberGivesNaN() {
        // Permission depends on the user: 1002 reads 30 from dataset 1003, while 1003 reads
        // dataset 1001 but gets NaN for 1003.
        asUser(1002);
        assertEquals(new BigDecimal("30"), result(1003L));
        asUser(1003);
        assertEquals(new BigDecimal("100"), result(1001L));
        assertEquals("NaN", result(1003L));
    }

    @Test
    void extensionModelFillsOnlyItsDimensions() {
        SingleValueDataSet dataSet = new SingleValueDataSet(1005L, true);
        Map<Long, String> formulas = dataSet.getFormulaMap();
        // Here the last four arguments come out as the text null.
        assertEquals("V_DM_EX(\"CM01S\",\"EXT01\",\"ENT.E1\",\"amount\",\"null\",\"null\",\"null\",\"null\")", formulas.get(1005L));
        assertEquals(new BigDecimal("12"), dataSet.getResult(formulas));
    }

    @Test
    void ebModelSumsTheDatasetCells() {
        SingleValueDataSet dataSet = new SingleValueDataSet(1010L, true);
        Map<Long, String> formulas = dataSet.getFormulaMap();
        assertEquals("V_DM_V_EB(\"EB01\",\"ENT.E1,ACCT.4010101.10\",\"\",\"\")", formulas.get(1010L));
        // Range .10 reads account 4010101 itself; entity E1 has cells of 100 and 8 there, which
        // sum to 108.
        assertEquals(new BigDecimal("108"), dataSet.getResult(formulas));
        // Dataset 1011 throws on a denied member rather than giving NaN.
        assertEquals("当前数据集存在无权成员。", assertThrows(KDBizException.class, () -> result(1011L)).getMessage());
    }
}
