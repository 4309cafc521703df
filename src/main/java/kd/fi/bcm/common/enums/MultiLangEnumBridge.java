package kd.fi.bcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Keeps a text with its resource id, so an enum's name is loaded in the current language.
 */
public class MultiLangEnumBridge {

    private final String text;
    private final String resourceId;
    private final String system;

    public MultiLangEnumBridge(String text, String resourceId, String system) {
        this.text = text;
        this.resourceId = resourceId;
        this.system = system;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, system);
    }
}
