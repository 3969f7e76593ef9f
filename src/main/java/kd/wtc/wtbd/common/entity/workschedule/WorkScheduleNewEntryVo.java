/*
 * Holds one scheduled day for checking: the work date, the shift name, the date the shift first
 * takes effect, and that day's start and end times. It is a plain holder with no logic. Each
 * setter stores the Date reference it is given, so a caller that later mutates that Date also
 * changes what the getters here return.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;

/**
 * 校验用的一天排班：日期、班次名称、首次生效日期及其在当天的上下班时间
 */
public class WorkScheduleNewEntryVo {

    private Date workDate;

    private String shiftName;

    /**
     * 班次首次生效日期
     */
    private Date firstEffectDate;

    private Date startTime;

    private Date endTime;

    public Date getWorkDate() {
        return workDate;
    }

    public void setWorkDate(Date workDate) {
        this.workDate = workDate;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public Date getFirstEffectDate() {
        return firstEffectDate;
    }

    public void setFirstEffectDate(Date firstEffectDate) {
        this.firstEffectDate = firstEffectDate;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
