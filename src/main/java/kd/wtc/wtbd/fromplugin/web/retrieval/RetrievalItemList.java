/*
 * Drives the retrieval item list page, a list with a category tree beside it. initializeTree
 * builds a tree with two fixed branches from the group records. buildTreeListFilter narrows the
 * list to the selected node and its subtree, and setFilter sets the base list filter. The upgrade
 * check stored in setFilter decides whether afterBindData enables the toolbar. Clicking the
 * config_name link opens the linked config and leaves a page-cache flag that beforeShowBill
 * consumes. The refresh operation rebuilds the tree in beforeDoOperation and restores the selected
 * node in afterDoOperation through two page-cache keys.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.retrieval.RetrievalItemHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalItemUpgradeService;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.business.scenecfg.SceneCfgHelper;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * description: 取数项目列表界面
 */
public class RetrievalItemList extends AbstractTreeListPlugin {

    /**
     * Static and shared by every page instance; it loads group records for the tree and checks for
     * records still needing the control-strategy upgrade.
     */
    private static final HRBaseServiceHelper itemHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");

    /**
     * Starts FALSE, so the toolbar stays disabled unless setFilter has stored a finished upgrade
     * before afterBindData runs.
     */
    private Boolean isUpgradeSuccess = Boolean.FALSE;

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 按升级状态点亮按钮
        getView().setEnable(isUpgradeSuccess,
                "tblnew", "tblcopy", "tbldel",
                "tbldisable", "tblenable",
                "tblrefresh", "log", "tblclose");
        // This check runs on every bind, so the notice reappears on each rebind while the upgrade
        // is unfinished.
        if (!isUpgradeSuccess) {
            getView().showErrorNotification(ResManager.loadKDString("数据升级中，请稍后再试。",
                    "RetrievalItemEdit_3", "wtc-wtbd-formplugin"));
        }
        // 隐藏包含下级 && 包含非当前组织
        getView().setVisible(false, "iscontainnow", "iscontainlower");
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // Only category "1" rows (retrieval items) are listed, and any ids the default config
        // marks as hidden are excluded, the same base filter buildTreeListFilter uses.
        QFilter listFilter = new QFilter("category", QCP.in, Lists.newArrayList("1"));
        listFilter.and("id", QCP.not_in, RetrievalMCConfig.defaultConfig().getHiddenRetrievalItemIds());
        evt.getCustomQFilters().add(listFilter);
        // Most recently modified items come first; numberx breaks ties.
        evt.setOrderBy("modifytime desc,numberx asc");
        // Rechecked each time the filter is built, so the toolbar state in afterBindData follows
        // the current upgrade status.
        isUpgradeSuccess = RetrievalUtil.isUpgradeFinished("426TICG+NW7C", "426TB3KG8ASG");
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        super.beforeShowBill(evt);
        // pkId is null for a new bill, so the preset and copy handling is skipped.
        Long pkId = (Long) evt.getParameter().getPkId();
        if (null != pkId) {
            DynamicObject dynamicObject = SceneCfgHelper.queryFieldCfgById(pkId);
            if (dynamicObject != null) {
                boolean isSysPreset = dynamicObject.getBoolean("issyspreset");
                Boolean isCopy = (Boolean) evt.getParameter().getCustomParam("iscopy");
                // System-preset records open read-only unless the form is opened as a copy; a
                // missing iscopy parameter counts as not a copy.
                if (isSysPreset && (isCopy == null || !isCopy)) {
                    evt.getParameter().setStatus(OperationStatus.VIEW);
                    evt.getParameter().setBillStatus(BillOperationStatus.VIEW);
                }

                // 将复制的项目编号带入打开的单据中
                if (isCopy != null && isCopy) {
                    // The source record's number travels with the copy so the opened form can read
                    // it.
                    evt.getParameter().setCustomParam("retrievalItemFieldNumber", dynamicObject.getString("number"));
                }
            }
        }

