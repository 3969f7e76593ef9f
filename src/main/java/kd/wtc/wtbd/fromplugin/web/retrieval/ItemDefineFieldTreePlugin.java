/*
 * Runs a field-tree picker popup. initialize registers the buttons and tree listeners, and turns
 * multi-select off unless the ismulti parameter allows it. afterBindData builds the tree from the
 * root node JSON in the treenodes parameter. Node clicks and checks write the selection to the
 * page cache key nodeids, and OK returns that string, or "", to the parent. A click stores a plain
 * node id, while a check stores a JSON list of all selected nodes, so the parent gets whichever
 * form the last event wrote.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.io.IOException;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 字段树选择框插件
 */
public class ItemDefineFieldTreePlugin extends AbstractFormPlugin implements TreeNodeClickListener, TreeNodeCheckListener {

    private static final Log LOG = LogFactory.getLog(ItemDefineFieldTreePlugin.class);

    @Override
    public void initialize() {
        super.initialize();

        this.addClickListeners("btnok", "btncancel");
        TreeView tv = this.getView().getControl("tv_fields");
        tv.addTreeNodeClickListener(this);
        tv.addTreeNodeCheckListener(this);
        if (!isMultiSelected()) {
            tv.setMulti(false);
        }
    }

    /**
     * Both btnok and btncancel close the form, but only btnok sends data back.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control)evt.getSource();
        //如果是确定按钮
        if ("btnok".equalsIgnoreCase( ctlSource.getKey())) {
            String currNodeId =  this.getPageCache().get("nodeids");
            if (StringUtils.isNotBlank(currNodeId)) {
                this.getView().returnDataToParent(currNodeId);
            }else{
                this.getView().returnDataToParent("");
            }
        }
        this.getView().close();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        String json = (String)this.getView().getFormShowParameter().getCustomParam("treenodes");

        if (StringUtils.isNotBlank(json)) {
            fillTreeNodes(json);
        }
    }

    /**
     * Each check replaces the cached selection with the whole current selected-node list. If
     * serialization fails, the error is logged and "" is cached.
     */
    @Override
    public void treeNodeCheck(TreeNodeCheckEvent event) {
        String cacheNodes = "";
        TreeView treeView = (TreeView) event.getSource();
        // 获取复选框节点状态
       List<Map<String, Object>> checkedNodeMap = treeView.getTreeState().getSelectedNodes();
        if (checkedNodeMap != null) {
            try {
                cacheNodes = HRJSONUtils.toString(checkedNodeMap);
            } catch (IOException e1) {
                LOG.warn("checkedNodeMapJSON序列化异常:", e1);
            }
        }
        this.getPageCache().put("nodeids", cacheNodes);
    }

    /**
     * An empty node id leaves the previous selection in the cache.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String nodeId =(String) evt.getNodeId();
        if (StringUtils.isEmpty(nodeId)) {
            return;
        }
        this.getPageCache().put("nodeids", nodeId);
    }

    private void fillTreeNodes(String strJson) {

        TreeNode rootNode = SerializationUtils.fromJsonString(strJson, TreeNode.class);
        TreeView tree = this.getView().getControl("tv_fields");
        tree.addNode(rootNode);
        // Multi-select is turned back on here, after initialize has set it from the same
        // parameter.
        if (isMultiSelected()) {
            tree.setMulti(true);
        }
    }

    /**
     * Only "true" or "1", in any letter case, enable multi-select; a missing or empty parameter
     * means single select.
     */
    private boolean isMultiSelected() {
        String isMulti = (String)this.getView().getFormShowParameter().getCustomParam("ismulti");
        if (WTCStringUtils.isEmpty(isMulti)) {
            return false;
        }
        return isMulti.equalsIgnoreCase("true") || isMulti.equalsIgnoreCase("1");
    }
}
