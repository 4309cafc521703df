/*
 * Wraps calls to the epm/eb business services through DispatchServiceHelper, turning each returned
 * Object into typed models by a fastjson serialize-then-parse round trip and reporting failures as
 * KDBizException with a localized message. getReslut is the main path: it splits a formula into
 * parts, parses the member part with getMemberListByExpression, checks the members with
 * batchGetMembers, and maps short dimension numbers to full ones with getDim. It then queries
 * ShrekService and returns either a summed amount or row maps that resultHandler groups, sorts and
 * limits and memberWithName relabels.
 */
package kd.fi.bcm.business.faranalysis.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.faranalysis.model.EbBatchMember;
import kd.fi.bcm.business.faranalysis.model.EbDataset;
import kd.fi.bcm.business.faranalysis.model.EbDim;
import kd.fi.bcm.business.faranalysis.model.EbMember;
import kd.fi.bcm.business.faranalysis.uitl.FormulaCheckUtil;
import kd.fi.bcm.business.formula.model.VDmFormula;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class EbServiceHelper {
	private static WatchLogger log = BcmLogFactory.getWatchLogInstance(true,EbServiceHelper.class);

	/**
	 * The JSON round trip converts whatever structure the service returns into EbDataset objects;
	 * any exception, including a parse failure, is replaced by one generic message and the cause
	 * is dropped.
	 */
	public static List<EbDataset> getDataset(String modelNum) {
		Map<String, Object> map = new HashMap<>(16);
		map.put("modelNumber", modelNum);
		try {
			Object returnValue = DispatchServiceHelper.invokeBizService("epm", "eb", "DataSetService", "query", map);
			return JSON.parseObject(JSON.toJSONString(returnValue), new TypeReference<List<EbDataset>>() {
			});
		} catch (Exception e) {
			throw new KDBizException(ResManager.loadKDString("获取预算数据集异常", "EbServiceHelper_01", "fi-bcm-business"));
		}
	}

	public static List<EbDim> getDim(String modelNum, String datasetNum) {
		Map<String, Object> map = new HashMap<>(16);
		map.put("modelNumber", modelNum);
		map.put("datasetNumber", datasetNum);
		try {
			Object returnValue = DispatchServiceHelper.invokeBizService("epm", "eb", "DimensionService", "query", map);
			return JSON.parseObject(JSON.toJSONString(returnValue), new TypeReference<List<EbDim>>() {
			});
		} catch (Exception e) {
			throw new KDBizException(ResManager.loadKDString("获取预算维度异常", "EbServiceHelper_02", "fi-bcm-business"));
		}
	}

	public static List<EbMember> getMember(String modelNum, String datasetNum, String dimNum, String memberNumber, RangeEnum rangeEnum) {
		Map<String, Object> map = new HashMap<>(16);
		map.put("modelNumber", modelNum);
		map.put("datasetNumber", datasetNum);
		// When the member number equals the dataset number, no memberNumber parameter is sent at
		// all.
		if (!Objects.equals(datasetNum, memberNumber)) {
			map.put("memberNumber", memberNumber);
		}
		map.put("dimNumber", dimNum);
		// rangeEnum is dereferenced before the try block, so a null range surfaces as a
		// NullPointerException rather than as the localized KDBizException.
		map.put("range", rangeEnum.getValue());
		try {
			Object returnValue = DispatchServiceHelper.invokeBizService("epm", "eb", "MemberService", "queryByDataset", map);
			return JSON.parseObject(JSON.toJSONString(returnValue), new TypeReference<List<EbMember>>() {
			});
		} catch (Exception e) {
			throw new KDBizException(ResManager.loadKDString("获取预算维度成员异常", "EbServiceHelper_03", "fi-bcm-business"));
		}
	}

	public static String getModelNumber(Long id) {
		// Looks up the model by id and returns its shownumber; when no row matches, an exception
		// is thrown instead of returning null.
		DynamicObject query = QueryServiceHelper.queryOne("epm_model", "shownumber", new QFilter[] { new QFilter("id", "=", id) });
		if (Objects.isNull(query)){
			throw new KDBizException(ResManager.loadKDString("数据源不存在或已被删除,请检查数据源。", "DataSetTurnFormulaUtil_4", "fi-bcm-business"));
		}
		return query.getString("shownumber");
	}
	
	/**
	 * A non-blank message in the service reply is raised as a KDBizException.
	 */
	public static EbBatchMember batchGetMembers(String modelNum, String datasetNum, List<Map<String, String>> members) {
		Map<String, Object> params = new HashMap<>();
		params.put("modelNumber", modelNum);
		params.put("datasetNumber", datasetNum);
		params.put("isCheckMain", "1");
		params.put("isShortNumber", "1");
		params.put("members", members);
		try {
			Object returnValue = DispatchServiceHelper.invokeBizService("epm", "eb", "MemberService", "batchQueryByDataset", params);
			EbBatchMember ebBatchMember = JSON.parseObject(JSON.toJSONString(returnValue),new TypeReference<EbBatchMember>() {});
			if(StringUtils.isNotBlank(ebBatchMember.getMessage())) {
				throw new KDBizException(ebBatchMember.getMessage());
			}
			return ebBatchMember;
		} catch (KDBizException e) {
			throw new KDBizException(e.getMessage());
		} catch (Exception e) {
			throw new KDBizException(ResManager.loadKDString("校验预算维度成员异常", "EbServiceHelper_05", "fi-bcm-business"));
		}
	}
	
    /**
     * 根据表达式获取到成员表达式列表
     * N_SL_SR.341.}&{4010100;4010101.10},&{VALUE_TYPE.1}
     */
    public static List<Map<String, String>> getMemberListByExpression(String expression) {
        // Each comma-separated part is split into a dimension and a member text. Every member
        // yields its own map with dimNumber, memberNumber and, when a range suffix is found,
        // range.
        String[] dims = expression.split(",");
        //每个维度的成员可用;分隔，如 ACCT-&{4050001.10;4050002}
        List<Map<String, String>> list = Lists.newArrayList();
        for (String dim : dims) {
            String[] dimMember = VDmFormula.splitDimAndMemb(dim);
            String right = dimMember[1];
            // Braces are stripped only when both are present, e.g. "{4050001.10;4050002}" becomes
            // "4050001.10;4050002", which then yields two members.
            String para = (right.startsWith("{") && right.endsWith("}")) ? right.substring(1, right.length() - 1) : right;

            String[] split = para.split(";");
            for (String s : split) {
                Map<String, String> map = Maps.newHashMap();
                map.put("dimNumber", dimMember[0]);
                if (s.contains(".")) {
                    String[] members = s.split("\\.");
                    // Only the last dot segment is tested as a range; if it resolves to a
                    // RangeEnum other than VALUE_10 the whole expression is rejected.
                    RangeEnum rangeByNumber = RangeEnum.getRangeByNumber(members[members.length - 1]);
                    if (Objects.nonNull(rangeByNumber)) { //如果存在
                        if (!Objects.equals(rangeByNumber, RangeEnum.VALUE_10)) {//不等于自身，
							throw new KDBizException(ResManager.loadKDString("预算数据集暂不支持范围。", "EbServiceHelper_06", "fi-bcm-business"));
                        }
                        map.put("range", String.valueOf(rangeByNumber.getValue()));
                        String replace = s.replace("." + members[members.length - 1], "");
                        map.put("memberNumber", replace);
                    } else {
                        // A dotted member whose last segment is not a range is kept whole, so no
                        // range key is added.
                        map.put("memberNumber", s);
                    }
                } else {
                    map.put("memberNumber", s);
                }
                list.add(map);
            }
        }
        return list;
    }


	/**
	 * N_SL_SR.341.}&{4010100;4010101.10},&{VALUE_TYPE.1,DATATYPE.10,NUMBER:1,asc,10
	 */
	public static Object getReslut(String dataSetNumber, String expression, boolean isSingle) {
		// Part 0 of the formula is used as the model number and part 1 as the member expression.
		// Parts 3 to 6 drive grouping, ordering, direction and limit in resultHandler, and a
		// four-part formula returns only a sum.
		List<String> formulaPartList = Lists.newArrayList();
		FormulaCheckUtil.getParamIndexExp(expression, formulaPartList);
        List<Map<String, String>> memberListByExpression = getMemberListByExpression(formulaPartList.get(1));
//		批量校验成员
        EbBatchMember ebBatchMember = batchGetMembers(formulaPartList.get(0), dataSetNumber, memberListByExpression);
		// In single mode the number of result lists must equal the number of requested members,
		// otherwise some member was not returned.
		if (isSingle && memberListByExpression.size() != ebBatchMember.getResult().size()) {
			throw new KDBizException(ResManager.loadKDString("当前数据集存在无权成员。", "IDataSet_1", "fi-bcm-business"));
		}

		Map<String, Object> params = new HashMap<>();
		params.put("modelNumber", formulaPartList.get(0));
		params.put("datasetNumber", dataSetNumber);

		List<EbDim> ebdims = getDim(formulaPartList.get(0), dataSetNumber);
		// Maps short dimension numbers to full numbers; on duplicate short numbers the first one
		// is kept.
		Map<String, String> shortMap = ebdims.stream().collect(Collectors.toMap(EbDim::getShortNumber, EbDim::getNumber,(k1, k2) -> k1));
		Map<String, List<String>> dimMemberMap = new HashMap<>();
		List<List<EbMember>> result = ebBatchMember.getResult();
		Map<String, Map<String, String>> numberMap = Maps.newHashMapWithExpectedSize(16);
		// Only the first member of each result list is used. It is filed under its full dimension
		// number, both in the query payload and in numberMap, which maps each member number to
		// "number;name" for memberWithName.
		for (List<EbMember> members : result) {
			if (CollectionUtils.isEmpty(members)) {
				throw new KDBizException(ResManager.loadKDString("当前数据集存在无权成员。", "IDataSet_1", "fi-bcm-business"));
			}
			EbMember ebMember = members.get(0);
			String dimNumber = ebMember.getDimNumber();
			String number = ebMember.getNumber();
			dimMemberMap.computeIfAbsent(shortMap.get(dimNumber),k->new ArrayList<>()).add(number);
			numberMap.computeIfAbsent(shortMap.get(dimNumber),k->new HashMap<>()).put(number,number + ";" + ebMember.getName());
		}
		params.put("data", dimMemberMap);
		try {
			Object queryResult = DispatchServiceHelper.invokeBizService("epm", "eb", "ShrekService", "queryData", params);
			// The reply is expected to be a LinkedList whose first element is a header of field
			// names and whose other elements are Object arrays with the amount at index 0. Any
			// cast or parse failure falls into the generic catch below.
			LinkedList<Object> list = (LinkedList) queryResult;
			//公式只有四部分时，只汇总金额
			if (formulaPartList.size() == 4) {
				// The header is dropped and only index 0 of each row is summed, e.g. rows with
				// amounts 100 and 25.5 give 125.5.
				list.removeFirst();
				BigDecimal returnValue = BigDecimal.ZERO;
				for (Object obj : list) {
					Object[] objArr = (Object[]) obj;
					returnValue = returnValue.add(new BigDecimal(objArr[0].toString()));
				}
				return returnValue;
			} else {
				ArrayList<Object> dataResult = resultHandler(list, formulaPartList, shortMap);
				memberWithName(dataResult,numberMap);
				return dataResult;
			}
		} catch (Exception e) {
			log.info("db dataset result: " + e.getMessage());
			throw new KDBizException(ResManager.loadKDString("获取预算数据结果异常", "EbServiceHelper_04", "fi-bcm-business"));
		}

	}

	/**
	 * Replaces each row value whose key is a dimension in numberMap with its "number;name" text; a
	 * value missing from that dimension's map becomes null, and keys not in numberMap, such as
	 * FMONEY, stay unchanged.
	 */
	private static void memberWithName(ArrayList<Object> result,Map<String, Map<String, String>> numberMap) {

		for (Object obj : result) {
			LinkedHashMap<String,Object> objArr = (LinkedHashMap) obj;
			for (Map.Entry<String, Object> entry : objArr.entrySet()) {
				Map<String, String> map = numberMap.get(entry.getKey());
				if(Objects.nonNull(map)) {
					entry.setValue(map.get(entry.getValue().toString()));
				}
			}
		}
	}

	/**
	 * 处理查询结果：按需分组、排序，并按数量限制返回
	 */
	private static ArrayList<Object> resultHandler(LinkedList<Object> list, List<String> formulaPartList, Map<String, String> shortMap) {
		// Part 6 is the row limit, where 0 means unlimited, and part 5 equal to "2" selects
		// descending order; part 4 lists the order dimensions and part 3 the group dimensions,
		// both as short numbers. An unknown short number maps to null, which later gives index -1.
		List<String> fields = Arrays.asList((String[]) list.get(0));
		Integer limit = Integer.valueOf(formulaPartList.get(6));
		Integer asc = Objects.equals(formulaPartList.get(5), "2") ? -1 : 1;
		List<String> orderList = Lists.newArrayListWithExpectedSize(16);
		if (StringUtils.isNotEmpty(formulaPartList.get(4))) {
			for (String s : formulaPartList.get(4).split(",")) {
				orderList.add(shortMap.get(s));
			}
		}

		String groupStr = formulaPartList.get(3);
		if (StringUtils.isNotEmpty(groupStr)) {
			return groupHandler(list, fields, limit, asc, orderList, groupStr, shortMap);
		}
		ArrayList<Object> returnList = Lists.newArrayListWithExpectedSize(16);
		// The header is removed before sorting so it is not treated as a data row; groupHandler
		// instead starts its loop at index 1.
		list.removeFirst();
		if (CollectionUtils.isNotEmpty(orderList)) {
			List<Integer> ordersIndex = getOrdersIndex(orderList, fields);
			List<Object> afterOrder = list.stream().sorted(new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					Object[] obj1 = (Object[]) o1;
					Object[] obj2 = (Object[]) o2;
					for (Integer i : ordersIndex) {
						// Values are compared as strings, so "10" sorts before "9", and the +1
						// skips the amount column.
						int res = obj1[i + 1].toString().compareTo(obj2[i + 1].toString());
						if (res == 0) {
							continue;
						}
						return res * asc;
					}
					//如果所有的维度都相等
					return 0;
				}
			}).collect(Collectors.toList());
			buildReturnList(returnList, afterOrder, fields, limit);
		} else {
			buildReturnList(returnList, list, fields, limit);
		}

		return returnList;
	}

	/**
	 * Sums amounts per distinct combination of group values, keyed by the values joined with "#"
	 * in group order; the LinkedHashMap keeps first-seen order. Example: rows (100,A,X), (50,A,X),
	 * (30,B,X) give "A#X#"=150 and "B#X#"=30.
	 */
	private static ArrayList<Object> groupHandler(LinkedList<Object> list, List<String> fields, Integer limit, Integer asc, List<String> orderList, String groupStr,
												  Map<String, String> shortMap) {
		ArrayList<Object> returnList = new ArrayList<>();
		String[] split = groupStr.split(",");
		List<String> groupList = Lists.newArrayListWithExpectedSize(split.length);
		for (String s : groupStr.split(",")) {
			groupList.add(shortMap.get(s));
		}
		Map<String, Integer> groupMaps =  getGroupMaps(groupList, fields);
		LinkedHashMap<String, BigDecimal> map = Maps.newLinkedHashMapWithExpectedSize(16);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < list.size(); i++) {
			Object[] data = (Object[]) list.get(i);
			BigDecimal bigDecimal = new BigDecimal(data[0].toString());
			for (String groupFiled : groupList) {
				sb.append(data[groupMaps.get(groupFiled) + 1]).append("#");
			}
			String s = sb.toString();
            map.compute(s,(k,v)->{if (Objects.isNull(v)) return bigDecimal;
			else return v.add(bigDecimal);});
			// The builder is reused, so it must be cleared or the next key would carry this row's
			// values.
			sb.setLength(0);
		}
		if (CollectionUtils.isEmpty(orderList)) {
			buildReturnList(returnList, map, groupList, limit);
			return returnList;
		}

		// Indexes are positions within the group list, matching the "#"-split key; an order
		// dimension not among the group dimensions gets -1 and is skipped.
		List<Integer> ordersIndex = getOrdersIndex(orderList, groupList);
		List<String> afterOrderKey = map.keySet().stream().sorted(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				String[] split1 = o1.split("#");
				String[] split2 = o2.split("#");
				for (Integer i : ordersIndex) {
					//排序字段不在分组字段中时跳过
					if (i < 0) {
						continue;
					}
					int res = split1[i].compareTo(split2[i]);
					if (res == 0) {
						continue;
					}
					return res * asc;
				}
				//如果所有的维度都相等
				return 0;
			}
		}).collect(Collectors.toList());

		buildReturnList(returnList, map, groupList, limit, afterOrderKey);
		return returnList;
	}

	/**
	 * Uses the first position of each order field in the given list, or -1 when it is absent.
	 */
	private static List<Integer> getOrdersIndex(List<String> orderList, List<String> groupList) {
		List<Integer> ordersIndex = Lists.newArrayListWithExpectedSize(orderList.size());
		for (String s : orderList) {
			ordersIndex.add(groupList.indexOf(s));
		}
		return ordersIndex;
	}


	private static void buildReturnList(ArrayList<Object> returnList, List<Object> afterOrder, List<String> fields, Integer limit) {
		// A limit of 0 returns every row; a negative limit never equals the counter, so it also
		// returns every row.
		int limitSize = limit == 0 ? afterOrder.size() : limit;
		int first = 0;
		for (Object obj : afterOrder) {
			Object[] objArr = (Object[]) obj;
			// Each row becomes a map of field name to value in header order, with the amount
			// appended last under FMONEY.
			LinkedHashMap<Object, Object> returnMap = Maps.newLinkedHashMapWithExpectedSize(fields.size() + 1);
			for (int i = 0; i < fields.size(); i++) {
				returnMap.put(fields.get(i), objArr[i + 1]);
			}
			returnMap.put("FMONEY", objArr[0]);
			returnList.add(returnMap);
			if (++first == limitSize) {
				break;
			}
		}
	}

	/**
	 * Emits grouped totals in the sorted key order, applying the same limit rules; split("#")
	 * drops the trailing empty segment, so split[i] lines up with groupList.
	 */
	private static void buildReturnList(ArrayList<Object> returnList, LinkedHashMap<String, BigDecimal> map, List<String> groupList, Integer limit,
										List<String> afterOrderKey) {
		int limitSize = limit == 0 ? map.size() : limit;
		int first = 0;
		for (String str : afterOrderKey) {
			LinkedHashMap<Object, Object> returnMap = Maps.newLinkedHashMapWithExpectedSize(groupList.size() + 1);
			String[] split = str.split("#");
			for (int i = 0; i < groupList.size(); i++) {
				returnMap.put(groupList.get(i), split[i]);
			}
			returnMap.put("FMONEY", map.get(str));
			returnList.add(returnMap);
			if (++first == limitSize) {
				break;
			}
		}

	}

	/**
	 * Emits grouped totals in first-seen order when no ordering was requested.
	 */
	private static void buildReturnList(ArrayList<Object> returnList, LinkedHashMap<String, BigDecimal> map, List<String> groupList, Integer limit) {
		int limitSize = limit == 0 ? map.size() : limit;
		int first = 0;
		for (Map.Entry<String, BigDecimal> entry : map.entrySet()) {
			LinkedHashMap<Object, Object> returnMap = new LinkedHashMap<>();
			String[] split = entry.getKey().split("#");
			for (int i = 0; i < groupList.size(); i++) {
				returnMap.put(groupList.get(i), split[i]);
			}
			returnMap.put("FMONEY", entry.getValue());
			returnList.add(returnMap);
			if (++first == limitSize) {
				break;
			}
		}
	}

	/**
	 * Maps each group field to its column position in the header; if the header repeats a field,
	 * the last position wins.
	 */
	private static Map<String, Integer> getGroupMaps(List<String> groupList, List<String> fields) {
		HashMap<String, Integer> hashMap = Maps.newHashMapWithExpectedSize(groupList.size());
		for (int i = 0; i < fields.size(); i++) {
			String field = fields.get(i);
			if (groupList.contains(field)) {
				hashMap.put(field, i);
			}
		}
		return hashMap;
	}
}
