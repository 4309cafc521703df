/*
 * Checks the CM, RPT and EB model strategies on the test store: dimensions, default members,
 * dimension ids and names, admin models of the current user, and model lookup.
 */
package kd.fi.bcm.business.faranalysis.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.StoreTest;

class FarModelTest extends StoreTest {

    /**
     * Lists the number field of each row, in order, so rows compare as text.
     */
    private static String numbers(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getString("number")).collect(Collectors.toList()).toString();
    }

    @Test
    void cmModel() {
        FarCMModel cm = new FarCMModel();
        assertEquals("[Entity, Account, Year, Product, Process, AuditTrail]", numbers(cm.getAllDimByModelId(1L)));
        // Default members are looked up by short number, with no model id.
        assertEquals("MRpt", cm.getDimDefaultValue("SCE"));
        assertEquals("PDNone", cm.getDimDefaultValue("PD"));
        assertEquals(12L, cm.getDimId(1L, "Account"));
        assertEquals("产品", cm.getDimensionNumber2nameMap(1L, null).get("Product"));
        assertEquals("[CM01]", numbers(cm.getAdminModels()));
        assertTrue(cm.isAdmin(1L));
        assertEquals("CM01S", cm.getModel(1L).getString("shownumber"));
        // A missing model throws with this message.
        assertEquals("体系不存在", assertThrows(KDBizException.class, () -> cm.getModel(99L)).getMessage());
        // User 1002 is not an admin of model 1, unlike the default user 1001.
        asUser(1002);
        assertFalse(cm.isAdmin(1L));
    }

    @Test
    void rptModelLeavesOutProcessAuditTrailAndCmModels() {
        FarRPTModel rpt = new FarRPTModel();
        // Model 2 lists only Entity and Account.
        assertEquals("[Entity, Account]", numbers(rpt.getAllDimByModelId(2L)));
        // The RPT default for AT is ATTotal.
        assertEquals("ATTotal", rpt.getDimDefaultValue("AT"));
        assertEquals(22L, rpt.getDimId(2L, "Account"));
        assertEquals("[RPT01]", numbers(rpt.getAdminModels()));
        assertTrue(rpt.isAdmin(2L));
        asUser(1002);
        // User 1002 administers no RPT model.
        assertTrue(rpt.getAdminModels().isEmpty());
        assertFalse(rpt.isAdmin(2L));
    }

    @Test
    void ebModel() {
        FarEBModel eb = new FarEBModel();
        assertEquals(72L, eb.getDimId(3L, "Account"));
        // With dataset BD01, the EB map stores the dimension number and name joined by a semicolon
        // under the short number.
        assertEquals("Version;版本", eb.getDimensionNumber2nameMap(3L, "BD01").get("VER"));
        // An unknown model gives an empty map rather than an exception.
        assertTrue(eb.getDimensionNumber2nameMap(99L, "BD01").isEmpty());
        assertEquals("[EB01]", numbers(eb.getAdminModels()));
        assertTrue(eb.isAdmin(3L));
        assertEquals("预算体系", eb.getModel(3L).getString("name"));
        asUser(1002);
        assertFalse(eb.isAdmin(3L));
    }
}
