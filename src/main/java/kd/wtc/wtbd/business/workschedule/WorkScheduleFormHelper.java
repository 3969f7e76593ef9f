/*
 * Turns generated schedule entries into view objects that hold the shift name, the shift's first
 * effective date and real start and end timestamps, then runs two validators over those objects.
 * batchConvert2VoList must run first, since both validators read the timestamps and dates it
 * fills. Problems come back as localized messages in a list rather than as exceptions.
 */
package kd.wtc.wtbd.business.workschedule;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntryVo;
import kd.wtc.wtbd.common.utils.WTCDateTimeUtils;

/**
 * 生成的排班在保存前的校验
 */
public class WorkScheduleFormHelper {

    private WorkScheduleFormHelper() {
    }

    /**
     * @param entries 生成的分录
     * @return 有班次的分录，附班次名称、首次生效日期及当天的上下班时间（下班不晚于上班即为次日）
     */
    public static List<WorkScheduleNewEntryVo> batchConvert2VoList(List<WorkScheduleNewEntry> entries) {
        List<WorkScheduleNewEntryVo> vos = new ArrayList<>(entries.size());
        Map<Long, DynamicObject> shiftMap = new HashMap<>(16);
        HRBaseServiceHelper shiftHelper = new HRBaseServiceHelper("wtbd_shift");
        for (WorkScheduleNewEntry entry : entries) {
            // Entries without a shift (null or 0) make no view object, so the result can be
            // shorter than the input and its positions do not line up with it.
            if (entry.getShiftId() == null || entry.getShiftId() == 0L) {
                continue;
            }
            // Each shift id is looked up once per call; a shift with no record returns null, which
            // computeIfAbsent does not store, so it is queried again every time it appears.
            DynamicObject shift = shiftMap.computeIfAbsent(entry.getShiftId(), id -> shiftHelper.queryOne("name,firstbsed,starttime,endtime", id));
            if (shift == null) {
                continue;
            }
            WorkScheduleNewEntryVo vo = new WorkScheduleNewEntryVo();
            vo.setWorkDate(entry.getWorkDate());
            vo.setShiftName(shift.getString("name"));
            vo.setFirstEffectDate(shift.getDate("firstbsed"));
            LocalDate day = WorkScheduleHelper.toLocalDate(entry.getWorkDate());
            // The stored times must be ISO local times such as "09:00", otherwise parse throws
            // DateTimeParseException.
            LocalTime start = LocalTime.parse(shift.getString("starttime"));
            LocalTime end = LocalTime.parse(shift.getString("endtime"));
            vo.setStartTime(toDate(day, start));
            // A shift from 22:00 to 06:00 ends on the next day; when start and end are equal, such
            // as 09:00 and 09:00, the end also moves to the next day, a 24-hour span.
            vo.setEndTime(toDate(end.isAfter(start) ? day : day.plusDays(1), end));
            vos.add(vo);
        }
        return vos;
    }

    /**
     * @return 每个班次尚未生效（首次生效日期晚于当天）的日期一条提示
     */
    public static List<String> validateShiftDates(List<WorkScheduleNewEntryVo> vos) {
        List<String> messages = new ArrayList<>(16);
        for (WorkScheduleNewEntryVo vo : vos) {
            // A shift whose first effective date equals the work date passes; only a strictly
            // later date gives a message.
            if (vo.getFirstEffectDate() != null && vo.getFirstEffectDate().after(vo.getWorkDate())) {
                messages.add(String.format(ResManager.loadKDString("%1$s：班次“%2$s”在该日期尚未生效。",
                        "WorkScheduleFormHelper_0", "wtc-wtbd-business"), format(vo.getWorkDate()), vo.getShiftName()));
            }
        }
        return messages;
    }

    /**
     * @return 相邻两天班次时间重叠时每对一条提示
     */
    public static List<String> validateShiftOverlap(List<WorkScheduleNewEntryVo> vos) {
        List<String> messages = new ArrayList<>(16);
        // The list is copied so that sorting does not reorder the caller's list.
        List<WorkScheduleNewEntryVo> sorted = new ArrayList<>(vos);
        sorted.sort(Comparator.comparing(WorkScheduleNewEntryVo::getWorkDate));
        for (int i = 0; i + 1 < sorted.size(); i++) {
            WorkScheduleNewEntryVo day = sorted.get(i);
            WorkScheduleNewEntryVo next = sorted.get(i + 1);
            // Only neighbours after sorting that are exactly one day apart are compared; gaps and
            // two entries on the same date are skipped.
            boolean consecutive = WorkScheduleHelper.toLocalDate(day.getWorkDate()).plusDays(1)
                    .equals(WorkScheduleHelper.toLocalDate(next.getWorkDate()));
            // Example: a day shift ending 06:00 the next morning and a next-day shift starting
            // 05:00 overlap; an end exactly equal to the next start does not.
            if (consecutive && day.getEndTime().after(next.getStartTime())) {
                messages.add(String.format(ResManager.loadKDString("%1$s与%2$s的班次时间重叠。",
                        "WorkScheduleFormHelper_1", "wtc-wtbd-business"), format(day.getWorkDate()), format(next.getWorkDate())));
            }
        }
        return messages;
    }

    private static Date toDate(LocalDate day, LocalTime time) {
        // Uses the JVM default zone, the same zone WorkScheduleHelper uses for work dates, so
        // these timestamps line up with them.
        return Date.from(day.atTime(time).atZone(java.time.ZoneId.systemDefault()).toInstant());
    }

    private static String format(Date date) {
        return WTCDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
