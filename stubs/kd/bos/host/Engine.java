// Stand-in for the host platform API, written for this project.
package kd.bos.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/** The form engine: the open views, the events it fires on their plug-ins, and what it prints. */
public final class Engine {
    private static final List<String> OUT = new ArrayList<>();
    private static final Map<String, FormView> VIEWS = new LinkedHashMap<>();
    private static final List<FormView> STACK = new ArrayList<>();
    private static Consumer<String> sink = line -> { };
    private static Object[] pendingConfirm;
    private static Object[] pendingPick;
    private static int pages;

    private Engine() {
    }

    public static void reset(Consumer<String> lineSink) {
        OUT.clear();
        VIEWS.clear();
        STACK.clear();
        pendingConfirm = null;
        pendingPick = null;
        pages = 0;
        sink = lineSink;
        Store.clear();
    }

    public static List<String> output() {
        return OUT;
    }

    public static void print(String formId, String line) {
        String text = formId + ": " + line;
        OUT.add(text);
        sink.accept(text);
    }

    public static FormView view(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    /** The form opened last that is still open, or null. */
    public static FormView top() {
        return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
    }

    /** The form commands act on: the one opened last that is still open. */
    public static FormView current() {
        if (STACK.isEmpty()) {
            throw new IllegalStateException("no form is open");
        }
        return STACK.get(STACK.size() - 1);
    }

    /** A new instance of a form or operation plug-in. */
    @SuppressWarnings("unchecked")
    public static <T> T plugin(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }

    /** Opens a form, a list or a picker as the parameter says; null when nothing opened. */
    public static FormView open(FormShowParameter p, FormView caller) {
        boolean list = p instanceof ListShowParameter;
        if (list && ((ListShowParameter) p).isLookUp()) {
            showPicker(caller, (ListShowParameter) p, null, -1, new ArrayList<>());
            return null;
        }
        String formId = list ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
        MainEntityType meta = Meta.get(formId);
        if (meta == null) {
            // Unlike the platform, which would show the form, a form with no metadata here is only
            // printed with its custom parameters, and the caller gets null.
            print(p.getFormId(), "form " + p.getFormId() + " " + JSON.toJSONString(p.getCustomParams()));
            return null;
        }
        if (p.getParentPageId() == null && caller != null) {
            p.setParentPageId(caller.getPageId());
        }
        String pageId = p.getPageId() != null ? p.getPageId() : "page" + ++pages;
        STACK.remove(VIEWS.remove(pageId));
        FormView view = list ? new ListView(meta, (ListShowParameter) p, pageId) : new FormView(meta, p, pageId);
        for (String className : list ? meta.getListPlugins() : meta.getPlugins()) {
            AbstractFormPlugin plugin = plugin(className);
            plugin.setView(view);
            view.getPlugins().add(plugin);
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(p);
        view.fire(pl -> pl.preOpenForm(pre));
        if (pre.isCancel()) {
            view.print("open cancelled: " + pre.getCancelMessage());
            return null;
        }
        VIEWS.put(pageId, view);
        STACK.add(view);
        view.fire(AbstractFormPlugin::initialize);
        view.fire(pl -> pl.registerListener(new EventObject(view)));
        EventObject evt = new EventObject(view);
        if (list && ((ListView) view).getTreeModel() != null) {
            treePlugins(view).forEach(pl -> pl.initializeTree(evt));
            treePlugins(view).forEach(pl -> pl.initTreeToolbar(evt));
        }
        if (list) {
            view.print("opened " + formId + " (LIST)");
            ListView listView = (ListView) view;
            SetFilterEvent filter = new SetFilterEvent(view, new ArrayList<>(((ListShowParameter) p).getListFilterParameter().getQFilters()));
            listPlugins(listView).forEach(pl -> pl.setFilter(filter));
            listView.getFilters().addAll(filter.getCustomQFilters());
            listView.setOrderBy(filter.getOrderBy());
            refreshList(listView);
        } else {
            Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
            DynamicObject data = pk == null || !meta.isStored() ? null : Store.load(formId, pk);
            if (pk != null && meta.isStored() && data == null) {
                STACK.remove(VIEWS.remove(pageId));
                view.print("error: no record " + pk);
                return null;
            }
            boolean copy = data != null && p.getStatus() == OperationStatus.ADDNEW;
            if (data == null) {
                view.getFormModel().createNewData();
            } else {
                if (copy) {
                    clearPks(data);
                }
                view.getFormModel().setData(data);
            }
            view.print("opened " + formId + " (" + p.getStatus() + ") pk=" + view.getModel().getDataEntity().getPkValue());
            view.fire(data == null ? pl -> pl.afterCreateNewData(evt) : copy ? pl -> pl.afterCopyData(evt) : pl -> pl.afterLoadData(evt));
        }
        view.fire(pl -> pl.beforeBindData(evt));
        view.fire(pl -> pl.afterBindData(evt));
        return view;
    }

    private static void clearPks(DynamicObject obj) {
        for (Object p : obj.getDataEntityType().getProperties()) {
            FieldProp prop = (FieldProp) p;
            if ("id".equals(prop.getName())) {
                obj.set("id", null);
            } else if ("entry".equals(prop.getType())) {
                obj.getDynamicObjectCollection(prop.getName()).forEach(Engine::clearPks);
            }
        }
    }

    private static List<AbstractListPlugin> listPlugins(FormView view) {
        List<AbstractListPlugin> plugins = new ArrayList<>();
        view.getPlugins().forEach(p -> plugins.add((AbstractListPlugin) p));
        return plugins;
    }

    private static List<AbstractTreeListPlugin> treePlugins(FormView view) {
        List<AbstractTreeListPlugin> plugins = new ArrayList<>();
        view.getPlugins().forEach(p -> plugins.add((AbstractTreeListPlugin) p));
        return plugins;
    }

    /** A click on a tree list's node: it is expanded and becomes current, and the list filtered by it. */
    public static void treeNode(ListView view, String nodeId) {
        RefreshNodeEvent expand = new RefreshNodeEvent(view, nodeId);
        treePlugins(view).forEach(pl -> pl.refreshNode(expand));
        view.getTreeModel().setCurrentNodeId(nodeId);
        treeRefresh(view);
    }

    /** Rebuilds the tree filter for the current node and queries the list again. */
    public static void treeRefresh(ListView view) {
        BuildTreeListFilterEvent build = new BuildTreeListFilterEvent(view, view.getTreeModel().getCurrentNodeId());
        treePlugins(view).forEach(pl -> pl.buildTreeListFilter(build));
        view.getTreeFilters().clear();
        view.getTreeFilters().addAll(build.getQFilters());
        refreshList(view);
    }

    /** Queries the list's rows again and prints them. */
    public static void refreshList(ListView view) {
        List<QFilter> filters = new ArrayList<>(view.getFilters());
        filters.addAll(view.getTreeFilters());
        List<DynamicObject> rows = Store.query(view.getBillFormId(), filters.toArray(new QFilter[0]));
        String orderBy = view.getOrderBy();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> one = (a, b) -> Values.compare(a.get(words[0]), b.get(words[0]));
                one = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one;
                order = order == null ? one : order.thenComparing(one);
            }
            rows.sort(order);
        }
        view.setRows(rows);
        printRows(view);
    }

