/*
 * Turns dataset records into formula strings keyed by dataset id, fills missing dimension members
 * into those formulas, and checks a user's rights to the members a formula names. The two handler
 * methods pass each record to one of the string builders, which pick a table name by source type
 * and write a fixed run of quoted arguments. Before filling gaps, fillMissedParams asks
 * getShortNumbers for the source's dimensions and model id, then asks getDefaultMemberNumber for
 * each dimension the formula lacks. Implementers supply the formula map, the result computation
 * and the all-dimension set.
 */
package kd.fi.bcm.business.faranalysis.dataset;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.dimension.helper.QueryDimensionServiceHelper;
import kd.fi.bcm.business.disclosure.DMDataReader;
import kd.fi.bcm.business.disclosure.DatasetServiceHelper;
import kd.fi.bcm.business.disclosure.enums.DataSrcTypeEnum;
import kd.fi.bcm.business.disclosure.enums.DisModelTypeEnum;
import kd.fi.bcm.business.faranalysis.model.EbDim;
import kd.fi.bcm.business.faranalysis.service.EbServiceHelper;
import kd.fi.bcm.business.faranalysis.uitl.FormulaCheckUtil;
import kd.fi.bcm.business.formula.model.VDmFormula;
import kd.fi.bcm.business.permission.perm.PermissionService;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.Tuple;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.QFBuilder;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The string constants are the function names written at the start of each generated formula; the
 * builders compare them case-insensitively to choose the table name and the argument tail.
 */
public interface IDataSet {
	// 扩展
	String V_DS_EX = "V_DS_EX";
	// 多维模型整行、指标字典、维度字典
	String VS_DS_EX = "VS_DS_EX";

	String V_DM_V = "V_DM_V";

	String V_DM_V_EB = "V_DM_V_EB";

	String V_DM_EX = "V_DM_EX";

	String V_DS = "V_DS";
	// 多维模型整行、指标字典、维度字典
	String VS_DM_EX = "VS_DM_EX";
	// 多维模型单行、指标字典、维度字典
	String VS_DM_V = "VS_DM_V";
	// 多维模型单行、非多维模型
	String VS_DS = "VS_DS";
	// 多维模型单行 帐簿模型
	String VS_DM_V_EB = "VS_DM_V_EB";

	// 指标map
	Map<Long, String> getFormulaMap();

	// 根据数据源区分处理
	default Map<Long, String> modelHandler(List<DynamicObject> dys) {
		// Results are keyed by dataset.id, so when two records share a dataset id only the last
		// one's formula is kept.
		Map<Long, String> returnMap = Maps.newHashMapWithExpectedSize(dys.size());

		dys.forEach(dyn -> {
			Long extendsId = dyn.getLong("extendsmodelid");
			DataSrcTypeEnum type = DataSrcTypeEnum.getByType(dyn.getString("datasrctype"));
			// A record with a valid extension model id becomes a V_DM_EX formula; any other
			// becomes V_DM_V, which throws a KDException if datasrcid is null.
			if (LongUtil.isvalidLong(extendsId)) {
				returnMap.put(dyn.getLong("dataset.id"), createVEXFormulaString(type,V_DM_EX, dyn));
			} else {
				returnMap.put(dyn.getLong("dataset.id"),
						createVDMORVDSFormulaString(dyn, dyn.getString("expression"), V_DM_V,true));
			}

		});

		return returnMap;
	};
	
	
	// 根据数据源区分处理
	default Map<Long, String> ebModelHandler(List<DynamicObject> dys) {
		Map<Long, String> returnMap = Maps.newHashMapWithExpectedSize(dys.size());

		// Every record becomes a V_DM_V_EB formula, whatever its extension model id.
		dys.forEach(dyn -> {
			returnMap.put(dyn.getLong("dataset.id"),
				createEBFormulaString(dyn, dyn.getString("expression"), V_DM_V_EB));
		});

		return returnMap;
	};

