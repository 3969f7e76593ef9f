/*
 * Base form plugin for the work-calendar sync dialogs. After data binding, it shows the tips
 * panel. Subclasses then load the chosen schedules by id, turn each one into a generation
 * parameter, regenerate its entries through WorkScheduleHelper, and compare the new entries with
 * the stored ones field by field. The holiday and long helpers normalise blanks and nulls so that
 * absent values compare as equal. Before a sync, a yes/no confirm is shown whose callback returns
 * to this plugin.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;

/**
 * 工作日历同步类弹窗的公共部分：工作日程表的读取、分录重新生成、提示面板与确认框
 */
public class WorkCalComEdit extends HRDataBaseEdit {

    /**
     * Each data-access helper is bound to one entity: the schedule header here and its per-day
     * entries below.
     */
    protected final HRBaseServiceHelper workScheduleHelper = new HRBaseServiceHelper("wtbd_workschedule");

    protected final HRBaseServiceHelper workScheduleEntryHelper = new HRBaseServiceHelper("wtbd_workscheduleentry");

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Runs after super so that the tips are shown on a view whose data is already bound.
        initTipOperate();
    }

    /**
     * 打开时的提示
     */
    public void initTipOperate() {
        operateTips(true);
    }

    /**
     * 显示提示面板
     *
     * @param isInit 是否打开时显示
     */
    protected void operateTips(boolean isInit) {
        // This base version shows the panel whatever isInit is. Subclasses can override it to tell
        // opening apart from later calls.
        this.getView().setVisible(Boolean.TRUE, "tipsflex");
    }

    /**
     * @param ids 工作日程表id
     * @return id -> 工作日程表
     */
    protected Map<Long, DynamicObject> getWorkSchedule(List<Long> ids) {
        // One query loads all the requested schedules. Ids with no matching record are simply
        // absent from the returned map.
        DynamicObject[] schedules = workScheduleHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
        // Presized to the number of records found. Duplicate ids collapse onto a single key.
        Map<Long, DynamicObject> scheduleMap = new HashMap<>(schedules.length);
        for (DynamicObject schedule : schedules) {
            scheduleMap.put(schedule.getLong("id"), schedule);
        }
        return scheduleMap;
    }

    /**
     * @param workSchedule 工作日程表
     * @param wholeSpan    为 true 时取已生成的最早至最晚日期，否则取生成开始至结束日期
     * @return 重新生成分录的参数
     */
    protected WorkScheduleEntryGenParam getDateInfo(DynamicObject workSchedule, boolean wholeSpan) {
        // wholeSpan true covers the whole range already generated (floorgendate to
        // ceilinggendate). False covers only the configured generation window.
        Date start = workSchedule.getDate(wholeSpan ? "floorgendate" : "genstarttime");
        Date end = workSchedule.getDate(wholeSpan ? "ceilinggendate" : "genendtime");
        // Reads the id of each selected holiday portfolio from the multi-basedata rows.
        List<Long> holidayPortfolioIds = workSchedule.getDynamicObjectCollection("holidayportfolios").stream()
                .map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
        return new WorkScheduleEntryGenParam(workSchedule.getDate("basedate"), start, end,
                workSchedule.getLong("timezoneid_id"), workSchedule.getLong("calendarmodel_id"),
                workSchedule.getLong("shiftmode_id"), holidayPortfolioIds);
    }

    /**
     * Regeneration depends only on param. Build param with getDateInfo first so it matches the
     * schedule.
     */
    protected List<WorkScheduleNewEntry> getNewEntry(DynamicObject workSchedule, WorkScheduleEntryGenParam param) {
        return WorkScheduleHelper.genWorkSchedule(param);
    }

    /**
     * @return 新旧分录的节假日相同（空与空白均视为无）
     */
    protected boolean holidayEqual(WorkScheduleNewEntry newEntry, DynamicObject oldEntry) {
        // Null and blank both become the empty string after trim. So a null id and "  " compare
        // equal, and " 12 " equals "12".
        String newHoliday = newEntry.getHolidayId() == null ? "" : newEntry.getHolidayId().trim();
        String oldHoliday = oldEntry.getString("holidayid") == null ? "" : oldEntry.getString("holidayid").trim();
        return HRStringUtils.equals(newHoliday, oldHoliday);
    }

    /**
     * @return 两值相同（null 视为 0）
     */
    protected boolean longEqual(Long newValue, long oldValue) {
        // A missing new value counts as 0. For example, null against 0 is true, while null against
        // 5 is false.
        return (newValue == null ? 0L : newValue) == oldValue;
    }

    /**
     * 是/否确认框，回调标识取自参数 confirmsync
     */
    protected void toConfirmForm(Map<String, Object> params) {
        // The value under confirmsync is cast to String, so a value of another type throws
        // ClassCastException. The confirm result comes back to this plugin under that callback id.
        this.getView().showConfirm(ResManager.loadKDString("变更后将同步更新所选工作日程表，是否继续？", "WorkCalComEdit_0",
                "wtc-wtbd-formplugin"), MessageBoxOptions.YesNo,
                new ConfirmCallBackListener((String) params.get("confirmsync"), this));
    }
}
