/*
 * Checks the lookups of the disclosure and dataset enums: by number, by type, and by source type
 * with model, plus the lists they give.
 */
package kd.fi.bcm.business.disclosure.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.StoreTest;
import kd.fi.bcm.business.faranalysis.enums.DataSetTypeEnum;

class EnumLookupTest extends StoreTest {

    @Test
    void configSettings() {
        // Surrounding spaces are trimmed before matching, and an unknown number gives null rather
        // than throwing.
        assertEquals(ConfigsettingEnum.FIDM02, ConfigsettingEnum.getByNumber(" FIDM02 "));
        assertNull(ConfigsettingEnum.getByNumber("FIDM09"));
        // List "0" holds four settings; list "3" holds none.
        assertEquals(4, ConfigsettingEnum.getList("0").size());
        assertTrue(ConfigsettingEnum.getList("3").isEmpty());
        assertEquals("披露GPT功能启用", ConfigsettingEnum.FIDM03.getName());
        assertEquals("披露应用GPT文本功能，请设置对应GPT提示编码。", ConfigsettingEnum.FIDM04.getDesc());
    }

    @Test
    void sourceModelAndDatasetTypes() {
        assertEquals(DataSrcTypeEnum.EB_MODEL, DataSrcTypeEnum.getByType("7"));
        // DataSrcTypeEnum gives null for a null type, while DataSetTypeEnum.getEnumByType throws
        // KDBizException for null further down.
        assertNull(DataSrcTypeEnum.getByType(null));
        // Source "4" maps to CM for model 0 and "5" maps to EB for model 3; sources "2" and "8"
        // throw.
        assertEquals(DisModelTypeEnum.CM, DisModelTypeEnum.getModelType("4", 0L));
        assertEquals(DisModelTypeEnum.EB, DisModelTypeEnum.getModelType("5", 3L));
        assertThrows(KDBizException.class, () -> DisModelTypeEnum.getModelType("2", 0L));
        assertThrows(KDBizException.class, () -> DisModelTypeEnum.getModelType("8", 0L));
        // Type "4" has no DisModelTypeEnum, so it throws.
        assertThrows(KDBizException.class, () -> DisModelTypeEnum.getEnumByType("4"));
        assertEquals(DataSetTypeEnum.MULTIPLE_VALUED, DataSetTypeEnum.getEnumByType("3"));
        assertThrows(KDBizException.class, () -> DataSetTypeEnum.getEnumByType(null));
        assertEquals(Arrays.asList("1", "2"), DataSetTypeEnum.getSingleEditTypes());
    }
}