	/**
	 * 三表指标字典，指标字典
	 * 
	 * @param type    数据源类型
	 * @param formula 公式类型
	 * @param dyn     数据集
	 */
	default String createVEXFormulaString(DataSrcTypeEnum type,String formula, DynamicObject dyn) {
		String shownumber = "";

		// The four model types take the model's short number from MemberReader; every other source
		// type is read as a non-multidimensional source and uses its connect tag. A null type
		// throws NullPointerException here, since an enum switch dereferences its value.
		switch (type) {
		// 模型
		case RPT_MODEL:
		case CURRENT_MODEL:
		case MERGE_MODEL:
		case COMPONENT:
			shownumber = MemberReader.findModelSNumberById(dyn.getLong("datasrcid"));
			break;
		// 非多维数据集
		default:
			Long ngModelID = dyn.getLong("datasrcid");
			shownumber = findConnectTagById(ngModelID);
			break;

		}

		// All eight arguments are always quoted, for example
		// V_DM_EX("M1","E1","expr","v","g","o","a","5"); a null field is written as the text null,
		// because StringBuilder appends null that way.
		StringBuilder sb = new StringBuilder();
		sb.append(formula);
		sb.append("(\"");
		sb.append(shownumber);
		sb.append("\",\"");
		// 扩展模型
		sb.append(dyn.getString("extendsmodelnumber"));
		sb.append("\",\"");
		// 表达式
		sb.append(dyn.getString("expression"));
		sb.append("\",\"");

		// 取值,分页等
		sb.append(dyn.getString("value"));
		sb.append("\",\"");

		// 分组字段
		sb.append(dyn.getString("groupby"));
		sb.append("\",\"");

		// 排序字段
		sb.append(dyn.getString("orderby"));
		sb.append("\",\"");

		// 排序方式
		sb.append(dyn.getString("asc"));
		sb.append("\",\"");

		// 取前多少
		sb.append(dyn.getString("top"));
		sb.append("\")");

		return sb.toString();
	}

	/**
	 * 多维模型公式录入,拼接多行取数公式
	 * 
	 * @param multiLineDyn 多维整行或字典数据集
	 * @param formulaType  公式类型
	 */
	default String createVSDMFormulaString(DynamicObject multiLineDyn, String formulaType) {
		// formulaName stays null for an unlisted formula type, or when the V_DM_V record has no
		// datasrcid, and is then written as null.
		String formulaName = null;
		if (VS_DM_V.equalsIgnoreCase(formulaType)) {
			Long bcmModelId = multiLineDyn.getLong("datasrcid");
			if (bcmModelId != null) {
				// Any failure while resolving the model number is turned into a KDBizException
				// saying the data source is missing or deleted.
				try {
					formulaName = MemberReader.findModelSNumberById(bcmModelId);
				} catch (Exception ex) {
					throw new KDBizException(ResManager.loadKDString("数据源不存在或已被删除,请检查数据源。",
							"DataSetTurnFormulaUtil_4", "fi-bcm-business"));
				}

			}
		} else if (VS_DS.equalsIgnoreCase(formulaType)) {
			Long ngModelID = multiLineDyn.getLong("datasrcid");

			formulaName = findConnectTagById(ngModelID);
		}else if (VS_DM_V_EB.equalsIgnoreCase(formulaType)) {
			formulaName = EbServiceHelper.getModelNumber(multiLineDyn.getLong("datasrcid"));
		}
		String expression = multiLineDyn.getString("expression"); // 公式
		String queryField = multiLineDyn.getString("value"); // 取值
		String groupBy = multiLineDyn.getString("groupby"); // 分组
		String orderBy = multiLineDyn.getString("orderby"); // 跟排序相关
		String asc = multiLineDyn.getString("asc"); // 升序降序
		String top = multiLineDyn.getString("top"); // 取前N条

		// Splitting on commas and joining them again gives back the same text, except that
		// String.split drops trailing empty parts: "A.x,B.y," becomes "A.x,B.y". A null expression
		// throws NullPointerException.
		String[] expressionList = expression.split("\\,");

		StringBuilder sb = new StringBuilder();
		sb.append(formulaType);
		sb.append("(\"");
		// 表名
		sb.append(formulaName);
		sb.append("\"");

		// 公式
		sb.append(",\"");
		sb.append(StringUtils.join(expressionList, ","));
		sb.append("\"");
		// 取值
		if (queryField != null) {
			sb.append(",\"");
			sb.append(queryField);
			sb.append("\"");
		} else {
			sb.append(",");
		}

		// 分组
		if (groupBy != null) {
			sb.append(",\"");
			sb.append(groupBy);
			sb.append("\"");
		} else {
			sb.append(",");
		}

		// 排序
		if (orderBy != null) {
			sb.append(",\"");
			sb.append(orderBy);
			sb.append("\"");
		} else {
			sb.append(",");
		}
		// 升序降序
		if (asc != null) {
			sb.append(",\"");
			sb.append(asc);
			sb.append("\"");
		} else {
			sb.append(",");
		}

		// 取前N条
		if (!Objects.isNull(top)) {
			sb.append(",\"");
			sb.append(top);
			sb.append("\"");
		}

		// VS_DS formulas get one extra quoted "1" argument after the others.
		if (VS_DS.equalsIgnoreCase(formulaType)) {
			sb.append(",\"");
			sb.append("1");
			sb.append("\"");
		}

		sb.append(")");

		return sb.toString();
	}