        // This check runs after the preset handling and is passed as a string parameter; if the
        // upgrade is unfinished, the opening is cancelled even for a read-only view.
        boolean isUpgradeSuccess = RetrievalUtil.isUpgradeFinished("426TICG+NW7C", "426TB3KG8ASG");
        evt.getParameter().setCustomParam("isUpgradeSuccess", Boolean.toString(isUpgradeSuccess));
        if (!isUpgradeSuccess) {
            getView().showErrorNotification(ResManager.loadKDString("数据升级中，请稍后再试。",
                    "RetrievalItemEdit_3", "wtc-wtbd-formplugin"));
            evt.setCancel(true);
            return;
        }
        // The flag is set by billListHyperLinkClick after it opens the config detail; it is
        // removed before cancelling, so only the one form triggered by that click is suppressed.
        String billShowStr = this.getPageCache().get("CACHE_BILL_SHOW");
        if (HRStringUtils.isNotEmpty(billShowStr)) {
            this.getPageCache().remove("CACHE_BILL_SHOW");
            evt.setCancel(true);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        // Only the config_name column is intercepted; other hyperlinks keep the default behaviour.
        if (HRStringUtils.equals("config_name", fieldName)) {
            boolean isUpgradeSuccess = RetrievalUtil.isUpgradeFinished("426TICG+NW7C", "426TB3KG8ASG");
            if (!isUpgradeSuccess) {
                getView().showErrorNotification(ResManager.loadKDString("数据升级中，请稍后再试。",
                        "RetrievalItemEdit_3", "wtc-wtbd-formplugin"));
                args.setCancel(true);
                return;
            }
            BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            Long id = (Long) billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
            // A result of 0 is treated as no linked config: the click is cancelled and nothing
            // opens.
            long configId = RetrievalItemHelper.getConfigIdById(id);
            if (0L == configId) {
                args.setCancel(true);
                return;
            }

            // The flag tells beforeShowBill to cancel the item form the list would otherwise open
            // for this same click.
            this.getPageCache().put("CACHE_BILL_SHOW", Boolean.TRUE.toString());
            WTCFormUtils.showDetailView(this.getView(), "wtbd_retrievalconfig", configId);

        }

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // When the retrieval grayscale switch is off, the whole page refuses to open and shows the
        // closed-status message.
        if (!WTCGrayscaleUtils.isRetrievalOpen()) {
            args.setCancel(true);
            args.setCancelMessage(SceneCfgKDString.grayscaleStatusIsClosed());
        }
    }

    @Override
    public void refreshNode(RefreshNodeEvent evt) {
        // Children are served from the tree already built in initializeTree, with no new query; a
        // leaf gets an empty list.
        TreeNode treeNode = getTreeModel().getRoot().getTreeNode(evt.getNodeId().toString());
        if (WTCCollections.isNotEmpty(treeNode.getChildren())) {
            evt.setChildNodes(treeNode.getChildren());
        } else {
            evt.setChildNodes(Collections.emptyList());
        }
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        super.buildTreeListFilter(evt);
        // Node ids are strings: "0" is the root, and the two long ids are the fixed top nodes
        // created in getRootChildren.
        String nodeId = evt.getNodeId().toString();
        // 分级查询
        // 仅显示枚举类型为：取数项目的类型
        QFilter listFilter = new QFilter("category", QCP.in, Lists.newArrayList("1"));
        listFilter.and("id", QCP.not_in, RetrievalMCConfig.defaultConfig().getHiddenRetrievalItemIds());
        // 点击了指定的分类或者子级目录
        if (HRStringUtils.equals(nodeId, "2063148084245834752")) { // 条件规则
            listFilter.and("parent.grouptype", QCP.in, Lists.newArrayList("1"));
        } else if (HRStringUtils.equals(nodeId, "2063148356825263104")) { // 公式
            listFilter.and("parent.grouptype", QCP.in, Lists.newArrayList("2", "3"));
        } else if (!HRStringUtils.equals(nodeId, "0")) {
            // 点击的是其他分类节点时，查询该分类及其所有子分类下的项目
            List<Long> parents = new ArrayList<>(10);
            TreeNode treeNode = getTreeModel().getRoot().getTreeNode(nodeId);
            getAllChildIds(treeNode, parents);
            // The selected node is added after its descendants; for node A with children B and D,
            // and C under B, parents becomes [B, D, C, A].
            parents.add(Long.parseLong(nodeId));
            listFilter.and("parent", QCP.in, parents.toArray());

        }
        evt.addQFilter(listFilter);
        // The event is cancelled after the filter is added, so the platform does not apply its own
        // node filtering on top of this one.
        evt.setCancel(true);
    }

    /**
     * Collects descendant ids depth-first: each node's direct children are appended before
     * recursing into them. A null node or a leaf leaves the list unchanged, and every id must
     * parse as a long.
     */
    private void getAllChildIds(TreeNode treeNode, List<Long> parents) {
        if (null == treeNode || WTCCollections.isEmpty(treeNode.getChildren())) {
            return;
        }
        treeNode.getChildren().forEach(child -> {
            parents.add(Long.parseLong(child.getId()));
        });
        List<TreeNode> children = treeNode.getChildren();
        for (TreeNode child : children) {
            // 拿到子分类中所有的 parent id
            getAllChildIds(child, parents);
        }
    }

