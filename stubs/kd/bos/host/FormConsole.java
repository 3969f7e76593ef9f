// Stand-in for the host platform API, written for this project.
package kd.bos.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

/** The console: data files as arguments, one command a line on standard input. */
public final class FormConsole {
    private FormConsole() {
    }

    public static void main(String[] args) throws Exception {
        Engine.reset(System.out::println);
        for (String file : args) {
            Engine.load(file);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            execute(line);
        }
    }

    /** Runs a script from a fresh engine and store; returns the printed lines. */
    public static String run(String script) {
        Engine.reset(line -> { });
        for (String line : script.split("\n")) {
            execute(line);
        }
        return String.join("\n", Engine.output());
    }

    static void execute(String line) {
        List<String> words = split(line.trim().startsWith("#") ? "" : line);
        if (words.isEmpty()) {
            return;
        }
        try {
            command(words.get(0), words.subList(1, words.size()));
        } catch (RuntimeException | java.io.IOException e) {
            Engine.print(Engine.top() == null ? "console" : Engine.top().getEntityId(), "error: " + e.getMessage());
            if (!(e instanceof IllegalArgumentException || e instanceof IllegalStateException || e instanceof KDBizException)) {
                e.printStackTrace();
            }
        }
    }

    private static void command(String name, List<String> args) throws java.io.IOException {
        FormView view = Arrays.asList("load", "open", "list").contains(name) || "copy".equals(name) && args.size() > 1 ? null : Engine.current();
        switch (name) {
            case "load":
                Engine.load(args.get(0));
                return;
            case "open":
            case "copy":
                if (view != null) {
                    Engine.showBill((ListView) view, OperationStatus.ADDNEW, row((ListView) view, args.get(0)), true);
                    return;
                }
                BillShowParameter bill = new BillShowParameter();
                bill.setFormId(args.get(0));
                int at = 1;
                if (args.size() > 1 && !args.get(1).contains("=") && !"view".equals(args.get(1))) {
                    bill.setPkId(pk(args.get(1)));
                    bill.setStatus("copy".equals(name) ? OperationStatus.ADDNEW : OperationStatus.EDIT);
                    at = 2;
                }
                if ("copy".equals(name)) {
                    bill.setCustomParam("iscopy", true);
                }
                if (args.size() > at && "view".equals(args.get(at))) {
                    bill.setStatus(OperationStatus.VIEW);
                    at++;
                }
                params(bill, args.subList(at, args.size()));
                Engine.open(bill, Engine.top());
                return;
            case "list":
                ListShowParameter list = new ListShowParameter();
                list.setBillFormId(args.get(0));
                list.setFormId("bos_list");
                params(list, args.subList(1, args.size()));
                Engine.open(list, Engine.top());
                return;
            case "new":
                Engine.showBill((ListView) view, OperationStatus.ADDNEW, null, false);
                return;
            case "edit":
                Engine.showBill((ListView) view, OperationStatus.EDIT, row((ListView) view, args.get(0)), false);
                return;
            case "set":
                Object value = "null".equals(args.get(1)) ? null : args.get(1);
                int row = args.size() > 2 ? Integer.parseInt(args.get(2)) : -1;
                view.getModel().setValue(args.get(0), value, row, args.size() > 3 ? Integer.parseInt(args.get(3)) : -1);
                return;
            case "addrow":
                view.getModel().createNewEntryRow(args.get(0));
                return;
            case "select":
                int[] rows = Arrays.stream(args.get(1).split(",")).mapToInt(Integer::parseInt).toArray();
                if ("list".equals(args.get(0))) {
                    ((ListView) view).select(rows);
                } else {
                    EntryGrid grid = view.getControl(args.get(0));
                    grid.selectRows(rows);
                    view.getModel().setEntryCurrentRowIndex(args.get(0), rows[0]);
                }
                return;
            case "click":
                Engine.click(view, args.get(0));
                return;
            case "op":
                Engine.operate(view, args.get(0));
                return;
            case "f7":
                Engine.f7(view, args.get(0), args.size() > 1 ? Integer.parseInt(args.get(1)) : -1);
                return;
            case "pick":
                Engine.pick(Arrays.asList(args.get(0).split(",")));
                return;
            case "link":
                Engine.link(view, args.get(0), Integer.parseInt(args.get(1)));
                return;
            case "node":
                if (args.size() == 1) {
                    Engine.treeNode((ListView) view, args.get(0));
                } else {
                    ((TreeView) view.getControl(args.get(0))).clickNode(args.get(1));
                }
                return;
            case "search":
                Search search = view.getControl(args.get(0));
                SearchEnterEvent enter = new SearchEnterEvent(search, args.size() > 1 ? args.get(1) : "");
                search.getEnterListeners().forEach(l -> l.search(enter));
                return;
            case "filter":
                FilterContainerSearchClickArgs filter = new FilterContainerSearchClickArgs(view);
                view.getPlugins().forEach(pl -> ((AbstractListPlugin) pl).filterContainerAfterSearchClick(filter));
                Engine.refreshList((ListView) view);
                return;
            case "check":
                ((TreeView) view.getControl(args.get(0))).checkNodes(Arrays.asList(args.get(1).split(",")));
                return;
            case "custom":
                Object control = view.getControl(args.get(0));
                CustomEventArgs custom = new CustomEventArgs(control, args.get(0), args.get(1), args.size() > 2 ? args.get(2) : null);
                view.fire(pl -> pl.customEvent(custom));
                return;
            case "confirm":
                Engine.answer("yes".equals(args.get(0)));
                return;
            case "close":
                view.close();
                return;
            case "show":
                show(view);
                return;
            default:
                throw new IllegalArgumentException("unknown command " + name);
        }
    }

