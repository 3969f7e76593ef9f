/*
 * Maintains a retrieval group record: it refuses to open while the retrieval grayscale switch is
 * off, keeps the group type in line with the chosen parent, and validates the parent link before
 * saving. Picking a parent copies its grouptype, and grouptype decides through groupTypeChange
 * whether calctype is shown and required. propertyChanged only warns about parent mismatches,
 * while beforeDoOperation runs the same checks on save and cancels it. beforeF7Select limits which
 * groups may be chosen as parent, and setEnable locks the key fields of a saved group that already
 * has child groups.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 查询项分组维护
 *
 */
public class RetrievalGroupEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Matches the whole string, so one character outside ASCII letters, digits and underscore
     * fails it; an empty string would not match, but it is only tested on non-empty codes.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[a-zA-Z0-9_]+$");

    /**
     * Queries the wtbd_retrievalgroup entity, which is both this form's data and the source of
     * parent and child groups.
     */
    private HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_retrievalgroup");

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Runs after binding so calctype visibility and the field locks match the loaded record.
        groupTypeChange();
        setEnable();
        // Clears the dirty flag so the record counts as unmodified right after loading.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterCopyData(EventObject event) {
        super.afterCopyData(event);
        String groupType = this.getModel().getDataEntity().getString("grouptype");
        // A copied group whose type is "3" loses its type, so the user must choose one before
        // saving.
        if (HRStringUtils.equals("3", groupType)) {
            this.getModel().getDataEntity().set("grouptype", null);
        }
    }

    @Override
    public void preOpenForm(final PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // When the switch is closed the form never opens and the user sees the closed-status
        // message.
        if (!WTCGrayscaleUtils.isRetrievalOpen()) {
            args.setCancel(true);
            args.setCancelMessage(SceneCfgKDString.grayscaleStatusIsClosed());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only save is checked; each failing check cancels and returns, so the user sees only the
        // first failure.
        if ("save".equals(operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // A parent of category "1" is refused here even though the parent picker only lists
            // categories "2" and "3".
            if (WTCStringUtils.equals(dataEntity.getString("parent.category"), "1")) {
                this.getView().showTipNotification(SceneCfgKDString.isFiledItem());
                args.setCancel(true);
                return;
            }
            String parentGroupType = dataEntity.getString("parent.grouptype");
            if ("3".equals(parentGroupType)) {
                this.getView().showTipNotification(SceneCfgKDString.isAttItem());
                args.setCancel(true);
                return;
            }
            // With no parent, parentGroupType is null, so neither the type match nor the calctype check
            // applies.
            if (parentGroupType != null && !WTCStringUtils.equals(dataEntity.getString("grouptype"), parentGroupType)) {
                this.getView().showTipNotification(SceneCfgKDString.groupTypeDiff());
                args.setCancel(true);
                return;
            }
            // Cancels when the current calctype holds an entry that the parent's calctype lacks.
            if (checkCalcType(parentGroupType)) {
                this.getView().showTipNotification(SceneCfgKDString.calcTypeDiff());
                args.setCancel(true);
            }
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit parent = this.getControl("parent");
        // Makes beforeF7Select below filter the parent picker.
        parent.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // If a new record already carries a parent, it takes over the parent's grouptype.
        String parentGroupType = dataEntity.getString("parent.grouptype");
        if (WTCStringUtils.isNotEmpty(parentGroupType)) {
            this.getModel().setValue("grouptype", parentGroupType);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        if (propName.equals("parent")) {
            // Reads the new value from the first change row; it is null when the change set is
            // empty or the parent was cleared, and then grouptype is left unchanged.
            Object newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent()
                ? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get().getNewValue() : null;
            DynamicObject parentDy = (DynamicObject) newValue;
            if (parentDy != null) {
                this.getModel().setValue("grouptype", parentDy.getString("grouptype"));
            }
        } else if (propName.equals("grouptype")) {
            groupTypeChange();
            // Only warns here; the same mismatch blocks the save in beforeDoOperation.
            String parentGroupType = this.getModel().getDataEntity().getString("parent.grouptype");
            if (parentGroupType != null && !WTCStringUtils.equals(this.getModel().getDataEntity().getString("grouptype"), parentGroupType)) {
                this.getView().showTipNotification(SceneCfgKDString.groupTypeDiff());
                return;
            }
        } else if (propName.equals("numberx")) {
            String number = this.getModel().getDataEntity().getString("numberx");
            // For example "ab_1" passes and is copied into number, while "ab-1" fails because of
            // the hyphen and the field is emptied.
            if (HRStringUtils.isNotEmpty(number) && !validateParamCode(number)) {
                this.getView().showTipNotification(ResManager.loadKDString("编码仅支持输入字母、数字、下划线，请调整。", "RetrievalItemEdit_0", "wtc-wtbd-formplugin"));
                this.getModel().setValue("numberx", null);
                this.getView().updateView("numberx");
                return;
            }
            // The valid or empty numberx is copied into number.
            this.getModel().setValue("number", this.getModel().getDataEntity().getString("numberx"));
        } else if (propName.equals("calctype")) {
            String parentGroupType = this.getModel().getDataEntity().getString("parent.grouptype");
            // Warns only; on save the same check cancels the operation.
            if (checkCalcType(parentGroupType)) {
                this.getView().showTipNotification(SceneCfgKDString.calcTypeDiff());
                return;
            }
        }
    }

    private boolean validateParamCode(String number) {
        Matcher matcher = NUMBER_PATTERN.matcher(number);
        return  matcher.matches();
    }

    private void setEnable() {
        // An id of 0 means the record is unsaved, so there are no children to look for.
        long pkValue = this.getModel().getDataEntity().getLong("id");
        if (pkValue != 0) {
            QFilter qFilter = new QFilter("parent", "=", pkValue);
            DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id", qFilter.toArray());
            // One child group is enough to make the parent link, codes, type and description
            // read-only.
            if (dynamicObjects.length > 0) {
                this.getView().setEnable(Boolean.FALSE, "number", "numberx", "grouptype", "calctype", "parent", "index", "description");
            }
        }
    }

    private void groupTypeChange() {
        String groupType = this.getModel().getDataEntity().getString("grouptype");
        // Type "2" is the only one that uses calctype, so the field is shown and required for it
        // and hidden and optional otherwise.
        if (HRStringUtils.equals("2", groupType)) {
            this.getView().setVisible(Boolean.TRUE, "calctype");
            ((MulComboEdit) this.getControl("calctype")).setMustInput(true);
        } else {
            this.getView().setVisible(Boolean.FALSE, "calctype");
            ((MulComboEdit) this.getControl("calctype")).setMustInput(false);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        if ("parent".equals(propName)) {
            // Parents must be of category "2" or "3", must not be of type "3", and must not be
            // among the configured hidden groups.
            QFilter filters = new QFilter("category", "in", Lists.newArrayList("2", "3"));
            filters.and("grouptype", "!=", "3");
            // 过滤不显示的查询组
            filters.and("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalGroupIds());
            long pkValue = this.getModel().getDataEntity().getLong("id");
            String groupType = this.getModel().getDataEntity().getString("grouptype");
            // For a saved record, the group itself and its direct children of category "2" or "3"
            // are kept out of the list.
            if (pkValue != 0) {
                QFilter qFilter = new QFilter("parent", "=", pkValue);
                qFilter.and("category", "in", Lists.newArrayList("2", "3"));
                qFilter.or("id", "=", pkValue);
                DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection("id", qFilter.toArray());
                Set<Object> collect = dynamicObjects.stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
                filters.and("id", "not in", collect);
            }
            // Once a type is chosen, only parents of the same type are offered.
            if (WTCStringUtils.isNotEmpty(groupType)) {
                filters.and("grouptype", "=", groupType);
                String calcType = this.getModel().getDataEntity().getString("calctype");
                if (WTCStringUtils.equals("2", groupType) && WTCStringUtils.isNotEmpty(calcType)) {
                    // calctype is stored comma-separated; "1," yields one entry and adds the
                    // filter like "%1%", while "1,2" yields two entries and adds no calctype
                    // filter.
                    List<String> calcTypes = Arrays.stream(calcType.split(",")).filter(WTCStringUtils::isNotEmpty).collect(Collectors.toList());
                    if (calcTypes.size() == 1) {
                        filters.and("calctype", "like", "%" + calcTypes.get(0) + "%");
                    }
                }
            }
            // The same filter is applied both to the list and to its tree.
            beforeF7SelectEvent.getCustomQFilters().add(filters);
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.add(filters);
            listShowParameter.getTreeFilterParameter().setQFilters(qFilters);
            // The picker opens as the bos_listf7 form.
            listShowParameter.setFormId("bos_listf7");
        }
    }

    private boolean checkCalcType(String parentGroupType) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The check runs only when both types are "2" and the parent and the current record both
        // have a calctype; otherwise it returns false.
        if (parentGroupType != null && WTCStringUtils.equals(dataEntity.getString("grouptype"), parentGroupType) && WTCStringUtils.equals("2", parentGroupType)
            && WTCStringUtils.isNotEmpty(dataEntity.getString("parent.calctype")) && WTCStringUtils.isNotEmpty(dataEntity.getString("calctype"))) {
            List<String> parentCalcTypes = Arrays.stream(dataEntity.getString("parent.calctype").split(",")).filter(WTCStringUtils::isNotEmpty).collect(Collectors.toList());
            List<String> curCalcTypes = Arrays.stream(dataEntity.getString("calctype").split(",")).filter(WTCStringUtils::isNotEmpty).collect(Collectors.toList());
            // Parent "1,2" and current "2,3" give true because "3" is missing from the parent;
            // current "1" gives false.
            for (String curCalcType : curCalcTypes) {
                if (!parentCalcTypes.contains(curCalcType)) {
                    return true;
                }
            }
        }
        return false;
    }

}