    @Override
    public void initializeTree(EventObject evt) {
        super.initializeTree(evt);

        // Records with a blank ctrlstrategy start the upgrade before the tree is built, so this
        // page also acts as a trigger for that upgrade.
        DynamicObject[] itemDys = itemHelper.loadDynamicObjectArray(// 查询未设置控制策略的数据
                new QFilter[] { new QFilter("ctrlstrategy", "=", ' ') });
        if (itemDys != null && itemDys.length > 0) {
            // 加一个入口触发
            RetrievalItemUpgradeService upgradeService = new RetrievalItemUpgradeService();
            upgradeService.upgradeCtrlStrategy();
        }

        // 设置树节点，本地化需要
        TreeNode root = new TreeNode("", "0", ResManager.loadKDString("全部",
                "RetrievalItemList_1", "wtc-wtbd-formplugin"));
        // The root "0" holds the two fixed branches; it is opened, visible and selected, so the
        // list initially shows every item.
        root.addChildren(getRootChildren());
        root.setIsOpened(true);
        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId(root.getId());
        getTreeModel().setRootVisable(true);
    }

    /**
     * 获取根节点的子集合
     */
    private List<TreeNode> getRootChildren() {
        // 这里由于只分两级，所以在进入页面时先将分类关系全部查询出来
        TreeNode ctNode = new TreeNode("0", "2063148084245834752", ResManager.loadKDString("条件规则",
                "RetrievalItemList_2", "wtc-wtbd-formplugin"));
        // 条件规则
        ctNode.addChildren(getChildrenByGroupTypes(Lists.newArrayList("1")));

        // 公式
        TreeNode formulaNode = new TreeNode("0", "2063148356825263104", ResManager.loadKDString("考勤公式",
                "RetrievalItemList_3", "wtc-wtbd-formplugin"));
        // The formula branch takes groups of types "2" and "3", and the condition branch takes
        // type "1"; buildTreeListFilter relies on the same split.
        formulaNode.addChildren(getChildrenByGroupTypes(Lists.newArrayList("2", "3")));
        return Lists.newArrayList(ctNode, formulaNode);
    }

