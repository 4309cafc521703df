/*
 * Maps a dimension number to the entity that stores its members, with a prefix chosen by
 * application.
 */
package kd.fi.bcm.business.disclosure;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.fi.bcm.common.enums.DimTypesEnum;

public class DatasetServiceHelper {

    /**
     * Keyed by the ten system dimension numbers from DimTypesEnum; ImmutableMap's builder rejects
     * duplicate keys, so two constants sharing a number would fail class initialisation.
     */
    private static final Map<String, String> MEMBER_ENTITIES = new ImmutableMap.Builder<String, String>()
            .put(DimTypesEnum.ENTITY.getNumber(), "entitymembertree")
            .put(DimTypesEnum.ACCOUNT.getNumber(), "accountmembertree")
            .put(DimTypesEnum.SCENARIO.getNumber(), "scenemembertree")
            .put(DimTypesEnum.YEAR.getNumber(), "fymembertree")
            .put(DimTypesEnum.PERIOD.getNumber(), "periodmembertree")
            .put(DimTypesEnum.PROCESS.getNumber(), "processmembertree")
            .put(DimTypesEnum.CURRENCY.getNumber(), "currencymembertree")
            .put(DimTypesEnum.AUDITTRIAL.getNumber(), "audittrialmembertree")
            .put(DimTypesEnum.CHANGETYPE.getNumber(), "changetypemembertree")
            .put(DimTypesEnum.DATASORT.getNumber(), "datasortmembertree").build();

    /**
     * The entity that holds the dimension's members; user-defined dimensions share one. isBcm false
     * gives the EB (epm_) counterpart.
     */
    public static String getDimMembEntityNumByDimNum(String dimNumber, boolean isBcm) {
        // For example, ("Account", true) gives bcm_accountmembertree, while any number outside the
        // ten keys with isBcm false gives epm_userdefinedmembertree.
        return (isBcm ? "bcm_" : "epm_") + MEMBER_ENTITIES.getOrDefault(dimNumber, "userdefinedmembertree");
    }
}
