/*
 * Declares the disclosure configuration parameters, each with a code, a localized name and
 * description, a parameter type and a default value. The name and description are loaded through
 * MultiLangEnumBridge on every getter call rather than stored as text. getByNumber finds a
 * parameter by its code and getList collects the parameters of one type in declaration order.
 */
package kd.fi.bcm.business.disclosure.enums;

import java.util.ArrayList;
import java.util.List;

import kd.fi.bcm.common.enums.MultiLangEnumBridge;

public enum ConfigsettingEnum
{
    /**
     * FIDM01 defaults to "3" and FIDM03 to "0"; FIDM02 and FIDM04 default to an empty string. All
     * four use parameter type "0".
     */
    FIDM01("FIDM01",new MultiLangEnumBridge("文件编辑方式","ConfigsettingEnum_FIDM01","fi-bcm-business"),"0","3",new MultiLangEnumBridge("该参数可切换在线文档编辑方式，默认使用在线版本，也可选择其它对接方式，如果选择金山WPS在线版，还需要配置对应的对接配置。","ConfigsettingEnum_FIDM01_Desc","fi-bcm-business")),
    FIDM02("FIDM02",new MultiLangEnumBridge("金山WPS在线版对接配置","ConfigsettingEnum_FIDM02","fi-bcm-business"),"0","",new MultiLangEnumBridge("金山WPS在线版对接中授权参数及文档中台服务地址相关配置","ConfigsettingEnum_FIDM02_Desc","fi-bcm-business")),
    FIDM03("FIDM03",new MultiLangEnumBridge("披露GPT功能启用","ConfigsettingEnum_FIDM03","fi-bcm-business"),"0","0",new MultiLangEnumBridge("披露应用GPT功能总开关，启用后才能使用平台GPT功能。","ConfigsettingEnum_FIDM03_Desc","fi-bcm-business")),
    FIDM04("FIDM04",new MultiLangEnumBridge("GPT提示技能设置","ConfigsettingEnum_FIDM04","fi-bcm-business"),"0","",new MultiLangEnumBridge("披露应用GPT文本功能，请设置对应GPT提示编码。","ConfigsettingEnum_FIDM04_Desc","fi-bcm-business")),

    ;


    private final String number;
    private final MultiLangEnumBridge nameBridge;
    private final String paramType;
    private final String defaultVal;
    private final MultiLangEnumBridge descBridge;


    ConfigsettingEnum(String number, MultiLangEnumBridge nameBridge, String paramType, String defaultVal, MultiLangEnumBridge descBridge) {
        this.number = number;
        this.nameBridge = nameBridge;
        this.paramType = paramType;
        this.defaultVal = defaultVal;
        this.descBridge = descBridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return nameBridge.loadKDString();
    }

    public String getParamType() {
        return paramType;
    }

    public String getDefaultVal() {
        return defaultVal;
    }

    public String getDesc() {
        return descBridge.loadKDString();
    }

    /**
     * Only the argument is trimmed, and the comparison is case-sensitive. Any unmatched code
     * returns null, and a null argument throws NullPointerException at trim.
     */
    public static ConfigsettingEnum getByNumber(String number ){
        ConfigsettingEnum[] data = ConfigsettingEnum.values();
        for (ConfigsettingEnum value : data) {
            if (value.getNumber().equals(number.trim())) {
                return value;
            }
        }
        return null;
    }

    /**
     * Matching is exact, so a null or unknown type returns an empty list; with the constants
     * above, getList("0") returns all four.
     */
    public static List<ConfigsettingEnum> getList(String paramType){
        List<ConfigsettingEnum> list = new ArrayList<>(2);
        ConfigsettingEnum[] data = ConfigsettingEnum.values();
        for (ConfigsettingEnum value : data) {
            if (value.getParamType().equals(paramType)) {
                list.add(value);
            }
        }
        return list;
    }


}
