/*
 * Backs the edit form of a retrieval scene rule. The form has a parameter grid ("entryentity"),
 * and each of its rows owns a field sub-grid ("subentryentity"); it also has a grid of applicable
 * organizations ("applyscope"). The add operation and the parameter-number hyperlink both open the
 * modal "wtbd_sceneparamsinput" dialog. Before the dialog returns, the page cache records whether
 * it edits an existing row ("saveForEdit", "needToEditLine"), and closedCallBack reads those keys
 * to decide where the returned data goes. Organizations are added through the "applyorgf7" picker,
 * which beforeF7Select filters and doOrgSelectedCloseCallback merges. beforeDoOperation checks
 * deletes and saves and can cancel them. afterCopyData caches grouptype, assigntype and usecfg so
 * that propertyChanged can put them back when "useorg" changes.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.retrieval.RetrievalRuleHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalRefCheckRes;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @description 取数应用场景编辑
 */
public class RetrievalRuleEdit extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    @Override
    public void afterCopyData(EventObject event) {
        super.afterCopyData(event);
        // A copied rule is forced to assign type "2" and its applicable organizations are reset,
        // so the copy starts scoped to exactly one organization: its own create org.
        DynamicObject dataEntity = getModel().getDataEntity();
        dataEntity.set("assigntype", "2");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("applyscope");
        // The replacement scope row is created between beginInit and endInit, so it is built while
        // the model is in initialization mode rather than as an ordinary edit.
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("applyorg");
        // The single row holds only the copy's createorg id; any scope rows copied from the source
        // were deleted just above.
        vs.addRow(new Object[]{this.getModel().getDataEntity().getString("createorg.id")});
        model.batchCreateNewEntryRow("applyscope", vs);
        model.endInit();
        DynamicObjectCollection usecfgDys = this.getModel().getDataEntity().getDynamicObjectCollection("usecfg");
        if (WTCCollections.isNotEmpty(usecfgDys)) {
            // The selected usecfg ids are joined with commas, for example ids 101 and 102 become
            // "101,102", and restoreUsecfgAfterCreateOrgChange later splits this string back into
            // ids.
            String usecfgIdListStr = usecfgDys.stream().map(dy -> dy.getString("fbasedataid.id"))
                    .collect(Collectors.joining(","));
            this.getPageCache().put("usecfg", usecfgIdListStr);
        }
        // These are cached after assigntype was overwritten, so a later restore through
        // propertyChanged writes "2" back rather than the source rule's value.
        this.getPageCache().put("assigntype", dataEntity.getString("assigntype"));
        this.getPageCache().put("grouptype", dataEntity.getString("grouptype"));
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addItemClickListeners("advcontoolbarap");
        // The parameter grid may be missing from the view, so the hyperlink listener is attached
        // only when the control exists.
        EntryGrid entryGrid = getView().getControl("entryentity");
        if (entryGrid != null) {
            entryGrid.addHyperClickListener(this);
        }
        // Both pickers route to beforeF7Select, which only changes anything when the source key is
        // "applyorgf7"; for createorg the framework's default selection proceeds untouched.
        BasedataEdit applyOrgF7 = this.getControl("applyorgf7");
        applyOrgF7.addBeforeF7SelectListener(this);
        BasedataEdit createOrgF7 = this.getControl("createorg");
        createOrgF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        // Only the "inputnumber" column acts as a link; clicks on other columns do nothing here.
        if ("inputnumber".equals(fieldName)) {
            //检查版本升级
            boolean isUpgradeSuccess = RetrievalUtil.isUpgradeFinished("426TICG+NW7C", "426TB3KG8ASG");
            getView().setEnable(isUpgradeSuccess, "bar_save");
            if (!isUpgradeSuccess) {
                getView().showErrorNotification(ResManager.loadKDString("数据升级中，请稍后再试。", "RetrievalItemEdit_3", "wtc-wtbd-formplugin"));
                return;
            }
            openEditParamsInputDialog(hyperLinkClickEvent.getRowIndex());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();

        // Both conditions must hold; a dialog closed without returning data leaves the grid
        // untouched, and the organization picker's callback is handled in the else branch.
        if (returnData != null && "wtbd_sceneparamsinput".equals(actionId)) {
            // saveForEdit is written by openAddParamsInputDialog ("false") or
            // openEditParamsInputDialog ("true"), so the last dialog opened decides whether this
            // result appends a row or replaces one.
            boolean saveForEdit = Boolean.parseBoolean(this.getPageCache().get("saveForEdit"));
            IDataModel model = this.getModel();
            // 新增/编辑的行索引
            int rowIndex;
            // When editing, the target row index comes from the cache. When adding, the row count
            // is read before the row is created, so it equals the new row's index; for example,
            // with three rows the new row is index 3.
            if (saveForEdit) {
                rowIndex = Integer.parseInt(this.getPageCache().get("needToEditLine"));
            } else {
                rowIndex = model.getEntryRowCount("entryentity");
                model.batchCreateNewEntryRow("entryentity", 1);
            }
            DynamicObject returnDy = (DynamicObject) returnData;
            // The parameter header fields always come from the dialog result, overwriting whatever
            // the row held.
            model.setValue("inputnumber", returnDy.getString("inputnumber"), rowIndex);
            model.setValue("inputname", returnDy.get("inputname"), rowIndex);
            model.setValue("inputparamstype", returnDy.get("inputparamstype"), rowIndex);
            model.setValue("inputobject", returnDy.get("inputobject"), rowIndex);

            //接收返回数据
            DynamicObjectCollection paramColl = returnDy.getDynamicObjectCollection("entryentity");

            // 设置当前选中的行 （区分于新增的行）
            model.setEntryCurrentRowIndex("entryentity", rowIndex);
            // 取旧明细数据
            DynamicObjectCollection oldColls = model.getEntryEntity("subentryentity");
            // Old field rows are indexed by field id so that user-entered fieldnumber, fieldname,
            // type and param1 survive the replacement; if two old rows share a field id, the later
            // one wins.
            Map<String, DynamicObject> oldMap = new HashMap<>(oldColls.size());
            for (DynamicObject dy : oldColls) {
                oldMap.put(dy.getString("fieldid.id"), dy);
            }
            //删除旧数据
            model.deleteEntryData("subentryentity");
            //批量添加新数据
            if (WTCCollections.isNotEmpty(paramColl)) {
                model.batchCreateNewEntryRow("subentryentity", paramColl.size());
            }
            // 给新数据赋值
            for (int index = 0; index < paramColl.size(); index++) {
                DynamicObject paramDy = paramColl.get(index);
                String fieldId = paramDy.getString("fieldid.id");
                // For a field that existed before, only non-empty old values are carried over; a
                // field new to the result keeps the defaults of a freshly created row.
                if (oldMap.containsKey(fieldId)) {
                    if (HRStringUtils.isNotEmpty(oldMap.get(fieldId).getString("fieldnumber"))) {
                        model.setValue("fieldnumber", oldMap.get(fieldId).getString("fieldnumber"), index, rowIndex);
                    }
                    if (HRStringUtils.isNotEmpty(oldMap.get(fieldId).getString("fieldname"))) {
                        model.setValue("fieldname", oldMap.get(fieldId).getString("fieldname"), index, rowIndex);
                    }
                    if (HRStringUtils.isNotEmpty(oldMap.get(fieldId).getString("type"))) {
                        model.setValue("type", oldMap.get(fieldId).getString("type"), index, rowIndex);
                    }
                    if (HRStringUtils.isNotEmpty(oldMap.get(fieldId).getString("param1"))) {
                        model.setValue("param1", oldMap.get(fieldId).getString("param1"), index, rowIndex);
                    }
                }
                // The display name, field reference and preset flag are always taken from the
                // dialog, even for fields that existed before.
                model.setValue("fielddisplayname", paramDy.get("fielddisplayname"), index, rowIndex);
                model.setValue("fieldid", paramDy.get("fieldid"), index, rowIndex);
                model.setValue("fieldissyspreset", paramDy.get("fieldissyspreset"), index, rowIndex);
            }
            // A second pass writes the dialog's ids straight onto the sub-entry objects by
            // position. This works because the rows were created in paramColl order, and
            // updateView then refreshes the sub-grid on the client.
            DynamicObjectCollection entryEntities = model.getEntryEntity("subentryentity");
            for (int index = 0; index < paramColl.size(); index++) {
                DynamicObject paramDy = paramColl.get(index);
                entryEntities.get(index).set("id", paramDy.get("id"));
            }
            this.getView().updateView("subentryentity");
        } else if (WTCStringUtils.equals("applyorgf7", closedCallBackEvent.getActionId())) {
            this.doOrgSelectedCloseCallback(closedCallBackEvent);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // Changing the group type re-evaluates the calctype field, clearing its value, and empties
        // the parameter grid, because existing parameters depend on the group type; changing
        // calctype empties the grid as well.
        if ("grouptype".equals(name)) {
            groupTypeChange(true);
            this.getModel().deleteEntryData("entryentity");
        } else if ("calctype".equals(name)) {
            this.getModel().deleteEntryData("entryentity");
        } else if (WTCStringUtils.equals("useorg", name)) {
            // The old value is taken from the first change entry, if there is one. A restore
            // happens only when an old value existed, that is, when an organization is replaced
            // rather than set for the first time.
            Object oldValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent()
                    ? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get().getOldValue() :
                    null;
            if (null != oldValue) {
                // Each cached value is written back only if it is non-empty; the cache is filled
                // by afterCopyData, so on other forms nothing is restored.
                if (WTCStringUtils.isNotEmpty(this.getPageCache().get("grouptype"))) {
                    this.getModel().setValue("grouptype", this.getPageCache().get("grouptype"));
                }
                if (WTCStringUtils.isNotEmpty(this.getPageCache().get("assigntype"))) {
                    this.getModel().setValue("assigntype", this.getPageCache().get("assigntype"));
                }
                this.restoreUsecfgAfterCreateOrgChange();
            }

        }
    }

    private void restoreUsecfgAfterCreateOrgChange() {
        String usecfgIdListStr = this.getPageCache().get("usecfg");
        // 取缓存数据，切换前后组织时，将使用场景的数据填回去
        if (WTCStringUtils.isEmpty(usecfgIdListStr)) {
            return;
        }
        // A string made only of commas splits into an empty array, which is why the length check
        // follows.
        String[] usecfgIdList = usecfgIdListStr.split(",");
        if (usecfgIdList.length == 0) {
            return;
        }
        HRBaseServiceHelper useCfgHelper = new HRBaseServiceHelper("wtbd_sceneusecfg");
        // All cached ids are loaded in one query; Long.parseLong throws if any cached piece is not
        // numeric.
        DynamicObject[] usecfgDyArr = useCfgHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id",
                "in",
                Arrays.stream(usecfgIdList).map(Long::parseLong).collect(Collectors.toList()))});
        // Keys are string ids so they match the cached strings directly; if the same id is loaded
        // twice, the first object is kept.
        Map<String, DynamicObject> idToDyMap = Arrays.stream(usecfgDyArr)
                .collect(Collectors.toMap(dy -> String.valueOf(dy.getLong("id")), dy -> dy, (o1, o2) -> o1));
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection mulDys = dataEntity.getDynamicObjectCollection("usecfg");
        DataEntityPropertyCollection propertyCollection = dataEntity.getDataEntityType().getProperties();
        MulBasedataProp mulBasedataProp = (MulBasedataProp) propertyCollection.get("usecfg");
        DynamicObjectType mulType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        // The collection is cleared and rebuilt in cached order; ids that no longer load from the
        // database are silently skipped.
        mulDys.clear();
        for (String usecfgId : usecfgIdList) {
            DynamicObject usecfgDy = idToDyMap.get(usecfgId);
            if (null != usecfgDy) {
                // Each element of a multi-basedata collection is a wrapper of the property's item
                // type that holds the basedata object under "fbasedataid".
                DynamicObject dynamicObject = new DynamicObject(mulType);
                dynamicObject.set("fbasedataid", usecfgDy);
                mulDys.add(dynamicObject);
            }
        }
        dataEntity.set("usecfg", mulDys);
        this.getView().updateView("usecfg");
    }

    private void groupTypeChange(boolean resetCalcType) {
        String groupType = this.getModel().getDataEntity().getString("grouptype");
        // Group type "2" shows calctype and makes it required. Any other value hides it and makes
        // it optional, and clears it only when resetCalcType is true, so afterBindData passes
        // false and a loaded value survives.
        if (HRStringUtils.equals("2", groupType)) {
            getView().setVisible(Boolean.TRUE, "calctype");
            ((ComboEdit) getControl("calctype")).setMustInput(true);
        } else {
            if (resetCalcType) {
                this.getModel().setValue("calctype", null);
            }
            getView().setVisible(Boolean.FALSE, "calctype");
            ((ComboEdit) getControl("calctype")).setMustInput(false);
        }
    }

    /**
     * 添加参数输入弹窗
     */
    private void openAddParamsInputDialog() {
        final String formId = "wtbd_sceneparamsinput";
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.ADDNEW);
        // 所有输入参数中文名称，输入参数编码
        Map<String, List<String>> allInputParams = getAllInputParams(-1);
        showParameter.setCustomParam("allInputParamName", allInputParams.get("allInputParamName"));
        showParameter.setCustomParam("allInputParamNumber", allInputParams.get("allInputParamNumber"));
        showParameter.setCustomParam("excludeEntity", allInputParams.get("excludeEntity"));
        showParameter.setCustomParam("allRetrievalItemDisplayName", allInputParams.get("allRetrievalItemDisplayName"));
        // 适用范围类型
        showParameter.setCustomParam("grouptype", this.getModel().getDataEntity().getString("grouptype"));
        // 计算类型
        showParameter.setCustomParam("calctype", this.getModel().getDataEntity().getString("calctype"));
        // 取数规则id
        showParameter.setCustomParam("ruleId", "0");
        // 取数规则创建组织
        showParameter.setCustomParam("rtvlCreateOrg", this.getModel().getDataEntity().getString("createorg.id"));
        showParameter.setCloseCallBack(new CloseCallBack(this, formId));
        getView().showForm(showParameter);
        // The flag is cached right after the dialog is requested; closedCallBack reads it when the
        // dialog returns and appends a new row.
        this.getPageCache().put("saveForEdit", "false");
    }

    /**
     * 编辑参数输入弹窗
     *
     * @param rowIndex 要编辑的输入参数行索引
     */
    private void openEditParamsInputDialog(int rowIndex) {
        final String formId = "wtbd_sceneparamsinput";
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        IDataModel model = this.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        // The row index comes from the hyperlink event; it is used to read the row here and is
        // cached below for closedCallBack.
        DynamicObject currentRowDy = entryEntity.get(rowIndex);
        // 当前行输入参数名称
        String inputNumber = currentRowDy.getString("inputnumber");
        String inputName = currentRowDy.getString("inputname");
        String inputObjNumber = currentRowDy.getString("inputobject.numberx");
        showParameter.setCustomParam("inputnumber", inputNumber);
        showParameter.setCustomParam("inputname", currentRowDy.get("inputname"));
        showParameter.setCustomParam("inputparamstype", currentRowDy.getString("inputparamstype"));
        DynamicObject inputObject = currentRowDy.getDynamicObject("inputobject");
        if (inputObject != null) {
            showParameter.setCustomParam("inputobject", inputObject.getString("id"));
        }
        // 当前行明细数据
        DynamicObjectCollection paramFieldColl = currentRowDy.getDynamicObjectCollection("subentryentity");
        // The row's field sub-entries are passed as the JSON built by getDynPropData, which
        // reduces each fieldid to its id string.
        showParameter.setCustomParam("dynprop", this.getDynPropData(paramFieldColl));
        showParameter.setCustomParam("entityId", formId);

        // 所有输入参数中文名称，输入参数编码,排除当前行
        Map<String, List<String>> allInputParams = getAllInputParams(rowIndex);
        List<String> allInputName = allInputParams.get("allInputParamName");
        List<String> allInputNumber = allInputParams.get("allInputParamNumber");
        List<String> allInputObjNumber = allInputParams.get("excludeEntity");
        List<String> retrievalItemDisplayNames = allInputParams.get("allRetrievalItemDisplayName");
        allInputName.remove(inputName);
        allInputNumber.remove(inputNumber);
        allInputObjNumber.remove(inputObjNumber);

        showParameter.setCustomParam("allInputParamName", allInputName);
        showParameter.setCustomParam("allInputParamNumber", allInputNumber);
        showParameter.setCustomParam("excludeEntity", allInputObjNumber);
        showParameter.setCustomParam("allRetrievalItemDisplayName", retrievalItemDisplayNames);
        // 是否预置
        boolean isSysPreset = currentRowDy.getBoolean("entryispreset");
        // The preset flag is passed as "1" or "0" rather than as a boolean.
        showParameter.setCustomParam("issyspreset", isSysPreset ? "1" : "0");
        // 适用范围类型
        showParameter.setCustomParam("grouptype", this.getModel().getDataEntity().getString("grouptype"));
        // 计算类型
        showParameter.setCustomParam("calctype", this.getModel().getDataEntity().getString("calctype"));
        // 取数规则id
        showParameter.setCustomParam("ruleId", String.valueOf(this.getModel().getDataEntity().getLong("id")));
        // 取数规则创建组织
        showParameter.setCustomParam("rtvlCreateOrg", this.getModel().getDataEntity().getString("createorg.id"));
        showParameter.setCloseCallBack(new CloseCallBack(this, formId));
        getView().showForm(showParameter);
        // Both keys tell closedCallBack to overwrite row rowIndex instead of appending a row.
        this.getPageCache().put("saveForEdit", "true");
        this.getPageCache().put("needToEditLine", String.valueOf(rowIndex));
    }

    /**
     * 获取所有输入参数
     *
     * @param rowIndex 要排除的行索引，-1 表示不排除
     * @return 输入参数名称、编码、输入对象编码及取数项目显示名称
     */
    private Map<String, List<String>> getAllInputParams(int rowIndex) {
        DynamicObjectCollection inputParams = this.getModel().getEntryEntity("entryentity");
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(3);
        List<String> inputNames = Lists.newArrayListWithCapacity(16);
        List<String> inputNumbers = Lists.newArrayListWithCapacity(16);
        List<String> inputObjNumbers = Lists.newArrayListWithCapacity(16);
        List<String> retrievalItemDisplayNames = Lists.newArrayListWithCapacity(16);
        // A rowIndex that matches no row, such as -1, collects every row.
        for (int i = 0; i < inputParams.size(); i++) {
            DynamicObject param = inputParams.get(i);
            if (i == rowIndex) {
                continue;
            }
            inputNames.add(param.getString("inputname"));
            inputNumbers.add(param.getString("inputnumber"));
            inputObjNumbers.add(param.getString("inputobject.numberx"));

            // Each field contributes its display name, falling back to the field's own name, or
            // nothing when both are empty. The display-name list is therefore not aligned with the
            // rows; for example, a row with two fields adds two entries.
            param.getDynamicObjectCollection("subentryentity").forEach(subEntry -> {
                DynamicObject fieldDy = subEntry.getDynamicObject("fieldid");
                // 如果有显示名称
                if (HRStringUtils.isNotEmpty(subEntry.getString("fielddisplayname"))) {
                    retrievalItemDisplayNames.add(subEntry.getString("fielddisplayname"));
                } else if (null != fieldDy && HRStringUtils.isNotEmpty(fieldDy.getString("name"))) {
                    retrievalItemDisplayNames.add(fieldDy.getString("name"));
                }
            });
        }
        result.put("allInputParamName", inputNames);
        result.put("allInputParamNumber", inputNumbers);
        result.put("excludeEntity", inputObjNumbers);
        result.put("allRetrievalItemDisplayName", retrievalItemDisplayNames);
        return result;
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        //检查是否升级成功
        String isUpgradeSuccessStr = (String) this.getView().getFormShowParameter().getCustomParam("isUpgradeSuccess");
        boolean isUpgradeSuccess = HRStringUtils.equals("true", isUpgradeSuccessStr);
        getView().setEnable(isUpgradeSuccess, "bar_save");

        // Passing false keeps a stored calctype value while still setting its visibility and
        // required state.
        groupTypeChange(false);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isSysPreset = dataEntity.getBoolean("issyspreset");
        // For preset rules the whole base-info panel is locked; the delete checks below also
        // refuse preset rows.
        if (isSysPreset) {
            getView().setEnable(false, "fs_baseinfo");
        }
    }

    /**
     * 将Dy[]转换成前端渲染格式
     *
     * @param paramFieldColl 参数明细数据
     * @return 前端渲染用的 JSON 字符串
     */
    private String getDynPropData(DynamicObjectCollection paramFieldColl) {
        // The sub-entries are serialized to JSON. Each fieldid object is then replaced by its id
        // as a string, for example {"fieldid":{"id":5,...}} becomes {"fieldid":"5"}, and entries
        // without a fieldid are left out of the result.
        String str = SerializationUtils.toJsonString(paramFieldColl);
        JSONArray strArr = JSONArray.parseArray(str);
        JSONArray strArrCopy = new JSONArray();
        for (int i = 0; i < strArr.size(); i++) {
            JSONObject fieldidObj = strArr.getJSONObject(i).getJSONObject("fieldid");
            if (null == fieldidObj) {
                continue;
            }
            strArr.getJSONObject(i).put("fieldid", String.valueOf(fieldidObj.get("id")));
            strArrCopy.add(strArr.getJSONObject(i));
        }
        return strArrCopy.toString();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // The dialogs open after the operation runs; for addparam, beforeDoOperation may already
        // have cancelled it because of the upgrade check.
        if (HRStringUtils.equals(operateKey, "addparam")) {
            openAddParamsInputDialog();
        } else if (HRStringUtils.equals(operateKey, "preview")) {
            openPreviewForm();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // While the upgrade is unfinished, save is disabled and the add operation is cancelled, so
        // afterDoOperation does not open the dialog.
        if (HRStringUtils.equals(operateKey, "addparam")) {
            //检查版本升级
            boolean isUpgradeSuccess = RetrievalUtil.isUpgradeFinished("426TICG+NW7C", "426TB3KG8ASG");
            getView().setEnable(isUpgradeSuccess, "bar_save");
            if (!isUpgradeSuccess) {
                getView().showErrorNotification(ResManager.loadKDString("数据升级中，请稍后再试。", "RetrievalItemEdit_3", "wtc-wtbd-formplugin"));
                args.setCancel(true);
            }
        } else if (HRStringUtils.equals(operateKey, "deleteentry")) {
            EntryGrid entryEntity = this.getView().getControl("entryentity");
            int[] selectedRows = entryEntity.getSelectRows();
            // 1.判断是否有选择数据
            if (selectedRows.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                        "RetrievalRuleParamPlugin_2", "wtc-wtbd-formplugin"));
                args.setCancel(true);
                return;
            }
            // 判断是否预置数据
            DynamicObjectCollection entryColls = getModel().getEntryEntity("entryentity");
            // A single preset row among the selection cancels the whole delete.
            for (int selectedRow : selectedRows) {
                boolean isSysPreset = entryColls.get(selectedRow).getBoolean("entryispreset");
                if (isSysPreset) {
                    this.getView().showTipNotification(ResManager.loadKDString("预置数据禁止删除。",
                            "RetrievalRuleParamPlugin_1", "wtc-wtbd-formplugin"));
                    args.setCancel(true);
                    return;
                }
            }

            // 判断是否被使用
            Map<String, String> paramKeyMap = getDeletedParamKeyMap(selectedRows);
            long ruleId = this.getModel().getDataEntity().getLong("id");
            RetrievalRefCheckRes checkRes = RetrievalRuleHelper.checkRetrievalItemUsedByCt(paramKeyMap, ruleId);
            if (checkRes.isRef()) {
                long refRtvlItemId = checkRes.fetchRetrievalId();
                HRBaseServiceHelper wtbdScenefieldcfgHr = new HRBaseServiceHelper("wtbd_scenefieldcfg");
                DynamicObject itemDy = wtbdScenefieldcfgHr.queryOne("id,name", new QFilter("id", "=", refRtvlItemId));
                // If the referencing item is missing or has no name, a generic message is shown
                // instead.
                if (null != itemDy && WTCStringUtils.isNotEmpty(itemDy.getString("name"))) {
                    getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString(
                                    "不允许删除已被使用的取数项目：“{0}”。",
                                    "RetrievalRuleParamPlugin_8", "wtc-wtbd-formplugin"),
                            itemDy.getString("name")));
                } else {
                    getView().showErrorNotification(ResManager.loadKDString(
                            "取数项目已被使用，不允许删除。",
                            "RetrievalRuleParamPlugin_4", "wtc-wtbd-formplugin"));
                }
                args.setCancel(true);
                return;
            }
            // 弹窗提示，确认删除
            for (int selectedRow : selectedRows) {
                if (selectedRow < 0 || selectedRow >= entryColls.size()) {
                    continue;
                }
                DynamicObjectCollection subEntryEntity = entryColls.get(selectedRow).getDynamicObjectCollection("subentryentity");
                if (WTCCollections.isEmpty(subEntryEntity)) {
                    continue;
                }
                for (DynamicObject subEntry : subEntryEntity) {
                    String retrievalWay = subEntry.getString("fieldid.way");
                    if (HRStringUtils.equals("2", retrievalWay)) {
                        this.getView().showConfirm(ResManager.loadKDString("选择的数据中包含自定义取数项目，此类项目删除后无法再次添加。\r\n确定删除？",
                                        "RetrievalRuleParamPlugin_6", "wtc-wtbd-formplugin"), MessageBoxOptions.OKCancel,
                                new ConfirmCallBackListener("PAGE_CALL_BACK_FROM_CONFIRMDELETE", this));
                        args.setCancel(true);
                        return;
                    }
                }
            }

            // The plugin deletes the rows itself when nothing needs confirming.
            this.getView().getModel().deleteEntryRows("entryentity", selectedRows);
        } else if (WTCStringUtils.equals(operateKey, "addscope")) {
            //加号，直接调用基础资料F7选择框
            BasedataEdit applyOrg = getView().getControl("applyorgf7");
            // The plus button opens the organization picker directly; its selection comes back
            // through closedCallBack under the key "applyorgf7".
            applyOrg.click();
        } else if (WTCStringUtils.equals(operateKey, "save")) {
            String assignType = this.getModel().getDataEntity().getString("assigntype");
            // Only assign type "2" needs applicable organizations: at least one row and at most
            // the configured maximum. For example, with a limit of 50, 51 rows cancel the save.
            if (WTCStringUtils.equals("2", assignType)) {
                DynamicObjectCollection applyScopes = this.getModel().getEntryEntity("applyscope");
                if (WTCCollections.isEmpty(applyScopes)) {
                    getView().showTipNotification(ResManager.loadKDString(
                            "请填写“适用组织”。",
                            "RetrievalRuleEdit_2", "wtc-wtbd-formplugin"));
                    args.setCancel(true);
                    return;
                }
                int maxGroupSize = RetrievalMCConfig.defaultConfig().getRetrievalMaxApplyGroupSize();
                if (applyScopes.size() > maxGroupSize) {
                    getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString(
                                    "超出数量限制，适用组织最多可添加{0}个。",
                                    "RetrievalRuleEdit_4", "wtc-wtbd-formplugin"),
                            maxGroupSize));
                    args.setCancel(true);
                    return;
                }
            }

            // The helper returns the applicable organizations that already have a scene
            // configured. Their keys are joined with the locale's caesura symbol into one message,
            // and any hit cancels the save.
            Map<String, Long> checkResMap = RetrievalRuleHelper.checkRetrievalRuleUsedBySameOrg(this.getModel().getDataEntity());
            if (WTCCollections.isNotEmpty(checkResMap)) {
                String errorInfo = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), checkResMap.keySet());
                getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString(
                                "适用组织中的考勤管理组织“{0}”已配置取数应用场景。",
                                "RetrievalRuleEdit_3", "wtc-wtbd-formplugin"),
                        errorInfo));
                args.setCancel(true);
            }
        } else if (WTCStringUtils.equals(operateKey, "deletescope")) {
            EntryGrid entryEntity = this.getView().getControl("applyscope");
            int[] selectedRows = entryEntity.getSelectRows();
            // 1.判断是否有选择数据
            if (selectedRows.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                        "RetrievalRuleParamPlugin_2", "wtc-wtbd-formplugin"));
                args.setCancel(true);
                return;
            }
            DynamicObject dataEntity = this.getModel().getDataEntity();
            boolean isSysPreset = dataEntity.getBoolean("issyspreset");
            long id = dataEntity.getLong("id");
            // 新增状态或预置数据，不需要判断是否被使用
            if (id == 0 || isSysPreset) {
                this.getView().getModel().deleteEntryRows("applyscope", selectedRows);
                return;
            }
            // The organization ids of the selected rows are collected, skipping indexes outside
            // the grid.
            List<Long> applyOrgIds = new ArrayList<>(selectedRows.length);
            DynamicObjectCollection applyScopes = this.getModel().getEntryEntity("applyscope");
            for (int selectedRow : selectedRows) {
                if (selectedRow < 0 || selectedRow >= applyScopes.size()) {
                    continue;
                }
                applyOrgIds.add(applyScopes.get(selectedRow).getLong("applyorg.id"));
            }
            // The result is keyed by rule id; an entry for this rule means one of the selected
            // organizations uses it, and its organization name and referencing number fill the
            // message.
            Map<Long, RetrievalRefCheckRes> checkResMap = RetrievalRuleHelper.checkRetrievalRuleUsedByCt(Lists.newArrayList(id), applyOrgIds);
            if (checkResMap.containsKey(id)) {
                this.getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString(
                                "“{0}”已使用当前场景，无法删除。使用的基础资料编码为：“{1}”。",
                                "RetrievalRuleEdit_6", "wtc-wtbd-formplugin"),
                        checkResMap.get(id).getRefOrgName(), checkResMap.get(id).getRefNumber()));
                args.setCancel(true);
                return;
            }
            this.getView().getModel().deleteEntryRows("applyscope", selectedRows);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        BasedataEdit edit = (BasedataEdit) event.getSource();
        String key = edit.getKey();
        if (WTCStringUtils.equals("applyorgf7", key)) {
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            // The picker allows several organizations to be chosen at once, and hides
            // organizations already in the scope grid.
            listShowParameter.setMultiSelect(true);
            DynamicObjectCollection orgEntity = this.getView().getModel().getEntryEntity("applyscope");
            //如果此场景关联了适用组织，则需要过滤已存在的行
            List<Long> sameOrgIds = orgEntity.stream().map(org -> WTCDynamicObjectUtils.getBaseDataId(org, "applyorg")).collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(sameOrgIds)) {
                listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", sameOrgIds));
            }
            //增加权限过滤，只能过滤当前用户有权限使用的考勤组织
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "26",
                    "wtbd", "wtbd_scenerulecfg", "47150e89000000ac");
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = hasPermOrgResult.getHasPermOrgs();
                listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", hasPermOrgs));
            }
            // The picker's key "applyorgf7" becomes the callback action id that closedCallBack
            // routes to doOrgSelectedCloseCallback.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, key));
        }
    }

    /**
     * 适用组织的新增弹窗关闭的回调函数
     *
     * @param event 弹窗关闭事件
     */
    private void doOrgSelectedCloseCallback(ClosedCallBackEvent event) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) event.getReturnData();
        // An empty or absent selection changes nothing.
        if (CollectionUtils.isEmpty(returnData)) {
            return;
        }
        DynamicObjectCollection applyScopeDys = this.getModel().getEntryEntity("applyscope");
        Map<Long, DynamicObject> applyScopeMap = new HashMap<>(16);
        if (WTCCollections.isNotEmpty(applyScopeDys)) {
            applyScopeDys.forEach(dy -> applyScopeMap.put(dy.getLong("applyorg.id"), dy));
        }
        for (ListSelectedRow returnDatum : returnData) {
            // Organizations already in the grid are skipped, so a selection never creates a
            // duplicate of an existing scope row.
            if (applyScopeMap.containsKey((Long) returnDatum.getPrimaryKeyValue())) {
                continue;
            }
            int entryRow = this.getModel().createNewEntryRow("applyscope");
            this.getModel().setValue("applyorg", returnDatum.getPrimaryKeyValue(), entryRow);
        }
        this.getView().updateView("applyscope");
        // The helper field is cleared so that the next picker use starts empty.
        this.getModel().setValue("applyorgf7", null);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Only a Yes on the delete confirmation acts. The selection is read again at this moment,
        // so the rows deleted are those selected now.
        if (MessageBoxResult.Yes.equals(event.getResult())
                && "PAGE_CALL_BACK_FROM_CONFIRMDELETE".equals(event.getCallBackId())) {
            EntryGrid entryEntity = this.getView().getControl("entryentity");
            int[] selectedRows = entryEntity.getSelectRows();
            this.getView().getModel().deleteEntryRows("entryentity", selectedRows);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        //若不在灰度，则取消新增弹窗，并给出提示。
        if (!WTCGrayscaleUtils.isRetrievalOpen()) {
            args.setCancel(true);
            args.setCancelMessage(SceneCfgKDString.grayscaleStatusIsClosed());
        }
        // A form opened with iscopy true gets a different caption; a missing flag keeps the
        // default.
        Boolean isCopy = (Boolean) args.getFormShowParameter().getCustomParam("iscopy");
        if (null != isCopy && isCopy) {
            args.getFormShowParameter().setCaption(ResManager.loadKDString("扩展取数应用场景", "RetrievalRuleEdit_1", "wtc-wtbd-formplugin"));
        }
    }

    /**
     * 打开预览弹窗
     */
    private void openPreviewForm() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtbd_scenerulepreview");
        showParameter.setCaption(ResManager.loadKDString("取数项目预览", "RetrievalRuleParamPlugin_5", "wtc-wtbd-formplugin"));
        // The preview tree is built from the current, possibly unsaved, data entity and is passed
        // as a JSON string in the "treenodes" parameter; the preview opens read-only.
        List<TreeNode> treeNodes = RetrievalRuleHelper.getRetrievalRulePreviewTreeNodes(this.getModel().getDataEntity());
        showParameter.getCustomParams().put("treenodes", SerializationUtils.toJsonString(treeNodes));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(showParameter);
    }

    /**
     * 获取被删除的实参key map
     *
     * @param selectedRows 选中的输入参数行
     * @return 使用的实参key：实参字段的主键id，两者对应
     */
    private Map<String, String> getDeletedParamKeyMap(int[] selectedRows) {
        Map<String, String> paramKeyMap = new HashMap<>(selectedRows.length);
        DynamicObjectCollection entryColls = getModel().getEntryEntity("entryentity");
        for (int selectedRow : selectedRows) {
            if (selectedRow < 0 || selectedRow >= entryColls.size()) {
                continue;
            }
            String inputNumber = entryColls.get(selectedRow).getString("inputnumber");
            DynamicObjectCollection subEntryEntity = entryColls.get(selectedRow).getDynamicObjectCollection("subentryentity");
            if (WTCCollections.isEmpty(subEntryEntity)) {
                continue;
            }
            // Each field yields a key made of the input number, then the owning object number if
            // there is one, then the field number. Key parts are joined with ".". For example,
            // "emp", "org" and "boid" give "emp.org.boid".
            for (int i = 0; i < subEntryEntity.size(); i++) {
                String belongObjNumber = subEntryEntity.get(i).getString("fieldid.belongobj.number");
                String fieldNumber = subEntryEntity.get(i).getString("fieldid.number");
                String fieldType = subEntryEntity.get(i).getString("fieldid.type");
                StringBuilder paramKeyBuffer = new StringBuilder();
                paramKeyBuffer.append(inputNumber);
                if (HRStringUtils.isNotEmpty(belongObjNumber)) {
                    paramKeyBuffer.append(".").append(belongObjNumber);
                }
                paramKeyBuffer.append(".").append(fieldNumber);
                // 根据字段类型添加参数
                if (HRStringUtils.equals("dynamicObject", fieldType) && !paramKeyBuffer.toString().endsWith(".id")) {
                    paramKeyBuffer.append(".").append("id");
                }
                // Each key maps to the field's id; if two fields produce the same key, the later
                // one overwrites the earlier.
                paramKeyMap.put(paramKeyBuffer.toString(), subEntryEntity.get(i).getString("fieldid.id"));
            }
        }
        return paramKeyMap;
    }

}
