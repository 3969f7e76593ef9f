/*
 * Drives the edit form of a retrieval item. It keeps the stored group "parent" in step with the
 * visible F7 "parentf7". It shows, hides and makes mandatory the source entity, source field,
 * scale and unique code, depending on the group's grouptype and the item type. It fills the
 * "fieldlist" combo from properties of the chosen source entity and builds "uniquecode" from
 * "numberx" with a prefix chosen by group type. On save it checks the drop-down entry rows and
 * stores them as JSON in "combofield", and after bind or save it rebuilds the rows from that JSON.
 * The page-cache key CACHE_FROM_SCENE, set in afterBindData, later changes how beforeDoOperation
 * fills "number" and checks source fields.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.retrieval.RetrievalConfigHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalItemHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.retrieval.RetrievalItemConstants;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbd.common.enums.EnumInfo;
import kd.wtc.wtbs.business.util.BaseDataUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 取数项目定义编辑插件
 */
public class RetrievalItemEdit extends HRDataBaseEdit implements BeforeF7SelectListener, RetrievalItemConstants {

    /**
     * The whole string must be ASCII letters, digits or underscores, with at least one character;
     * it is used for "numberx", so "ab_1" passes and "ab-1" fails.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[a-zA-Z0-9_]+$");

    /**
     * Also allows "$" because generated unique codes such as "CT$A$A$ab_1" contain dollars, which
     * NUMBER_PATTERN would reject.
     */
    private static final Pattern UNIQUE_CODE_PATTERN = Pattern.compile("^[a-zA-Z0-9_$]+$");

    @Override
    public void afterCopyData(EventObject event) {
        super.afterCopyData(event);
        // clearPresetData runs first so a disallowed group is dropped before parentChange copies
        // parentf7 into parent; wayChange and unique code logic read "parent", so this order matters.
        clearPresetData();
        parentChange(true);
        typeChange();
        wayChange(false);
        //将唯一标识码和合并配置字段置空
        getModel().setValue("uniquecode", null);
        getModel().setValue("config", null);
        getModel().setValue("multiple", null);
        getModel().setValue("dateformat", null);
        getModel().setValue("combofield", null);

        // Marks the copy with sourcetag "1", so the hide-source-fields branch in afterBindData,
        // which needs "2", never applies to it.
        getModel().setValue("sourcetag", "1");
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject belongObjDy = dataEntity.getDynamicObject("belongobj");
        if(belongObjDy != null){
            String belongObjId = belongObjDy.getString("id");
            // The field number comes from a custom show parameter; when it is absent it is null,
            // and setFieldComboItem then clears fieldlist because null is never among the options.
            String fieldNumber = (String)this.getView().getFormShowParameter().getCustomParam("retrievalItemFieldNumber");
            // 设置数字编码和 字段字段
            getModel().setValue("fieldlist", fieldNumber);
            getModel().setValue("number", fieldNumber);
            setFieldComboItem(belongObjId,fieldNumber);
        }
    }


    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // The save button is enabled only when the custom parameter is exactly "true"; a missing
        // parameter disables it.
        String isUpgradeSuccessStr = (String)this.getView().getFormShowParameter().getCustomParam("isUpgradeSuccess");

        boolean isUpgradeSuccess = HRStringUtils.equals("true", isUpgradeSuccessStr);

        this.getView().setEnable(isUpgradeSuccess, "btnsave");

        DynamicObject dataEntity = getModel().getDataEntity();
        //分组上级赋值
        DynamicObject groupDy = dataEntity.getDynamicObject("parent");

        // parentf7 is the editable mirror of the stored "parent"; setting it directly on the
        // entity shows the group without firing a change, and propertyChanged for parentf7 copies
        // it back.
        dataEntity.set("parentf7", groupDy);
        this.getView().updateView("parentf7");