	/**
	 * The table name is the number of the model loaded by DMDataReader. The tail is always two
	 * empty quoted arguments: expression "A.x" on model "M" gives V_DM_V_EB("M","A.x","","").
	 */
	default String createEBFormulaString(DynamicObject singleDyn, String expression, String formulaType) {
		Long modelId = singleDyn.getLong("datasrcid");
		// The table name comes from the loaded model's number.
		DynamicObject model = DMDataReader.getModel(modelId);
		StringBuilder sb = new StringBuilder();
		// 公式类型
		sb.append(formulaType);
		sb.append("(\"");

		// 表名
		sb.append(model.getString("number"));
		sb.append("\"");
		
		// 公式
		sb.append(",\"");
		String[] expressionList = expression.split("\\,");

		sb.append(StringUtils.join(expressionList, ","));
		
		sb.append("\",\"");
		sb.append("\",\"");
		sb.append("\")");

		return sb.toString();
	}

	/**
	 * V_DM_V gives V_DM_V("M","A.x","","") with the model short number as table. V_DS gives
	 * V_DS("tag","A.x","v","1","") with the connect tag as table and the record's value field as
	 * third argument.
	 */
	default String createVDMORVDSFormulaString(DynamicObject singleDyn, String expression, String formulaType, boolean isWithName) {
		String formulaName = null;
		if (V_DM_V.equalsIgnoreCase(formulaType)) {
			Long bcmModelId = singleDyn.getLong("datasrcid");
			if (bcmModelId == null) {
				throw new KDException(BosErrorCode.fulltextException,
						ResManager.loadKDString("根据体系id找不到体系名称。",
								"DataSetTurnFormulaUtil_1", "fi-bcm-business"));
			}
			formulaName = MemberReader.findModelSNumberById(bcmModelId);
		} else if (V_DS.equalsIgnoreCase(formulaType)) {
			Long ngModelID = singleDyn.getLong("datasrcid");
			formulaName = findConnectTagById(ngModelID);
		}
		
		StringBuilder sb = new StringBuilder();
		// 公式类型
		sb.append(formulaType);
		sb.append("(\"");

		// 表名
		sb.append(formulaName);
		sb.append("\"");
		
		// 公式
		sb.append(",\"");
		String[] expressionList = expression.split("\\,");

		sb.append(StringUtils.join(expressionList, ","));
		
		if (V_DM_V.equalsIgnoreCase(formulaType)) {
			sb.append("\",\"");
			sb.append("\",\"");
			sb.append("\")");
		} else if (V_DS.equalsIgnoreCase(formulaType)) {
			sb.append("\",\"");
			// 取值
			sb.append(singleDyn.getString("value"));
			sb.append("\",\"");

			sb.append("1");
			sb.append("\",\"");
			sb.append("\")");
		}
		return sb.toString();
	}

	/**
	 * 根据多维模型id查询连接标识
	 * 
	 * @param id 多维Id
	 * @return connecttag
	 */
	default String findConnectTagById(Object id) {
		// Reads only the connecttag column of the bcm_isngmodel row whose id matches.
		QFilter idFilter = new QFilter("id", "=", id);
		DynamicObject dyna = QueryServiceHelper.queryOne("bcm_isngmodel", "connecttag", new QFilter[] { idFilter });

		return dyna.getString("connecttag");
	}

	/**
	 * 根据公式里面拿到维度成员字典
	 * 
	 * @param formulatext 指标公式
	 */
	default Map<String, String> getDimMapByFormula(String formulatext) {
		// A LinkedHashMap keeps dimensions in formula order. A repeated dimension overwrites its
		// earlier member, and items that do not split into exactly two parts are skipped.
		Map<String, String> formulaDim2member = new LinkedHashMap<>(16);
		String[] dim2MemArr = formulatext.split(",");
		try {
			for (String item : dim2MemArr) {
				String[] splitArr = VDmFormula.splitDimAndMemb(item);
				if (splitArr.length == 2) {
					formulaDim2member.put(splitArr[0], splitArr[1]);
				}
			}
		} catch (Exception e) {
			// Any exception from splitting discards everything parsed so far. The caller then sees
			// no existing dimensions and treats every source dimension as missing.
			return new HashMap<>(0);
		}
		return formulaDim2member;
	}

