/*
 * Backs a form that creates several work schedules at once: shared header fields (creating org,
 * time zone, calendar rule, generation range) plus one entry row per schedule with name, number,
 * shift rule, base date and holiday portfolios. Before a batch operation runs, beforeDoOperation
 * checks names, number-and-org pairs and dates, and it blocks the operation on the first failure.
 * Once the form operation succeeds, afterDoOperation maps the batch key to the single-record key
 * and toSave builds one wtbd_workschedule object per row, generating its daily entries. Each
 * object is then run through that operation on its own, and showResultForm closes, reopens or
 * reports the outcome. Preview builds the same object for the selected row only and shows it in a
 * read-only modal. dateTypeAdjMap must be filled by toSave or toPreview before
 * genWorkScheduleEntry reads it.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.workschedule.WorkScheduleFormHelper;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.business.workschedule.WorkScheduleService;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntryVo;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

/**
 * <p><br>wtbd_batchworkschedule, 批量排班表单创建插件
 *
 */
public class BatchWorkScheduleEdit extends HRDataBaseEdit {

    /**
     * Queries existing wtbd_workschedule records. The duplicate-name and duplicate-number checks
     * use it to compare the rows against saved data.
     */
    private final HRBaseServiceHelper workScheduleHelper = new HRBaseServiceHelper("wtbd_workschedule");

    /**
     * Date type adjustments keyed by id, shared between the loader and its reader. toSave fills it
     * for every row's shift rule, and toPreview fills it for the selected row only.
     * genWorkScheduleEntry reads it, so one of these loaders must run first.
     */
    private Map<Long, DateTypeAdj> dateTypeAdjMap;

    /**
     * When openAddNew reopened this form after a successful save-and-new, it passed a successMsg
     * custom parameter. That message is shown here on the fresh form, so the user still sees that
     * the previous batch was saved.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 保存并新增后的提示
        String successMsg = (String) this.getView().getFormShowParameter().getCustomParam("successMsg");
        if (HRStringUtils.isNotEmpty(successMsg)) {
            this.getView().showSuccessNotification(successMsg);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        switch (formOperate.getOperateKey()) {
            case "batch_save":
            case "batch_submit":
            case "batch_submitandaudit":
            case "bar_saveandnew":
                // 合法性校验
                if (!(isLegalNameRepeat() && isLegalNumberAndOrgRepeat() && isLegal())) {
                    args.setCancel(true);
                    return;
                }
                break;
            case "preview":
                if (!isLegalPreview()) {
                    args.setCancel(true);
                    return;
                }
                break;
            // The standard new operation is cancelled and replaced, so a new batch form opens in
            // place of this one with the same parent page and use org. showResultForm also
            // triggers this path after save-and-new.
            case "new":
                args.setCancel(true);
                this.openAddNew();
                break;
            default:
                break;
        }
    }

    /**
     * Reopens this same batch form in the current tab in add-new state. The successMsg parameter
     * is what afterCreateNewData shows, and useorgId is carried over unchanged from the current
     * form's parameters.
     */
    private void openAddNew() {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("wtbd_batchworkschedule");
        showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        showParameter.setParentPageId(this.getView().getFormShowParameter().getParentPageId());
        showParameter.setCustomParam("useorgId", this.getView().getFormShowParameter().getCustomParam("useorgId"));
        showParameter.setCustomParam("successMsg", ResManager.loadKDString("保存成功。", "BatchWorkScheduleEdit_16", "wtc-wtbd-formplugin"));
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setBillStatus(BillOperationStatus.ADDNEW);
        showParameter.setCaption(ResManager.loadKDString("批量新增工作日程表", "WorkScheduleList_0", "wtc-wtbd-formplugin"));
        this.getView().showForm(showParameter);
    }