        //联动更新
        parentChange(false);
        // Runs after parentChange(false), which has already synced "parent"; false keeps the
        // loaded belongobj and fieldlist values even when their fields get hidden.
        typeChange();
        wayChange(false);
        String assignType = getModel().getDataEntity().getString("assigntype");
        // An empty assigntype defaults to "1"; it is set on the entity rather than through the
        // model, so no change event runs.
        if(HRStringUtils.isEmpty(assignType)){
            getModel().getDataEntity().set("assigntype", "1");
        }
        assignTypeChange();

        //反引用判断
        checkRef(dataEntity, dataEntity.getPkValue());
        // setComboField returns true only for enum items with non-empty combofield JSON, after
        // refilling the entry rows; the comboap panel follows that result.
        boolean hasComboField = setComboField();
        getView().setVisible(hasComboField, "comboap");

        //场景配置中有引用, 框架没有值
         if (!HRStringUtils.equals("0", String.valueOf(dataEntity.getPkValue())) &&
                 Objects.isNull(getModel().getValue("belongobj"))
                 && WTCStringUtils.equals("2", dataEntity.getString("sourcetag"))) {
             // Applies only to a saved record (pk not "0") with no source entity and sourcetag
             // "2". Source fields are hidden and made optional, and the cache flag tells
             // beforeDoOperation to skip the source checks and take "number" from "numberx".
             getView().setVisible(Boolean.FALSE, "belongobj", "fieldlist");
             ((BasedataEdit) this.getControl("belongobj")).setMustInput(false);
             ((ComboEdit) this.getControl("fieldlist")).setMustInput(false);

             getPageCache().put("CACHE_FROM_SCENE", "true");
         }