	/**
	 * 
	 * 根据数据源类型获取该数据源维度缺失，并填充缺少维度的公共成员
	 * 
	 * @param sourceType  数据源类型
	 * @param expression  指标公式
	 * @param dyn         数据实体
	 * @param datasetNum  数据集编码
	 * @return String
	 */
	default String fillMissedParams(DataSrcTypeEnum sourceType, String expression, DynamicObject dyn,String datasetNum) {
		// 将指标公式根据 V_DM_V分割成如下两部分：
		// bcm_salaryitem_report,BUDGETSCHEME.ACTUALVERSION,PERIOD.FY23,MD.ME1,STATUS.24_B,RPTITEM.SalaryItem00,CURRRATE.CYRATE1,TRANSITEM.1000,DATATYPE.BEGBALANCE,ORG.ORG001,AUDITTRIAL.1,BASECURRENCY.CNY
		// 0-前面一段(固定不变的，非指标，也非维度固定公式)，1-指标 ，剩下的就是维度与成员
		List<String> formulaPartList = Lists.newArrayList();
		// getParamIndexExp fills formulaPartList with the formula's argument texts. Part 1 holds
		// the dimension list for plain formulas; a V_DM_EX formula has the extension model first,
		// so its list is part 2.
		FormulaCheckUtil.getParamIndexExp(expression, formulaPartList);
		// V_DM_EX(分组, 扩展模型, 表达式, 取值, 分组, 排序, 排序方式, 取前)，需要单独对表达式处理
		Integer index = 1;
		Set<String> extendsDims = Sets.newHashSetWithExpectedSize(16);
		if (expression.startsWith(IDataSet.V_DM_EX)) {
			index = 2;
			// For extension formulas, only the extension model's dimensions may be filled in.
			extendsDims = FormulaCheckUtil.getExtendsDims(dyn.getLong("extendsmodelid"));
		}
		String ex = formulaPartList.get(index);
		// 根据指标里面的维度成员获取维度与成员映射结构，简称公式维度
		Map<String, String> formulaDim2member = this.getDimMapByFormula(ex);
		// 获取公式里面已经存在维度,结构为：{BUDGETSCHEME=ACTUALVERSION, PERIOD=FY21, ENTITY=E24, RPTITEM=SalaryItem01, …}
		Set<String> dimKeys = formulaDim2member.keySet();
		// 根据数据源获取维度map及数据源的模型id
		Tuple<Long, String, Map<String,String>> result = this.getShortNumbers(sourceType, dyn.getLong("datasrcid"), "",datasetNum);
		// Key:维度简称，Value:真实维度编码
		Map<String,String> shortNumber2Num = result.p3;
		// 维度表实体，默认bcm_dimension，EB模型为epm_dimension
		String entityname = result.p2;
		// 模型id，未匹配到模型时为0
		Long sourceModelId = result.p1;
		// 是否需要更新指标公式
		boolean needChange = false;
		// 存放需要填充的维度成员
		StringBuilder sb = new StringBuilder();
		// A source dimension is filled only if the formula lacks it and either no extension set
		// applies or the set contains it. For example, with source dimensions PERIOD and ENTITY, a
		// formula holding PERIOD.FY23 and an existing ENTITYNone member, this adds
		// ",ENTITY.ENTITYNone".
		for (Map.Entry<String,String> num : shortNumber2Num.entrySet()) { 
			String shortnumber = num.getKey();
			if (!dimKeys.contains(shortnumber)) {
				if(!CollectionUtils.isNotEmpty(extendsDims) || extendsDims.contains(shortnumber) ) {
					String number=getDefaultMemberNumber(sourceModelId, dyn.getString("defvalue"), shortnumber, num.getValue(), entityname);
					// An empty default means no member was found, so that dimension is left out
					// and does not count as a change.
					if(kd.bos.util.StringUtils.isNotEmpty(number)) {
						sb.append(",").append(shortnumber).append(".").append(number);
						needChange = true;
					}
				}
			}
		}
		if(needChange) {
			// String.replace changes every occurrence of the original part's text in the
			// expression, not only the one at the chosen index.
			return expression.replace(formulaPartList.get(index), ex+sb);
		}else {
			return expression;
		}
	}

