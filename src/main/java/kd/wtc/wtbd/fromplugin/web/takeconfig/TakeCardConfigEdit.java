/*
 * Drives the edit form of a card-taking configuration, whose entry grid "entryentity" alternates
 * work rows (classtimetype "1") and rest rows ("2"). Picking the period count "classtimenum"
 * rebuilds the rows and the allowed punch counts "classgetnum" (even values up to twice the
 * periods); picking a punch count then switches on matching end/start points. The custom control
 * "cardsetpoint" shows the rows as cells numbered four per row, and its clicks are mapped back to
 * a row and column, written to the model, and the whole grid is re-sent. Save-type operations
 * validate the counts, renumber the labels and build a text diagram.
 */
package kd.wtc.wtbd.fromplugin.web.takeconfig;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbd.common.takecard.TakeCardKDString;
import kd.wtc.wtbd.common.vo.takeconfig.CardPointVo;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.punch.GeneratorNumberService;
import kd.wtc.wtbs.common.constants.takecard.CardConfigConstantsEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * description: 取卡配置编辑界面
 */
public class TakeCardConfigEdit extends HRCoreBaseBillEdit {

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Disables the first row's start flag and the last row's end flag, then fills the
        // "classtimenum" combo and sends the grid to the custom control as "init"; other statuses
        // do nothing further.
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
        // 设置首尾节点禁用
        startEndDisEnable(dyObjs.size() - 1);
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        switch (operationStatus) {
            case VIEW:
                String classTimeNumStr = (String) this.getModel().getValue("classtimenum");
                // In view mode the combo offers only 1 up to the saved count, so the stored value
                // stays selectable.
                Integer classTimeNum = Integer.parseInt(classTimeNumStr);
                setClasstimenum(classTimeNum);
                initCustomControl(dyObjs, "init", getPageCustomStatus());
                break;
            case EDIT:
            case ADDNEW:
                // In edit and add-new the combo's upper limit comes from the service's current
                // number, the same limit beforeDoOperation checks on save.
                GeneratorNumberService generatorNumberService = new GeneratorNumberService();
                int currentNum = generatorNumberService.getCurrentNum();
                setClasstimenum(currentNum);
                initCustomControl(dyObjs, "init", getPageCustomStatus());
                break;
            default:
                break;
        }
    }

    /**
     * 初始化自定义控件
     *
     * @param dynCollection 所有分录行
     */
    private void initCustomControl(DynamicObjectCollection dynCollection, String method, int type) {
        //<map<String,CardPointVo>> 每个map表示一行数据
        List<Map<String, CardPointVo>> phases = new ArrayList<>();
        // index numbers cells across all rows, four per row (time, start, end, validation), so row
        // r owns cells 4r to 4r+3, the mapping customEvent reverses. num is the row position, and
        // validDisable carries a flag from a work row to the rest row after it.
        int index = 0;
        int num = 0;
        boolean validDisable = false;
        for (DynamicObject dyn : dynCollection) {
            Map<String, CardPointVo> cardPointMap = new HashMap<>(16);

            //短序号前加上工作/休息时段前缀
            String time = (String) dyn.get("time");
            String timeType = dyn.getString("classtimetype");
            String value = time;
            // Only short labels get the work/rest prefix, e.g. "2" on a type "1" row becomes
            // workTime() + "2"; labels already built in genTimeNum are longer and pass through
            // unchanged. resetTimeSeqByType is what produces the short numeric labels.
            if (HRStringUtils.isNotEmpty(time) && time.length() <= 3) {
                value = HRStringUtils.equals("1", timeType)
                        ? TakeCardKDString.workTime() + time
                        : TakeCardKDString.restTime() + time;
            }
            //index % 4  = 0 
            cardPointMap.put("time", getCardPointVo(index, value, Boolean.FALSE));
            boolean isWorkTimeStart = dyn.getBoolean("isworktimestart");
            index++;
            //index % 4  = 1
            String workTimeStartValue = isWorkTimeStart ? "1" : "2";
            // Work rows send "1" or "2" for on/off; rest rows are forced to "0", which the control
            // receives instead of a flag.
            workTimeStartValue = closeRestTimeSeq(timeType, workTimeStartValue);
            //第一个区间的工作开始不可配置。
            boolean workTimeStartDisable = num == 0;
            cardPointMap.put("isworktimestart", getCardPointVo(index, workTimeStartValue, workTimeStartDisable));
            index++;
            // The end cell may set validDisable, and the validation cell of the next row consumes
            // and clears it, so each step must run in this order.
            validDisable = isOpenEndCard(dynCollection, index, num, validDisable, dyn, cardPointMap, timeType);
            index++;
            validDisable = isOpenCheckCard(index, validDisable, dyn, cardPointMap, timeType);
            index++;
            num++;
            phases.add(cardPointMap);
        }
        // The payload carries the event ("init" or "update"), one map per row, the lock status 1
        // or 0 from getPageCustomStatus, and two prompt entries from the view.
        CustomControl customcontrol = this.getView().getControl("cardsetpoint");
        Map<String, Object> response = new HashMap<>(16);
        response.put("event", method);
        response.put("cardData", phases);
        response.put("type", type);
        response.put("isopenvalid", WTCFormUtils.getPromptMap(this.getView()).get("isopenvalid"));
        response.put("time", WTCFormUtils.getPromptMap(this.getView()).get("time"));
        customcontrol.setData(response);
    }

    /**
     * 设置开启校验禁用状态
     *
     * @param index      获取属性的索引
     * @param validDisable 上个属性的禁用状态
     * @param dyn        行数据
     * @param cardPointMap  属性集合
     * @param timeType   时段类型
     * @return boolean: validDisable
     */
    private boolean isOpenCheckCard(int index, boolean validDisable, DynamicObject dyn,
                                    Map<String, CardPointVo> cardPointMap, String timeType) {
        // On work rows the value is always "0" and the incoming flag passes through untouched; on
        // a rest row the cell is disabled when the preceding work row's end is on, and the flag is
        // reset so it affects that one rest row only.
        boolean isOpenValid = dyn.getBoolean("isopenvalid");
        String openValidValue = isOpenValid ? "1" : "2";
        boolean openValidDisable = false;
        if (HRStringUtils.equals("1", timeType)) {
            openValidValue = "0";
        } else {
            openValidDisable = validDisable;
            validDisable = false;
        }
        cardPointMap.put("isopenvalid", getCardPointVo(index, openValidValue, openValidDisable));
        return validDisable;
    }

    /**
     * 设置结束卡点
     *
     * @param dynCollection 所有行数据
     * @param index 坐标
     * @param num 循环下标
     * @param validDisable 校验禁用
     * @param dyn 行数据
     * @param cardPointMap 属性集合
     * @param timeType 时段类型
     * @return boolean: validDisable
     */
    private boolean isOpenEndCard(DynamicObjectCollection dynCollection,
                                  int index,
                                  int num,
                                  boolean validDisable,
                                  DynamicObject dyn,
                                  Map<String, CardPointVo> cardPointMap,
                                  String timeType) {
        boolean isWorkTimeEnd = dyn.getBoolean("isworktimeend");
        String workTimeEndValue = isWorkTimeEnd ? "1" : "2";
        // Rest rows become "0" here, so only a work row whose end is on can raise validDisable.
        workTimeEndValue = closeRestTimeSeq(timeType, workTimeEndValue);
        //最后一个时段的工作结束不可编辑。
        boolean workTimeEndDisable = num == dynCollection.size() - 1;
        // 工作结束开启时，禁用其后休息时段的校验设置
        if (StringUtils.equals(workTimeEndValue, "1")) {
            validDisable = true;
        }
        cardPointMap.put("isworktimeend", getCardPointVo(index, workTimeEndValue, workTimeEndDisable));
        return validDisable;
    }

    /**
     * 如果是休息时段则默认关闭时段序号
     *
     * @param timeType 类型
     * @param workTimeStartValue 值
     * @return 修改的值或者原本的值
     */
    private String closeRestTimeSeq(String timeType, String workTimeStartValue) {
        // Only type "2" is replaced by "0"; any other type, including null, keeps the given value.
        if (HRStringUtils.equals("2", timeType)) {
            workTimeStartValue = "0";
        }
        return workTimeStartValue;
    }

    /**
     * 获取卡点配置类
     *
     * @param index 第几列自定义
     * @param value 值
     * @param disable 是否禁用
     * @return CardPointVo
     */
    private CardPointVo getCardPointVo(int index, String value, Boolean disable) {
        CardPointVo cardPointVo = new CardPointVo();
        cardPointVo.setIndex(index);
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        //查看状态，控件编辑置灰
        cardPointVo.setDisable(operationStatus == OperationStatus.VIEW ? Boolean.TRUE : disable);
        cardPointVo.setValue(value);
        return cardPointVo;
    }

    /**
     * 编辑界面属性编辑时动作
     *
     * @param args 属性变更参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        // The punch count is read before setClassGetNumValue may change it, so the "classtimenum"
        // branch below compares against the earlier value.
        String classGetNumStr = (String) this.getModel().getValue("classgetnum");
        switch (fieldKey) {
            case "classtimenum":
                // Rebuilds the punch-count options first, then regenerates the rows, which clears
                // all flags except the first start and last end.
                setClassGetNumValue();
                genTimeNum();
                String classTimeNumStr = (String) this.getModel().getValue("classtimenum");
                if (HRStringUtils.isNotEmpty(classGetNumStr) && HRStringUtils.isNotEmpty(classTimeNumStr)) {
                    int classGetNum = Integer.parseInt(classGetNumStr);
                    int classTimeNum = Integer.parseInt(classTimeNumStr);
                    int maxGetNum = classTimeNum * 2;
                    // If the earlier punch count exceeds twice the new period count it is reset,
                    // to "2" for one period or cleared otherwise, and no points are opened; e.g.
                    // periods 3 to 1 with count 6 gives 2 < 6, so the value becomes "2".
                    if (maxGetNum < classGetNum) {
                        String getNum = classTimeNum == 1 ? "2" : null;
                        this.getModel().setValue("classgetnum", getNum);
                        return;
                    }
                    // Otherwise the inner points for the earlier punch count are opened on the
                    // freshly generated rows.
                    openPunchCard(classGetNumStr);
                }
                break;
            case "classgetnum":
                if (HRStringUtils.isNotEmpty(classGetNumStr)) {
                    // Rows are regenerated before opening points, since openPunchCard only
                    // switches flags on and relies on a reset grid.
                    genTimeNum();
                    openPunchCard(classGetNumStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for an empty list or empty value, so callers treat a blank current value as
     * not offered.
     */
    private boolean containComboValue(List<ComboItem> list, String comboValue) {
        if (CollectionUtils.isEmpty(list) || StringUtils.isEmpty(comboValue)) {
            return false;
        }
        for (ComboItem comboItem : list) {
            if (StringUtils.equals(comboItem.getValue(), comboValue)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Replaces the punch-count options with 2, 4, ..., 2N. With one option (N = 1) the value is
     * forced to "2"; otherwise a value no longer offered is cleared. A blank period count leaves
     * the combo untouched.
     */
    private void setClassGetNumValue() {
        IDataModel iDataModel = this.getModel();
        String classTimeNum = (String) iDataModel.getValue("classtimenum");
        String classGetNum = (String) iDataModel.getValue("classgetnum");
        ComboEdit comboEdit = this.getControl("classgetnum");
        if (StringUtils.isNotBlank(classTimeNum)) {
            List<ComboItem> list = new ArrayList<>(10);
            getComboItemList(Integer.parseInt(classTimeNum), list);
            Collections.reverse(list);
            comboEdit.setComboItems(list);
            if (list.size() == 1) {
                this.getModel().setValue("classgetnum", "2");
            } else if (!containComboValue(list, classGetNum)) {
                this.getModel().setValue("classgetnum", null);
            }
        }
    }

    /**
     * Recurses down from num, adding 2*num each step, so num 3 yields "6", "4", "2"; callers
     * reverse this to ascending order. The passed list is filled in place and also returned.
     */
    private List<ComboItem> getComboItemList(int num, List<ComboItem> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        String comboValue = String.valueOf(num * 2);
        // 大于1的偶数
        list.add(new ComboItem(new LocaleString(comboValue), comboValue));
        if (num > 1) {
            getComboItemList(--num, list);
        }
        return list;
    }

    /**
     * Rebuilds the grid with 2N-1 rows for N periods: work rows at even indexes, rest rows between
     * them. E.g. N = 2 gives row 0 work 1 (start on, end off), row 1 rest 1 (validation off), row
     * 2 work 2 (start off, end on).
     */
    private void genTimeNum() {
        // 如果是修改态的配置管理，则在重新生成时，需要将之前的boid传递给生成的行数据
        // 获取界面参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String fromPage = String.valueOf(customParams.get("fromPage"));
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithExpectedSize(16);
        // In revise mode the current rows are captured before voidEntry clears them, so their
        // entryboid values can be handed to the new rows.
        if (HRStringUtils.equals(fromPage, "revise")) {
            dynamicObjects.addAll(this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"));
        }
        // 清除分录行数据
        voidEntry();
        IDataModel iDataModel = this.getModel();
        String classTimeNum = (String) iDataModel.getValue("classtimenum");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        if (StringUtils.isNotBlank(classTimeNum)) {
            int endTimeNum = Integer.parseInt(classTimeNum);
            TableValueSetter tvs = new TableValueSetter();
            int j = 0;
            for (int i = 1; i <= endTimeNum; i++) {
                int rowIndex = (i - 1) * 2;
                // 工作。默认第一行开始是true.最后一行结尾是true
                tvs.set("time", CardConfigConstantsEnum.WORK_TIME_SEQ.loadKDString() + i, rowIndex);
                tvs.set("classtimetype", "1", rowIndex);
                tvs.set("isworktimestart", i == 1, rowIndex);
                tvs.set("isworktimeend", i == endTimeNum, rowIndex);
                // One counter j walks the saved rows across both work and rest rows in grid order;
                // if there are fewer saved rows than new ones, the extra rows get no entryboid,
                // and surplus saved ones are dropped.
                if (!CollectionUtils.isEmpty(dynamicObjects) && dynamicObjects.size() > j) {
                    tvs.set("entryboid", dynamicObjects.get(j++).get("entryboid"), rowIndex);
                }
                if (i != endTimeNum) {
                    // 休息。
                    tvs.set("time", CardConfigConstantsEnum.REST_TIME_SEQ.loadKDString() + i, rowIndex + 1);
                    tvs.set("classtimetype", "2", rowIndex + 1);
                    tvs.set("isopenvalid", false, rowIndex + 1);
                    if (!CollectionUtils.isEmpty(dynamicObjects) && dynamicObjects.size() > j) {
                        tvs.set("entryboid", dynamicObjects.get(j++).get("entryboid"), rowIndex + 1);
                    }
                }
            }
            model.batchCreateNewEntryRow("entryentity", tvs);
            // 设置首尾节点禁用
            startEndDisEnable((endTimeNum - 1) * 2);
            this.getView().updateView("entryentity");
            DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
            initCustomControl(dyObjs, "update", getPageCustomStatus());
        }
    }

    /**
     * 任意模式下都会禁用首尾节点
     *
     * @param rowIndex， 尾节点row
     */
    private void startEndDisEnable(int rowIndex) {
        // Locks grid fields only; the custom control's own cell disable state is computed
        // separately in initCustomControl.
        this.getView().setEnable(false, 0, "isworktimestart");
        this.getView().setEnable(false, rowIndex, "isworktimeend");
    }

    /**
     * 工作起始点设置动作
     * note 尾需要进行禁用、开启行为
     *
     * @param rowIndex  进行操作的行
     * @param value     选择的值
     */
    private void workStartTimeChange(int rowIndex, String value) {
        // Sets a work row's start flag from the clicked value; an empty value keeps the stored
        // flag and only reapplies the dependent rows.
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
        boolean isWorkStartTime = dyObjs.get(rowIndex).getBoolean("isworktimestart");
        if (!StringUtils.isEmpty(value)) {
            isWorkStartTime = StringUtils.equals(value, "1");
            dyObjs.get(rowIndex).set("isworktimestart", isWorkStartTime);
        }
        // Rows from index 2 onward have a work row two above with a rest row between; row 0 has
        // neither, so nothing else changes.
        if (rowIndex - 2 >= 0) {
            // The start of this row and the end of the previous work row are always set together.
            // When on, the rest row's validation is switched off and locked; when off, it is
            // switched off but unlocked.
            if (isWorkStartTime) {
                //禁用并关闭前一休息时段的校验，并将上一个工作时段结束开启
                this.getView().setEnable(Boolean.FALSE, rowIndex - 1, "isopenvalid");
                this.getModel().setValue("isopenvalid", Boolean.FALSE, rowIndex - 1);
                dyObjs.get(rowIndex - 2).set("isworktimeend", Boolean.TRUE);
            } else {
                this.getView().setEnable(Boolean.TRUE, rowIndex - 1, "isopenvalid");
                dyObjs.get(rowIndex - 1).set("isopenvalid", Boolean.FALSE);
                dyObjs.get(rowIndex - 2).set("isworktimeend", Boolean.FALSE);
            }
        }
        // 设置首尾节点禁用
        startEndDisEnable(dyObjs.size() - 1);
        this.getView().updateView("entryentity");
    }

    /**
     * 工作结束点设置动作
     *
     * @param rowIndex 进行操作的行
     * @param value 选择的值
     */
    private void workEndTimeChange(int rowIndex, String value) {
        // Mirror of workStartTimeChange: this row's end and the next work row's start are kept
        // equal, with the rest row between locked and unchecked when the end is on.
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
        boolean isWorkEndTime = dyObjs.get(rowIndex).getBoolean("isworktimeend");
        if (!StringUtils.isEmpty(value)) {
            isWorkEndTime = StringUtils.equals(value, "1");
            dyObjs.get(rowIndex).set("isworktimeend", isWorkEndTime);
        }
        int length = dyObjs.size();
        // Only when a work row exists two below; the last row has none, so its end changes nothing
        // else.
        if (rowIndex + 2 < length) {
            if (isWorkEndTime) {
                //禁用并关闭后一休息时段的校验，并将下一个工作时段开始开启
                this.getView().setEnable(Boolean.FALSE, rowIndex + 1, "isopenvalid");
                this.getModel().setValue("isopenvalid", Boolean.FALSE, rowIndex + 1);
                dyObjs.get(rowIndex + 2).set("isworktimestart", Boolean.TRUE);
            } else {
                this.getView().setEnable(Boolean.TRUE, rowIndex + 1, "isopenvalid");
                dyObjs.get(rowIndex + 1).set("isopenvalid", Boolean.FALSE);
                dyObjs.get(rowIndex + 2).set("isworktimestart", Boolean.FALSE);
            }
        }
        // 设置首尾节点禁用
        startEndDisEnable(dyObjs.size() - 1);
        this.getView().updateView("entryentity");
    }

    @Override
    public void customEvent(CustomEventArgs evt) {
        // Only "btnClick" events are handled; their arguments are JSON read into a CardPointVo.
        String name = evt.getEventName();
        String args = evt.getEventArgs();
        if (HRStringUtils.equals(name, "btnClick")) {
            CardPointVo cardPointVo = JSON.parseObject(args, CardPointVo.class);
            if (cardPointVo != null) {
                String value = cardPointVo.getValue();
                int index = cardPointVo.getIndex();
                // The cell index is split back into row and column, e.g. index 9 gives row 2,
                // column 1, the start cell of row 2. Column 0 (the label) changes nothing.
                int columnNum = index % 4;
                int rowNum = index / 4;
                if (columnNum == 1) {
                    workStartTimeChange(rowNum, value);
                }
                if (columnNum == 2) {
                    workEndTimeChange(rowNum, value);
                }
                if (columnNum == 3) {
                    // Validation clicks write straight to the model with no dependent rows.
                    this.getModel().setValue("isopenvalid", StringUtils.equals(value, "1"), rowNum);
                }
                DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
                // Every click re-sends the full grid as "update" so dependent cells changed above
                // are redrawn.
                initCustomControl(dyObjs, "update", getPageCustomStatus());
            }
        }
    }

    /**
     * 获取卡点数量总数
     *
     * @return String
     */
    private String getCardNum() {
        // Counts every true start and every true end across all rows. E.g. a fresh two-period grid
        // has start on row 0 and end on row 2, giving 2; opening row 0's end also opens row 2's
        // start, giving 4.
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
        int cardNumSum = 0;
        for (DynamicObject dynamicObject : dyObjs) {
            boolean isWorkEndTime = dynamicObject.getBoolean("isworktimeend");
            if (isWorkEndTime) {
                cardNumSum++;
            }
            boolean isWorkStartTime = dynamicObject.getBoolean("isworktimestart");
            if (isWorkStartTime) {
                cardNumSum++;
            }
        }
        return String.valueOf(cardNumSum);
    }
    
    /**
     * 清除分录数据
     */
    private void voidEntry() {
        // Deletes every row of "entryentity"; genTimeNum reads the rows it needs before calling
        // this.
        this.getModel().deleteEntryData("entryentity");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // Fills the punch-count options, ascending 2 to 2N, before data binding so a stored
        // "classgetnum" value is among the offered items; a blank period count leaves the combo
        // unchanged.
        super.beforeBindData(eventObject);
        IDataModel iDataModel = this.getModel();
        String classTimeNum = (String) iDataModel.getValue("classtimenum");
        ComboEdit comboEdit = this.getControl("classgetnum");
        if (StringUtils.isNotBlank(classTimeNum)) {
            List<ComboItem> comboItemList = getComboItemList(Integer.parseInt(classTimeNum), null);
            Collections.reverse(comboItemList);
            comboEdit.setComboItems(comboItemList);
        }
    }

    /**
     * 操作前校验
     *
     * @param beforeDoOperationEventArgs 操作相关的属性
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        // For save-type operations three checks run in order, each showing a notification and
        // cancelling; only after all pass are labels renumbered and the diagram built.
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
        FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "confirmchange":
            case "submitandaudit":
                String errMsg = referencedByRuleAndClassTimeNumOrGetNumChanged();
                if (StringUtils.isNotEmpty(errMsg)) {
                    this.getView().showErrorNotification(errMsg);
                    beforeDoOperationEventArgs.setCancel(true);
                    return;
                }
                String cardNum = getCardNum();
                String classGetNum = (String) this.getModel().getValue("classgetnum");
                // Compared as strings, so a blank punch count never matches and the operation is
                // cancelled.
                if (!StringUtils.equals(cardNum, classGetNum)) {
                    this.getView().showTipNotification(ResManager.loadResFormat("设置的打卡数必须是%s次，请修改。",
                            "TakeCardConfigEdit_0", "wtc-wtbd-formplugin", classGetNum));
                    beforeDoOperationEventArgs.setCancel(true);
                    return;
                }
                GeneratorNumberService generatorNumberService = new GeneratorNumberService();
                int currentNum = generatorNumberService.getCurrentNum();
                String classTimeNumStr = (String) this.getModel().getValue("classtimenum");
                int classTimeNum = Integer.parseInt(classTimeNumStr);
                // The period count may not exceed the service's current number, the same limit
                // used for the combo in edit mode.
                if (classTimeNum > currentNum) {
                    String msg = ResManager.loadResFormat("应出勤时段最大为%s，请修改。",
                            "TakeCardConfigEdit_1", "wtc-wtbd-formplugin", currentNum);
                    this.getView().showTipNotification(msg);
                    beforeDoOperationEventArgs.setCancel(true);
                    return;
                }
                // Labels are replaced by plain per-type numbers here, which initCustomControl
                // later re-prefixes because they are short.
                resetTimeSeqByType(dyObjs);
                buildTakeCardShape();
                break;
            default:
                break;
        }
    }

    /**
     * 检查取卡配置是否被取卡规则引用，若被引用且班次时段数或取卡数已改变，则返回错误信息。
     *
     * @return errMsg
     */
    private String referencedByRuleAndClassTimeNumOrGetNumChanged() {
        //判断是否存在取卡规则引用，是，判断值是否改变
        Long configId = (Long) this.getView().getFormShowParameter().getCustomParams().get("boid");
        // A missing or zero boid means there is nothing referencing this configuration, so no
        // check is made.
        if (configId == null || configId == 0) {
            return null;
        } else {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_takecardrule");
            // Looks for take-card rules pointing at this configuration, restricted by the
            // data-status filter and isCurrentVersion(false).
            DynamicObject[] ruleDys = helper.query("id,name",
                    new QFilter[]{
                            new QFilter("takecardconfig", "=", configId),
                            WTCHisServiceHelper.dataStatusValidQFilter(),
                            WTCHisServiceHelper.isCurrentVersion(false)});
            if (ruleDys != null && ruleDys.length > 0) {
                //获取界面当前值和已保存的旧值
                String classGetNum = (String) this.getModel().getValue("classgetnum");
                String classTimeNum = (String) this.getModel().getValue("classtimenum");
                HRBaseServiceHelper configHelper = new HRBaseServiceHelper("wtbd_takecardconfig");
                DynamicObject existDy = configHelper.queryOne("id,classtimenum,classgetnum", configId);
                String oldClassGetNum;
                String oldClassTimeNum;
                // A referenced configuration with no stored record yields no error.
                if (existDy != null) {
                    oldClassGetNum = existDy.getString("classgetnum");
                    oldClassTimeNum = existDy.getString("classtimenum");
                } else {
                    return null;
                }
                // Only a change of either count is blocked; unchanged counts pass even when rules
                // reference the configuration.
                if (StringUtils.equals(oldClassGetNum, classGetNum) && StringUtils.equals(oldClassTimeNum, classTimeNum)) {
                    return null;
                }

                // The message names the first rule found, with different wording when more than
                // one rule refers to the configuration.
                return ruleDys.length > 1 ?
                        ResManager.loadKDString("已被“%1$s”等取卡规则引用，不能调整班次时段数与取卡数。",
                        "TakeCardConfigEdit_2", "wtc-wtbd-formplugin", ruleDys[0].getString("name")) :
                        ResManager.loadKDString("已被“%1$s”取卡规则引用，不能调整班次时段数与取卡数。",
                        "TakeCardConfigEdit_3", "wtc-wtbd-formplugin", ruleDys[0].getString("name"));
            } else {
                return null;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // After a successful operation the grid is re-sent as "init", since saving may have
        // renumbered the labels.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
            initCustomControl(dyObjs, "init", getPageCustomStatus());
        }
    }

    /**
     * 根据打卡配置构建配置示意图
     */
    private void buildTakeCardShape() {
        // Writes one line per work row, each a marker or two spaces, a dash segment, then a marker
        // or two spaces, ending in CRLF; rest rows add nothing. A fresh two-period grid gives a
        // marker on the left of the first line and on the right of the second.
        StringBuilder takeCardShape = new StringBuilder();
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
        dyObjs.forEach(object -> {
            String type = object.getString("classtimetype");
            if (HRStringUtils.equals("1", type)) {
                boolean isWorkStartTime = object.getBoolean("isworktimestart");
                if (isWorkStartTime) {
                    takeCardShape.append('\u25CF');
                } else {
                    takeCardShape.append("  ");
                }
                takeCardShape.append("──");
                boolean isWorkEndTime = object.getBoolean("isworktimeend");
                if (isWorkEndTime) {
                    takeCardShape.append('\u25CF');
                } else {
                    takeCardShape.append("  ");
                }
                takeCardShape.append("\r\n");
            }
        });
        this.getModel().setValue("takecardshape", takeCardShape);
    }

    /**
     * 根据取卡数自动开启相应的卡点。
     *
     * @param classGetNumStr 取卡数
     */
    private void openPunchCard(String classGetNumStr) {
        // Blank input returns without touching the grid.
        if (HRStringUtils.isEmpty(classGetNumStr)) {
            return;
        }
        int classGetNum = Integer.parseInt(classGetNumStr);
        // The first start and last end are already on after genTimeNum, so (count - 2) / 2 inner
        // breaks remain to open. E.g. count 6 gives 2: the ends of rows 0 and 2 open, which also
        // opens the starts of rows 2 and 4, giving 6 flags as getCardNum counts.
        classGetNum = (classGetNum - 2) / 2;
        for (int i = 0; i < classGetNum; i++) {
            // Flags are only switched on here, never off, so this relies on the rows having just
            // been regenerated.
            workEndTimeChange(i * 2, "1");
        }
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
        initCustomControl(dyObjs, "update", getPageCustomStatus());
    }

    /**
     * Offers "1" to currentNum as period counts; zero leaves the combo empty.
     */
    private void setClasstimenum(Integer currentNum) {
        ComboEdit comboEdit = this.getControl("classtimenum");
        List<ComboItem> countList = new ArrayList<>();
        for (int i = 0; i < currentNum; i++) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(String.valueOf(i + 1)));
            comboItem.setValue(String.valueOf(i + 1));
            countList.add(comboItem);
        }
        comboEdit.setComboItems(countList);
    }

    /**
     * 保存类操作前调用，按时段类型分别重新设置时段序号
     *
     * @param dyObjs  所有分录的行
     */
    private void resetTimeSeqByType(DynamicObjectCollection dyObjs) {
        // Work and rest rows are numbered by separate counters, so rows work, rest, work become
        // "1", "1", "2".
        int workIndex = 1;
        int restIndex = 1;

        for (DynamicObject dynamicObject : dyObjs) {
            String classTimeType = dynamicObject.getString("classtimetype");
            if (HRStringUtils.equals("1", classTimeType)) {
                dynamicObject.set("time", String.valueOf(workIndex));
                workIndex++;
            } else {
                dynamicObject.set("time", String.valueOf(restIndex));
                restIndex++;
            }
        }
    }

    /**
     * 获取页面锁定状态
     * 锁定返回1，否则返回0
     *
     * @return int
     */
    private int getPageCustomStatus() {
        // Returns 1 when the page is locked and 0 otherwise; the value is sent to the control as
        // its "type".
        boolean isLock = WTCHisService.isLock(this.getView());
        return isLock ? 1 : 0;
    }
}
