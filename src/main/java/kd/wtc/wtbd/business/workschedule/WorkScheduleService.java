/*
 * Checks whether an end date lies more than a given number of years after a start date, using the
 * default-zone Calendar.
 */
package kd.wtc.wtbd.business.workschedule;

import java.util.Calendar;
import java.util.Date;

/**
 * 工作日程表服务
 */
public class WorkScheduleService {

    private WorkScheduleService() {
    }

    /**
     * @return 结束日期晚于开始日期加上指定年数时为 true
     */
    public static boolean isExceed(Date start, Date end, int years) {
        Calendar limit = Calendar.getInstance();
        limit.setTime(start);
        // Calendar.add clamps a day that is not valid in the target year to the month's last day;
        // an end equal to the limit is not counted as exceeding.
        limit.add(Calendar.YEAR, years);
        return end.after(limit.getTime());
    }
}
