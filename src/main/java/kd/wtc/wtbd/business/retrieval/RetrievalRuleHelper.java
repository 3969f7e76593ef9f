/*
 * Supports retrieval application scenes. getDeletedParamKeyMap turns retrieval items into argument
 * keys mapped to item ids, the shape that checkRetrievalItemUsedByCt takes, and both
 * condition-rule checks search wtbd_conditionrule through queryConditionRules and build their
 * results with refRes. checkRetrievalRuleUsedBySameOrg finds organizations already covered by
 * other scenes of the same group type, and getRetrievalRulePreviewTreeNodes builds a two-level
 * tree from a scene's parameter and field entries. No state is shared between calls.
 */
package kd.wtc.wtbd.business.retrieval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalRefCheckRes;

/**
 * 取数应用场景：实参 key、引用校验与预览
 */
public class RetrievalRuleHelper {

    private RetrievalRuleHelper() {
    }

    /**
     * 实参 key：输入参数编码[.来源实体编码].字段编码[.id（基础资料类型）]
     *
     * @param inputNumber 输入参数编码
     * @param itemIds     取数项目id
     * @return 实参 key -> 取数项目id
     */
    public static Map<String, String> getDeletedParamKeyMap(String inputNumber, List<Long> itemIds) {
        Map<String, String> paramKeyMap = new HashMap<>(itemIds.size());
        DynamicObject[] items = new HRBaseServiceHelper("wtbd_scenefieldcfg").query("id,number,type,belongobj",
                new QFilter[]{new QFilter("id", "in", itemIds)});
        for (DynamicObject item : items) {
            // Example: input number "p", source entity "obj", field number "dept" and type
            // dynamicObject give "p.obj.dept.id"; with no source entity and another type the key
            // is "p.dept".
            StringBuilder paramKey = new StringBuilder(inputNumber);
            String belongObjNumber = item.getString("belongobj.number");
            if (HRStringUtils.isNotEmpty(belongObjNumber)) {
                paramKey.append('.').append(belongObjNumber);
            }
            paramKey.append('.').append(item.getString("number"));
            // The endsWith test keeps ".id" from being appended twice when the field number
            // already ends in ".id".
            if (HRStringUtils.equals("dynamicObject", item.getString("type")) && !paramKey.toString().endsWith(".id")) {
                paramKey.append(".id");
            }
            // Two items that build the same key collapse into one entry, and the item read last
            // wins.
            paramKeyMap.put(paramKey.toString(), item.getString("id"));
        }
        return paramKeyMap;
    }

    /**
     * 场景下的条件规则是否使用了这些实参
     *
     * @param paramKeyMap 实参 key -> 取数项目id
     * @param ruleId      取数应用场景id
     * @return 首个条件中含某个实参 key 的条件规则：引用的项目id、规则编码及组织名称
     */
    public static RetrievalRefCheckRes checkRetrievalItemUsedByCt(Map<String, String> paramKeyMap, long ruleId) {
        // Rules are scanned in query order and keys in the map's iteration order; the first rule
        // and key that match end the search, so only one referencing item is reported.
        for (DynamicObject conditionRule : queryConditionRules(new QFilter("scenerule", "=", ruleId))) {
            String condition = conditionRule.getString("condition");
            for (Map.Entry<String, String> paramKey : paramKeyMap.entrySet()) {
                // Substring match: the key "p.dept" also matches a condition that only mentions
                // "p.deptname". A rule with a null condition never matches.
                if (condition != null && condition.contains(paramKey.getKey())) {
                    RetrievalRefCheckRes res = refRes(conditionRule);
                    // Map values must be decimal item ids, otherwise parseLong throws
                    // NumberFormatException.
                    res.setRetrievalId(Long.parseLong(paramKey.getValue()));
                    return res;
                }
            }
        }
        // Returned when no rule matches, which includes an empty key map or a scene with no
        // condition rules.
        return new RetrievalRefCheckRes(false);
    }

