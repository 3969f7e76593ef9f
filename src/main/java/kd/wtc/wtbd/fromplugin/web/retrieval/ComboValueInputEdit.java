/*
 * Runs a popup that lets the user pick or type one value for a retrieval condition and hands it
 * back to the caller. afterCreateNewData reads the caller's custom parameters and shows one input
 * control. It fills the combo options for the requested field: operators, value types, person,
 * affiliation or other parameters, or enum values. Each options builder also saves a code-to-label
 * map in the page cache. On OK, click reads the value from the control in use, joins multiple
 * codes with semicolons, looks up the labels in the cached map and sets value, name and
 * clickStatus as return data. beforeClosed forwards that data to the parent.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.common.enums.retrieval.AffiliationParamsEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.OtherParamsEnum;
import kd.wtc.wtbd.common.enums.retrieval.PersonParamsEnum;
import kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum;
import kd.wtc.wtbd.common.utils.WTCDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 输入“值”下拉列表值
 */
public class ComboValueInputEdit extends AbstractFormPlugin {

    /**
     * 确定按钮。
     */
    private static final String BTN_OK = "btnok";
    /*缓存下拉列表显示文本*/
    private Map<String, String> comboItemMap = new HashMap<>(0);
    /*下拉列表显示文本的缓存键*/
    private static final String CACHE_KEY_COMBOITEMMAP = "cache_key_comboitemmap";

