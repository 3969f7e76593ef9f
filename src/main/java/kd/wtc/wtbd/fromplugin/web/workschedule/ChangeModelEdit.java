/*
 * Drives a dialog that moves selected work schedules onto a new calendar model and rebuilds their
 * day entries to match. Schedule ids and an org arrive as custom show parameters and fill the
 * entry grid before binding, and the schedule F7 hides schedules already in the grid. Save runs
 * saveCheck before the operation and afterCheck after it, then opens a confirm form whose Yes
 * answer reaches confirmCallBack. That callback re-runs saveCheck, executes the "change"
 * operation, regenerates each schedule's entries under the new model and writes headers, changed
 * entries and change records in one transaction.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 变更日历模型-弹窗
 */
public class ChangeModelEdit extends WorkCalComEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(WorkSyncEdit.class);
    /**
     * Helper for the change-record entity; getChangeRecord builds one record per changed schedule
     * and toSave writes them all at the end.
     */
    private static final HRBaseServiceHelper CHANGE_RECORD_HELPER = new HRBaseServiceHelper("wtbd_calchangerecord");
    /**
     * Used only to create empty calendar-model objects that carry a sourcevid as their id in
     * change records.
     */
    private static final HRBaseServiceHelper CALENDAR_MODEL_HELPER = new HRBaseServiceHelper("wtbd_calendarmodel");
    /**
     * Columns loaded for the preset schedules; calendarmodel.id feeds the same-model check in
     * saveCheck and name feeds its error message.
     */
    private static final String WORK_SCH_FIELDS = "id,name,number,createorg.name,createorg.id,description,floorgendate"
            + ",ceilinggendate,calendarmodel.name,calendarmodel.id";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Registers this class as the F7 listener so beforeF7Select can narrow the schedule
        // picker.
        BasedataEdit workScheduleEdit = this.getView().getControl("workschedule");
        workScheduleEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        fillData();
    }

    /**
     * Reads the "ids" and "org" custom params and preloads one grid row per queried schedule; with
     * no ids the grid keeps its default rows.
     */
    private void fillData() {
        Map<String, Object> cusMap = getView().getFormShowParameter().getCustomParams();
        List<Long> ids = (List<Long>) cusMap.get("ids");
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        // Rows come back from the query, so ids that match no schedule are simply absent and size
        // can be smaller than ids.
        DynamicObject[] dys = workScheduleHelper.query(WORK_SCH_FIELDS,
                new QFilter[]{new QFilter("id", "in", ids)});

        int size = dys.length;
        int rowCount = getModel().getEntryRowCount("entryentity");

        //在有默认一行的情况下，以及所有行都填入单据，则增行
        if (size != 1 || rowCount != 1) {
            // Adds rows so the grid can hold every schedule, e.g. 3 schedules with the single
            // default row adds 2 rows for 3 in total; with exactly one schedule and one row
            // nothing is added, and 0 results still add one row.
            getModel().batchCreateNewEntryRow("entryentity", Math.max(size - 1, 1));
        }
        // 填入单据
        for (int i = size - 1; i >= 0; i--) {
            // Row index i receives the i-th queried schedule, so grid order follows the query
            // result order.
            getModel().setValue("workschedule", dys[i], i);
        }

        String orgStr = (String) cusMap.get("org");
        if (HRStringUtils.isNotEmpty(orgStr)) {
            // The org arrives as a string and is parsed as a long id; text that is not a number
            // throws NumberFormatException here.
            getModel().setValue("org", Long.parseLong(orgStr));
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Shows the tips panel when the dialog opens; the "againtips" operation calls the same
        // method with false to show it again.
        operateTips(true);
    }

    @Override
    public void initTipOperate() {
        // 此弹窗无需提示操作
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("closetips".equals(operateKey)) {
            this.getView().setVisible(Boolean.FALSE, "tipsflex");
        } else if ("againtips".equals(operateKey)) {
            operateTips(false);
        } else if ("save".equals(operateKey)) {
            // A grid row without a schedule stops the flow here with no message, so the confirm
            // form never opens.
            if (!afterCheck()) {
                return;
            }
            Map<String, Object> cusMap = Maps.newHashMap();
            // The confirm form is opened with this marker so its reply can be routed back to this
            // dialog's confirmCallBack.
            cusMap.put("confirmsync", "PAGE_CALL_BACK_FROM_CHANGEMODAL");
            toConfirmForm(cusMap);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        // Cancelling here stops the save operation, so afterDoOperation never sees an invalid
        // grid.
        if ("save".equals(source.getOperateKey()) && !saveCheck()) {
            args.setCancel(true);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        if (HRStringUtils.equals(beforeF7SelectEvent.getProperty().getName(), "workschedule")) {
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");
            // 目标工作日程表过滤
            if (!CollectionUtils.isEmpty(dynamicObjects)) {
                // Collects the schedule ids already in the grid so the picker cannot offer the
                // same schedule twice.
                List<Long> ids = dynamicObjects.stream().map(dy -> dy.getLong("workschedule.id")).collect(Collectors.toList());
                QFilter qFilter = new QFilter("id", "not in", ids);
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                // Picking on a row that already holds a schedule switches the list to single
                // select, so that row's value is replaced by exactly one schedule; empty rows keep
                // multi-select.
                if (beforeF7SelectEvent.getRow() >= 0
                        && dynamicObjects.size() > beforeF7SelectEvent.getRow()
                        && dynamicObjects.get(beforeF7SelectEvent.getRow()) != null
                        && dynamicObjects.get(beforeF7SelectEvent.getRow()).getLong("workschedule.id") != 0)
                    formShowParameter.setMultiSelect(false);
            }
        }
    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // saveCheck runs again because the grid could have been edited while the confirm form was
        // open.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult()) && saveCheck()) {
            boolean isSuccess;
            try {
                // 执行日历变更 操作
                isSuccess = toConfirmOperate();
            } catch (Exception e) {
                // Any exception thrown during the change, including the KDBizException thrown by
                // the date check or by toSave, ends up here and keeps the dialog open.
                LOG.warn("变更失败", e);
                getView().showErrorNotification(ResManager.loadKDString("变更失败，请重试", "ChangeModelEdit_0",
                        "wtc-wtbd-formplugin"));
                return;
            }
            if (isSuccess) {
                // The parent list is notified and refreshed only when a parent view exists; the
                // dialog closes either way once the change succeeds.
                if (this.getView().getParentView() != null) {
                    this.getView().getParentView().showSuccessNotification(
                            ResManager.loadKDString("变更成功。", "ChangeModelEdit_1", "wtc-wtbd-formplugin"));
                    this.getView().getParentView().invokeOperation("refresh");
                    // Needed so the notification and refresh queued on the parent view are
                    // actually pushed to the client.
                    this.getView().sendFormAction(this.getView().getParentView());
                }
                getView().close();
            }
        }
    }

    /**
     * 变更日历生成规则 同步更新更日程表
     *
     */
    private boolean toConfirmOperate() {

        // Returns false only when the "change" operation fails; errors after that point are thrown
        // and handled in confirmCallBack.
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject newCalModel = dataEntity.getDynamicObject("calendarmodel");

        // Rows without a schedule are skipped, so only filled rows take part in the change.
        List<Long> workScheduleIds = getModel().getEntryEntity("entryentity")
                .stream()
                .filter(dy -> null != dy.getDynamicObject("workschedule"))
                .map(dy -> dy.getDynamicObject("workschedule").getLong("id"))
                .collect(Collectors.toList());


        OperateOption option = OperateOption.create();
        String checkRightAppId = getView().getFormShowParameter().getCheckRightAppId();
        // Passes the dialog's permission app id to the operation through the "currbizappid"
        // variable.
        option.setVariableValue("currbizappid", checkRightAppId);
        OperationResult operationResult = OperationServiceHelper.executeOperate("change",
                "wtbd_relaworkschedule", workScheduleIds.toArray(new Long[0]), option);
        if (!operationResult.isSuccess()) {
            // The success id list is cleared before display so the result view lists no schedule
            // as changed, since none of the later writes will run.
            operationResult.setSuccessPkIds(new ArrayList<>(0));
            getView().showOperationResult(operationResult);
            return false;
        }


        List<DynamicObject> changeRecordList = new ArrayList<>(workScheduleIds.size());
        List<DynamicObject> updateEntry = new ArrayList<>(100);
        List<DynamicObject> updateWorkSchedule = new ArrayList<>(workScheduleIds.size());

        // Old entries are loaded once for all schedules and grouped by parent id, so the loop
        // below does no per-schedule query.
        Map<Long, List<DynamicObject>> oldEntryMap = queryEntryOldList(workScheduleIds);
        Map<Long, DynamicObject> workScheduleMap = getWorkSchedule(workScheduleIds);
        // 查询所有的调休信息
        Set<Long> adjIdSet = workScheduleMap.values().stream()
                .map(dy -> dy.getLong("shiftmode.datetypeadj.id"))
                .collect(Collectors.toSet());
        // Date-type adjustment rules are loaded once for the distinct ids found on the schedules'
        // shift modes.
        Map<Long, DateTypeAdj> dateTypeAdjMap = DateTypeAdjService.getInstance().getDateTypeAdjMap(adjIdSet);

        // Each schedule's header is changed in memory only; nothing is written until toSave after
        // the loop.
        for (Long workScheduleId : workScheduleIds) {
            // 查询将要变更的 工作日程表
            DynamicObject workSchedule = workScheduleMap.get(workScheduleId);
            DynamicObject oldCalModel = workSchedule.getDynamicObject("calendarmodel");
            workSchedule.set("calendarmodel", newCalModel);
            // calendarmodelfid keeps the new model's sourcevid next to the model reference itself.
            workSchedule.set("calendarmodelfid", newCalModel.getLong("sourcevid"));
            // 生成工作日程表分录
            List<WorkScheduleNewEntry> newEntryList = getNewEntry(workSchedule, getDateInfo(workSchedule, true));

            // 循环更新 分录
            List<DynamicObject> oldEntryList = oldEntryMap.getOrDefault(workScheduleId, new ArrayList<>(0));
            // 按照日期升序排序
            oldEntryList.sort(Comparator.comparing(dy -> dy.getDate("workdate")));

            // 获取调休规则id
            long dateTypeAdjId = workSchedule.getLong("shiftmode.datetypeadj.id");

            // 获取调休日期信息
            DateTypeAdj dateTypeAdj = dateTypeAdjMap.get(dateTypeAdjId);

            for (int i = 0; i < newEntryList.size(); i++) {
                WorkScheduleNewEntry newEntry = newEntryList.get(i);
                // Old and new entries are paired by position after the date sort, so the old list
                // must have at least as many rows as are generated for index i to exist.
                DynamicObject oldEntry = oldEntryList.get(i);
                // The shift on each day is carried over from the old entry before adjustment, so
                // adjWorkScheduleEntry sees the existing shifts.
                newEntry.setShiftId(oldEntry.getLong("shiftid"));
            }

            Date genStartTime = workSchedule.getDate("floorgendate");
            Date genEndTime = workSchedule.getDate("ceilinggendate");
            // Applies the schedule's date-type adjustments to the new entries within its floor and
            // ceiling generation dates.
            WorkScheduleHelper.adjWorkScheduleEntry(newEntryList, genStartTime, genEndTime, dateTypeAdj);

            long userId = RequestContext.get().getCurrUserId();
            Date now = new Date();

            for (int i = 0; i < newEntryList.size(); i++) {
                WorkScheduleNewEntry newEntry = newEntryList.get(i);
                DynamicObject oldEntry = oldEntryList.get(i);
                // Pairs must refer to the same day to the millisecond; one mismatch aborts the
                // whole change before anything is saved.
                if (newEntry.getWorkDate().getTime() != oldEntry.getDate("workdate").getTime()) {
                    // 预期之外的数据
                    LOG.error("变更日历生成规则，日期不匹配 newDat = {} ; oldDate = {}", newEntry.getWorkDate(), oldEntry.getDate("workdate"));
                    throw new KDBizException(ResManager.loadKDString("日期不匹配。", "ChangeModelEdit_2",
                            "wtc-wtbd-formplugin"));
                }

                // 只更新日期属性、日期类型和节假日
                boolean holidayEqual = holidayEqual(newEntry, oldEntry);
                // 日期属性变化
                long datePropertyId = oldEntry.getLong("datepropertyid.id");
                boolean datePropertyEq = longEqual(newEntry.getDatePropertyId(), datePropertyId);
                // 日期类型变化
                long dateTypeId = oldEntry.getLong("datetype.id");
                boolean dateTypeEq = longEqual(newEntry.getDateTypeId(), dateTypeId);
                // 考虑到原始日期属性变化
                long oriDatePropertyId = oldEntry.getLong("oridatepropertyid.id");
                boolean oriDatePropertyEq = longEqual(newEntry.getOriDatePropertyId(), oriDatePropertyId);
                // 考虑到原始日期类型变化
                long oriDateTypeId = oldEntry.getLong("oridatetype.id");
                boolean oriDateTypeEq = longEqual(newEntry.getOriDateTypeId(), oriDateTypeId);


                // 日历类型变化，类型信息有变化
                if (!(datePropertyEq && oriDatePropertyEq && dateTypeEq && oriDateTypeEq && holidayEqual)) {
                    oldEntry.set("datepropertyid", newEntry.getDatePropertyId());
                    oldEntry.set("oridatepropertyid", newEntry.getOriDatePropertyId());
                    oldEntry.set("datetype", newEntry.getDateTypeId());
                    oldEntry.set("oridatetype", newEntry.getOriDateTypeId());
                    // 节假日更新 值
                    oldEntry.set("holidayid", newEntry.getHolidayId() == null ? " " : newEntry.getHolidayId());
                    // The modified old entry object itself is queued, so the update keeps its
                    // existing id.
                    updateEntry.add(oldEntry);
                }

            }

            // 生成变更记录
            changeRecordList.add(getChangeRecord(newCalModel, now, userId, workSchedule, oldCalModel));

            // 需要同步更新工作日程表数据
            updateWorkSchedule.add(workSchedule);
        }

        // 保存 工作日程表 分录 和 变更记录
        toSave(changeRecordList, updateEntry, updateWorkSchedule);

        return true;
    }

    /**
     * Writes headers first, then entries, then change records, all inside one required
     * transaction.
     */
    private void toSave(List<DynamicObject> changeRecordList, List<DynamicObject> updateEntryList,
                        List<DynamicObject> updateWorkSchedule) {
        TXHandle txHandle = TX.required();
        try {
            // 工作日程表头 更新日历模型信息
            workScheduleHelper.update(updateWorkSchedule.toArray(new DynamicObject[0]));
            // 工作日程表分录更新
            workScheduleEntryHelper.update(updateEntryList.toArray(new DynamicObject[0]));
            // 变更记录
            CHANGE_RECORD_HELPER.save(changeRecordList.toArray(new DynamicObject[0]));
        } catch (Exception error) {
            // Any failure in the three writes marks the transaction for rollback, so none of them
            // is committed, and the error is rethrown as a business exception.
            txHandle.markRollback();
            LOG.error("CalModel sync WorkSchedule .....execute(..) error:", error);
            throw new KDBizException(ResManager.loadKDString("变更日历生成规则至工作日程表异常。", "ChangeModelEdit_3",
                    "wtc-wtbd-formplugin"));
        } finally {
            // The handle is closed on every path, whether the writes succeed or fail.
            txHandle.close();
        }
    }

    /**
     * Returns true only when every grid row holds a schedule; an empty grid also passes, since
     * saveCheck rejects that case first.
     */
    private boolean afterCheck() {
        DynamicObjectCollection entry = getModel().getEntryEntity("entryentity");
        // 判空
        DynamicObject nullWorkSchedule = entry.stream()
                .filter(dy -> null == dy.getDynamicObject("workschedule"))
                .findFirst()
                .orElse(null);
        return nullWorkSchedule == null;
    }

    /**
     * Shows a message and returns false on the first failed rule: an empty grid, a single row with
     * no schedule, or a schedule that already uses the chosen calendar model.
     */
    private boolean saveCheck() {
        DynamicObject dataEntity = getModel().getDataEntity();
        // 判断是否能够存在相同的日历模型
        long calModelId = dataEntity.getLong("calendarmodel.id");
        // entity空白为空 不允许保存
        DynamicObjectCollection entry = getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entry)) {
            getView().showTipNotification(ResManager.loadKDString("已选工作日程表中至少需要录入一行数据。", "ChangeModelEdit_4",
                    "wtc-wtbd-formplugin"));
            return false;
        }

        // 判断第一行 是否为空
        if (entry.size() == 1 && null == entry.get(0).getDynamicObject("workschedule")) {
            getView().showTipNotification(ResManager.loadKDString("已选工作日程表中至少需要录入一行数据。", "ChangeModelEdit_4",
                    "wtc-wtbd-formplugin"));
            return false;
        }


        // 判断是否存在相同的 工作日程表 模型信息
        DynamicObject find = entry.stream()
                .filter(dy -> null != dy.getDynamicObject("workschedule")
                        && calModelId == dy.getDynamicObject("workschedule").getLong("calendarmodel.id"))
                .findFirst()
                .orElse(null);
        //存在相同的日历生成规则
        if (null != find) {
            // The message names the first schedule found with the same model, e.g. a schedule
            // already on the chosen model blocks the whole save until it is removed or another
            // model is chosen.
            String msg = ResManager.loadKDString("待分配的日历生成规则与“%s”日历生成规则相同，请重新选择。", "ChangeModelEdit_5",
                    "wtc-wtbd-formplugin", find.getDynamicObject("workschedule").getString("name"));
            getView().showErrorNotification(msg);
            return false;
        }

        return true;
    }


    private Map<Long, List<DynamicObject>> queryEntryOldList(List<Long> workScheduleIds) {
        // 查询分录
        QFilter qFilter = new QFilter("fid", "in", workScheduleIds);
        DynamicObject[] entryList = workScheduleEntryHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        // Keys are parent schedule ids from "fid"; a schedule with no entries has no key in the
        // map.
        return Arrays.stream(entryList).collect(Collectors.groupingBy(dy -> dy.getLong("fid")));
    }

    /**
     * Builds one unsaved change record holding the schedule's identity, the old and new model ids
     * and names, and the current user and time as both creator and modifier.
     */
    private DynamicObject getChangeRecord(DynamicObject newCalModel, Date now, long userId,
                                          DynamicObject workSchedule, DynamicObject oldCalModel) {
        // 变更记录
        DynamicObject changeRecord = CHANGE_RECORD_HELPER.generateEmptyDynamicObject();
        changeRecord.set("workschedule", workSchedule.getLong("id"));
        changeRecord.set("name", workSchedule.getString("name"));
        changeRecord.set("number", workSchedule.getString("number"));
        changeRecord.set("createorg", workSchedule.getDynamicObject("createorg"));

        changeRecord.set("precalrmodel", oldCalModel.getLong("id"));
        DynamicObject preCalModel = CALENDAR_MODEL_HELPER.generateEmptyDynamicObject();
        // Only the id is set on this empty model object, so the record refers to the old model's
        // sourcevid without loading that model.
        preCalModel.set("id", oldCalModel.getLong("sourcevid"));
        changeRecord.set("precalmodelfid", preCalModel);
        changeRecord.set("precalname", oldCalModel.getString("name"));

        changeRecord.set("aftercalrmodel", newCalModel.getLong("id"));
        DynamicObject afterCalModel = CALENDAR_MODEL_HELPER.generateEmptyDynamicObject();
        // The same reference pattern is used for the new model's sourcevid.
        afterCalModel.set("id", newCalModel.getLong("sourcevid"));
        changeRecord.set("aftercalrmodelfid", afterCalModel);
        changeRecord.set("aftercalname", newCalModel.getString("name"));

        changeRecord.set("createtime", now);
        changeRecord.set("modifytime", now);
        changeRecord.set("creator", userId);
        changeRecord.set("modifier", userId);
        return changeRecord;
    }

}
