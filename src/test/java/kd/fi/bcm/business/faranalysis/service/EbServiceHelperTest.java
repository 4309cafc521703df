/*
 * Checks EbServiceHelper against the EB data in the test store: formula results grouped, sorted
 * and cut; dataset, dimension and member lookups; and turning member expressions into batch
 * requests.
 */
package kd.fi.bcm.business.faranalysis.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.StoreTest;
import kd.fi.bcm.business.faranalysis.model.EbBatchMember;
import kd.fi.bcm.common.enums.RangeEnum;

class EbServiceHelperTest extends StoreTest {

    @Test
    void rowsGroupedSortedAndCut() {
        // Grouped by ENT, E1 would total 100 + 8 = 108 and E2 40. After the sort and the top of 1
        // only E2 remains, and a grouped row keeps just the group and value columns.
        assertEquals("[{Entity=E2;华南, FMONEY=40}]", EbServiceHelper.getReslut("BD01",
                "VS_DM_V_EB(\"EB01\",\"ENT.{E1;E2},ACCT.4010101\",\"FMONEY\",\"ENT\",\"ENT\",\"2\",\"1\")", false).toString());
        // Without grouping every cell comes back, with E1 before E2 though E2 is asked first. A
        // top of "0" cuts nothing, and members show as number;name.
        assertEquals("[{Entity=E1;华东, Account=4010101;收入, Version=V1, FMONEY=100}, {Entity=E1;华东, Account=4010101;收入, Version=V1, FMONEY=8}, "
                + "{Entity=E2;华南, Account=4010101;收入, Version=V1, FMONEY=40}]", EbServiceHelper.getReslut("BD01",
                "VS_DM_V_EB(\"EB01\",\"ENT.{E2;E1},ACCT.4010101\",\"FMONEY\",\"\",\"ENT\",\"1\",\"0\")", false).toString());
    }

    @Test
    void lookups() {
        assertEquals("[BD01, BD02]", EbServiceHelper.getDataset("EB01").stream().map(d -> d.getNumber()).collect(Collectors.toList()).toString());
        assertEquals("VER", EbServiceHelper.getDim("EB01", "BD01").get(2).getShortNumber());
        // An unknown dataset raises KDBizException with this message.
        assertEquals("获取预算维度异常", assertThrows(KDBizException.class, () -> EbServiceHelper.getDim("EB01", "BD09")).getMessage());
        // Range 20 gives the children of E1, so the first name is a child's, not E1's own.
        assertEquals("上海", EbServiceHelper.getMember("EB01", "BD01", "Entity", "E1", RangeEnum.VALUE_20).get(0).getName());
        assertEquals(2, EbServiceHelper.getMember("EB01", "BD01", "Account", "BD01", RangeEnum.VALUE_10).size());
        // Model id 3 maps to EB01; an unknown id throws.
        assertEquals("EB01", EbServiceHelper.getModelNumber(3L));
        assertThrows(KDBizException.class, () -> EbServiceHelper.getModelNumber(99L));
    }

    @Test
    void batchMembersAndMemberExpressions() {
        // Braces give one entry per member and a trailing .10 becomes range 10, which makes four
        // entries: ENT E1, ACCT 4010101, ACCT 4010109 and VER V1.x. A non-numeric suffix stays in
        // the member number.
        List<Map<String, String>> asked = EbServiceHelper.getMemberListByExpression("ENT.E1,ACCT.{4010101.10;4010109},VER.V1.x");
        assertEquals(ImmutableMap.of("dimNumber", "ACCT", "memberNumber", "4010101", "range", "10"), asked.get(1));
        assertEquals("V1.x", asked.get(3).get("memberNumber"));
        EbBatchMember members = EbServiceHelper.batchGetMembers("EB01", "BD01", asked);
        assertEquals("华东", members.getResult().get(0).get(0).getName());
        // 4010109 is not in the dataset, so its list is empty rather than an error.
        assertTrue(members.getResult().get(2).isEmpty());
        // An unknown dimension in a batch throws with the service's message.
        assertEquals("No dimension XX in the dataset", assertThrows(KDBizException.class, () -> EbServiceHelper.batchGetMembers("EB01", "BD01",
                Collections.singletonList(ImmutableMap.of("dimNumber", "XX", "memberNumber", "E1")))).getMessage());
        // Range 20 in an expression is rejected for budget datasets.
        assertEquals("预算数据集暂不支持范围。", assertThrows(KDBizException.class, () -> EbServiceHelper.getMemberListByExpression("ACCT.4010101.20")).getMessage());
    }
}
