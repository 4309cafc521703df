/*
 * Checks the formula helpers: a dimension repeated in a formula's expression, where a function's
 * parameters start, splitting the quoted parameters, and the dimensions of an extension model.
 */
package kd.fi.bcm.business.faranalysis.uitl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.StoreTest;

class FormulaCheckUtilTest extends StoreTest {

    @Test
    void repeatedDimensionNamesTheVariable() {
        KDBizException e = assertThrows(KDBizException.class, () -> FormulaCheckUtil.checkDimRepeat(
                "V_DM_EX(\"CM01S\",\"EXT01\",\"ENT.E1,ACCT.A1,ENT.E2\",\"amount\")", "VAR1"));
        // With a variable name, the message shows it before the repeated item in brackets. Without
        // one, as below, the item stands alone and the dotless x is passed over.
        assertEquals("VAR1(ENT.E2)与维度变量重复，请修改数据集设置。", e.getMessage());
        e = assertThrows(KDBizException.class, () -> FormulaCheckUtil.checkDimRepeatExpression("ENT.E1,x,ENT.E2", ""));
        assertEquals("ENT.E2与维度变量重复，请修改数据集设置。", e.getMessage());
        FormulaCheckUtil.checkDimRepeat("V_DM_V(\"CM01S\",\"ENT.E1,ACCT.A1\",\"\",\"\")", "VAR1");
        // A repeat inside SUM does not throw.
        FormulaCheckUtil.checkDimRepeat("SUM(\"ENT.E1,ENT.E1\")", "VAR1");
    }

    @Test
    void paramIndexes() {
        // Function names match regardless of case. The EB function's expression is parameter 1,
        // V_DS_EX's is parameter 2, and a space before the bracket gives -1.
        assertEquals(1, FormulaCheckUtil.getParamIndex("vs_dm_v_eb(\"EB01\")").p2);
        assertEquals(2, FormulaCheckUtil.getParamIndex("V_DS_EX(\"NG01\")").p2);
        assertEquals(-1, FormulaCheckUtil.getParamIndex("V_DM_V (\"CM01S\")").p2);
        List<String> parts = new ArrayList<>();
        FormulaCheckUtil.getParamIndexExp("V_DM_V(\"M\",\"A.x,B.y\",\"\")", parts);
        // Quotes are stripped, commas inside a quoted parameter are kept, and an empty parameter
        // stays as "".
        assertEquals(Arrays.asList("M", "A.x,B.y", ""), parts);
    }

    @Test
    void extendsDimsAddTheExtensionModelsDimensionFields() {
        assertEquals(Sets.newHashSet("SCE", "FY", "PER", "ENT", "CUR", "PRO", "AT", "PD"), FormulaCheckUtil.getExtendsDims(31L));
        // Extension 31 gives eight short numbers and extension 33 gives seven.
        assertEquals(7, FormulaCheckUtil.getExtendsDims(33L).size());
    }
}
