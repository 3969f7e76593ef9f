/*
 * Edits one input parameter of a retrieval rule in a child form, then hands the edited data entity
 * back to its parent. The parent passes the current values and the lookup context in custom
 * params. The user picks an input object through a filtered F7 and imports fields from a modal
 * "wtbd_sceneparamprop" dialog; on "ok" the rows are validated before the entity is returned.
 * setDynamicFieldEntry rebuilds the field rows both at bind time and when the dialog closes, and
 * stores the preset field ids in the page cache under "presetFieldIdList"; presetFieldIdDeleted
 * and the dialog later read that cache. Deleting rows and changing the input object can both pause
 * on a confirm box, and confirmCallBack then finishes or reverts the action.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.retrieval.RetrievalItemHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalRuleHelper;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.retrieval.RetrievalRuleKDString;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalRefCheckRes;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * Registers itself as the F7 listener of "inputobject" and as the target of its own confirm
 * callbacks, so one instance owns every step of an edit.
 */
public class RetrievalRuleParamPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

	/**
	 * The F7 hook is added only when the "inputobject" control exists on the form, so a layout
	 * without it still opens.
	 */
	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		addItemClickListeners("advcontoolbarap");
		BasedataEdit paramsObject = this.getControl("inputobject");
		if (paramsObject != null) {
			paramsObject.addBeforeF7SelectListener(this);
		}
	}

	/**
	 * Prefills the form only when the parent sent "entityId"; without it the form opens empty.
	 * "dynprop" is a JSON list of row maps, rebuilt with isSort false so that the parent's order
	 * is kept as given.
	 */
	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		FormShowParameter formShowParameter = this.getView()
				.getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		Object entityId = customParams.get("entityId");
		if (entityId != null) {
			IDataModel model = this.getModel();
			model.setValue("inputnumber", customParams.get("inputnumber"));
			model.setValue("inputname", customParams.get("inputname"));
			model.setValue("inputparamstype", customParams.get("inputparamstype"));
			model.setValue("inputobject", customParams.get("inputobject"));

			model.setValue("dynprop", customParams.get("dynprop"));
			String dynProp = (String) customParams.get("dynprop");
			if (HRStringUtils.isNotEmpty(dynProp)) {
				List<Map<String, Object>> dynPropList = SerializationUtils
						.fromJsonStringToList(dynProp, Map.class);
				setDynamicFieldEntry(dynPropList, false);
			}
			// The dirty flag is cleared after all the setValue calls, so prefilling alone does not
			// count as a user change.
			this.getView().updateView("contentpanel");
			this.getModel().setDataChanged(false);
			
			String isSysPreset = (String)customParams.get("issyspreset");
			// When issyspreset is "1" the header fieldset is disabled while the entry grid stays
			// enabled; preset rows inside it are locked one by one by setDynamicFieldEntry.
			if ("1".equals(isSysPreset)) {
				this.getView().setEnable(false, "fieldsetpanelap");
				this.getView().setEnable(true, "entryentity");
			}
		}
	}

	/**
	 * Builds the group lookup filter in steps. The base condition is category in 2,3 and grouptype
	 * in 1,2, and each optional custom param only narrows it further.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String name = beforeF7SelectEvent.getProperty().getName();
		if ("inputobject".equals(name)) {
			// 有取数项分组ID
			List<Long> hasItemGroupIds = RetrievalItemHelper.getGroupIdsHasItems();
			ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent
					.getFormShowParameter();
			QFilter qFilter = new QFilter("category", "in",
					Stream.of("2", "3").collect(Collectors.toList()));
			qFilter.and(
					new QFilter("grouptype", "in", Stream.of("1", "2").collect(Collectors.toList())));
			FormShowParameter formShowParameter = getView().getFormShowParameter();
			Object excludeEntity = formShowParameter.getCustomParam("excludeEntity");
			// Groups whose numberx is in the "excludeEntity" list are hidden; a null or empty list
			// adds no condition.
			if (excludeEntity != null) {
				List<String> allInputObjNumbers = (List<String>) excludeEntity;
				if (!CollectionUtils.isEmpty(allInputObjNumbers)) {
					qFilter.and("numberx", "not in", allInputObjNumbers);
				}
			}
			String groupType = (String)formShowParameter.getCustomParam("grouptype");
			if(HRStringUtils.isNotEmpty(groupType)){
				qFilter.and("grouptype","=",groupType);
			}
			String calcType = (String)formShowParameter.getCustomParam("calctype");
			// calctype is matched as a substring with like "%x%", so a stored value that contains
			// the passed code also matches.
			if(HRStringUtils.isNotEmpty(calcType)){
				qFilter.and("calctype","like","%" + calcType + "%");
			}
			// The id restriction is added only when some group has items. If the helper returns an
			// empty list, this step filters nothing rather than hiding every group.
			if (!CollectionUtils.isEmpty(hasItemGroupIds)) {
				qFilter.and("id", "in", hasItemGroupIds);
			}
			// Group ids listed as hidden in the default config are excluded in every case,
			// whatever other params were passed.
			qFilter.and(new QFilter("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalGroupIds()));
			//增加过滤，根据档案授权结构查询该结构下的默认值和副本
			String verifyOrgStr = (String) formShowParameter.getCustomParam("rtvlCreateOrg");
			// rtvlCreateOrg must hold a numeric id, because Long.parseLong throws
			// NumberFormatException otherwise. A null base-data filter from the helper is simply
			// not added.
			if (WTCStringUtils.isNotEmpty(verifyOrgStr)) {
				QFilter bdqFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_retrievalgroup",
						Long.parseLong(verifyOrgStr));
				if (null != bdqFilter) {
					qFilter.and(bdqFilter);
				}
			}
			beforeF7SelectEvent.getCustomQFilters().add(qFilter);
			listShowParameter.setFormId("bos_listf7");
		}
	}

	/**
	 * Reacts only to the import dialog, whose action id is set in openBasePropertyRefDialog. Its
	 * return value is a JSON string whose "refProps" list replaces the rows; isSort true keeps the
	 * prior order of rows already present.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		if (HRStringUtils.equals("wtbd_sceneparamprop",
				closedCallBackEvent.getActionId())
				&& closedCallBackEvent.getReturnData() != null) {
			Map<String, Object> returnDataMap = SerializationUtils
					.fromJsonString((String) closedCallBackEvent.getReturnData(), Map.class);
			setDynamicFieldEntry((List<Map<String, Object>>) returnDataMap.get("refProps"), true);
		}
	}

	/**
	 * "importfield" runs after beforeDoOperation has already cancelled it when no object is
	 * selected. "ok" runs its checks in order only when the operation succeeded; the first failing
	 * check shows a tip and returns, which leaves the form open.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		if (HRStringUtils.equals(operateKey, "importfield")) {
			DynamicObject dy = (DynamicObject) this.getModel().getValue("inputobject");
			if (dy != null) {
				openBasePropertyRefDialog(String.valueOf(dy.getLong("id")));
			}
		} else if ("ok".equals(operateKey)
				&& afterDoOperationEventArgs.getOperationResult().isSuccess()) {
			DynamicObject dataEntity = this.getModel().getDataEntity();

			// 校验重复输入参数名称
			String name = dataEntity.getString("inputname");
			if (!validateRepeatParamName(name)) {
				String errMsg = MessageFormat.format(RetrievalRuleKDString.paramsNameExists(),
						name);
				this.getView().showTipNotification(errMsg);
				return;
			}

			// 校验字段标识重复
			DynamicObjectCollection entries = dataEntity
					.getDynamicObjectCollection("entryentity");
			// Each row is counted under its display name, or under its item name when the display
			// name is empty. Example: a row with display "A" and a row with no display name but
			// item name "A" give count 2, so "A" is reported.
			Set<String> existNames = new HashSet<>(entries.size());

			Map<String, Integer> nameCountMap = new HashMap<>(entries.size());
			for (DynamicObject entry : entries) {
				String displayName = entry.getString("fielddisplayname");
				String itemName = entry.getString("fieldid.name");
				if (HRStringUtils.isNotEmpty(displayName)) {
					nameCountMap.put(displayName,
							nameCountMap.getOrDefault(displayName, 0) + 1);
				} else {
					nameCountMap.put(itemName, nameCountMap.getOrDefault(itemName, 0) + 1);
				}
			}

			// Only rows that have a display name can fail here. A row fails when its name is
			// already seen, counted more than once, or found in the parent's
			// "allRetrievalItemDisplayName" list.
			for (DynamicObject entry : entries) {
				String displayName = entry.getString("fielddisplayname");
				if (HRStringUtils.isNotEmpty(displayName)) {
					if (existNames.contains(displayName) || nameCountMap.containsKey(displayName)
							&& nameCountMap.get(displayName).compareTo(1) > 0
							|| !validateRepeatDisplayName(displayName)) {
						String errMsg = MessageFormat.format(RetrievalRuleKDString.displayNameExists(), displayName);
						this.getView().showTipNotification(errMsg);
						return;
					} else {
						existNames.add(displayName);
					}
				}
			}

			// This check relies on the cache filled by setDynamicFieldEntry and fails when any
			// preset field id no longer appears among the rows.
			if (presetFieldIdDeleted(entries)) {
				this.getView()
						.showTipNotification(ResManager.loadKDString("预置数据禁止删除。", "RetrievalRuleParamPlugin_1",
								"wtc-wtbd-formplugin"));
				return;
			}

			DynamicObject inputObjDy = dataEntity.getDynamicObject("inputobject");
			// Only for an input object whose grouptype is "1": two rows whose items share the same
			// belongobj id and number are rejected, and the message names both items. Rows without
			// an item are skipped.
			if (null != inputObjDy && HRStringUtils.equals("1", inputObjDy.getString("grouptype"))) {
				Map<String, DynamicObject> fieldListDyMap = new HashMap<>(entries.size());
				for (DynamicObject entry : entries) {
					DynamicObject itemDy = entry.getDynamicObject("fieldid");
					if (null == itemDy) {
						continue;
					}
					String belongObjId = itemDy.getString("belongobj.id");
					String fieldList = itemDy.getString("number");
					String fieldListKey = belongObjId + fieldList;
					if (fieldListDyMap.containsKey(fieldListKey)) {
						DynamicObject existItemDy = fieldListDyMap.get(fieldListKey);
						String errMsg = MessageFormat.format(RetrievalRuleKDString.sameFieldListFromOneObject(),
								existItemDy.get("numberx"), existItemDy.get("name"), itemDy.get("numberx"), itemDy.get("name"));
						this.getView().showTipNotification(errMsg);
						return;
					}
					fieldListDyMap.put(fieldListKey, itemDy);
				}
			}
			// The whole data entity goes back to the parent. The changed flag is cleared before
			// the view closes.
			this.getView().returnDataToParent(dataEntity);
			this.getModel().setDataChanged(false);
			this.getView().close();
		}
	}

	/**
	 * Returns true when any cached preset id is missing from the current rows. Rows with fieldid
	 * id 0 are ignored, and a missing or empty cache gives false. Example: cache ["101","102"]
	 * with rows 101 and 0 leaves "102" missing, so the result is true.
	 */
	private boolean presetFieldIdDeleted(DynamicObjectCollection entries) {
		String presetFieldIdListStr = this.getPageCache().get("presetFieldIdList");
		if (HRStringUtils.isNotEmpty(presetFieldIdListStr)) {
			List<String> presetFieldIdList = SerializationUtils.fromJsonStringToList(presetFieldIdListStr,
					String.class);
			if (WTCCollections.isNotEmpty(presetFieldIdList)) {
				List<String> selectFieldIdList = entries.stream()
						.filter(item -> item.getLong("fieldid.id") != 0)
						.map(item -> String.valueOf(item.getLong("fieldid.id"))).collect(Collectors.toList());
				for (String presetFieldId : presetFieldIdList) {
					if (!selectFieldIdList.contains(presetFieldId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only the first change in the set is read. By the time this runs the model already holds the
	 * new inputobject.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		ChangeData data = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent()
				? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get()
				: null;
		if (data == null) {
			return;
		}
		String propName = args.getProperty().getName();
		if ("inputobject".equals(propName)) {
			DynamicObjectCollection entryColls = getModel().getEntryEntity("entryentity");
			for (DynamicObject entry : entryColls) {
				DynamicObject oldValue = (DynamicObject) data.getOldValue();
				String retrievalWay = entry.getString("fieldid.way");
				// A row with fieldid.way "2" stops the change for a confirm box. The old object's
				// id, or null when there was none, rides along as the custom value so that a
				// cancel can restore it.
				if (WTCStringUtils.equals("2", retrievalWay)) {
					getView().showConfirm(
							ResManager.loadKDString(
									"当前项目分组包含自定义取数项目，修改项目分组后此类项目无法再次添加，确定继续？",
									"RetrievalRuleParamPlugin_7", "wtc-wtbd-formplugin"),
							"", MessageBoxOptions.OKCancel, ConfirmTypes.Default,
							new ConfirmCallBackListener("PAGE_CALL_BACK_FROM_CONFIRMCHANGEGROUP", this), null,
							oldValue != null ? oldValue.getString("id") : null);
					return;
				}
			}
			// When no such row exists, the switch takes effect immediately without asking.
			inputObjectChanged();
		}
	}

	/**
	 * Copies numberx and the localized name from the new object; when the field is cleared only
	 * inputnumber is reset. All rows are dropped in both cases.
	 */
	private void inputObjectChanged() {
		DynamicObject object = (DynamicObject) this.getModel().getValue("inputobject");
		if (null != object) {
			this.getModel().setValue("inputnumber", object.get("numberx"));
			ILocaleString localeString = object.getLocaleString("name");
			if (localeString != null) {
				this.getModel().setValue("inputname", localeString);
			}
		} else {
			this.getModel().setValue("inputnumber", null);
		}
		this.getModel().deleteEntryData("entryentity");
		getView().updateView("entryentity");
	}

	/**
	 * Returns false only when the parent's "allInputParamName" list holds exactly this name. With
	 * no list passed, every name passes.
	 */
	private boolean validateRepeatParamName(String name) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object allInputNameObj = formShowParameter.getCustomParam("allInputParamName");
		if (allInputNameObj != null) {
			List<String> allInputNameList = (List<String>) allInputNameObj;
			return !allInputNameList.contains(name);
		}
		return true;
	}

	/**
	 * Same rule as validateRepeatParamName, applied against the parent's
	 * "allRetrievalItemDisplayName" list.
	 */
	private boolean validateRepeatDisplayName(String name) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object allInputNameObj = formShowParameter.getCustomParam("allRetrievalItemDisplayName");
		if (allInputNameObj != null) {
			List<String> allInputNameList = (List<String>) allInputNameObj;
			return !allInputNameList.contains(name);
		}
		return true;
	}

	/**
	 * Rebuilds every row from the given maps, keyed by their "fieldid" string; on duplicate ids
	 * the first map wins. Current rows are indexed by field id, and a row without a field maps to
	 * "0".
	 */
	private void setDynamicFieldEntry(List<Map<String, Object>> dynamicFieldList, boolean isSort) {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		Map<String, Map<String, Object>> dynamicFieldMap = dynamicFieldList.stream()
				.collect(Collectors.toMap(map -> map.get("fieldid").toString(),
						map -> map, (oldValue, newValue) -> oldValue));
		DynamicObjectCollection entryColls = model.getEntryEntity("entryentity");
		Map<String, DynamicObject> existDyMap = entryColls.stream()
				.collect(Collectors.toMap(dy -> String.valueOf(dy.getLong("fieldid.id")), dy -> dy,
						(oldValue, newValue) -> oldValue));
		// Sorts incoming maps by the index of their field among current rows, with unknown ids at
		// Integer.MAX_VALUE. The stream sort is stable, so new fields keep their incoming order.
		// Example: rows [B,A] and incoming [A,C,B] give [B,A,C].
		if (isSort) {
			Map<String, Integer> idToIndexMap = new HashMap<>(entryColls.size());
			for (int i = 0; i < entryColls.size(); i++) {
				idToIndexMap.put(entryColls.get(i).getString("fieldid.id"), i);
			}
			dynamicFieldList = dynamicFieldList.stream()
					.sorted(Comparator.comparingInt(map -> {
						String fieldId = map.get("fieldid").toString();
						return idToIndexMap.getOrDefault(fieldId, Integer.MAX_VALUE);
					})).collect(Collectors.toList());
		}
		model.deleteEntryData("entryentity");
		// Row creation sits between beginInit and endInit, the same pairing confirmCallBack uses
		// to set a value without firing property change.
		model.beginInit();
		TableValueSetter vs = new TableValueSetter();
		vs.addField("fielddisplayname");
		vs.addField("fieldid");
		vs.addField("fieldissyspreset");

		for (Map<String, Object> dynamicObjMap : dynamicFieldList) {
			// The "fieldid" value is cast to String here, so incoming maps must carry it as a
			// string. A field that already had a row keeps its own display name and preset flag,
			// and only new fields take the incoming values.
			if (existDyMap.containsKey((String) dynamicObjMap.get("fieldid"))) {
				DynamicObject existDy = existDyMap
						.get((String) dynamicObjMap.get("fieldid"));
				vs.addRow(new Object[] {existDy.get("fielddisplayname"),
						dynamicObjMap.get("fieldid"),
						existDy.get("fieldissyspreset")});
			} else {
				vs.addRow(new Object[] {dynamicObjMap.get("fielddisplayname"),
						dynamicObjMap.get("fieldid"),
						dynamicObjMap.get("fieldissyspreset")});
			}
		}
		model.batchCreateNewEntryRow("entryentity", vs);
		model.endInit();
		// New rows get back an id, either from the row they replace or from the incoming map's
		// "id", so that a rebuild does not change their ids.
		DynamicObjectCollection entryEntities = model.getEntryEntity("entryentity");
		for (DynamicObject entry : entryEntities) {
			String fieldId = entry.getString("fieldid.id");
			if (existDyMap.containsKey(fieldId)) {
				entry.set("id", existDyMap.get(fieldId).getString("id"));
			} else if (dynamicFieldMap.containsKey(fieldId)) {
				entry.set("id", dynamicFieldMap.get(fieldId).get("id"));
			}
		}
		getView().updateView("entryentity");
		// Preset rows are locked in the grid and their field ids cached for the delete checks. The
		// cache is written only when a preset row exists; otherwise the previous value stays.
		List<String> presetFieldIdList = new ArrayList<>(10);
		List<Integer> presetRowIndexs = new ArrayList<>(10);
		for (int i = 0; i < entryEntities.size(); i++) {
			boolean isPreset = entryEntities.get(i).getBoolean("fieldissyspreset");
			if (isPreset) {
				presetRowIndexs.add(i);
				presetFieldIdList.add(String.valueOf(entryEntities.get(i).getLong("fieldid.id")));
			}
		}
		if (!presetRowIndexs.isEmpty()) {
			int[] lockRowIndexs = new int[presetRowIndexs.size()];
			for (int i = 0; i < presetRowIndexs.size(); i++) {
				lockRowIndexs[i] = presetRowIndexs.get(i);
			}
			((EntryGrid) this.getControl("entryentity")).setRowLock(true, lockRowIndexs);
		}
		if (WTCCollections.isNotEmpty(presetFieldIdList)) {
			this.getPageCache().put("presetFieldIdList", SerializationUtils.toJsonString(presetFieldIdList));
		}
	}

	/**
	 * Opens the import dialog in this form's status. It passes the current rows, the cached preset
	 * ids, ruleId (default "0"), the input number and the org. Its close callback id is the one
	 * closedCallBack checks for.
	 */
	private void openBasePropertyRefDialog(String entityId) {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("wtbd_sceneparamprop");
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		OperationStatus status = this.getView().getFormShowParameter().getStatus();
		fsp.setStatus(status);

		fsp.setCustomParam("entityId", entityId);
		List<Map<String, Object>> list = getRefPropsList();
		fsp.setCustomParam("value", list);
		fsp.setCustomParam("presetFieldIdList", this.getPageCache().get("presetFieldIdList"));
		fsp.setCustomParam("ruleId", this.getView().getFormShowParameter().getCustomParams()
				.getOrDefault("ruleId", "0"));
		fsp.setCustomParam("paramInputNumber",
				this.getModel().getDataEntity().getString("inputnumber"));
		fsp.setCustomParam("rtvlCreateOrg", this.getView()
				.getFormShowParameter().getCustomParams().get("rtvlCreateOrg"));
		fsp.setCaption(
				ResManager.loadKDString("取数项目", "RetrievalRuleParamPlugin_0", "wtc-wtbd-formplugin"));
		fsp.setCloseCallBack(new CloseCallBack(this, "wtbd_sceneparamprop"));
		this.getView().showForm(fsp);
	}

	/**
	 * Turns each row into a map with keys Name, fName, fDName, type and id taken from its item.
	 * Every row needs a fieldid, because fieldidDy is read without a null check.
	 */
	private List<Map<String, Object>> getRefPropsList() {
		DynamicObjectCollection entryColls = this.getModel()
				.getEntryEntity("entryentity");
		List<Map<String, Object>> fieldList = Lists
				.newArrayListWithExpectedSize(entryColls.size());
		for (DynamicObject field : entryColls) {
			Map<String, Object> fMap = Maps.newHashMapWithExpectedSize(4);
			DynamicObject fieldidDy = field
					.getDynamicObject("fieldid");
			fMap.put("Name", fieldidDy.getString("numberx"));
			fMap.put("fName", fieldidDy.getString("name"));
			fMap.put("fDName",
					field.getString("fielddisplayname"));
			fMap.put("type", fieldidDy.getString("type"));
			fMap.put("id", String.valueOf(fieldidDy.getLong("id")));
			fieldList.add(fMap);
		}
		return fieldList;
	}

	/**
	 * "importfield" is cancelled when no input object is chosen. "deleteentry" runs its checks in
	 * order: a selection must exist, no preset row may be selected, no selected item may be in
	 * use, and custom-way rows need a confirm. Indexes outside the current rows are skipped
	 * throughout.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		if (HRStringUtils.equals(operateKey, "importfield")) {
			DynamicObject dy = (DynamicObject) this.getModel().getValue("inputobject");
			if (dy == null) {
				this.getView().showTipNotification(RetrievalRuleKDString.firstSelectObj());
				args.setCancel(true);
				return;
			}
		} else if (HRStringUtils.equals(operateKey, "deleteentry")) {
			int[] selectedRows = ((EntryGrid) this.getView().getControl("entryentity"))
					.getSelectRows();
			if (selectedRows.length == 0) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
						"RetrievalRuleParamPlugin_2", "wtc-wtbd-formplugin"));
				args.setCancel(true);
				return;
			}
			DynamicObjectCollection entryColls = this.getModel()
					.getEntryEntity("entryentity");
			for (int selectedRow : selectedRows) {
				if (selectedRow >= 0 && selectedRow < entryColls.size()) {
					boolean isSysPreset = entryColls.get(selectedRow)
							.getBoolean("fieldissyspreset");
					if (isSysPreset) {
						this.getView()
								.showTipNotification(
										ResManager.loadKDString("预置数据禁止删除。",
												"RetrievalRuleParamPlugin_1", "wtc-wtbd-formplugin"));
						args.setCancel(true);
						return;
					}
				}
			}
			// ruleId is cast to String and parsed as a Long, so the parent must pass it as a
			// numeric string. The default "0" is used when it is absent.
			Map<String, String> paramKeyMap = getDeletedParamKeyMap(selectedRows);
			String ruleId = (String) this.getView().getFormShowParameter().getCustomParams()
					.getOrDefault("ruleId", "0");
			RetrievalRefCheckRes checkRes = RetrievalRuleHelper
					.checkRetrievalItemUsedByCt(paramKeyMap, Long.parseLong(ruleId));
			// Only the single id returned by fetchRetrievalId is named. If that item or its name
			// cannot be found, a generic message is shown instead.
			if (checkRes.isRef()) {
				long refRtvlItemId = checkRes.fetchRetrievalId();
				DynamicObject itemDy = new HRBaseServiceHelper("wtbd_scenefieldcfg").queryOne("id,name",
						new QFilter("id", "=", refRtvlItemId));
				if (null != itemDy && WTCStringUtils.isNotEmpty(itemDy.getString("name"))) {
					this.getView().showErrorNotification(MessageFormat.format(
							ResManager.loadKDString("不允许删除已被使用的取数项目：“{0}”。", "RetrievalRuleParamPlugin_8",
									"wtc-wtbd-formplugin"),
							itemDy.getString("name")));
				} else {
					this.getView().showErrorNotification(ResManager.loadKDString("取数项目已被使用，不允许删除。",
							"RetrievalRuleParamPlugin_4", "wtc-wtbd-formplugin"));
				}
				args.setCancel(true);
				return;
			}
			// The reference check runs first, so the confirm box appears only for rows that are
			// allowed to go. The actual delete then waits in confirmCallBack.
			for (int selectedRow : selectedRows) {
				if (selectedRow >= 0 && selectedRow < entryColls.size()) {
					String retrievalWay = entryColls.get(selectedRow)
							.getString("fieldid.way");
					if (HRStringUtils.equals("2", retrievalWay)) {
						this.getView().showConfirm(
								ResManager.loadKDString(
										"选择的数据中包含自定义取数项目，此类项目删除后无法再次添加。\r\n确定删除？",
										"RetrievalRuleParamPlugin_6", "wtc-wtbd-formplugin"),
								MessageBoxOptions.OKCancel,
								new ConfirmCallBackListener("PAGE_CALL_BACK_FROM_CONFIRMDELETE", this));
						args.setCancel(true);
						return;
					}
				}
			}
			// Reached only when every check passed and no custom-way row is selected, so the rows
			// are removed without asking.
			this.getView().getModel().deleteEntryRows("entryentity",
					selectedRows);
		}
	}

	/**
	 * Builds each key as inputnumber, then ".belongobj number" when present, then ".field number".
	 * For dynamicObject fields ".id" is appended unless the key already ends with it. Example:
	 * "P1", "B", "F" give "P1.B.F.id", or "P1.F.id" without an object. Each key maps to the row's
	 * field id, and equal keys overwrite.
	 */
	private Map<String, String> getDeletedParamKeyMap(int[] selectedRows) {
		Map<String, String> paramKeyMap = new HashMap<>(selectedRows.length);
		DynamicObjectCollection entryColls = this.getModel()
				.getEntryEntity("entryentity");
		for (int selectedRow : selectedRows) {
			if (selectedRow >= 0 && selectedRow < entryColls.size()) {
				String inputNumber = this.getModel().getDataEntity().getString("inputnumber");
				String belongObjNumber = entryColls.get(selectedRow)
						.getString("fieldid.belongobj.number");
				String fieldNumber = entryColls.get(selectedRow).getString("fieldid.number");
				String fieldType = entryColls.get(selectedRow).getString("fieldid.type");
				StringBuilder paramKeyBuffer = new StringBuilder();
				paramKeyBuffer.append(inputNumber);
				if (HRStringUtils.isNotEmpty(belongObjNumber)) {
					paramKeyBuffer.append(".").append(belongObjNumber);
				}
				paramKeyBuffer.append(".").append(fieldNumber);
				if (HRStringUtils.equals("dynamicObject", fieldType)
						&& !paramKeyBuffer.toString().endsWith(".id")) {
					paramKeyBuffer.append(".").append("id");
				}
				paramKeyMap.put(paramKeyBuffer.toString(),
						entryColls.get(selectedRow).getString("fieldid.id"));
			}
		}
		return paramKeyMap;
	}

	/**
	 * Answers the confirm boxes. On Yes to a delete, the grid selection is read again at that
	 * moment and those rows are deleted; on Yes to a group change, the rows are cleared.
	 * Cancelling a delete does nothing.
	 */
	public void confirmCallBack(MessageBoxClosedEvent event) {
		if (MessageBoxResult.Yes.equals(event.getResult())) {
			if ("PAGE_CALL_BACK_FROM_CONFIRMDELETE".equals(event.getCallBackId())) {
				int[] selectedRows = ((EntryGrid) this.getView().getControl("entryentity"))
						.getSelectRows();
				this.getView().getModel()
						.deleteEntryRows("entryentity", selectedRows);
			} else if ("PAGE_CALL_BACK_FROM_CONFIRMCHANGEGROUP".equals(event.getCallBackId())) {
				inputObjectChanged();
			}
		} else {
			// On cancel of a group change, the saved old id is set back, or null when there was
			// none. updateView is needed because changes made inside beginInit are not sent to the
			// client.
			if ("PAGE_CALL_BACK_FROM_CONFIRMCHANGEGROUP".equals(event.getCallBackId())) {
				// restore the previous group without firing property change again
				this.getModel().beginInit();
				this.getModel().setValue("inputobject", event.getCustomVaule());
				this.getModel().endInit();
				this.getView().updateView("inputobject");
			}
		}
	}

}
