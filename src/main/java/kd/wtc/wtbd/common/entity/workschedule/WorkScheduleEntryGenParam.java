/*
 * Carries the inputs of WorkScheduleHelper.genWorkSchedule. Dates and ids are fixed at
 * construction, and only the conflict-date map can be replaced later. genWorkSchedule returns no
 * entries when the start or end is null, and uses the start when the base date is null.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作日程表分录生成参数
 */
public class WorkScheduleEntryGenParam {

    private final Date baseDate;

    private final Date genStart;

    private final Date genEnd;

    /**
     * Copied into every generated entry's time zone id.
     */
    private final long timezoneId;

    private final long calendarModelId;

    private final long shiftModeId;

    /**
     * Stored by reference, not copied; genWorkSchedule iterates it directly, so it must not be
     * null.
     */
    private final List<Long> holidayPortfolioIds;

    /**
     * 冲突日期 -> 日期类型id
     */
    private Map<Date, Long> conflictDateTypeMap = new HashMap<>(0);

    /**
     * The holiday portfolio list is stored as passed; its order decides which portfolio wins for a
     * shared date.
     */
    public WorkScheduleEntryGenParam(Date baseDate, Date genStart, Date genEnd, long timezoneId,
                                     long calendarModelId, long shiftModeId, List<Long> holidayPortfolioIds) {
        this.baseDate = baseDate;
        this.genStart = genStart;
        this.genEnd = genEnd;
        this.timezoneId = timezoneId;
        this.calendarModelId = calendarModelId;
        this.shiftModeId = shiftModeId;
        this.holidayPortfolioIds = holidayPortfolioIds;
    }

    public Date getBaseDate() {
        return baseDate;
    }

    public Date getGenStart() {
        return genStart;
    }

    public Date getGenEnd() {
        return genEnd;
    }

    public long getTimezoneId() {
        return timezoneId;
    }

    public long getCalendarModelId() {
        return calendarModelId;
    }

    public long getShiftModeId() {
        return shiftModeId;
    }

    public List<Long> getHolidayPortfolioIds() {
        return holidayPortfolioIds;
    }

    /**
     * Starts as an empty map, so genWorkSchedule can iterate it even when the setter was never
     * called; its entries override both holiday and weekday date types.
     */
    public Map<Date, Long> getConflictDateTypeMap() {
        return conflictDateTypeMap;
    }

    public void setConflictDateTypeMap(Map<Date, Long> conflictDateTypeMap) {
        // Replaces the reference; passing null would make genWorkSchedule fail when it iterates
        // the map.
        this.conflictDateTypeMap = conflictDateTypeMap;
    }
}