    /**
     * 获取子分类的节点信息
     */
    private List<TreeNode> getChildrenByGroupTypes(List<String> groupTypes) {
        // Groups are records of category "2" or "3", minus hidden group ids; a non-empty
        // groupTypes list narrows them to one branch.
        QFilter itemGroupQFilter = new QFilter("category", QCP.in, Lists.newArrayList("2", "3"));
        itemGroupQFilter.and("id", QCP.not_in, RetrievalMCConfig.defaultConfig().getHiddenRetrievalGroupIds());
        if (WTCCollections.isNotEmpty(groupTypes)) {
            itemGroupQFilter.and(new QFilter("grouptype", QCP.in, groupTypes));
        }
        // 加入控制权限类型的控制
        Optional<List<String>> ctrlAuthGroupIdsOpl = Optional.empty();
        // When a createOrg value is cached, the base-data filter for that org gives the group ids
        // the org may see; without it, or with a null filter, no nodes are trimmed.
        String verifyOrgStr = this.getPageCache().get("createOrg");
        if (WTCStringUtils.isNotEmpty(verifyOrgStr)) {
            QFilter bdqFilter = BaseDataServiceHelper.getBaseDataFilter(
                    "wtbd_retrievalgroup", Long.parseLong(verifyOrgStr));
            if (null != bdqFilter) {
                DynamicObject [] authGroupDys = itemHelper.loadDynamicObjectArray(
                        new QFilter[] { itemGroupQFilter,
                                bdqFilter });
                // Ids are kept as strings so they can be compared with TreeNode ids at the end.
                ctrlAuthGroupIdsOpl = Optional.of(Arrays.stream(authGroupDys)
                            .map(dy -> dy.getString("id")).collect(Collectors.toList()));
            }
        }

        // This query omits the org filter, so the hierarchy is built from every group before any
        // permission trimming.
        DynamicObject[] allItems = itemHelper.loadDynamicObjectArray(// 查询所有节点
                new QFilter[] { itemGroupQFilter });
        // 先拿到所有的条件组ids
        Set<String> categoryIds = Arrays.stream(allItems)
                .map(entry -> String.valueOf(entry.getLong("id"))).collect(Collectors.toSet());

        // String ids key the map, matching the TreeNode ids used for lookups and sorting.
        Map<String, DynamicObject> idToDyMap = new HashMap<>(10);
        Arrays.stream(allItems)
                .forEach(item -> idToDyMap.put(String.valueOf(item.getLong("id")), item));

        // Starts as a copy of all ids and receives every non-zero parent id that was loaded (a
        // hidden parent or one of another group type is not); merging into the set below
        // collapses duplicates.
        List<String> parentCategoryIds = new ArrayList<>(categoryIds);
        // 拿到父级的 ids
        categoryIds.stream().map(categoryId -> idToDyMap.get(categoryId).getLong("parent.id"))
                .filter(parentId -> 0 != parentId && idToDyMap.containsKey(String.valueOf(parentId)))
                .forEach(parentId -> parentCategoryIds.add(String.valueOf(parentId)));

        // 合并
        categoryIds.addAll(parentCategoryIds);
        // 筛选出相关的条件组出来
        Map<String, TreeNode> nodeMap = categoryIds.stream().map(idToDyMap::get)
                .collect(Collectors.toMap(
                        dy -> String.valueOf(dy.getLong("id")),
                        dy -> new TreeNode("",
                                String.valueOf(dy.getLong("id")),
                                dy.getString("name")),
                        (oldValue, newValue) -> oldValue)
                );

        // Each node whose parent is in the tree gets its parentid set and is attached to its
        // parent; one whose parent was not loaded stays a top-level group. If the parent already
        // has children, the node is appended and the list is re-sorted. Otherwise addChild starts
        // the list.
        for (String categoryId : categoryIds) {
            DynamicObject dy = idToDyMap.get(categoryId);
            long parentId = dy.getLong("parent.id");
            TreeNode treeNodeItem = nodeMap.get(categoryId);
            if (0 != parentId && nodeMap.containsKey(String.valueOf(parentId))) {
                String parentIdStr = String.valueOf(parentId);
                treeNodeItem.setParentid(parentIdStr);
                List<TreeNode> childrenNodes = nodeMap.get(parentIdStr).getChildren();
                if (WTCCollections.isNotEmpty(childrenNodes)) {
                    childrenNodes.add(treeNodeItem);
                    sortGroupChildrenNode(idToDyMap, childrenNodes);
                } else {
                    nodeMap.get(parentIdStr).addChild(treeNodeItem);
                }
            }
        }

        // Nodes whose parentid was never set are the top-level groups returned to the fixed
        // branch.
        List<TreeNode> resNodes = nodeMap.values().stream().filter(
                item -> HRStringUtils.isEmpty(item.getParentid())).collect(
                        Collectors.toList());

        sortGroupChildrenNode(idToDyMap, resNodes);
        // Permission trimming applies only to top-level nodes; removing one drops its whole
        // subtree with it.
        if (ctrlAuthGroupIdsOpl.isPresent()) {
            List<String> authGroupIdList = ctrlAuthGroupIdsOpl.get();
            resNodes.removeIf(node -> !authGroupIdList.contains(node.getId()));
        }
        return resNodes;
    }

    /**
     * 将相同树节点下的集合排序
     */
    private void sortGroupChildrenNode(Map<String, DynamicObject> idToDyMap,
                                     List<TreeNode> childrenNodes) {
        // Sorts by createtime ascending, then by numberx; nodes without a record sort first. For
        // example, two groups created at the same time with numbers "A02" and "A01" end up ordered
        // A01, A02.
        childrenNodes.sort((node1, node2) -> {
            DynamicObject nodeDy1 = idToDyMap.get(node1.getId());
            DynamicObject nodeDy2 = idToDyMap.get(node2.getId());
            if (nodeDy1 == null) {
                return nodeDy2 == null ? 0 : -1;
            }
            if (nodeDy2 == null) {
                return 1;
            }
            Date date1 = nodeDy1.getDate("createtime");
            Date date2 = nodeDy2.getDate("createtime");
            int result = date1.compareTo(date2);
            if (result == 0) {
                result = nodeDy1.getString("numberx")
                        .compareTo(nodeDy2.getString("numberx"));
            }
            return result;
        });
    }

