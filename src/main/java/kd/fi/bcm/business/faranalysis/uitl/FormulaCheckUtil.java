/*
 * Checks data-fetch formula strings for a dimension named twice in their dimension argument, and
 * lists dimension short numbers for an extended model. checkDimRepeat first uses getParamIndex to
 * recognise the formula by its function-name prefix and find which quoted argument holds the
 * dimensions. getParamIndexExp then collects the quoted arguments in order, and
 * checkDimRepeatExpression compares the dimension prefixes within that argument. getExtendsDims
 * stands apart from the formula checks and starts from a fixed set of seven short numbers.
 */
package kd.fi.bcm.business.faranalysis.uitl;

import com.google.common.collect.Sets;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.extdata.model.DimFieldEntry;
import kd.fi.bcm.business.extdata.model.ExtendsModel;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * description: 公式校验工具类
 */
public class FormulaCheckUtil {
    public static final String V_DM_V = "V_DM_V";
    public static final String VS_DM_V = "VS_DM_V";
    public static final String V_DM_EX = "V_DM_EX";
    public static final String VS_DM_EX = "VS_DM_EX";
    public static final String V_DS_EX = "V_DS_EX";
    public static final String VS_DS_EX = "VS_DS_EX";

    public static final String VS_DM_V_EB = "VS_DM_V_EB";
    public static final String V_DM_V_EB = "V_DM_V_EB";

    /**
     * Short numbers of the seven dimensions that every result of getExtendsDims contains.
     */
    private static final Set<String> extendsDims = Sets.newHashSet(DimTypesEnum.SCENARIO.getShortNumber(),DimTypesEnum.YEAR.getShortNumber(),
            DimTypesEnum.PERIOD.getShortNumber(),DimTypesEnum.ENTITY.getShortNumber(),DimTypesEnum.CURRENCY.getShortNumber(),DimTypesEnum.PROCESS.getShortNumber(),DimTypesEnum.AUDITTRIAL.getShortNumber());
    public static void checkDimRepeat(String formula,String varNumber) {
        List<String> formulaPartList = new LinkedList<>();
        Pair<Integer, Integer> pair = getParamIndex(formula);
        if(pair.p2==-1){
            //不是可识别的取数公式，直接退出
            return;
        }
        getParamIndexExp(formula,formulaPartList);
        // Having too few quoted arguments for the expected position raises an error instead of
        // passing. For example, V_DM_V with only one quoted argument fails because index 1 does
        // not exist.
        if (formulaPartList.size() <= pair.p2) {
            throw new KDBizException(String.format(ResManager.loadKDString("公式%s缺少维度参数，请修改数据集设置。", "FormulaCheckUtil_1", "fi-bcm-business"), formula));
        }
        checkDimRepeatExpression(formulaPartList.get(pair.p2),varNumber);
    }


    public static void checkDimRepeatExpression(String expression, String varNumber) {
        if(StringUtils.isEmpty(expression)){
            return;
        }
        String[] dims = expression.split(",");
        Set<String> dimSet = Sets.newHashSetWithExpectedSize(dims.length);
        for (String dim : dims) {
            // Each comma-separated entry is trimmed, and its text before the first dot is taken as
            // the dimension; entries without a dot are ignored. For example, "Entity.E01,
            // Entity.E02" gives Entity twice and throws on the second entry.
            int dotIndex = dim.trim().indexOf('.');
            if(dotIndex == -1){
                continue;
            }
            String dimStr = dim.trim().substring(0, dotIndex);
            if (!dimSet.add(dimStr)) {
                // The message shows the untrimmed entry, wrapped in the variable number when one
                // is given.
                String varValue = StringUtils.isEmpty(varNumber)? dim : varNumber+"("+dim+")";
                throw new KDBizException(String.format(ResManager.loadKDString("%s与维度变量重复，请修改数据集设置。", "DataSetTurnFormulaUtil_5", "fi-bcm-business"),varValue));
            }

        }
    }

    /**
     * 获取所有维度（包括扩展模型中的维度字段）
     * @param extendId 扩展模型id
     * @return 维度简码集合
     */
    public static Set<String> getExtendsDims(Long extendId) {
        // Copies the static set so that adding extended dimensions never alters it.
        Set<String> returnSet = Sets.newHashSet(extendsDims);
        ExtendsModel extendsModel = new ExtendsModel().getExtendsModel(extendId);
        List<DimFieldEntry> dimFieldEntry = extendsModel.getDimFieldEntry();
        if(CollectionUtils.isEmpty(dimFieldEntry)){
            return returnSet;
        }
        for (DimFieldEntry fieldEntry : dimFieldEntry) {
            DynamicObject dim = MemberReader.getDimensionDynById(fieldEntry.getDimension().getId());
            // Dimension field entries whose dimension is not found by MemberReader are skipped.
            if(Objects.isNull(dim)){
                continue;
            }
            returnSet.add(dim.getString("shortnumber"));
        }
        return returnSet;
    }


    public static void getParamIndexExp(String formula,List<String> formulaPartList) {
        // Matches each double-quoted run non-greedily, removes the quotes and appends the text to
        // the caller's list in order. Unquoted arguments are not counted.
        String regex ="\"([^\"]*?)\"";
        Pattern compiled = Pattern.compile(regex);
        Matcher matcher = compiled.matcher(formula);
        while (matcher.find()){
            formulaPartList.add(matcher.group().replaceAll("\"",""));
        }

    }


    public static Pair<Integer,Integer> getParamIndex(String formula){
        // Matching is case-insensitive through English upper-casing, and the opening parenthesis
        // must follow the name directly. The second value is the position of the dimension
        // argument among the quoted arguments, 1 or 2; -1 means the formula is not recognised.
        if (formula.toUpperCase(Locale.ENGLISH).startsWith(V_DM_V+"(") || formula.toUpperCase(Locale.ENGLISH).startsWith(VS_DM_V+"(")|| formula.toUpperCase(Locale.ENGLISH).startsWith(V_DM_V_EB+"(")|| formula.toUpperCase(Locale.ENGLISH).startsWith(VS_DM_V_EB+"(")) {
            //第二个值为公式中维度参数的下标
            return Pair.onePair(0,1);
        } else if (formula.toUpperCase(Locale.ENGLISH).startsWith(V_DM_EX+"(") || formula.toUpperCase(Locale.ENGLISH).startsWith(VS_DM_EX+"(")
                    || formula.toUpperCase(Locale.ENGLISH).startsWith(V_DS_EX+"(") || formula.toUpperCase(Locale.ENGLISH).startsWith(VS_DS_EX+"(")) {
            return Pair.onePair(0,2);
        }else {
            return Pair.onePair(0,-1);
        }
    }
}
