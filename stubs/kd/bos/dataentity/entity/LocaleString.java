// Stand-in for the platform's LocaleString: the store keeps one text a field. Not the platform's code.
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
