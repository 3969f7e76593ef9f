/*
 * Builds one schedule entry per day from start to end. A day's date type comes from the calendar
 * model row for its weekday, is replaced by a holiday from the portfolios, then by an explicit
 * conflict date; its shift rotates through the shift mode's rows. adjWorkScheduleEntry later
 * overwrites date types inside a range. Date properties come from date types through a per-call
 * cache. toLocalDate and toDate, also used by WorkScheduleFormHelper, work in the JVM default
 * zone.
 */
package kd.wtc.wtbd.business.workschedule;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;

/**
 * 工作日程表分录生成
 */
public class WorkScheduleHelper {

    private WorkScheduleHelper() {
    }

    /**
     * @return 工作日程表最长跨度（年），取自系统设置
     */
    public static int getWorkSchLengthLimit() {
        // Defaults to 5 when unset; a value that is not an integer throws NumberFormatException.
        return Integer.parseInt(System.getProperty("wtbd.workschedule.lengthLimit", "5"));
    }

    /**
     * 按日生成分录：日期类型取日历生成规则中该星期的行，节假日与冲突日期依次覆盖；日期属性取自日期类型；
     * 班次按轮班规则的行自基准日期起逐日轮换
     *
     * @param param 生成参数
     * @return 生成开始日期至结束日期每天一条分录，缺少开始或结束日期时为空
     */
    public static List<WorkScheduleNewEntry> genWorkSchedule(WorkScheduleEntryGenParam param) {
        // Without both bounds nothing is generated and no table is read.
        if (param.getGenStart() == null || param.getGenEnd() == null) {
            return new ArrayList<>(0);
        }
        Map<Integer, Long> weekDateTypeMap = new HashMap<>(7);
        DynamicObject calendarModel = new HRBaseServiceHelper("wtbd_calendarmodel").queryOne("entryentity", param.getCalendarModelId());
        if (calendarModel != null) {
            // Keys are the rows' weekday numbers and are looked up below with DayOfWeek values 1
            // (Monday) to 7 (Sunday), so only rows numbered that way match; for a repeated weekday
            // the last row wins.
            calendarModel.getDynamicObjectCollection("entryentity")
                    .forEach(row -> weekDateTypeMap.put(row.getInt("weekday"), row.getLong("datetype_id")));
        }
        List<Long> shiftIds = new ArrayList<>(7);
        DynamicObject shiftMode = new HRBaseServiceHelper("wtbd_shiftmode").queryOne("entryentity", param.getShiftModeId());
        if (shiftMode != null) {
            // Row order is the rotation order, and one shift may appear in several rows.
            shiftMode.getDynamicObjectCollection("entryentity").forEach(row -> shiftIds.add(row.getLong("shift_id")));
        }
        Map<LocalDate, DynamicObject> holidayMap = new HashMap<>(16);
        HRBaseServiceHelper portfolioHelper = new HRBaseServiceHelper("wtbd_holidayportfolio");
        // When two portfolios hold the same date, the later portfolio in the list overwrites the
        // earlier one.
        for (Long portfolioId : param.getHolidayPortfolioIds()) {
            DynamicObject portfolio = portfolioHelper.queryOne("entryentity", portfolioId);
            if (portfolio != null) {
                for (DynamicObject row : portfolio.getDynamicObjectCollection("entryentity")) {
                    DynamicObject holiday = row.getDynamicObject("holiday");
                    if (holiday != null && holiday.getDate("holidaydate") != null) {
                        holidayMap.put(toLocalDate(holiday.getDate("holidaydate")), holiday);
                    }
                }
            }
        }
        Map<LocalDate, Long> conflictMap = new HashMap<>(16);
        // Dates become LocalDate keys, so a conflict date with any time of day still matches its
        // day.
        param.getConflictDateTypeMap().forEach((date, dateType) -> conflictMap.put(toLocalDate(date), dateType));

        Map<Long, Long> datePropertyMap = new HashMap<>(16);
        List<WorkScheduleNewEntry> entries = new ArrayList<>(366);
        // Without a base date the rotation starts at the first generated day.
        LocalDate baseDate = toLocalDate(param.getBaseDate() == null ? param.getGenStart() : param.getBaseDate());
        LocalDate end = toLocalDate(param.getGenEnd());
        // Both ends are included: a start equal to the end gives exactly one entry.
        for (LocalDate day = toLocalDate(param.getGenStart()); !day.isAfter(end); day = day.plusDays(1)) {
            WorkScheduleNewEntry entry = new WorkScheduleNewEntry();
            entry.setWorkDate(toDate(day));
            entry.setWeekDay(day.getDayOfWeek().getValue());
            entry.setEtimezoneid(param.getTimezoneId());
            // No calendar row for this weekday leaves the type null unless a holiday or conflict
            // date fills it.
            Long dateTypeId = weekDateTypeMap.get(day.getDayOfWeek().getValue());
            DynamicObject holiday = holidayMap.get(day);
            if (holiday != null) {
                entry.setHolidayId(holiday.getString("id"));
                dateTypeId = holiday.getLong("datetype_id");
            }
            // Precedence is conflict date over holiday over weekday; the holiday id is still
            // recorded when a conflict date replaces its type.
            dateTypeId = conflictMap.getOrDefault(day, dateTypeId);
            Long datePropertyId = getDatePropertyId(dateTypeId, datePropertyMap);
            entry.setDateTypeId(dateTypeId);
            // At generation the original fields equal the current ones; later adjustments change
            // only the current ones.
            entry.setOriDateTypeId(dateTypeId);
            entry.setDatePropertyId(datePropertyId);
            entry.setOriDatePropertyId(datePropertyId);
            if (!shiftIds.isEmpty()) {
                // floorMod keeps the index non-negative for days before the base date: with three
                // shifts, a day 2 days before the base gives floorMod(-2, 3) = 1, the same as a
                // day 4 days after.
                int index = (int) Math.floorMod(ChronoUnit.DAYS.between(baseDate, day), (long) shiftIds.size());
                entry.setShiftId(shiftIds.get(index));
            }
            entries.add(entry);
        }
        return entries;
    }