    /************************* 节点刷新相关方法 *****************************/

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the refresh operation is handled here; afterDoOperation finishes it.
        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        if (HRStringUtils.equals("refresh", key)) {
            Object currentNodeId = getTreeModel().getCurrentNodeId();
            if (null == currentNodeId) {
                return;
            }
            TreeNode treeNode = getTreeModel().getRoot().getTreeNode(currentNodeId.toString());
            if (null == treeNode) {
                return;
            }
            // The path is read from the old tree before it is replaced, because the rebuilt root
            // no longer holds those node objects.
            List<String> parentIdList = getTreeModel().getRoot().getChildPath(currentNodeId.toString());
            TreeNode root = new TreeNode("", "0", ResManager.loadKDString("全部",
                    "RetrievalItemList_1", "wtc-wtbd-formplugin"));
            root.addChildren(getRootChildren());
            // The tree is rebuilt so that groups added or deleted since the page opened are shown.
            getTreeModel().setRoot(root);
            // 排除节点不存在
            if (WTCCollections.isEmpty(parentIdList)) {
                getTreeModel().setCurrentNodeId("0");
                return;
            }

            String currentNodeIdStr = (String)currentNodeId;
            // The root and the two fixed branch nodes are not group records, so they stay selected
            // as they are.
            if (HRStringUtils.equals(currentNodeIdStr, "0")
                    || HRStringUtils.equals(currentNodeIdStr, "2063148084245834752")
                    || HRStringUtils.equals(currentNodeIdStr, "2063148356825263104")) {
                return;
            }

            // Loads the group records for the path ids to find which of them still exist.
            DynamicObject[] groupDys = itemHelper.loadDynamicObjectArray(new QFilter[] { new QFilter("id", QCP.in,
                    parentIdList.stream()
                            .map(Long::parseLong)
                            .toArray()
            ) });
            Map<String, DynamicObject> dyMap = new HashMap<>(16);
            Arrays.stream(groupDys).forEach(groupDy -> dyMap.put(groupDy.getString("id"), groupDy));
            // If the current group is gone, the path is searched from its last entry backwards for
            // the nearest id that still exists or is the root or a fixed branch node; if none is
            // found, the root is selected.
            if (!dyMap.containsKey(currentNodeIdStr)) {
                String focusNodeId = null;
                for (int i = parentIdList.size() - 1; i >= 0; i--) {
                    if (dyMap.containsKey(parentIdList.get(i))) {
                        focusNodeId = parentIdList.get(i);
                        break;
                    }
                    if (HRStringUtils.equals(parentIdList.get(i), "0")
                            || HRStringUtils.equals(parentIdList.get(i), "2063148084245834752")
                            || HRStringUtils.equals(parentIdList.get(i), "2063148356825263104")) {
                        focusNodeId = parentIdList.get(i);
                        break;
                    }
                }
                focusNodeId = (null == focusNodeId) ? "0" : focusNodeId;
                getTreeModel().setCurrentNodeId(focusNodeId);
                return;
            }

            // The group still exists: the root is selected for now, and the node and parent ids
            // are stored so afterDoOperation can select them again after the refresh.
            getTreeModel().setCurrentNodeId("0");
            getView().getPageCache().put("cacheRetrievalItemNodeId", currentNodeId.toString());
            getView().getPageCache().put("cacheParentNodeId", treeNode.getParentid());

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        if (HRStringUtils.equals("refresh", key)) {
            // The parent is selected and refreshed before the current node is focused. Each key is
            // removed after use, so a later refresh with nothing stored changes nothing here.
            String parentNodeId = getView().getPageCache().get("cacheParentNodeId");
            if (HRStringUtils.isNotEmpty(parentNodeId)) {
                getTreeModel().setCurrentNodeId(parentNodeId);
                getTreeListView().refresh();
                getView().getPageCache().remove("cacheParentNodeId");
            }
            String currentNodeId = getView().getPageCache().get("cacheRetrievalItemNodeId");
            if (HRStringUtils.isNotEmpty(currentNodeId)) {
                getTreeModel().setCurrentNodeId(currentNodeId);
                getTreeListView().refresh();
                TreeNode curNode = getTreeModel().getRoot().getTreeNode(currentNodeId);
                getTreeListView().getTreeView().focusNode(curNode);
                getView().getPageCache().remove("cacheRetrievalItemNodeId");

            }
        }
    }

    /**
     * 隐藏树节点工具栏
     * @param evt 事件
     */
    @Override
    public void initTreeToolbar(EventObject evt) {
        super.initTreeToolbar(evt);
        // Hides the same two controls that afterBindData hides.
        getView().setVisible(false, "iscontainnow", "iscontainlower");
    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
        // 树形列表模板下搜索后触发刷新
        if (WTCStringUtils.equals("bos_templatetreelist", this.getView().getEntityId())) {
            this.getView().invokeOperation("refresh");
        }
    }
}