    /**
     * @param ruleIds 取数应用场景id
     * @param orgIds  组织id
     * @return 场景id -> 这些组织中首个使用该场景的条件规则
     */
    public static Map<Long, RetrievalRefCheckRes> checkRetrievalRuleUsedByCt(List<Long> ruleIds, List<Long> orgIds) {
        Map<Long, RetrievalRefCheckRes> result = new HashMap<>(ruleIds.size());
        // One query covers all scene ids and organization ids together; only rules whose scene and
        // organization are both in the lists are returned.
        for (DynamicObject conditionRule : queryConditionRules(new QFilter("scenerule", "in", ruleIds).and("org", "in", orgIds))) {
            // putIfAbsent keeps the first rule returned for each scene; scenes that no rule uses
            // get no entry in the map.
            result.putIfAbsent(conditionRule.getLong("scenerule.id"), refRes(conditionRule));
        }
        return result;
    }

    private static DynamicObject[] queryConditionRules(QFilter filter) {
        // The org field is selected so that refRes can read the organization name through it.
        return new HRBaseServiceHelper("wtbd_conditionrule").query("id,number,org,scenerule,condition", new QFilter[]{filter});
    }

    private static RetrievalRefCheckRes refRes(DynamicObject conditionRule) {
        // The true flag marks a reference found; the item id is set only by
        // checkRetrievalItemUsedByCt, not here.
        RetrievalRefCheckRes res = new RetrievalRefCheckRes(true);
        res.setRefNumber(conditionRule.getString("number"));
        res.setRefOrgName(conditionRule.getString("org.name"));
        return res;
    }

    /**
     * 同一分组类型的其它场景已适用的组织
     *
     * @param rule 取数应用场景
     * @return 组织名称 -> 已适用该组织的其它场景id
     */
    public static Map<String, Long> checkRetrievalRuleUsedBySameOrg(DynamicObject rule) {
        // LinkedHashMap keeps organizations in the order first met while walking the other scenes
        // and their scope rows.
        Map<String, Long> result = new LinkedHashMap<>(16);
        List<Long> orgIds = new ArrayList<>(16);
        rule.getDynamicObjectCollection("applyscope").forEach(scope -> orgIds.add(scope.getLong("applyorg.id")));
        // A scene with no applicable organizations cannot clash with another, so the query is
        // skipped.
        if (orgIds.isEmpty()) {
            return result;
        }
        // Only scenes of the same group type are compared, and the scene itself is excluded by id
        // so its own scope rows do not match.
        DynamicObject[] others = new HRBaseServiceHelper("wtbd_scenerulecfg").query("id,grouptype,applyscope",
                new QFilter[]{new QFilter("grouptype", "=", rule.getString("grouptype")),
                        new QFilter("id", "!=", rule.getLong("id"))});
        for (DynamicObject other : others) {
            for (DynamicObject scope : other.getDynamicObjectCollection("applyscope")) {
                if (orgIds.contains(scope.getLong("applyorg.id"))) {
                    // Keyed by organization name, so two organizations with the same name share
                    // one entry; putIfAbsent keeps the first other scene found.
                    result.putIfAbsent(scope.getString("applyorg.name"), other.getLong("id"));
                }
            }
        }
        return result;
    }

    /**
     * 预览树：每个输入参数一个节点，其下每个字段一个子节点（显示名称，无则取数项目名称）
     *
     * @param rule 取数应用场景
     * @return 树节点
     */
    public static List<TreeNode> getRetrievalRulePreviewTreeNodes(DynamicObject rule) {
        List<TreeNode> nodes = new ArrayList<>(16);
        for (DynamicObject param : rule.getDynamicObjectCollection("entryentity")) {
            String inputNumber = param.getString("inputnumber");
            // The parameter node has an empty parent id and uses the input number as its own id,
            // which the child nodes below point back to.
            TreeNode paramNode = new TreeNode("", inputNumber, param.getString("inputname"));
            for (DynamicObject field : param.getDynamicObjectCollection("subentryentity")) {
                String displayName = field.getString("fielddisplayname");
                // Example: an empty display name with a retrieval item named "Dept" shows "Dept".
                String text = HRStringUtils.isNotEmpty(displayName) ? displayName : field.getString("fieldid.name");
                // The child id joins the input number and the field's id with a dot, so it stays
                // unique across parameters even when they share a field.
                paramNode.addChild(new TreeNode(inputNumber, inputNumber + "." + field.getString("fieldid.id"), text));
            }
            nodes.add(paramNode);
        }
        return nodes;
    }
}
