/*
 * Drives a two-step wizard dialog that batch-adjusts work schedules. On binding, it copies the
 * creating org from the parent page cache. When opened from the wtbd_relaworkschedule list, it
 * also pre-fills one entryentity row for each selected schedule. The nextstep and prestep
 * operations swap panels and the wizard step, and nextstep is gated by WorkScheduleViewService
 * validation. btnok serialises the whole form and runs batchadj on wtbd_relaworkschedule for the
 * chosen schedule ids, then reports the result on the opener. The F7 hooks narrow the shift, date
 * type and schedule pickers using rows already entered.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule.update;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.container.Wizard;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbd.business.workschedule.WorkScheduleViewService;
import kd.wtc.wtbd.common.constants.workschedule.WorkSchKDString;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Descrition 排班批量调整插件
 */
public class WorkSchBatchAdjPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(WorkSchBatchAdjPlugin.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The null checks let the plugin run on a layout that lacks any of these three fields; all
        // three share one handler, beforeF7Select.
        BasedataEdit shiftEdit = this.getControl("shift");
        if (shiftEdit != null) {
            shiftEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit datetypeEdit = this.getControl("datetype");
        if (datetypeEdit != null) {
            datetypeEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit workschEdit = this.getControl("worksch");
        if (workschEdit != null) {
            workschEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        // The opener is fetched without its plugins; when there is no parent view, nothing is
        // pre-filled.
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        if (parentView != null) {
            // 加载创建组织到组织字段中
            String createOrgValue = parentView.getPageCache().get("createOrg");
            if (HRStringUtils.isNotEmpty(createOrgValue)) {
                // The cached value must parse as a long, for example "100" sets org to 100L;
                // non-numeric text makes Long.parseLong throw NumberFormatException.
                this.getModel().setValue("org", Long.parseLong(createOrgValue));
            }
            // 如果是列表传递过来，加载已选中的数据内容
            if (parentView instanceof ListView
                    && "wtbd_relaworkschedule".equals(((ListView) parentView).getBillFormId())) {
                ListSelectedRowCollection selectRs = ((ListView) parentView).getSelectedRows();
                if (selectRs.size() > 0) {
                    // All rows are created first, so row i lines up with selected row i; with 3
                    // selected schedules, rows 0 to 2 each get that row's primary key as worksch.
                    this.getModel().batchCreateNewEntryRow("entryentity", selectRs.size());
                    for (int i = 0; i < selectRs.size(); i++) {
                        ListSelectedRow selectedRow = selectRs.get(i);
                        this.getModel().setValue("worksch", selectedRow.getPrimaryKeyValue(), i);
                    }
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // A missing or failed result stops here, so a rejected step or confirm neither switches
        // pages nor runs the batch.
        if (afterDoOperationEventArgs.getOperationResult() == null
                || !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        switch (afterDoOperationEventArgs.getOperateKey()) {
            case "prestep":
                this.switchPage(false);
                break;
            case "nextstep":
                // Only moving forward is validated; going back to the first page never checks
                // data.
                if (this.validateFirstPage()) {
                    this.switchPage(true);
                }
                break;
            case "btnok":
                // The full data entity, entries included, is the source of the target schedule ids
                // and is also the payload sent to the operation.
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                // 排班id列表
                Long[] workschIds = dataEntity.getDynamicObjectCollection("entryentity").stream()
                        .map(dy -> dy.getLong("worksch.id"))
                        .toArray(Long[]::new);
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getCheckRightAppId());
                // The whole form is serialised into the adjdata variable, so the operation
                // receives the adjustment settings alongside the ids; currbizappid carries the app
                // this form checks rights against.
                operateOption.setVariableValue("adjdata", DynamicObjectSerializeUtil.serialize(new DynamicObject[]{dataEntity}, dataEntity.getDynamicObjectType()));
                OperationResult operationResult = OperationServiceHelper.executeOperate("batchadj", "wtbd_relaworkschedule", workschIds, operateOption);
                IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
                // Messages go to the opener when there is one, because this dialog closes
                // afterwards; otherwise they appear on the dialog itself.
                IFormView realDealView = parentView == null ? this.getView() : parentView;
                if (operationResult.isSuccess()) {
                    realDealView.showSuccessNotification(WorkSchKDString.updateSuccessTip());
                } else {
                    IOperate batchAdjOp = FormMetadataCache.getFormOperation("wtbd_relaworkschedule", "batchadj");
                    // On failure, the operation's localized name is read from metadata to title
                    // the result; an operation that is not a FormOperate gets an empty title.
                    realDealView.showOperationResult(operationResult, batchAdjOp instanceof FormOperate ? ((FormOperate) batchAdjOp).getOperateName().getLocaleValue() : "");
                }
                // Sends the actions queued on realDealView, such as the notification, with this
                // view's response.
                this.getView().sendFormAction(realDealView);
                // The dialog closes only when it has an opener, so a standalone dialog keeps its
                // result visible.
                if (parentView != null) {
                    this.getView().close();
                }
                break;
            default:
        }
    }

    private boolean validateFirstPage() {
        // A non-empty message means the first page's data is invalid; it is shown as a tip and the
        // wizard stays on the first page.
        String errMsg = WorkScheduleViewService.getInstance().validateAdjData(this.getModel().getDataEntity(true));
        if (HRStringUtils.isNotEmpty(errMsg)) {
            this.getView().showTipNotification(errMsg);
            return false;
        }
        return true;
    }

    private void switchPage(boolean is2ndPage) {
        // Panels and buttons are always toggled as opposite pairs. The step index is 0-based: true
        // shows flexpanelap1 with prestep and btnok and sets step 1, while false shows
        // flexpanelap2 with nextstep and sets step 0.
        this.getView().setVisible(is2ndPage, "flexpanelap1", "prestep", "btnok");
        this.getView().setVisible(!is2ndPage, "flexpanelap2", "nextstep");
        Wizard wizard = this.getControl("wizardap");
        Map<String, Object> wizardMap = Maps.newHashMapWithExpectedSize(2);
        wizardMap.put("currentStep", is2ndPage ? 1 : 0);
        wizardMap.put("currentStatus", "process");
        wizard.setWizardCurrentStep(wizardMap);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        if (beforeF7SelectEvent.getProperty() == null) {
            return;
        }
        if ("shift".equals(beforeF7SelectEvent.getProperty().getName())) {
            // For a shift, the row index points into entryentity1. A row without startdate cancels
            // the picker with a tip; a row starting on day D lists only shifts whose firstbsed is
            // on or before D. A row index out of range adds no filter, but single select is still
            // forced.
            int currRow = beforeF7SelectEvent.getRow();
            DynamicObjectCollection dateEntryCol = this.getModel().getEntryEntity("entryentity1");
            if (dateEntryCol.size() > currRow && currRow >= 0) {
                Date startDate = dateEntryCol.get(currRow).getDate("startdate");
                if (startDate == null) {
                    beforeF7SelectEvent.setCancel(true);
                    this.getView().showTipNotification(WorkSchKDString.startDateEmptyTip());
                } else {
                    beforeF7SelectEvent.getCustomQFilters().add(new QFilter("firstbsed", "<=", startDate));
                }
            }
            if (beforeF7SelectEvent.getFormShowParameter() instanceof ListShowParameter) {
                ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).setMultiSelect(false);
            }
        }
        if ("datetype".equals(beforeF7SelectEvent.getProperty().getName())) {
            if (beforeF7SelectEvent.getFormShowParameter() instanceof ListShowParameter) {
                ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).setMultiSelect(false);
            }
            // Date types whose dateproperty is the holiday attribute are excluded, and only one
            // may be chosen.
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("dateproperty", "not in", DateAttribute.HOLIDAY.getId()));
        }
        if ("worksch".equals(beforeF7SelectEvent.getProperty().getName())) {
            int currRow = beforeF7SelectEvent.getRow();
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection dataEntryCol = dataEntity.getDynamicObjectCollection("entryentity");
            // Collects the schedules of every other row so the picker cannot offer a schedule
            // already used elsewhere. The edited row is skipped so its own value stays selectable.
            // For example, rows holding 11, 12 and 13 with row 1 being edited give the filter id
            // not in [11, 13].
            List<Long> wschIds = new ArrayList<>(dataEntryCol.size());
            for (int i = 0; i < dataEntryCol.size(); i++) {
                if (i == currRow) {
                    continue;
                }
                wschIds.add(dataEntryCol.get(i).getLong("worksch.id"));
            }
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "not in", wschIds));
            // Single select is forced only when the edited row already holds a schedule (id not
            // 0), so a replacement is one pick; an empty row keeps the picker's own selection
            // setting.
            if (beforeF7SelectEvent.getRow() >= 0 && dataEntryCol.size() > beforeF7SelectEvent.getRow()
                    && dataEntryCol.get(beforeF7SelectEvent.getRow()) != null
                    && dataEntryCol.get(beforeF7SelectEvent.getRow()).getLong("worksch.id") != 0) {
                if (beforeF7SelectEvent.getFormShowParameter() instanceof ListShowParameter) {
                    ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).setMultiSelect(false);
                }
            }
        }
    }

}