        // The bind-time writes above would otherwise leave the form marked as modified.
        this.getModel().setDataChanged(false);
    }

    /**
     * 反引用判断
     *
     * @param dataEntity
     * @param id
     */
    private void checkRef(DynamicObject dataEntity, Object id) {
        // A pk of "0" is a new, unsaved record, so no check is done. Otherwise references are
        // checked in order, stopping at the first hit: scene field configuration, retrieval item
        // configuration, then formula sets by unique code.
        if (HRStringUtils.equals("0", String.valueOf(id))) {
            // 新增
            return;
        }
        //场景配置
        boolean isRef = false;
        Map<Object, BaseDataCheckRefrenceResult> referenceMap =
                BaseDataUtils.existReferences("wtbd_scenefieldcfg", new Object[]{id});
        // A null map, a missing key or a null result all count as not referenced.
        if(null != referenceMap && referenceMap.containsKey(id)){
            BaseDataCheckRefrenceResult refResult = referenceMap.get(id);
            if(refResult != null && refResult.isRefence()){
                isRef = true;
            }
        }
        //取数项目配置
        if(!isRef){
            // The lookup is keyed by the id as a String, so the id is converted both when querying
            // and when testing the result.
            Map<String, String> queryUsedItemConfigMap = RetrievalConfigHelper.queryUsedItemConfigMap(Stream.of(String.valueOf(id)).collect(Collectors.toSet()));
            if (queryUsedItemConfigMap.containsKey(String.valueOf(id))) {
                isRef = true;
            }
        }
        //公式集
        if(!isRef && HRStringUtils.isNotEmpty(dataEntity.getString("uniquecode"))){
            // Formula sets are only checked when uniquecode is non-empty; the map sent pairs this
            // record's id with its code, and the result is keyed by the same Long id.
            Map<Long, String> idToUniqueCodeMap = new HashMap<>(1);
            idToUniqueCodeMap.put(dataEntity.getLong("id"), dataEntity.getString("uniquecode"));
            Map<Long, String> idToFormulaSetNameMap = RetrievalItemHelper.checkUsedByFormula(idToUniqueCodeMap);
            if(idToFormulaSetNameMap.containsKey(dataEntity.getLong("id"))){
                isRef = true;
            }
        }
        if(isRef){
            // Any reference locks the code, group, way, type, source, scale, unique code,
            // description, assignment type and org fields.
            this.getView().setEnable(false, "numberx", "parentf7", "way", "type", "belongobj", "fieldlist", "scale", "tailprocessing", "uniquecode", "description", "assigntype", "applyorg");
        }
    }

    @Override
    public void afterLoadData(EventObject evt) {
        // For a record with a source entity, fieldlist is restored from the stored "number" and
        // the combo options are rebuilt; if that number is not an eligible property of the entity,
        // setFieldComboItem clears fieldlist.
        super.afterLoadData(evt);
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject belongObjDy = dataEntity.getDynamicObject("belongobj");
        if(belongObjDy != null){
            String belongObjId = belongObjDy.getString("id");
            // 设置数字编码和 字段字段
            String number = dataEntity.getString("number");
            getModel().setValue("fieldlist",number);
            setFieldComboItem(belongObjId,number);

            // Resets the dirty flag raised by the writes above.
            this.getModel().setDataChanged(false);
        }

    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit parentEdit = this.getControl("parentf7");
        // Only parentf7 gets this listener, so the key test in beforeF7Select is a guard.
        parentEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        BasedataEdit edit = (BasedataEdit) event.getSource();
        String key = edit.getKey();
        if (HRStringUtils.equals("parentf7", key)) {
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            // Group picker filter: category "2" or "3", grouptype "1" or "2", not one of the
            // configured hidden groups, not system preset, and enable "1". The last two match the
            // groups clearPresetData refuses.
            QFilter qFilter = new QFilter("category", "in", Stream.of("2", "3").collect(Collectors.toList()));
            qFilter.and("grouptype", "in", Stream.of("1", "2").collect(Collectors.toList()));
            // 过滤隐藏的取数分组
            qFilter.and(new QFilter("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalGroupIds()));
            //过滤系统分组
            qFilter.and("issyspreset", "=", Boolean.FALSE);
            qFilter.and("enable", "=", "1");
            event.getCustomQFilters().add(qFilter);
            listShowParameter.setFormId("bos_listf7");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String evtKey = args.getProperty().getName();
        if (HRStringUtils.equals("type", evtKey)) {
            //1.参数类型
            typeChange();
            getModel().setValue("belongobj", null);
            getModel().setValue("fieldlist", null);
            setFieldListChange(true);

        } else if (HRStringUtils.equals("way", evtKey)) {
            //2.取值方式
            wayChange(true);
        } else if (HRStringUtils.equals("numberx", evtKey)) {
            //3.数字编码
            String number = getModel().getDataEntity().getString("numberx");
            if (HRStringUtils.isNotEmpty(number)) {
                // An invalid code such as "a-b" raises a tip, clears numberx and returns early, so
                // parent, number and uniquecode are left as they were.
                if (!validateParamCode(number)) {
                    this.getView().showTipNotification(ResManager.loadKDString("编码仅支持输入字母、数字、下划线，请调整。", "RetrievalItemEdit_0", "wtc-wtbd-formplugin"));
                    getModel().setValue("numberx", null);
                    this.getView().updateView("numberx");
                    return;
                }
                // A valid code regenerates uniquecode with the prefix for the current parent's
                // group type.
                uniqueCodeChange();
            }
            DynamicObject groupDy = getModel().getDataEntity().getDynamicObject("parentf7");
            getModel().getDataEntity().set("parent", groupDy);
            // "number" mirrors numberx only with no group or a grouptype "2" group. For grouptype
            // "1" it comes from the fieldlist branch or from the save-time fallback in
            // beforeDoOperation.
            if(null == groupDy || HRStringUtils.equals("2", groupDy.getString("grouptype"))) {
                getModel().setValue("number", getModel().getDataEntity().getString("numberx"));
            }
        } else if (HRStringUtils.equals("parentf7", evtKey)) {
            //4.分组上级
            parentChange(true);
            typeChange();
            wayChange(false);
            uniqueCodeChange();
        } else if ("belongobj".equals(evtKey)) {
            // The new value is taken from the first ChangeData in the change set, or null when the
            // set is empty.
            Object newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0)
                    .isPresent() ? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get()
                    .getNewValue() : null;

            DynamicObject belongObjDy = (DynamicObject) newValue;
            ComboEdit comboEdit = this.getControl("fieldlist");
            //清空枚举表和字段编码
            if (belongObjDy == null) {
                // Without a source entity there is nothing to pick from, so both the value and the
                // option list are emptied.
                getModel().setValue("fieldlist", null);
                comboEdit.setComboItems(Lists.newArrayList());
                return;
            }
            //设置枚举表
            getModel().setValue("fieldlist", null);
            setFieldComboItem(belongObjDy.getString("id"), null);
        } else if ("fieldlist".equals(evtKey)) {
            //枚举表变更后 变更字段编码
            Object newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0)
                    .isPresent() ? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get()
                    .getNewValue() : null;
            String fieldNumber = (String) newValue;
            // An empty selection returns early and leaves "number" with its previous value.
            if(HRStringUtils.isEmpty(fieldNumber)){
                return;
            }
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObject dynamicObject = dataEntity.getDynamicObject("belongobj");
            String belongObjId = dynamicObject.getString("id");
            IDataEntityProperty property = null;
            // "number" is set to the property's name only when the entity type loads and has a
            // property with the selected key; otherwise it is unchanged.
            MainEntityType dataEntityType = getMainEntityType(belongObjId);
            if (null != dataEntityType) {
                DataEntityPropertyCollection properties = dataEntityType.getProperties();
                property = properties.get(fieldNumber);
            }
            if(null == property){
                return;
            }
            getModel().setValue("number", property.getName());
        } else if ("assigntype".equals(evtKey)) {
            assignTypeChange();
        }

    }

    private MainEntityType getMainEntityType(String belongObjId) {

        // Any exception from the lookup yields null, and every caller treats null as an entity
        // with no properties.
        MainEntityType dataEntityType = null;
        try {
            dataEntityType = RetrievalUtil.getDataEntityType(belongObjId);
        } catch (Exception ignore) {
            // ignore
        }
        return dataEntityType;
    }

    private boolean validateParamCode(String paramCode) {
        Matcher matcher = NUMBER_PATTERN.matcher(paramCode);
        return matcher.matches();
    }

    private boolean validateUniqueCode(String paramCode) {
        Matcher matcher = UNIQUE_CODE_PATTERN.matcher(paramCode);
        return matcher.matches();
    }
    /**
     * 参数类型变化
     */
    private void typeChange() {
        //类型/取值方式
        String itemType = getModel().getDataEntity().getString("type");
        //显示标度
        if (HRStringUtils.equals("number", itemType)) {
            // For type "number", scale and tailprocessing default to "1" only when empty, so
            // existing choices survive rebinds. For other types both are nulled and hidden, and
            // they are set on the entity directly, so no change events run.
            if(getModel().getDataEntity().get("scale") == null){
                getModel().getDataEntity().set("scale", "1");
            }
            if(getModel().getDataEntity().get("tailprocessing") == null){
                getModel().getDataEntity().set("tailprocessing", "1");
            }
            this.getView().setVisible(true, "scale","tailprocessing");
        } else {
            getModel().getDataEntity().set("scale",null);
            getModel().getDataEntity().set("tailprocessing",null);
            this.getView().setVisible(false, "scale","tailprocessing");
        }
        this.getView().updateView("scale");
        this.getView().updateView("tailprocessing");
        //下拉项
        String comboField = getModel().getDataEntity().getString("combofield");
        // comboap shows only for enum items that already have stored combofield JSON.
        this.getView().setVisible(HRStringUtils.equals(itemType, "enum") && HRStringUtils.isNotEmpty(comboField), "comboap");
    }

    /**
     * 取值方式变化
     */
    private void wayChange(boolean canClear) {
        //类型/取值方式
        String way = getModel().getDataEntity().getString("way");
        //上级分组
        DynamicObject groupDy = getModel().getDataEntity().getDynamicObject("parent");
        //唯一编码
        if (HRStringUtils.equals("2", way) && null != groupDy && HRStringUtils.equals("2", groupDy.getString("grouptype"))) {
            this.getView().setVisible(true, "uniquecode");
            ((FieldEdit) this.getControl("uniquecode")).setMustInput(true);
        } else {
            this.getView().setVisible(false, "uniquecode");
            // Only the way-change path passes true, so binding and copying never blank an existing
            // code here.
            if (canClear) {
                getModel().setValue("uniquecode", null);
            }
            ((FieldEdit) this.getControl("uniquecode")).setMustInput(false);
        }
    }

    /**
     * 根据分组和参数类型控制来源实体、来源字段的显示与必录
     */
    private void setFieldListChange(boolean canClear){
        //参数类型
        String type = getModel().getDataEntity().getString("type");
        //分组
        DynamicObject groupDy = getModel().getDataEntity().getDynamicObject("parentf7");
        // belongobj and fieldlist are shown and mandatory only for a grouptype "1" parentf7 with
        // type dynamicObject or enum. This reads parentf7, while wayChange and the save checks
        // read parent, so both must be kept in sync.
        if(groupDy != null && WTCStringUtils.equals(groupDy.getString("grouptype"), "1")
                && (WTCStringUtils.equals(type, "dynamicObject") || WTCStringUtils.equals(type, "enum"))
                ){
            this.getView().setVisible(Boolean.TRUE, "belongobj", "fieldlist");
            ((BasedataEdit) this.getControl("belongobj")).setMustInput(true);
            ((ComboEdit) this.getControl("fieldlist")).setMustInput(true);
        } else {
            // When clearing is allowed, hidden source values are dropped so they are not saved
            // silently.
            if(canClear){
                getModel().setValue("belongobj", null);
                getModel().setValue("fieldlist", null);
            }
            this.getView().setVisible(false, "belongobj", "fieldlist");
            ((BasedataEdit) this.getControl("belongobj")).setMustInput(false);
            ((ComboEdit) this.getControl("fieldlist")).setMustInput(false);
        }
        this.getView().updateView("parent");
        this.getView().updateView("type");
        this.getView().updateView("way");
        this.getView().updateView("belongobj");
        this.getView().updateView("fieldlist");
    }
    /**
     * 分组上级变化
     */
    private void parentChange(boolean canClear) {
        // setValue goes through the model, unlike the direct entity writes in afterBindData and
        // clearPresetData.
        DynamicObject groupDy = getModel().getDataEntity().getDynamicObject("parentf7");
        getModel().setValue("parent", groupDy);
        setFieldListChange(canClear);
    }

    /**
     * Builds the fieldlist options. A dynamicObject item first gets a fixed "id" option, then
     * every BasedataProp; an enum item gets every ComboProp. Properties with no display name, an
     * empty name, or the name "id" are skipped, which also prevents a second "id". Other types get
     * no options. Example: type enum and an entity with combo "status" and basedata "org" gives
     * only "status".
     */
    private void setFieldComboItem(String belongObjId,String fieldNumber) {
        List<ComboItem> comboItemList = new ArrayList<>(10);
        //记录可选字段, 用于校验当前字段是否存在
        Set<String> fieldNumberSet = Sets.newHashSetWithExpectedSize(10);

        MainEntityType dataEntityType = getMainEntityType(belongObjId);

        //参数类型
        String type = getModel().getDataEntity().getString("type");
        if(WTCStringUtils.equals(type,"dynamicObject")){
            comboItemList.add(new ComboItem(new LocaleString("id"),"id"));
            fieldNumberSet.add("id");
        }
        if (null != dataEntityType) {
            DataEntityPropertyCollection properties = dataEntityType.getProperties();

            for(IDataEntityProperty property:properties){

                LocaleString displayName = property.getDisplayName();
                String name = property.getName();
                boolean isNormalProp = false;
                if(WTCStringUtils.equals(type,"dynamicObject") && BasedataProp.class.isInstance(property)
                        || WTCStringUtils.equals(type,"enum") && ComboProp.class.isInstance(property)){
                    isNormalProp = true;
                }

                if (isNormalProp && null != displayName && HRStringUtils.isNotEmpty(name) && !"id".equals(name)) {
                    comboItemList.add(new ComboItem(displayName, name));
                    fieldNumberSet.add(name);
                }
            }
        }

        ComboEdit comboEdit = this.getControl("fieldlist");
        comboEdit.setComboItems(comboItemList);

        //当前字段不在可选字段中时清空
        if(!fieldNumberSet.contains(fieldNumber)){
            getModel().setValue("fieldlist", null);
        }
        this.getView().updateView("fieldlist");
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // All checks below apply to the save operation only.
        if ("save".equals(operateKey)) {
            // 场景过来字段赋值
            String cacheFromScene = this.getPageCache().get("CACHE_FROM_SCENE");


            DynamicObject groupDy = getModel().getDataEntity().getDynamicObject("parent");
            // 参数类型
            String type = getModel().getDataEntity().getString("type");

            // True for a grouptype "1" group whose type is neither dynamicObject nor enum; the
            // source fields are hidden then, so "number" has no other source than numberx.
            boolean numberMayEmpty = null != groupDy
                    && WTCStringUtils.equals("1", groupDy.getString("grouptype"))
                    && !WTCStringUtils.equals(type, "dynamicObject")
                    && !WTCStringUtils.equals(type, "enum");
            // 数字编码
            String number = getModel().getDataEntity().getString("number");
            // Records from a scene always take "number" from numberx. Others do so only when
            // numberMayEmpty holds and number or belongobj is empty.
            if(WTCStringUtils.equals("true", cacheFromScene)){
                getModel().setValue("number", getModel().getDataEntity().getString("numberx"));
            } else if(numberMayEmpty && (WTCStringUtils.isEmpty(number) || Objects.isNull(getModel().getValue("belongobj")))){
                getModel().setValue("number", getModel().getDataEntity().getString("numberx"));
            }


            //保存数据时, 检查唯一标识码是否为空, 如果为空自动生成
            fillUniqueCode();
            String uniqueCode = getModel().getDataEntity().getString("uniquecode");
            if (HRStringUtils.isNotEmpty(uniqueCode) && !validateUniqueCode(uniqueCode)) {
                this.getView().showTipNotification(ResManager.loadKDString("唯一标识码仅支持输入字母、数字、下划线、“$”，请修改。", "RetrievalItemEdit_1", "wtc-wtbd-formplugin"));
                args.setCancel(true);
            }


            // Same rule as setFieldListChange, but based on "parent"; it is skipped for scene
            // records, whose source fields are hidden.
            boolean isControlType =
                    null != groupDy
                            && HRStringUtils.equals("1", groupDy.getString("grouptype"))
                            && (WTCStringUtils.equals(type, "dynamicObject") || WTCStringUtils.equals(type, "enum"));

            List<String> list = Lists.newArrayListWithExpectedSize(3);
            if (isControlType && !HRStringUtils.equals("true", cacheFromScene)) {
                if (Objects.isNull(getModel().getValue("belongobj"))) {
                    list.add(ResManager.loadKDString("“来源实体”", "RetrievalItemEdit_4", "wtc-wtbd-formplugin"));
                }
                if (HRStringUtils.isEmpty((String) getModel().getValue("fieldlist"))) {
                    list.add(ResManager.loadKDString("“来源字段”", "RetrievalItemEdit_5", "wtc-wtbd-formplugin"));
                }
            }
            if(WTCCollections.isNotEmpty(list)){
                // Missing field names are joined with the caesura symbol into one message, so with
                // both missing a single tip lists the source entity and the source field.
                String error = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), list);
                this.getView().showTipNotification(MessageFormat.format(ResManager.loadKDString("请按要求填写{0}。", "RetrievalItemEdit_6", "wtc-wtbd-formplugin"), error));
                args.setCancel(true);
            }

            //下拉选项赋值控制
            String comboField = getModel().getDataEntity().getString("combofield");
            // For enum items every entry row needs a title and a value. An empty table cancels
            // only when combofield already holds JSON; with no JSON the method returns and the
            // save goes ahead with combofield empty.
            if (HRStringUtils.equals(type, "enum")) {
                //验证下拉项录入完整性
                DynamicObjectCollection colls = getModel().getEntryEntity("comboentryentity");
                if(WTCCollections.isEmpty(colls)){
                    if(HRStringUtils.isNotEmpty(comboField)){
                        this.getView().showErrorNotification(ResManager.loadKDString("“下拉项”不能为空，请填写。", "RetrievalItemEdit_11", "wtc-wtbd-formplugin"));
                        args.setCancel(true);
                        return;
                    }
                    return;
                }
                List<EnumInfo> enumList = Lists.newArrayListWithCapacity(10);
                for (DynamicObject dy : colls){
                    String comboTitle = dy.getString("combotitle");
                    String comboValue = dy.getString("combovalue");
                    if(HRStringUtils.isEmpty(comboValue) || HRStringUtils.isEmpty(comboTitle)){
                        this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“下拉项”。", "RetrievalItemEdit_8", "wtc-wtbd-formplugin"));
                        args.setCancel(true);
                        return;
                    }
                    EnumInfo info = new EnumInfo(comboTitle, comboValue);
                    // Duplicates are found with List.contains, so they follow EnumInfo's equality;
                    // the first repeat cancels the save.
                    if(enumList.contains(info)){
                        this.getView().showTipNotification(ResManager.loadKDString("下拉标题重复，请修改后再操作。", "RetrievalItemEdit_9", "wtc-wtbd-formplugin"));
                        args.setCancel(true);
                        return;
                    }
                    enumList.add(info);
                }
                String comboFieldStr = SerializationUtils.toJsonString(enumList);
                // The serialized list may be at most 2000 characters: 2000 passes, 2001 cancels.
                if(HRStringUtils.isNotEmpty(comboFieldStr) && comboFieldStr.length() > 2000){
                    this.getView().showErrorNotification(ResManager.loadKDString("下拉项数据量已超过2000字符，请删减后再操作。",
                            "RetrievalItemEdit_10", "wtc-wtbd-formplugin"));
                    args.setCancel(true);
                    return;
                }
                getModel().setValue("combofield", comboFieldStr);
            } else {
                // Non-enum items lose any stored drop-down JSON so it cannot outlive a type
                // change.
                if(HRStringUtils.isNotEmpty(comboField)){
                    getModel().setValue("combofield", null);
                }
            }
        }
    }

    /**
     * 填充唯一标识码
     */
    private void fillUniqueCode() {
        // Fills the unique code only when it is empty; an existing code is never overwritten here.
        String uniqueCode = getModel().getDataEntity().getString("uniquecode");

        //若为空则自动生成
        if (HRStringUtils.isNotEmpty(uniqueCode)) {
            return;
        }
        uniqueCodeChange();
    }


    /**
     * 分组或者编码变更后处理
     */
    private void uniqueCodeChange() {

        // With no parent group, uniquecode becomes numberx as is, even when that is empty. With a
        // group and a non-empty numberx, grouptype "1" gives "CT$A$A$" plus the code and "2" gives
        // "FM$A$A$" plus the code; for example "ot_hours" under a grouptype "2" group gives
        // "FM$A$A$ot_hours". Any other group type uses the plain code. With a group but an empty
        // numberx the code is left unchanged.
        String number = getModel().getDataEntity().getString("numberx");

        DynamicObject groupDy = getModel().getDataEntity().getDynamicObject("parent");
        if(null == groupDy){
            getModel().setValue("uniquecode", number);
            return;
        }

        if(HRStringUtils.isNotEmpty(number)){

            String groupType = groupDy.getString("grouptype");
            if (HRStringUtils.equals(groupType, "1")) {
                getModel().setValue("uniquecode", "CT$A$A$" + number);
            } else if (HRStringUtils.equals(groupType, "2")) {
                getModel().setValue("uniquecode", "FM$A$A$" + number);
            } else {
                getModel().setValue("uniquecode", number);
            }
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        //检查灰度开关状态
        if (!WTCGrayscaleUtils.isRetrievalOpen()) {
            args.setCancel(true);
            args.setCancelMessage(SceneCfgKDString.grayscaleStatusIsClosed());
        }
    }

    /**
     * 清空预置数据
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        // A new record goes through the same group and way reset as a copy.
        super.afterCreateNewData(evt);
        clearPresetData();
    }

    private void clearPresetData(){
        // The inherited group is dropped when it is system preset, not enabled "1", or one of two
        // fixed group ids. The result goes to both parent and parentf7 so they stay equal.
        DynamicObject groupDy = getModel().getDataEntity().getDynamicObject("parent");

        // 系统分组、停用分组或指定分组不能取，请重新选择上级分组
        if (null != groupDy && (groupDy.getBoolean("issyspreset")
                || !HRStringUtils.equals("1", groupDy.getString("enable"))
                || WTCStringUtils.equals(groupDy.getString("id"), "2063148084245834752")
                || WTCStringUtils.equals(groupDy.getString("id"), "2063148356825263104"))) {
            groupDy = null;
        }

        // 上级分组
        getModel().getDataEntity().set("parent", groupDy);
        getModel().getDataEntity().set("parentf7", groupDy);
        this.getView().updateView("parentf7");

        // 取值方式为3时清空
        String way = getModel().getDataEntity().getString("way");
        // A way of "3" is never kept on a new or copied record.
        if(HRStringUtils.equals("3", way)){
            getModel().getDataEntity().set("way", null);
        }
    }

    /**
     * 可分配改变
     */
    private void assignTypeChange() {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // After a save, the entry rows are rebuilt from the combofield JSON just written, and the
        // dirty flag raised by the rebuild is reset.
        if (HRStringUtils.equals(operateKey, "save")) {
            setComboField();
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * 设置保存后是否显示下拉项按钮
     * 有下拉项字段值, 显示下拉项按钮
     */
    private boolean setComboField() {
        // Returns true for any enum item with non-empty combofield, even when the JSON fails to
        // parse.
        String paramsType = getModel().getDataEntity().getString("type");
        String comboField = getModel().getDataEntity().getString("combofield");
        if (HRStringUtils.equals(paramsType, "enum")
                && HRStringUtils.isNotEmpty(comboField)) {
            List<EnumInfo> enumList = null;
            // Unreadable JSON becomes an empty list, so the entry table ends up empty while the
            // panel stays visible.
            try {
                enumList = SerializationUtils.fromJsonStringToList(comboField, EnumInfo.class);
            } catch (Exception ignore) {
                enumList = Collections.emptyList();
            }

            setComboFieldEntry(enumList);
            return true;
        }
        return false;
    }
    private void setComboFieldEntry(List<EnumInfo> enumList) {
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Existing rows are deleted first so rebuilding never duplicates them. Rows are then
        // loaded in bulk between beginInit and endInit, and only when the list is non-empty, so
        // null or empty input leaves the table empty.
        model.deleteEntryData("comboentryentity");

        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("combotitle");
        vs.addField("combovalue");
        if(WTCCollections.isNotEmpty(enumList)){
            for(EnumInfo enumInfo : enumList){
                vs.addRow(new Object[]{ enumInfo.getName().toString(), enumInfo.getValue()});
            }
            model.batchCreateNewEntryRow("comboentryentity", vs);
        }

        model.endInit();
        // Refreshes the grid after the bulk load.
        this.getView().updateView("comboentryentity");
    }
}
