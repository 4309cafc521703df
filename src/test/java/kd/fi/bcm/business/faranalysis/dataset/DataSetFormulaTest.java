/*
 * Checks how a dataset writes formula text for multi-line, single-value and extension formulas. It
 * also checks reading dimensions from a formula, filling missing dimensions with default members,
 * member permission, and the short numbers of an EB dataset.
 */
package kd.fi.bcm.business.faranalysis.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.StoreTest;
import kd.fi.bcm.business.disclosure.enums.DataSrcTypeEnum;
import kd.fi.bcm.common.Tuple;

class DataSetFormulaTest extends StoreTest {

    /**
     * Id 0 and true suffice here, since each test passes its own rows and formulas in.
     */
    private final IDataSet dataSet = new SingleValueDataSet(0L, true);

    @Test
    void multiLineFormulaTexts() {
        // The arguments after the model are expression, value, group by, the empty order by, asc
        // and top. A key absent from the row gives a bare empty slot with no quotes.
        String tail = "\"ENT.E1,ACCT.A1\",\"FMONEY\",\"ENT\",,\"1\",\"5\"";
        // Source 1 writes the shown number CM01S, source 7 writes NG01 and adds a trailing "1",
        // source 3 writes EB01, and the unknown source 99 throws.
        assertEquals("VS_DM_V(\"CM01S\"," + tail + ")", dataSet.createVSDMFormulaString(multiLine(1L), "VS_DM_V"));
        assertEquals("VS_DS(\"NG01\"," + tail + ",\"1\")", dataSet.createVSDMFormulaString(multiLine(7L), "VS_DS"));
        assertEquals("VS_DM_V_EB(\"EB01\"," + tail + ")", dataSet.createVSDMFormulaString(multiLine(3L), "VS_DM_V_EB"));
        assertThrows(KDBizException.class, () -> dataSet.createVSDMFormulaString(multiLine(99L), "VS_DM_V_EB"));
    }

    private static kd.bos.dataentity.entity.DynamicObject multiLine(long sourceId) {
        // The trailing comma of this expression is dropped in the formula text.
        return row("datasrcid", sourceId, "expression", "ENT.E1,ACCT.A1,", "value", "FMONEY", "groupby", "ENT", "asc", "1", "top", "5");
    }

    @Test
    void singleFormulaTexts() {
        assertEquals("V_DS(\"NG01\",\"A.x,B.y\",\"amt\",\"1\",\"\")",
                dataSet.createVDMORVDSFormulaString(row("datasrcid", 7, "value", "amt"), "A.x,B.y", "V_DS", true));
        // Extension formulas put the extension model number second and quote every later field,
        // writing empty ones as "".
        assertEquals("V_DM_EX(\"NG01\",\"EXT01\",\"ENT.E1\",\"amount\",\"\",\"\",\"\",\"\")",
                dataSet.createVEXFormulaString(DataSrcTypeEnum.INTEGRATED_DATA_SOURCE, "V_DM_EX", row("datasrcid", 7, "extendsmodelnumber", "EXT01",
                        "expression", "ENT.E1", "value", "amount", "groupby", "", "orderby", "", "asc", "", "top", "")));
    }

    @Test
    void missingDimensionsGetDefaultMembers() {
        // Text after the first dot is the member, so 4010101.10 stays whole. An item without a dot
        // is skipped, and a repeated ENT keeps the later E2.
        assertEquals("{ACCT=4010101.10, ENT=E2}", dataSet.getDimMapByFormula("ACCT.4010101.10,ENT.E1,bad,ENT.E2").toString());
        // With defvalue "1", ACCT, FY, PD and PRO are appended after ENT.E1 with their defaults,
        // while AuditTrail is not added.
        assertEquals("V_DM_V(\"CM01S\",\"ENT.E1,ACCT.Account,FY.FY2024,PD.PDNone,PRO.EIRpt\",\"\",\"\")",
                dataSet.fillMissedParams(DataSrcTypeEnum.MERGE_MODEL, "V_DM_V(\"CM01S\",\"ENT.E1\",\"\",\"\")", row("datasrcid", 1, "defvalue", "1"), null));
        // Flag "1" gives PD's default member PDNone, flag "0" gives the dimension number Product,
        // and AT of model 1 gives "".
        assertEquals("PDNone", dataSet.getDefaultMemberNumber(0L, "1", "PD", "Product", "epm_dimension"));
        assertEquals("Product", dataSet.getDefaultMemberNumber(0L, "0", "PD", "Product", "epm_dimension"));
        assertEquals("", dataSet.getDefaultMemberNumber(1L, "0", "AT", "AuditTrail", "bcm_dimension"));
    }

    @Test
    void everyMemberOfABracedListNeedsPermission() {
        asUser(1003);
        // User 1003 may see A1 but not A2, so one denied member inside the braces fails the whole
        // check.
        assertFalse(dataSet.checkPerm("V_DM_V(\"CM01S\",\"ENT.E1,ACCT.{A1;A2}\",\"\",\"\")", 1L));
        assertTrue(dataSet.checkPerm("V_DM_V(\"CM01S\",\"ENT.E1,ACCT.{A1}\",\"\",\"\")", 1L));
    }

    @Test
    void ebShortNumbers() {
        Tuple<Long, String, Map<String, String>> detail = dataSet.getShortNumbers(DataSrcTypeEnum.EB_MODEL, 3L, "1", "BD01");
        assertEquals("epm_dimension", detail.p2);
        // With "1" the value joins several fields with semicolons; otherwise it is only the
        // dimension number.
        assertEquals("Entity;组织;Entity;", detail.p3.get("ENT"));
        assertEquals("Account", dataSet.getShortNumbers(DataSrcTypeEnum.EB_MODEL, 3L, "", "BD01").p3.get("ACCT"));
    }
}
