/*
 * Mutable holder for one generated day. genWorkSchedule fills it and sets each original type and
 * property equal to the current one; adjWorkScheduleEntry later changes only the current date type
 * and property, so the original fields keep the generated values. WorkScheduleFormHelper reads the
 * work date and shift id to build view objects.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;

/**
 * 生成的工作日程表分录（一天）
 */
public class WorkScheduleNewEntry {

    /**
     * 日期
     */
    private Date workDate;

    /**
     * 星期，1 周一 .. 7 周日
     */
    private int weekDay;

    /**
     * 时区id
     */
    private Long etimezoneid;

    /**
     * 班次id
     */
    private Long shiftId;

    /**
     * 日期类型id
     */
    private Long dateTypeId;

    /**
     * 原日期类型id
     */
    private Long oriDateTypeId;

    /**
     * 日期属性id
     */
    private Long datePropertyId;

    /**
     * 原日期属性id
     */
    private Long oriDatePropertyId;

    /**
     * 节假日id，无则为 null
     */
    private String holidayId;

    /**
     * Set to midnight in the JVM default zone by WorkScheduleHelper.toDate; the validators compare
     * against this value.
     */
    public Date getWorkDate() {
        return workDate;
    }

    public void setWorkDate(Date workDate) {
        this.workDate = workDate;
    }

    /**
     * Taken from DayOfWeek.getValue, the same numbering used to look up calendar rows.
     */
    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public Long getEtimezoneid() {
        return etimezoneid;
    }

    public void setEtimezoneid(Long etimezoneid) {
        this.etimezoneid = etimezoneid;
    }

    /**
     * Left null when the shift mode has no rows; WorkScheduleFormHelper treats null and 0 alike as
     * no shift.
     */
    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    /**
     * Can be null when neither a weekday row, a holiday nor a conflict date supplies a type.
     */
    public Long getDateTypeId() {
        return dateTypeId;
    }

    public void setDateTypeId(Long dateTypeId) {
        this.dateTypeId = dateTypeId;
    }

    /**
     * Written once at generation and not changed by date-type adjustments.
     */
    public Long getOriDateTypeId() {
        return oriDateTypeId;
    }

    public void setOriDateTypeId(Long oriDateTypeId) {
        this.oriDateTypeId = oriDateTypeId;
    }

    /**
     * Follows the date type; null when the type is null or has no date-type record.
     */
    public Long getDatePropertyId() {
        return datePropertyId;
    }

    public void setDatePropertyId(Long datePropertyId) {
        this.datePropertyId = datePropertyId;
    }

    public Long getOriDatePropertyId() {
        return oriDatePropertyId;
    }

    public void setOriDatePropertyId(Long oriDatePropertyId) {
        this.oriDatePropertyId = oriDatePropertyId;
    }

    /**
     * Set from the holiday record's id even when a conflict date later replaces the holiday's date
     * type.
     */
    public String getHolidayId() {
        return holidayId;
    }

    public void setHolidayId(String holidayId) {
        this.holidayId = holidayId;
    }
}
