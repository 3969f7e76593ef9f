/*
 * Intercepts hyperlink clicks on the specialdate_name column of this list. It asks
 * DateTypeAdjService for the special date linked to the clicked adjustment row and opens that
 * special date read-only in a new main tab, in place of the list's default link behaviour.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule.datetypeadj;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;

/**
 * @Descrition 日期类型调整list插件
 */
public class DateTypeAdjList extends HRDataBaseList {

    private static final Log LOG = LogFactory.getLog(DateTypeAdjList.class);


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default link handling is cancelled before anything else, so the early returns below
        // leave the click doing nothing when there is no event or no row key.
        if ("specialdate_name".equals(args.getFieldName())) {
            args.setCancel(true);
            BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            if (billListHyperLinkClickEvent == null) {
                return;
            }
            final Object primaryKeyValue = billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
            if (primaryKeyValue == null) {
                return;
            }
            Long adjId = (Long) primaryKeyValue;
            Long specialDateId = DateTypeAdjService.getInstance().getSpecialDateId(adjId);
            LOG.info("billListHyperLinkClick.showSpecialPage:{}", specialDateId);
            // A returned id of 0 means the adjustment has no linked special date, so no page is
            // opened.
            if (specialDateId != 0) {
                showSpecialPage(specialDateId);
            }
        }
    }

    private void showSpecialPage(Long pkId) {
        BillShowParameter parameter = new BillShowParameter();
        // The page id is built from this list's page id plus the form id, so it is the same for
        // every click made from this list.
        parameter.setPageId(this.getView().getPageId() + "wtbd_specialdate");
        parameter.setFormId("wtbd_specialdate");
        parameter.setPkId(pkId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setHasRight(true);
        this.getView().showForm(parameter);
    }

}