    /**
     * 按日期类型调整规则调整分录：规则中落在开始、结束日期之内的每一天取其日期类型及该类型的日期属性，原值不变
     *
     * @param entries     分录
     * @param start       开始日期
     * @param end         结束日期
     * @param dateTypeAdj 日期类型调整，为 null 时不调整
     */
    public static void adjWorkScheduleEntry(List<WorkScheduleNewEntry> entries, Date start, Date end, DateTypeAdj dateTypeAdj) {
        if (dateTypeAdj == null) {
            return;
        }
        Map<LocalDate, WorkScheduleNewEntry> entryMap = new HashMap<>(entries.size());
        // If two entries share a date, the later one is the one adjusted.
        entries.forEach(entry -> entryMap.put(toLocalDate(entry.getWorkDate()), entry));
        Map<Long, Long> datePropertyMap = new HashMap<>(16);
        // Adjustment dates that have no entry, or fall outside start to end (both included), are
        // ignored; time parts are dropped before comparing.
        dateTypeAdj.getAdjDateTypeMap().forEach((date, dateTypeId) -> {
            LocalDate day = toLocalDate(date);
            WorkScheduleNewEntry entry = entryMap.get(day);
            if (entry != null && !day.isBefore(toLocalDate(start)) && !day.isAfter(toLocalDate(end))) {
                entry.setDateTypeId(dateTypeId);
                // The original type and property are left as generated, so the pre-adjustment
                // values stay readable.
                entry.setDatePropertyId(getDatePropertyId(dateTypeId, datePropertyMap));
            }
        });
    }

    /**
     * A null date type gives a null property. A type with no record yields null, which is not
     * cached, so it is queried again each time it appears.
     */
    private static Long getDatePropertyId(Long dateTypeId, Map<Long, Long> datePropertyMap) {
        if (dateTypeId == null) {
            return null;
        }
        return datePropertyMap.computeIfAbsent(dateTypeId, id -> {
            DynamicObject dateType = new HRBaseServiceHelper("wtbd_datetype").queryOne("dateproperty", id);
            return dateType == null ? null : dateType.getLong("dateproperty_id");
        });
    }

    static LocalDate toLocalDate(Date date) {
        // Converts in the JVM default zone, so a Date is read as the calendar day it falls on in
        // that zone.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static Date toDate(LocalDate day) {
        // Midnight in the JVM default zone, so toLocalDate of the result returns the same day.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
