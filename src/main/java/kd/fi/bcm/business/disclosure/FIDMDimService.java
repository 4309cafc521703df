/*
 * Resolves which dimensions and extension fields a disclosure data source exposes, from a data
 * source type code and a model id. getShortNumbers turns the code into a model family through
 * DisModelTypeEnum.getModelType. It then reads dimensions from the cube's member cache for CM and
 * RPT, or from the EB service for a dataset, and returns the source model id, the dimension entity
 * name and an ordered map. getExtendsModel lists a model's extension models and getExtendsFields
 * reads the fields of one of them; both serve only merge, financial and current model sources and
 * throw for integrated data sources.
 */
package kd.fi.bcm.business.disclosure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.disclosure.enums.DataSrcTypeEnum;
import kd.fi.bcm.business.disclosure.enums.DisModelTypeEnum;
import kd.fi.bcm.business.faranalysis.model.EbDim;
import kd.fi.bcm.business.faranalysis.service.EbServiceHelper;
import kd.fi.bcm.common.Tuple;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.QFBuilder;

public class FIDMDimService {

    private static final Log log = LogFactory.getLog(FIDMDimService.class);

    // 检查数据源类型为模型且模型是否为自己的
    public static boolean checkIsSelfDataSource(DynamicObject isNgmodel)
    {
        // True only when the record's datasource equals the current request's account id and its
        // usertype is "1"; a null datasource or usertype simply yields false.
        String accountId = RequestContext.get().getAccountId();
        String userType = isNgmodel.getString("usertype");
        String dataSource = isNgmodel.getString("datasource");
        return accountId.equals(dataSource) && "1".equals(userType);
    }


    public Tuple<Long,String,Map<String,String>> getShortNumbers(String modelSourceType,
           String datasrctype ,Long modelId , String  isdetail )
    {
        // Passes an empty dataset number, which only the EB branch forwards to the EB service.
        return  getShortNumbers(datasrctype,modelId,isdetail,"");
    }


    public Tuple<Long,String,Map<String,String>> getShortNumbers(String datasrctype , Long modelId,
             String  isdetail ,String datasetNumber)
    {
        // 按照顺序取后还原出来
        Map<String, String> shortNumber2Num = new LinkedHashMap<>(16);
        String entityname = "bcm_dimension";
        // Both defaults survive unless a branch changes them: EB sets the entity to
        // "epm_dimension" but leaves the id at 0, and only CM and RPT record modelId.
        Long sourceModelId = 0L;
        // 返回获取的字段为维度,并根据isdetail动态设定返回的key和value
        DataSrcTypeEnum srcType = DataSrcTypeEnum.getByType(datasrctype);
        // Unknown codes return the empty defaults here; codes "2" and "3" pass this check and
        // still throw a KDBizException inside getModelType.
        if (Objects.isNull(srcType)) {
            return new Tuple<>(sourceModelId, entityname, shortNumber2Num);
        }
        // For code "5" the family comes from the model record's modeltype, so modelId must point
        // at an existing model.
        DisModelTypeEnum modelType = DisModelTypeEnum.getModelType(datasrctype, modelId);
        switch (modelType) {
            case CM:
            case RPT: {
                String cube = MemberReader.findModelNumberById(modelId);
                if (Objects.equals("1", isdetail)) {
                    // 维度编码与名称
                    shortNumber2Num.putAll(MemberReader.getDimensionNumber2nameMap(cube));
                } else {
                    // key 维度短编码 value 维度number
                    shortNumber2Num.putAll(MemberReader.getDimensionShortNumber2NumberMap(cube));
                }
                sourceModelId = modelId;
                break;
            }
            case EB: {
                // The model number is read from the model record and the dimensions are filtered
                // by datasetNumber; an empty dataset number comes from the four-argument overload.
                List<EbDim> dim = EbServiceHelper.getDim(DMDataReader.getModel(modelId).getString("number"), datasetNumber);
                dim.forEach(ebDim -> {
                    if (Objects.equals("1", isdetail)) {
                        // The detail value packs three parts with a trailing separator; number A,
                        // name B and id 7 give "A;B;7;". A repeated short number keeps the last
                        // dimension put.
                        shortNumber2Num.put(ebDim.getShortNumber(), ebDim.getNumber() + ";" + ebDim.getName() + ";" + ebDim.getId() + ";");
                    } else {
                        shortNumber2Num.put(ebDim.getShortNumber(), ebDim.getNumber());
                    }
                });
                entityname = "epm_dimension";
                break;
            }
            default: {
                break;
            }
        }

        return new Tuple<>(sourceModelId, entityname, shortNumber2Num);
    }

