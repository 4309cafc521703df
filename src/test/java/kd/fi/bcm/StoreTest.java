/*
 * Base for tests that read the JSON store in the test resources. Before each test it sets the
 * kd.store, kd.accountId and kd.userId system properties, and its helpers switch the user or build
 * a row.
 */
package kd.fi.bcm;

import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Points the store at the test data, as user 1001 of account acct1.
 */
public abstract class StoreTest {

    @BeforeEach
    void useTestStore() throws Exception {
        System.setProperty("kd.store", Paths.get(StoreTest.class.getResource("/store.json").toURI()).toString());
        System.setProperty("kd.accountId", "acct1");
        asUser(1001);
    }

    protected static void asUser(long userId) {
        System.setProperty("kd.userId", String.valueOf(userId));
    }

    protected static DynamicObject row(Object... keysAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        // Arguments alternate key then value and keep that order. An odd count fails when reading
        // i + 1, and a key that is not a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new DynamicObject(data);
    }
}