    /**
     * showFieldByFieldType runs first so only one control is visible before data is set. Only one
     * branch builds options, and each options builder replaces comboItemMap and caches it. If
     * field matches no branch, for example comparevaluetext with a String field type, comboData
     * stays empty and nothing new is cached. In that case the single combo gets no items and the
     * value "".
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String groupType = (String) formShowParameter.getCustomParam("groupType");
        String fieldType = (String) formShowParameter.getCustomParam("fieldType");
        String field = (String) formShowParameter.getCustomParam("field");
        String compareType = (String) formShowParameter.getCustomParam("compareType");
        String fetchSource = (String) formShowParameter.getCustomParam("fetchSource");
        String fieldCode = (String) formShowParameter.getCustomParam("fieldCode");
        String compareValue = (String) formShowParameter.getCustomParam("compareValue");
        String compareValueType = (String) formShowParameter.getCustomParam("compareValueType");

        ComboEdit comboEdit = this.getControl("combofield");
        MulComboEdit mulComboEdit = this.getControl("mulcombofield");
        List<ComboItem> comboData = new ArrayList<>(10);
        showFieldByFieldType(field, fieldType, compareValue, compareType);
        String value = "";
        if (WTCStringUtils.equals(field, "comparetype")) {
            comboData = getCompareTypeComboData(fieldType);
            value = compareType;
        } else if (WTCStringUtils.equals(field, "comparevaluetype")) {
            comboData = getCompareValueTypeComboData(fieldType, compareType, groupType);
            value = compareValueType;
        } else if (WTCStringUtils.equals(field, "person")) {
            comboData = getPersonAffiliationParamsComboData(ConditionValueTypeEnum.TYPE_PERSON.getCode());
            value = compareValue;
        } else if (WTCStringUtils.equals(field, "affiliation")) {
            comboData = getPersonAffiliationParamsComboData(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode());
            value = compareValue;
        } else if (WTCStringUtils.equals(field, "other")) {
            comboData = getOtherParamsComboData(fieldType);
            value = compareValue;
        } else if (WTCStringUtils.equals(field, "comparevaluetext") && WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_ENUM.getCode())) {
            comboData = getEnumComboData(fetchSource, fieldCode);
            value = compareValue;
        }
        List<String> multiCompareTypeList = Arrays.asList("in", "not_in");
        // Only an in or not_in operator on comparevaluetext uses the multi-select combo. The
        // stored value is semicolon-joined, so "A;B" is loaded as "A,B". For a non-enum field type
        // the multi combo gets an empty item list here.
        if (multiCompareTypeList.contains(compareType) && WTCStringUtils.equals(field, "comparevaluetext")) {
            mulComboEdit.setComboItems(comboData);
            value = WTCStringUtils.isEmpty(compareValue) ? "" : compareValue.replaceAll(";", ",");
            this.getModel().setValue("mulcombofield", value);
            this.getView().updateView("mulcombofield");
        } else {
            comboEdit.setComboItems(comboData);
            this.getModel().setValue("combofield", value);
            this.getView().updateView("combofield");
        }
    }

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
    }

    /**
     * Clicks on keys other than btnok return at once. The labels come from the page cache, not the
     * comboItemMap field, because a different builder may have filled that field.
     */
    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String clkKey = control.getKey();
        Map<String, String> returnData = new HashMap<>(16);
        if (!BTN_OK.equals(clkKey)) {
            return;
        }
        List<String> multiCompareTypeList = Arrays.asList("in", "not_in");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String from = (String) formShowParameter.getCustomParam("from");
        String fieldType = (String) formShowParameter.getCustomParam("fieldType");
        String field = (String) formShowParameter.getCustomParam("field");
        String compareType = (String) formShowParameter.getCustomParam("compareType");
        Map<String, String> dataMap = getCacheComboItemMap();
        String value = getValue(field, fieldType, compareType, multiCompareTypeList);
        // Multiple codes go back semicolon-joined, so "A,B" becomes "A;B". A typed text value that
        // contains commas is changed the same way.
        value = value.replaceAll(",", ";");
        returnData.put("clickStatus", "ok");
        returnData.put("value", value);
        returnData.put("name", getDisplayName(dataMap, value, compareType, multiCompareTypeList));
        this.getView().setReturnData(returnData);
        this.getView().close();
    }

    /**
     * Turns stored codes into display labels. For example, with the map {"0":"否","1":"是"}, an in
     * operator and the value "0;1", the result is "否;是". A code with no label adds the text null
     * in the multi case and gives null in the single case. A null map or an empty value gives "".
     */
    static String getDisplayName(Map<String, String> dataMap, String value, String compareType, List<String> multiCompareTypeList) {
        if (dataMap == null || WTCStringUtils.isEmpty(value)) {
            return "";
        }
        String displayName;
        if (multiCompareTypeList.contains(compareType)) {
            String[] split = value.split(";");
            StringBuilder sb = new StringBuilder();
            for (String single : split) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(dataMap.get(single));
            }
            displayName = sb.toString();
        } else {
            displayName = dataMap.get(value);
        }
        return displayName;
    }

    /**
     * Return data exists only after OK, so closing any other way sends nothing to the parent.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        Object returnData = this.getView().getReturnData();
        if (null != returnData) {
            this.getView().returnDataToParent(returnData);
        }
    }

    /**
     * Entries come from a HashMap, so the option order follows its iteration order, not the order
     * of the source field's items.
     */
    private List<ComboItem> getEnumComboData(String fetchSource, String fieldCode) {
        comboItemMap = getComboItemMap(fetchSource, fieldCode);
        List<ComboItem> list = new ArrayList<>(10);
        comboItemMap.forEach((key, value) -> list.add(new ComboItem(new LocaleString(value), key)));
        cacheComboItemMap();
        return list;
    }

    /**
     * 处理下拉列表值和显示文本.
     */
    static Map<String, String> getComboItemMap(String fetchSource, String fieldCode) {
        // Only boolean and combo properties give entries. A missing or other property, an entity
        // type that can't be resolved, or an entity with no fields all give an empty map.
        Map<String, String> comboItemMap = new HashMap<>(16);
        MainEntityType entityType = RetrievalUtil.getDataEntityType(fetchSource, fieldCode);
        if (entityType == null) {
            return comboItemMap;
        }
        Map<String, IDataEntityProperty> propertyMap = entityType.getAllFields();
        if (WTCCollections.isEmpty(propertyMap)) {
            return comboItemMap;
        }
        // Only the part after the last dot names the property, so "a.b.status" looks up "status".
        // A code with no dot is used whole, because lastIndexOf returns -1.
        IDataEntityProperty property = propertyMap.get(fieldCode.substring(fieldCode.lastIndexOf('.') + 1));
        if (property instanceof BooleanProp) {
            // Boolean fields map to "0" and "1" with localized labels for no and yes.
            String falseStr = ResManager.loadKDString("否", "RetrievalComboValueInputEdit_0", "wtc-wtbd-formplugin");
            String trueStr = ResManager.loadKDString("是", "RetrievalComboValueInputEdit_1", "wtc-wtbd-formplugin");
            comboItemMap.put("0", falseStr);
            comboItemMap.put("1", trueStr);
        } else if (property instanceof ComboProp) {
            ComboProp fieldValueCombo = (ComboProp) property;
            List<ValueMapItem> comboItems = fieldValueCombo.getComboItems();
            if (WTCCollections.isEmpty(comboItems)) {
                return comboItemMap;
            }
            for (ValueMapItem item : comboItems) {
                String value = item.getValue();
                LocaleString name = item.getName();
                comboItemMap.put(value, name.getLocaleValue());
            }
        }
        return comboItemMap;
    }

    /**
     * Saves whatever comboItemMap holds at the time of the call, so each builder calls this after
     * it has filled the map.
     */
    private void cacheComboItemMap() {
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        pageCache.put(CACHE_KEY_COMBOITEMMAP, comboItemMap);
    }

    /**
     * click reads this to resolve labels. The map stored most recently by a builder is the one
     * used.
     */
    private Map<String, String> getCacheComboItemMap() {
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        return pageCache.get(CACHE_KEY_COMBOITEMMAP, Map.class);
    }

    /**
     * @param fieldType     字段类型
     * @param compareType   对比符
     * @param groupType     条件类型，为 1 时不含其它类型
     * @return 对比值类型下拉列表数据
     */

    private List<ComboItem> getCompareValueTypeComboData(String fieldType, String compareType, String groupType) {
        // A fresh map is cached even on the early returns, so click never resolves labels against
        // an older list.
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        List<ConditionValueTypeEnum> conditionValueTypeList = ConditionFieldTypeEnum.getValueTypeByCondition(compareType);
        List<ConditionValueTypeEnum> fieldValueTypeList = ConditionFieldTypeEnum.getValueTypeByFieldType(fieldType);
        if (WTCCollections.isEmpty(conditionValueTypeList) || WTCCollections.isEmpty(fieldValueTypeList)) {
            cacheComboItemMap();
            return list;
        }
        // Keeps the value types allowed by both the operator and the field type, in the operator
        // list's order.
        List<ConditionValueTypeEnum> valueTypeList = conditionValueTypeList.stream().filter(single -> fieldValueTypeList.contains(single)).collect(Collectors.toList());
        // groupType "1" drops the other value type from the choices.
        if (WTCStringUtils.equals(groupType, "1")) {
            valueTypeList.remove(ConditionValueTypeEnum.TYPE_OTHER);
        }
        if (WTCCollections.isEmpty(valueTypeList)) {
            cacheComboItemMap();
            return list;
        }
        for (ConditionValueTypeEnum valueTypeEnum : valueTypeList) {
            String code = valueTypeEnum.getCode();
            String desc = valueTypeEnum.getDesc();
            list.add(new ComboItem(new LocaleString(desc), code));
            comboItemMap.put(code, desc);
        }
        cacheComboItemMap();
        return list;
    }

    /**
     * @param fieldType "BigDecimal", "Date", "Id"
     * @return 其它对比值类型对应参数列表数据
     */

    private List<ComboItem> getOtherParamsComboData(String fieldType) {
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        List<OtherParamsEnum> otherParamsEnumList;
        // Only the Id, BigDecimal and Date field types offer other parameters; any other type
        // gives an empty list. fieldType must not be null here, because a switch on a null String
        // throws NullPointerException.
        switch (fieldType) {
            case "Id":
                otherParamsEnumList = Collections.singletonList(OtherParamsEnum.PARAM_PERIOD_CIRCLE_CONFIG);
                break;
            case "BigDecimal":
                otherParamsEnumList = Arrays.asList(OtherParamsEnum.PARAM_QE_CUR_CYCLE_INDEX, OtherParamsEnum.PARAM_QE_PRE_CYCLE_INDEX);
                break;
            case "Date":
                otherParamsEnumList = Arrays.asList(OtherParamsEnum.PARAM_PERIOD_START_DATE, OtherParamsEnum.PARAM_PERIOD_END_DATE);
                break;
            default:
                otherParamsEnumList = new ArrayList<>(0);
                break;
        }
        for (OtherParamsEnum otherParamsEnum : otherParamsEnumList) {
            String desc = otherParamsEnum.getDesc();
            String code = otherParamsEnum.getCode();
            list.add(new ComboItem(new LocaleString(desc), code));
            comboItemMap.put(code, desc);
        }
        cacheComboItemMap();
        return list;
    }

    /**
     * @param type ConditionValueTypeEnum.TYPE_PERSON&ConditionValueTypeEnum.TYPE_AFFILIATION
     * @return 人员/人员隶属组织对比值类型对应参数列表数据
     */
    private List<ComboItem> getPersonAffiliationParamsComboData(String type) {
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        // Any code other than the person or affiliation code yields no options and caches an empty
        // map.
        if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), type)) {
            List<PersonParamsEnum> personParams = PersonParamsEnum.getPersonParams();
            for (PersonParamsEnum personParamsEnum : personParams) {
                String desc = personParamsEnum.getDesc();
                String code = personParamsEnum.getCode();
                list.add(new ComboItem(new LocaleString(desc), code));
                comboItemMap.put(code, desc);
            }
        } else if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode(), type)) {
            List<AffiliationParamsEnum> affiliationParams = AffiliationParamsEnum.getAffiliationParams();
            for (AffiliationParamsEnum affiliationParamsEnum : affiliationParams) {
                String desc = affiliationParamsEnum.getDesc();
                String code = affiliationParamsEnum.getCode();
                list.add(new ComboItem(new LocaleString(desc), code));
                comboItemMap.put(code, desc);
            }
        }
        cacheComboItemMap();
        return list;
    }

    /**
     * Parameter-style fields always use the single combo. Otherwise String uses the text box,
     * BigDecimal the number box and Date the date box, each preloaded with compareValue. Any other
     * type uses the multi combo for in or not_in and the single combo otherwise. Combo values are
     * set afterwards by afterCreateNewData. fieldType must be non-null once the first test fails,
     * since the switch would throw on null.
     */
    private void showFieldByFieldType(String field, String fieldType, String compareValue, String compareType) {
        if (WTCStringUtils.equals(field, "comparetype") || WTCStringUtils.equals(field, "comparevaluetype") || WTCStringUtils.equals(field, "person") || WTCStringUtils.equals(field, "affiliation") || WTCStringUtils.equals(field, "other")) {
            this.getView().setVisible(Boolean.FALSE, "textfield", "datefield", "bigintfield", "mulcombofield");
            this.getView().setVisible(Boolean.TRUE, "combofield");
            return;
        }
        List<String> multiCompareTypeList = Arrays.asList("in", "not_in");
        String value = WTCStringUtils.isEmpty(compareValue) ? "" : compareValue;
        switch (fieldType) {
            case "String":
                this.getView().setVisible(Boolean.FALSE, "combofield", "datefield", "bigintfield", "mulcombofield");
                this.getView().setVisible(Boolean.TRUE, "textfield");
                this.getModel().setValue("textfield", value);
                break;
            case "BigDecimal":
                this.getView().setVisible(Boolean.FALSE, "combofield", "textfield", "datefield", "mulcombofield");
                this.getView().setVisible(Boolean.TRUE, "bigintfield");
                this.getModel().setValue("bigintfield", value);
                break;
            case "Date":
                this.getView().setVisible(Boolean.FALSE, "combofield", "textfield", "bigintfield", "mulcombofield");
                this.getView().setVisible(Boolean.TRUE, "datefield");
                this.getModel().setValue("datefield", value);
                break;
            default:
                if (multiCompareTypeList.contains(compareType)) {
                    this.getView().setVisible(Boolean.FALSE, "textfield", "datefield", "bigintfield", "combofield");
                    this.getView().setVisible(Boolean.TRUE, "mulcombofield");
                } else {
                    this.getView().setVisible(Boolean.FALSE, "textfield", "datefield", "bigintfield", "mulcombofield");
                    this.getView().setVisible(Boolean.TRUE, "combofield");
                }
                break;
        }
    }

    /**
     * Reads from the same control that showFieldByFieldType made visible, so the two branch tests
     * must stay in step. An empty or null control gives "".
     */
    private String getValue(String field, String fieldType, String compareType, List<String> multiCompareTypeList) {
        String value = "";
        Object combofield = this.getModel().getValue("combofield");
        BigDecimal bigintfield = this.getModel().getDataEntity().getBigDecimal("bigintfield");
        if (WTCStringUtils.equals(field, "comparetype") || WTCStringUtils.equals(field, "comparevaluetype") || WTCStringUtils.equals(field, "person") || WTCStringUtils.equals(field, "affiliation") || WTCStringUtils.equals(field, "other")) {
            if (combofield != null) {
                value = (String) combofield;
            }
            return value;
        }
        if (WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_NUM.getCode())) {
            if (bigintfield != null) {
                // Drops trailing zeros without exponent notation: 12.500 gives "12.5", and 100
                // gives "100" even though stripTrailingZeros yields 1E+2.
                value = bigintfield.stripTrailingZeros().toPlainString();
            }
        } else if (WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_DATE.getCode())) {
            Date dateValue = this.getModel().getDataEntity().getDate("datefield");
            if (dateValue != null) {
                value = WTCDateTimeUtils.format(dateValue, "yyyy-MM-dd HH:mm:ss");
            }
        } else if (WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_TEXT.getCode())) {
            Object textfield = this.getModel().getValue("textfield");
            if (textfield != null) {
                value = (String) textfield;
            }
        } else {
            if (multiCompareTypeList.contains(compareType)) {
                Object mulcombofield = this.getModel().getValue("mulcombofield");
                if (mulcombofield != null) {
                    String mulValue = (String) mulcombofield;
                    // 去掉首尾各一个字符
                    if (mulValue.length() > 1) {
                        // For example, ",A,B," becomes "A,B". A value of one character or less
                        // leaves "".
                        value = mulValue.substring(1, mulValue.length() - 1);
                    }
                }
                return value;
            }
            if (combofield != null) {
                value = (String) combofield;
            }
        }
        return value;
    }

    /**
     * Operators offered depend only on fieldType; each item's value is the operator value and its
     * label is the operator name.
     */
    private List<ComboItem> getCompareTypeComboData(String fieldType) {
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        List<RuleOperatorEnum> judgeConditionByType = ConditionFieldTypeEnum.getJudgeConditionByType(fieldType);
        if (WTCCollections.isEmpty(judgeConditionByType)) {
            cacheComboItemMap();
            return list;
        }
        for (RuleOperatorEnum operatorEnum : judgeConditionByType) {
            String name = operatorEnum.getName();
            String value = operatorEnum.getValue();
            list.add(new ComboItem(new LocaleString(name), value));
            comboItemMap.put(value, name);
        }
        cacheComboItemMap();
        return list;
    }
}