    private static Object row(ListView list, String row) {
        return list.getRows().get(Integer.parseInt(row)).getPkValue();
    }

    private static Object pk(String text) {
        return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text;
    }

    /** k=v passes the text v; k:=JSON a JSON value, whole numbers as Long. */
    private static void params(FormShowParameter parameter, List<String> args) {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 1) {
                throw new IllegalArgumentException("not a parameter: " + arg);
            }
            boolean json = arg.charAt(eq - 1) == ':';
            String key = arg.substring(0, json ? eq - 1 : eq);
            parameter.setCustomParam(key, json ? longs(JSON.parse(arg.substring(eq + 1))) : arg.substring(eq + 1));
        }
    }

    private static Object longs(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) value).forEach(v -> list.add(longs(v)));
            return list;
        }
        if (value instanceof JSONObject) {
            ((JSONObject) value).replaceAll((k, v) -> longs(v));
        }
        return value;
    }

    /** Words split on blanks, keeping quoted text and JSON brackets whole; quotes around a word go. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (char c : line.trim().toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            }
            if (Character.isWhitespace(c) && !quoted && depth == 0) {
                if (word.length() > 0) {
                    words.add(unquote(word.toString()));
                    word.setLength(0);
                }
            } else {
                word.append(c);
            }
        }
        if (word.length() > 0) {
            words.add(unquote(word.toString()));
        }
        return words;
    }

    private static String unquote(String word) {
        return word.length() > 1 && word.startsWith("\"") && word.endsWith("\"") ? word.substring(1, word.length() - 1) : word;
    }

    /** Prints the form's fields, grid rows and UI state. */
    private static void show(FormView view) {
        if (view instanceof ListView) {
            Engine.printRows((ListView) view);
            TreeModel tree = ((ListView) view).getTreeModel();
            if (tree != null && tree.getRoot() != null) {
                StringBuilder text = new StringBuilder();
                tree(tree.getRoot(), text);
                view.print("tree: " + text);
                TreeView treeView = view.getControl("treeview");
                view.print("current node: " + tree.getCurrentNodeId() + ", focus: " + treeView.getTreeState().getFocusNodeId());
            }
        } else {
            showObject(view, "", view.getModel().getDataEntity());
        }
        if (!view.getFormShowParameter().getCustomParams().isEmpty()) {
            Map<String, Object> params = new java.util.TreeMap<>(view.getFormShowParameter().getCustomParams());
            params.replaceAll((k, v) -> v instanceof DynamicObject ? Values.toMap((DynamicObject) v, false) : v);
            view.print("params: " + JSON.toJSONStringWithDateFormat(params, "yyyy-MM-dd"));
        }
        for (String[] kind : new String[][] {{"visible", "hidden", "false"}, {"enabled", "disabled", "false"},
                {"mustinput", "must-input", "true"}, {"locked", "locked", "true"}}) {
            List<String> keys = new ArrayList<>();
            view.getState().getOrDefault(kind[0], new java.util.HashMap<>()).forEach((k, v) -> {
                if (v.toString().equals(kind[2])) {
                    keys.add(k);
                }
            });
            if (!keys.isEmpty()) {
                view.print(kind[1] + ": " + String.join(", ", keys));
            }
        }
        view.getComboItems().forEach((key, items) -> {
            List<String> values = new ArrayList<>();
            items.forEach(item -> values.add(item.getValue()));
            view.print("combo " + key + ": " + String.join(",", values));
        });
        for (Map.Entry<String, String> control : view.getMeta().getControls().entrySet()) {
            if ("treeview".equals(control.getValue())) {
                StringBuilder text = new StringBuilder();
                TreeView treeView = view.getControl(control.getKey());
                treeView.getRoots().forEach(n -> tree(n, text));
                String focus = treeView.getTreeState().getFocusNodeId();
                view.print("tree " + control.getKey() + ": " + text + (focus == null ? "" : ", focus: " + focus));
            }
        }
    }

    private static void showObject(FormView view, String prefix, DynamicObject obj) {
        StringBuilder fields = new StringBuilder();
        List<Runnable> entries = new ArrayList<>();
        for (Object p : obj.getDataEntityType().getProperties()) {
            FieldProp prop = (FieldProp) p;
            if ("entry".equals(prop.getType())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(prop.getName());
                for (int i = 0; i < rows.size(); i++) {
                    String rowPrefix = prefix + (prefix.isEmpty() ? "" : ".") + prop.getName() + "[" + i + "]";
                    DynamicObject row = rows.get(i);
                    entries.add(() -> showObject(view, rowPrefix, row));
                }
            } else if ("id".equals(prop.getName()) && !view.getMeta().isStored()) {
                continue;
            } else if (prefix.isEmpty()) {
                view.print(prop.getName() + " = " + Values.show(obj.get(prop.getName())).replace("\r", "\\r").replace("\n", "\\n"));
            } else if (!"id".equals(prop.getName())) {
                fields.append(' ').append(prop.getName()).append('=').append(Values.show(obj.get(prop.getName())));
            }
        }
        if (!prefix.isEmpty()) {
            view.print(prefix + ":" + fields);
        }
        entries.forEach(Runnable::run);
    }

    private static void tree(TreeNode node, StringBuilder text) {
        text.append(node.getId()).append('(').append(node.getText()).append(')');
        if (!node.getChildren().isEmpty()) {
            text.append('{');
            for (int i = 0; i < node.getChildren().size(); i++) {
                text.append(i > 0 ? ", " : "");
                tree(node.getChildren().get(i), text);
            }
            text.append('}');
        }
    }
}