	/**
	 * 根据数据源及数据集 缺失维度获取通用维度成员
	 * 
	 * @param modelId    模型id
	 * @param defValue 缺省值方式：1-默认其他成员；0-默认“所有”(包括”其他成员“)；
	 * @param shortnumber 维度编码(简化)
	 * @param dimnumber 真实维度编码
	 * @param entityname 维度表实体
	 * @return String    成员编码
	 */
	default String getDefaultMemberNumber(Long modelId, String defValue,String shortnumber,String dimnumber,String entityname) {
		// Model id 0 means getShortNumbers set no source model, which holds for EB sources too, so
		// no lookup is done. With defvalue "1" and short number ENTITY the result is "ENTITYNone";
		// otherwise it is the real dimension number.
		if (modelId.equals(0L)) {
			if ("1".equals(defValue)) {
				return shortnumber+"None";
			} else {
				return dimnumber;
			}
		}
		// The member table comes from the dimension number, and from whether the dimension entity
		// is a bcm one.
		String entity = DatasetServiceHelper.getDimMembEntityNumByDimNum(dimnumber, entityname.startsWith("bcm"));// 成员表根据维度取
		DynamicObject dim = QueryDimensionServiceHelper.getDMDimByNumber(dimnumber, modelId,entityname);// 维度number
		// With defvalue "1" the "<short>None" member is preferred and the dimension's root member
		// (parent 0) is the fallback. The other branch prefers the root and falls back to the None
		// member. Both return an empty string when neither exists.
		if ("1".equals(defValue)) {
			String number = shortnumber+"None";
			QFBuilder qfBuilder = new QFBuilder();
			// 实体
			qfBuilder.add("model.id", "=", modelId);
			// 成员数据
			qfBuilder.add("number", "=", number);
			// 成员所属维度
			qfBuilder.add("dimension", "=", dim.getLong("id"));
			if (QueryServiceHelper.exists(entity, qfBuilder.toArray())) {
				return number;
			} else {
				qfBuilder = new QFBuilder();
				// 实体
				qfBuilder.add("model.id", "=", modelId);
				// 成员所属维度
				qfBuilder.add("dimension", "=", dim.getLong("id"));
				// 父id等于0
				qfBuilder.add("parent", "=", 0L);
				DynamicObject obj = BusinessDataServiceHelper.loadSingle(entity,"id,number",qfBuilder.toArray());
				if (Objects.nonNull(obj)) {
					return obj.getString("number");
				}
				return "";
			}
		} else {
			QFBuilder qfBuilder= new QFBuilder();
			// 实体
			qfBuilder.add("model.id", "=", modelId);
			// 成员所属维度
			qfBuilder.add("dimension", "=", dim.getLong("id"));
			// 父id等于0
			qfBuilder.add("parent", "=", 0L);
			DynamicObject obj = BusinessDataServiceHelper.loadSingle(entity,"id,number",qfBuilder.toArray());
			if (Objects.nonNull(obj)) {
				return obj.getString("number");
			} else {
				String number = shortnumber+"None";
				qfBuilder= new QFBuilder();
				// 实体
				qfBuilder.add("model.id", "=", modelId);
				// 成员所属维度
				qfBuilder.add("dimension", "=", dim.getLong("id"));
				// 成员number 
				qfBuilder.add("number", "=", number);
				if (QueryServiceHelper.exists(entity, qfBuilder.toArray())) {
					return number;
				}
				return "";
			}
		} 
	}

