/*
 * Before the list opens a rule bill, it passes along whether the data upgrade has finished, so the
 * bill form can decide whether to allow saving.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;

/**
 * @Descrition 取数场景规则列表插件
 */
public class RetrievalRuleList extends HRDataBaseList {

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        super.beforeShowBill(evt);
        // 检查是否升级成功，规则单据据此启用保存
        boolean isUpgradeSuccess = RetrievalUtil.isUpgradeFinished("426TICG+NW7C", "426TB3KG8ASG");
        // The flag goes across as the text "true" or "false", because custom params are read on
        // the form side as strings.
        evt.getParameter().setCustomParam("isUpgradeSuccess", Boolean.toString(isUpgradeSuccess));
    }
}