    /**
     * 创建组织、编码组合值 重复性校验
     *
     * @return true-合法，false-不合法
     */
    private boolean isLegalNumberAndOrgRepeat() {
        // The rows must not repeat a number among themselves, and none may match an existing
        // schedule with the same creating org. An empty entry list is rejected here first. This
        // check is the one that enforces that at least one row exists.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject createOrgDyn = dataEntity.getDynamicObject("createorg");
        DynamicObjectCollection entryList = this.getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entryList)) {
            this.getView().showTipNotification(ResManager.loadKDString("批量工作日程表中至少需要录入一行数据。", "BatchWorkScheduleEdit_0", "wtc-wtbd-formplugin"));
            return false;
        }
        Set<String> numberSet = new HashSet<>(entryList.size());
        for (DynamicObject entryInfo : entryList) {
            // The lookup happens before the add, so the second row carrying a number triggers the
            // message. Blank numbers are never added to the set, so several blank rows do not
            // count as duplicates here. Example: numbers A, B, A stop at the third row with "A".
            if (numberSet.contains(entryInfo.getString("worknumber"))) {
                this.getView().showTipNotification(ResManager.loadKDString("%s: “编码”、“创建组织” 的组合值与其他表单重复，请至少修改一项。", "BatchWorkScheduleEdit_1", "wtc-wtbd-formplugin", entryInfo.getString("worknumber")));
                return false;
            }
            if (HRStringUtils.isNotEmpty(entryInfo.getString("worknumber"))) {
                numberSet.add(entryInfo.getString("worknumber"));
            }
        }
        // A single query covers all collected numbers, filtered by the header's creating org id.
        // Any hit fails the check, and the message names only the first returned number.
        QFilter numberFilter = new QFilter("number", "in", numberSet);
        QFilter createOrgFilter = new QFilter("createorg", "=", createOrgDyn.getLong("id"));
        DynamicObject[] numberQuery = workScheduleHelper.query("id,name,number", new QFilter[]{numberFilter.and(createOrgFilter)});
        if (numberQuery != null && numberQuery.length > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("%s: “编码”、“创建组织” 的组合值与其他表单重复，请至少修改一项。", "BatchWorkScheduleEdit_1", "wtc-wtbd-formplugin", numberQuery[0].getString("number")));
            return false;
        }
        return true;
    }

    /**
     * Same scheme as the number check, but for names. Unlike the number check, the database query
     * has no org filter, so a name used by any existing schedule is rejected. Blank names are
     * skipped when building the set.
     */
    private boolean isLegalNameRepeat() {
        DynamicObjectCollection entryList = this.getModel().getEntryEntity("entryentity");
        Set<String> nameSet = new HashSet<>(entryList.size());
        for (DynamicObject entryInfo : entryList) {
            if (nameSet.contains(entryInfo.getString("workname"))) {
                this.getView().showTipNotification(ResManager.loadKDString("%s: “名称” 已存在。", "BatchWorkScheduleEdit_2", "wtc-wtbd-formplugin", entryInfo.getString("workname")));
                return false;
            }
            if (HRStringUtils.isNotEmpty(entryInfo.getString("workname"))) {
                nameSet.add(entryInfo.getString("workname"));
            }
        }
        DynamicObject[] nameQuery = workScheduleHelper.query("id,name,number", new QFilter[]{new QFilter("name", "in", nameSet)});
        if (nameQuery != null && nameQuery.length > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("%s: “名称” 已存在。", "BatchWorkScheduleEdit_2", "wtc-wtbd-formplugin", nameQuery[0].getString("name")));
            return false;
        }
        return true;
    }

    /**
     * 生成日程表不能比基准日期更早
     *
     * @return 是否合法
     */
    private boolean isLegal() {
        // The entries stream stops at the first row whose base date is after the generation start.
        // isLegalBaseDate(curr, date) shows its own notification for that row before this method
        // shows its message. If every row passes, the header date range is checked next.
        Date genStartTime = this.getModel().getDataEntity().getDate("genstarttime");
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        DynamicObject baseDateDyn = entry.stream().filter(dy -> !isLegalBaseDate(dy, genStartTime)).findFirst().orElse(null);
        if (null != baseDateDyn) {
            this.getView().showErrorNotification(ResManager.loadKDString("生成开始日期不能早于基准日期。", "BatchWorkScheduleEdit_3", "wtc-wtbd-formplugin"));
            return false;
        }
        return this.isLegalStartAndEndDate();
    }

    /**
     * 生成日程表的结束时间不能比开始时间早
     *
     * @return 是否合法
     */
    private boolean isLegalStartAndEndDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date genStartTime = dataEntity.getDate("genstarttime");
        Date genEndTime = dataEntity.getDate("genendtime");
        // Both dates are required here because the comparison and the length limit below read them
        // directly.
        if (genStartTime == null || genEndTime == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先填写必填字段“生成开始日期”、“生成结束日期”。", "BatchWorkScheduleEdit_21", "wtc-wtbd-formplugin"));
            return false;
        }

        // Equal start and end pass, because only a start strictly after the end is rejected.
        // Example: start and end both on the same day give a one-day range that is allowed.
        if (genStartTime.getTime() > genEndTime.getTime()) {
            this.getView().showErrorNotification(ResManager.loadKDString("生成结束日期不能早于生成开始日期。", "BatchWorkScheduleEdit_4", "wtc-wtbd-formplugin"));
            return false;
        }

        // The allowed span comes from the system parameter returned by getWorkSchLengthLimit. The
        // same value is formatted into the message as the year count.
        if (WorkScheduleService.isExceed(genStartTime,genEndTime,WorkScheduleHelper.getWorkSchLengthLimit())) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("最早生成日期至最晚结束日期默认设置不可超过%1$s年，可在系统参数中修改该设置。",
                    "WorkScheduleEdit_3", "wtc-wtbd-formplugin"),WorkScheduleHelper.getWorkSchLengthLimit()));
            return false;
        }
        return true;
    }

    /**
     * 判断基准日期是否合法
     *
     * @param curr      当前行动态对象
     * @param startDate  生成开始日期
     */
    private boolean isLegalBaseDate(DynamicObject curr, Date startDate) {
        // A row passes if its base date or the start date is missing. Only a base date strictly
        // later than the generation start fails, so a base date equal to the start is allowed.
        if (curr.getDate("basedate") != null && startDate != null && curr.getDate("basedate").getTime() > startDate.getTime()) {
            this.getView().showErrorNotification(ResManager.loadKDString("生成开始日期不能早于基准日期。", "BatchWorkScheduleEdit_3", "wtc-wtbd-formplugin"));
            return false;
        }
        return true;
    }


    /**
     * 预览时，生成日程表各字段不能为空
     *
     * @return 是否合法
     */
    private boolean isLegalPreview() {
        // Only the currently selected row is checked. With no selected row (index below zero), an
        // empty row object of the entry's type is used instead, so every row-level field is
        // reported as missing.
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        DynamicObject curr = index < 0 ? new DynamicObject(entry.getDynamicObjectType()) : entry.get(index);
        StringBuilder sbr = new StringBuilder();
        sbr.append(ResManager.loadKDString("请先填写必填字段", "BatchWorkScheduleEdit_5", "wtc-wtbd-formplugin"));
        // Each helper runs unconditionally rather than inside one && chain, so every missing field
        // is appended to sbr. The user then sees all gaps in one message instead of one per click.
        boolean legalTimeZone = this.isLegalTimeZone(sbr);
        boolean isLegalCalendarModel = this.isLegalCalendarModel(sbr);
        boolean isLegalGenStartDate = this.isLegalGenStartDate(sbr);
        boolean isLegalGenEndDate = this.isLegalGenEndDate(sbr);
        boolean isLegalName = this.isLegalName(curr, sbr);
        boolean isLegalNumber = this.isLegalNumber(curr, sbr);
        boolean isLegalShiftMode = this.isLegalShiftMode(curr, sbr);
        boolean isLegalBaseDate = this.isLegalBaseDate(curr, sbr);
        boolean nullCheck = legalTimeZone && isLegalCalendarModel && isLegalBaseDate && isLegalGenStartDate
                && isLegalGenEndDate && isLegalName && isLegalNumber && isLegalShiftMode;
        if (!nullCheck) {
            // Each missing field is appended with a trailing caesura symbol. The last one is
            // removed and replaced with the common symbol before the closing sentence is added.
            // Example: with name and number missing, the prefix plus "“名称”" and "“编码”", each
            // followed by the caesura mark, ends with the common symbol instead.
            if (sbr.toString().endsWith(WTCSymbolMultiLanguageUtil.getCaesuraSymbol())) {
                sbr.deleteCharAt(sbr.length() - 1);
                sbr.append(WTCSymbolMultiLanguageUtil.getCommonSymbol());
            }
            sbr.append(ResManager.loadKDString("再点击“预览”按钮。", "BatchWorkScheduleEdit_6", "wtc-wtbd-formplugin"));
            this.getView().showErrorNotification(sbr.toString());
            return false;
        }
        Date genStartTime = this.getModel().getDataEntity().getDate("genstarttime");
        // Once nothing is missing, preview applies the same ordering rules as saving: the date
        // range and length limit, then the selected row's base date against the generation start.
        return isLegalStartAndEndDate() && isLegalBaseDate(curr, genStartTime);
    }

    /**
     * 地区校验
     *
     * @param sbr 消息拼接
     * @return 是否校验通过
     */
    private boolean isLegalTimeZone(StringBuilder sbr) {
        // Header-level check. Like its siblings, it appends its label and a caesura symbol to sbr
        // when the field is empty, and it leaves sbr untouched otherwise.
        DynamicObject timeZoneDyn = this.getModel().getDataEntity().getDynamicObject("timezoneid");
        if (timeZoneDyn == null) {
            sbr.append(ResManager.loadKDString("“地区/时区”", "BatchWorkScheduleEdit_7", "wtc-wtbd-formplugin"))
                    .append(WTCSymbolMultiLanguageUtil.getCaesuraSymbol());
            return false;
        }
        return true;
    }

    /**
     * 日历生成规则
     *
     * @param sbr 消息拼接
     * @return 是否校验通过
     */
    private boolean isLegalCalendarModel(StringBuilder sbr) {
        DynamicObject calendarModelDyn = this.getModel().getDataEntity().getDynamicObject("calendarmodel");
        if (calendarModelDyn == null) {
            sbr.append(ResManager.loadKDString("“日历生成规则”", "BatchWorkScheduleEdit_8", "wtc-wtbd-formplugin"))
                    .append(WTCSymbolMultiLanguageUtil.getCaesuraSymbol());
            return false;
        }
        return true;
    }

    /**
     * 生成开始日期
     *
     * @param sbr 消息拼接
     * @return 是否校验通过
     */
    private boolean isLegalGenStartDate(StringBuilder sbr) {
        Date startDate = this.getModel().getDataEntity().getDate("genstarttime");
        if (startDate == null) {
            sbr.append(ResManager.loadKDString("“生成开始日期”", "BatchWorkScheduleEdit_9", "wtc-wtbd-formplugin"))
                    .append(WTCSymbolMultiLanguageUtil.getCaesuraSymbol());
            return false;
        }
        return true;
    }

    /**
     * 生成结束日期
     *
     * @param sbr 消息拼接
     * @return 是否校验通过
     */
    private boolean isLegalGenEndDate(StringBuilder sbr) {
        Date endDate = this.getModel().getDataEntity().getDate("genendtime");
        if (endDate == null) {
            sbr.append(ResManager.loadKDString("“生成结束日期”", "BatchWorkScheduleEdit_10", "wtc-wtbd-formplugin"))
                    .append(WTCSymbolMultiLanguageUtil.getCaesuraSymbol());
            return false;
        }
        return true;
    }

    /**
     * 名称
     *
     * @param currDyn 当前行的动态对象
     * @param sbr     消息拼接
     * @return 是否校验通过
     */
    private boolean isLegalName(DynamicObject currDyn, StringBuilder sbr) {
        String name = currDyn.getString("workname");
        if (HRStringUtils.isEmpty(name)) {
            sbr.append(ResManager.loadKDString("“名称”", "BatchWorkScheduleEdit_11", "wtc-wtbd-formplugin"))
                    .append(WTCSymbolMultiLanguageUtil.getCaesuraSymbol());
            return false;
        }
        return true;
    }

    /**
     * 轮班规则
     *
     * @param currDyn 当前行的动态对象
     * @param sbr     消息拼接
     * @return 是否校验通过
     */
    private boolean isLegalShiftMode(DynamicObject currDyn, StringBuilder sbr) {
        // A shift rule is required because preview generation reads the rule's id and its date
        // type adjustment.
        DynamicObject shiftModeDyn = currDyn.getDynamicObject("shiftmode");
        if (shiftModeDyn == null) {
            sbr.append(ResManager.loadKDString("“轮班规则”", "BatchWorkScheduleEdit_12", "wtc-wtbd-formplugin"))
                    .append(WTCSymbolMultiLanguageUtil.getCaesuraSymbol());
            return false;
        }
        return true;
    }

    /**
     * 编码
     *
     * @param currDyn 当前行的动态对象
     * @param sbr     消息拼接
     * @return 是否校验通过
     */
    private boolean isLegalNumber(DynamicObject currDyn, StringBuilder sbr) {
        String number = currDyn.getString("worknumber");
        if (HRStringUtils.isEmpty(number)) {
            sbr.append(ResManager.loadKDString("“编码”", "BatchWorkScheduleEdit_13", "wtc-wtbd-formplugin"))
                    .append(WTCSymbolMultiLanguageUtil.getCaesuraSymbol());
            return false;
        }
        return true;
    }

    /**
     * 基准日期
     *
     * @param currDyn 当前行的动态对象
     * @param sbr     消息拼接
     * @return 是否校验通过
     */
    private boolean isLegalBaseDate(DynamicObject currDyn, StringBuilder sbr) {
        // This overload only checks for presence. The two-argument version taking a Date compares
        // the base date with the generation start.
        Date baseDate = currDyn.getDate("basedate");
        if (baseDate == null) {
            sbr.append(ResManager.loadKDString("“基准日期”", "BatchWorkScheduleEdit_14", "wtc-wtbd-formplugin"))
                    .append(WTCSymbolMultiLanguageUtil.getCaesuraSymbol());
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "batch_save":
            case "batch_submit":
            case "batch_submitandaudit":
            case "bar_saveandnew":
                // isLegal runs again here, after the form operation succeeded, so the date rules
                // still guard the real per-row saves. When it fails, nothing is saved and no
                // result form opens.
                boolean isSaveNew = false;
                if (args.getOperationResult().isSuccess() && isLegal()) {
                    // The batch keys are translated into the operation keys that
                    // OperationServiceHelper runs on wtbd_workschedule. Save-and-new runs a plain
                    // save, and isSaveNew remembers to report it as saveandnew afterwards.
                    switch (operateKey) {
                        case "batch_save":
                            operateKey = "save";
                            break;
                        case "batch_submit":
                            operateKey = "submit";
                            break;
                        case "batch_submitandaudit":
                            operateKey = "submitandaudit";
                            break;
                        case "bar_saveandnew":
                            operateKey = "save";
                            isSaveNew = true;
                            break;
                        default:
                            break;
                    }
                    Map<String, Object> resultMap = this.toSave(operateKey);
                    // The key is switched back only after toSave, so the records are saved with
                    // "save". showResultForm then sees "saveandnew" and opens a new form instead
                    // of closing.
                    if (isSaveNew) {
                        operateKey = "saveandnew";
                    }
                    this.showResultForm(resultMap, operateKey);
                }
                break;
            case "preview":
                this.toPreview();
                break;
            default:
                break;
        }
    }

    /**
     * 预览
     */
    private void toPreview() {
        // beforeDoOperation has already passed isLegalPreview for this row. The adjustment map is
        // loaded for just this row's shift rule, because genWorkScheduleEntry reads
        // dateTypeAdjMap.
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        DynamicObject currDy = entry.get(index);
        Long adjId = currDy.getLong("shiftmode.datetypeadj.id");
        this.dateTypeAdjMap = DateTypeAdjService.getInstance().getDateTypeAdjMap(Collections.singletonList(adjId));
        DynamicObject workSchedule = this.buildWorkScheduleInfoForPreview(currDy);
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("wtbd_workschedule");
        showParameter.setShowTitle(Boolean.TRUE);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        // The built schedule, with its generated daily entries, is handed to the wtbd_workschedule
        // form as a custom parameter under this form's id. Preview therefore shows data that has
        // not been saved.
        showParameter.setCustomParam("wtbd_batchworkschedule", workSchedule);
        showParameter.setCaption(ResManager.loadKDString("预览", "BatchWorkScheduleEdit_15", "wtc-wtbd-formplugin"));
        StyleCss style = new StyleCss();
        style.setHeight("90%");
        style.setWidth("90%");
        showParameter.getOpenStyle().setInlineStyleCss(style);
        this.getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * 显示表单
     *
     * @param resultMap 结果map
     * @param operateKey 操作key
     */
    private void showResultForm(Map<String, Object> resultMap, String operateKey) {
        // Both lists come from toSave, which always puts them in the map, even when they are
        // empty.
        List<Map<String, String>> successList = (List<Map<String, String>>) resultMap.get("successList");
        List<Map<String, String>> errorList = (List<Map<String, String>>) resultMap.get("errorList");
        if (CollectionUtils.isEmpty(errorList)) {

            // Each row was saved through its own operation, so this form's model is marked
            // unchanged. Closing or replacing the view then does not treat the batch as having
            // unsaved edits.
            this.getModel().setDataChanged(false);
            if (operateKey.equals("saveandnew")) {
                this.getView().invokeOperation("new");
            } else {
                String showMsg = ResManager.loadKDString("保存成功。", "BatchWorkScheduleEdit_16", "wtc-wtbd-formplugin");
                // When there is a parent view, it gets the success message and a refresh, and
                // sendFormAction pushes those actions to it before this form closes.
                if (this.getView().getParentView() != null) {
                    this.getView().getParentView().showSuccessNotification(showMsg);
                    this.getView().getParentView().invokeOperation("refresh");
                    getView().sendFormAction(this.getView().getParentView());
                }
                this.getView().close();
            }
            return;
        }
        // At least one row failed. Instead of closing, the form opens a modal summary with counts
        // and both lists. Example: three rows with one failure give allnum "3", failnum "1" and
        // oknum "2".
        FormShowParameter parameters = new FormShowParameter();
        parameters.setFormId("wtc_operationresult");
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setShowTitle(false);
        parameters.setCustomParam("operatename", this.getOperateName(operateKey));
        parameters.setCustomParam("allnum", String.valueOf(successList.size() + errorList.size()));
        parameters.setCustomParam("failnum", String.valueOf(errorList.size()));
        parameters.setCustomParam("oknum", String.valueOf(successList.size()));
        parameters.setCustomParam("failList", errorList);
        parameters.setCustomParam("successList", successList);
        parameters.setCustomParam("operatetype", operateKey);
        this.getView().showForm(parameters);
    }

    /**
     * Maps the operation key to a localized label for the result form. Save and save-and-new share
     * one label, and an unknown key is returned unchanged as its own label.
     */
    private String getOperateName(String operateKey) {
        String operateName;
        switch (operateKey) {
            case "save":
            case "saveandnew":
                operateName = ResManager.loadKDString("保存", "BatchWorkScheduleEdit_17", "wtc-wtbd-formplugin");
                break;
            case "submit":
                operateName = ResManager.loadKDString("提交", "BatchWorkScheduleEdit_18", "wtc-wtbd-formplugin");
                break;
            case "submitandaudit":
                operateName = ResManager.loadKDString("提交并生效", "BatchWorkScheduleEdit_19", "wtc-wtbd-formplugin");
                break;
            default:
                operateName = operateKey;
                break;
        }
        return operateName;
    }

    /**
     * 构建工作日程表数据
     *
     * @param entryDy 分录数据
     * @param errorMap 编码对应的校验错误信息
     * @return 工作日程表
     */
    private DynamicObject buildWorkScheduleInfoForSave(DynamicObject entryDy, Map<String, List<String>> errorMap) {
        // Header fields come from getBaseDyn and row fields are copied on top, then the daily
        // entries are generated. The shift date and shift overlap validations run on the generated
        // list before anything is attached.
        String number = entryDy.getString("worknumber");
        DynamicObject workSchedule = this.getBaseDyn();
        workSchedule.set("name", entryDy.getLocaleString("workname"));
        workSchedule.set("number", number);
        workSchedule.set("shiftmode", entryDy.getDynamicObject("shiftmode"));
        workSchedule.set("basedate", entryDy.getDate("basedate"));
        workSchedule.set("holidayportfolios", entryDy.getDynamicObjectCollection("holidayportfolios"));
        List<WorkScheduleNewEntry> entryList = this.genWorkScheduleEntry(workSchedule, entryDy);
        List<WorkScheduleNewEntryVo> voList = WorkScheduleFormHelper.batchConvert2VoList(entryList);
        List<String> messages = WorkScheduleFormHelper.validateShiftDates(voList);
        messages.addAll(WorkScheduleFormHelper.validateShiftOverlap(voList));
        // Validation messages are stored under the row's number. The schedule is still returned
        // without daily entries, and toSave later uses errorMap to turn it into error rows without
        // running the operation.
        if (CollectionUtils.isNotEmpty(messages)) {
            errorMap.put(number, messages);
            return workSchedule;
        }
        DynamicObjectCollection dynamicObjects = workSchedule.getDynamicObjectCollection("wtbd_workscheduleentry");
        dynamicObjects.addAll(this.buildEntry(workSchedule, entryList));
        return workSchedule;
    }

    /**
     * 构建工作日程表数据
     *
     * @param entryDy 分录数据
     * @return 工作日程表
     */
    private DynamicObject buildWorkScheduleInfoForPreview(DynamicObject entryDy) {
        // Same assembly as the save path, but the shift validations are skipped, so preview shows
        // the generated entries even when they would fail on save.
        DynamicObject workSchedule = this.getBaseDyn();
        workSchedule.set("name", entryDy.getLocaleString("workname"));
        workSchedule.set("number", entryDy.getString("worknumber"));
        workSchedule.set("shiftmode", entryDy.getDynamicObject("shiftmode"));
        workSchedule.set("basedate", entryDy.getDate("basedate"));
        workSchedule.set("holidayportfolios", entryDy.getDynamicObjectCollection("holidayportfolios"));
        DynamicObjectCollection dynamicObjects = workSchedule.getDynamicObjectCollection("wtbd_workscheduleentry");
        List<WorkScheduleNewEntry> entryList = this.genWorkScheduleEntry(workSchedule, entryDy);
        dynamicObjects.addAll(this.buildEntry(workSchedule, entryList));
        return workSchedule;
    }

    /**
     * @param operateKey 操作key
     * @return map
     */
    private Map<String, Object> toSave(String operateKey) {
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        Map<String, Object> resultMap = new HashMap<>(entry.size());
        List<Map<String, String>> successList = new ArrayList<>(entry.size());
        List<Map<String, String>> errorList = new ArrayList<>(entry.size());
        resultMap.put("successList", successList);
        resultMap.put("errorList", errorList);
        List<DynamicObject> workScheduleList = new ArrayList<>(entry.size());
        // Adjustments for every row's shift rule are loaded in one call before any row is built.
        // genWorkScheduleEntry looks each one up in dateTypeAdjMap per row. Rows sharing a rule
        // share one set entry.
        Set<Long> adjIdList = entry.stream().map(dy -> dy.getLong("shiftmode.datetypeadj.id")).collect(Collectors.toSet());
        this.dateTypeAdjMap = DateTypeAdjService.getInstance().getDateTypeAdjMap(adjIdList);
        Map<String, List<String>> errorMap = Maps.newHashMap();
        // All rows are built before any is saved, so every generation and validation error is
        // known before the per-row operations start.
        entry.forEach(dy -> {
            DynamicObject workSchedule = this.buildWorkScheduleInfoForSave(dy, errorMap);
            // Only the submit variants set status "A" and enable "1" on the new object before the
            // operation runs. The save path leaves both fields unset.
            if ("submit".equals(operateKey) || "submitandaudit".equals(operateKey)) {
                workSchedule.set("status", "A");
                workSchedule.set("enable", "1");
            }
            workScheduleList.add(workSchedule);
        });
        for (DynamicObject obj : workScheduleList) {
            String number = obj.getString("number");
            // Rows that failed the shift validations add one error entry per message and are never
            // passed to the operation.
            if (CollectionUtils.isNotEmpty(errorMap.get(number))) {
                errorList.addAll(errorMap.get(number).stream().map(msg -> this.newErrorMap(obj, msg)).collect(Collectors.toList()));
                continue;
            }
            // Each schedule gets its own executeOperate call, so one row failing validation or
            // throwing does not stop the rows after it. The form's app id is passed as the
            // currbizappid variable.
            try {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                OperationResult result = OperationServiceHelper.executeOperate(operateKey, "wtbd_workschedule", new DynamicObject[]{obj}, operateOption);
                if (result.isSuccess()) {
                    Map<String, String> map = new HashMap<>(10);
                    map.put("number", obj.getString("number"));
                    map.put("name", obj.getString("name"));
                    successList.add(map);
                    continue;
                }
                // All validate errors of the failed operation are flattened, and their messages
                // are joined with no separator into one error row for this schedule.
                String message = result.getValidateResult().getValidateErrors().stream().map(err -> err.getAllErrorInfo().stream().map(OperateInfo::getMessage).collect(Collectors.joining())).collect(Collectors.joining());
                errorList.add(this.newErrorMap(obj, message));
            } catch (Exception e) {
                Map<String, String> map = new HashMap<>(10);
                map.put("number", obj.getString("number"));
                map.put("name", obj.getString("name"));
                map.put("message", ResManager.loadKDString("未知异常。", "BatchWorkScheduleEdit_20", "wtc-wtbd-formplugin"));
                errorList.add(map);
            }
        }
        return resultMap;
    }

    /**
     * Creates a fresh wtbd_workschedule object holding the header fields every row shares.
     * floorgendate and ceilinggendate start equal to the generation start and end. The single
     * createtime taken here is later copied onto each daily entry by buildEntry.
     */
    private DynamicObject getBaseDyn() {
        Date now = new Date();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtbd_workschedule");
        DynamicObject workSchedule = new DynamicObject(mainEntityType);
        workSchedule.set("createorg", dataEntity.getDynamicObject("createorg"));
        workSchedule.set("timezoneid", dataEntity.getDynamicObject("timezoneid"));
        workSchedule.set("calendarmodel", dataEntity.getDynamicObject("calendarmodel"));
        workSchedule.set("calendarmodelfid", dataEntity.getLong("calendarmodel.sourcevid"));
        workSchedule.set("genstarttime", dataEntity.getDate("genstarttime"));
        workSchedule.set("genendtime", dataEntity.getDate("genendtime"));
        workSchedule.set("floorgendate", dataEntity.getDate("genstarttime"));
        workSchedule.set("ceilinggendate", dataEntity.getDate("genendtime"));
        workSchedule.set("ctrlstrategy", dataEntity.getString("ctrlstrategy"));
        workSchedule.set("description", dataEntity.getString("description"));
        workSchedule.set("creator", dataEntity.getLong("creator.id"));
        workSchedule.set("createtime", now);
        return workSchedule;
    }

    private List<WorkScheduleNewEntry> genWorkScheduleEntry(DynamicObject workSchedule, DynamicObject entryDy) {
        // The ids are read back through the schedule object just built, so they reflect the header
        // and row values that were copied onto it.
        long timezoneId = workSchedule.getLong("timezoneid.id");
        long calendarModelId = workSchedule.getLong("calendarmodel.id");
        long shiftModeId = workSchedule.getLong("shiftmode.id");
        Date genStartTime = workSchedule.getDate("genstarttime");
        Date baseDate = workSchedule.getDate("basedate");
        Date genEndTime = workSchedule.getDate("genendtime");
        List<Long> holidayPortfolioIdList = workSchedule.getDynamicObjectCollection("holidayportfolios")
                .stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toList());
        long dateTypeAdjId = workSchedule.getLong("shiftmode.datetypeadj.id");
        // The adjustment is looked up by the shift rule's datetypeadj id in the map that toSave or
        // toPreview loaded beforehand.
        DateTypeAdj dateTypeAdj = dateTypeAdjMap.get(dateTypeAdjId);
        WorkScheduleEntryGenParam param = new WorkScheduleEntryGenParam(baseDate, genStartTime,
                genEndTime, timezoneId, calendarModelId, shiftModeId, holidayPortfolioIdList);
        String reviseDataStr = entryDy.getString("revisedata");
        // revisedata holds a Base64-serialized map from date to a list of ids. For each date, the
        // element at index 1 becomes that date's conflict date type. When two entries collide on
        // the same date key, the later value wins.
        if (HRStringUtils.isNotEmpty(reviseDataStr)) {
            Map<Date, List<Long>> dateListMap = (Map<Date, List<Long>>) SerializationUtils.deSerializeFromBase64(reviseDataStr);
            Map<Date, Long> dateTypeMap = dateListMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().get(1), (o1, o2) -> o2));
            param.setConflictDateTypeMap(dateTypeMap);
        }
        // Daily entries are generated from the parameters first. The date type adjustment is then
        // applied to them within the generation start and end.
        List<WorkScheduleNewEntry> workScheduleNewEntries = WorkScheduleHelper.genWorkSchedule(param);
        WorkScheduleHelper.adjWorkScheduleEntry(workScheduleNewEntries, genStartTime, genEndTime, dateTypeAdj);
        return workScheduleNewEntries;
    }

    /**
     * The item type of the wtbd_workscheduleentry property on the schedule's own entity type is
     * used, so the new rows fit that entry collection. Each row copies the generated values, gets
     * selfset 0, and takes the schedule's creator and createtime.
     */
    private List<DynamicObject> buildEntry(DynamicObject workSchedule, List<WorkScheduleNewEntry> entryList) {
        List<DynamicObject> resEntryList = new ArrayList<>(entryList.size());
        DataEntityPropertyCollection propertyCollection = workSchedule.getDataEntityType().getProperties();
        EntryProp entryProp = (EntryProp)propertyCollection.get("wtbd_workscheduleentry");
        EntryType entryType = (EntryType)entryProp.getItemType();
        for(WorkScheduleNewEntry newEntry : entryList){
            DynamicObject entryObject = new DynamicObject(entryType);
            entryObject.set("workdate", newEntry.getWorkDate());
            entryObject.set("datetype", newEntry.getDateTypeId());
            entryObject.set("oridatetype", newEntry.getOriDateTypeId());
            entryObject.set("datepropertyid", newEntry.getDatePropertyId());
            entryObject.set("oridatepropertyid", newEntry.getOriDatePropertyId());
            entryObject.set("etimezoneid", newEntry.getEtimezoneid());
            entryObject.set("shiftid", newEntry.getShiftId());
            entryObject.set("holidayid", newEntry.getHolidayId());
            entryObject.set("weekday", newEntry.getWeekDay());
            entryObject.set("selfset", 0);
            entryObject.set("ecreatorid", workSchedule.getLong("creator"));
            entryObject.set("ecreatetime", workSchedule.getDate("createtime"));
            resEntryList.add(entryObject);
        }
        return resEntryList;
    }

    /**
     * Builds one row for the result form's fail list with the schedule's number, its name and the
     * given message.
     */
    private  Map<String,String> newErrorMap(DynamicObject dynamicObject, String message){
        Map<String,String> map = new HashMap<>(10);
        map.put("number",dynamicObject.getString("number"));
        map.put("name",dynamicObject.getString("name"));
        map.put("message",message);
        return map;
    }
}