    /**
     * Ids are unboxed in the zero check, so a null modelId or extendsmodelid throws
     * NullPointerException. Only the zero-id return hands back the ordered LinkedHashMap; the
     * model branches return the map built by Collectors.toMap.
     */
    public Map<String, String> getExtendsFields(String dataSrcType, Long modelId, Long extendsmodelid, String isdetail) {
        Map<String,String> data = new LinkedHashMap<>(8);
        // 判断附属模型编号 和模型的关联关系
        if (modelId == 0L || extendsmodelid == 0L) {
            return data;
        }
        // 处理合并体系
        if (DataSrcTypeEnum.MERGE_MODEL.getType().equals(dataSrcType) ||
                DataSrcTypeEnum.RPT_MODEL.getType().equals(dataSrcType) ||
                DataSrcTypeEnum.CURRENT_MODEL.getType().equals(dataSrcType) ) {
            // The query filters on the extension model id alone; modelId only serves the zero
            // check above.
            QFBuilder qb = new QFBuilder("extmodelid", "=",extendsmodelid);
            Map<Object, DynamicObject> extmodelfield = BusinessDataServiceHelper.loadFromCache("bcm_extmodelfield", "id,extfield.id,extfield.datatype,extfield.number,extfield.name", qb.toArray());
            Collection<DynamicObject> values = extmodelfield.values();
            // 拼接返回 number datatype
            if (Objects.equals("1", isdetail)) {
                // Collectors.toMap throws IllegalStateException when two rows share an
                // extfield.number, and a null value would throw as well.
                return values.stream().collect(Collectors.toMap(s -> s.getString("extfield.number"), s -> {
                    // The localized name is preferred and the raw string is the fallback; name
                    // "Amount" with datatype X gives "Amount;X".
                    if (Objects.nonNull(s.getLocaleString("extfield.name")) && Objects.nonNull(s.getLocaleString("extfield.name").getLocaleValue())) {
                        return s.getLocaleString("extfield.name").getLocaleValue() + ";" + s.getString("extfield.datatype") ;
                    }
                    return s.getString("extfield.name") + ";" + s.getString("extfield.datatype") ;
                }));
            }
            return values.stream().collect(Collectors.toMap(s -> s.getString("extfield.number"), s ->{
                if (Objects.nonNull(s.getLocaleString("extfield.name")) && Objects.nonNull(s.getLocaleString("extfield.name").getLocaleValue())) {
                    return s.getLocaleString("extfield.name").getLocaleValue();
                }
                return s.getString("extfield.name");
            }));
        }
        // 处理集成方案的集成成员数据源附加模型字段--属性
        if ( DataSrcTypeEnum.INTEGRATED_DATA_SOURCE.getType().equals(dataSrcType)) {
            // Integrated data sources stop the call with a business exception instead of returning
            // an empty map.
            throw new KDBizException("INTEGRATION_SCHEME/INTEGRATED_DATA_SOURCE NOT IMPLEMENTS");
        }

        // 暂不处理系统模型
        // Scheme, component and EB sources fall through to the empty map.
        return data;
    }

    /**
     * Converts query rows into (number, name, id) tuples in row order; a null collection gives an
     * empty list.
     */
    private List<Tuple<String,String,String>> dynamicObjects2Tuple(DynamicObjectCollection array)
    {
        List<Tuple<String, String, String>> data = new ArrayList<>(8);
        if (Objects.isNull(array)) {
            return data;
        }
        for (DynamicObject one : array) {
            Tuple<String, String, String> s = new Tuple<>(one.getString("number"), one.getString("name"), one.getString("id"));
            data.add(s);
        }
        return data;
     }


    // 根据数据源关联模型信息,获取附属模型列表
    public List<Tuple<String,String,String>> getExtendsModel(String dataSrcType, Long modelId) {
        // Zero ids, unmatched codes and a null code all end with this empty list; a null modelId
        // throws NullPointerException at the unboxing check.
        List<Tuple<String, String, String>> data = new ArrayList<>(8);
        // 判断附属模型编号 和模型的关联关系
        if (modelId == 0L) {
            return data;
        }
        // 只能是模型才可以走
        if (DataSrcTypeEnum.MERGE_MODEL.getType().equals(dataSrcType) ||
                DataSrcTypeEnum.RPT_MODEL.getType().equals(dataSrcType)||
                DataSrcTypeEnum.CURRENT_MODEL.getType().equals(dataSrcType)) {
            // 根据模型id 计算附加模型
            QFilter qFilter = new QFilter("model", "=", modelId);
            // 过滤掉 extendsgroup.grouptype 为 3 的
            qFilter.and(new QFilter("extendsgroup.grouptype","!=","3"));
            // Rows come back sorted by number, and that order carries through to the tuple list.
            DynamicObjectCollection array = QueryServiceHelper.query("bcm_extendsmodel", "id,name,number", qFilter.toArray(),"number");
            return  dynamicObjects2Tuple(array);
        }

        // 处理集成方案的集成成员数据源附加模型
        if ( DataSrcTypeEnum.INTEGRATED_DATA_SOURCE.getType().equals(dataSrcType)) {
            // As in getExtendsFields, integrated data sources throw rather than return an empty
            // list.
            throw new KDBizException("INTEGRATION_SCHEME/INTEGRATED_DATA_SOURCE NOT IMPLEMENTS");
        }

        return data;
    }




}
