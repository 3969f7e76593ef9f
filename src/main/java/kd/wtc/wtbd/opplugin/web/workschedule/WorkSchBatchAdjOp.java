/*
 * Runs inside the operation transaction to apply a batch-adjust wizard to every selected work
 * schedule. It deserialises the wizard's data package, then goes through each adjustment row in
 * order for each schedule. For each row it loads the entries whose work date falls in that row's
 * inclusive date range, overwrites the shift and/or date type the row supplies, and marks each
 * entry as manually set. Entries are saved after each row.
 */
package kd.wtc.wtbd.opplugin.web.workschedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Descrition 排班批量调整操作插件：按批量调整向导的调整内容更新所选工作日程表的日期分录
 */
public class WorkSchBatchAdjOp extends AbstractOperationServicePlugIn {

    /**
     * Reads and writes the per-day entries, which are linked to their schedule through fid.
     */
    private final HRBaseServiceHelper workScheduleEntryHelper = new HRBaseServiceHelper("wtbd_workscheduleentry");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 向导的数据包，含调整内容分录 entryentity1
        DynamicObject adjData = (DynamicObject) DynamicObjectSerializeUtil.deserialize(this.getOption().getVariableValue("adjdata"),
                MetadataServiceHelper.getDataEntityType("wtbd_workschbatchadj"))[0];
        for (DynamicObject workSchedule : e.getDataEntities()) {
            // Rows are applied in order, so a later row wins on the days two rows share.
            for (DynamicObject adjRow : adjData.getDynamicObjectCollection("entryentity1")) {
                // Both bounds are inclusive. A row covering the 1st to the 3rd touches the three
                // days stored in that range.
                QFilter filter = new QFilter("fid", "=", workSchedule.getPkValue())
                        .and("workdate", ">=", adjRow.getDate("startdate"))
                        .and("workdate", "<=", adjRow.getDate("enddate"));
                DynamicObject[] entries = this.workScheduleEntryHelper.loadDynamicObjectArray(filter);
                DynamicObject shift = adjRow.getDynamicObject("shift");
                DynamicObject dateType = adjRow.getDynamicObject("datetype");
                for (DynamicObject entry : entries) {
                    // A null shift leaves each entry's existing shift untouched.
                    if (shift != null) {
                        entry.set("shiftid", shift);
                    }
                    if (dateType != null) {
                        entry.set("datetype", dateType);
                        // The date property is taken from the chosen date type, so the two fields
                        // stay consistent.
                        entry.set("datepropertyid", dateType.getDynamicObject("dateproperty"));
                    }
                    // 手工调整
                    entry.set("selfset", 1);
                }
                // Entries are saved per row and reloaded by the next row. A later row with no
                // shift therefore keeps the shift an earlier row set on shared days, and overrides
                // only the fields it supplies.
                this.workScheduleEntryHelper.update(entries);
            }
        }
    }
}
