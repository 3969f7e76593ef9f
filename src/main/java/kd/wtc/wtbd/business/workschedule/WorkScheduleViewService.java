/*
 * Validates the data of the batch-adjustment wizard and returns the first problem as a localized
 * message, or "" when there is none. Checks run in a fixed order: schedule rows exist, each row
 * has a schedule, adjustment rows exist, each row has both dates, start is not after end, and a
 * shift or date type is filled. The class keeps no state and is used through one shared instance.
 */
package kd.wtc.wtbd.business.workschedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

/**
 * 排班批量调整向导的数据校验
 */
public class WorkScheduleViewService {

    /**
     * Created eagerly; having no fields, the one instance can be shared by every caller.
     */
    private static final WorkScheduleViewService INSTANCE = new WorkScheduleViewService();

    private WorkScheduleViewService() {
    }

    public static WorkScheduleViewService getInstance() {
        return INSTANCE;
    }

    /**
     * @param adjData 向导数据：entryentity 为工作日程表，entryentity1 为调整内容
     * @return 第一页的首个问题，无问题时为 ""
     */
    public String validateAdjData(DynamicObject adjData) {
        DynamicObjectCollection schedules = adjData.getDynamicObjectCollection("entryentity");
        if (schedules.isEmpty()) {
            return ResManager.loadKDString("请至少选择一个工作日程表。", "WorkScheduleViewService_0", "wtc-wtbd-business");
        }
        for (DynamicObject schedule : schedules) {
            if (schedule.getDynamicObject("worksch") == null) {
                // indexOf plus one gives the 1-based row number shown to the user.
                return ResManager.loadKDString("请填写第%s行的“工作日程表”。", "WorkScheduleViewService_1", "wtc-wtbd-business",
                        schedules.indexOf(schedule) + 1);
            }
        }
        DynamicObjectCollection adjRows = adjData.getDynamicObjectCollection("entryentity1");
        if (adjRows.isEmpty()) {
            return ResManager.loadKDString("请至少录入一行调整内容。", "WorkScheduleViewService_2", "wtc-wtbd-business");
        }
        // Rows are checked in order and the first failing check of the first failing row is the
        // only one reported.
        for (int i = 0; i < adjRows.size(); i++) {
            DynamicObject row = adjRows.get(i);
            if (row.getDate("startdate") == null || row.getDate("enddate") == null) {
                return ResManager.loadKDString("请填写第%s行调整内容的“开始日期”和“结束日期”。", "WorkScheduleViewService_3", "wtc-wtbd-business", i + 1);
            }
            // A start equal to the end is accepted, meaning a single-day adjustment.
            if (row.getDate("startdate").after(row.getDate("enddate"))) {
                return ResManager.loadKDString("第%s行调整内容的“开始日期”不能晚于“结束日期”。", "WorkScheduleViewService_4", "wtc-wtbd-business", i + 1);
            }
            // Either field alone is enough; only a row with neither fails.
            if (row.getDynamicObject("shift") == null && row.getDynamicObject("datetype") == null) {
                return ResManager.loadKDString("第%s行调整内容请至少填写“班次”或“日期类型”。", "WorkScheduleViewService_5", "wtc-wtbd-business", i + 1);
            }
        }
        // An empty string means valid, so callers test for emptiness rather than null.
        return "";
    }
}