	/**
	 * 获取多维模型下所有真实对应模型的维度，如果找不到，应该用明细维度number到名字的映射
	 * <br> 当前模型获取所有明细维度number到名字的映射
	 * <br> 外部模型根据数据源及数据集信息获取真实维度与明细维度number到名字的映射  
	 *
	 * @param sourceType  数据源类型
	 * @param modelId     数据模型id
	 * @param isdetail    是不是明细
	 * @param datasetNum  数据集编码
	 * @return  Tuple<source_model_id，entityname，Map<String，String>>
	 */
	default Tuple<Long,String,Map<String,String>> getShortNumbers(DataSrcTypeEnum sourceType, Long modelId,String isdetail,String datasetNum){
		Map<String,String> shortNumber2Num = new LinkedHashMap<>(16);
		String entityname= "bcm_dimension";
		Long sourceModelId=0L;
		// With no source type the caller gets an empty map, bcm_dimension and model id 0, so
		// nothing is filled.
		if(sourceType==null) {
			return new Tuple<>(sourceModelId, entityname, shortNumber2Num);
		}
		// CM and RPT read dimensions from the model's own cube. isdetail "1" gives number-to-name
		// pairs; any other value maps short numbers to real numbers. fillMissedParams passes "",
		// so it always gets the short-number map.
		DisModelTypeEnum enumByType = DisModelTypeEnum.getModelType(sourceType.getType(),modelId);
		switch (enumByType) {
			case CM:
			case RPT:
				// 获取自己模型的维度
				String modelentity = "bcm_model";// 查模型下面维度成员，都用实体名bcm_model
				DynamicObject model = BusinessDataServiceHelper.loadSingle(modelId, modelentity);
				String cube = model.getString("number");
				if (Objects.equals("1", isdetail)) {// 明细维度
					shortNumber2Num.putAll(MemberReader.getDimensionNumber2nameMap(cube));
				} else {
					shortNumber2Num.putAll(MemberReader.getDimensionShortNumber2NumberMap(cube));
				}
				sourceModelId = modelId;
				break;
			// The EB branch never sets sourceModelId, so defaults for EB sources come from the
			// no-query branch of getDefaultMemberNumber. In detail mode each value reads
			// "number;name;number;".
			case EB:
				modelentity = "bcm_model";// 查模型下面维度成员，都用实体名bcm_model
				model = BusinessDataServiceHelper.loadSingle(modelId, modelentity);
				List<EbDim> dim = EbServiceHelper.getDim(model.getString("number"),datasetNum);
				dim.forEach(ebDim -> {
					if (Objects.equals("1", isdetail)) {
						shortNumber2Num.put(ebDim.getShortNumber(),ebDim.getNumber()+";"+ebDim.getName()+";"+ebDim.getNumber()+";");
					} else {
						shortNumber2Num.put(ebDim.getShortNumber(),ebDim.getNumber());
					}
				});
				entityname = "epm_dimension";
				break;
			// Other model types yield an empty map, so fillMissedParams returns the expression
			// unchanged.
			default:
				break;
		}
		return new Tuple<>(sourceModelId,entityname,shortNumber2Num);
	}

	/**
	 * @param expression 公式
	 * @param modelId 模型
	 * @return boolean
	 */		
	default boolean checkPerm(String expression,Long modelId) {
		PermissionService instance = PermissionServiceImpl.getInstance(modelId);
		// Admins pass without any member lookups.
		if(instance.isAdmin()) {
			return true;
		}
		List<String> formulaPartList = Lists.newArrayList();
		String  modelNumber=MemberReader.findModelNumberById(modelId);
		FormulaCheckUtil.getParamIndexExp(expression, formulaPartList);
		Pair<Integer, Integer> pair = FormulaCheckUtil.getParamIndex(expression);
		// The dimension part of the formula is located by the index pair.
		String[] dims = formulaPartList.get(pair.p2).split(",");
		for (String dim : dims) {
			// 获取维度字典 SCHEME.ACTUALVERSION
			String[] dimMember=VDmFormula.splitDimAndMemb(dim);
			// 成员
			String right = dimMember[1];
			// A braced member list is unwrapped and split on semicolons: "ENTITY.{E1;E2}" checks
			// E1 and then E2.
			String para =right.startsWith("{")&&right.endsWith("}")? right.substring(1, right.length()-1) : right;
			Collection<String> members=Arrays.asList(para.split(";"));
			// 获取真实维度	number
			String dimNumber=DimTypesEnum.getDimNumber(dimMember[0],modelId) ;
			// 维度id
			Long dimId=MemberReader.getDimensionIdByNum(modelId, dimNumber);
			// The first member the user has no right to ends the check with false; otherwise every
			// member of every dimension must pass.
			for (String member : members) {
				// 成员
				IDNumberTreeNode memberByNumber = MemberReader.findMemberByNumber(modelNumber, dimNumber, member);
				if(instance.hasNoPerm(dimId, memberByNumber.getId())) {
					return false;
				}
			}
		}
		return true;
	};

	// 返回指标数据，执行计算，拼装格式
	public Object getResult(Map<Long, String> formulaMap);

	/**
	 * A no-op by default; only implementations that support drill-down override it.
	 */
	default void drillingData(Map<Long, String> formulaMap,Map<String, String> dim) {};

	/**
	 * A no-op by default; implementations that link data across views override it.
	 */
	default void linkageData(Map<Long, String> formulaMap,Map<String, String> param,Map<String, String> additionParam,Set<String>dims) {};

	void setHasAllDim(Set<String> hasAllDim);

}
