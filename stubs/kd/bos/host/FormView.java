// Stand-in for the host platform API, written for this project.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;

/** One open form: its metadata, model, page cache, plug-ins and the UI state they set. */
public class FormView implements IFormView {
    private final MainEntityType meta;
    private final FormShowParameter parameter;
    private final String pageId;
    private final AbstractFormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, List<AbstractFormPlugin>> clickListeners = new HashMap<>();
    /** UI state by key (a row's state as key#row): visible, enabled, mustinput. */
    private final Map<String, Map<String, Boolean>> state = new LinkedHashMap<>();
    private final Map<String, List<ComboItem>> comboItems = new LinkedHashMap<>();
    private Object returnData;
    private Object parentData;

    public FormView(MainEntityType meta, FormShowParameter parameter, String pageId) {
        this.meta = meta;
        this.parameter = parameter;
        this.pageId = pageId;
        this.model = new AbstractFormDataModel(meta, e -> fire(p -> p.propertyChanged(e)));
        meta.getAllFields().forEach((key, prop) -> {
            if (((FieldProp) prop).isMustInput()) {
                setState("mustinput", key, true);
            }
        });
    }

    public MainEntityType getMeta() {
        return meta;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    public void print(String line) {
        Engine.print(meta.getName(), line);
    }

    public void addClickListener(AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            clickListeners.computeIfAbsent(key.toLowerCase(), k -> new ArrayList<>()).add(plugin);
        }
    }

    public List<AbstractFormPlugin> getClickListeners(String key) {
        return clickListeners.getOrDefault(key.toLowerCase(), new ArrayList<>());
    }

    public Map<String, Map<String, Boolean>> getState() {
        return state;
    }

    public void setState(String kind, String key, boolean value) {
        state.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(key.toLowerCase(), value);
    }

    public Boolean getState(String kind, String key) {
        return state.getOrDefault(kind, new HashMap<>()).get(key.toLowerCase());
    }

    public Map<String, List<ComboItem>> getComboItems() {
        return comboItems;
    }

    /** The data this form returns to its opener's close callback. */
    public Object getParentData() {
        return parentData;
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void setReturnData(Object returnData) {
        this.returnData = returnData;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return meta.getName();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public AbstractFormDataModel getFormModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    /** The control of that key: a field's edit, an entry's grid, a control of the metadata; else null. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String id = key.toLowerCase();
        if (!controls.containsKey(id)) {
            controls.put(id, createControl(key));
        }
        return (T) controls.get(id);
    }

    protected Control createControl(String key) {
        if (model.ownerPath(key) != null) {
            switch (model.getProperty(key).getType()) {
                case "basedata":
                case "mulbasedata":
                    return new BasedataEdit(key, this);
                case "entry":
                    return new EntryGrid(key, this);
                case "combo":
                    return new ComboEdit(key, this);
                case "mulcombo":
                    return new MulComboEdit(key, this);
                default:
                    return new FieldEdit(key, this);
            }
        }
        String kind = meta.getControls().get(key);
        if ("treeview".equals(kind) || this instanceof ListView && "treeview".equals(key)) {
            return new TreeView(key, this);
        }
        if ("search".equals(kind)) {
            return new Search(key, this);
        }
        if ("wizard".equals(kind)) {
            return new Wizard(key, this);
        }
        if ("custom".equals(kind)) {
            return new CustomControl(key, this);
        }
        return null;
    }

    @Override
    public IFormView getParentView() {
        return Engine.view(parameter.getParentPageId());
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Engine.open(parameter, this);
    }

    @Override
    public void close() {
        Engine.close(this);
    }

    @Override
    public void returnDataToParent(Object data) {
        parentData = data;
        print("return: " + JSON.toJSONString(data instanceof DynamicObject ? Values.toMap((DynamicObject) data, false) : data));
    }

    @Override
    public void showTipNotification(String message) {
        // Only prints the message to the console, where the platform shows it as a notification on
        // the client; the error and success notifications below do the same.
        print("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        print("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        print("success: " + message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        showOperationResult(result, "");
    }

    @Override
    public void showOperationResult(OperationResult result, String title) {
        // Prints one console line with the success pks, where the platform shows the operation's
        // result to the user on the client.
        print("result: " + title + (result.isSuccess() ? " 成功" : " 失败") + (result.getMessage() == null ? "" : " " + result.getMessage())
                + " pks=" + result.getSuccessPkIds());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Engine.view(pageId);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            // Only records the value in the state map for the console's show command; the platform
            // also sends the change to the client.
            setState("visible", key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            setState("enabled", key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            setState("enabled", key + "#" + row, enable);
        }
    }

    /** Pushes that view's changes to the client; nothing to push here. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /**
     * Empty in this stub, so nothing is refreshed; the platform's updateView pushes the form's
     * current data and state to the client.
     */
    @Override
    public void updateView() {
    }

    /**
     * Empty in this stub, as above, for a single control key; the platform refreshes that control
     * on the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return Engine.operate(this, operateKey);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // Ignores the options and shows no message box; the engine handles the confirm, and the
        // answer comes from the console's confirm command.
        Engine.confirm(this, message, listener, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        // Ignores detail, type, options and button names, which the platform uses to build the
        // message box; only the message, listener and custom value reach the engine.
        Engine.confirm(this, message, listener, customValue);
    }

    /** The display name of a field, else its key. */
    public String caption(String key) {
        FieldProp prop = model.getProperty(key);
        return prop.getDisplayName() == null ? key : prop.getDisplayName().toString();
    }
}
