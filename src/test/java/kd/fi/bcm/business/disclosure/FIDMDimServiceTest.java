/*
 * Checks FIDMDimService against the test store: whether a row's data source is a model of the
 * current account, the short-number maps and dimension table for each source type, and the
 * extension fields and extension models of a source.
 */
package kd.fi.bcm.business.disclosure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.StoreTest;
import kd.fi.bcm.common.Tuple;

class FIDMDimServiceTest extends StoreTest {

    private final FIDMDimService service = new FIDMDimService();

    @Test
    void selfDataSourceIsAModelOfTheCurrentAccount() {
        // Only usertype "1" with a datasource equal to acct1, the account StoreTest sets, counts
        // as self; another account or another usertype fails.
        assertTrue(FIDMDimService.checkIsSelfDataSource(row("usertype", "1", "datasource", "acct1")));
        assertFalse(FIDMDimService.checkIsSelfDataSource(row("usertype", "1", "datasource", "acct2")));
        assertFalse(FIDMDimService.checkIsSelfDataSource(row("usertype", "2", "datasource", "acct1")));
    }

    @Test
    void shortNumbersOfMergeFinancialAndCurrentModels() {
        Tuple<Long, String, Map<String, String>> merge = service.getShortNumbers("1", 1L, "", "");
        assertEquals(1L, merge.p1);
        assertEquals("bcm_dimension", merge.p2);
        // For type "1" and model 1 the map goes from short number to dimension number, in the
        // asserted order, and p2 names the bcm_dimension table.
        assertEquals("{ENT=Entity, ACCT=Account, FY=Year, PD=Product, PRO=Process, AT=AuditTrail}", merge.p3.toString());
        // With a String second argument and "1" last, the map goes from dimension number to name
        // instead, and for model 2 it holds four dimensions.
        assertEquals("{Entity=组织, Account=科目, Process=过程, AuditTrail=审计线索}", service.getShortNumbers("0", "6", 2L, "1").p3.toString());
        assertEquals("Process", service.getShortNumbers("5", 2L, "", "").p3.get("PRO"));
        // An unknown source type "9" gives 0 as p1 and an empty map.
        Tuple<Long, String, Map<String, String>> unknown = service.getShortNumbers("9", 1L, "", "");
        assertEquals(0L, unknown.p1);
        assertTrue(unknown.p3.isEmpty());
    }

    @Test
    void shortNumbersOfAnEbDataset() {
        // EB source "7" with dataset BD01 reads epm_dimension and gives 0 as p1, even for model 3.
        Tuple<Long, String, Map<String, String>> eb = service.getShortNumbers("7", 3L, "", "BD01");
        assertEquals(0L, eb.p1);
        assertEquals("epm_dimension", eb.p2);
        assertEquals("{ENT=Entity, ACCT=Account, VER=Version}", eb.p3.toString());
        // With "1" as the third argument, each value becomes a semicolon-joined string that starts
        // with the dimension number and name.
        assertEquals("Version;版本;73;", service.getShortNumbers("7", 3L, "1", "BD01").p3.get("VER"));
    }

    @Test
    void extendsFieldsOfModelSources() {
        // Fields of model 1's extension 31, from field number to name.
        Map<String, String> fields = service.getExtendsFields("1", 1L, 31L, "");
        assertEquals("金额", fields.get("amount"));
        assertEquals("备注", fields.get("memo"));
        // For type "5" with "1" last, the name of amount gets ";1" appended.
        assertEquals("金额;1", service.getExtendsFields("5", 1L, 31L, "1").get("amount"));
        // Model 0 and EB type "7" give empty maps, while type "3" throws KDBizException.
        assertTrue(service.getExtendsFields("1", 0L, 31L, "").isEmpty());
        assertTrue(service.getExtendsFields("7", 3L, 31L, "").isEmpty());
        assertThrows(KDBizException.class, () -> service.getExtendsFields("3", 1L, 31L, ""));
    }

    @Test
    void extendsModelsByNumberWithoutGroupTypeThree() {
        // Extension models of type "6" in model 1 come as number, name and id, with the id as a
        // String; type "3" throws.
        List<Tuple<String, String, String>> models = service.getExtendsModel("6", 1L);
        assertEquals("[AEXT, EXT01]", models.stream().map(model -> model.p1).collect(Collectors.toList()).toString());
        assertEquals("附表", models.get(1).p2);
        assertEquals("31", models.get(1).p3);
        assertThrows(KDBizException.class, () -> service.getExtendsModel("3", 1L));
    }
}
