/*
 * Rewrites the base-data IDs that calculated-field expressions compare against, so that a
 * calculated-field configuration can be exported from one database and imported into another.
 * Export goes through specialFieldPackaging. It parses each non-"simple" expression, resolves
 * which field aliases point at base data, and collects the IDs compared against them. It then
 * stores, in the expression field's custom value, only the alias and key-value entries that this
 * row uses. Import goes through validationConversionData, which reads that custom value back and
 * looks up the matching IDs in the target database. It reports rows whose base data cannot be
 * found and maps each old ID to its new one. Both sides share parseExpr and the recursive
 * handleExpr walker, whose behaviour depends on which of its collection arguments are null.
 */
package kd.hr.hrptmc.business.transfer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import kd.bos.formula.excel.BinaryExpr;
import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.ExprList;
import kd.bos.formula.excel.FunCall;
import kd.bos.formula.excel.Operator;
import kd.bos.formula.excel.Paren;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.function.service.AbstractFunctionExecuteService;
import kd.hr.hbp.business.init.ITransferConfPostMicroService;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.transfer.SpecialFieldTransferConfigUtil;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 计算字段配置表转换服务-特殊处理器
 *
 */
public class CalculateFieldTransferConfigService {
    private final static Log LOGGER = LogFactory.getLog(CalculateFieldTransferConfigService.class);
    /**
     * Used both to fetch base-data key values during export and to build the returned result and
     * error prompts during import.
     */
    private final ITransferConfPostMicroService transferConfService;
    /**
     * Resolves entity metadata by number; used here for primary-key types, alias lookups and error
     * text.
     */
    private final MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
    /**
     * Characters that end a token while parseExpr scans; '$' opens and closes a variable and '"'
     * opens and closes a string literal.
     */
    private final Set<Character> specialChar = Stream.of('[', ']', '+', '-', '*', '/', '(', ')', '"', ',', ' ', '=', '>', '<', '!', '"', '$').collect(Collectors.toSet());
    /**
     * Tokens that parseExpr discards instead of treating as variables; the match is case-sensitive
     * apart from the two listed spellings of null.
     */
    private final Set<String> specialStr = Stream.of("true", "false", "and", "or", "null", "NULL").collect(Collectors.toSet());
    /**
     * Matches an optionally signed integer or decimal such as "-12.5", but not "1." or ".5"; such
     * tokens are discarded as literals in parseExpr.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^([-+])?\\d+(\\.\\d+)?$");

    public CalculateFieldTransferConfigService(ITransferConfPostMicroService transferConfService){
        this.transferConfService = transferConfService;
    }

    /**
     * 特殊字段包装处理
     * @param rowDataBeanList 数据实体
     */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList){
        //记录解析之后的表达式以及表达式对应的变量
        Map<Long, ExprMsg> exprParseMsgMap = Maps.newHashMapWithExpectedSize(rowDataBeanList.size());
        //根据表达式获取 别名与基础资料编号的映射 同时记录解析之后的表达式以及表达式对应的变量
        Map<String, String> fieldBaseDataNumberMap = this.getFieldBaseDataNumberMap(rowDataBeanList, exprParseMsgMap);
        //根据表达式收集各基础资料对应的ID
        //返回结果为: {baseDataNumber, [id1, id2]}
        Map<String, List<Object>> baseDataIdMap = this.getBaseDataIdMap(fieldBaseDataNumberMap, exprParseMsgMap, rowDataBeanList);
        //返回基础资料对应的完整Key-Value对
        Map<String, Map<String, Object>> baseDataKeyValueMap = SpecialFieldTransferConfigUtil.getBaseDataKeyValueMap(new HashSet<>(fieldBaseDataNumberMap.values()), baseDataIdMap, transferConfService);
        // Must run last: it needs the alias map, the parsed expressions and the key values from
        // the earlier steps. It writes the per-row custom value that validationConversionData
        // later reads.
        setCustomValue(fieldBaseDataNumberMap, baseDataKeyValueMap, exprParseMsgMap, rowDataBeanList);
    }

    /**
     * 转换导入数据
     * @param rowDataBeanList 数据实体
     * @return HRMServiceResult HRMServiceResult
     */
    public HRMServiceResult validationConversionData(List<RowDataBean> rowDataBeanList){
        //获取基础资料Key对应的fid所有值
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = this.getBaseDataKeyFieldValMap(rowDataBeanList);
        //通过Key查询Value获取ID，返回结果为 {baseDataNumber, {Value, ID}}
        Map<String, Map<String, String>> queryDataResultMap = SpecialFieldTransferConfigUtil.queryDataResultMap(baseDataKeyFieldValMap);
        //错误消息
        Map<Object, List<TransferFieldErrPromptBo>> errorMsg = Maps.newHashMapWithExpectedSize(16);
        //校验json
        this.validateJson(rowDataBeanList, queryDataResultMap, errorMsg);
        // Every row is passed on, including rows that collected errors; the errors are keyed per
        // row by addErrorMsg.
        return transferConfService.buildReturnData(rowDataBeanList, errorMsg);

    }

    /**
     * 校验json
     * @param rowDataBeanList 数据实体
     * @param queryDataResultMap 基础资料查询结果集合
     * @param errorMsg 错误消息
     */
    private void validateJson(List<RowDataBean> rowDataBeanList
            , Map<String, Map<String, String>> queryDataResultMap
            , Map<Object, List<TransferFieldErrPromptBo>> errorMsg) {
        // Rows are handled independently; an error in one row does not stop ID replacement in the
        // others.
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean typeFieldBean = ReportTransferConfigUtil
                    .getFieldBean("type", rowDataBean.getFieldBeanList());

            String type = (String) typeFieldBean.getFieldValue();
            // Simple fields have no expression to rewrite.
            if (HRStringUtils.equals(type, "simple")) {
                continue;
            }

            FieldBean exprFieldBean = ReportTransferConfigUtil
                    .getFieldBean("expr", rowDataBean.getFieldBeanList());
            // The custom value is a Map only when setCustomValue stored one for this row during
            // export; other rows are left untouched.
            if (exprFieldBean == null || !(exprFieldBean.getCustomValue() instanceof Map)) {
                continue;
            }
            //此处一定是Map类型, 是无漂解析特殊处理存储的
            Map<String, Object> customeMap = (Map)exprFieldBean.getCustomValue();
            Map<String,String> fieldBaseDataNumberMap = (Map<String,String>) customeMap.get("fieldBaseDataNumberMap");
            Map<String, Map<String, Object>> baseDataKeyValueMap = (Map<String, Map<String, Object>>) customeMap.get("baseDataKeyValueMap");
            // Maps the ID found in the exported data to the ID found in the target database for
            // this row's base data.
            Map<String, String> idReplaceMap = Maps.newHashMapWithExpectedSize(baseDataKeyValueMap.size());
            StringBuilder errorMsgBuilder = new StringBuilder();
            //通过基础资料Key对应的Value获取数据库中基础资料对应的ID
            baseDataKeyValueMap.forEach((baseKey, baseDataKeyValue)->{
                // Keys are written as number + "|" + id by handleBaseDataId, so "numA|1001" yields
                // number "numA" and old id "1001".
                String[] split = baseKey.split("\\|");
                String baseDataNumber = split[0];
                String oldId = split[1];
                // A base-data number that the query did not return falls back to an empty map, so
                // every key under it becomes an error.
                Map<String, String> keyValToIdMap = queryDataResultMap.getOrDefault(baseDataNumber, new HashMap<>(16));
                // The getOrDefault above runs before this check, but the fallback map is never
                // stored, so skipping here has no side effect.
                if (baseDataKeyValue == null){
                    return;
                }
                //基础资料Key中包含了多个fid, 此处通过"|"拼接Key
                List<String> values = baseDataKeyValue.values().stream().map(Objects::toString).collect(Collectors.toList());
                String key = String.join("|", values);
                String id = keyValToIdMap.get(key);
                // On a missing ID the entry's number value, or "" when it has none, is added to
                // the row's error text, and no replacement is recorded.
                if (HRStringUtils.isEmpty(id)){
                    Optional<String> numberOp = SpecialFieldTransferConfigUtil.findNumberValue(baseDataKeyValue);
                    SpecialFieldTransferConfigUtil.buildCustomErrorMsg(baseDataNumber, numberOp.orElse(""), oldId, errorMsgBuilder, entityTypeUtil);
                    return;
                }
                idReplaceMap.put(oldId, id);
            });
            // The builder's last character is dropped before the text is wrapped in brackets. The
            // row is then reported as an error and its expression is not rewritten.
            if (errorMsgBuilder.length() > 0){
                exprFieldBean.setCustomErrorMsg("[" + errorMsgBuilder.substring(0, errorMsgBuilder.length()-1) + "]");
                SpecialFieldTransferConfigUtil.addErrorMsg("hrptmc_calculatefield", rowDataBean, exprFieldBean, errorMsg, transferConfService);
                continue;
            }

            // The expression is parsed again here, because the parsed form built during export is
            // not carried in the custom value.
            String runExprStr = (String) exprFieldBean.getFieldValue();
            //记录解析之后的表达式以及表达式对应的变量
            Map<String, String> varMap = Maps.newHashMapWithExpectedSize(16);
            // Variables are numbered in the same order as during export, so each "varN" in the
            // tree resolves through this row's own varMap.
            Expr expr = this.parseExpr(runExprStr, varMap);
            // Passing both runExpr and idReplaceMap puts handleBaseDataId into text-rewrite mode;
            // the other collections are null so nothing is gathered.
            StringBuilder exprBuilder = new StringBuilder(runExprStr);
            //将表达式中导入数据的ID替换为数据库中的ID
            this.handleExpr(expr, exprBuilder, varMap, fieldBaseDataNumberMap, null, null, null, idReplaceMap);
            exprFieldBean.setFieldValue(exprBuilder.toString());
        }
    }

    /**
     * 获取基础资料Key对应的所有值
     * @param rowDataBeanList 数据实体
     * @return 基础资料对应所有的值
     */
    private Map<String, Map<String, Set<Object>>> getBaseDataKeyFieldValMap(List<RowDataBean> rowDataBeanList) {
        // Result shape is {baseDataNumber, {keyField, set of values}}, merged across all rows so
        // that each number can be queried once.
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean typeFieldBean = ReportTransferConfigUtil
                    .getFieldBean("type", rowDataBean.getFieldBeanList());

            String type = (String) typeFieldBean.getFieldValue();
            if (HRStringUtils.equals(type, "simple")) {
                continue;
            }
            FieldBean exprFieldBean = ReportTransferConfigUtil
                    .getFieldBean("expr", rowDataBean.getFieldBeanList());
            if (exprFieldBean == null || !(exprFieldBean.getCustomValue() instanceof Map)) {
                continue;
            }
            //此处一定是Map类型, 是无漂解析特殊处理存储的
            Map<String, Object> customeMap = (Map)exprFieldBean.getCustomValue();
            Map<String, Map<String, Object>> baseDataKeyValueMap = (Map<String, Map<String, Object>>) customeMap.get("baseDataKeyValueMap");
            // Example: rows holding "numA|1" → {k1:"x"} and "numA|2" → {k1:"y"} produce
            // {numA:{k1:[x, y]}}.
            baseDataKeyValueMap.forEach((baseKey, baseDataKeyValue)->{
                String[] split = baseKey.split("\\|");
                String baseDataNumber = split[0];
                // The getOrDefault value is the same instance that putIfAbsent stores below, so
                // later rows add to the stored map rather than a copy.
                Map<String, Set<Object>> keyFieldValMap = baseDataKeyFieldValMap.getOrDefault(baseDataNumber, new LinkedHashMap<>(16));
                // Returning here skips the putIfAbsent, so a number whose entries are all null
                // never appears in the result.
                if (baseDataKeyValue == null){
                    return;
                }
                // Key fields keep the order in which they were first seen, because the per-number
                // map is a LinkedHashMap; duplicate values collapse in the set.
                baseDataKeyValue.forEach((key, val) -> {
                    Set<Object> values = keyFieldValMap.getOrDefault(key, new HashSet<>(16));
                    values.add(val);
                    keyFieldValMap.putIfAbsent(key, values);
                });
                baseDataKeyFieldValMap.putIfAbsent(baseDataNumber, keyFieldValMap);
            });
        }
        return baseDataKeyFieldValMap;
    }

    /**
     * 设置表达式字段的自定义缓存: 别名与基础资料编号映射以及基础资料Key-Value映射
     *
     * @param fieldBaseDataNumberMap 指标别名与指标对应的基础资料的映射集合
     * @param baseDataKeyValueMap 基础资料Key-Value对应的映射
     * @param exprParseMsgMap    记录解析之后的表达式以及表达式里的变量
     * @param rowDataBeanList 数据实体
     */
    private void setCustomValue(Map<String, String> fieldBaseDataNumberMap
            , Map<String, Map<String, Object>> baseDataKeyValueMap
            , Map<Long, ExprMsg> exprParseMsgMap, List<RowDataBean> rowDataBeanList){
        // Rows without an entry in exprParseMsgMap were skipped during parsing, either as "simple"
        // or for having no expr field, and get no custom value.
        for (RowDataBean rowDataBean : rowDataBeanList) {
            Long rowPkId = (Long) rowDataBean.getRowPkId();
            ExprMsg exprMsg = exprParseMsgMap.get(rowPkId);
            if (exprMsg == null){
                continue;
            }
            Set<String> keySet = Sets.newHashSetWithExpectedSize(16);
            Set<String> fieldAliasSet = Sets.newHashSetWithExpectedSize(16);
            FieldBean exprFieldBean = ReportTransferConfigUtil
                    .getFieldBean("expr", rowDataBean.getFieldBeanList());
            // Only keySet and fieldAliasSet are non-null, so the walk records the "number|id" keys
            // and aliases this row actually compares, without touching IDs or text.
            this.handleExpr(exprMsg.expr, null, exprMsg.varMap, fieldBaseDataNumberMap, null, keySet, fieldAliasSet, null);
            // 当前表达式用到的基础资料key值
            Map<String, Map<String, Object>> currentBaseDataKeyValueMap = Maps.newHashMapWithExpectedSize(keySet.size());
            // The global key-value map covers all rows; filtering by keySet keeps only this row's
            // entries, so import sees just what this expression uses.
            baseDataKeyValueMap.forEach((key, baseDataKeyValue) -> {
                if (keySet.contains(key)){
                    currentBaseDataKeyValueMap.put(key, baseDataKeyValue);
                }
            });

            //别名对应基础资料编号
            Map<String,String> currentFieldBaseDataNumberMap = Maps.newHashMapWithExpectedSize(fieldAliasSet.size());
            // An alias is added only when its comparison produced a base-data ID, so aliases
            // compared with empty or NULL values are left out.
            for (String fieldAlias : fieldAliasSet) {
                currentFieldBaseDataNumberMap.put(fieldAlias, fieldBaseDataNumberMap.get(fieldAlias));
            }
            //设置自定义缓存MAP
            Map<String, Object> customeMap = Maps.newHashMapWithExpectedSize(2);
            customeMap.put("fieldBaseDataNumberMap", currentFieldBaseDataNumberMap);
            customeMap.put("baseDataKeyValueMap", currentBaseDataKeyValueMap);
            // The map's two keys, "fieldBaseDataNumberMap" and "baseDataKeyValueMap", are the ones
            // validateJson and getBaseDataKeyFieldValMap read back.
            exprFieldBean.setCustomValue(customeMap);
        }
    }

    /**
     * 获取基础资料对应的所有ID数据
     * @param fieldBaseDataNumberMap 别名对应基础资料
     * @param exprParseMsgMap 解析表达式集合
     * @param rowDataBeanList 数据实体
     * @return 基础资料所对应所有ID
     */
    private Map<String, List<Object>> getBaseDataIdMap(Map<String, String> fieldBaseDataNumberMap
            , Map<Long, ExprMsg> exprParseMsgMap
            , List<RowDataBean> rowDataBeanList){
        Map<String, List<Object>> baseDataIdMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            Long rowPkId = (Long) rowDataBean.getRowPkId();
            ExprMsg exprMsg = exprParseMsgMap.get(rowPkId);
            if (exprMsg == null){
                continue;
            }
            // Only baseDataIdMap is non-null, so the walk appends each compared ID under its
            // base-data number; the same ID may be added more than once.
            this.handleExpr(exprMsg.expr, null, exprMsg.varMap, fieldBaseDataNumberMap, baseDataIdMap, null, null, null);
        }
        return baseDataIdMap;
    }

    /**
     * 获取指标别名对应的基础资料编号映射
     *
     * @param rowDataBeanList 传入的RowDataBeanList
     * @param exprParseMsgMap 记录解析过后的表达式以及表达式中的变量
     * @return 别名对应基础资料编号映射
     */
    private Map<String, String> getFieldBaseDataNumberMap(List<RowDataBean> rowDataBeanList, Map<Long, ExprMsg> exprParseMsgMap) {
		// Aliases are grouped by analysis-model ID, directly or through their report group, so
		// that their base-data numbers can be resolved per model.
		Map<Long, Set<String>> anObjFieldAliasMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, Set<String>> reportFieldAliasMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean typeFieldBean = ReportTransferConfigUtil
                    .getFieldBean("type", rowDataBean.getFieldBeanList());

            String type = (String) typeFieldBean.getFieldValue();
            if (HRStringUtils.equals(type, "simple")) {
                continue;
            }
            FieldBean fieldBean = ReportTransferConfigUtil
                    .getFieldBean("expr", rowDataBean.getFieldBeanList());
            // A row without an expr field is never parsed, so it gets no ExprMsg and is ignored by
            // every later step.
            if (fieldBean == null) {
                continue;
            }
            String runExprStr = (String) fieldBean.getFieldValue();
            Map<String, String> varMap = Maps.newHashMapWithExpectedSize(16);
            // varMap is filled during parsing with "varN" → "$alias$", which handleExpr later
            // needs to tell variables apart from literals.
            Expr expr = this.parseExpr(runExprStr, varMap);
            Set<String> fieldAliasSet = Sets.newHashSetWithExpectedSize(16);
            // Collects every alias on the left of an = or != comparison, whatever the right-hand
            // value is, so that the later resolution covers all candidates.
            this.handleExprForCollectFieldAlias(expr, varMap, fieldAliasSet);
            FieldBean sourceFieldBean = ReportTransferConfigUtil
                    .getFieldBean("source", rowDataBean.getFieldBeanList());
            String source = (String)sourceFieldBean.getFieldValue();

            // Any source other than "anobj" is treated as a report group and resolved to its
            // analysis model below.
            if (HRStringUtils.equals(source, "anobj")){
                Long anObjId = ReportTransferConfigUtil
                        .getFieldId("anobj", rowDataBean.getFieldBeanList());
                // The default set is the one stored by putIfAbsent, so aliases from several rows
                // for the same model accumulate in one set.
                Set<String> allAliasSet = anObjFieldAliasMap.getOrDefault(anObjId, Sets.newHashSetWithExpectedSize(16));
                allAliasSet.addAll(fieldAliasSet);
                anObjFieldAliasMap.putIfAbsent(anObjId, allAliasSet);
            } else {
                Long reportId = ReportTransferConfigUtil
                        .getFieldId("report", rowDataBean.getFieldBeanList());
                Set<String> allAliasSet = reportFieldAliasMap.getOrDefault(reportId, Sets.newHashSetWithExpectedSize(16));
                allAliasSet.addAll(fieldAliasSet);
                reportFieldAliasMap.putIfAbsent(reportId, allAliasSet);
            }
            // The parsed tree is stored so that getBaseDataIdMap and setCustomValue can walk it
            // without parsing again.
            exprParseMsgMap.put((Long) rowDataBean.getRowPkId(), new ExprMsg(expr, varMap));
        }
        //根据报表分组集合获取分析模型ID与报表分组ID对应的映射
        Map<Long, Long> reportIdToAnObjIdMap = ReportTransferConfigUtil.getReportIdToAnObjIdMap(reportFieldAliasMap.keySet());
        // Report-group aliases are merged into their model's set, creating the set when no row
        // referenced that model directly.
        reportIdToAnObjIdMap.forEach((reportId, anObjId) -> {
            Set<String> reportAliasSet = reportFieldAliasMap.get(reportId);
            Set<String> anObjAliasSet = anObjFieldAliasMap.getOrDefault(anObjId, Sets.newHashSetWithExpectedSize(16));
            anObjAliasSet.addAll(reportAliasSet);
            anObjFieldAliasMap.putIfAbsent(anObjId, anObjAliasSet);
        });
        // Yields alias → base-data number for aliases that refer to base data; aliases not in the
        // result are ignored by handleExpr.
        return ReportTransferConfigUtil.getFieldBaseDataNumberMap(anObjFieldAliasMap, entityTypeUtil);
    }

    /**
     * 处理表达式方法
     * @param expr 解析后的表达式
     * @param runExpr 运行表达式
     * @param varMap 表达式中的变量
     * @param fieldBaseDataNumberMap 别名对应基础资料
     * @param baseDataIdMap 基础资料对应的ID集合
     * @param keySet 基础资料K-V
     * @param fieldAliasSet 字段别名集合
     * @param idReplaceMap 导入ID映射数据库ID
     */
    private void handleExpr(Expr expr, StringBuilder runExpr, Map<String, String> varMap, Map<String, String> fieldBaseDataNumberMap
            , Map<String, List<Object>> baseDataIdMap, Set<String> keySet, Set<String> fieldAliasSet, Map<String, String> idReplaceMap){
        // Walks the tree depth first, checking each binary node as a possible "variable = value"
        // or "variable != value" comparison. It then recurses into both sides, so comparisons
        // nested under and/or, functions and parentheses are found too.
        if (expr instanceof BinaryExpr) {
            BinaryExpr binaryExpr = (BinaryExpr) expr;
            Operator operator = binaryExpr.getOperator();
            Expr left = binaryExpr.getLeft();
            Expr right = binaryExpr.getRight();
            // Only a left operand that is a parsed variable name such as "var1" has an entry;
            // literals and nested expressions give null.
            String exprProp = varMap.get(left.toString());
            if ((HRStringUtils.equals(operator.getName(), "=") || HRStringUtils.equals(operator.getName(), "!=")) && HRStringUtils.isNotEmpty(exprProp)){
                String fieldAlias = exprProp.replace("$", "");
                String baseDataNum = fieldBaseDataNumberMap.get(fieldAlias);
                String value = right.toString();
                // Example: "var1 = 1001", with var1 → "$a$" and a → "numA", gives baseDataNum
                // "numA" and value "1001". Empty and NULL values are skipped in any case.
                if (baseDataNum != null && HRStringUtils.isNotEmpty(value) && !("NULL".equalsIgnoreCase(value))){
                    // The ID takes the entity's primary-key type, so it matches the keys stored by
                    // handleBaseDataId and the IDs passed to the key-value lookup.
                    Object baseDataId = this.getBaseDataId(baseDataNum, value);
                    // This return also skips recursion into the left and right children of the
                    // node.
                    if (baseDataId == null){
                        return;
                    }
                    if (fieldAliasSet != null){
                        fieldAliasSet.add(fieldAlias);
                    }
                   // The collections that are non-null decide what happens: gathering IDs,
                   // gathering keys, or rewriting the expression text.
                   this.handleBaseDataId(baseDataNum, baseDataId, exprProp, operator, value, runExpr, baseDataIdMap, keySet, idReplaceMap);
                }
            }

            // Both operands are visited even after a match, so a nested comparison such as one
            // inside a function argument is also processed.
            this.handleExpr(left, runExpr, varMap, fieldBaseDataNumberMap, baseDataIdMap, keySet, fieldAliasSet, idReplaceMap);
            this.handleExpr(right, runExpr, varMap, fieldBaseDataNumberMap, baseDataIdMap, keySet, fieldAliasSet, idReplaceMap);
        } else if (expr instanceof ExprList) {
            ExprList exprList = (ExprList) expr;
            // Lists and function calls with null members are simply not descended into.
            if (exprList.list != null){
                for (Expr expr1 : exprList.list) {
                    this.handleExpr(expr1, runExpr, varMap, fieldBaseDataNumberMap, baseDataIdMap, keySet, fieldAliasSet, idReplaceMap);
                }
            }
        } else if (expr instanceof FunCall) {
            FunCall funCall = (FunCall) expr;
            if (funCall.getParams() != null){
                for (Expr expr1 : funCall.getParams()) {
                    this.handleExpr(expr1, runExpr, varMap, fieldBaseDataNumberMap, baseDataIdMap, keySet, fieldAliasSet, idReplaceMap);
                }
            }
        } else if (expr instanceof Paren) {
            Expr expr1 = ((Paren) expr).getExpr();
            if (expr1 != null){
                this.handleExpr(expr1, runExpr, varMap, fieldBaseDataNumberMap, baseDataIdMap, keySet, fieldAliasSet, idReplaceMap);
            }
        }
    }

    /**
     * 处理基础资料ID
     * @param baseDataNum 基础资料编号
     * @param baseDataId 基础资料ID
     * @param left 左表达式
     * @param operator 操作符
     * @param value 导入数据的ID
     * @param runExpr 运行表达式
     * @param baseDataIdMap 基础资料对应的所有ID
     * @param keySet 基础资料Key-Value
     * @param idReplaceMap 导入数据ID映射数据库ID
     */
    private void handleBaseDataId(String baseDataNum, Object baseDataId, String left
            , Operator operator, String value, StringBuilder runExpr
            , Map<String, List<Object>> baseDataIdMap, Set<String> keySet, Map<String, String> idReplaceMap){
        // In ID mode, the list under each base-data number is created on first use and reused for
        // every later match.
        if (baseDataIdMap != null){
            List<Object> baseDataIds = baseDataIdMap.getOrDefault(baseDataNum, Lists.newArrayListWithCapacity(10));
            baseDataIds.add(baseDataId);
            baseDataIdMap.putIfAbsent(baseDataNum, baseDataIds);
        }
        // The key combines number and ID, for example "numA|1001", the same form that validateJson
        // splits and that filters baseDataKeyValueMap.
        if (keySet != null){
            String key = baseDataNum + "|" + baseDataId;
            keySet.add(key);
        }
        // Text mode needs both a builder and a replacement map. It replaces every occurrence of
        // "left op value" not followed by a word character (so "= 1001" leaves "= 10011") with the
        // new ID in double quotes, rewriting the whole builder.
        if (runExpr != null && idReplaceMap != null){
            // Matching relies on single spaces around the operator and on the operand's toString
            // form; left is the "$alias$" text that the builder holds.
            String origin = left + " " + operator.getName() + " " + value;
            // The map is keyed by the id as export stored it, without the quotes a value may have.
            String replaceNewId = idReplaceMap.get(String.valueOf(baseDataId));
            // An id with no target id (its base data was missing at export) keeps its text.
            if (replaceNewId == null) {
                return;
            }
            String runExprStr = runExpr.toString().replaceAll(Pattern.quote(origin) + "(?!\\w)",
                    Matcher.quoteReplacement(left + " " + operator.getName() + " \"" + replaceNewId + "\""));
            runExpr.replace(0, runExpr.length(), runExprStr);
        }
    }

    /**
     * 获取基础资料对应的ID数据
     * @param bdEntityNumber 基础资料编号
     * @param pkStr ID数据
     * @return 基础资料对应的ID数据
     */
    private Object getBaseDataId(String bdEntityNumber, String pkStr){
        // A value in double quotes, as the import rewrite writes it ("1001"), is read without them.
        pkStr = StringUtils.unwrap(pkStr, '"');
        // Empty input gives null, which makes handleExpr skip the comparison and the subtree under
        // it.
        if (HRStringUtils.isEmpty(bdEntityNumber) || HRStringUtils.isEmpty(pkStr)){
            return null;
        }
        // The primary-key property type decides the Java type of the ID, so the same value can
        // serve String-keyed and numeric-keyed entities.
        Class<?> propertyType = entityTypeUtil.getMainEntityType(bdEntityNumber).getPrimaryKey().getPropertyType();
        Object pk;
        if (propertyType == String.class){
            pk = pkStr;
        } else {
            // Any non-String key is parsed as a long, so a value that is not numeric throws
            // NumberFormatException here.
            pk = Long.parseLong(pkStr);
        }
        return pk;
    }

    /**
     * 根据expr对象以及变量获取表达式中变量的别名集合
     *
     * @param expr Expr对象
     * @param varMap 表达式中的变量
     * @param fieldAliasSet 所有字段集合
     */
    private void handleExprForCollectFieldAlias(Expr expr, Map<String, String> varMap, Set<String> fieldAliasSet) {
        // Same traversal as handleExpr, but it records every variable alias compared with = or !=
        // and needs no base-data mapping.
        if (expr instanceof BinaryExpr) {
            BinaryExpr binaryExpr = (BinaryExpr) expr;
            Operator operator = binaryExpr.getOperator();
            Expr left = binaryExpr.getLeft();
            Expr right = binaryExpr.getRight();
            String exprProp = varMap.get(left.toString());
            if ((HRStringUtils.equals(operator.getName(), "=") || HRStringUtils.equals(operator.getName(), "!=")) && HRStringUtils.isNotEmpty(exprProp)){
                String fieldAlias = exprProp.replace("$", "");
                fieldAliasSet.add(fieldAlias);
            }

            this.handleExprForCollectFieldAlias(left, varMap, fieldAliasSet);
            this.handleExprForCollectFieldAlias(right, varMap, fieldAliasSet);
        } else if (expr instanceof ExprList) {
            ExprList exprList = (ExprList) expr;
            if (exprList.list != null){
                for (Expr expr1 : exprList.list) {
                    this.handleExprForCollectFieldAlias(expr1, varMap, fieldAliasSet);
                }
            }
        } else if (expr instanceof FunCall) {
            FunCall funCall = (FunCall) expr;
            if (funCall.getParams() != null){
                for (Expr expr1 : funCall.getParams()) {
                    this.handleExprForCollectFieldAlias(expr1, varMap, fieldAliasSet);
                }
            }
        } else if (expr instanceof Paren) {
            Expr expr1 = ((Paren) expr).getExpr();
            if (expr1 != null){
                this.handleExprForCollectFieldAlias(expr1, varMap, fieldAliasSet);
            }
        }
    }
    /**
     * 解析表达式
     *
     * @param exprString 表达式
     * @param varMap 表达式中的变量
     * @return Expr对象
     *
     */
    private Expr parseExpr(String exprString, Map<String, String> varMap) {
        // Scans the text character by character, cutting tokens at special characters. Each
        // "$alias$" is replaced by a generated name "varN" so that the expression parser sees
        // plain identifiers.
        boolean isQuotation = false;
        boolean isField = false;
        int varCount = 1;
        char[] exprArr = exprString.toCharArray();
        StringBuilder fieldSb = new StringBuilder();
        // Characters inside a string literal are never added to a token, so quoted text cannot
        // become a variable.
        for (char chr : exprArr) {
            if (specialChar.contains(chr)) {
                // Inside a variable, separators such as spaces or operators are kept as part of
                // the alias name.
                if (isField && chr != '$'){
                    fieldSb.append(chr);
                }
                // Each '$' toggles variable mode, so the first '$' opens a variable and the next
                // one closes it.
                if (chr == '$'){
                    isField = !isField;
                }
                if (chr == '\"'){
                    isQuotation = !isQuotation;
                }
                // When the token ends, function names (ended by '('), text entering a quote,
                // keywords and numbers are discarded. A token ended by '$' is stored, for example
                // "$a$ = 1" gives var1 → "$a$", and other tokens carry on growing.
                if (fieldSb.length() > 0){
                    //如当前不是变量且为函数名、字符串、关键字或数字的时候则重新拼接
                    if (!isField && (chr == '(' || isQuotation || this.specialStr.contains(fieldSb.toString()) || NUMBER_PATTERN.matcher(fieldSb.toString()).matches())) {
                        fieldSb = new StringBuilder();
                    } else if (chr == '$') {
                        //当前是变量且闭合则作为变量存到Map
                        String newFieldNum = "$" + fieldSb + "$";
                        // Variables are numbered from 1 in the order they close, so the same text
                        // always gives the same var names.
                        varMap.put("var" + varCount++, newFieldNum);
                        fieldSb = new StringBuilder();
                        //重置当前变量标识
                        isField = false;
                    }
                }
            } else if (!isQuotation) {
                fieldSb.append(chr);
            }
        }
        // Every occurrence of each "$alias$" is replaced by its generated name, for example "$a$ =
        // 1" becomes "var1 = 1".
        for (Map.Entry<String,String> varEntry : varMap.entrySet()) {
            String newVar = varEntry.getKey();
            String originVar = varEntry.getValue();
            exprString = exprString.replace(originVar, newVar);
        }
        // The tree is built from the rewritten text, so variable nodes print as "varN", which is
        // what handleExpr looks up in varMap.
        return AbstractFunctionExecuteService.getExpr(exprString);
    }


    /**
     * Pairs a parsed expression with the variable map from its parse, stored per row key in
     * exprParseMsgMap and shared by the export steps.
     */
    public static class ExprMsg {
        Expr expr;
        Map<String, String> varMap;

        public ExprMsg(Expr expr, Map<String, String> varMap) {
            this.expr = expr;
            this.varMap = varMap;
        }
    }
}