    public static void printRows(ListView view) {
        List<DynamicObject> rows = view.getRows();
        for (int i = 0; i < rows.size(); i++) {
            view.print("row " + i + ": " + describe(rows.get(i)));
        }
    }

    private static String describe(DynamicObject obj) {
        StringBuilder text = new StringBuilder("pk=" + obj.getPkValue());
        for (String field : new String[] {"number", "name"}) {
            if (obj.getDataEntityType().getProperty(field) != null) {
                text.append(' ').append(field).append('=').append(Values.show(obj.get(field)));
            }
        }
        return text.toString();
    }

    /** From a list: a new bill, or row's record to edit (its pk as boid) or copy, through beforeShowBill. */
    public static void showBill(ListView list, OperationStatus status, Object pk, boolean copy) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(list.getBillFormId());
        parameter.setPkId(pk);
        parameter.setStatus(status);
        if (copy) {
            parameter.setCustomParam("iscopy", true);
        } else if (pk != null) {
            parameter.setCustomParam("boid", pk);
        }
        BeforeShowBillFormEvent evt = new BeforeShowBillFormEvent(list, parameter);
        listPlugins(list).forEach(pl -> pl.beforeShowBill(evt));
        if (!evt.isCancel()) {
            open(parameter, list);
        }
    }

    public static void close(FormView view) {
        BeforeClosedEvent evt = new BeforeClosedEvent(view);
        view.fire(pl -> pl.beforeClosed(evt));
        if (evt.isCancel() || VIEWS.remove(view.getPageId()) == null) {
            return;
        }
        STACK.remove(view);
        view.print("closed");
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        if (callBack != null) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(
                    new ClosedCallBackEvent(view, callBack.getActionId(), view.getParentData()));
        }
    }

    public static void click(FormView view, String key) {
        Control control = view.getControl(key);
        EventObject evt = new EventObject(control == null ? new Control(key, view) : control);
        view.getClickListeners(key).forEach(pl -> pl.click(evt));
    }

    /** Runs an operation: the must-input check it asks for, before, the host's own part, after. */
    public static OperationResult operate(FormView view, String key) {
        FormOperate operate = new FormOperate(key);
        OperationResult result = new OperationResult();
        String missing = view.getMeta().getMustInputOperations().contains(key) ? missingRequired(view) : null;
        if (missing != null) {
            result.setSuccess(false);
            view.print("op " + key + " failed: " + missing);
            return result;
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        view.fire(pl -> pl.beforeDoOperation(before));
        if (before.isCancel()) {
            result.setSuccess(false);
            view.print("op " + key + " cancelled");
            return result;
        }
        boolean list = view instanceof ListView;
        DynamicObject data = view.getModel().getDataEntity();
        if (!list && view.getMeta().isStored() && key.matches("save|submit|submitandaudit")) {
            missing = missingRequired(view);
            if (missing == null) {
                result.getSuccessPkIds().add(Store.save(data));
            } else {
                result.setSuccess(false);
                result.setMessage(missing);
            }
        } else if ("refresh".equals(key) && list) {
            refreshList((ListView) view);
        } else if ("refresh".equals(key) && view.getMeta().isStored() && Store.load(view.getEntityId(), data.getPkValue()) != null) {
            view.getFormModel().setData(Store.load(view.getEntityId(), data.getPkValue()));
            view.fire(pl -> pl.afterLoadData(new EventObject(view)));
        }
        view.print("op " + key + (result.isSuccess() ? " ok" : " failed: " + result.getMessage()));
        view.fire(pl -> pl.afterDoOperation(new AfterDoOperationEventArgs(operate, result)));
        if ("close".equals(key)) {
            close(view);
        }
        return result;
    }

    /** The message naming the first visible must-input field left empty, or null. */
    private static String missingRequired(FormView view) {
        Map<String, Boolean> must = view.getState().getOrDefault("mustinput", new LinkedHashMap<>());
        for (Map.Entry<String, Boolean> field : must.entrySet()) {
            String key = field.getKey();
            if (!field.getValue() || Boolean.FALSE.equals(view.getState("visible", key))) {
                continue;
            }
            List<String> path = view.getFormModel().ownerPath(key);
            int rows = path.isEmpty() ? 1 : view.getModel().getEntryRowCount(path.get(path.size() - 1));
            for (int row = 0; row < rows; row++) {
                Object value = view.getModel().getValue(key, path.isEmpty() ? -1 : row);
                if (value == null || value.toString().trim().isEmpty()
                        || value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).isEmpty()) {
                    return "请填写“" + view.caption(key) + "”。";
                }
            }
        }
        return null;
    }

    public static void confirm(FormView view, String message, ConfirmCallBackListener listener, String customValue) {
        pendingConfirm = new Object[] {view, listener, customValue};
        view.print("confirm " + listener.getCallBackId() + ": " + message);
    }

    public static void answer(boolean yes) {
        if (pendingConfirm == null) {
            throw new IllegalStateException("no confirm is waiting");
        }
        Object[] waiting = pendingConfirm;
        pendingConfirm = null;
        ConfirmCallBackListener listener = (ConfirmCallBackListener) waiting[1];
        ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(waiting[0],
                listener.getCallBackId(), yes ? MessageBoxResult.Yes : MessageBoxResult.No, (String) waiting[2]));
    }

    /** F7 on a basedata field: beforeF7Select on its listeners, then the picker. */
    public static void f7(FormView view, String field, int row) {
        FieldProp prop = view.getFormModel().getProperty(field);
        if (!prop.getType().endsWith("basedata")) {
            throw new IllegalArgumentException(field + " is not a basedata field");
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(prop.getTarget());
        parameter.setMultiSelect("mulbasedata".equals(prop.getType()));
        parameter.setParentPageId(view.getPageId());
        BasedataEdit edit = view.getControl(field);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit, prop, row, parameter);
        edit.getF7Listeners().forEach(l -> l.beforeF7Select(evt));
        if (evt.isCancel()) {
            view.print("f7 " + field + " cancelled");
            return;
        }
        showPicker(view, parameter, field, row, new ArrayList<>(evt.getCustomQFilters()));
    }

    private static void showPicker(FormView view, ListShowParameter parameter, String field, int row, List<QFilter> filters) {
        filters.addAll(parameter.getListFilterParameter().getQFilters());
        List<DynamicObject> records = Store.query(parameter.getBillFormId(), filters.toArray(new QFilter[0]));
        String name = field == null ? parameter.getBillFormId() : field;
        Map<String, Object> offered = new LinkedHashMap<>();
        for (DynamicObject record : records) {
            offered.put(String.valueOf(record.getPkValue()), record.getPkValue());
            view.print("f7 " + name + ": " + record.getPkValue() + " " + Values.show(record.get("number")) + " " + Values.show(record.get("name")));
        }
        if (records.isEmpty()) {
            view.print("f7 " + name + ": none");
        }
        pendingPick = new Object[] {view, parameter, field, row, offered};
    }

    /** Picks records offered by the open picker. */
    @SuppressWarnings("unchecked")
    public static void pick(List<String> pks) {
        if (pendingPick == null) {
            throw new IllegalStateException("no picker is open");
        }
        Object[] picker = pendingPick;
        pendingPick = null;
        FormView view = (FormView) picker[0];
        ListShowParameter parameter = (ListShowParameter) picker[1];
        Map<String, Object> offered = (Map<String, Object>) picker[4];
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (String pk : pks) {
            if (!offered.containsKey(pk)) {
                throw new IllegalArgumentException(pk + " was not offered");
            }
            rows.add(new ListSelectedRow(offered.get(pk)));
        }
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(view, callBack.getActionId(), rows));
        } else if (picker[2] != null) {
            List<Object> values = new ArrayList<>();
            rows.forEach(r -> values.add(r.getPrimaryKeyValue()));
            view.getModel().setValue((String) picker[2], parameter.isMultiSelect() ? values : values.get(0), (Integer) picker[3]);
        }
    }

    /** A click on a hyperlink: a list's row, or a grid cell. */
    public static void link(FormView view, String field, int row) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            Object pk = list.getRows().get(row).getPkValue();
            HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(list, field, row, new ListSelectedRow(pk)));
            listPlugins(list).forEach(pl -> pl.billListHyperLinkClick(args));
            if (!args.isCancel()) {
                showBill(list, OperationStatus.EDIT, pk, false);
            }
            return;
        }
        List<String> path = view.getFormModel().ownerPath(field);
        EntryGrid grid = view.getControl(path.get(path.size() - 1));
        HyperLinkClickEvent evt = new HyperLinkClickEvent(grid, field, row);
        grid.getHyperLinkListeners().forEach(l -> l.hyperLinkClick(evt));
    }

    /** Adds the records of a data file: entity id -> array of records. */
    public static void load(String file) throws java.io.IOException {
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        JSONObject data = JSON.parseObject(text, Feature.OrderedField);
        data.forEach((entity, records) -> {
            MainEntityType type = Meta.get(entity);
            if (type == null) {
                throw new IllegalArgumentException("no metadata for entity " + entity);
            }
            for (Object record : (List<?>) records) {
                DynamicObject obj = type.createInstance();
                ((JSONObject) record).forEach(obj::set);
                Store.save(obj);
            }
        });
    }
}
